/*
 * Preprocess menu handlers. Each goes through pass, which asks ProcessMenu.generate to run a tool
 * class on the current texts into a folder named after the next pass number. It then appends a
 * PassListItem for that folder, selects it, makes it the input folder and refreshes the text
 * viewer, so the next step reads this one's output. list and delete add a word-list file from etc,
 * and withFile adds a file the user picks. undoCommand drops passes from the end of the list.
 */
package edu.cmu.casos.gui;

import java.io.File;
import java.util.Arrays;

/**
 * Handlers of the Preprocess menu. Each step runs its tool on the texts of the current pass into
 * a new workspace folder, which becomes the next pass in the pass list and the folder shown.
 */
public class CommandMenu {
	private static final String A = "edu.cmu.casos.automap.";

	/** Runs one preprocessing step and adds its output as a new pass; returns whether it ran. */
	static boolean pass(String label, String clazz, String... extra) {
		// The pass number counts the items already listed: with 3 passes the folder base is
		// "Pass4" and the new item is numbered 4. Both counts are read before addItem, so they
		// match.
		String out = ProcessMenu.generate("Pass" + (Vars.passList.getItemCount() + 1), clazz, extra);
		// A null result leaves the pass list and input folder unchanged, and false stops the
		// chained steps of performAllCleaning and performAllPreparation.
		if (out == null) {
			return false;
		}
		PassListItem item = new PassListItem(label, Vars.passList.getItemCount() + 1);
		item.directory = out;
		Vars.passList.addItem(item);
		Vars.passList.setSelectedItem(item);
		// Setting inputDir is what makes the next step process this output rather than the earlier
		// texts.
		Vars.inputDir = out;
		TextViewer.homeButton();
		return true;
	}

	private static void list(String label, String clazz, String file) {
		// The list file, resolved under etc, is the only extra argument.
		pass(label, clazz, Vars.etc + file);
	}

	/** Deletes the words of the list with the adjacency the script engine's list removals use. */
	private static void delete(String label, String file) {
		// "Rhetorical" goes before the list file as the Delete tool's first argument.
		pass(label, A + "Delete", "Rhetorical", Vars.etc + file);
	}

	/** Goes back to the pass before the last one and drops the last. */
	public static void undoCommand(boolean all) {
		// The first item, the imported texts, is never removed. With all false at most one pass
		// goes; with a single item nothing does.
		while (Vars.passList.getItemCount() > 1) {
			Vars.passList.removeItemAt(Vars.passList.getItemCount() - 1);
			if (!all) {
				break;
			}
		}
		// Selects whatever is last after removal; on an empty list this passes -1.
		Vars.passList.setSelectedIndex(Vars.passList.getItemCount() - 1);
		TextViewer.passList();
	}

	public static void performAllCleaning() {
		// Only the first step's result is checked. The three steps after it run whatever each
		// returns, each on the output of the one before.
		if (pass("Remove Extra Spaces", A + "RemoveExtraWhite")) {
			replaceHTML();
			fixTypos();
			expandContractions();
		}
	}

	public static void performAllPreparation() {
		if (pass("Remove Possessive Form", A + "PossessiveRemover")) {
			removeNoiseWords();
		}
	}

	public static void removeExtraSpaces() { pass("Remove Extra Spaces", A + "RemoveExtraWhite"); }
	public static void convertSpellings() { list("Convert British to American Spellings", A + "General", "spelling.aef"); }
	public static void fixTypos() { list("Fix Common Typos", A + "General", "typos.aef"); }
	public static void expandContractions() { list("Expand Contractions", A + "General", "contract.aef"); }
	public static void expandAbbreviations() { list("Expand Abbreviations", A + "General", "abbrev.aef"); }
	public static void replaceHTML() { list("Replace HTML Symbols", A + "General", "html.aef"); }
	public static void consolidateLocations() { list("Consolidate Locations", A + "General", "locations.csv"); }
	public static void convertNGrams() { list("NGram Conversion", A + "General", "ngrams.aef"); }
	public static void pronounResolution() { pass("Pronoun Resolution", A + "PronounResolution"); }
	public static void removeAmericanLetters() { delete("Remove Single Letters", "letters.aef"); }
	public static void removePronouns() { delete("Remove Pronouns", "pronouns.aef"); }
	public static void removeNoiseVerbs() { delete("Remove Noise Verbs", "noiseverbs.aef"); }
	public static void removePrepositions() { delete("Remove Prepositions", "prepositions.aef"); }
	public static void removeNoiseWords() { delete("Remove All Noise Words", "noisewords.aef"); }
	public static void removeDayWords() { delete("Remove Day and Month Words", "dayWords.txt"); }
	public static void removeNumsAsWords() { delete("Remove Numbers As Words", "numberWords.txt"); }
	public static void removePossessive() { pass("Remove Possessive Form", A + "PossessiveRemover"); }
	public static void removeCompleteNumbers() { pass("Remove Complete Numbers", A + "RemoveCompleteNumbers"); }
	public static void extractHyphenWords() { pass("Extract Hyphenated Words", A + "NGram_Cleanup"); }
	public static void mergeHyphenWords() { pass("Merge Hyphenated Words", A + "NGram_Cleanup", "merge"); }
	public static void deroleText() { pass("Reconcile Full Names", A + "PatternStripper"); }
	public static void removeNumbers() { pass("Remove Numbers", A + "RemoveNumbers"); }
	public static void removePunctuation() { pass("Remove Punctuation", A + "RemovePunct"); }
	public static void removeSymbols() { pass("Remove Symbols", A + "RemoveSym"); }
	public static void convertToLowercase() { pass("Convert to Lowercase", A + "Lowercase"); }
	public static void convertToUppercase() { pass("Convert to Uppercase", A + "Uppercase"); }
	public static void applyStemming() { pass("Apply Stemming", A + "PStemmerMain", "english"); }
	public static void partOfSpeechTagging() { pass("Part of Speech Tagging", A + "PosTagger", Vars.etc + "POS", "aggregate", "txt"); }
	public static void metaNetTagging() { withFile("MetaNetwork Tagging", A + "MetaNetText", "Select the meta-network thesaurus"); }
	public static void hideKnownEntries() { withFile("Hide Known Entries", A + "Delete", "Select the thesaurus of known entries", "Rhetorical"); }
	public static void filterWords() { withFile("Filter Words", A + "Keep", "Select the keep list"); }
	public static void applyDeleteList() { withFile("Apply Delete List", A + "Delete", "Select the delete list", "Rhetorical"); }
	public static void applyGeneralizationThes() { withFile("Apply Generalization Thesaurus", A + "General", "Select the generalization thesaurus"); }

	public static void removeUserSymbols() {
		// A cancelled dialog gives null and nothing runs; an empty entry is still passed to the
		// tool.
		String symbols = javax.swing.JOptionPane.showInputDialog(Vars.parentFrame, "Symbols to remove:");
		if (symbols != null) {
			pass("Remove User Symbols", A + "RemoveUserSym", symbols);
		}
	}

	public static void removeSingleSymbol() {
		String symbol = javax.swing.JOptionPane.showInputDialog(Vars.parentFrame, "Symbol to remove:");
		if (symbol != null) {
			pass("Remove Single Symbol", A + "RemoveSymByParam", symbol, "remove");
		}
	}

	/** Runs the step with the chosen file after the given arguments. */
	private static void withFile(String label, String clazz, String title, String... before) {
		// Only an existing regular file is used; cancelling or picking a folder does nothing.
		String file = ProceduresMenu.chooseFile(title);
		if (file != null && new File(file).isFile()) {
			// The fixed arguments are kept and one slot is added for the file, e.g. {"Rhetorical"}
			// becomes {"Rhetorical", file}.
			String[] extra = Arrays.copyOf(before, before.length + 1);
			extra[before.length] = file;
			pass(label, clazz, extra);
		}
	}
}
