/*
 * Exports a meta-network to one of eight file formats chosen by the Format enum. export switches
 * on the format and hands off to a per-format method. UCINET, DL and VNA go to
 * DataExport.saveMetaMatrix with a format key; Pajek, CmapTools and Analyst Notebook go to their
 * own exporter classes; C3Trace first picks three graphs by node type. CSV is built here as one
 * file per nodeset and one per graph, all named from the chosen path without its extension. Three
 * boolean flags, set before export, decide what CSV output includes; no other format reads them.
 */
package edu.cmu.casos.OraUI.exportdatawizard.controller;

import au.com.bytecode.opencsv.CSVWriter;

import edu.cmu.casos.OraUI.exportdatawizard.AnalystNotebookExporter;
import edu.cmu.casos.OraUI.exportdatawizard.CmapToolsExporter;
import edu.cmu.casos.OraUI.exportdatawizard.PajekExporter;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.parsers.c3trace.MetaMatrixToC3Trace;
import edu.cmu.casos.oradll.DataExport;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public class DataExportController {

	static final String ILLEGAL_FILENAME_CHARS = "[:punct:]";
	/**
	 * All three flags are read only by exportCSV and default to true, so a new controller writes
	 * nodesets, their attributes and graphs.
	 */
	private boolean exportGraphs = true;
	private boolean exportNodesets = true;
	private boolean exportNodeAttributes = true;

	public boolean isExportGraphs() {
		return exportGraphs;
	}

	public void setExportGraphs(boolean exportGraphs) {
		this.exportGraphs = exportGraphs;
	}

	public boolean isExportNodesets() {
		return exportNodesets;
	}

	public void setExportNodesets(boolean exportNodesets) {
		this.exportNodesets = exportNodesets;
	}

	public boolean isExportNodeAttributes() {
		return exportNodeAttributes;
	}

	public void setExportNodeAttributes(boolean exportNodeAttributes) {
		this.exportNodeAttributes = exportNodeAttributes;
	}

	/**
	 * Exceptions from the chosen exporter reach the caller unchanged, and a null format makes the
	 * switch throw NullPointerException.
	 */
	public void export (MetaMatrix metamatrix, Format format, String filename)
	throws Exception {
		switch (format){
		case CSV:

			exportCSV (metamatrix, filename);
			break;
		case UCINET_BINARY:

			exportUcinetBinary (metamatrix, filename);
			break;
		case UCINET_DL:

			exportUcinetDL (metamatrix, filename);
			break;
		case PAJEK:

			exportPajek (metamatrix, filename);
			break;
		case NETDRAW_VNA:

			exportNetdraw (metamatrix, filename);
			break;
		case C3TRACE: {

			// The graphs are chosen from the meta-network itself, and any of the three can be null
			// when a node type or a linking graph is absent.
			C3TraceParameters parameters = new C3TraceParameters (metamatrix);
			exportC3Trace (metamatrix, parameters, filename);
			break;
		}

		case CMAPTOOLS: {

			exportCmapTools (metamatrix, filename);
			break;
		}
		case ANALYST_NOTEBOOK: {

			exportAnalystNotebook (metamatrix, filename);
			break;
		}
		}
	}

	/**
	 * Writes two files beside filename, for example "out.csv" gives "out-entities.csv" and
	 * "out-links.csv". An IOException is rethrown unchecked, so the caller sees the failure.
	 */
	private void exportAnalystNotebook (MetaMatrix metamatrix, String filename) {

		String pathNoExt = FileUtils.getPathNoExtension (filename);
		String filenameEntities = pathNoExt + "-entities.csv";
		String filenameLinks = pathNoExt + "-links.csv";
		AnalystNotebookExporter anExporter = new AnalystNotebookExporter();
		try {
			anExporter.write (metamatrix, filenameEntities, filenameLinks);
		} catch (IOException e) {
			throw new RuntimeException (e);
		}
	}

	private void exportPajek (MetaMatrix metamatrix, String filename)
	throws Exception {

		PajekExporter exporter = new PajekExporter();
		exporter.write (metamatrix, filename);
	}

	private void exportCmapTools (MetaMatrix metamatrix, String filename)
	throws Exception {
		new CmapToolsExporter().write (metamatrix, filename);
	}

	/**
	 * Holds the three graphs handed to the C3Trace exporter. The no-argument constructor leaves
	 * all three null for a caller to fill in. Being an inner class, it needs a controller instance
	 * to be created.
	 */
	public class C3TraceParameters {

		public Graph taskChainGraph;
		public Graph operatorGraph;
		public Graph communicationGraph;
		public C3TraceParameters() {

		}

		public C3TraceParameters (MetaMatrix metamatrix) {

			taskChainGraph = getFirstGraph(metamatrix, "task", "task");
			operatorGraph = getFirstGraph(metamatrix, "agent", "task");
			communicationGraph = getFirstGraph(metamatrix, "knowledge", "task");
		}

		/**
		 * Finds both nodesets by type string and returns the first graph in the order getGraphs
		 * gives them; for example, agent to task gives the operator graph. Returns null if either
		 * type has no nodeset or no graph links the two.
		 */
		private Graph getFirstGraph (MetaMatrix metamatrix, String fromType, String toType) {

			Nodeset fromNodeset = metamatrix.getNodesetByType(fromType);
			Nodeset toNodeset = metamatrix.getNodesetByType(toType);
			if ((fromNodeset == null) || (toNodeset == null))
				return null;

			List<Graph> possibleGraphs = metamatrix.getGraphs(fromNodeset, toNodeset);
			return possibleGraphs.isEmpty() ? null : possibleGraphs.get(0);
		}
	}

	public void exportC3Trace (MetaMatrix metamatrix, C3TraceParameters params, String filename)
	throws Exception {
		MetaMatrixToC3Trace exporter = new MetaMatrixToC3Trace();
		exporter.setTaskChainGraph (params.taskChainGraph);
		exporter.setOperatorGraph (params.operatorGraph);
		exporter.setCommmunicationGraph (params.communicationGraph);
		// The path given to parse comes from FileUtils.getPathReplaceExtension with ".xls", not
		// from the raw filename.
		exporter.parse (FileUtils.getPathReplaceExtension (filename, ".xls"));
	}

	/**
	 * This method and the next two differ only in the format key passed to
	 * DataExport.saveMetaMatrix.
	 */
	private void exportUcinetDL (MetaMatrix metamatrix, String filename)
	throws Exception {

		DataExport.saveMetaMatrix(metamatrix, filename, "dl");
	}

	private void exportUcinetBinary (MetaMatrix metamatrix, String filename)
	throws Exception {

		DataExport.saveMetaMatrix(metamatrix, filename, "ucinet");

	}

	private void exportNetdraw (MetaMatrix metamatrix, String filename)
	throws Exception {

		DataExport.saveMetaMatrix(metamatrix, filename, "vna");
	}
		
	private void exportCSV (MetaMatrix metamatrix, String filename)
	throws Exception {
		
		// Every CSV name starts from this base, so "out.csv" gives names such as
		// "out-nodeclass-agent.csv" and "out-network-comm.csv".
		String baseName = getFilenameBase (filename);

		// Nodesets.
		if (isExportNodesets()) {
			for (Nodeset nodeclass : metamatrix.getNodesets()) {
				String nodesetFilename = baseName + "-nodeclass-" + removeIllegalFilenameCharacters(nodeclass.getId()) + ".csv";

				// Each nodeset gets its own UTF-8 file, and closing the writer after the last row
				// flushes the buffered data.
				BufferedWriter bw = new BufferedWriter (new OutputStreamWriter (new FileOutputStream (nodesetFilename), "UTF8"));
				CSVWriter csvWriter = new CSVWriter (bw, ',');

				List<IPropertyIdentity> nodesetProperties = new ArrayList<IPropertyIdentity>();
				if (isExportNodeAttributes())
					nodesetProperties.addAll (nodeclass.getPropertyIdentities());

				// One array serves the header and every node row, so each slot is rewritten for
				// every node. The width is two fixed columns plus one per attribute; for example,
				// three attributes give five columns.
				String [] line = new String [2 + nodesetProperties.size()];
				line[0] = "ID";
				line[1] = "Title";
				int line_i = 2;
				for (IPropertyIdentity nodesetProperty : nodesetProperties)
					line[line_i++] = nodesetProperty.getId() + "/" + nodesetProperty.getType() + "/" + (nodesetProperty.isSingleValued() ? "SingleValued" : "MultiValued");
				csvWriter.writeNext(line);
				
				for (OrgNode node : nodeclass.getNodeList()) {
					line[0] = node.getId();
					line[1] = node.getTitle();
					line_i = 2;
					for (IPropertyIdentity nodesetProperty : nodesetProperties) {

						IProperty thisProperty = node.getProperty(nodesetProperty);
						if (thisProperty != null)
							line[line_i] = getCommaSeparatedString (thisProperty.getValues());
						else
							line[line_i] = null;

						line_i++;
					}
					csvWriter.writeNext(line);
				}

				csvWriter.close();
			}
		}

		// Graphs.
		if (isExportGraphs()) {
			for (Graph graph : metamatrix.getGraphList()) {

				String graphFilename = getGraphFilename (graph, baseName, ".csv");
				// saveGraph reports failure by its return value, which becomes an exception naming
				// the graph. Nodeset files written before the failure stay on disk.
				if (!DataExport.saveGraph (graph, graphFilename, "csv"))
					throw new Exception ("Could not save the network " + graph.getId());
			}
		}
	}

	private String removeIllegalFilenameCharacters (String text) {

		// Replaces each backslash, slash, colon, asterisk, question mark, double quote, angle
		// bracket, pipe and control character 0 to 31 with an underscore, so "a/b:c" becomes
		// "a_b_c".
		return text.replaceAll ("[\\\\/:*?\"<>|\\x00-\\x1F]", "_");
	}

	private String getFilenameBase (String filename) {

		return FileUtils.getPathNoExtension (filename);
	}

	private String getGraphFilename (Graph graph, String baseName, String extension) {

		return baseName + "-network-" + removeIllegalFilenameCharacters(graph.getId()) + extension;
	}
	
	/**
	 * Joins the values' toString forms with commas and no spaces. With two or more values the
	 * result is wrapped in double quotes, so [1, 2] gives "1,2" in quotes, a single value gives
	 * "1" bare, and an empty list gives an empty string.
	 */
	private String getCommaSeparatedString (List<?> values) {

		String fullValue = "";
		for (Object value : values) {
			if (!fullValue.isEmpty())
				fullValue += ",";
			fullValue += value.toString();
		}

		// If it has a comma, we should surround it by quotes.
		if (values.size() > 1)
			fullValue = "\"" + fullValue + "\"";

		return fullValue;
	}
	
	/**
	 * Reads one data file and writes its graph with id "communication" to CmapTools. Any failure
	 * is printed as a stack trace rather than thrown.
	 */
	public static void main (String [] args)
	throws IOException {

		String dataFilename = "d:/embassy/data/embassy.xml";
		String cmapFilename = "d:/embassy/data/embassy.cxl";

		DataExportController exporter = new DataExportController();
		MetaMatrix metamatrix;
		try {
			metamatrix = MetaMatrixFactory.readFile (dataFilename);
			new CmapToolsExporter().write (metamatrix.getGraph ("communication"), cmapFilename);
			System.out.println ("Completed.");
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	/**
	 * Supplies the dialog's format box in this order, and toString returns the label, so the box
	 * shows the label text.
	 */
	public enum Format {
		CSV ("CSV"),
		UCINET_BINARY ("UCINET (binary)"),
		UCINET_DL ("UCINET (text)"),
		NETDRAW_VNA ("NetDraw (.vna)"),
		PAJEK ("Pajek (.net)"),
		C3TRACE ("C3Trace"),
		CMAPTOOLS ("CMapTools"),
		ANALYST_NOTEBOOK ("Analyst Notebook");

		String label;
		Format (String label) {
			this.label = label;
		}
		public String toString() {
			return label;
		}
	};
}
