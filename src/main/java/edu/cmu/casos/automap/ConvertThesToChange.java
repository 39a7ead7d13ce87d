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
 * Turns a thesaurus CSV into a twelve-column Change file. Only columns with recognized header
 * names are filled; every other cell is null.
 */
public class ConvertThesToChange {
	/** number of recognized columns in the input header */
	static private int entries = 0;
	/** input data */
	static private ArrayList<String[]> data;
	/** number of columns in the output file */
	static private int N_CHANGE_COLUMNS = 12;
	/** names of output columns */
	static private ArrayList<String> change_header;
	/** map input columns' names to the output ones */	
	static private int[] input_to_output;
	
	// Indexes of output columns
	static private int CL_TOTAL_DEGREE_INDEX = 0;
	/**
	 * Each index is both the header position in change_header and the cell position in output
	 * rows, so these values must stay 0..11 with no gaps.
	 */
	static private int CL_FREQENCY_INDEX = 1;
	static private int CL_TF_IDF_INDEX = 2;			
	static private int CL_ACTION_INDEX = 3;
    static private int CL_CURRENT_CONCEPT_INDEX = 4;
    static private int CL_NEW_CONCEPT_INDEX = 5;
    static private int CL_CURRENT_METAONTOLOGY_INDEX = 6;
    static private int CL_NEW_METAONTOLOGY_INDEX = 7;    
    static private int CL_CURRENT_NODESET_NAME_INDEX = 8;
    static private int CL_NEW_NODESET_NAME_INDEX = 9;
    static private int CL_CURRENT_METATYPE_INDEX = 10;
    static private int CL_NEW_METATYPE_INDEX = 11;
	
	/**
	 * Converts an input thesaurus into the default Change format.
	 * Usage: ConvertThesToChange [input_file] [output_file]
	 * @param args input parameters
	 */
	public static void main(String[] args) {		
		// Create output header with column names
		change_header = new ArrayList<String>();
		
		change_header.add(CL_TOTAL_DEGREE_INDEX, "TOTAL_DEGREE");
    	change_header.add(CL_FREQENCY_INDEX, "FREQUENCY");
    	change_header.add(CL_TF_IDF_INDEX, "TFIDF");
    	change_header.add(CL_ACTION_INDEX, "ACTION");          
    	change_header.add(CL_CURRENT_CONCEPT_INDEX, "CURRENT_NODE_NAME");
	    change_header.add(CL_NEW_CONCEPT_INDEX, "NEW_NODE_NAME");
	    change_header.add(CL_CURRENT_METAONTOLOGY_INDEX, "CURRENT_NODE_CLASS");
	    change_header.add(CL_NEW_METAONTOLOGY_INDEX, "NEW_NODE_CLASS");
	    change_header.add(CL_CURRENT_NODESET_NAME_INDEX, "CURRENT_NODESET_NAME");
	    change_header.add(CL_NEW_NODESET_NAME_INDEX, "NEW_NODESET_NAME");
	    change_header.add(CL_CURRENT_METATYPE_INDEX, "CURRENT_NODE_TYPE");
	    change_header.add(CL_NEW_METATYPE_INDEX, "NEW_NODE_TYPE");        	 
	    
	    // At most 512 input columns are mapped. Cells beyond that are ignored both in the header
	    // and in the data rows.
	    input_to_output = new int[512];	    
	    for (int i = 0; i < input_to_output.length; i++) input_to_output[i] = -1;
	    
	    data = new ArrayList<String[]>();
	    
		if (args == null || args.length != 2) {
			System.out.println("Usage: ConvertThesToChange " +	"[input_file] [output_file]");
			return;
		}
		
		File inputFile = new File(args[0]);
		if (!inputFile.isFile()) {
			System.out.println("Error: Specified input file is invalid; please supply a valid CSV file.");
			return;
		}
		
		try {
			CSVReader csvReader = new CSVReader(new InputStreamReader(new FileInputStream(inputFile), "utf-8"));
		    String[] line = csvReader.readNext();
	    	if (line != null) {
	    		entries = headerHandler(line);
	    	}
		    // Handle Empty File.
	    	else {
	    		System.out.println("Warning: Empty file found; no conversion will take place.");
	    		new File (args[1]).createNewFile();
	    		System.exit(0);
	    	}
	    	// Handle insufficient entries
	    	if (entries <= 0) {
	    		// The header must contain at least one recognized name; a header with none stops
	    		// the program with exit status 1.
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
		    
		        // Passing args to toArray means that, because change_header holds more than two
		        // elements, a new String array is allocated and args itself is not reused.
		        csvWriter.writeNext(change_header.toArray(args));
		    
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
	
	/**
	 * Reads header of the input thesaurus file; header must contain at least one 
	 * correct column's name.
	 * @param line input header
	 * @return number of recognized columns in the input thesaurus header
	 */
	public static int headerHandler(String[] line) {
		int entries = 0;
		
		int length = line.length;
		if ( length > input_to_output.length) {
			length = input_to_output.length;
		}
			
		for (int i = 0; i < length; i++) {
			// Looking for "Thesaurus" column names
    		if (line[i].equalsIgnoreCase("conceptFrom")) {
    			input_to_output[i] = CL_CURRENT_CONCEPT_INDEX;
    			entries ++;
    		}
    		if (line[i].equalsIgnoreCase("conceptTo")) {
    			input_to_output[i] = CL_NEW_CONCEPT_INDEX;
    			entries ++;
    		}
    		if (line[i].equalsIgnoreCase("metaOntology")) {
    			input_to_output[i] = CL_CURRENT_METAONTOLOGY_INDEX;
    			entries ++;
    		}    	
    		if (line[i].equalsIgnoreCase("metaName")) {
    			// metaName is written into CURRENT_NODE_TYPE; the NEW_ columns other than
    			// NEW_NODE_NAME stay empty.
    			input_to_output[i] = CL_CURRENT_METATYPE_INDEX;
    			entries ++;
    		}
	    }
		return entries;
	}
	
	/**
	 * Data processing for the current csv file entry.
	 * @param line current csv file entry
	 */
	public static void lineHandler(String[] line) {
		String[] token = new String[N_CHANGE_COLUMNS];
		
		int length = line.length;
		if ( length > input_to_output.length) {
			length = input_to_output.length;
		}
		
		// This check comes after line.length has already been read, so a null line fails before it
		// is reached.
		if (line != null && line.length >= 1) {
			// Map the input columns to their output columns.
			for (int i = 0; i < length; i++) {
				if (input_to_output[i] >= 0) {
					token[input_to_output[i]] = line[i];					
				}
			}
			data.add(token);
		}
	}
}
