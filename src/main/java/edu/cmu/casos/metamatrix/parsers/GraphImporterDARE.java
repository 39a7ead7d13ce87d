package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * <p/>
 * Parse XML files that conform to the Personal Brain DARE conversion
 * scheme.
 * <p/>
 * This condenses the results of parsing into a single MetaMatrix holding
 * all Personal Brain Thoughts in one nodeset and their links in one network.
 * <p/>
 * <p/>
 */

public class GraphImporterDARE extends GraphImporterXML {
	/**
	 * Track progress through the current batch of files. They are reset on each call to
	 * convertFilesToMetaMatrix.
	 */
	private int numberOfFiles;
	private int currentFile;

	public void read(String... files) throws Exception {
		clearResults();


		// A single argument that is a directory loads every xml file in it. Otherwise each
		// argument is treated as a file. Either way all files are merged into one MetaMatrix.
		if (files.length == 1) {
			File fin = new File (files[0]);
			if (fin.isDirectory()) {
				addResult(convertDirectoryToMetaMatrix(fin.getAbsolutePath()));
			} else {
				addResult(convertFilesToMetaMatrix(files));
			}
		} else {
			addResult(convertFilesToMetaMatrix(files));
		}
	}

	/**
	 * Convert all XML files found in the directory dataDir to a single
	 * MetaMatrix.
	 * 
	 * @throws IOException
	 *             if dataDir is not a directory
	 */
	private MetaMatrix convertDirectoryToMetaMatrix(String dataDir)
			throws IOException {
		File dataDirFile = new File(dataDir);
		if (dataDirFile.isDirectory() == false) {
			throw new IOException(
					"Please specify a directory that contains all Personal Brain files.");
		}

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// Case-sensitive and with no dot check: "notes.xml" and "notesxml" both match, but
				// "notes.XML" does not.
				return name.endsWith("xml");
			}
		};

		// File.list returns null on an I/O error. convertFilesToMetaMatrix treats that as no files
		// and returns the empty "Personal Brain" matrix.
		String[] names = dataDirFile.list(filter);
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				names[i] = new File(dataDirFile, names[i]).getPath();
			}
		}
		return convertFilesToMetaMatrix(names);
	}

	private MetaMatrix convertFilesToMetaMatrix(String[] filenames) {
		// One handler serves every file, so thoughts with the same id in different files merge
		// into one node, and all links land in one graph.
		DAREHandler ph = new DAREHandler();
		if (filenames != null) {
			numberOfFiles = filenames.length;
			currentFile = 0;
			while (currentFile < numberOfFiles) {
				doParsing(filenames[currentFile], ph);
				currentFile++;
			}
		}

		MetaMatrix result = ph.getMetaMatrix();
		
		if (result == null) {
            result = new MetaMatrix();
        }
		
		return result;
	}

	/**
	 * Parse a single Personal Brain XML file with the given handler.
	 * 
	 * @param filename
	 *            - The XML file to parse.
	 */
	private void doParsing(String filename, DAREHandler handler) {
		// Errors are reported and swallowed, so the remaining files are still parsed. A SAX error
		// also opens a modal dialog.
		try {
			XMLReader parser = GetPreferredSaxXMLReader
					.GetPreferredXMLReader();

			// Assign our SAXHandler to process events:
			parser.setContentHandler(handler);

			// Open the file and parse it
			parser.parse(new File(filename).toURI().toURL().toExternalForm());
		} catch (IOException e) {
			trace.out("graphMLFilename = " + filename);
			trace.out("IO Exception: " + e.getMessage());
			e.printStackTrace();
		} catch (SAXException e) {
			trace.out("graphMLFilename = " + filename);
			trace.out("SAX Exception: " + e.getMessage());
			JOptionPane.showMessageDialog(null, "An error occurred reading the file\n"
                    + filename + "\nThe XML loader returned the following message:\n" + e.getMessage(),
                    "XML File Error", JOptionPane.ERROR_MESSAGE);
			trace.out("Cause:" + e.getCause());
			e.printStackTrace();
		}

	}

	/**
	 * A DAREHandler collects the thoughts and links of a Personal Brain
	 * document into a single nodeset and network.
	 */
	class DAREHandler extends DefaultHandler implements ErrorHandler {
        static final String NODETYPE="Agent"; 
		private final String TAG_THOUGHT = "Tht";
		private final String TAG_LINK = "Link";

		private MetaMatrix currentMetaMatrix;

		private Nodeset currentNodeset;
		private OrgNode currentNode;
		private Graph currentGraph;


		public DAREHandler() {
			initialize();
		}

		/**
		 * Runs once, in the constructor rather than startDocument, so the nodeset and graph
		 * persist across all files parsed with this handler.
		 */
		private void initialize() {
			currentMetaMatrix = new MetaMatrix("Personal Brain");
			try {
				currentNodeset = currentMetaMatrix.createNodeset(NODETYPE, NODETYPE, 0);
				currentGraph = currentMetaMatrix.createGraph("Brain",
						currentNodeset, currentNodeset);
			} catch (DuplicateNodesetException dne) {
				dne.printStackTrace();
			}catch (DuplicateGraphException dne) {
				dne.printStackTrace();
			}
		}

		public MetaMatrix getMetaMatrix() {
			return currentMetaMatrix;
		}

		/**
		 * Callback for start of an element.
		 */
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if (qName.equalsIgnoreCase(TAG_THOUGHT)) {
				loadThought(attributes);
			} else if (qName.equalsIgnoreCase(TAG_LINK)) {
				loadLink(attributes);
			}
		}

		public void startDocument() {
		}

		protected void endMetaMatrix() {


			currentMetaMatrix.clearDirtyBit();
		}

		public void endDocument() {

		}

		/**
		 * Create or look up the node of a thought and copy the thought's
		 * attributes onto it as properties.
		 */
		void loadThought(Attributes attributes) {
			String id = safeGetValue(attributes, "id");
			String name = safeGetValue(attributes, "name");

			// getOrCreateNode lets a thought seen again in a later file update the existing node
			// instead of failing.
			currentNode = currentNodeset.getOrCreateNode( id);
			currentNode.setTitle(name);

			addThoughtProperties(currentNode, attributes);
		}
        /**
         * Every attribute with a non-empty value, including id and name, is copied as a "String"
         * property under its local name.
         */
        void addThoughtProperties(OrgNode node, Attributes attributes) {
            for (int i = 0; i < attributes.getLength(); i++) {
                String attributeLocalName = attributes.getLocalName(i);
                String strVal = attributes.getValue(i);
                if (!strVal.isEmpty()) {
                    node.addProperty(attributeLocalName, "String", strVal);
                }
            }
        }

		/**
		 * Extract link information to connect the nodes referenced in the link
		 * into a network.
		 */
		// <Link idA="j8p-ksq0-8LQJ" idB="j8p-ksq2-gsIr"
		// utx="2004-02-12T19:09:31.087Z" type="child"/>
		void loadLink(Attributes attributes) {
			String idA = safeGetValue(attributes, "idA");
			String idB = safeGetValue(attributes, "idB");
			String type = safeGetValue(attributes, "type");

			OrgNode a = currentNodeset.getNode(idA);
			OrgNode b = currentNodeset.getNode(idB);

			// The comparison ignores case. For "child", idA="p" and idB="c" give edge c->p. Any
			// other type gives p->c.
			if (type.equalsIgnoreCase("child")) {
				// Switch them around to match MetaMatrix conventions
				currentGraph.addEdge(new Edge(currentGraph, b, a));
			} else {
				currentGraph.addEdge(new Edge(currentGraph, a, b));
			}
		}

		/**
		 * Unlike the outer class's version, newlines are kept as they are.
		 */
		String safeGetValue(Attributes attributes, String key) {
			String test = attributes.getValue(key);
			if (test == null) {
				test = "";
			}
			return test;
		}
	}

}
