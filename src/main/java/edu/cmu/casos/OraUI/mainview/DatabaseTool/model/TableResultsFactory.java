/*
 * Picks the table reader for a file and guesses a text file's delimiter from its first line. It
 * also converts Excel serial date numbers to Dates. Errors are printed or swallowed, and null or
 * the default value is returned instead.
 */
package edu.cmu.casos.OraUI.mainview.DatabaseTool.model;

import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

import org.apache.poi.ss.usermodel.DateUtil;

public class TableResultsFactory {
	private static final char DEFAULT_DELIMITER = '\t';
	/**
	 * Candidate delimiters, in the order used to break ties.
	 */
	private static final String DELIMITERS = ",;\t:|";
	
	/**
	 * Returns null when the file cannot be opened, after printing the exception. A ".xlsx" name,
	 * with or without a ":sheet" suffix, selects the Excel reader; any other name selects the CSV
	 * reader with the given delimiter.
	 */
	public static ITableResults createTableResults(String filename, char delimiter)
	{
		AbstractTableResults table = null;
		
		try {
			if (TableResultsExcel.isMatchingFilenameExtension(filename))
				table = new TableResultsExcel(filename);
			else
				table = new TableResultsCsv(filename, delimiter);
		} catch(Exception e) {
			System.out.println(e);
		}
		
		return table;
	}

	/**
	 * Returns null when the text is not a number or the conversion fails.
	 */
	public static Date parseExcelData(String rawdata) {
		Date date = null;
		
		try {
			date = parseExcelData(Double.valueOf(rawdata));
		} catch(Exception e) {}

		return date;
	}

	public static Date parseExcelData(double rawdata) {
		Date date = null;
		try {
			// Converts the number as an Excel serial date; any exception leaves the result null.
			date = DateUtil.getJavaDate(rawdata);
		} catch(Exception e) {
			
		}
		return date;
	}
	
	public static char findDelimiter(String filename) {
		return findDelimiter(new File(filename));
	}

	public static char findDelimiter(File file) {
		BufferedReader reader = null;
		// Tab is returned for an empty file, a file that cannot be read, or a first line with none
		// of the candidates.
		char foundDelimiter = DEFAULT_DELIMITER;
		int bestCount = 0;
		
		try {
			reader = new BufferedReader(new UnicodeReader(new FileInputStream(file), "UTF-8"));
			String firstRow = reader.readLine();
			if (firstRow == null)
				return foundDelimiter;
			int[] count = new int[256];
			for (int i = 0; i < firstRow.length(); i++) {
				char c = firstRow.charAt(i);
				// Only characters below 256 are counted, so they fit in the table.
				if (c >= 0 && c < 256)
					count[c]++;
			}
			
			for (int i = 0; i < DELIMITERS.length(); i++) {
				char c = DELIMITERS.charAt(i);
				// A strict comparison keeps the earlier candidate on a tie. For "a;b;c,d" the
				// semicolon has 2 and the comma 1, so ';' is chosen; for "a,b;c" the comma wins.
				if (count[c] > bestCount) {
					bestCount = count[c];
					foundDelimiter = c;
				}
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}				
			}
		}
		
		return foundDelimiter;
	}

}
