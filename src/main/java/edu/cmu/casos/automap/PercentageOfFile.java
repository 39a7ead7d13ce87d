/*
 * Copies the header and a leading share of the sorted data rows of a CSV file into a new file.
 * sortEntries reads the header into a column list, wraps each later line in an Entry given the
 * index of the "frequency" column, and sorts the entries by Entry's own ordering. main then writes
 * the header back, followed by the first rows of the sorted array.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Divides the input file by the percent specified and writes a proportional
 * slice of the file to output. The file is cut so that higher frequency
 * concepts are cut out.
 * 
 * 
 */
public class PercentageOfFile {

	public static void main(String[] args) {
		if (args.length < 3) {
			System.out.println("Usage: [input file] [output file] [percent]");
			System.exit(1);
		}
		String inputFile = args[0];
		Double percent = Double.parseDouble(args[2]);
		String outputFile = args[1];
		// Values of 1 or more are read as percentages, so 25 becomes 0.25, while 0.25 is kept as
		// it is.
		if(percent >= 1.0){
			percent = percent/100;
		}
		File input = new File(inputFile);
		if (!input.exists() || input.isDirectory()) {
			System.out.println("Input file invalid.");
			System.exit(2);
		}
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(outputFile);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos,
					"utf-8"));
			ArrayList<String> columnList = new ArrayList<String>();
			Entry[] entries = sortEntries(inputFile, columnList);
			// The cast truncates toward zero: 10 entries at 0.25 gives 2.5, so 2 rows are written.
			int max = (int) (((double) entries.length) * percent);
			// The header is rebuilt from the quote-stripped names, joined by commas with none
			// after the last.
			for (int i = 0; i < columnList.size(); i++) {
				if (i + 1 < columnList.size()) {
					bw.write(columnList.get(i) + ",");
				} else {
					bw.write(columnList.get(i));
				}
			}
			bw.newLine();
			for (int i = 0; i < max; i++) {
				bw.write(entries[i].getLine());
				bw.newLine();
			}
			bw.close();
			System.out.println("File successfully created.");
		} catch (Exception e) {
			System.out.println("A fatal error occurred: " + e.getMessage());
			System.exit(3);
		}
	}

	public static Entry[] sortEntries(String inputFile,
			ArrayList<String> columnList) throws IOException {
		FileInputStream fis = new FileInputStream(inputFile);
		BufferedReader br = new BufferedReader(new InputStreamReader(fis,
				"utf-8"));
		String header = br.readLine();
		ArrayList<Entry> entryList = new ArrayList<Entry>();
		String line;
		// Stays -1 when no header column is named "frequency", and that value is then passed
		// unchanged to every Entry.
		int freqCol = -1;
		String[] columns = header.split(",");
		for (int i = 0; i < columns.length; i++) {
			String temp = columns[i].replaceAll("\"", "");
			columnList.add(temp);
			if (temp.equals("frequency")) {
				freqCol = i;
			}

		}
		while ((line = br.readLine()) != null) {
			entryList.add(new Entry(line, freqCol));
		}
		br.close();
		Entry[] toRet = entryList.toArray(new Entry[entryList.size()]);
		Arrays.sort(toRet);
		return toRet;
	}
}
