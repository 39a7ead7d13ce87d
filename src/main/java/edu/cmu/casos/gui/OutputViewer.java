package edu.cmu.casos.gui;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Messages of the text tools: each is appended to the window's message area (Vars.outputViewer)
 * and shown in a dialog with the matching icon.
 */
public class OutputViewer {
	public static void doneMessage(String message) {
		show(message, "ALL DONE", JOptionPane.INFORMATION_MESSAGE, "alldone.png");
	}

	public static void badMessage(String message) {
		show(message, "ERROR", JOptionPane.ERROR_MESSAGE, "bad.png");
	}

	public static void notdoneMessage(String message) {
		show(message, "NOTICE", JOptionPane.WARNING_MESSAGE, "notdone.png");
	}

	/** Appends a line to the message area, or prints it when there is none. */
	public static void message(String message) {
		if (Vars.outputViewer != null) {
			// The newline goes before the text, so the area never ends with a blank line.
			Vars.outputViewer.append("\n" + message);
		} else {
			System.out.println(message);
		}
	}

	/**
	 * The message is appended first, so it stays in the area after the modal dialog closes. The
	 * icon is read from a file under Vars.icons.
	 */
	private static void show(String message, String title, int type, String icon) {
		message(message);
		JOptionPane.showMessageDialog(Vars.parentFrame, message, title, type,
				new ImageIcon(Vars.icons + icon));
	}
}
