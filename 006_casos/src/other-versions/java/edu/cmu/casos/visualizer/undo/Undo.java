/*
 * Keeps an undo history as two static stacks of reflective calls, each entry holding a method, its
 * arguments and the instance to call it on. push(Method, ...) records an entry directly, while
 * pushFuture parks one until push(StackEntry) moves all parked entries onto the main stack ahead
 * of the new one. pop replays the top entry's method to undo it and may chain further undos.
 */
package edu.cmu.casos.visualizer.undo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

public class Undo {
	
	
	private static Stack<StackEntry> thestack = new Stack<StackEntry>();
	private static Stack<StackEntry> futurestack = new Stack<StackEntry>();

	/**
	 * Only the main stack is replaced here; parked entries survive construction, and reset clears
	 * both.
	 */
	public Undo() {
        thestack = new Stack<StackEntry>();
    }
    
    public static void reset() {
    	thestack.clear();
    	futurestack.clear();
    }
    public static StackEntry pushFuture(Method met, Object[] par, Object cInst){
		StackEntry addMe = new StackEntry(par, met, cInst);
		futurestack.push(addMe);
		return addMe;
	}


	public static StackEntry push(Method met, Object[] par, Object cInst) {
		StackEntry addMe = new StackEntry(par,met,cInst);
	    thestack.push(addMe);
	    return addMe;
	}
	
	public static StackEntry push(StackEntry entry) {
		transfer();
	    thestack.push(entry);
	    return entry;
	}
	public static void buildIgnoreEntry(){
		StackEntry id =  new StackEntry(true);
		thestack.push(id);
	}
	
	/**
	 * Pops the parked stack, so the last parked entry lands lowest on the main stack.
	 */
	private static void transfer() {
		while (!futurestack.isEmpty()){
			push(futurestack.pop());
		}
	}
	
	/**
	 * After invoking the entry, two more entries are discarded when the top was explosive, and the
	 * undo repeats while the new top asks to be processed on top. Reflection errors are printed
	 * and then ignored, so the chain still goes on.
	 */
	public static void pop() {
		boolean stepback = false;

		if (thestack.isEmpty()) {
			return; //We're at the beginning!
		}
		
		StackEntry entry = thestack.pop();
		if(entry.isExplosive()==true){
			stepback = true;
			entry = thestack.pop();			
					
		}	
		
		// invoke the undo method stored in the entry
		Method met = entry.getMethod();
		try {
			met.invoke(entry.getClassInstance(), entry.getParameters());
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (IllegalAccessException he) {
			he.printStackTrace();
		} catch (InvocationTargetException ife){
			System.out.println(met.getName());
			ife.printStackTrace();
		}
		if (stepback){
			destroyTopElement();
			destroyTopElement();
		}
				
		System.out.println(met);
		if ((!thestack.isEmpty())&&thestack.peek().ifOnTopProcess()){
			pop();
		}
	
	}
	
	
	
	public static void destroyTopElement(){
		if (thestack.isEmpty())
			return;
		StackEntry kill = thestack.pop();
		
	}
	
	public void print(String message){
		System.out.println(message);
	}
	
}
