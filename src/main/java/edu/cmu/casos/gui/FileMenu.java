/*
 * File menu handlers, and the load and save of the window's settings, which are kept as a
 * Properties file under etc and read into or written from the static Vars fields. Most handlers
 * end in setInputDirectory, which makes a folder the input and resets the pass list to a single
 * first pass, so later preprocessing starts from it. Tool runs go through ProcessMenu.generate or
 * ProceduresMenu.runTool into fresh workspace folders.
 */
package edu.cmu.casos.gui;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

import javax.swing.JOptionPane;

/** Handlers of the File menu, and the window's configuration (etc/standardConfig/gui.config). */
public class FileMenu {
	private static final String A = "edu.cmu.casos.automap.";

	/**
	 * As with other etc paths, Vars.etc is joined without a separator.
	 */
	static File configFile() {
		return new File(Vars.etc + "standardConfig" + File.separator + "gui.config");
	}

	public static void loadConfiguration() {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(configFile())) {
			p.load(in);
		} catch (Exception e) {
			// A missing or unreadable file leaves every setting at its current value.
			return;
		}
		Vars.defaultFont = p.getProperty("defaultFont", Vars.defaultFont);
		// Each key falls back to the current value. A present but non-numeric size, tip or colour
		// throws NumberFormatException out of this method, after the fields before it are already
		// set.
		Vars.defaultFontSize = Integer.parseInt(p.getProperty("defaultFontSize", "" + Vars.defaultFontSize));
		Vars.popUpPref = Integer.parseInt(p.getProperty("popUpPref", "" + Vars.popUpPref));
		Vars.heapSize = p.getProperty("heapSize", Vars.heapSize);
		Vars.baseTempDir = p.getProperty("baseTempDir", Vars.baseTempDir);
		// Colours are stored as the signed int from getRGB; new Color(int) ignores the alpha bits,
		// so a colour comes back opaque.
		Vars.backgroundColor = new Color(Integer.parseInt(p.getProperty("backgroundColor", "" + Vars.backgroundColor.getRGB())));
		Vars.foregroundColor = new Color(Integer.parseInt(p.getProperty("foregroundColor", "" + Vars.foregroundColor.getRGB())));
	}

	public static void saveConfiguration() {
		Properties p = new Properties();
		p.setProperty("defaultFont", Vars.defaultFont);
		p.setProperty("defaultFontSize", "" + Vars.defaultFontSize);
		p.setProperty("popUpPref", "" + Vars.popUpPref);
		p.setProperty("heapSize", Vars.heapSize);
		// Properties can't hold a null value, so the key is left out when no temp folder is set.
		if (Vars.baseTempDir != null) {
			p.setProperty("baseTempDir", Vars.baseTempDir);
		}
		p.setProperty("backgroundColor", "" + Vars.backgroundColor.getRGB());
		p.setProperty("foregroundColor", "" + Vars.foregroundColor.getRGB());
		// Creates standardConfig if needed so the output stream can open.
		configFile().getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(configFile())) {
			p.store(out, "text-tool window settings");
			OutputViewer.message("Configuration saved in " + configFile());
		} catch (Exception e) {
			OutputViewer.badMessage("Unable to save the configuration.");
		}
	}

	/** Sets the folder of texts the window shows and processes, as the first pass. */
	public static void selectInputDirectory() {
		String dir = ProceduresMenu.choose("Select the folder of text files", true, false);
		if (dir != null) {
			setInputDirectory(dir);
		}
	}

	public static void setInputDirectory(String dir) {
		Vars.inputDir = dir;
		// Clearing the list drops every earlier pass, so undo can't go back past this folder.
		Vars.passList.removeAllItems();
		PassListItem item = new PassListItem("Imported Text", 1);
		item.directory = dir;
		Vars.passList.addItem(item);
		TextViewer.homeButton();
		OutputViewer.message("Input folder: " + dir);
	}

	/** Copies chosen files of a folder into a workspace folder, which becomes the input. */
	public static void selectFilesFromInputDirectory() {
		javax.swing.JFileChooser fc = new javax.swing.JFileChooser(Vars.cwd);
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(Vars.parentFrame) == javax.swing.JFileChooser.APPROVE_OPTION) {
			// The chosen files are copied into a new workspace folder rather than used in place.
			String out = ProcessMenu.getNextAvailableDirectory(new File(Vars.workSpace), "SelectedFiles");
			copy(fc.getSelectedFiles(), out);
			setInputDirectory(out);
		}
	}

	private static void copy(File[] files, String dir) {
		for (File f : files) {
			if (f.isDirectory()) {
				// Folders are copied recursively under their own names; files replace any target
				// of the same name.
				File sub = new File(dir, f.getName());
				File[] children = f.listFiles();
				sub.mkdirs();
				copy(children, sub.getPath());
				continue;
			}
			try {
				Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				OutputViewer.message("Unable to copy " + f);
			}
		}
	}

	private static void save(String title, String dir) {
		// Nothing is asked when there is no folder to save.
		String out = dir == null ? null : ProceduresMenu.choose(title, true, true);
		if (out != null) {
			new File(out).mkdirs();
			copy(new File(dir).listFiles(), out);
			OutputViewer.doneMessage("Files saved in " + out);
		}
	}

	public static void savePreprocessedTextFiles() { save("Save the preprocessed texts to", Vars.inputDir); }
	public static void saveIntermediaryFiles() { save("Save the workspace files to", Vars.workSpace); }

	public static void saveMessageWindowLog() {
		String out = ProceduresMenu.choose("Save the message window log", false, true);
		if (out != null) {
			try (FileWriter w = new FileWriter(out)) {
				w.write(Vars.outputViewer.getText());
			} catch (Exception e) {
				OutputViewer.badMessage("Unable to save the log.");
			}
		}
	}

	public static void saveScriptFile() {
		String out = ProceduresMenu.choose("Save a script of the loaded texts", false, true);
		if (out != null && Vars.inputDir != null) {
			try {
				CallScript script = new CallScript(out, false);
				script.setTextDirectory(Vars.inputDir);
				script.setTextDirection(Vars.textDirection);
				script.setTextEncoding("autoDetect");
				script.saveXMLDocument();
				OutputViewer.doneMessage("Script saved in " + out);
			} catch (Exception e) {
				OutputViewer.badMessage("Unable to save the script.");
			}
		}
	}

	/** Copies the standard delete lists and thesauri of etc into a chosen folder. */
	public static void extractStandardFiles() {
		String out = ProceduresMenu.choose("Extract the standard files to", true, true);
		// Only the top-level files of etc are copied, not subfolders such as help or
		// standardConfig.
		File[] files = new File(Vars.etc).listFiles(File::isFile);
		if (out != null && files != null) {
			copy(files, out);
			OutputViewer.doneMessage("Standard files extracted to " + out);
		}
	}

	private static void toInput(String name, String clazz, String... extra) {
		// generate's output becomes the new first pass; a null result leaves the input unchanged.
		String out = ProcessMenu.generate(name, clazz, extra);
		if (out != null) {
			setInputDirectory(out);
		}
	}

	public static void transformDocs() {
		String dir = ProceduresMenu.choose("Select the folder of documents", true, false);
		if (dir != null) {
			// The input is set first so the converter reads the chosen folder.
			Vars.inputDir = dir;
			toInput("Converted", A + "PdfConverter");
		}
	}

	public static void extractSVNFile() { ProceduresMenu.fileTool("Extract SVN File", "edu.cmu.casos.wizard.SVNExtractor", "Select the SVN log file"); }
	/**
	 * Its output folder is not made the input.
	 */
	public static void fileEncoding() { ProcessMenu.generate("Encoding", A + "ConvertTextEncoding", "detect"); }
	public static void convertFile() { toInput("UTF8", A + "ConvertTextEncoding", "UTF-8"); }

	public static void dedupeText() {
		String threshold = JOptionPane.showInputDialog(Vars.parentFrame, "Near-duplicate threshold (above 0, at most 1):", "0.98");
		if (threshold != null) {
			toInput("Deduped", A + "RemoveNearDupes", threshold.trim());
		}
	}

	public static void extractTextFromHTML() { toInput("FromHTML", A + "ExtractTextFromHTML"); }
	public static void recombineFiles() { toInput("Recombined", A + "TextFileRecombiner"); }
	public static void splitFiles() { toInput("Split", A + "TextFileSplitter", "100"); }
	public static void fileDiff() { ProceduresMenu.fileTool("File Difference", A + "Nsed", "Select the first file", "Select the second file"); }
	public static void groupRenameFiles() { toInput("Renamed", A + "CopyFile"); }
	public static void reprocessAll() { CommandMenu.undoCommand(true); }

	public static void extractWeb() {
		String url = JOptionPane.showInputDialog(Vars.parentFrame, "Web address to extract:");
		if (url != null) {
			// SpiderDriver takes the output folder before the address; the folder becomes the
			// input only when runTool returns true.
			String out = ProcessMenu.getNextAvailableDirectory(new File(Vars.workSpace), "Web");
			if (ProceduresMenu.runTool(A + "SpiderDriver", out, url)) {
				setInputDirectory(out);
			}
		}
	}

	/** Gathers the files of the input folder's subfolders into one workspace folder. */
	public static void flattenDirectory() {
		if (Vars.inputDir != null) {
			String out = ProcessMenu.getNextAvailableDirectory(new File(Vars.workSpace), "Flattened");
			flatten(new File(Vars.inputDir), out);
			setInputDirectory(out);
		}
	}

	private static void flatten(File dir, String out) {
		for (File f : dir.listFiles()) {
			if (f.isDirectory()) {
				flatten(f, out);
			} else {
				// Name clashes get a number prefix: a second a.txt becomes 2_a.txt, a third
				// 3_a.txt.
				File target = new File(out, f.getName());
				for (int n = 2; target.exists(); n++) {
					target = new File(out, n + "_" + f.getName());
				}
				try {
					Files.copy(f.toPath(), target.toPath());
				} catch (Exception e) {
					OutputViewer.message("Unable to copy " + f);
				}
			}
		}
	}

	public static void exitTruckmap() {
		// The process held in Vars.process is destroyed before the JVM exits.
		if (Vars.process != null) {
			Vars.process.destroy();
		}
		System.exit(0);
	}
}
