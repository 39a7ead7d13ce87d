package edu.cmu.casos.roe;

import java.io.File;
import java.util.ArrayList;

/**
 * Command line entry point that splits a Rules of Engagement document into
 * one file per rule
 */
public class LotsSplitter {
	/**
	 * The maximum number of digits in a rule number, used by the rule split pattern.
	 */
	public static int ruleIdentLength = 2;
	private final static String EXCD = "-excd";
	/**
	 * Both leftover and excess lines are appended to this one file in the output directory.
	 */
	public static String excdFileName = "excd";
	public final static String EXT = ".txt";

	/**
	 * This main function is used for parsing the input file into their
	 * respective rules from a Rules of Engagement document
	 */
	public static void main(String[] args) {
		String inputFile = null;
		String outputDir = null;
		boolean outputExcard = false;

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals(EXCD)) {
				// This condition is never true inside the loop; the flag takes no value.
				if (i >= args.length)
					usage();

				outputExcard = true;
			} else if (inputFile == null) {
				inputFile = args[i];
			} else if (outputDir == null) {
				outputDir = args[i];
			} else {
				usage();
			}
		}
		// usage() exits, so outputDir is non-null below.
		if (inputFile == null || outputDir == null)
			usage();

		// Article builds file paths by plain concatenation, so a trailing separator is required.
		if (!outputDir.endsWith(File.separator))
			outputDir += File.separator;
		Utils.makeOutputDir(outputDir);

		// Parsing the input to seperate it for each Article given
		ArticleFile artFile = ArticleParser.parseArticle(inputFile);

		// Generating files for each and every article
		ArrayList<Article> artList = artFile.getArticles();
		int i = 0;
		for (Article article : artList) {
			article.outputText(outputExcard, outputDir);
			i++;
		}
		// Excess text is always written, whether or not -excd was given.
		Article.outputSents(outputDir + excdFileName, artFile.getExcessText());
	}

	/**
	 * This prints out usage information for the user in case of an error or
	 * no/incorrect input arguments
	 */
	private static void usage() {
		System.err.println("Usage: java MagicLogic [OPTIONS] <Input File> [Output File]\n"
				+ "  -excd                   Output all text that was excarded "
				+ " <Input File>            The Input File to use\n"
				+ "  [Output Directory]      The Output Directory to write output files to\n");
		System.exit(1);
	}
}
