/*
 * Reads a CSV file as UTF-8 and replaces listed character sequences in every cell with ASCII text.
 * It then splits the rows into those that are now pure ASCII and those that still hold a character
 * above code 127. main drives the path: buildCSV reads all rows, then removeAdditional calls
 * convertChars and sorts the rows, writing the non-ASCII ones to the file named by the third
 * argument. Finally writeCSV writes the ASCII rows to the output file. No state is shared between
 * calls, and each step works only on the lists passed to it.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class ConvertUTFToASCII {

    /**
     * Reads every row of the file into memory at once, decoding bytes as UTF-8; errors while
     * opening or reading are printed to standard output rather than thrown.
     */
    private static List<String[]> buildCSV(final String filename) {
        List<String[]> output = null;

        try {
            CSVReader reader = new CSVReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
            try {
                output = reader.readAll();
            } catch (IOException e) {
            	System.out.println(e);
            }

        } catch (Exception e) {
        	System.out.println(e);
        } 

    	// The check that the first row has six columns runs only when the JVM is started with
    	// assertions enabled; otherwise rows of any width pass through.
    	assert(output.get(0).length == 6);
    	return output;
    }

    /**
     * Writes each row in list order to csvFilename, creating or truncating it; FileWriter encodes
     * with the platform default charset.
     */
    private static void writeCSV(List<String[]> toWrite, String csvFilename) {
        try {
        	CSVWriter writer = new CSVWriter(new FileWriter(csvFilename));

            ListIterator<String[]> iter = toWrite.listIterator(0);

            while (iter.hasNext()) {
            	writer.writeNext(iter.next());
            }

            // Closing flushes the buffered rows; without it the file can be left empty or cut
            // short.
            writer.close();

        } catch (IOException e) {
        	System.out.println(e);
        }
    }

    /**
     * Returns new row arrays and leaves the input rows unchanged; each cell goes through every
     * replacement in array order, so a cell with no listed sequence comes back as it was.
     */
    private static List<String[]> convertChars(List<String[]> input) {
        // Parallel to replacementChars: the sequence at index j is replaced by
        // replacementChars[j], so an entry must be added or removed in both arrays at the same
        // index. Replacements run in order on the already changed text, so an earlier entry wins
        // over a later duplicate.
        String[] originalChars = new String[]{"\u00C3\u20AC","\u00C3\uFFFD","\u00C3\u201A","\u00C3\u0192",
                "\u00C3\u201E","\u00C3\u2026","\u00C3\u2020","\u00C3\u2021","\u00C3\u02C6","\u00C3\u2030",
                "\u00C3\u0160","\u00C3\u2039","\u00C3\u0152","\u00C3\uFFFD","\u00C3\u017D","\u00C3\uFFFD",
                "\u00C3\uFFFD","\u00C3\u2018","\u00C3\u2019","\u00C3\u2019","\u00C3\u201D","\u00C3\u2022",
                "\u00C3\u2013","\u00C3\u2014","\u00C3\u02DC","\u00C3\u2122","\u00C3\u0161","\u00C3\u203A",
                "\u00C3\u0153","\u00C3\uFFFD","\u00C3\u00A0","\u00C3\u00A1","\u00C3\u00A2","\u00C3\u00A3",
                "\u00C3\u00A4","\u00C3\u00A5","\u00C4\u00B7","\u00C3\u00B3","\u00C5\u00B1","\u00C4\u017D",
                "\u00C4\u00B9","\u00C5\u2019","\u00C5\u00B2","\u00C4\uFFFD","\u00C4\u00BA","\u00C5\u201C",
                "\u00C5\u00B3","\u00C4\u2019","\u00C5\u2021","\u00C5\u00A2","\u00C4\u2026","\u00C4\u00A2",
                "\u00C5\u02C6","\u00C5\u00A3","\u00C4\u2020","\u00C4\u00A3","\u00C5\u0152","\u00C5\u00BA",
                "\u00C4\u2013","\u00C4\u00BE","\u00C5\u02DC","\u00C5\u00BB","\u00C4\u2014","\u00C5\uFFFD",
                "\u00C5\u00BC","\u00C4\u00AE","\u00C5\u2018","\u00C5\u00BD","\u00C5\u201A","\u00C5\u00BE",
                "\u00C3\u00A6","\u00C3\u00A7","\u00C3\u00A8","\u00C3\u00A9","\u00C3\u00AA","\u00C3\u00AB",
                "\u00C3\u00AC","\u00C3\u00AD","\u00C3\u00AE","\u00C3\u00AF","\u00C3\u00B0","\u00C3\u00B1",
                "\u00C3\u00B2","\u00C3\u00B3","\u00C3\u00B4","\u00C3\u00B5","\u00C3\u00B6","\u00C3\u00B8",
                "\u00C3\u00B9","\u00C3\u00BA","\u00C3\u00BB","\u00C3\u00BC","\u00C3\u00BD","\u00C3\u00BE",
                "\u00C3\u00BF","\u00C4\u20AC","\u00C4\uFFFD","\u00C4\u02DC","\u00C4\u00B6","\u00C5\u0192",
                "\u00C3\u201C","\u00C5\u0161","\u00C5\u00B0","\u00C4\uFFFD","\u00C4\u2018","\u00C4\u2122",
                "\u00C5\u201E","\u00C5\u203A","\u00C4\u201A","\u00C4\u0161","\u00C5\u2026","\u00C5\u00A0",
                "\u00C4\u0192","\u00C4\u203A","\u00C5\u2020","\u00C5\u00A1","\u00C4\u201E","\u00C4\u00BB",
                "\u00C5\u2022","\u00C5\u00B8","\u00C4\u201C","\u00C4\u00BC","\u00C5\u2013","\u00C5\u00B9",
                "\u00C4\u2022","\u00C4\u00BD","\u00C5\u2014","\u00C4\u2021","\u00C4\u00AA","\u00C5\uFFFD",
                "\u00C5\u00A5","\u00C4\u0152","\u00C4\u00AB","\u00C5\u2122","\u00C4\uFFFD","\u00C5\uFFFD",
                "\u00C5\u017E","\u00C4\u00AF","\u00C5\u0178","\u00E1\u00B8\u00A5", "\u00C3\u00AB", "\u00C3\u2021", "\u00C3\u00AB","\u00D0\uFFFD","\u00D0\u00B0", "\u00E2\u20AC\u2122", "\u00C2\u00A8", "\u00C5\u00AF"
                , "\u00C5\u00AB", "\u00C5\u00AD", "\u00C4\u00B1", "\u00C4\u0178", "\u00C4\u00B0", "\u00E1\u00BA\u00A1", "\u00E1\u00BB\uFFFD", "\u00E1\u00BB\u2018", "\u00E1\u00BB\u2122" 
                , "\u00EF\u00BC\u0152", "\u00C5\u00B5", "\u00E2\u20AC\u201C", "\u00C6\u00B0", "\u00E1\u00BB\uFFFD", "\u00E1\u00BB\u2021", "\u00E1\u00BB\u00AF"
                , "\u00E1\u00BB\u00B1", "\u00E1\u00BA\u00BF", "\u00E1\u00BB\u00A5", "\u00C6\u00A1", "\u00E1\u00BB\u2026", "\u00E1\u00BB\u203A", "\u00E1\u00BB\u00B9"
                , "\u00E1\u00BA\u00AD", "\u00E1\u00BB\u201C", "\u00E1\u00BB\u00A3", "\u00E1\u00BA\u00B5", "\u00E1\u00BA\u00A7", "\u00E1\u00BB\u0178", "\u00E1\u00BB\u00A7"
                , "a", "\u00E1\u00BB\u00A9", "\u00E1\u00BA\u00AF", "\u00E1\u00BB\u00B7", "\u00E1\u00BA\u00A3", "\u00E2\u20AC\u0153"
                , "\u00E2\u20AC\uFFFD", "\u00D1\u0192", "\u00D0\u00BC", "\u00E1\u00BB\u0192", "\u00D1\u201A", "\u00C4\u2030", "\u00CA\u00BB"
                , "\u00D0\u00BA", "\u00D0\u00BE", "\u00C4\uFFFD", "\u00C4\u00AD", "\u00C7\u00A3", "\u00D1\u2013", "\u00D0\u00B5", "\u00D0\u00BD"
                , "\u00C4\u00A1", "\u00C4\u2039", "\u00C9\u2122", "\u00C5\uFFFD", "\u00E1\u00B8\u00A9", "\u00E1\u00B9\u00AD", "\u00C5\uFFFD", "`", "\u00E2\u20AC\u02DC", "\u00E1\u00B8\u00AF"};

// Every entry is ASCII, one or two characters long, so a replacement can change a cell's length
// but never adds a character above 127.
String[] replacementChars = new String[]{"A","A","A","A",
                "A","A","AE","C","E","E",
                "E","E","I","I","I","I",
                "D","N","O","O","O","O",
                "O","x","O","U","U","U",
                "U","Y","a","a","a","a",
                "a","a","k","o","u","D",
                "L","OE","U","d","l","oe",
                "u","E","N","T","a","G",
                "n","t","C","g","O","z",
                "E","l","R","Z","e","O",
                "z","I","o","Z","l","z",
                "ae","c","e","e","e","e",
                "i","i","i","i","o","n",
                "o","o","o","o","o","o",
                "u","u","u","u","y","p",
                "y","A","D","E","K","N",
                "O","S","U","a","d","e",
                "n","s","A","E","N","S",
                "a","e","n","s","A","L",
                "r","Y","e","l","R","Z",
                "e","L","r","c","l","o",
                "t","C","i","r","c","L",
                "S","i","s","h","e","C",
                "e","H","a","'","\"","u",
                "u","u","i","g","I","a", "o","o", "o",", " , "w", "-", "u"
                , "o", "e", "u", "u", "e", "u", "o", "e", "o", "y", "a", "o", "o", "a", "a", "o"
                , "u", "a", "u", "a", "y", "a", "\"", "\"" , "Y", "M", "e", "T", "c", "'", "K", "O", "g", "i", "ae", "i"
                , "e", "H", "g", "c", "e", "o", "h", "t", "o", "`","'", "i"};
            
        List<String[]> toReturn = new LinkedList<String[]>();
        Iterator<String[]> iter = input.iterator();
        while (iter.hasNext()) {
        	String[] current = iter.next();
        	String[] toAdd = new String[current.length];
        	// Cells are handled one by one, so each output row keeps the width of its input row.
        	for (int i = 0; i < current.length; i++) {
        		toAdd[i] = current[i];
        		for (int j = 0; j < originalChars.length; j++) {
        				// String.replace swaps every non-overlapping occurrence, scanning left to
        				// right.
        				toAdd[i] = toAdd[i].replace(originalChars[j], replacementChars[j]);
        		}
        	}
        	toReturn.add(toAdd);
        }

        return toReturn;   
    }

    /**
     * Converts the rows, then sorts each converted row by whether any cell still holds a char
     * above 127. Failed rows go to unconvertedFilePath as a side effect, and only passing rows are
     * returned. For example, a row with cells "abc" and "x" is returned, while a row with one char
     * of code 233 left after conversion is written, in its converted form, to the unconverted
     * file.
     */
    public static List<String[]> removeAdditional(List<String[]> unaltered, String unconvertedFilePath) {
        List<String[]> unconverted = new LinkedList<String[]>();
        List<String[]> converted = new LinkedList<String[]>();
        List<String[]> toParse = convertChars(unaltered);
        for (String[] current : toParse) {
        	boolean conversionFailed = false;
        	for (String string : current) {
        		// Once one cell fails, the rest of the row is not scanned; the flag is reset for
        		// each row.
        		if (!conversionFailed) {
        			char[] chars = string.toCharArray();
        			for (char c : chars) {
        				// Code 127 is the top of ASCII; any char above it, including each half of
        				// a surrogate pair, marks the row as failed.
        				if (c > 127) {
        					conversionFailed = true;
        				}
        			}
        		}
        	}

        	if (conversionFailed) {
        		unconverted.add(current);
        	} else {
        		converted.add(current);
        	}
        }
        // The unconverted file is written even when no row failed, giving an empty file.
        writeCSV(unconverted, unconvertedFilePath);
        return converted;
    }

    public static void main(String[] args) {
        // Exactly three arguments are required; any other count prints usage and exits with status
        // 1.
        if (args == null || args.length != 3) {
        	System.out.println("Usage: [input_thesaurus] [output_thesaurus] [unconvertable_file]");
        	System.exit(1);
        }

        File infile = new File(args[0]);
        File outfile = new File(args[1]);
        File unconverted = new File(args[2]);
        // Exit status 3 means the input path is missing or not a regular file; the two output
        // paths are not checked before writing.
        if (!infile.isFile()) {
        	System.out.println("Error: Specified input file is not a valid file; please provide a valid input file.");
        	System.exit(3);
        }
        
        // Runs read, then convert and split, then write; the unconverted file is written inside
        // removeAdditional, before the output file.
        writeCSV(removeAdditional(buildCSV(infile.getPath()), unconverted.getPath()), outfile.getPath());    

    }

}
