package edu.cmu.casos.automap;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.OraFileFormats;
import edu.cmu.casos.Utils.FileUtils;
import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.parsers.GraphImporter;
import edu.cmu.casos.metamatrix.parsers.GraphImporterFactory;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class ChangeListExporter {

	public static void exportBlankSingleFile(List<MetaMatrix> matrices, List<String> nodesetIds, String filePath) throws Exception {

		// Compute a union for all matrices.
		MetaMatrix unionMatrix = computeUnion(matrices);

		// Get degree values
		NodeDegreeInfo degreeInfo = new NodeDegreeInfo(unionMatrix.getAllEdgesList());

		// Export to the union matrix to a single blank file.
		boolean appendFile = false;
		// Only the first nodeset that exists writes the header; once exportBlank returns true,
		// later nodesets append below it. A missing nodeset returns false, which leaves the
		// append flag as it was.
		for (String nodesetId : nodesetIds) {
			appendFile = exportBlank(unionMatrix, degreeInfo, nodesetId, filePath, appendFile) || appendFile;
		}
	}

	/**
	 * Generates the value for the "Current Nodeset ID" column will be set to the nodeset id.
	 *
	 * @param matrices
	 * @param nodesetIds
	 * @param filePath
	 * @throws Exception
	 */
	public static void exportBlankOneFilePerNodeset(Collection<MetaMatrix> matrices, Collection<String> nodesetIds, String filePath) throws Exception {

		  // Pass on the call to the union matrix
		  exportBlankOneFilePerNodeset(computeUnion(matrices), nodesetIds, filePath, ".csv");
	}

	/**
	 * Creates a blank changelist for each of the specified nodesets.
	 * Generates the value for the "Current Nodeset ID" column will be set to the nodeset id.
	 *
	 * @param matrix
	 * @param nodesetIds
	 * @param filePath
	 * @param extensionAndDot
	 * @throws Exception
	 */
	public static void exportBlankOneFilePerNodeset(MetaMatrix matrix, Collection<String> nodesetIds, String filePath, String extensionAndDot) throws Exception {

		// Get degree values
		NodeDegreeInfo degreeInfo = new NodeDegreeInfo(matrix.getAllEdgesList());

		// Export one changelist per selected nodeset
		for (String nodesetId : nodesetIds) {
		  // Each nodeset gets its own file, derived from the base path: "out/change.csv" with
		  // nodeset "agent" and ".csv" becomes "out/change_agent.csv". Append is always false
		  // here, so every file is truncated and gets its own header.
		  exportBlank(matrix, degreeInfo, nodesetId, FileUtils.getPathNoExtension(filePath) + "_" + nodesetId + extensionAndDot, false);
		}
	}

	private static MetaMatrix computeUnion(Collection<MetaMatrix> matrices) throws Exception {
		// Compute a union of the matrices with the default union parameters.
		UnionAlgorithms.UnionResult result = null;
		UnionAlgorithms.UnionParameters unionParams = new UnionAlgorithms.UnionParameters();
		// The matrices are wrapped as one compound series and merged with default union
		// parameters; the union is what the node lists and degree counts are read from.
		result = UnionAlgorithms.computeUnion(new MetaMatrixCompoundSeries(matrices), unionParams, null);
		// Errors come back in the result rather than as an exception, so they are rethrown here to
		// stop the export before any file is opened.
		if (result.isError())
			throw new Exception(result.errorMessage);

		return result.metaMatrix;
	}

	/**
	 * Verifies the specified nodeset exists in the specified matrix and writes a blank change list file.
	 * If the nodeset could not be found, then nothing will be written and false will be returned.
	 *
	 * @param matrix
	 * @param degreeInfo
	 * @param nodesetId
	 * @param filePath
	 * @param append
	 * @return
	 */
	private static boolean exportBlank(final MetaMatrix matrix, final NodeDegreeInfo degreeInfo,
			final String nodesetId, final String filePath, boolean append) throws Exception {

		// An unknown nodeset id writes nothing, not even a header, and leaves the file untouched.
		Nodeset nodeset = matrix.getNodeset(nodesetId);
		if (null == nodeset) {
			return false;
		}

		// Write each node to the changelist for this NodeSet/type
		CSVWriter outcsv = null;
		try {
			// With append false an existing file is truncated; with append true rows are added
			// after whatever the file already holds.
			FileOutputStream outStream = new FileOutputStream(filePath, append);
		    BufferedWriter bufWrtr = new BufferedWriter(new OutputStreamWriter(outStream, "UTF8"));
		    outcsv = new CSVWriter(bufWrtr, ',');

		    ChangeListColumn[] allColumns = ChangeListColumn.values();

		    // If this change list is in the same file as another, do not export
		    // the header.
		    if (false == append) {
		    	// Write the changelist column header names as the first line.
			    outcsv.writeNext(getChangeListHeaders());
		    }

		    Object entry;
		    // The row array is reused for every node. Columns with no case below keep whatever
		    // value they held from an earlier row, or stay null on the first row.
		    String[] records = new String[allColumns.length];
		    for (OrgNode node : nodeset.getNodeList()) {
		    	for (ChangeListColumn column : allColumns) {
		    		entry = null;
		    		switch(column) {
		    		case TOTAL_DEGREE:
		    			entry = degreeInfo.getTotalDegree(node);
		    			break;
		    		case FREQUENCY:
		    			entry = getFrequency(node);
		    			break;
		    		case CURRENT_NODE_NAME:
		    			entry = node.getId();
		    			break;
		    		case CURRENT_NODE_CLASS:
		    			entry = nodeset.getType();
		    			break;
		    		case CURRENT_NODESET_NAME:
		    			entry = nodeset.getId();
		    			break;
		    		case CURRENT_NODE_TYPE:
		    			MetaType mtype = AutomapUtilities.getMetaType(node);
		    			// MetaType.NONE is written as an empty cell, so a blank type reads back as
		    			// NONE in ChangeListLine.parseMetaType.
		    			entry = (mtype == MetaType.NONE) ? "" : mtype.toString();
		    			break;
		    		}

		    		// Write the entry string for this column.
		    		if (null != entry) {
		    			// Cells are placed by enum ordinal, so the column order matches the header
		    			// built from ChangeListColumn.values().
		    			records[column.ordinal()] = entry.toString();
		    		}
		    	}

		    	// Write the entire column row array to the csv.
		    	outcsv.writeNext(records);
		    }
		} finally {
			// Closing the CSV writer also flushes and closes the buffered writer and the file
			// stream beneath it; this runs even if a row fails.
			if (null != outcsv)
				outcsv.close();
		}

		return true;
	}

	/**
	 * Returns the node's "frequency" property, or the sum of its incoming edge values
	 * if the property is not defined.
	 *
	 * @param node
	 * @return
	 */
	private static int getFrequency(OrgNode node) {
		int freq = 0;

		String freqStr = node.getPropertyValue("frequency");
		if (null == freqStr) {
			// Add up the values of all incoming edges.
			for (Edge edge : node.getIncomingEdges()) {
				// Edge values are added into an int, so fractional weights are cut off one edge at
				// a time. For example, three edges of 0.6 each give 0, not 1.
				freq += edge.getValue();
			}
		} else {
			// Pull the value from the node's property.
			freq = Float.valueOf(freqStr).intValue();
		}

		return freq;
	}

	/**
	 * Returns the total degree information of the specified node.
	 *
	 * @param node
	 * @return
	 */
	private static int getTotalDegree(OrgNode node) {
		return node.getNeighborNodes().size();
	}

	/**
	 * Returns the headers for the changelist.
	 *
	 * @return
	 */
	private static String[] getChangeListHeaders() {
		int index = 0;

		// Declare array and add the column header names for each.  The headers
		// are the string values of the columns.
		String[] headers = new String[ChangeListColumn.values().length ];
		for (ChangeListColumn column : ChangeListColumn.values()) {
			// Header text is each column's toString, in declaration order, so the cells line up
			// with the ordinal-indexed rows.
			headers[index++] = column.toString();
		}

		return headers;
	}


	///////////////////////////////////////////////////////////////////
	// For Testing...
	///////////////////////////////////////////////////////////////////
	public static void main(String[] args) throws Exception {
		GraphImporter importer = GraphImporterFactory.createGraphImporter(OraFileFormats.DYNETML_FORMAT);
		importer.getFilter().setNetworks(false);
		importer.read("d:/analyst/afghanistan/clean data/interviews_r6_cleaned.xml", "d:/analyst/afghanistan/clean data/articles_r6_cleaned.xml");

		// Ids are compared case-insensitively, so "Agent" and "agent" from different matrices
		// count as one nodeset.
		TreeSet<String> allNodesetIds = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		List<MetaMatrix> allMatrices = new ArrayList<MetaMatrix>();
		for (DynamicMetaNetwork dn : importer.getResults()) {
			MetaMatrix matrix = dn.getMetaMatrix();
			allMatrices.add(matrix);
			allNodesetIds.addAll(matrix.getNodesetIds());
		}

		exportBlankOneFilePerNodeset(allMatrices, allNodesetIds, "d:/analyst/afghanistan/blank change files/change_file");
	}

}
