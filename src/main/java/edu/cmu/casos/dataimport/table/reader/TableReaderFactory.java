/*
 * Picks a table reader by file name: names the Excel reader accepts get that reader, and all
 * others get a delimited reader whose delimiter is either passed in or guessed from the file's
 * first line.
 */
package edu.cmu.casos.dataimport.table.reader;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Creates the table reader for a file: Excel for .xlsx files, otherwise a delimited reader.
 */
public class TableReaderFactory {
	private static final char DEFAULT_DELIMITER = '\t';
	private static final String DELIMITERS = ",;\t:|";

	public static ITableReader create(String filename) throws Exception {
		if (TableReaderExcel.isMatchingFilenameExtension(filename)) {
			return new TableReaderExcel(filename);
		}
		return new TableReaderDelimited(filename, findDelimiter(filename));
	}

	public static ITableReader create(File file) throws Exception {
		return create(file.getAbsolutePath());
	}

	public static ITableReader create(String filename, char delimiter) throws Exception {
		if (TableReaderExcel.isMatchingFilenameExtension(filename)) {
			return new TableReaderExcel(filename);
		}
		return new TableReaderDelimited(filename, delimiter);
	}

	public static ITableReader create(File file, char delimiter) throws Exception {
		return create(file.getAbsolutePath(), delimiter);
	}

	public static char findDelimiter(String filename) {
		return findDelimiter(new File(filename));
	}

	/**
	 * Returns the candidate delimiter found most often in the first line of the file.
	 */
	public static char findDelimiter(File file) {
		// Tab stays the result when the file is empty, when its first line holds none of the
		// candidates, or when it cannot be read.
		char foundDelimiter = DEFAULT_DELIMITER;
		int bestCount = 0;

		try (BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(file), "UTF-8"))) {
			String firstRow = reader.readLine();
			if (firstRow == null)
				return foundDelimiter;
			// Characters at 256 or above are skipped, since every candidate is below that. For a
			// first line "a;b;c,d" the counts are comma 1 and semicolon 2, so ';' is returned.
			int[] count = new int[256];
			for (int i = 0; i < firstRow.length(); i++) {
				char c = firstRow.charAt(i);
				if (c < 256)
					count[c]++;
			}
			// Ties go to the earlier character in the list.
			for (int i = 0; i < DELIMITERS.length(); i++) {
				char c = DELIMITERS.charAt(i);
				if (count[c] > bestCount) {
					bestCount = count[c];
					foundDelimiter = c;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return foundDelimiter;
	}
}
