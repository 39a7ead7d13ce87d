package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * RemoveGenTerms <br/>
 * 
 * Collects the unique concepts of the ConceptFrom and ConceptTo columns of a
 * CSV file and writes them to an output file, one per line.
 **/
public class RemoveGenTerms {
	
	private CSVReader reader;
	private File output;
	private LinkedList<String> conceptList;

	/**
	 * 
	 * @param args: size of 2: [csv_file] [output_file.txt]
	 */
	public static void main(String[] args){
		
		if(args.length != 2){
			System.out.println("Usage: [inputCSV] [outputCSV]");
			System.exit(2);
		} else {
			// Only the input name is checked, by its ".csv" ending, and the test is
			// case-sensitive.
			if(!args[0].endsWith(".csv")){
				System.out.println("Please Specify a .csv file to parse");
				System.out.println("Usage: [inputCSV] [outputCSV]");
				System.exit(1);
			} else {
				RemoveGenTerms removeGenTerms;
				try {
					removeGenTerms = new RemoveGenTerms(args[0], args[1]);
					removeGenTerms.removeGenTerms();
					removeGenTerms.writeFile();
				} catch (FileNotFoundException e) {
					Debug.exceptHandler(e, "RemoveGenTerms");
				} catch (IOException e) {
					Debug.exceptHandler(e, "RemoveGenTerms");
				}
			}
		}
	}
	
	public RemoveGenTerms(final String inFile, final String out) throws FileNotFoundException {
		reader = new CSVReader(new FileReader(inFile));
		output = new File(out);
		conceptList = new LinkedList<String>();
	}
	
	/**
	 * removeGenTerms
	 * @throws IOException
	 */
	public void removeGenTerms() throws IOException{
		String[] currentLine;
		int fromColumn = -1;
		int toColumn = -1;
		String errorMessage = "";
		boolean noLabels = false;

		// Try to find ConceptFrom and ConceptTo column labels in the first line
		currentLine = reader.readNext();
		// The header match ignores case and surrounding spaces; when the label occurs more than
		// once, the last matching column wins.
		for (int column = 0; column < currentLine.length; column ++) {
			if (currentLine[column].toLowerCase().trim().compareTo("conceptfrom") == 0) {
				fromColumn = column;
			} else if (currentLine[column].toLowerCase().trim().compareTo("conceptto") == 0) {
				toColumn = column;
			}
		}
		
		// If we don't we'll guess that we're actually looking at a Generalization file
		if (fromColumn < 0 || toColumn < 0) {
			System.out.println("Warning: Input CSV file contains no headers with the title \"ConceptFrom\" or \"ConceptTo\".  Assuming Generalization format.");
			fromColumn = 0;
			toColumn = 1;
			noLabels = true;
		}

		if (noLabels == false) {
			// When labels were found, the header line is skipped.
			currentLine = reader.readNext();
		}
		
		while(currentLine != null) {
			// Every row needs at least as many cells as the higher of the two column indexes plus
			// one, or an ArrayIndexOutOfBoundsException stops the run.
			String from = currentLine[fromColumn];
			// Empty cells are skipped, and each concept is stored once in first-seen order;
			// contains() scans the whole list, so the cost grows quadratically.
			if (from.length() > 0 && !conceptList.contains(from)) {
				conceptList.add(from);
			}
			String to = currentLine[toColumn];
			if (to.length() > 0 && !conceptList.contains(to)) {
				conceptList.add(to);
			}
			currentLine = reader.readNext();
		}
	}
	
	/**
	 * writeFile
	 * @throws IOException
	 */
	public void writeFile() throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(output));
		try {
			Iterator<String> iter = conceptList.iterator();
			while(iter.hasNext()) {
				bw.write(iter.next());
				bw.newLine();
			}
		} finally {
			bw.close(); 
		}
	}
}
