/*
 * Turns menu choices into child processes. Each handler gathers paths through JFileChooser
 * dialogs. runTool then builds a java command line for a tool class on this program's class path,
 * and run starts it, logs its two output streams and, when asked, waits for its exit status.
 * fileTool places the chosen output among the inputs, dirTool hands folder work to
 * ProcessMenu.generate, and report turns the status into a message dialog. Shared state lives in
 * Vars: cwd keeps the last folder chosen, process the latest child, and inputDir may be set by
 * dirTool.
 */
package edu.cmu.casos.gui;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JFileChooser;

import edu.cmu.casos.script.StreamToLog;

/**
 * Handlers of the Procedures menu, and the runner every menu uses: a tool runs as its own JVM,
 * as the script engine runs its steps, and its exit status tells success.
 */
public class ProceduresMenu {
	/**
	 * Package prefix prepended to the tool class names below.
	 */
	private static final String A = "edu.cmu.casos.automap.";

	/** Names of the files of a folder that the filter accepts, sorted; null if no such folder. */
	public static String[] getFileList(String dir, FilenameFilter filter) {
		// File.list gives null when the path is not a readable folder, so sorting happens only on
		// a real array; natural String order puts uppercase before lowercase, e.g. "B.txt" before
		// "a.txt".
		String[] names = new File(dir).list(filter);
		if (names != null) {
			Arrays.sort(names);
		}
		return names;
	}

	/**
	 * Runs the command line prog (split at spaces) followed by args. With wait, returns whether it
	 * ended with status 0; else returns once it has started.
	 */
	public static boolean runProcess(String prog, String[] args, boolean wait) {
		// Trimming first keeps a leading space from producing an empty first element: " java -jar
		// x.jar " becomes [java, -jar, x.jar].
		List<String> cmd = new ArrayList<String>(Arrays.asList(prog.trim().split("\\s+")));
		cmd.addAll(Arrays.asList(args));
		return run(cmd, wait);
	}

	/** Runs the class's main with the args in a JVM on this program's class path. */
	public static boolean runTool(String clazz, String... args) {
		// For runTool("x.Y", "in", "out") the list is the running JVM's java binary,
		// Vars.heapSize, -cp, this process's class path, x.Y, in, out.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin" + File.separator + "java").getPath(),
				Vars.heapSize, "-cp", System.getProperty("java.class.path"), clazz));
		cmd.addAll(Arrays.asList(args));
		// Reports only the simple class name: "edu.cmu.casos.automap.ThesauriSort" gives
		// "ThesauriSort"; with no dot, lastIndexOf is -1 and the whole name is kept.
		OutputViewer.message("Running " + clazz.substring(clazz.lastIndexOf('.') + 1) + " ...");
		return run(cmd, true);
	}

	/**
	 * Starts the command, records it and logs its output; on any exception, including a failed
	 * start or an interrupted wait, logs it and returns false.
	 */
	static boolean run(List<String> cmd, boolean wait) {
		try {
			Process proc = new ProcessBuilder(cmd).start();
			// Every run overwrites this, so only the most recently started child stays reachable
			// through Vars.
			Vars.process = proc;
			// Both pipes are drained on their own threads so a chatty child cannot block on a full
			// buffer; the log labels use the last command element, which is the final argument
			// when any are given.
			new StreamToLog(proc.getErrorStream(), cmd.get(cmd.size() - 1) + " ERROR", Level.SEVERE, true).start();
			new StreamToLog(proc.getInputStream(), cmd.get(cmd.size() - 1) + " OUTPUT", Level.INFO, true).start();
			// Without wait this is true as soon as the process has started; with wait the calling
			// thread blocks until exit and only status 0 counts as success.
			return !wait || proc.waitFor() == 0;
		} catch (Exception e) {
			Vars.logger.log(Level.SEVERE, "", e);
			return false;
		}
	}

	/** Asks for a file (or, with directories, a folder); returns its path or null. */
	static String choose(String title, boolean directories, boolean save) {
		// Each dialog opens where the previous one left off, since a successful choice stores its
		// parent folder in Vars.cwd.
		JFileChooser fc = new JFileChooser(Vars.cwd);
		fc.setDialogTitle(title);
		fc.setFileSelectionMode(directories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
		// The save variant is shown for output paths; otherwise the two dialogs behave alike here.
		int r = save ? fc.showSaveDialog(Vars.parentFrame) : fc.showOpenDialog(Vars.parentFrame);
		// Cancel, close or error all give null, and every caller stops at null without running
		// anything.
		if (r != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		Vars.cwd = fc.getSelectedFile().getParent();
		return fc.getSelectedFile().getPath();
	}

	static String chooseFile(String title) {
		return choose(title, false, false);
	}

	/** Asks for the input files and an output file, then runs the tool on them. */
	static void fileTool(String name, String clazz, String... inputs) {
		// Index 1 puts the output right after the first input: inputs [a] give [a, out], and
		// inputs [a, b] give [a, out, b].
		fileTool(name, clazz, 1, inputs);
	}

	/** As above, with the output file at the given place among the arguments. */
	static void fileTool(String name, String clazz, int outputIndex, String... inputs) {
		fileTool(name, clazz, outputIndex, false, inputs);
	}

	/** As above; with folders, the inputs and the output are folders instead of files. */
	private static void fileTool(String name, String clazz, int outputIndex, boolean folders, String... inputs) {
		List<String> args = new ArrayList<String>();
		for (String input : inputs) {
			// Each entry of inputs is a dialog title, one dialog per input; cancelling any of them
			// abandons the whole tool.
			String f = choose(input, folders, false);
			if (f == null) {
				return;
			}
			args.add(f);
		}
		String out = choose(name + (folders ? ": output folder" : ": output file"), folders, true);
		if (out == null) {
			return;
		}
		// Math.min clamps the index so a large one appends: pairwiseUnion's 2 with two folders
		// gives [f1, f2, out], and mergeDeleteLists' 0 gives [out, l1, l2].
		args.add(Math.min(outputIndex, args.size()), out);
		report(name, out, runTool(clazz, args.toArray(new String[0])));
	}

	/** Tells whether the file tool ran, and where its output is. */
	private static void report(String name, String out, boolean ran) {
		if (ran) {
			OutputViewer.doneMessage(name + " completed; output in " + out);
		} else {
			OutputViewer.badMessage(name + " encountered an error while running.");
		}
	}

	/** Runs the tool on the loaded texts or a chosen folder into a new workspace folder. */
	static void dirTool(String name, String clazz, String... extra) {
		// Asks for a folder only when none is loaded; the choice is stored globally, so later
		// steps use it too, and if it is cancelled generate's own check reports that no texts are
		// loaded.
		if (Vars.inputDir == null) {
			Vars.inputDir = choose(name + ": input folder", true, false);
		}
		// generate returns null on failure and has already shown the error itself, so only success
		// is reported here.
		if (ProcessMenu.generate(name, clazz, extra) != null) {
			OutputViewer.doneMessage(name + " completed.");
		}
	}

	/**
	 * Shared prompt of the handlers whose single input is a thesaurus.
	 */
	private static final String THES = "Select the input thesaurus";

	public static void scriptValidation() { fileTool("Validate Script", "edu.cmu.casos.script.Main", "Select the script"); }
	/**
	 * Runs the wizard with no arguments and ignores its result, so no completion message follows.
	 */
	public static void launchDataToModelWizard() { runTool("edu.cmu.casos.t2n.TextToNetworkWizardORA"); }
	/**
	 * With the default output index, the argument order is original, output, change.
	 */
	public static void mergeGeneral() { fileTool("Master Thesauri Merge", A + "MasterThesaurusMerge", "Select the original thesaurus", "Select the change thesaurus"); }
	public static void convertUTFToASCII() { fileTool("Convert UTF Entries to ASCII", A + "ConvertUTFToASCII", THES); }
	public static void convertReviewToMaster() { fileTool("Convert Review To Master", A + "ConvertReviewToMaster", THES); }
	public static void approximateNames() { fileTool("Approximate Closeness of Names", A + "TermComparator", THES); }
	public static void deroleThesaurus() { fileTool("Derole Thesaurus Entries", A + "PatternStripper", THES); }
	public static void applyOntologyRules() { fileTool("Apply Ontology Rules", A + "MMCatThesaurus", THES); }
	public static void convertChangeToMaster() { fileTool("Convert Change To Master", A + "ConvertToMaster", THES); }
	public static void convertConceptToReview() { fileTool("Convert Concept List To Review", A + "ConceptListExtension", "Select the concept list"); }
	public static void convertDeleteListToMasterThes() { fileTool("Convert Delete List To Master", A + "ConvertToMaster", "Select the delete list"); }
	public static void convertGenThesToMasterThes() { fileTool("Convert Generalization To Master", A + "ConvertToMaster", THES); }
	public static void convertMasterThesToDeleteList() { fileTool("Convert Master To Delete List", A + "MasterThesauri", THES); }
	public static void convertMasterThesToGenThes() { fileTool("Convert Master To Generalization", A + "MasterThesauri", THES); }
	public static void convertMasterThesToMetaThes() { fileTool("Convert Master To Meta", A + "ConvertMasterThesToMetaThesaurus", THES); }
	public static void convertMetaThesToMasterThes() { fileTool("Convert Meta To Master", A + "ConvertToMaster", THES); }
	public static void convertThesToChange() { fileTool("Convert Thesaurus To Change", A + "ConvertThesToChange", THES); }
	public static void deleteNumbersFromConceptList() { fileTool("Delete Numbers from Concept List", A + "ConceptListNumberRemover", "Select the concept list"); }
	public static void extractThesAttributes() { fileTool("Extract Thesaurus Attributes", A + "DataExtractorToThesauri", THES); }
	public static void generateMasterFiles() { dirTool("MasterFiles", A + "MasterDeleteAndThesauriGenerator"); }
	public static void identifyBadChars() { fileTool("Identify Bad Characters", A + "BadCharacter", THES); }
	public static void identifyNoncategorizedConcepts() { fileTool("Identify Noncategorized Concepts", A + "Noncategorized", THES); }
	public static void checkForConflictThesauriEntries() { fileTool("Check Thesaurus for Conflicts", A + "ThesaurusUtils", THES); }
	public static void checkForDuplicateThesauriEntries() { fileTool("Check Thesaurus for Duplicates", A + "ThesaurusUtils", THES); }
	public static void checkForMissingThesauriEntries() { fileTool("Check Thesaurus for Missing Entries", A + "ThesaurusUtils", THES); }
	public static void checkThesaurusForCircularLogic() { fileTool("Check Thesaurus for Circular Logic", A + "ThesaurusGraph", THES); }
	public static void applyDeleteListToConceptList() { fileTool("Apply Delete List to Concept List", A + "RemoveGenTerms", "Select the concept list", "Select the delete list"); }
	public static void applyDeleteListToThesaurus() { fileTool("Apply Delete List to Thesaurus", A + "RemoveGenTerms", THES, "Select the delete list"); }
	public static void applyThesAsDelete() { fileTool("Apply Thesaurus as Delete List", A + "ThesaurusAsDelete", THES, "Select the delete thesaurus"); }
	/**
	 * The flag changes only the prompt; the same stemming tool runs either way.
	 */
	public static void applyStemming(boolean thesaurus) { fileTool("Apply Stemming", A + "PStemmerMain", thesaurus ? THES : "Select the delete list"); }
	public static void mergeDeleteLists() { fileTool("Merge Delete Lists", A + "MergeDeleteLists", 0, "Select the first delete list", "Select the second delete list"); }
	public static void ontologySplit() { fileTool("Ontology Split", A + "MMCatThesaurus", THES); }
	public static void pairwiseUnion() { fileTool("Pairwise Union", A + "PairwiseUnion", 2, true, "Select the first DyNetML folder", "Select the second DyNetML folder"); }
	public static void removeDates() { fileTool("Remove Dates", A + "DateRemoval", THES); }
	public static void removeNoisePatterns() { fileTool("Remove Noise Patterns", A + "PatternStripper", THES); }
	public static void removePrefixes() { fileTool("Remove Prefixes", A + "PrefixRemoval", THES); }
	public static void separateNumbers() { fileTool("Separate Numbers", A + "NumberSeparator", THES); }
	public static void resolveNames() { fileTool("Resolve Names", A + "TermComparator", THES); }
	public static void reviseThesaurus() { fileTool("Revise Thesaurus", A + "MasterThesaurusMerge", THES); }

	/** Asks for the thesaurus, the output file and whether it is in master format, as ThesauriSort takes them. */
	public static void sortThesauri() {
		// The dialog gives null on cancel; otherwise its three values are passed on as they are,
		// and the second is the output named in the report.
		String[] args = new ThesauriSortDialog(Vars.parentFrame).getParameters();
		if (args == null) {
			return;
		}
		report("Sort Thesaurus", args[1], runTool(A + "ThesauriSort", args));
	}

	public static void splitConcepts() { fileTool("Split Concepts", A + "ConceptListExtension", "Select the concept list"); }
	public static void stripHeaders() { dirTool("StripHeaders", A + "TextUtilities"); }
	public static void trimFile() { fileTool("Trim Concept List", A + "PercentageOfFile", "Select the concept list"); }
	public static void unionConcepts() { dirTool("UnionConcepts", A + "UnionConcepts"); }
	public static void unionDyNetML() { dirTool("UnionDyNetML", A + "Union"); }
	public static void removeSemanticNetwork() { dirTool("RemoveSemanticNetwork", A + "RemoveSemanticNetwork"); }
	/**
	 * The attribute file is asked for before dirTool runs, so this dialog comes before any input
	 * folder prompt.
	 */
	public static void addAttribute() { dirTool("AddAttribute", A + "AddAttribute", chooseFile("Select the attribute file")); }
	public static void addAttribute3Col() { dirTool("AddAttribute", A + "AddAttribute3Col", chooseFile("Select the attribute file")); }
	public static void addAttsConcept() { dirTool("AddAttribute", A + "LinkAttributeProcessor", chooseFile("Select the attribute file")); }
	public static void beliefEnhancement() { dirTool("BeliefEnhancement", A + "BeliefEnhancement", chooseFile("Select the belief file")); }
	public static void clickIt() { dirTool("ClickIt", A + "ClickIt", chooseFile("Select the location file")); }
	/**
	 * The image folder and the literal "true" follow the input and output folders as extra
	 * arguments.
	 */
	public static void pictureIt() { dirTool("PictureIt", A + "AddImages", choose("Select the image folder", true, false), "true"); }
	/**
	 * The kinship rules file comes from Vars.etc, so this handler shows no file dialog of its own.
	 */
	public static void inferKinshipLinks() { dirTool("KinshipLinks", A + "InferKinship", Vars.etc + "kinship_gen.aef"); }
}
