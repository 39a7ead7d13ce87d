/*
 * Appends master thesaurus columns to the rows of every file in an input directory and writes the
 * results to an output directory. main first loads the whole thesaurus into a map from its
 * lower-cased second column to the full line, and keeps the thesaurus header with its first column
 * cut off. It then creates or checks the output directory. For each input file it copies the
 * header with the thesaurus header appended. Each row is then copied with the tail of the matching
 * thesaurus line added, matched on the row's lower-cased first column. Rows with no match are
 * copied unchanged, and any open, read or create failure prints a message and exits with status 1.
 */
package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;

/**
 * 
 * ConceptListExtension takes the modified concept lists and appends the
 * matching master thesaurus columns to each concept.
 * It takes three arguments: the input_directory, the output_directory and
 * the master_thesaurus file.
 */
 
public class ConceptListExtension {
	public static void main(String[] args) {
		if (args.length != 3) {
			System.out.println("Usage: ConceptListExtension input_dir output_dir master_thesaurus");
			System.exit(1);
		}
		
		BufferedReader thesaurus_reader = null;
		
		try {
			thesaurus_reader = new BufferedReader(new FileReader(args[2]));
		} catch (FileNotFoundException e1) {
			System.out.println("Could not find master thesaurus");
			System.exit(1);
		}
		
		HashMap<String,String> thesaurus = new HashMap<String,String>();
		
		String thesaurus_line = null;
		String header = null;
		int line_count = 1;
		
		try {
			header = thesaurus_reader.readLine();
			// Drops column 0's text plus two more characters, so for a first column "id" the kept
			// header starts at index 4. Matched thesaurus rows are cut the same way below, which
			// keeps the header and the values aligned.
			header = header.substring(CSVUtils.getColumn(header, 0).length()+2);
			line_count++;
			
			while ((thesaurus_line = thesaurus_reader.readLine()) != null) {
				String referent = CSVUtils.getColumn(thesaurus_line, 1);
				if (referent == null)
					continue;
				// Keys are lower-cased so that lookups ignore case, and a later line with the same
				// referent replaces an earlier one.
				thesaurus.put(referent.toLowerCase(), thesaurus_line);
				line_count++;
			}
		} catch (IOException e) {
			System.out.println("Error reading line " + line_count + " of thesaurus");
			System.exit(1);
		}
		
		File[] conceptListFiles = new File(args[0]).listFiles();
		
		File outputDir = new File(args[1]);
		
		if (!outputDir.exists()) {
			// Creates the output directory, including any missing parents, when the output
			// path does not exist.
			if (!outputDir.mkdirs()) {
				System.out.println("Could not create output directory");
				System.exit(1);
			}
		} else if (!outputDir.isDirectory()) {
			System.out.println("output_dir is not a directory");
			System.exit(1);
		}
		
		BufferedReader conceptlist_reader = null;
		PrintWriter conceptlist_writer = null;
		File outputFile = null;
		for (File file : conceptListFiles) {
			try {
				conceptlist_reader = new BufferedReader(new FileReader(file));
			} catch (FileNotFoundException e) {
				System.out.println("Could not open file "+file.getName() +" for reading");
				System.exit(1);
			}
			
			// The output name keeps everything before the last dot and always ends in .csv.
			String trimmedName = file.getName().substring(0, file.getName().lastIndexOf('.'));
			// Output paths are joined with the platform's separator.
			outputFile = new File(outputDir, trimmedName+".csv");
			try {
				outputFile.createNewFile();
				conceptlist_writer = new PrintWriter(outputFile);
			} catch (IOException e) {
				System.out.println("Error trying to create file "+outputFile.getName() +" for writing");
				System.exit(1);
			}
			
			//Add the new columns header to top line
			
			String conceptlist_line = null;
			String referent = null;
			String thesaurus_line_trimmed = null;

			try {
				conceptlist_line = conceptlist_reader.readLine();
				// The trimmed thesaurus header is joined with no separator added, the same way
				// matched rows are joined below.
				conceptlist_writer.write(conceptlist_line+header+"\n");
				
				while ( (conceptlist_line=conceptlist_reader.readLine()) != null ) {
					referent = CSVUtils.getColumn(conceptlist_line, 0);
					// Lower-cases the row's first column to fit the map's lower-cased keys.
					thesaurus_line = thesaurus.get(referent.toLowerCase());
					if (thesaurus_line != null) {
						conceptlist_writer.print(conceptlist_line);
						thesaurus_line_trimmed = thesaurus_line.substring(CSVUtils.getColumn(thesaurus_line, 0).length()+2);
						conceptlist_writer.println(thesaurus_line_trimmed);
					} else {
						conceptlist_writer.println(conceptlist_line);
					}
				}
			} catch (IOException e) {
				System.out.println("Errow while processing file "+file.getName());
				System.exit(1);
			}
			conceptlist_writer.close();
		}
	}
}
