package edu.cmu.casos.visualizer.undo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;

/**
 * Static undo stack; every push and pop goes through the class, not through an instance.
 */
public class Undo {
	private static Stack<StackEntry> thestack = new Stack();
	/**
	 * Holds entries that join the undo stack only when push(StackEntry) is next called; the
	 * three-argument push skips this transfer.
	 */
	private static Stack<StackEntry> futurestack = new Stack();

	public Undo(){
		// Replaces the shared stack, so constructing an Undo discards all pending undo entries.
		thestack = new Stack<StackEntry>();
	}

	public static void reset() {
		thestack.clear();
		futurestack.clear();
	}
	
	/**
	 * Stores a new entry on the futurestack. Its entries are moved to the undo stack
	 * the next time push(StackEntry) is called.
	 */
	public static StackEntry pushFuture(Method method, Object[] parameters, Object classInstance){
		StackEntry entry = new StackEntry(parameters, method, classInstance);
		futurestack.push(entry);
		return entry;
	}
	
	/**
	 * Store a new entry on the undo stack
	 */
	public static StackEntry push(Method method, Object[] parameters, Object classInstance){
		StackEntry entry = new StackEntry(parameters, method, classInstance);
		thestack.push(entry);
		return entry;
	}
	
	public static StackEntry push(StackEntry stackEntry){
		transfer();
		thestack.push(stackEntry);
		return stackEntry;
	}
	
	public static void buildIgnoreEntry(){
		StackEntry entry = new StackEntry(true);
		thestack.push(entry);
	}
	
	/**
	 * When push(StackEntry) is called, this function is called as well to transfer all the operations that are on the futurestack
	 * to the undo stack. 
	 */
	private static void transfer(){
		while(!futurestack.isEmpty()){
			// Goes through push(StackEntry), which calls transfer() again; this stops because the
			// future stack is already one shorter. Entries arrive in reverse order of pushFuture.
			push(futurestack.pop());
		}
	}
	
	public static void pop() {
		
		if (thestack.isEmpty()) {
			return;
		}
		
		boolean executeTwice = false;
		
		// A marker is never invoked; the entry below it is undone instead, then two more entries
		// are dropped.
		StackEntry entry = thestack.pop();
		if(entry.isExplosive()){
			executeTwice = true;
			// Throws EmptyStackException if the marker was the only entry.
			entry = thestack.pop();
		}

		Method method = entry.getMethod();
		try {
			method.invoke(entry.getClassInstance(), entry.getParameters());
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
		} catch (IllegalAccessException e1) {
			e1.printStackTrace();
		} catch (InvocationTargetException e1){
			System.out.println(method.getName());
			e1.printStackTrace();
		}
		// after undoing the entry below an ignore entry, discard the next two entries as well
		if(executeTwice){
			destroyTopElement();
			destroyTopElement();
		}
				
		System.out.println(method);
		
		/**
		 * After the undo action, pop the operation that's on the top of the undoStack if set to do so
		 * In consequence, fool the user with an effect of one undo, which will actually undo two operations at once
		 */
        if(!thestack.isEmpty() && thestack.peek().ifOnTopProcess()){
        	// Recurses for as long as the new top entry is flagged, so a chain of flagged entries
        	// is undone in one call.
        	pop();
        }
	}
	
	public static void destroyTopElement(){
		if (thestack.isEmpty()) {
			return;
		}else{
			StackEntry entry = thestack.pop();
		}
	}
	
	public void print(String string){
		System.out.println(string);
	}
}
