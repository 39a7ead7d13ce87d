package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVParser;
import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads and writes the comma separated rows of the text tools' files. A field holding a comma, a
 * quote or a line break is written in quotes, with its quotes doubled.
 */
public class CSVUtils {

	/** The fields of one CSV line; a line that does not parse gives no fields. */
	public static ArrayList<String> getColumns(String line) {
		try {
			return new ArrayList<String>(Arrays.asList(new CSVParser().parseLine(line)));
		} catch (IOException e) {
			// An unparsable line gives no fields, so columnCount is 0 and getColumn is null.
			return new ArrayList<String>();
		}
	}

	public static ArrayList<String> getColumns(String[] row) {
		return new ArrayList<String>(Arrays.asList(row));
	}

	/** The field at index, or null if the line has fewer fields. */
	public static String getColumn(String line, int index) {
		ArrayList<String> columns = getColumns(line);
		// A negative index throws.
		return index < columns.size() ? columns.get(index) : null;
	}

	public static int columnCount(String line) {
		return getColumns(line).size();
	}

	/** The index of the named column in a header, or -1. */
	public static int findColumnIndex(String header, String name) {
		// The match is exact and case-sensitive.
		return getColumns(header).indexOf(name);
	}

	public static int findColumnIndex(String[] header, String name) {
		return Arrays.asList(header).indexOf(name);
	}

	/** The line with the field at index replaced by value. */
	public static String modifyColumn(String line, int index, String value) {
		ArrayList<String> columns = getColumns(line);
		// An index past the last field throws.
		columns.set(index, value);
		return makeRow(columns);
	}

	/** All rows of a UTF-8 CSV file, header included. */
	public static ArrayList<String[]> getRows(File file) throws IOException {
		// Always read as UTF-8, whatever the platform default.
		CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(file), "utf-8"));
		ArrayList<String[]> rows = new ArrayList<String[]>(reader.readAll());
		reader.close();
		return rows;
	}

	public static ArrayList<String[]> getRows(String filename) throws IOException {
		return getRows(new File(filename));
	}

	/** One CSV line, without line end. */
	public static String makeRowFromArray(String[] row) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < row.length; i++) {
			// A null field is written as empty.
			String field = row[i] == null ? "" : row[i];
			if (i > 0)
				sb.append(',');
			// E.g. a,b becomes "a,b", and say "hi" becomes "say ""hi""".
			if (field.indexOf(',') >= 0 || field.indexOf('"') >= 0 || field.indexOf('\n') >= 0 || field.indexOf('\r') >= 0)
				sb.append('"').append(field.replace("\"", "\"\"")).append('"');
			else
				sb.append(field);
		}
		return sb.toString();
	}

	public static String makeRow(List<String> row) {
		return makeRowFromArray(row.toArray(new String[row.size()]));
	}

	public static String makeHeaderRow(String[] header) {
		return makeRowFromArray(header);
	}

	/**
	 * Where a thesaurus keeps conceptFrom, conceptTo and metaOntology (-1 if absent), and its first
	 * data row: its header names them in any case, or it has none and they are columns 0, 1, 2.
	 */
	public static int[] thesaurusColumns(String[] first) {
		List<String> names = new ArrayList<String>();
		for (String name : first)
			names.add(name.trim().toLowerCase());
		// With neither name, the first row is data (c[3] = 0).
		if (!names.contains("conceptfrom") && !names.contains("conceptto"))
			return new int[] { 0, 1, 2, 0 };
		// When only one of the two names is there, the other is -1, which cell reads as "".
		return new int[] { names.indexOf("conceptfrom"), names.indexOf("conceptto"), names.indexOf("metaontology"), 1 };
	}

	/** The trimmed field at index, or "" if the row has none there. */
	public static String cell(String[] row, int index) {
		// A negative index also gives "".
		return index >= 0 && index < row.length && row[index] != null ? row[index].trim() : "";
	}
}
