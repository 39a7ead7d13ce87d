/*
 * Collects rows from every CSV file listed in an input directory into one six-column thesaurus CSV
 * in the output directory. Each data row with at least six columns keeps columns 0, 1, 4 and 5.
 * Column 2 becomes "event" or "resource" depending on column 4, and column 3 is left blank. Rows
 * whose string form repeats are kept once, and the accumulated list is shared across all input
 * files.
 */
package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.gui.CSVFilter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class DataExtractorToThesauri {

	public static void main(String[] args) {
        // At least two arguments are required; any beyond the second are ignored.
        if (args.length < 2) {
            System.out.println("Usage: [input_directory] [output_directory]");
            System.exit(1);    
        }
        
        File inputDirectory = new File(args[0]);
        File outputDirectory = new File(args[1]);
        
        // Exit 2 covers a missing path, a non-directory or a hidden directory.
        if (!inputDirectory.isDirectory() || inputDirectory.isHidden()) {
            System.out.println("Input directory not valid");
            System.exit(2);    
        }
        
        // mkdirs also creates missing parent directories; failure exits with 3, and an existing
        // non-directory exits with 4.
        if (!outputDirectory.exists()) {
            boolean dirCreated = outputDirectory.mkdirs();
            if (!dirCreated) {
            	System.out.println("Error: Unable to create the directory " + outputDirectory.getPath());
            	System.exit(3);
            }
        } else if (!outputDirectory.isDirectory()) {
            System.out.println("Error: Specified output directory is not a directory.");
            System.exit(4);
        }
        
        String[] extractedDataCSVFiles = Utils.getFileList(inputDirectory.getPath(), new CSVFilter());
        ArrayList<String[]>newThesaurusRows = new ArrayList<String[]>();
        for (int i = 0; i < extractedDataCSVFiles.length; i++) {
            // The listed names are resolved against the input directory.
            File currentCSVFile = new File(inputDirectory.getPath(), extractedDataCSVFiles[i]);
            try {
            	FileInputStream fis;
				fis = new FileInputStream(currentCSVFile);
				
                CSVReader read = new CSVReader(new InputStreamReader(fis, "utf-8"));
                
                // discard the first line -- since we assume that they are the column titles
                read.readNext();
                
                String[] currentRow;
                while ((currentRow = read.readNext()) != null) {
    
                    // Rows shorter than six columns are skipped, since columns 4 and 5 are read
                    // below.
                    if (currentRow.length < 6) {
                    	continue;
                    }

                    // format the row as required by the new thesaurus
                    String[] newThesaurusRow = new String[6];
                    newThesaurusRow[0] = currentRow[0];
                    newThesaurusRow[1] = currentRow[1];
                    newThesaurusRow[3] = "";
                    newThesaurusRow[4] = currentRow[4];
                    newThesaurusRow[5] = currentRow[5];
                    // contains is case-sensitive: an extracted type of "datetime" or "update"
                    // gives "event", while "Date" gives "resource".
                    if (currentRow[4].contains("date") || currentRow[4].contains("time")) {
                        newThesaurusRow[2] = "event";
                    } else {
                        newThesaurusRow[2] = "resource";
                    }
                    
                    // check if we already have the entry, add if not
                    if (!contains(newThesaurusRows, newThesaurusRow)) {
                    	newThesaurusRows.add(newThesaurusRow);
                    }
                }
                
                // The same file name is rewritten after each input file with every row gathered so
                // far, so after the last file it holds the union.
                File newThesaurusFile = new File(outputDirectory, "extractedDataThesaurus.csv");
                CSVWriter writer = new CSVWriter(new OutputStreamWriter(new FileOutputStream(newThesaurusFile), "UTF-8"));
                writer.writeNext(new String[] {"conceptFrom", "conceptTo", "metaOntology", "metaName", "extractedType", "frequency" });
                writer.writeAll(newThesaurusRows);
                writer.close();
            } catch (Exception e) {
            	// A failure in one file is printed, and the loop continues with the next file.
            	System.out.println(String.format("Error: %s\n%s", e.getClass(), e.getMessage()));
            }

        }
        // Printed even when some files failed.
        System.out.println("Thesauri successfully created");
    }

    /**
     * Linear scan comparing the Arrays.toString text of each stored row, so dedup costs grow with
     * the square of the row count.
     */
    private static boolean contains(ArrayList<String[]> array, String[] item) {
        for (int i = 0; i < array.size(); i++) {
            if (Arrays.toString(array.get(i)).equals(Arrays.toString(item))) {
                return true;
            }
        }
        return false;
    }
	
}
