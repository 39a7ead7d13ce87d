package edu.cmu.casos.gui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * Shows the text files of Vars.inputDir one at a time in Vars.textViewer, with the file's name
 * in Vars.fileName; the buttons of the window's top strip move between them.
 */
public class TextViewer {
	/**
	 * Index of the file on show; the step buttons move from it, and show clamps it into range.
	 */
	private static int current;

	/** The text files of the input folder, sorted by name. */
	public static File[] files() {
		// Folders are skipped; a null input folder, or one that cannot be listed, yields an empty
		// array.
		File[] files = Vars.inputDir == null ? null : new File(Vars.inputDir).listFiles(
				(dir, name) -> new File(dir, name).isFile());
		if (files == null) {
			return new File[0];
		}
		Arrays.sort(files);
		return files;
	}

	public static void show(int index) {
		File[] files = files();
		if (files.length == 0) {
			Vars.textViewer.setText("");
			Vars.fileName.setText(" NO INPUT SET ");
			return;
		}
		// Clamping lets endButton pass Integer.MAX_VALUE for the last file, and lets upButton on
		// the first file stay there.
		current = Math.max(0, Math.min(index, files.length - 1));
		try {
			Vars.textViewer.setText(new String(Files.readAllBytes(files[current].toPath()), StandardCharsets.UTF_8));
			Vars.textViewer.setCaretPosition(0);
		} catch (Exception e) {
			// A file that cannot be read shows as empty, but its name and position are still
			// shown.
			Vars.textViewer.setText("");
		}
		Vars.fileName.setText(files[current].getName() + " (" + (current + 1) + "/" + files.length + ")");
	}

	public static void homeButton() {
		show(0);
	}

	public static void upButton() {
		show(current - 1);
	}

	public static void downButton() {
		show(current + 1);
	}

	public static void endButton() {
		show(Integer.MAX_VALUE);
	}

	public static void gotoButton() {
		String s = JOptionPane.showInputDialog(Vars.parentFrame, "Go to text file number:");
		if (s != null) {
			try {
				// The user counts from 1; numbers out of range are clamped by show.
				show(Integer.parseInt(s.trim()) - 1);
			} catch (NumberFormatException e) {
				OutputViewer.notdoneMessage("Please enter a file number.");
			}
		}
	}

	/** Shows the texts of the pass chosen in the pass list. */
	public static void passList() {
		PassListItem item = (PassListItem) Vars.passList.getSelectedItem();
		if (item != null && item.directory != null) {
			Vars.inputDir = item.directory;
			show(0);
		}
	}
}
