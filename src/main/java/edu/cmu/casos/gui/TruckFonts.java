package edu.cmu.casos.gui;

import java.awt.Font;

/** Fonts of the text-tool window. */
public class TruckFonts {
	/**
	 * Public and not final, so any class may replace it.
	 */
	public static Font buttonFont = new Font("Dialog", Font.BOLD, 11);
}
