package edu.cmu.casos.gui;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Handlers of the Generate menu: each runs its tool on the texts of the window's folder
 * (Vars.inputDir) into a new folder of the workspace, as the script engine does.
 */
public class ProcessMenu {
	private static final String A = "edu.cmu.casos.automap.";

	/**
	 * The first of parent/name1, parent/name2, ... that does not exist yet, made empty. A name
	 * that ends in its number (a pass, Pass2) is kept as it is, then name_1, name_2, ...
	 */
	public static String getNextAvailableDirectory(File parent, String name) {
		// An empty name is not allowed, because charAt fails on it. Report gives Report1, then
		// Report2 and so on; Pass2 stays Pass2, then Pass2_1, Pass2_2 and so on.
		boolean numbered = Character.isDigit(name.charAt(name.length() - 1));
		File dir = new File(parent, numbered ? name : name + 1);
		for (int i = 1; dir.exists(); i++) {
			dir = new File(parent, numbered ? name + "_" + i : name + (i + 1));
		}
		// The folder is made here so its name is claimed before the tool runs; the next call then
		// picks the following name.
		dir.mkdirs();
		return dir.getPath();
	}

	/** Runs the tool on the loaded texts into a new workspace folder; returns that folder or null. */
	static String generate(String name, String clazz, String... extra) {
		String out = folder(name);
		if (out == null) {
			return null;
		}
		// Every tool gets the input folder, then the output folder, then its own extra arguments.
		String[] args = new String[extra.length + 2];
		args[0] = Vars.inputDir;
		args[1] = out;
		System.arraycopy(extra, 0, args, 2, extra.length);
		return done(name, out, ProceduresMenu.runTool(clazz, args));
	}

	/** A new workspace folder for a step on the loaded texts, or null when none are loaded. */
	private static String folder(String name) {
		if (Vars.inputDir == null) {
			OutputViewer.notdoneMessage("Please import text files first.");
			return null;
		}
		return getNextAvailableDirectory(new File(Vars.workSpace), name);
	}

	/** Reports the step; the folder of a step whose tool failed is removed. Returns the folder or null. */
	private static String done(String name, String out, boolean ran) {
		if (!ran) {
			// A failed step's folder is removed, so union, which takes the newest numbered folder,
			// never picks it up.
			FileUtils.deleteQuietly(new File(out));
			OutputViewer.badMessage(name + " encountered an error while running.");
			return null;
		}
		OutputViewer.message(name + " done; output in " + out);
		return out;
	}

	/** A folder inside a step's folder, made, for the output of one of the step's tools. */
	private static String sub(String out, String name) {
		// Made here so the tool finds its output folder already present.
		File dir = new File(out, name);
		dir.mkdirs();
		return dir.getPath();
	}

	public static void processProperties() { generate("TextProperties", A + "Properties"); }

	/** Tags the texts' parts of speech, as the script engine does first, and finds the named entities in them. */
	public static void processNamedEntity() {
		String out = folder("NamedEntities");
		if (out != null) {
			String pos = sub(out, "pos");
			// The tagger must finish first, because the entity tool reads from pos. && skips the
			// second tool once the first fails, and done then removes the whole folder.
			done("NamedEntities", out, ProceduresMenu.runTool(A + "PosTagger", Vars.inputDir, pos, Vars.etc + "POS", "ptb", "txt")
					&& ProceduresMenu.runTool(A + "NamedEntity", pos, out));
		}
	}

	public static void processFeatureExtraction() { generate("DataExtraction", A + "ExtractNumerics"); }
	public static void processReducedBigrams() { generate("ReducedBigrams", A + "NGram_Cleanup"); }
	public static void processBigrams() { generate("Bigrams", A + "ConceptList", "bigram"); }
	public static void processPOSList() { generate("PartOfSpeech", A + "PosTagger", Vars.etc + "POS", "aggregate", "csv"); }
	public static void processPOSAttr() { generate("POSAttributes", A + "PosToAttribute"); }
	public static void processActionExtraction() { generate("VerbExtraction", A + "POSVerbExtractor"); }
	public static void processNounExtraction() { generate("NounExtraction", A + "NounExtractor"); }

	/** Makes the texts' word lists, as the script engine does first, and the concept lists of them. */
	public static void processConceptList() {
		String out = folder("ConceptList");
		if (out != null) {
			String wl = sub(out, "wordlist");
			// The concept list reads the word list, so the order is fixed. A failure of either
			// tool removes the whole folder.
			done("ConceptList", out, ProceduresMenu.runTool(A + "WordList", Vars.inputDir, wl)
					&& ProceduresMenu.runTool(A + "ConceptList", wl, out, "single"));
		}
	}

	public static void processConceptListUnion() { union("ConceptList", A + "UnionConcepts"); }
	public static void processConceptNetwork() { generate("ConceptNetwork", A + "GenerateMetaNetwork"); }
	public static void processConceptNetworkUnion() { union("ConceptNetwork", A + "Union"); }
	public static void processKeyWordInContext() { generate("KeyWordInContext", A + "KeyWordInContext", "5"); }
	public static void identifyPossibleAcronyms() { generate("PossibleAcronyms", A + "PossibleAcronyms"); }
	public static void suggestNGrams() { generate("SuggestNGrams", A + "SuggestNGramList"); }
	public static void generatePositiveThesauri() { generate("PositiveThesaurus", A + "PositiveThesauri"); }
	public static void generateNonContextThesauri() { generate("NonContextThesaurus", A + "NonContextStem"); }
	public static void generateDepluralizedThesauri() { generate("DepluralizedThesaurus", A + "UncommonStem"); }
	public static void processSuggestedThes() { generate("SuggestedThesaurus", A + "CRFSuggestion"); }
	public static void processUncategorizedThes() { generate("UncategorizedThesaurus", A + "UncategorizedThesauri"); }
	public static void processNameThes() { generate("NameThesaurus", A + "PhraseRecognizer"); }
	public static void processSemanticList() { generate("SemanticList", A + "SemanticList", "2", "U", "A", Vars.textDirection); }
	public static void processNgramSourceList() { generate("NgramSourceList", A + "ConceptSourceList", "bigram"); }
	public static void processConceptSourceList() { generate("ConceptSourceList", A + "ConceptSourceList", "unigram"); }
	public static void processNgramModifierList() { generate("ModalRuleList", A + "rule_extraction_class"); }
	public static void processSemanticNetwork() { generate("SemanticNetwork", A + "GenerateMetaNetwork"); }
	public static void processSemanticNetworkUnion() { union("SemanticNetwork", A + "Union"); }
	public static void processMetaNetText() { withFile("Select the meta-network thesaurus", "MetaNetText", A + "MetaNetText"); }
	public static void processMetaNetworkList() { withFile("Select the meta-network thesaurus", "MetaNetworkList", A + "AddMeta"); }

	/**
	 * Builds the meta-networks as the script engine does: the lowercased texts' word, concept and
	 * semantic lists, the texts' properties and the meta lists of the thesaurus, then a DyNetML per text.
	 */
	public static void processMetaNetwork() {
		// The thesaurus is asked for before any folder is made, so a cancel leaves the workspace
		// untouched.
		String thesaurus = ProceduresMenu.chooseFile("Select the meta-network thesaurus");
		String out = thesaurus == null ? null : folder("MetaNetwork");
		if (out != null) {
			String lc = sub(out, "lowerCaseText"), wl = sub(out, "wordList"), cl = sub(out, "conceptList");
			String sl = sub(out, "semanticList"), prop = sub(out, "properties"), ml = sub(out, "metaList");
			// Order matters: the word list reads the lowercased texts, the concept list reads the
			// word list, and the meta lists read the concept list. Properties read the original
			// texts. The first failing tool stops the chain, and done removes the folder.
			done("MetaNetwork", out, ProceduresMenu.runTool(A + "Lowercase", Vars.inputDir, lc)
					&& ProceduresMenu.runTool(A + "WordList", lc, wl)
					&& ProceduresMenu.runTool(A + "ConceptList", wl, cl, "single")
					&& ProceduresMenu.runTool(A + "SemanticList", lc, sl, "2", "U", "A", Vars.textDirection)
					&& ProceduresMenu.runTool(A + "Properties", Vars.inputDir, prop)
					&& ProceduresMenu.runTool(A + "AddMeta", thesaurus, cl, ml, "meta")
					&& ProceduresMenu.runTool(A + "GenerateMetaNetwork", ml, sl, prop, out, "false"));
		}
	}

	public static void processMetaNetworkUnion() { union("MetaNetwork", A + "Union"); }
	public static void relationTypeExtraction() { generate("RelationTypeNetworks", A + "LinkAttributeProcessor"); }
	public static void rulesParser() { withFile("Select the rules file", "Rules", A + "rulesParser"); }
	public static void wordListRegex() { generate("WordList", A + "WordList"); }
	public static void nubbiGUI() { generate("Nubbi", A + "NubbiText"); }

	public static void processSuggestMetaNetworkThes(boolean useThesaurus, String mode) {
		// "none" is passed when no thesaurus is to be used; a cancelled choice runs nothing.
		String thes = useThesaurus ? ProceduresMenu.chooseFile("Select the meta-network thesaurus") : "none";
		if (thes != null) {
			generate("SuggestedMetaNetworkThesaurus", A + "MMCatThesaurus", thes, mode);
		}
	}

	private static void withFile(String title, String name, String clazz) {
		String file = ProceduresMenu.chooseFile(title);
		if (file != null) {
			generate(name, clazz, file);
		}
	}

	/** Unites the per-text output of the newest generate step of that name. */
	private static void union(String name, String clazz) {
		// Steps are numbered from 1 by getNextAvailableDirectory. This walks ConceptList1,
		// ConceptList2 and so on, stopping at the first gap: with 1, 2 and 4 present, 2 is used.
		File last = new File(Vars.workSpace, name + 1);
		for (int i = 2; new File(Vars.workSpace, name + i).isDirectory(); i++) {
			last = new File(Vars.workSpace, name + i);
		}
		if (!last.isDirectory()) {
			OutputViewer.notdoneMessage("Please generate the " + name + " per text first.");
			return;
		}
		// The output folder is named, for example, ConceptListUnion1, then ConceptListUnion2.
		String out = getNextAvailableDirectory(new File(Vars.workSpace), name + "Union");
		if (ProceduresMenu.runTool(clazz, last.getPath(), out)) {
			OutputViewer.message(name + " union done; output in " + out);
		} else {
			OutputViewer.badMessage(name + " union encountered an error while running.");
		}
	}
}
