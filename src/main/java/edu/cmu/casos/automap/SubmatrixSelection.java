/*
 * Copies selected rows of every csv file in a directory into a same-named file in the output
 * directory. A row is kept only when the value in its "meta" column, trimmed, is one of the lines
 * of the types file. The types file is read fully into a set before any csv file is opened. Each
 * csv file's header is always written first, and files without a meta column are skipped with a
 * warning.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashSet;

/**
 * Copies the rows of each meta-network csv file whose meta column holds one
 * of the accepted types into the output directory.
 */
public class SubmatrixSelection {

	/**
	 * @param args metanet list directory, acceptable types file, output directory
	 */
	public static void main(String[] args) {
		// Exactly three arguments are required; any other count prints usage and exits with status
		// 1.
		if (args.length != 3) {
			System.out
					.println("usage: metanet_list_directory acceptable_types_file output_directory");
			System.exit(1);
		}
		String dirPath = args[0];
		String typePath = args[1];
		String outputPath = args[2];
		HashSet<String> types = new HashSet<String>();
		try {
			// The listing uses dirPath as given, and the separator is appended afterwards only so
			// that dirPath + f and outputPath + f form full paths.
			String[] files = Utils.getFileList(dirPath, new FileExtensionFilter("csv"));
			if (!dirPath.endsWith(File.separator))
				dirPath = dirPath + File.separator;
			if (!outputPath.endsWith(File.separator))
				outputPath = outputPath + File.separator;
			FileInputStream fis = new FileInputStream(typePath);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis,
					"utf-8"));
			String line;
			while ((line = br.readLine()) != null) {
				// Each line is trimmed before storing, so " resource " in the types file matches a
				// meta value of "resource".
				String type = line.trim();
				types.add(type);
			}
			br.close();

			// A types file with no lines ends the run before any output is written, but a single
			// blank line yields the entry "" and passes this check.
			if (types.isEmpty()) {
				System.out.println("Error: " + typePath + " is empty.");
				System.exit(1);
			}

			for (String f : files) {
				FileInputStream fis2 = new FileInputStream(dirPath + f);
				BufferedReader br2 = new BufferedReader(new InputStreamReader(
						fis2, "utf-8"));
				String metaNetHeader = br2.readLine();
				// A negative index means the header has no meta column; no output file is created
				// for such a file.
				int metaIdx = CSVUtils.findColumnIndex(metaNetHeader, "meta");
				if (metaIdx < 0) {
					System.out.println("Warning: " + dirPath + f
							+ " does not have a meta column.");
					br2.close();
					continue;
				}
				FileOutputStream fos = new FileOutputStream(outputPath + f);
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
						fos, "utf-8"));
				bw.append(metaNetHeader);
				bw.newLine();
				String row;
				while ((row = br2.readLine()) != null) {
					String type = CSVUtils.getColumn(row, metaIdx);
					// The match is case-sensitive: "Agent" in a row does not match "agent" in the
					// set.
					if (types.contains(type.trim())) {
						// We know this is a node associated with
						// the target meta type; we save it.
						bw.append(row);
						bw.newLine();
					}
				}
				bw.close();
				br2.close();
			}
		} catch (Exception e) {
			// Any exception ends the whole loop, so the files after the failing one are not
			// processed.
			Debug.exceptHandler(e, "SubmatrixSelection");
		}
	}
}
