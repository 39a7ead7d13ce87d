package edu.cmu.casos.automap;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Converts the concepts (column with the header "concept") in each CSV file in a directory 
 * to uppercase.
 * If multiple concepts are combined into one column, the entire column
 * will be uppercased.
 * The resulting files will be saved to another directory and will have the same
 * name as the input files.
 * <p>
 * Usage: java edu.cmu.casos.automap.UppercaseConcepts <input_directory> <output_directory>
 */
public class UppercaseConcepts {
	
	public static void main(String[] args) {
		if (args.length != 2) {
			System.out.println("usage: input_directory output_directory");
			System.exit(1);
		}
		String inputDirName = args[0];
		String outputDirName = args[1];
				
	    BufferedReader br = null;
	    FileInputStream istream = null;
	    BufferedWriter bw = null;
	    FileOutputStream ostream = null;
	    
		try {
			// getFileList ends the process when the directory is missing or has no .csv files, so
			// files is never null below. It lists from the name before a separator is appended.
			String[] files = Utils.getFileList(inputDirName, new FileExtensionFilter("csv"));
			
			// A trailing separator is added so bare file names can be appended directly when the
			// input and output paths are built.
			if (!inputDirName.endsWith(File.separator)) {
				inputDirName += File.separator;
			}			
			
			if (!outputDirName.endsWith(File.separator)) {
				outputDirName += File.separator;
			}
			
			for (String file : files) {
				// open the input/output files
				istream = new FileInputStream(inputDirName + file);
				br = new BufferedReader(new InputStreamReader(istream));
				ostream = new FileOutputStream(outputDirName + file);
				bw = new BufferedWriter(new OutputStreamWriter(ostream));
								
				// The first line is taken as the header. Null means the file has no lines at all.
				String header = br.readLine(); // read the header line
				
				// header is empty
				if (header == null) {
					System.out.println("Warning: " + file + "is empty; output will be empty.");
				}
				
				// header is not empty
				else {
					// find the concept column
					int conceptIndex = CSVUtils.findColumnIndex(header, "concept");
					
					// ignore files with no concept column
					if (conceptIndex < 0) {
						System.out.println("'" + file + "' does not contain a concept column.");
					}
					
					else {
						// copy the header to the output file
						bw.write(header);
						bw.newLine();
						
						String line, word;
						// This stays true when the file has a header but no data rows.
						boolean outputEmpty = true;
						while ((line = br.readLine()) != null) {
							// extract the word from the concept column
							word = CSVUtils.getColumn(line, conceptIndex);
							
							// modify the original line, replacing the word with the uppercase version
							line = CSVUtils.modifyColumn(line, conceptIndex, word.toUpperCase());
							
							bw.write(line);
							bw.newLine();
							outputEmpty = false;
						}
						
						bw.close();
						br.close();
						
						if (outputEmpty) {
							System.out.println("Warning: " + file + " will be empty.");
						}						
					}
				}
			}
		}
		
		catch (Exception e) {
			Debug.exceptHandler(e, "UppercaseConcepts");
		}
	}
}
