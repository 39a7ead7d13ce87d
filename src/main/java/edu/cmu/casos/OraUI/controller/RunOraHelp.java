/*
 * Builds a controller and main frame without making the frame visible, and exits the JVM when the
 * window returned by helpContentsMenu() is closed.
 */
package edu.cmu.casos.OraUI.controller;

import edu.cmu.casos.OraUI.mainview.OraFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class RunOraHelp {

	public static void main(String[] argv) {
		OraController controller = null;
		controller = new OraController(".OraPreferences");
		new OraFrame(controller);

		controller.helpContentsMenu().addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});

	}

}
