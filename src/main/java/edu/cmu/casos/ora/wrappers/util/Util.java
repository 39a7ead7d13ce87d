package edu.cmu.casos.ora.wrappers.util;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Util {

	/**
	 * Starts the command and returns at once; the child's output goes to this process's console.
	 * A command that cannot be started is logged.
	 */
	public static void executeProcess(String[] cmd) {
		// The child is not waited for, so its exit status and lifetime are never tracked here.
		try {
			new ProcessBuilder(cmd).inheritIO().start();
		} catch (IOException e) {
			Logger.getLogger(Util.class.getName()).log(Level.SEVERE, null, e);
		}
	}
}
