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
 * Counts how often each concept occurs in every concept list file and
 * writes the list back out with frequency, gram type and EPA columns.
 */
 
public class ConceptList {
	public static void main(String[] args) 
	{
		if (args.length != 3)
		{
			System.out.println("usage: input_directory output_directory gram_type");
			System.exit(1);
		}
		String input_directory = args[0];
		String output_directory = args[1];
		String gram_type = args[2];

		
		EPAExtractor epae = new EPAExtractor();
		epae.readEpas();
		
		FileInputStream fis = null;
		BufferedReader br = null;
		FileOutputStream fos = null;
		BufferedWriter bw = null;
		
	    try {
	    	String[] filenames = Utils.getFileList(input_directory, new FileExtensionFilter("csv"));
	    	if (!input_directory.endsWith(File.separator)) 
	    		input_directory += File.separator;
	    	if (!output_directory.endsWith(File.separator)) 
	    		output_directory += File.separator;
	    	        
	    	for (int f = 0; f < filenames.length; f++) 
	    	{
	    		Vector<ArrayList<String>> 	all_rows = new Vector<ArrayList<String>>();

	    		// open the input file
	    		fis = new FileInputStream(input_directory+filenames[f]);
				br = new BufferedReader(new InputStreamReader(fis, "utf-8"));
				
				// open the output file
				fos = new FileOutputStream(output_directory+filenames[f]);
				bw = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));

				// read the header line and compute column count, column index
				String line = br.readLine();
				String header = line;
				
				// Check for no concepts case.
				line  = br.readLine();
				if (line  == null) {
					// no concepts, no point in proceeding
					bw.write(header + ",frequency,relative_frequency-within_text,gram_type,number_of_texts,Evaluation,Potency,Action");
					bw.newLine();
					bw.close();
					System.out.println("Warning: " + filenames[f] + " contains no concepts; output will be empty.");
					continue;
				}
				
				int	column_count = CSVUtils.columnCount(header);

				int	column_idx = CSVUtils.findColumnIndex(header, "concept");
				
				// Read all the lines from the file.
				for ( ; line != null; line  = br.readLine()) {
					ArrayList<String> row = CSVUtils.getColumns(line);
					all_rows.add(row);
				}
				
				// Sorting by the concept column puts equal concepts next to each other, which both
				// frequency passes depend on; rows too short to hold a concept sort first.
				Collections.sort(all_rows, new RowComparator(column_idx));
				// first frequency analysis
				int 	frequency = 0;
				String	last_concept = null;
                // Starts at 1 so the relative frequency below never divides by zero.
                int maximum_frequency = 1;
				
				// compute maximum frequency
				for (ArrayList<String> row : all_rows) {
					// Some rows may have less columns
					if (column_idx >= row.size()) {
						continue;
					}
					String concept = row.get(column_idx);
					// The gram type is taken from the previous concept, so it is one row behind
					// the concept being looked at.
					if (last_concept != null && last_concept.indexOf('_') != -1) {
						gram_type = "ngram";
					} else if (last_concept != null) {
						gram_type = "single";
					}
					// A run of n equal concepts leaves frequency at n-1, which is why every count
					// is reported as frequency+1.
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
				// The final run is compared with the same +1 as the runs before it.
				if (frequency+1 > maximum_frequency) {
					maximum_frequency = frequency+1;
				}
					
				// update header and output first line
				String		new_header = header + ",frequency,relative_frequency-within_text,gram_type,number_of_texts,Evaluation,Potency,Action";
				bw.write(new_header);
				bw.newLine();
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
							previous_row.add(Integer.toString(frequency+1));
							// Relative frequency is the run length over the longest run, e.g. 3
							// occurrences with a maximum of 6 gives 0.5.
							previous_row.add(Float.toString( (float) (frequency+1) / maximum_frequency));
							previous_row.add(gram_type);
							// Each concept list comes from one text, so number_of_texts is always
							// 1 here.
							previous_row.add("1");
							if (epae.contains(last_concept)) {
								String []tmp = epae.printEPA(last_concept);
								for (String str: tmp){
									previous_row.add(str);
								}
							} else {
								// Three blanks keep the Evaluation, Potency and Action columns
								// aligned when no EPA entry exists.
								previous_row.add(" ");
								previous_row.add(" ");
								previous_row.add(" ");
							}
							bw.write(CSVUtils.makeRow(previous_row));
							bw.newLine();
						};
						frequency = 0;
					} else {
						frequency++;
						// merge CSV columns
						if ( previous_row != null) {
							// Every column except the concept is merged into the later row as a
							// sorted set of space-separated words; e.g. "b a" and "a c" become "a
							// b c".
							for (int i=0; i<column_count; i++) {
								if (i == column_idx) continue;   // don't merge the concept field
								// Fields missing from either row are not merged.
								if (i >= previous_row.size() || i >= row.size()) continue;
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
					// The merged row becomes previous_row, so one output row carries the union of
					// every duplicate's columns.
					previous_row = row; 
					last_concept = new String(concept);
				}
				// now print out last row
				previous_row.add(Integer.toString(frequency+1));
				previous_row.add(Float.toString( (float) (frequency+1) / maximum_frequency));
				
				if (last_concept != null && last_concept.indexOf('_') != -1) {
					gram_type = "ngram";
				} else if (last_concept != null) {
					gram_type = "single";
				}
				
				previous_row.add(gram_type);
			 	previous_row.add("1");
				if (epae.contains(last_concept)) {
					String []tmp = epae.printEPA(last_concept);
					for (String str: tmp){
						previous_row.add(str);
					}
				} else {
					previous_row.add(" ");
					previous_row.add(" ");
					previous_row.add(" ");
				}
				bw.write(CSVUtils.makeRow(previous_row));
				bw.newLine();
				bw.close();
				br.close();	    			
	    	} // end for collecting concepts.
	    } 
	    catch (Exception e) 
	    {
	        // Any exception stops the whole loop, so files after the failing one are not
	        // processed.
	        Debug.exceptHandler(e, "ConceptList");
	    }
	}
	
	/**
	 * Compare function based on the column specified at constructor time.
	 *
	 */
	private static class RowComparator implements Comparator
	{
		// The index into the row that contains the desired column.
		private int index;
		
		/**
		 * Constructor
		 * @param index    Index into the row that contains the desired column.
		 */
		public RowComparator(int index)
		{
			this.index = index;
		}
		
		/**
		 * Compare concept for ordering purposes.
		 */
		public int compare(Object a_obj, Object b_obj) 
		{
			// Rows without the concept column order before rows with it, and tie with each other.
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
