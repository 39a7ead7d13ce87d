/*
 * Menu handlers for the source extractors. Sources with a wizard pane go through open: the pane
 * class is loaded by name and shown as a dialog, and its parameters, plus one or two fresh
 * workspace folders, become the extractor's arguments. The other sources go through run, which
 * splits a typed line on whitespace into arguments. Both report the outcome through OutputViewer.
 */
package edu.cmu.casos.gui;

import edu.cmu.casos.wizard.ExtractorPane;

import java.io.File;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Handlers of the CEMap/Mail menu: open the extractor window of the wizard for each source, or,
 * for the sources without one, run the extractor with the arguments the user types.
 */
public class CEExtractorsMenu {
	/**
	 * Package prefix shared by every pane and extractor class named below.
	 */
	private static final String W = "edu.cmu.casos.wizard.";

	/** Shows the extractor's pane; the parameters it collects, with a new workspace folder, go to the extractor. */
	static void open(String pane, String extractor, boolean tempDir) {
		try {
			// The class needs a public constructor taking a JFrame, must be a JDialog and must
			// implement ExtractorPane; otherwise reflection or a cast throws and the catch below
			// reports it.
			JDialog dialog = (JDialog) Class.forName(pane).getConstructor(JFrame.class).newInstance(Vars.parentFrame);
			dialog.setVisible(true);
			List<String> args = ((ExtractorPane) dialog).getParameters();
			// Nothing runs when the pane gave no parameters or when no extractor class was given,
			// as for the web pane.
			if (args == null || extractor == null) {
				return;
			}
			// The short class name names the output folders, e.g. W + "BloggerExtractor" gives
			// "BloggerExtractor", then "BloggerExtractorTemp" for the temp folder.
			String name = extractor.substring(extractor.lastIndexOf('.') + 1);
			args.add(ProcessMenu.getNextAvailableDirectory(new File(Vars.workSpace), name));
			if (tempDir) {
				args.add(ProcessMenu.getNextAvailableDirectory(new File(Vars.workSpace), name + "Temp"));
			}
			if (ProceduresMenu.runTool(extractor, args.toArray(new String[0]))) {
				// The output folder is the last argument, or the second to last when a temp folder
				// was appended after it.
				OutputViewer.doneMessage(name + " completed; output in " + args.get(args.size() - (tempDir ? 2 : 1)));
			} else {
				OutputViewer.badMessage(name + " encountered an error while running.");
			}
		} catch (Exception e) {
			OutputViewer.badMessage("Unable to open " + pane + ": " + e);
		}
	}

	private static void run(String name, String clazz, String usage) {
		String args = JOptionPane.showInputDialog(Vars.parentFrame, name + " arguments: " + usage);
		if (args != null) {
			// An empty line still becomes one empty argument, since "".split gives a single empty
			// string.
			if (ProceduresMenu.runTool(clazz, args.trim().split("\\s+"))) {
				OutputViewer.doneMessage(name + " completed.");
			} else {
				OutputViewer.badMessage(name + " encountered an error while running.");
			}
		}
	}

	public static void mailExtractor() { open(W + "EmailPane", W + "MailExtractor", false); }
	public static void blogsExtractor() { open(W + "BlogsPane", W + "BloggerExtractor", true); }
	public static void nntpExtractor() { open(W + "NNTPPane", W + "NNTPExtractor", false); }
	public static void rssExtractor() { open(W + "RSSPane", W + "RSSExtractor", false); }
	public static void webExtractor() { open(W + "WebPane", null, false); }
	public static void wikiExtractor() { open(W + "WikiPane", W + "MediaWikiExtractor", false); }
	public static void twitterExtractor() { run("Twitter Extractor", W + "TwitterExtractor", "search output_directory"); }
	public static void facebookExtractor() { run("Facebook Extractor", W + "FacebookExtractor", "key secret output_directory categories"); }
	/**
	 * The mbox and Outlook items share this usage text and the same MailExtractor class.
	 */
	private static final String MAIL_USAGE = "[--folder=FOLDER] protocol username password server output_dir (protocols: imap imaps pop3 pop3s)";
	public static void mboxExtractor() { run("Mbox Extractor", W + "MailExtractor", MAIL_USAGE); }
	public static void outlookExtractor() { run("Outlook Extractor", W + "MailExtractor", MAIL_USAGE); }
}
