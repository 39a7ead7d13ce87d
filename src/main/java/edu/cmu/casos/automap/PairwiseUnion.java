package edu.cmu.casos.automap;

import edu.cmu.casos.ora.script.OraTextParserImplementation;

import java.io.File;

/**
 * This class performs a pairwise union of the files in the input directories
 * and writes the results to the output directory. Therefore, the input
 * directories must contain the same number of files, and the corresponding
 * files must have the same names.
 * 
 */
public class PairwiseUnion {

	/**
	 * Performs a pairwise union of two input directories and writes the results
	 * to an output directory.
	 * 
	 * @param args
	 *            inputDirectory1, inputDirectory2 ouputDirecotry
	 */
	public static void main(String[] args) {
		// check the number of arguments
		if (args.length != 3) {
			usage();
			// Exit codes tell failures apart: -1 wrong argument count, -2 bad input directory, -3
			// output directory not creatable, -4 union failure.
			System.exit(-1);
		}

		// parse command line arguments
		File inputDirectory1 = new File(args[0]);
		File inputDirectory2 = new File(args[1]);
		File outputDirectory = new File(args[2]);

		// check for valid directories
		if (!inputDirectory1.isDirectory() || !inputDirectory2.isDirectory()) {
			usage();
			System.exit(-2);
		}

		// create the output directory
		if (!outputDirectory.isDirectory()) {
			// mkdirs also creates missing parent directories; any failure stops the program before
			// parsing starts.
			if (!outputDirectory.mkdirs()) {
				System.out.println("Error: Unable to create output directory.");
				System.exit(-3);
			}
		}

		// call the parsing method
		OraTextParserImplementation oraTextParserImplementation = new OraTextParserImplementation();
		try {
			oraTextParserImplementation.unionHeaderAndBodyFiles(
					inputDirectory1.getPath(), inputDirectory2.getPath(),
					outputDirectory.getPath());
		} catch (Exception e) {
			// Only the stack frames are printed, not the exception message.
			StackTraceElement[] stackTraceElements = e.getStackTrace();
			for (int i = 0; i < stackTraceElements.length; i++) {
				System.out.println(stackTraceElements[i]);
			}
			System.exit(-4);
		}

	}

	/**
	 * Prints valid command line usage for this class.
	 */
	private static void usage() {
		System.out
				.println("Usage: PairwiseUnion inputDirectory1 inputDirectory2 outputDirectory");
	}

}
