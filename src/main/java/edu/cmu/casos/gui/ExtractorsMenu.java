package edu.cmu.casos.gui;

/** Handler of the Extractors menu's CSV item: opens the CSV extractor window and runs the extractor. */
public class ExtractorsMenu {
	/**
	 * Both classes are named as strings, so renaming either one breaks this menu item without any
	 * compile error.
	 */
	public static void csvExtractor() {
		CEExtractorsMenu.open("edu.cmu.casos.wizard.CSVPane", "edu.cmu.casos.wizard.CSVExtractor", false);
	}
}
