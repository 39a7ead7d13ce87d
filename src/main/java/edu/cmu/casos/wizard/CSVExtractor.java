/*
 * Splits a comma-separated file row by row into two sets of output files, keeping only chosen
 * columns in each. The command line gives two colon-separated column specs, an input file and an
 * output directory. addNumericValue and stringToInt turn each spec into a list of 1-based column
 * numbers. For every non-blank row, the code writes the matching fields joined by commas to
 * structured/N.csv and unstructured/N.txt, where N counts the rows written.
 */
package edu.cmu.casos.wizard;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class CSVExtractor {

	/**
	 * Column numbers, 1-based, filled once from the arguments and only read after that. Duplicates
	 * do no harm because membership is tested with contains.
	 */
	static private final ArrayList<Integer> structuredList = new ArrayList<Integer>();
	static private final ArrayList<Integer> unstructuredList = new ArrayList<Integer>();
	
	public static void main(String[] args) {
		// busy-wait for ten seconds before starting
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 10000) {}

		// The argument count is checked only after the wait. A fifth or later argument is ignored.
		if (args.length < 4) {
			System.out
					.println("usage: <structured_list> <unstructured_list> <input_file> <output_dir>");
			System.exit(1);
		}

		// Build the lists of structured and unstructured column numbers from
		// the colon-delimited specifications.
		StringTokenizer strucTkns = new StringTokenizer(args[0], ":", false);
		StringTokenizer unstrucTkns = new StringTokenizer(args[1], ":", false);
		// For example, "A-C:5" adds 1, 2, 3 and 5.
		while (strucTkns.hasMoreTokens())
			addNumericValue(strucTkns.nextToken(), structuredList);
		while (unstrucTkns.hasMoreTokens())
			addNumericValue(unstrucTkns.nextToken(), unstructuredList);
		String inputFile = args[2];
		String outputDir = args[3];
		// A trailing separator is added so the subdirectory names can be joined to the path
		// directly.
		if (!outputDir.endsWith(File.separator))
			outputDir += File.separator;

		String line;
		try {
			FileInputStream fis = new FileInputStream(inputFile);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis,
					"utf-8"));
			int counter = 1;
			FileOutputStream fout_s;
			FileOutputStream fout_u;
			BufferedWriter out_s;
			BufferedWriter out_u;
			// mkdir's result is ignored; an existing directory is reused and its numbered files
			// are overwritten.
			new File(outputDir + "structured").mkdir();
			new File(outputDir + "unstructured").mkdir();
			while ((line = in.readLine()) != null) {
				// StringTokenizer merges runs of commas, so empty fields are not counted: in
				// "x,,y", y is column 2. Quoted commas are split too.
				StringTokenizer tkn = new StringTokenizer(line, ",", false);

				// A blank or all-comma row writes no files and does not advance counter, so file
				// numbers count only non-empty rows.
				if (tkn.hasMoreTokens()) { // if any column on given row
					// one structured and one unstructured output file per row
					fout_s = new FileOutputStream(outputDir + "structured"
							+ File.separator + counter + ".csv");
					out_s = new BufferedWriter(new OutputStreamWriter(fout_s,
							"utf-8"));
					fout_u = new FileOutputStream(outputDir + "unstructured"
							+ File.separator + counter + ".txt");
					out_u = new BufferedWriter(new OutputStreamWriter(fout_u,
							"utf-8"));
					String structuredToPrint = "";
					String unStructuredToPrint = "";

					int i = 1;
					while (tkn.hasMoreTokens()) {
						String nextToken = tkn.nextToken();
						// A column listed in both specs is written to both files.
						if (structuredList.contains(i)) {
							structuredToPrint += nextToken + ",";
						}
						if (unstructuredList.contains(i)) {
							unStructuredToPrint += nextToken + ",";
						}
						i++;
					}
					// truncate tail
					if (structuredToPrint.length() > 0)
						out_s.write(structuredToPrint.substring(0,
								structuredToPrint.length() - 1));
					if (unStructuredToPrint.length() > 0)
						out_u.write(unStructuredToPrint.substring(0,
								unStructuredToPrint.length() - 1));

					out_s.close();
					out_u.close();
					counter++;
				}
			}
			in.close();
		} catch (Exception e) {
			// Any error ends the whole run and prints only the exception message. Files already
			// written stay in place.
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Expands one spec token: "a-b" yields every column from a to b inclusive, and a single token
	 * yields one column. If the start is greater than the end, the range adds nothing. Each token
	 * may use letters or digits.
	 */
	private static void addNumericValue(String s, ArrayList<Integer> list) {
		if (s.contains("-")) {
			String sub1 = s.substring(0, s.indexOf('-'));
			String sub2 = s.substring(s.indexOf('-') + 1);
			for (int i = stringToInt(sub1); i <= stringToInt(sub2); i++)
				list.add(i);
		} else
			list.add(stringToInt(s));
	}

	// converts column specification from Excel style to integer
	private static int stringToInt(String s) {
		// Lazily builds the set of upper- and lower-case letters on first use.
		if (LETTERS == null) {
			LETTERS = new ArrayList<Character>();
			for (int i = 0; i < 26; i++) {
				LETTERS.add((char) ('A' + i));
				LETTERS.add((char) ('a' + i));
			}
		}

		// Only the first character decides between the letter form and the number form. Letters
		// are read as base 26 with A=1: "AB" is 26*1 + 2 = 28. Any other text goes to
		// Integer.parseInt and throws if it is not numeric.
		if (LETTERS.contains(s.charAt(0))) {
			int sum = 0;
			s = s.toUpperCase();
			for (int i = s.length() - 1; i >= 0; i--) {
				sum += Math.pow(26, s.length() - 1 - i) * (s.charAt(i) - 'A' + 1);
			}
			return sum;
		} else
			return Integer.parseInt(s);
	}

	/**
	 * Letter lookup table, filled by stringToInt on first call.
	 */
	private static ArrayList<Character> LETTERS = null;
}
