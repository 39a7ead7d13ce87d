package edu.cmu.casos.automap;

/**
 * Reports an exception caught by a text tool.
 */
public class Debug {

	/**
	 * Prints the tool's message and stack trace but does not exit; each caller decides that.
	 */
	public static void exceptHandler(Exception e, String progName) {
		System.out.println(edu.cmu.casos.script.Debug.exceptionMessage(progName));
		e.printStackTrace();
	}
}
