package edu.cmu.casos.dataimport.parsers;

import com.opencsv.CSVWriter;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.measures.EdgeTransformations;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.util.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The GraphImporterC3TraceReport class reads C3TraceReport XML files with a
 * sax parser and creates MetaMatrices from them.
 * 
 * Each Item element links the agent in its Value2 attribute to the agent in
 * its Value3 attribute in a Communication network. Optionally all attributes
 * of the Snapshot and Item elements are also written to a CSV file next to
 * the input file.
 * 
 * @see AbstractGraphImporter
 * @see MetaMatrix
 */
public class GraphImporterC3TraceReport extends AbstractGraphImporter  {

	/** Drop edges below the mean plus one standard deviation, only leaving strong ties. */
	private boolean strongTiesOnly = true;
	/** Make comma separated file. */
	private boolean createCSV = true;
	
	
	public boolean isCreateCSV() {
		return createCSV;
	}
	public void setCreateCSV(boolean createCSV) {
		this.createCSV = createCSV;
	}
	public boolean isStrongTiesOnly() {
		return strongTiesOnly;
	}
	public void setStrongTiesOnly(boolean strongTiesOnly) {
		this.strongTiesOnly = strongTiesOnly;
	}

	
	/**
	 * Builds the Agent communication network from the Item elements.
	 */
	class SaxHandler extends DefaultHandler implements ErrorHandler {

		/**
		 * Element names are compared ignoring case, so "item" and "ITEM" also match.
		 */
		final String TAG_ITEM = "Item";
		private MetaMatrix currentMetaMatrix;
		private Nodeset currentNodeset;
		private Graph currentGraph;
		
		public SaxHandler(String fileName) {
			// The MetaMatrix id is the file name without its extension.
			currentMetaMatrix = new MetaMatrix();
			currentMetaMatrix.setId(FileUtils.getFilenameNoExtension(fileName));

			try {
				// default for c3tracereport is all agents
				currentNodeset = currentMetaMatrix.createNodeset("Agent",
						"Agent", 0);
				// The network links Agent to Agent, so senders and receivers share one node list.
				currentGraph = currentMetaMatrix.createGraph("Communication",
						currentNodeset, currentNodeset);
			} catch (DuplicateNodesetException e) {
				// If either create fails, the stack trace is printed and the matching field stays
				// null, so loadItem would fail on the first Item.
				e.printStackTrace();
			} catch (DuplicateGraphException e) {
				e.printStackTrace();
			}
		}
		
		public MetaMatrix getMetaMatrix() {
			return currentMetaMatrix;
		}
		
		/**
		 * If the reader cancels the operation, then the parser quits
		 * immediately.
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (isCanceled()) {
				throw new SAXException("Canceled");
			}
			if (qName.equalsIgnoreCase(TAG_ITEM)) {
				loadItem(attributes);
			}
		}
		
		private void loadItem(Attributes attributes) {
			String from = safeGetValue(attributes, "Value2");
			// An Item without a sender is skipped and adds no node.
			if (from.isEmpty()) {
				return;
			}
			// The sender is added even when there is no receiver, so it can appear as an isolated
			// node.
			currentNodeset.addNode(from);
			int i = currentNodeset.getNodeIndex(from);
			String to = safeGetValue(attributes, "Value3");
			if (to.isEmpty()) {
				return;
			}
			currentNodeset.addNode(to);
			int j = currentNodeset.getNodeIndex(to);
			// Repeated pairs add up: an Item seen three times from A to B gives an edge weight of
			// 3.
			GraphMeasures.unionEdge(currentGraph, EdgeValueRule.SUM, i, j, 1f);
		}

		String safeGetValue(Attributes attributes, String key) {
			String value = attributes.getValue(key);
			if (value == null) {
				value = "";
			}
			return value;
		}
	}

	/**
	 * Writes one CSV row per Snapshot or Item element, holding that element's attribute values in
	 * document order.
	 */
	class SaxToCSVHandler extends DefaultHandler implements ErrorHandler {
		private final String EMPTY_STRING = "";
		private String[] currentLine;
		private final CSVWriter csvWriter;
		
		public SaxToCSVHandler(String oracsvFileName) throws IOException {
			// The CSV goes next to the input with its extension replaced, for example "run1.xml"
			// becomes "run1.csv"; an existing file of that name is overwritten.
			String cvsFileName = FileUtils.getPathNoExtension(oracsvFileName) + ".csv";
			csvWriter = new CSVWriter(new BufferedWriter(new FileWriter(cvsFileName)));
		}
		
		/**
		 * If the reader cancels the operation, then the parser quits
		 * immediately.
		 */
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (isCanceled()) {
				throw new SAXException("Canceled");
			}
			if (qName.equalsIgnoreCase("Snapshot")) {
				loadSnapshot(attributes);
			} else if (qName.equalsIgnoreCase("Item")) {
				loadItem(attributes);
			}
		}

		/**
		 * Flushes and closes the CSV file.
		 */
		@Override
		public void endDocument() throws SAXException {
			try {
				// Closing only happens when the document ends, so a parse that stops early leaves
				// the writer open.
				csvWriter.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private void loadSnapshot(Attributes attributes) {
			loadCurrentLine(attributes);
			writeCurrentLine();
		}
		
		private void loadItem(Attributes attributes) {
			loadCurrentLine(attributes);
			writeCurrentLine();
		}
		
		private void loadCurrentLine(Attributes attributes) {
			// The row array is sized to this element's own attributes, Snapshot or Item.
			currentLine = new String[attributes.getLength()];
			String value;
			for (int i = 0; i < attributes.getLength(); i++) {
				value = attributes.getValue(i);
				if (value == null) {
					value = EMPTY_STRING;
				}
				currentLine[i] = value;
			}
		}
		
		private void writeCurrentLine() {
			// Each element gets its own array, which is passed to writeNext as the row.
			csvWriter.writeNext(currentLine);			
		}
	}

	/**
	 * Reads in one or multiple C3TraceReport files. Each file is converted
	 * into a MetaMatrix. Remaining files are skipped once the import is
	 * canceled.
	 * 
	 * @param fileNames
	 *            the C3TraceReport file names
	 */
	@Override
	public void read(String... fileNames) throws Exception {
		clearResults();
		for (String fileName : fileNames) {
			// Once canceled, every remaining file is skipped and adds no result.
			if (!isCanceled()) {
				MetaMatrix result = parse(fileName);
				transform(result);
				addResult(result);
			}
		}
	}
	
	private MetaMatrix parse(String fileName) throws MalformedURLException, IOException, SAXException {
		// The CSV pass is a separate full parse of the file, done before the network is built, so
		// the file is read twice.
		if (isCreateCSV()) {
			SaxToCSVHandler csvHandler = new SaxToCSVHandler(fileName);
			try {
				XMLReader csvParser = XMLReaderFactory
						.createXMLReader("org.apache.xerces.parsers.SAXParser");
				// external entities are not resolved
				csvParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				csvParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				csvParser.setContentHandler(csvHandler);
				// The path is turned into a file URL so the parser gets a system id for the
				// document.
				URL url = new File(fileName).toURI().toURL();
				String urlString = url.toExternalForm();
				csvParser.parse(urlString);
			} catch (SAXException e) {
				e.printStackTrace();
				String err = "An error occurred reading the file\n" + fileName
						+ "\nThe XML loader returned the following message:\n"
						+ e.getMessage();
				// The file name is put into the message, and the original exception is not kept as
				// the cause.
				throw new SAXException(err);
			}
		}
		SaxHandler saxHandler = new SaxHandler(fileName);
		try {
			XMLReader oracsvParser = XMLReaderFactory
					.createXMLReader("org.apache.xerces.parsers.SAXParser");
			// external entities are not resolved
			oracsvParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
			oracsvParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			oracsvParser.setContentHandler(saxHandler);
			URL url = new File(fileName).toURI().toURL();
			String urlString = url.toExternalForm();
			oracsvParser.parse(urlString);
		} catch (SAXException e) {
			e.printStackTrace();
			String err = "An error occurred reading the file\n" + fileName
					+ "\nThe XML loader returned the following message:\n"
					+ e.getMessage();
			throw new SAXException(err);
		}
		// A parse that was canceled throws before this return, so no partial network is handed
		// back.
		return saxHandler.getMetaMatrix();
	}

	private void transform(MetaMatrix result) {
		// Marks the freshly built network as unchanged.
		result.clearDirtyBit();
		if (isStrongTiesOnly()) {
			// Graph 0 is the Communication network, the only graph this handler creates.
			Graph graph = result.getGraph(0);
			IncrementalStatistics istats = GraphMeasures
					.computeEdgeStatistics(graph).getAll();
			// Only strong ties are kept. For example, with a mean weight of 2 and a standard
			// deviation of 1.5, edges below 3.5 are removed.
			EdgeTransformations.removeEdgesLessThan(graph, istats.getAverage() + istats.getStandardDev());
		}
	}
	
}
