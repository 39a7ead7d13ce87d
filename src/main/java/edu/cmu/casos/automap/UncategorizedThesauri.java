package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

/**
 * Uncategorized thesauri formatter.
 */

public class UncategorizedThesauri {

	/**
	 * Reads all rows of a CSV file.
	 */
	private static List<String[]> buildCSV(String input) {
		// Stays null when the file cannot be opened or read.
		List<String[]> allData = null;

		// Open CSV input file for reading.
		try {
			CSVReader reader;
			reader = new CSVReader(new FileReader(input));

			// Process CSV input file line by line.
			try {
				allData = reader.readAll();
				reader.close();
			} catch (IOException e) {
				System.out.println(e);
			}

		} catch (FileNotFoundException e) {
			System.out.println(e);
		}

		return allData;
	}

	/**
	 * Changes the header of the CSV List, and changes the entries to conform to
	 * Meta-Net version 2.0
	 */
	private static List<String[]> changeCSV(List<String[]> allData) {
		// Works on the given list in place. The input's first row is overwritten with the new
		// header, and every later row is replaced.
		List<String[]> tmpData = allData;
		String[] nextLine = new String[6];
		ListIterator<String[]> iterator = null;

		int index = 0;

		tmpData = allData;

		nextLine[0] = "conceptTo";
		nextLine[1] = "pos";
		nextLine[2] = "metaOntology";
		nextLine[3] = "conceptFrom";
		nextLine[4] = "metaName";
		nextLine[5] = "metaType";

		tmpData.set(0, nextLine);
		index = 1;

		iterator = tmpData.listIterator(1);

		while (iterator.hasNext()) {
			ArrayList<String> posTokens = new ArrayList<String>();
			String[] tmp = null;

			nextLine = new String[6];
			tmp = iterator.next();

			// Each input row must hold the concept and its part-of-speech tags in its first two
			// columns.
			nextLine[0] = tmp[0];
			nextLine[1] = tmp[1];
			nextLine[4] = "";
			nextLine[5] = "";

			StringTokenizer st = new StringTokenizer(tmp[1]);
			while (st.hasMoreTokens()) {
				posTokens.add(st.nextToken());
			}

			String pattern = "^V+.*";

			// The checks run in this order, so a number tag wins over a proper noun, which wins
			// over a verb. The verb test looks only at the first character of the whole tag
			// string. For example, "new york" tagged "NNP NNP" becomes an agent with conceptFrom
			// "new_york".
			if (posTokens.contains("CD")) {
				nextLine[2] = "#";
			} else if (posTokens.contains("NNP") || posTokens.contains("NNPS")) {
				nextLine[2] = "agent";
			} else if (!nextLine[1].isEmpty() && nextLine[1].charAt(0) == 'V') {
				nextLine[2] = "task";
			} else if (posTokens.contains("NN") || posTokens.contains("NNS")) {
				nextLine[2] = "resource";
			} else {
				nextLine[2] = "knowledge";
			}

			nextLine[3] = nextLine[0].replaceAll(" ", "_");

			// index always equals the position of the row the iterator just returned.
			tmpData.set(index, nextLine);
			index++;
		}

		return tmpData;
	}

	/**
	 * A method to write the data which will be convereted to the new Thesaurus
	 * format
	 */
	private static void writeCSV(List<String[]> allData, String output) {
		// Open CSV output file for writing.

		try {
			CSVWriter writer;
			writer = new CSVWriter(new FileWriter(output));

			ListIterator iterator = null;

			iterator = allData.listIterator(0);
			// For each entry, write it on the output CSV file.
			while (iterator.hasNext()) {
				String[] next = (String[]) iterator.next();

				writer.writeNext(next);

			}
			// Close the CSV writer.
			writer.close();
		} catch (IOException e) {
			System.out.println(e);
		}

	}

	public static void main(String[] args) {
		String input = null;
		String output = null;

		if (args.length != 2) {
			System.out.println("Usage: UncategorizedThesauri [input_file] [output_file]");
			System.exit(3);
		}

		input = args[0];
		output = args[1];

		List<String[]> allData = null;
		allData = buildCSV(input);
		if (allData == null) {
			return;
		}
		allData = changeCSV(allData);
		writeCSV(allData, output);

	}

}
