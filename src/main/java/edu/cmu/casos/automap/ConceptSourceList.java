package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

/**
 * Unlike ConceptList, this writes one combined file with a row per concept per source file.
 */
public class ConceptSourceList {

	/**
	 * Produces a single output file that lists each concept and the frequency of occurrence from each source file
	 */
	 
	 public static void main(String[] args) {
		if (args.length != 3)
		{
			System.out.println("usage: input_directory output_directory gram_type");
			System.exit(1);
		}
		String input_directory = args[0];
		String output_directory = args[1];
		String gram_type = args[2];
	
		FileInputStream fis = null;
		BufferedReader br = null;
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		
	    try {
	    	String[] filenames = Utils.getFileList(input_directory, new FileExtensionFilter("csv"));
	    	if (!input_directory.endsWith(File.separator)) input_directory += File.separator;
	    	if (!output_directory.endsWith(File.separator)) output_directory += File.separator;
	    	
	    	// open the combined output file
	    	fos = new FileOutputStream( output_directory+"ConceptSourceList.csv" );
			bw = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
			
			// The header is written with the first file holding concepts: its columns, then source
			// and frequency; metaOntology and metaName have no values of their own.
			boolean header_written = false;
			
	    	for (int f = 0; f < filenames.length; f++) 
	    	{
	    		Vector<ArrayList<String>> 	all_rows = new Vector<ArrayList<String>>();

	    		// open the input file
	    		fis = new FileInputStream(input_directory+filenames[f]);
				br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
				

				// read the header line and compute column count, column index
				String line = br.readLine();
				String header = line;
				
				// Check for no concepts case.
				line  = br.readLine();
				if (line  == null) {
					// no concepts, no point in proceeding
					System.out.println("Warning: " + filenames[f] + " contains no concepts; output will be empty.");
					// Empty input files add nothing to the combined output; the shared writer
					// stays open.
					continue;
				}
				
				int	column_count = CSVUtils.columnCount(header);

				int	column_idx = CSVUtils.findColumnIndex(header, "concept");
				
				// Read all the lines from the file.
				for ( ; line != null; line  = br.readLine()) {
					ArrayList<String> row = CSVUtils.getColumns(line);
					all_rows.add(row);
				}
				
				// Equal concepts must be adjacent for the run counting below to work.
				Collections.sort(all_rows, new RowComparator(column_idx));
				// first frequency analysis
				int 	frequency = 0;
				String	last_concept = null;
                // maximum_frequency is worked out as in ConceptList but never written to the
                // output.
                int maximum_frequency = 1;
				
				// compute maximum frequency
				for (ArrayList<String> row : all_rows) {
					// Some rows may have less columns
					if (column_idx >= row.size()) {
						continue;
					}
					String concept = row.get(column_idx);
					if (last_concept != null && last_concept.indexOf('_') != -1) {
						gram_type = "ngram";
					} else if (last_concept != null) {
						gram_type = "single";
					}
					if (last_concept == null || !concept.equals(last_concept)) {
						// new concept, update frequency if necessary
						if (last_concept != null && frequency+1 > maximum_frequency) {
							maximum_frequency = frequency+1;
						}
						frequency = 0;
					} else {
						frequency++;
					}
					last_concept = new String(concept);
				}
				if (frequency > maximum_frequency) {
					maximum_frequency = frequency;
				}
					
				String		new_header = header + ",source,frequency, metaOntology, metaName";
				if (!header_written) {
					bw.write(new_header);
					bw.newLine();
					header_written = true;
				}
				frequency = 0;
				
				// second frequency analysis
				ArrayList<String>	previous_row = null;
				last_concept         =  null;
				for (ArrayList<String> row : all_rows) {
					// Some rows may have less columns
					if (column_idx >= row.size()) {
						continue;
					}
					String concept = row.get(column_idx);
					if (last_concept != null && last_concept.indexOf('_') != -1) {
						gram_type = "ngram";
					} else if (last_concept != null) {
						gram_type = "single";
					}
					if (last_concept == null || !concept.equals(last_concept)) {
						// new concept, output new row with frequency information.
						// process previous concept
						if (previous_row != null) {
							// Source is the input file name, and frequency is the run length, e.g.
							// three equal concepts give 3.
							previous_row.add(filenames[f]);
							previous_row.add(Integer.toString(frequency+1));
							bw.write(CSVUtils.makeRow(previous_row));
							bw.newLine();
						};
						frequency = 0;
					} else {
						frequency++;
						// merge CSV columns
						if ( previous_row != null) {
							// Merges only the fields that both rows hold; a shorter row keeps
							// the fields it has.
							for (int i=0; i<column_count && i<row.size() && i<previous_row.size(); i++) {
								if (i == column_idx) continue;   // don't merge the concept field
								String merged_row = previous_row.get(i)+" "+row.get(i);
								String[]	words = merged_row.split(" ");
								Arrays.sort(words);
								// now output a unique list of words;
								String last = null;
								merged_row = "";
								for (String word : words) {
									if (!word.equals(last)) {
										merged_row += word+" ";
										last = word;
									}
								}
								row.set(i, merged_row.trim());
							}
						}
					}
					previous_row = row;
					last_concept = new String(concept);
				}
				// now print out last row
				previous_row.add(filenames[f]);
				previous_row.add(Integer.toString(frequency+1));
				
				if (last_concept != null && last_concept.indexOf('_') != -1) {
					gram_type = "ngram";
				} else if (last_concept != null) {
					gram_type = "single";
				}
				
			 	bw.write(CSVUtils.makeRow(previous_row));
				bw.newLine();
				

				br.close();	    			
	    			
	    	} // end for collecting concepts.
	    	// The combined writer is closed only after all files; an exception skips the close and
	    	// buffered rows may be lost.
	    	bw.close();
	    } 
	    catch (Exception e) 
	    {
	        Debug.exceptHandler(e, "ConceptList");
	    }
	 }
	
		private static class RowComparator implements Comparator
		{
			private int index;
			
			public RowComparator(int index)
			{
				this.index = index;
			}
			
			/**
			 * Rows missing the concept column order first and tie with each other.
			 */
			public int compare(Object a_obj, Object b_obj) 
			{
				ArrayList<String> row_a = (ArrayList<String>) a_obj;
				ArrayList<String> row_b = (ArrayList<String>) b_obj;
				
				// Handle case when there is no concept, i.e., bogus CSV file
				if (index >= row_a.size() && index < row_b.size()) {
					return -1;
				} else if (index < row_a.size() && index >= row_b.size()) {
					return 1;
				} else if (index >= row_a.size() && index >= row_b.size()) {
					return 0;
				} 

				return row_a.get(index).compareTo(row_b.get(index));
			}
		}
}
