package edu.cmu.casos.gui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Handlers of the CEMap/Mail menu: open the extractor window of the wizard for each source, or,
 * for the sources without one, run the extractor with the arguments the user types.
 */
public class CEExtractorsMenu {
	private static final String W = "edu.cmu.casos.wizard.";

	static void open(String pane) {
		try {
			((JDialog) Class.forName(pane).getConstructor(JFrame.class).newInstance(Vars.parentFrame)).setVisible(true);
		} catch (Exception e) {
			OutputViewer.badMessage("Unable to open " + pane + ": " + e);
		}
	}

	private static void run(String name, String clazz, String usage) {
		String args = JOptionPane.showInputDialog(Vars.parentFrame, name + " arguments: " + usage);
		if (args != null) {
			if (ProceduresMenu.runTool(clazz, args.trim().split("\\s+"))) {
				OutputViewer.doneMessage(name + " completed.");
			} else {
				OutputViewer.badMessage(name + " encountered an error while running.");
			}
		}
	}

	public static void mailExtractor() { open(W + "EmailPane"); }
	public static void blogsExtractor() { open(W + "BlogsPane"); }
	public static void nntpExtractor() { open(W + "NNTPPane"); }
	public static void rssExtractor() { open(W + "RSSPane"); }
	public static void webExtractor() { open(W + "WebPane"); }
	public static void wikiExtractor() { open(W + "WikiPane"); }
	public static void twitterExtractor() { run("Twitter Extractor", W + "TwitterExtractor", "search output_directory"); }
	public static void facebookExtractor() { run("Facebook Extractor", W + "FacebookExtractor", "key secret categories output_directory"); }
	public static void mboxExtractor() { run("Mbox Extractor", W + "MailExtractor", "mbox_file output_directory"); }
	public static void outlookExtractor() { run("Outlook Extractor", W + "MailExtractor", "pst_file output_directory"); }
}
