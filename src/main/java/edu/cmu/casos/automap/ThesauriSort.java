/*
 * Reads a thesaurus CSV, drops rows that repeat exactly, and writes the rows back in the order
 * that TermComparator gives. The comparator works on NumberofWords records, each pairing a row
 * with the length of its from column. fileToList parses and dedupes, then passes the row strings
 * and any header to sortFile, which orders and writes them. In master format the first row is a
 * header and the from column is the one named conceptFrom; otherwise it is the first column.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This class is for sorting thesauri by the length of the <b>from</b> term.
 */
public class ThesauriSort
{

	/**
	 * Sort the thesaurus file and output to an specified file.
	 *
	 * @param outputFileName the specified output filename.
	 * @throws Exception if anything goes wrong writing the thesaurus file.
	 */
	public void sortFile(ArrayList<String> thesaurusList, String outputFileName, String[] header, boolean useMasterFormat) throws Exception {
		List numberofWordsList = new ArrayList();

		int i=0;
		int columnIndex = 0;
		Set thesaurusFromAsSet = new HashSet();
		boolean addTerm = true;
		if (useMasterFormat) {
			// If no header cell matches, the index stays 0; if several match, the last one wins.
			for (int x=0; x < header.length; x++) {
				if (header[x].trim().equalsIgnoreCase("conceptFrom")) {
					columnIndex = x;
				}
			}
		}
		for(String s: thesaurusList) {
			numberofWordsList.add(new NumberofWords());
		}
		while(i < thesaurusList.size()) {
			String fromColStr = CSVUtils.getColumn(thesaurusList.get(i), columnIndex);
			// Rows that are equal as a whole were already removed, so a repeat here is the same
			// from term with other columns differing; it is warned about but kept.
			addTerm = thesaurusFromAsSet.add(fromColStr);
			if(addTerm == false) {
				System.out.println("Warning: Duplicate entries found in thesaurus for \"" + fromColStr + "\".");
			}
			((NumberofWords)numberofWordsList.get(i)).setLength(fromColStr.length());
			((NumberofWords)numberofWordsList.get(i)).setTerm(thesaurusList.get(i));
			++i;
		}

		Collections.sort(numberofWordsList, new TermComparator());

		// A name such as "out" is written as "out.csv".
		if(!outputFileName.endsWith(".csv")) {

			outputFileName += ".csv";
		}
		CSVWriter out = new CSVWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFileName), "UTF-8")));
		
		if(useMasterFormat) {
			out.writeNext(header);
		}
		
		for(i=0; i < numberofWordsList.size(); ++i) {
			out.writeNext(CSVUtils.getColumns(((NumberofWords)numberofWordsList.get(i)).getTerm()).toArray(new String[0]));
		}
		out.close();
	}

	/**
	 * Read the thesaurus and sort it.
	 * @throws Exception if anything goes wrong reading file.
	 */
	public void fileToList(File file, String outputFileName, boolean useMasterFormat) throws Exception {
		try {
			ArrayList thesaurusList = new ArrayList();
			String[] header = null;
			CSVReader reader = new CSVReader(new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8")));
			String line = "";
			List<String[]> listOfLines = new ArrayList<String[]>(reader.readAll());
			reader.close();
		    if(listOfLines != null && !listOfLines.isEmpty()) {
		    	if(useMasterFormat) {
		    		// When the file holds only a header, the list is then empty and sortFile
		    		// writes just the header.
		    		header = listOfLines.remove(0);
		    	}
				for(String[] entriesArray: listOfLines) {
					line = CSVUtils.makeRowFromArray(entriesArray);
					// Whole rebuilt rows are compared by a linear scan, so the cost grows with the
					// square of the row count.
					if(thesaurusList.indexOf(line) == -1) {
						thesaurusList.add(line);
					}
				}
		    } else {
		    	System.out.println("Error: Specified input thesaurus is empty.");
		    	System.exit(1);
		    }
			sortFile(thesaurusList, outputFileName, header, useMasterFormat);
		} catch (Exception e) {
			// Any failure, including one from sortFile, is only printed, so callers of fileToList
			// never receive it.
			System.out.println(e.getLocalizedMessage());
		}
	}

	public static void main(String[]  args) throws Exception {
		if (args!=null && (args.length==3)) {
			ThesauriSort ts = new ThesauriSort();
			// Only "true", in any letter case, selects master format; any other value means plain
			// rows.
			boolean useMasterFormat = args[2].equalsIgnoreCase("true");
			ts.fileToList(new File(args[0]), args[1], useMasterFormat);
		}
		else {
			System.out.println("usage: [thesaurus file] [output filename] [use_master_format]");
			System.exit(1);
		}
	}
}
