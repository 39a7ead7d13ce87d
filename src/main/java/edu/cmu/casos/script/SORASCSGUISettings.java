/*
 * Holds shared Swing insets and a helper that moves a frame so its centre sits at the screen
 * centre.
 */
package edu.cmu.casos.script;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public final class SORASCSGUISettings {
	private static final Logger	logger		= Logger.getLogger(SORASCSGUISettings.class);

	public static final Insets	PADDING		= new Insets(3, 3, 3, 3);
	public static final Insets	ZERO_PADDING	= new Insets(0, 0, 0, 0);

	private SORASCSGUISettings() {
	}

	public static void centerProgram(JFrame program) {
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses the frame's current size, so call it after sizing; e.g. screen width 1920 and frame
		// width 800 give x = 960 - 400 = 560.
		int x = d.width / 2 - program.getWidth() / 2;
		int y = d.height / 2 - program.getHeight()
				/ 2;

		program.setLocation(x, y);
	}
}
