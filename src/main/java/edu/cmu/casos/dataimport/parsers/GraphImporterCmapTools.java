package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This is a GUI utility for converting CMapTools files into a MetaMatrix
 * objects. <br>
 * <br>
 * CMapTools is a concept mapping tool (See also - <a
 * href="http://www.ihmc.us/cmaptools/cmaptools-info.php">
 * http://www.ihmc.us/cmaptools/cmaptools-info.php</a>).<br>
 * A concept map is a graph of meaningful relationships between concepts, joined
 * by labeled relationships. This utility converts cmap files that are based on
 * XML. cmap files normally end with the suffix ".cmap".
 * 
 * @see AbstractGraphImporterXML
 */
public class GraphImporterCmapTools extends AbstractGraphImporterXML {

	/**
	 * Reads in one or multiple CMapTools (".cmap") documents. The CMap Tools
	 * documents are converted into MetaMatrix objects.
	 * 
	 * @param fileNames
	 *            the names of the CMap Tools files.
	 */
	@Override
	public void read(String... fileNames) throws Exception {
		clearResults();
		for (String fileName : fileNames) {
			MetaMatrix result = convertToMetaMatrix(fileName);
			addResult(result);
		}
	}

	/**
	 * Uses LinkingPhraseHandler, so each linking phrase label becomes its own network rather than
	 * a node.
	 */
	private MetaMatrix convertToMetaMatrix(String fileName) {
		CmapToolsHandler handler = new LinkingPhraseHandler(this, fileName);
		doParsing(fileName, handler);
		MetaMatrix metaMatrix = handler.getMetaMatrix();
		// Falls back to an empty MetaMatrix when no document start was seen and nothing was built.
		if (metaMatrix == null) {
			metaMatrix = new MetaMatrix();
		}
		return metaMatrix;
	}

	/**
	 * Returns "" for a missing attribute and replaces line feeds with spaces, so labels stay on
	 * one line.
	 */
	private String safeGetValue(Attributes attributes, String key) {
		String returnVal = "";
		String value = attributes.getValue(key);
		if (value != null) {
			// strip out line feeds.
			returnVal = value.replace('\n', ' ');
		} 
		return returnVal;
	}

	abstract class CmapToolsHandler extends DefaultHandler implements ErrorHandler {
		abstract MetaMatrix getMetaMatrix();
	}
	
	/**
	 * Builds a single "Concept Map" network in which both concepts and
	 * linking phrases are nodes.
	 */
	class Handler extends CmapToolsHandler {
		static final String NODETYPE = "Knowledge";
		private final String TAG_META_TITLE = "dc:title";
		private final String TAG_META_SUBJECT = "dc:subject";
		private final String TAG_CONCEPT = "concept";
		private final String TAG_LINKING_PHRASE = "linking-phrase";
		private final String TAG_CONNECTION = "connection";
		private String currentMetaMatrixFileName = "";
		private String currentText = "";
		private MetaMatrix currentMetaMatrix;
		private Nodeset conceptNodeset;
		private Graph conceptMap;
		private String currentElementName;

		public Handler(GraphImporterCmapTools parent,
				String currentMetaMatrixFileName) {
			this.currentMetaMatrixFileName = currentMetaMatrixFileName;
		}

		public MetaMatrix getMetaMatrix() {
			return currentMetaMatrix;
		}

		@Override
		public void startDocument() {
			currentMetaMatrix = new MetaMatrix();
			currentMetaMatrix.setFileName(currentMetaMatrixFileName);

			try {
				conceptNodeset = currentMetaMatrix.createNodeset(NODETYPE,
						NODETYPE, 0);
				conceptMap = currentMetaMatrix.createGraph("Concept Map",
						conceptNodeset, conceptNodeset);
			} catch (DuplicateNodesetException e) {
				e.printStackTrace();
			} catch (DuplicateGraphException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void characters(char[] chars, int start, int length) {
			// currentElementName is null until the first startElement, so characters before the
			// root element would fail here.
			if (currentElementName.equalsIgnoreCase(TAG_META_TITLE)
					|| currentElementName.equalsIgnoreCase(TAG_META_SUBJECT)) {
				// Only the last chunk of text is kept. If the parser splits a title into several
				// chunks, the earlier ones are lost.
				currentText = new String(chars, start, length);
			}
		}

		@Override
		public void endDocument() {
			currentMetaMatrix.clearDirtyBit();
		}

		@Override
		public void startElement(String uri, String localName,
				String currentElementName, Attributes attributes)
				throws SAXException {
			this.currentElementName = currentElementName;
			if (currentElementName.equalsIgnoreCase(TAG_CONCEPT)) {
				loadConcept(attributes);
			} else if (currentElementName.equalsIgnoreCase(TAG_LINKING_PHRASE)) {
				loadLinkingPhrase(attributes);
			} else if (currentElementName.equalsIgnoreCase(TAG_CONNECTION)) {
				loadConnection(attributes);
			}
		}

		/**
		 * Loads an OrgNode object.<br>
		 * The node is added as an entity to the MetaMatrix.
		 * 
		 * @param attributes
		 *            the node's attributes
		 */
		private void loadConcept(Attributes attributes) {
			String id = safeGetValue(attributes, "id");
			String label = safeGetValue(attributes, "label");
			conceptNodeset.createNode(id, label);
		}

		/**
		 * Loads an OrgNode object.<br>
		 * The node is added as an entity to the MetaMatrix.
		 * 
		 * @param attributes
		 *            the node's attributes
		 */
		private void loadLinkingPhrase(Attributes attributes) {
			String id = safeGetValue(attributes, "id");
			String label = safeGetValue(attributes, "label");
			conceptNodeset.createNode(id, label);
		}

		/**
		 * Loads an edge.
		 * 
		 * @param attributes
		 *            the edge's attributes.
		 */
		private void loadConnection(Attributes attributes) {
			String fromId = safeGetValue(attributes, "from-id");
			String toId = safeGetValue(attributes, "to-id");
			conceptMap.createEdge(fromId, toId, 1.0f);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase(TAG_META_TITLE)) {
				endMetaTitle();
			} else if (qName.equalsIgnoreCase(TAG_META_SUBJECT)) {
				endMetaSubject();
			}
			// Cleared so that text between elements is not taken as a title or subject.
			currentElementName = "";
		}

		private void endMetaSubject() {
			currentMetaMatrix.addProperty("Subject",
					IPropertyIdentity.Type.TEXT, currentText);
		}

		private void endMetaTitle() {
			currentMetaMatrix.setId(currentText);
		}

	}
	
	/**
	 * Concepts become nodes and each linking phrase becomes a network named by its label. The
	 * edges are built at the end of the document, because a connection can be read before the
	 * phrase it refers to.
	 */
	class LinkingPhraseHandler extends CmapToolsHandler {
		static final String NODETYPE = "Knowledge";
		private final String TAG_META_TITLE = "dc:title";
		private final String TAG_META_SUBJECT = "dc:subject";
		private final String TAG_CONCEPT = "concept";
		private final String TAG_LINKING_PHRASE = "linking-phrase";
		private final String TAG_CONNECTION = "connection";
		private String currentMetaMatrixFileName = "";
		private String currentText = "";
		private MetaMatrix currentMetaMatrix;
		private Nodeset conceptNodeset;
		private String currentElementName;
		/**
		 * Maps linking phrase id to phrase, and is rebuilt for each document.
		 */
		private final Map<String,LinkingPhrase> linkingPhraseMap = new HashMap<String,LinkingPhrase>();

		public LinkingPhraseHandler(GraphImporterCmapTools parent,
				String currentMetaMatrixFileName) {
			this.currentMetaMatrixFileName = currentMetaMatrixFileName;
		}

		public MetaMatrix getMetaMatrix() {
			return currentMetaMatrix;
		}

		@Override
		public void startDocument() {
			// Cleared so that phrases from an earlier document are not added to this one.
			linkingPhraseMap.clear();
			currentMetaMatrix = new MetaMatrix();
			currentMetaMatrix.setFileName(currentMetaMatrixFileName);

			try {
				conceptNodeset = currentMetaMatrix.createNodeset(NODETYPE,
						NODETYPE, 0);
			} catch (DuplicateNodesetException e) {
				e.printStackTrace();
			} 
		}

		@Override
		public void characters(char[] chars, int start, int length) {
			if (currentElementName.equalsIgnoreCase(TAG_META_TITLE)
					|| currentElementName.equalsIgnoreCase(TAG_META_SUBJECT)) {
				currentText = new String(chars, start, length);
			}
		}

		@Override
		public void endDocument() {
			// Edges are created only after all connections are read, when every source and target
			// is known.
			createEdges();
			currentMetaMatrix.clearDirtyBit();
		}

		@Override
		public void startElement(String uri, String localName,
				String currentElementName, Attributes attributes)
				throws SAXException {
			this.currentElementName = currentElementName;
			if (currentElementName.equalsIgnoreCase(TAG_CONCEPT)) {
				loadConcept(attributes);
			} else if (currentElementName.equalsIgnoreCase(TAG_LINKING_PHRASE)) {
				loadLinkingPhrase(attributes);
			} else if (currentElementName.equalsIgnoreCase(TAG_CONNECTION)) {
				loadConnection(attributes);
			}
		}

		/**
		 * Loads an OrgNode object.<br>
		 * The node is added as an entity to the MetaMatrix.
		 * 
		 * @param attributes
		 *            the node's attributes
		 */
		private void loadConcept(Attributes attributes) {
			String id = safeGetValue(attributes, "id");
			String label = safeGetValue(attributes, "label");
			conceptNodeset.createNode(id, label);
		}

		/**
		 * Records a linking phrase under its id; its label later names a
		 * network.
		 * 
		 * @param attributes
		 *            the linking phrase's attributes
		 */
		private void loadLinkingPhrase(Attributes attributes) {
			String id = safeGetValue(attributes, "id");
			String label = safeGetValue(attributes, "label");
			linkingPhraseMap.put(id, new  LinkingPhrase(label));
		}

		/**
		 * Records a connection as a target node of a linking phrase when it
		 * starts at the phrase, otherwise as a source node of the phrase it
		 * ends at.
		 * 
		 * @param attributes
		 *            the connection's attributes.
		 */
		private void loadConnection(Attributes attributes) {
			String fromId = safeGetValue(attributes, "from-id");
			String toId = safeGetValue(attributes, "to-id");
			LinkingPhrase linkPhrase = linkingPhraseMap.get(fromId);
			if (linkPhrase != null) {
				// The target is looked up when the connection is read, so a concept defined later
				// in the file becomes null here.
				linkPhrase.targetNodes.add(conceptNodeset.getNode(toId));
			} else {
				linkPhrase = linkingPhraseMap.get(toId);
				// A connection between two concepts has no phrase at either end and is skipped.
				if (linkPhrase != null) {
					linkPhrase.sourceNodes.add(conceptNodeset.getNode(fromId));
				}
			}
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equalsIgnoreCase(TAG_META_TITLE)) {
				endMetaTitle();
			} else if (qName.equalsIgnoreCase(TAG_META_SUBJECT)) {
				endMetaSubject();
			}
			currentElementName = "";
		}

		private void endMetaSubject() {
			currentMetaMatrix.addProperty("Subject",
					IPropertyIdentity.Type.TEXT, currentText);
		}

		private void endMetaTitle() {
			String id = currentText;
			if (id.endsWith(".cmap")) {
				// A title ending in ".cmap" loses it, for example "map.cmap" becomes "map".
				id = id.substring(0, id.length()-5);
			}
			currentMetaMatrix.setId(id);
		}

		/**
		 * Creates one network per linking phrase label, connecting each of the
		 * phrase's source nodes to each of its target nodes.
		 */
		private void createEdges() {
			for (LinkingPhrase linkingPhrase: linkingPhraseMap.values()) {
				// Phrases that share a label add to the same network.
				Graph graph = currentMetaMatrix.getOrCreateNetwork(linkingPhrase.label, conceptNodeset, conceptNodeset);
				for (OrgNode sourceNode: linkingPhrase.sourceNodes) {
					for (OrgNode targetNode: linkingPhrase.targetNodes) {
						// no self-referential nodes.
						if (sourceNode != targetNode) {
							// Every source is joined to every target, so 2 sources and 3 targets
							// give 6 edges.
							graph.createEdge(sourceNode, targetNode);
						}
					}				
				}
			}
		}
		
		/**
		 * The source and target nodes connected through one linking phrase.
		 */
		private class LinkingPhrase {
			final String label;
			List<OrgNode> sourceNodes = new ArrayList<OrgNode>();
			List<OrgNode> targetNodes = new ArrayList<OrgNode>();
			
			LinkingPhrase(String label) {
				this.label = label;
			}
			
		}
		
	}
}
