package edu.cmu.casos.logging;

/**
 * This interface forwards stdin, stdout, and stderr from a Java Runtime object
 * to the standard input stream, standard output stream, and standard error
 * stream.
 */
public interface ProcessForwarder {

	/**
	 * This method defines how the implementing class forwards the information
	 * of the process to the standard input stream, standard output stream, and
	 * standard error stream.
	 * 
	 * @param process
	 *            The Java Runtime process to forward from.
	 */
	void forwardProcess(Process process);
}
