/*
 * Builds one MetaMatrix from one or more XML files by handing each file path, with a single shared
 * SAX handler, to doParsing. The read method chooses between a directory scan and a list of file
 * paths, and both routes end in convertFilesToMetaMatrix. Because the handler is created once per
 * call, every file parsed in that call adds to the same nodeset and graph. The handler turns "Tht"
 * elements into nodes keyed by their id and "Link" elements into directed edges between such
 * nodes.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Arrays;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class reads PersonalBrain XML files generated from PersonalBrain
 * and converts the files into the <code>MetaMatrix</code> format.
 *
 */
public class GraphImporterPersonalBrain extends AbstractGraphImporterXML {
	
	/**
	 * Set by convertFilesToMetaMatrix; currentFile is the loop index, so after the loop it equals
	 * numberOfFiles.
	 */
	private int numberOfFiles;
	private int currentFile;

	@Override
	public void read(String... args) throws Exception {
		// A single argument that names a directory is scanned for XML files; any other argument
		// list, including an empty one, is treated as file paths. An empty list parses nothing and
		// yields a matrix with an empty nodeset and graph.
		if (args.length == 1) { // There is only one argument
			File path = new File(args[0]);
			if (path.isDirectory()) { // Try to read files in the directory
				addResult(convertDirectoryToMetaMatrix(path.getAbsolutePath()));
			}
			else { // Read the single file
				addResult(convertFilesToMetaMatrix(args)); 
			}
		} 
		else {
			addResult(convertFilesToMetaMatrix(args));
		}
	}
	
	/**
	 * Reads the XML files in the directory.
	 */
	private MetaMatrix convertDirectoryToMetaMatrix(String directoryPath) throws IOException {
		File path = new File(directoryPath);
		if (!path.isDirectory()) {
			throw new IOException("Please specify a directory that contains all Personal Brain files.");
		}
		// Only names ending in "xml" are kept. The match is case-sensitive and needs no dot, so
		// "a.XML" is skipped and "axml" is read. The files are passed with their directory.
		return convertFilesToMetaMatrix(Arrays.stream(path.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				if (name.endsWith("xml")) {
					return true;
				}
				return false;
			}
		})).map(File::getPath).toArray(String[]::new));
	}
	
	private MetaMatrix convertFilesToMetaMatrix(String[] files) {
		// One handler for all files, so a node id that appears in two files maps to one node.
		PersonalBrainHandler handler = new PersonalBrainHandler();
		if (files != null) {
			numberOfFiles = files.length;
			
			for (currentFile=0; currentFile<numberOfFiles; currentFile++) {
				doParsing(files[currentFile], handler);
			}
		}
		MetaMatrix metamatrix = handler.getMetaMatrix();
		if (metamatrix == null) {
			return new MetaMatrix();
		}
		return metamatrix;
	}

	class PersonalBrainHandler extends DefaultHandler implements ErrorHandler {

		/**
		 * Used as both the id and the type of the only nodeset, whose nodes are both ends of the
		 * graph.
		 */
		static final String NODETYPE = "Agent";
		
		private final String TAG_THOUGHT = "Tht";
		private final String TAG_LINK = "Link";

		private MetaMatrix currentMetaMatrix;
		private Nodeset currentNodeset;
		private OrgNode currentNode;
		
		private Graph currentGraph;

		private int nodeCount = 0;
		
		public PersonalBrainHandler() {
			super();
			initialize();
		}

		private void initialize() {
			currentMetaMatrix = new MetaMatrix("Personal Brain");

			try {
				currentNodeset = currentMetaMatrix.createNodeset(NODETYPE, NODETYPE, 0);
				currentGraph = currentMetaMatrix.createGraph("Brain", currentNodeset, currentNodeset);
			} catch (DuplicateNodesetException e) {
				e.printStackTrace();
			} catch (DuplicateGraphException e) {
				e.printStackTrace();
			}
		}

		public MetaMatrix getMetaMatrix() {
			return currentMetaMatrix;
		}

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			// Names are compared ignoring case, so "tht" and "LINK" also match; every other
			// element is ignored.
			if (qName.equalsIgnoreCase(TAG_THOUGHT)) {
				loadThought(attributes);
			} else if (qName.equalsIgnoreCase(TAG_LINK)) {
				loadLink(attributes);
			}
		}

		@Override
		public void startDocument() {
		}

		protected void endMetaMatrix() {
			// Assume we're done. Safe to clear the flag bit?
			currentMetaMatrix.clearDirtyBit();
		}

		@Override
		public void endDocument() {
		}

		void loadThought(Attributes attributes) {
			// Counts thought elements, including repeats of an id already seen.
			this.nodeCount += 1;
			String id = safeGetValue(attributes, "id");
			String name = safeGetValue(attributes, "name");
			// An id seen before, whether from an earlier thought or from a link, reuses that node,
			// and its title is overwritten. A thought with no id gets the empty-string id.
			currentNode = currentNodeset.getOrCreateNode(id);
			currentNode.setTitle(name);
			addThoughtProperties(currentNode, attributes);
		}

		void addThoughtProperties(OrgNode node, Attributes attributes) {
			// Each non-empty attribute, id and name included, is stored as a TEXT property under
			// its local name.
			for(int i=0; i < attributes.getLength(); i++) {
				String localName = attributes.getLocalName(i);
				String value = attributes.getValue(i);
				if(!value.isEmpty())
					node.addProperty(localName, IPropertyIdentity.Type.TEXT, value);
			}
		}



		void loadLink(Attributes attributes) {
			String idA = safeGetValue(attributes, "idA");
			String idB = safeGetValue(attributes, "idB");
			String type = safeGetValue(attributes, "type");
			
			// Links may create nodes before their thought element appears; such nodes get a title
			// only once that thought is read.
			OrgNode nodeA = currentNodeset.getOrCreateNode(idA);
			OrgNode nodeB = currentNodeset.getOrCreateNode(idB);
			
			// With idA=1, idB=2 and type "Child", the edge runs from 2 to 1. A missing type reads
			// as "", so the edge runs from 1 to 2.
			if (type.equalsIgnoreCase("child")) { 
				currentGraph.createEdge(nodeB, nodeA); // Child links point from B to A
			}
			else {
				currentGraph.createEdge(nodeA, nodeB);
			}
		}
		
		/**
		 * Returning "" instead of null lets callers compare and look up ids without null checks.
		 */
		String safeGetValue(Attributes attributes, String name) {
			String value = attributes.getValue(name);
			if (value == null) {
				return "";
			}
			return value;
		}
		
	}

}
