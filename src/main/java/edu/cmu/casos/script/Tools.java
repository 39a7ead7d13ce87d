package edu.cmu.casos.script;

import edu.cmu.casos.gui.Vars;

import java.io.File;

/**
 * The script's Procedures tools on thesauri, delete lists, concept lists and files. Each runs the
 * text-tool class that does the work as a command, in the way of the other script utilities.
 */
public class Tools {

	/**
	 * Runs clazz as a separate command, with am3.jar and opencsv-2.2.jar from the lib folder on
	 * its class path.
	 */
	private void run(String operationName, String clazz, String... args) {
		ScriptRunHelper.Command command = new ScriptRunHelper.Command();
		command.clazz = clazz;
		command.args = args;
		command.libs = Vars.lib + "am3.jar" + File.pathSeparator + Vars.lib + "opencsv-2.2.jar";
		command.operationName = operationName;
		command.runCommand();
	}

	/**
	 * Example: output "m.txt" with "a.txt, b.txt" gives ["m.txt", "a.txt", "b.txt"]. Each name is
	 * trimmed.
	 */
	private static String[] outputFirst(String output, String fileList) {
		String[] files = fileList.split(",");
		String[] args = new String[files.length + 1];
		args[0] = output;
		for (int i = 0; i < files.length; i++) {
			args[i + 1] = files[i].trim();
		}
		return args;
	}

	/** thesauriFiles: the thesaurus files, separated by commas. */
	public void mergeThesauri(String thesauriFiles, String outputFile) {
		run("MergeThesauri", "edu.cmu.casos.automap.MasterThesaurusMerge", outputFirst(outputFile, thesauriFiles));
	}

	public void sortThesauri(String thesaurusFile, String outputFile) {
		// The third argument is always "true".
		run("SortThesaurus", "edu.cmu.casos.automap.ThesauriSort", thesaurusFile, outputFile, "true");
	}

	/** deleteListFiles: the delete lists, separated by commas. */
	public void mergeDeleteLists(String deleteListFiles, String outputFile) {
		run("MergeDeleteLists", "edu.cmu.casos.automap.MergeDeleteLists", outputFirst(outputFile, deleteListFiles));
	}

	public void masterThesaurusMerge(File original, File change, File outputThesaurus) {
		new PostProcessingUtilities().masterThesaurusMerge(original, change, outputThesaurus);
	}

	/** Writes the input file in UTF-8 into the folder of the output file. */
	public void convertFileEncoding(String inputFile, String outputFile) {
		// Only the folder of outputFile is passed on. Its own file name is not.
		run("ConvertFileEncoding", "edu.cmu.casos.automap.ConvertTextEncoding", inputFile, new File(outputFile).getAbsoluteFile().getParent(), "UTF-8", "perFile");
	}

	public void syntaxParser(String inputDirectory, String outputDirectory) {
		// The parser jar and grammar file from the lib folder go before the two directories.
		run("SyntaxParser", "edu.cmu.casos.automap.CreateStanfordParseTree", Vars.lib + "stanford-parser.jar",
				Vars.lib + "englishPCFG.ser.gz", inputDirectory, outputDirectory);
	}

	public void applyDeleteListToConceptList(String deleteList, String inputConceptList, String outputConceptList) {
		new PostProcessingUtilities().applyDeleteListToConceptList(deleteList, inputConceptList, outputConceptList);
	}

	public void removeNumbersFromConceptList(String inputConceptList, String outputConceptList) {
		new PostProcessingUtilities().removeNumbersFromConceptList(inputConceptList, outputConceptList);
	}

	public void locationDistillation(String allCountriesFile, String countryInfoFile, String countryName, String outputDirectory, String fileNamePrefix) {
		run("LocationDistillation", "edu.cmu.casos.automap.LocationDistill", allCountriesFile, countryInfoFile, countryName, outputDirectory, fileNamePrefix);
	}

	/** userName and password may be null; they are passed only together. */
	public void extractSVNFile(String svnFile, String outputFile, String userName, String password) {
		// With only one of the two given, neither is passed.
		if (userName != null && password != null) {
			run("ExtractSVNFile", "edu.cmu.casos.wizard.SVNExtractor", svnFile, outputFile, userName, password);
		} else {
			run("ExtractSVNFile", "edu.cmu.casos.wizard.SVNExtractor", svnFile, outputFile);
		}
	}
}
