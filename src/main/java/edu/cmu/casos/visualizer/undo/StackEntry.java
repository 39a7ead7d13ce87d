package edu.cmu.casos.visualizer.undo;

import java.lang.reflect.Method;

/**
 * An undo record: a reflective method call with its target and arguments, or a marker entry that
 * carries no method.
 */
public class StackEntry {
	
	private Object[] parameters;
	private Method method;
	private Object classInstance;
	/**
	 * True only for marker entries built by the Boolean constructor; such entries have a null
	 * method and must never be invoked.
	 */
	private boolean explosive = false;
	/**
	 * When the entry left on top after an undo has this set, Undo.pop() undoes it too, so one
	 * click reverts both.
	 */
	private boolean ifOnTopProcess = false;
	
	/**
	 * Creates an undo entry. When this operation is undone,
	 * the method will be called with the passed parameters.
	 * @param parameters	the parameters that are to be passed to the method.
	 * @param method		the method that will be called when the operation is undone.
	 * @param classInstance	the class instance that contains the method being called.
	 */
	public StackEntry(Object[] parameters, Method method, Object classInstance){
		this.parameters = parameters;
		this.method = method;
		this.classInstance = classInstance;
	}
	
	/**
	 * Setting this allows to undo two operations at one when the undo button is clicked
	 */
	public void setIfOnTopProcess(Boolean b){
		this.ifOnTopProcess = b;
	}
	
	public boolean ifOnTopProcess(){
		return this.ifOnTopProcess;
	}
	
	
	/**
	 * Creates a marker entry without a method; see Undo.buildIgnoreEntry().
	 */
	public StackEntry(Boolean b){
		
		this.explosive=b;
	}
	
	public Method getMethod(){
		return method;
	}
	
	public Object[] getParameters(){
		return parameters;
	}
	
	public Object getClassInstance(){
		return classInstance;
	}
	
	public boolean isExplosive(){
		return explosive;
	}
}
