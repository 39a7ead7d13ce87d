/*
 * Edit menu handlers. Most ask with a dialog, store the answer in the static Vars fields and,
 * where the window shows it, apply it at once through the MainWindow. Nothing here writes the
 * configuration file; FileMenu.saveConfiguration does that from the same fields, so changes are
 * lost unless it is called.
 */
package edu.cmu.casos.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;

/** Handlers of the Edit menu: the window's preferences, saved with FileMenu.saveConfiguration. */
public class EditMenu {
	/**
	 * Null when the parent frame is not a MainWindow; handlers that need the window then skip
	 * their update.
	 */
	private static MainWindow window() {
		return Vars.parentFrame instanceof MainWindow ? (MainWindow) Vars.parentFrame : null;
	}

	/**
	 * Dialog with a fixed choice list that starts on current; gives null on cancel, else the
	 * chosen item's text.
	 */
	private static String ask(String question, Object[] choices, Object current) {
		Object o = JOptionPane.showInputDialog(Vars.parentFrame, question, "Preferences",
				JOptionPane.QUESTION_MESSAGE, null, choices, current);
		return o == null ? null : o.toString();
	}

	public static void createNewFile() {
		String name = JOptionPane.showInputDialog(Vars.parentFrame, "Name of the new text file:");
		if (name == null || Vars.inputDir == null) {
			return;
		}
		try {
			// ".txt" is added unless already there: "notes" becomes notes.txt. FileWriter empties
			// an existing file of that name.
			new FileWriter(new File(Vars.inputDir, name.endsWith(".txt") ? name : name + ".txt")).close();
			TextViewer.homeButton();
		} catch (Exception e) {
			OutputViewer.badMessage("Unable to create the file.");
		}
	}

	public static void changeColorPrefs() {
		Color bg = JColorChooser.showDialog(Vars.parentFrame, "Background color", Vars.backgroundColor);
		if (bg != null && window() != null) {
			// Only the background is chosen; the current foreground is passed back unchanged.
			window().updateColors(Vars.foregroundColor, bg);
		}
	}

	public static void changeWorkspacePref() {
		String dir = ProceduresMenu.choose("Select the workspace folder", true, false);
		if (dir != null) {
			Vars.workSpace = dir;
			// Temporary folders follow the workspace.
			Vars.baseTempDir = dir;
		}
	}

	public static void changeStoragePref() {
		changeWorkspacePref();
	}

	public static void heapSizePref() {
		String s = JOptionPane.showInputDialog(Vars.parentFrame, "Memory for each tool, in MB:", "1024");
		// Only digits are taken, e.g. 2048 becomes -Xmx2048m; anything else leaves the setting as
		// it was.
		if (s != null && s.trim().matches("\\d+")) {
			Vars.heapSize = "-Xmx" + s.trim() + "m";
		}
	}

	public static void popUpPref() {
		String s = ask("Tool tips", new String[] { "On", "Off" }, Vars.popUpPref == 0 ? "On" : "Off");
		if (s != null) {
			// 0 means tool tips on, 1 means off.
			Vars.popUpPref = s.equals("On") ? 0 : 1;
			if (window() != null) {
				window().updatePopUps();
			}
		}
	}

	public static void selectDefaultFont() {
		String s = ask("Font of the text viewer", GraphicsEnvironment.getLocalGraphicsEnvironment()
				.getAvailableFontFamilyNames(), Vars.defaultFont);
		if (s != null) {
			Vars.defaultFont = s;
			Vars.textViewer.setFont(new Font(Vars.defaultFont, Font.PLAIN, Vars.defaultFontSize));
		}
	}

	public static void selectDefaultFontSize() {
		String s = ask("Font size", new String[] { "10", "12", "14", "16", "18", "24" }, "" + Vars.defaultFontSize);
		if (s != null) {
			// Parsing can't fail here, since every choice offered is a number.
			Vars.defaultFontSize = Integer.parseInt(s);
			Vars.textViewer.setFont(new Font(Vars.defaultFont, Font.PLAIN, Vars.defaultFontSize));
		}
	}

	public static void unionPref() {
		// The dialog always starts on Disabled, not on the current state.
		String s = ask("Union items of the Generate menu", new String[] { "Enabled", "Disabled" }, "Disabled");
		if (s != null && window() != null) {
			window().setUnionEnabled(s.equals("Enabled"));
		}
	}

	public static void thesSortPref() {
		OutputViewer.message("Thesauri are sorted with Procedures > Sort Thesauri.");
	}

	public static void viewerLaunchPref() {
		OutputViewer.message("Editors open from the Tools menu.");
	}

	public static void showConfiguration() {
		JOptionPane.showMessageDialog(Vars.parentFrame, "Workspace: " + Vars.workSpace + "\nInput: " + Vars.inputDir
				+ "\nMemory: " + Vars.heapSize + "\nFont: " + Vars.defaultFont + " " + Vars.defaultFontSize
				+ "\nTool tips: " + (Vars.popUpPref == 0 ? "on" : "off"), "Configuration", JOptionPane.INFORMATION_MESSAGE);
	}

	public static void resetConfiguration() {
		// Only memory and tool tips go back to defaults in memory; font, colours and workspace
		// keep their current values until the window restarts.
		FileMenu.configFile().delete();
		Vars.heapSize = "-Xmx1024m";
		Vars.popUpPref = 0;
		OutputViewer.message("Configuration reset.");
	}
}
