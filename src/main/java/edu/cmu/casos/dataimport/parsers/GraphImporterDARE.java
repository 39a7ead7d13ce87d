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

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a GUI utility for converting Personal Brain XML files into a
 * MetaMatrix object. <br>
 * Each Tht element, representing a thought or idea, becomes an Agent node
 * whose attributes are added as properties. Each Link element becomes a
 * directed edge in the "Brain" network. All files are merged into one
 * MetaMatrix.
 * 
 * @see AbstractGraphImporterXML
 */
public class GraphImporterDARE extends AbstractGraphImporterXML {

	/**
	 * Shared with the loop in convertFilesToMetaMatrix. The loop is the only code that reads these
	 * fields.
	 */
	private int numberOfFiles;
	private int currentFile;

	@Override
	public void read(String... fileNames) throws Exception {
		clearResults();
		// If there's only one name specified, then it might be a directory.
		if (fileNames.length == 1) {
			File file = new File(fileNames[0]);
			if (file.isDirectory()) {
				MetaMatrix results = convertDirectoryToMetaMatrix(file.getAbsolutePath());
				addResult(results);
			} else {
				MetaMatrix result = convertFilesToMetaMatrix(fileNames);
				addResult(result);
			}
		} else {
			MetaMatrix result = convertFilesToMetaMatrix(fileNames);
			addResult(result);
		}
	}

	/**
	 * Converts the files ending in "xml" in the given directory. An exception
	 * is thrown if the name is not a directory.
	 */
	private MetaMatrix convertDirectoryToMetaMatrix(String directoryName) throws IOException {
		MetaMatrix results = null;
		File directory = new File(directoryName);
		if (directory.isDirectory()) {
			FilenameFilter filter = new FilenameFilter() {
				@Override
				public boolean accept(File file, String fileName) {
					// Only names ending in "xml" are accepted, case-sensitive and with no dot
					// needed.
					return fileName.endsWith("xml");
				}
			};
			// directory.list returns bare names, so each one is joined to the directory.
			String[] files = directory.list(filter);
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					files[i] = new File(directory, files[i]).getPath();
				}
			}
			results = convertFilesToMetaMatrix(files);
		} else {
			throw new IOException("Please specify a directory that contains all Personal Brain files.");
		}
		return results;
	}

	/**
	 * Converts Personal Brains files into a MetaMatrix object.
	 * 
	 * @param fileNames
	 *            the names of the Personal Brain files.
	 */
	private MetaMatrix convertFilesToMetaMatrix(String[] fileNames) {
		// One handler is shared by all files, so nodes with the same id across files merge into
		// one node.
		DAREHandler handler = new DAREHandler();

		// A null array, for example when a directory cannot be listed, gives an empty result.
		if (fileNames != null) {
			numberOfFiles = fileNames.length;
			for (currentFile = 0; currentFile < numberOfFiles; currentFile++) {
				doParsing(fileNames[currentFile], handler);
			}
		}
		MetaMatrix metaMatrix = handler.getMetaMatrix(); 
		if (metaMatrix == null) {
			metaMatrix = new MetaMatrix();
		}
		return metaMatrix;
	}

	/**
	 * This handles SAX parsing of Personal Brain files into one Agent nodeset
	 * and one "Brain" network.
	 */
	class DAREHandler extends DefaultHandler implements ErrorHandler {

		static final String NODETYPE = "Agent";
		/** Thought elements */
		private final String TAG_THOUGHT = "Tht";
		/** Links to other Nodes */
		private final String TAG_LINK = "Link";

		private MetaMatrix currentMetaMatrix;
		private Nodeset currentNodeset;
		private OrgNode currentNode;
		private Graph currentGraph;

		public DAREHandler() {
			initialize();
		}
		
		private void initialize() {
			// Built once per handler, not per document, which is what lets several files add to
			// one MetaMatrix.
			currentMetaMatrix = new MetaMatrix("Personal Brain");
			try {
				currentNodeset = currentMetaMatrix.createNodeset(
						NODETYPE, NODETYPE, 0);
				currentGraph = currentMetaMatrix
						.createGraph("Brain", currentNodeset, currentNodeset);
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
		public void startDocument() {
		}

		protected void endMetaMatrix() {
			currentMetaMatrix.clearDirtyBit();
		}

		@Override
		public void endDocument() {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase(TAG_THOUGHT)) {
				loadThought(attributes);
			} else if (qName.equalsIgnoreCase(TAG_LINK)) {
				loadLink(attributes);
			}
		}

		/**
		 * Loads an OrgNode object.<br>
		 * The node is added as an entity to the MetaMatrix.
		 * 
		 * @param attributes
		 *            the node's attributes
		 */
		void loadThought(Attributes attributes) {
			String id = safeGetValue(attributes, "id");
			String name = safeGetValue(attributes, "name");
			// getOrCreateNode means a repeated id updates the existing node instead of adding a
			// duplicate.
			currentNode = currentNodeset.getOrCreateNode(id);
			currentNode.setTitle(name);
			addThoughtProperties(currentNode, attributes);
		}

		/**
		 * The Personal Brains XML document defines all properties with the Tht
		 * nodes. This method adds each attribute as a property. All properties
		 * are defined to be categorical. If the value of a property is the
		 * empty string, then that property is not added to the OrgNode's list
		 * of properties.
		 * 
		 * @param node
		 *            the node to which the attributes are added as properties
		 * @param attributes
		 *            the attributes of the Tht xml node.
		 */
		void addThoughtProperties(OrgNode node, Attributes attributes) {
			String name;
			String value;
			for (int i = 0; i < attributes.getLength(); i++) {
				name = attributes.getLocalName(i);
				value = attributes.getValue(i);
				// FIXME always categorical?
				if (!value.isEmpty()) {
					node.addProperty(name, IPropertyIdentity.Type.CATEGORY_TEXT, value);
				}
			}
		}

		/**
		 * Loads a directed edge. It goes from idA to idB, or from idB to idA
		 * for links of type "child".
		 * 
		 * @param attributes
		 *            the edge's attributes.
		 */
		void loadLink(Attributes attributes) {
			String idA = safeGetValue(attributes, "idA");
			String idB = safeGetValue(attributes, "idB");
			String type = safeGetValue(attributes, "type");
			// Links are resolved by id at the time they are read, so a Link read before its Tht
			// nodes gets null endpoints.
			OrgNode source = currentNodeset.getNode(idA);
			OrgNode sink = currentNodeset.getNode(idB);

			// For a "child" link, idB is the parent of idA, so the edge goes from idB to idA.
			if (type.equalsIgnoreCase("child")) {
				currentGraph.createEdge(sink, source);
			} else {
				currentGraph.createEdge(source, sink);
			}
		}

		// Returns an empty string for a missing attribute.
		String safeGetValue(Attributes attributes, String key) {
			String value = attributes.getValue(key);
			if (value == null) {
				value = "";
			}
			return value;
		}

	}
}
