package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * Reads a Master Thesaurus CSV and keeps only its conceptTo and metaOntology columns, in that
 * order, as two-column rows.
 */
public class ConvertMasterThesToMetaThesaurus {
	/** 1st and 2nd elements correspond to the first and second columns of a thesaurus respectively */
	private static int[] index;
	/** input data */
	private static ArrayList<String[]> data;
	
	/**
	 * Converts a master thesaurus into the default Meta-Thesaurus format.
	 * Usage: ConvertMasterThesToMetaThesaurus [input_file] [output_file]
	 * @param args input parameters
	 */
	public static void main(String[] args) {		
		// State is reset on each call, so main can be invoked more than once in the same JVM
		// without earlier rows leaking into the output.
		index = new int[2];
		data = new ArrayList<String[]>();
		
		if (args == null || args.length != 2) {
			System.out.println("Usage: ConvertMasterThesToMetaThesaurus " +	"[input_file] [output_file]");
			return;
		}
		
		File inputFile = new File(args[0]);
		if (!inputFile.isFile()) {
			System.out.println("Error: Invalid input file specified; please supply a valid CSV file.");
			return;
		}
		
		try {
			CSVReader csvReader = new CSVReader(new InputStreamReader(new FileInputStream(inputFile), "utf-8"));
		    String[] line = csvReader.readNext();
	    	if (line != null) {
	    		// The first row is always taken as the header, so a file without one loses its
	    		// first data row.
	    		index = headerHandler(line);
	    	}
		    // Handle Empty File.
	    	else {
	    		System.out.println("Warning: Empty file found; no conversion will take place.");
	    		new File (args[1]).createNewFile();
	    		System.exit(0);
	    	}
	    	// Handle malformed header.
	    	if (index[0] == -1) {
	    		System.out.println("Error: incorrect header found");
	    		System.exit(1);
	    	}
		    // Read data from the file.
		    while ((line = csvReader.readNext()) != null) {
		    	lineHandler(line);
		    }
		    csvReader.close();
		    // Write data into the output file.
		    try {
		    	CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(
		        args[1]), "utf-8"), ',');
		    
		        for (int i = 0; i < data.size(); i++) {
		        	csvWriter.writeNext(data.get(i));
		        }
		        csvWriter.close();
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		} catch (FileNotFoundException e) {
		    e.printStackTrace();
		} catch (IOException e) {
		    e.printStackTrace();
		}
	}
	
	// Finds the conceptTo and metaOntology columns in the header; both are -1 if either is missing.
	public static int[] headerHandler(String[] line) {
		int[] results = new int[2];
		// Priming the results as out of bounds of the array.
		results[0] = -1;
		results[1] = -1;
		
		for (int i = 0; i < line.length; i++) {
			// Looking for "Master Thesaurus" column names
    		if (line[i].equalsIgnoreCase("conceptTo")) results[0] = i;
    		if (line[i].equalsIgnoreCase("metaOntology")) results[1] = i;
	    }
		// Handle malformed header.
		if (results[0] == -1 || results[1] == -1) {
			results[0] = -1;
    		results[1] = -1;
			return results; 
		}
		return results;
	}
	/**
	 * Data processing for the current csv file entry.
	 * @param line current csv file entry
	 */
	public static void lineHandler(String[] line) {
		String[] token = new String[2];
		
		// Short rows are padded to three cells and nulls become empty strings, so the later index
		// lookups do not hit null cells.
		if (line.length < 3) {
			String[] newline = new String[3];
			System.arraycopy(line, 0, newline, 0, line.length);
			// Handle possible empty entries.
			for (int i = 0; i < newline.length; i++)
				if (newline[i] == null)
					newline[i] = "";
			line = newline;
		}
		
		if (line != null && line.length >= 3) {
			// Deal with the columns in the input and deliver them to the "Metathes".
			token[0] = line[index[0]];
    		token[1] = line[index[1]];
    		// Remove possible comments/metadata
    		if (token[1].startsWith("#") || token[1].startsWith("!")) return;  		    		
    		data.add(token);
		}
	}
}
