package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Pattern;

public class ConceptListNumberRemover {

	public static void main(String[] args) {
		if (args == null || args.length < 2) {
			System.out.println("Usage: ConceptListNumberRemover [input_file] [output_file] {number_entries_file}");
			System.exit(1);
		}
		
		// Get command-line arguments.
		File inputFile = new File(args[0]), outputFile = new File(args[1]),
				numberFile = null;
		
		// Read, parse, and print.
		if (args.length > 2)
			numberFile = new File(args[2]);
		else {
			// Without a third argument the number file sits beside the output file, e.g. out.csv
			// gives out_removedNumberEntries.csv; the output name must contain a '.'.
			String outputName = outputFile.getName(),
				outputShortName = outputName.substring(0, 
												outputName.lastIndexOf('.')),
				numberFileName = outputShortName + "_removedNumberEntries.csv";
			numberFile = new File(outputFile.getParent(), numberFileName);
		}
		ArrayList<String[]> cl;
		cl = readFile(inputFile);
		parseFile(cl, outputFile, numberFile);
	}
	
	/**
	 * Reads all records from a .csv file and returns them as an ArrayList 
	 * (representing rows) of String arrays (representing fields).
	 * @param file The file to read from.
	 * @return An ArrayList.
	 */
	private static ArrayList<String[]> readFile(File file) {
		ArrayList<String[]> buf = new ArrayList<String[]>();
		
		try {
			CSVReader csvr = new CSVReader(new InputStreamReader(
					new FileInputStream(file), "UTF-8"));
			buf.addAll(csvr.readAll());
			csvr.close();
		} catch (IOException e) {
			System.out.println("Error: Unable to read from file \"" 
					+ file.getPath() + "\".");
			// A read failure yields an empty list, which parseFile treats as nothing to process.
			buf.clear();
		}
		
		return buf;
	}
	
	private static void parseFile(ArrayList<String[]> cl, File outputFile, 
			File numberFile) {
		try {
			// Output files are created before the input is checked, so they exist even when
			// nothing is written.
			if (!outputFile.exists()) 
				outputFile.createNewFile();
			if (!numberFile.exists())
				numberFile.createNewFile();
		} catch (IOException ioex) {
			System.out.println("Error: Unable to create output files.");
			return;
		}
		
		if (cl.isEmpty())
			return;
		
		String[] header, row;
		int conceptIndex = -1;
		header = cl.get(0);
		for (int i = 0; i < header.length; i++) {
			if (header[i].equalsIgnoreCase("concept") || header[i].equalsIgnoreCase("conceptFrom")) {
				conceptIndex = i;
				break;
			}
		}
		
		// No concept header.
		if (conceptIndex == -1) {
			System.out.println("Error: Input file contains no concept header.");
			return;
		}
		
		ArrayList<String[]> nl = new ArrayList<String[]>();
		nl.add(header);
		LinkedList<FormatPattern> patterns = buildPatternList();
		// j is reset to 0 for each row, so every row is tried against the patterns from the start.
		for (int i = 1, j = 0; i < cl.size(); i++, j = 0) {
			row = cl.get(i);
			String concept = row[conceptIndex];
			while (j < patterns.size()) {
				// A concept matching any format pattern moves to the number list; i is decremented
				// so the row now at this index is not skipped.
				if (patterns.get(j++).getPattern().matcher(concept).find()) {
					nl.add(cl.remove(i--));
					break;
				} else if (Pattern.compile("(\\d)+", Pattern.CASE_INSENSITIVE)
						.matcher(concept).find()) {
					// contains compares array references, so this only avoids adding the very same
					// row twice.
					if (!nl.contains(cl.get(i)))
						nl.add(cl.remove(i));
					else
						cl.remove(i);
					i--;
					break;
				}
			}
		}
		
		// cl has lost every removed row by now, leaving only concepts without numbers and the
		// header.
		writeFile(outputFile, cl);
		writeFile(numberFile, nl);
	}
	
	/**
	 * Writes the contents of cl out as a .csv file in UTF-8 to outputFile.
	 * @param outputFile File object to write to.
	 * @param cl ArrayList of String arrays representing a concept list.
	 */
	private static void writeFile(File outputFile, ArrayList<String[]> cl) {
		try {
			CSVWriter csvw = new CSVWriter(new OutputStreamWriter(
					new FileOutputStream(outputFile), "UTF-8"));
			csvw.writeAll(cl);
			csvw.close();
		} catch (IOException e) {
			System.out.println("Error: Unable to write to file \"" 
					+ outputFile.getPath() + "\".");
		}
	}

	/**
	 * Generate a list of all Patterns recognized by this parser.
	 * @return A list of all recognized Patterns.
	 */
	private static LinkedList<FormatPattern> buildPatternList() {
		// Initialize the list to be returned.
		LinkedList<FormatPattern> patterns = new LinkedList<FormatPattern>();
		
		// Separate regular expression components.
		String  month = "(?:January|February|March|April|May|June|July|August"
				+ "|September|October|November|December|"
				+ "(?:Jan|Feb|Mar|Apr|May|Jun|Jul|Aug|Sep|Sept|Oct|Nov|Dec)\\.?)",
		day = "(?:Mon|Tu(?:es?)?|Wed|Thu(?:rs?)?|Fri)\\.?",
		weekday = "(?:Monday|Tuesday|Wednesday|Thursday|Friday|Saturday"
				+ "|Sunday)",
		
		// Names of the different pattern types.
		
		dateTypeString = "date",
		timeTypeString = "time",
		curTypeString = "currency",
		phoneTypeString = "phone number";
		
		// DateTime.
		
		// XX:XX[:XX]
		patterns.add(new FormatPattern(Pattern.compile("\\d{1,2}" // 1 to 2 digits hour
		+ ":\\d{2}" // a literal colon and a two digit minute
		+ "(?:\\:\\d{2})?" // optionally, a literal colon and another two digits
		+ "(?:\\s*[AaPp][mM])?"), // optionally, a space, then "am" or "pm"
				timeTypeString)); 
		
		// XX:XX.XX
		patterns.add(new FormatPattern(Pattern.compile("\\d{1,2}" // 1 to 2 digits
				+ ":\\d{2}" // a literal colon and two digits
				+ "\\.\\d{2}"),
				timeTypeString)); 
		
		// Currency.
		
		// \p{Sc}##.##
		patterns.add(new FormatPattern(Pattern.compile("(?:-\\s*)?" // optionally, a leading negative sign, then optionally, a space
		+ "\\p{Sc}" // the currency symbol
		+ "\\s*" // optionally, a space
		+ "\\d{1,3}(?:[.,]?\\d{3})*" // digits, optionally followed by ',' or '.' and more digits, zero or more times
		+ "(?:[.,]\\d{2})?"), curTypeString)); // optionally, '.' or ',' and exactly two digits
		
		// ##.## Cur
		patterns.add(new FormatPattern(Pattern.compile("(?:-\\s*)?" // optionally, a leading negative sign, then optionally, a space
		+ "\\d{1,3}(?:[.,]?\\d{3})*" // digits, optionally followed by ',' or '.' and more digits, zero or more times
		+ "(?:[.,]\\d{2})?" // optionally, '.' or ',' and exactly two digits
		+ "\\s*" // optionally, a space
		+ "[A-Z]{3}"), // the 3 capital letter currency abbreviation
			curTypeString)); 
		
		// Phone numbers.
		
		// (###) ###-#### or ### ###-####
		patterns.add(new FormatPattern(Pattern.compile("^(1[- ]?)?" // optionally, a leading "1", "1-" or "1 "
		+ "\\(?(\\d{3})\\)?" // three numbers, optionally surrounded by parentheses
		+ "[- ]?(\\d{3})" // three numbers directly or optionally separated by '-' or ' '
		+ "[- ]?(\\d{4})$"), // four numbers directly or optionally separated by '-' or ' '
				phoneTypeString)); 
		
		// ###-#### or ### ####
		patterns.add(new FormatPattern(Pattern.compile("^(\\d){3}" // three numbers
		+ "[- ]?(\\d){4}$"), // four numbers directly or optionally separated by '-' or ' '
			phoneTypeString)); 
		
		
		// Date types.

		// YYYY/MM(/DD) or YYYY-MM(-DD)
		patterns.add(new FormatPattern(Pattern.compile("\\d{4}"
		+ "[/-]" // literal '-' or '/'
		+ "(?:\\d{1,2}[/-])?" // optionally, one or two digits and another literal '-' or '/'
		+ "\\d{2}\\b"), dateTypeString)); // two digits
		
		// DD/MM/YYYY or DD-MM-YYYY
		patterns.add(new FormatPattern(Pattern.compile("\\d{1,2}" // one or two digits
		+ "[/-]" // literal '-' or '/'
		+ "\\d{1,2}" // one or two digits
		+ "[/-]" // literal '-' or '/'
		+ "\\d{4}\\b"), dateTypeString)); // exactly four digits
		
		// DD MM YYYY
		patterns.add(new FormatPattern(Pattern.compile("\\d?\\d"
		+ "\\s"
		+ "\\d?\\d"
		+ "\\s"
		+ "\\d{4}"), dateTypeString));
		
		// MM DD YY
		patterns.add(new FormatPattern(Pattern.compile("\\d{2}"
		+ "\\s"
		+ "\\d{2}"
		+ "\\s"
		+ "\\d{2}"), dateTypeString));

		// MM DD YY or YYYY
		patterns.add(new FormatPattern(Pattern.compile("\\d?\\d" // one or two digits
		+ "\\s" // space
		+ "\\d\\d" // two digits
		+ "(?:\\d\\d)?"), dateTypeString)); // optionally, two digits
		
		// YYYY-YYYY
		patterns.add(new FormatPattern(Pattern.compile("\\d{4}" // four digits
		+ "-" // literal '-'
		+ "\\d{4}"), dateTypeString)); // four digits
		
		// XX/XX/XX
		patterns.add(new FormatPattern(Pattern.compile("(?:\\d{1,2}[/-]){2}" // two sets of one or two digits each followed by '-' or '/'
		+ "\\d{2}\\b"), dateTypeString)); // another two digits
		
		// YYYY, MM DD
		patterns.add(new FormatPattern(Pattern.compile("(?:\\d{4}|\\d{2})" // four digits or two digits
		+ ",\\s+" // comma and one or more spaces
		+ month // month
		+ "\\s+" // one or more spaces
		+ "\\d{1,2}"), dateTypeString)); // one or two digits
		
		return patterns;
	}
	
	/**
	 * Small class to hold a pattern along with a description of that pattern,
	 * similar to a key/value pair of the pattern's type.
	 *
	 */
	private static class FormatPattern {
		/**
		 * The type string is kept for labelling but is not read when rows are filtered.
		 */
		private Pattern pat;
		private String type;
		
		// Initialize a new pattern of a type.
		FormatPattern(Pattern _pat, String _type) { pat = _pat; type = _type; }
		
		public String getType() { return type; }
		public Pattern getPattern() { return pat; }
	}
}
