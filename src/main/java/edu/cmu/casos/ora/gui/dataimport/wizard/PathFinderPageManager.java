/*
 * Reads a space-separated PathFinder text file into one graph of a meta-network. importGraph scans
 * for lines whose first token is LAYOUT or PFNET and hands the shared reader to the matching
 * parser, which uses up that section's lines. parseLayout creates the source nodes with ids
 * counted from 1 and titles built from the rest of each line. parsePFNet reads weighted links
 * between those ids and stores the undirected flag in a field that the link loop reads. Any id
 * that a link names but the layout did not is created on the fly by getNode.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard;

import com.opencsv.CSVReader;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.UnicodeReader;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.wizard.WizardManager;
import edu.cmu.casos.ora.gui.wizard.WizardPageManager;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PathFinderPageManager extends NetworkPageManager {
	static final char DELIMITER = ' ';

	private boolean isUndirected = false;

	public PathFinderPageManager(OraController oraController, String name, WizardPageManager parent,
			WizardManager wizardManager) {
		super(oraController, name, parent, wizardManager);
		setInstructions("<html>Select a single PathFinder file and then click Finish.");
		setMultipleFiles(false);
	}

	protected void importGraph(String filename, String path, MetaMatrix metamatrix,
			Nodeset sourceNodeset, Nodeset targetNodeset, String prefix) throws Exception {
		Graph graph = metamatrix.createGraph(prefix, sourceNodeset, targetNodeset);

		BufferedReader reader = new BufferedReader(new UnicodeReader(new FileInputStream(filename), "UTF-8"));
		// Uses a single space as the separator, so runs of spaces give empty fields, which
		// readNextLine removes.
		CSVReader csvReader = new CSVReader(reader, ' ');
		ArrayList<String> tokens  = readNextLine(csvReader);
		while (tokens != null) {
			// Only the first token selects a section. Lines before or between sections are
			// skipped, and scanning goes on after whatever lines the parser used up.
			if (tokens.get(0).equals("LAYOUT")) {
				parseLayout(graph, csvReader);
			} else if (tokens.get(0).equals("PFNET")) {
				parsePFNet(graph, csvReader);
			}
			tokens = readNextLine(csvReader);
		}
	}

	protected void parseLayout(Graph graph, CSVReader csvReader) throws Exception {
		// ignore first line
		readNextLine(csvReader);

		// get the num nodes
		ArrayList<String> line = readNextLine(csvReader);
		// The node count is the first token of the section's second line.
		int numNodes = Integer.valueOf(line.get(0));

		// get the num dimensions
		readNextLine(csvReader);
		// One line is skipped, and the dimension count is the first token of the line after it.
		line = readNextLine(csvReader);
		int numDimensions = Integer.valueOf(line.get(0));

		// read in the dimensions
		for (int i = 0; i < numDimensions; i++) {
			// Each dimension has one line here, and it is discarded.
			readNextLine(csvReader);
		}

		// read in the nodes
		Nodeset sourceNodeset = graph.getSourceNodeset();
		for (int i = 0; i < numNodes; i++) {
			line = readNextLine(csvReader);
			if (line == null) {
				throw new Exception("Unexpected termination of file while parsing node number " + i);
			}
			// A node line with fewer than three tokens gives an empty title.
			String title = parseNodeTitle(line);
			
			// ids are 1-relative here instead of zero-relative.
			sourceNodeset.createNode(String.valueOf(i+1), title);
		}
	}
	
	/**
	 * Joins the tokens from index 2 onward with single spaces, dropping the first two. For
	 * example, [3, 0.5, New, York] gives "New York".
	 */
	String parseNodeTitle(ArrayList<String> line) {
		String title = "";
		for (int j = 2; j < line.size(); j++) {
			if (j > 2)
				title += " ";
			title += line.get(j);
		}
		return title;
	}

	protected void parsePFNet(Graph graph, CSVReader csvReader) throws IOException {
		// ignore two lines
		readNextLine(csvReader);
		// The third line of the section gives the mode. Only "undirected", in any letter case,
		// sets the flag.
		readNextLine(csvReader);
		
		// is directed or undirected?
		ArrayList<String> line = readNextLine(csvReader);
		if (line.get(0).equalsIgnoreCase("undirected")) {
			this.isUndirected = true;
		}
		// read until we hit the links: line
		while (!line.get(0).equalsIgnoreCase("links:")) {
			line = readNextLine(csvReader);
		} 
		
		// The line right after "links:" is skipped, and links start on the line after that.
		readNextLine(csvReader);
		Nodeset sourceNodeset = graph.getSourceNodeset();
		line = readNextLine(csvReader); // first Link
		while (line != null) {
			// Lines with fewer than three tokens are skipped. Tokens 0 and 1 are node ids that
			// match the 1-based layout ids, and token 2 is the edge value.
			if (line.size() > 2) {
				OrgNode source = getNode(sourceNodeset, line.get(0));
				OrgNode target = getNode(sourceNodeset, line.get(1));
				String value = line.get(2);
				graph.createEdge(source, target, value);
				if (isUndirected) {
					// For undirected input, each link becomes two edges, one in each direction,
					// with the same value.
					graph.createEdge(target, source, value);
				}
			}
			line = readNextLine(csvReader);
		}
	}
	
	/**
	 * Writes the tokens to standard output, each followed by a space.
	 */
	void printLine(String[] line) {
		for (int i = 0; i < line.length; i++) {
			System.out.print(line[i] +" ");
		}
		System.out.println();
	}
	
	/**
	 * Returns null only at end of file. Otherwise it returns the non-empty fields, so "1  2 0.5"
	 * gives [1, 2, 0.5].
	 */
	ArrayList<String> readNextLine(CSVReader csvReader) throws IOException {
		ArrayList<String> result = null;
		String[] line = csvReader.readNext();
		if (line != null) {
			// prune out any empty strings that happen from the opencsv library
			result = new ArrayList<String>();
			for (int i = 0; i < line.length; i++) {
				if (!line[i].isEmpty()) {
					result.add(line[i]);
				}
			}
		}
		return result;
	}
	
	/**
	 * Finds the node by id, or creates it in the same nodeset with that id.
	 */
	OrgNode getNode(Nodeset nodeset, String id) {
		OrgNode result = nodeset.getNode(id);
		if (result == null) {
			result = nodeset.createNode(id);
		}
		return result;
	}
}
