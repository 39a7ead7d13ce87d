package edu.cmu.casos.Utils;

import java.io.FileWriter;
import java.util.Vector;

/**
 * Contains debugging methods.
 * 
 */

public class trace
{
	// trace level (higher prints more stuff)
	protected static int tracelevel = 5;
	
	// log file settings
	protected static boolean logFileOn = false;
	protected static FileWriter logFile;
	
	// keep track of how many traces we've printed out
	protected static int traceNumber = 0;
	
	protected static int traceNumber2 = 0;
	
	protected static Vector debugCodes = new Vector();

	/**
	 * public access to set tracelevel; negative values become 0
	 */
	public static void setTraceLevel(int traceLevel) {
		trace.tracelevel = traceLevel;
		// Negative levels are clamped to 0, which with the floor of 1 in out() prints nothing
		// without a debug code.
		trace.tracelevel = Math.max(0,trace.tracelevel);
	}
	
	public static void printStack() {
		printStack(null);
	}
	public static void printStack(String msg) {
		if(msg != null) System.err.println(msg);
		try {
			// generates a stack trace
			throw new Exception();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public static void out(int l,Object label,String msg) {
		// A null label throws here, even though the label is never printed.
		out(l,label.toString(),msg);
	}
	public static void out(String msg) {
		out(5,"",msg);
	}
	public static void out() {
		out("");
	}
	public static void out(int m) {
		out("" + m);
	}
	public static void out(int level,String label,String msg) {
		out(level,label,msg,null);
	}
	
	public static void out(String code,String msg) {
		out(5,"",msg,code);
	}

	/**
	 * Prints out a message depending on its level or a debugging code
	 * @param level The priority of the message; values below 1 count as 1.  Without a code, the message is printed only if the level is at most trace.tracelevel
	 * @param label Not printed
	 * @param msg The message to print
	 * @param code Only print the line if the code is listed in debugCodes
	 */
	public static void out(int level,String label,String msg, String code) {
		
		// A non-null code prints only when listed in debugCodes, and then the level is ignored.
		if (!(code == null || debugCodes.contains(code))) return; // skip this print if the debugging code isn't outlined
			
		level = Math.max(1,level); // don't want to print out stuff less than 1
		
		if (code == null && level > tracelevel) return; // skip this print if the level isn't important enough and a debugging code wasn't supplied
			
		// Counts every printed line; err() shares this counter.
		traceNumber++;
		
		String n = getTraceString(msg, code);
		
		System.out.println(n); // print to screen

	}
	
	private static String getTraceString(String msg, String code) {
		
		Exception e = null;
		
		try {
			// generates a stack trace
			throw new Exception();
		} catch(Exception e2) {
			e = e2;
		}
		
		// grab the class name and line number that called us
		StackTraceElement[] t = e.getStackTrace();
		int i = 0;
		while(t[i].getClassName().indexOf("trace") != -1) i++;
		int l = t[i].getLineNumber();
		String c = t[i].getClassName();
		
		// create trace message to print out
		String n;
		if (code == null)
			n = new String("+trace+ " + traceNumber + ": " + msg + " <" + c + ":" + l + ">");
		else
			n = new String("+" + code + "+ " + traceNumber + ": " + msg + " <" + c + ":" + l + ">");
		
		return n;
	}
	
	public static void err(String msg) {
		traceNumber++;

		String n = getTraceString(msg, "err");
		
		System.err.println(n); // print to screen			
	}
	
	
}
