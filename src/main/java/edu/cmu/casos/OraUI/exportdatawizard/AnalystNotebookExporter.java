/*
 * Exports a MetaMatrix as two UTF-8 CSV files. The first has one row per node with its id, title,
 * class and property values, and the second has one row per edge with its network, endpoint ids
 * and value. writeNodes and writeLinks each build their own NodeIdGenerator from the same
 * MetaMatrix, so a node gets the same id string in both files.
 */
package edu.cmu.casos.OraUI.exportdatawizard;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.exportdatawizard.ExportUtilities.HeaderIndexMap;
import edu.cmu.casos.OraUI.exportdatawizard.ExportUtilities.NodeIdGenerator;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class AnalystNotebookExporter {

	public void write(MetaMatrix mm, String nodePath, String linkPath) throws IOException {
		writeNodes(mm, nodePath);
		writeLinks(mm, linkPath);
	}

	private void writeNodes(MetaMatrix mm, String nodePath) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(nodePath), "UTF8"));

		// Collect all property names and build the header
		Set<String> propertyNames = new TreeSet<String>();
		for(Nodeset ns : mm.getNodesets()){
			propertyNames.addAll(ns.getPropertiesNames());
		}

		// HeaderIndexMap gives indexes in insertion order, so the four fixed columns take 0–3 and
		// the sorted property names follow from 4. A property whose name equals a fixed column
		// keeps that column's index.
		HeaderIndexMap headers = new HeaderIndexMap();
		headers.add("Node ID");
		headers.add("Node Title");
		headers.add("Node Class Type");
		headers.add("Node Class ID");
		headers.addAll(propertyNames);

		CSVWriter csv =  new CSVWriter(writer, ',');
		// Output the headers
		csv.writeNext(headers.getKeyArray());

		NodeIdGenerator idGen = new NodeIdGenerator(mm);
		// One array is reused for every row. Clearing it for each node stops values of the
		// previous node from appearing in columns that this node's container lacks.
		String[] line = new String[headers.size()];
		for(OrgNode n : mm.getAllNodesList()){
			// Set each row to empty fields
			Arrays.fill(line, null);

			line[0] = idGen.getId(n);
			line[1] = n.getTitle();
			line[2] = n.getContainer().getType();
			line[3] = n.getContainer().getId();
			for(String p: n.getContainer().getPropertiesNames()){
				String v = n.getPropertyValue(p);
				if(v != null){
					// Every container property name was added to the header above, so the index
					// normally already exists. The bounds check only drops a name that is created
					// here and would fall past the array's end.
					Integer pIndex = headers.getOrCreateIndex(p);
					if (pIndex < line.length) {
						line[pIndex] = v;
					}
				}
				else
				{
					System.out.println("Property was not mapped before export: " + p);
				}
			}
			csv.writeNext(line);
		}

		csv.close();
	}

	private void writeLinks(MetaMatrix mm, String linkPath) throws IOException {
		BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(linkPath), "UTF8"));

		NodeIdGenerator idGen = new NodeIdGenerator(mm);

		// The same four slots hold the header first and then each edge row, and every slot is
		// overwritten for each edge.
		String[] line = new String[4];
		CSVWriter csv =  new CSVWriter(writer, ',');

		// Write the headers
		line[0] = "Network";
		line[1] = "Source entity";
		line[2] = "Target entity";
		line[3] = "Link value";
		csv.writeNext(line);

		// Write the links
		for(Edge e: mm.getAllEdgesList()){
			line[0] = e.getGraph().getId();
			line[1] = idGen.getId(e.getSourceNode());
			line[2] = idGen.getId(e.getTargetNode());
			line[3] = e.getValueString();
			csv.writeNext(line);
		}
		csv.close();
	}

}
