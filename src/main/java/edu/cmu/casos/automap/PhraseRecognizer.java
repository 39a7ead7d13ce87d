/*
 * Extracts, from every entry in an input directory, each space-separated token that contains a
 * given phrase. The matches are written one per line to a file of the same name in an output
 * directory. Both directories are checked before any file is read, and each file is read and
 * written as UTF-8. Any exception stops the loop and prints its message, and "Extraction complete"
 * is printed either way.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PhraseRecognizer {

	/**
	 * For each file in the input directory, writes every space-separated token
	 * containing the phrase to a file of the same name in the output directory.
	 * 
	 * @param args
	 *            [input_directory] [output_directory] [phrase]
	 */
	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("Usage: [input_directory] [output_file] [phrase]");
			System.exit(1);
		}

		File inDir = new File(args[0]);

		// Hidden or non-directory paths are rejected, and exit codes 2 and 3 tell the input and
		// output cases apart.
		if (!inDir.isDirectory() || inDir.isHidden()) {
			System.out.println("Input directory not valid");
			System.exit(2);
		}

		File outDir = new File(args[1]);

		if (!outDir.isDirectory() || outDir.isHidden()) {
			System.out.println("Output directory not valid");
			System.exit(3);
		}

		try {
			for (String filename : inDir.list()) {
				System.out.println("Processing: " + filename);

				FileInputStream fis = new FileInputStream(
						new File(inDir + File.separator + filename));

				BufferedReader buffReader = new BufferedReader(
						new InputStreamReader(fis, "utf-8"));

				FileOutputStream fos = new FileOutputStream(
						outDir + File.separator + filename);

				BufferedWriter buffWriter = new BufferedWriter(
						new OutputStreamWriter(fos, "utf-8"));

				String line;

				while ((line = buffReader.readLine()) != null) {
					for (String token : line.split(" ")) {
						// This is a case-sensitive substring test, so the phrase "net" matches
						// both "network" and "internet".
						if (token.contains(args[2])) {
							buffWriter.write(token);
							buffWriter.newLine();
						}
					}
				}

				buffReader.close();
				buffWriter.close();
			}
		} catch (Exception e) {
			System.out.println(String.format("Error: %s", e.getMessage()));
		}

		System.out.println("Extraction complete");
	}
}
