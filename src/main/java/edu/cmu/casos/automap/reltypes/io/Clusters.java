/*
 * Loads two-column CSV files into string-to-string maps, used for word maps and definitions.
 */
package edu.cmu.casos.automap.reltypes.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;

public class Clusters {

    /**
     * Skips the first line as a header, then splits each line on commas and keeps only lines with
     * exactly two fields, so "a,b" maps a to b while "a,b,c" or a blank line is dropped. A later
     * duplicate key replaces the earlier value.
     */
    private static Map<String, String> loadMapFromCSV(File f)
	    throws FileNotFoundException {
	Map<String, String> ret = new HashMap<String, String>();
	LineIterator lineIt = IOUtils.lineIterator(new FileReader(f));
	String lineData;
	// Ignore header
	lineIt.nextLine();

	// Parse the rest
	while (lineIt.hasNext()) {
	    lineData = lineIt.nextLine();
	    String[] line = lineData.split(",");
	    if (line.length == 2) {
		ret.put(line[0], line[1]);
	    }
	}

	return ret;
    }

    private static Map<String, String> loadMapFromCSV(String filename)
	    throws FileNotFoundException {
	return loadMapFromCSV(new File(filename));
    }

    public static Map<String, String> loadWordMap(File file)
	    throws FileNotFoundException {
	return loadMapFromCSV(file);
    }

    public static Map<String, String> loadDefinitions(String definitionsFile)
	    throws FileNotFoundException {
	return loadMapFromCSV(definitionsFile);
    }
}
