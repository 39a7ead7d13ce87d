/*
 * Holds one description string per menu of the window as public static fields read by name; they
 * are not final, so any code may reassign them while running.
 */
package edu.cmu.casos.gui;

/** Tool tips of the text-tool window's menus. */
public class Info {
	public static String fileMenu = "Import, convert, split and save text files";
	public static String editMenu = "Preferences and configuration";
	public static String preprocessMenu = "Clean and refine the loaded texts";
	public static String generateMenu = "Generate concept lists and networks from the loaded texts";
	public static String proceduresMenu = "Work on thesauri, delete lists, concept lists and networks";
	public static String toolsMenu = "Editors, viewers and the Script Runner";
}
