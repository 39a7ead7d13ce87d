/*
 * Opens etc/help/index.html in a read-only HTML pane inside a scrolling 700 by 500 window. main
 * only calls showHelp, so the help can be shown without the rest of the program.
 */
package edu.cmu.casos.gui;

import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/** Shows the help pages, etc/help/index.html, in a window of their own. */
public class AutoMapHelp {
	public static void main(String[] args) {
		showHelp();
	}

	public static void showHelp() {
		// Vars.etc is joined to "help" with no separator, so it has to end with one.
		File index = new File(Vars.etc + "help" + File.separator + "index.html");
		try {
			JEditorPane pane = new JEditorPane(index.toURI().toURL());
			pane.setEditable(false);
			JFrame frame = new JFrame("Help");
			frame.add(new JScrollPane(pane));
			frame.setSize(700, 500);
			frame.setVisible(true);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(Vars.parentFrame, "No help pages found at " + index.getPath(),
					"Help", JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
