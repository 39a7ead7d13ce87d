package edu.cmu.casos.gui;

import javax.swing.JOptionPane;

/** Shows a script's print message in a window of its own (the script's print step with progress shown). */
public class SimpleWindow {

	/**
	 * A missing or split message exits with status 1; callers must pass the text as one quoted
	 * argument.
	 */
	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("usage: message");
			System.exit(1);
		}
		JOptionPane.showMessageDialog(null, args[0], "Script Message", JOptionPane.INFORMATION_MESSAGE);
	}
}
