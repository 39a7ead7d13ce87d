/*
 * Converts ThingFinder XML reports into MetaMatrix objects, one per file, in the order the file
 * names are given. For each file a ThingFinderHandler receives the SAX events and first builds one
 * "Agent" nodeset and a "Sub-Entity" graph over it. Each entity element becomes a node, found or
 * created by its canonical attribute. Each subentity element becomes another node linked from the
 * entity currently open. The text of doc-property elements is stored as properties of a numbered
 * source identity that the enclosing doc-properties element creates.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.ISourceIdentity;
import edu.cmu.casos.util.FileUtils;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Thing Finder handler for ThingFinder reports
  */
public class GraphImporterThingFinder extends AbstractGraphImporterXML {
	// ==============================================================================
	// public methods
	// ==============================================================================

	/**
	 * reads a list of files
	 */
	@Override
	public void read(final String... fileNames) throws Exception {
		// Results from any earlier read are dropped, so after this call there is exactly one
		// result per file name, because convertToMetaMatrix never returns null.
		clearResults();
		for (String fileName : fileNames) {
			addResult(convertToMetaMatrix(fileName));
		}
	}

	// ==============================================================================
	// private methods
	// ==============================================================================
	private MetaMatrix convertToMetaMatrix(final String m_fileName) {
		// A new handler for each file keeps the nodes, graph and source identities of one report
		// out of the next.
		ThingFinderHandler handler = new ThingFinderHandler(this, m_fileName);
		doParsing(m_fileName, handler);
		MetaMatrix metaMatrix = handler.getMetaMatrix();
		// If the handler has no MetaMatrix, an empty one is returned instead so the file still
		// adds a result.
		if (metaMatrix == null) {
			metaMatrix = new MetaMatrix();
		}
		return metaMatrix;
	}
	
	// ==============================================================================
	// private classes
	// ==============================================================================
	class ThingFinderHandler extends DefaultHandler implements ErrorHandler {
		/**
		 * Node type passed to the single nodeset that initialize creates.
		 */
		static final String NODETYPE = "Agent";
		// ==============================================================================
		// private fields
		// ==============================================================================
		private final String TAG_DOC_PROPERTIES = "inxdoc:doc-properties";
		private final String TAG_DOC_PROPERTY = "inxdoc:doc-property";
		private final String TAG_ENTITY = "entity";
		private final String TAG_SUBENTITY = "subentity";
		private String currentMetaMatrixFileName = "";
		/**
		 * Text gathered for the open doc-property element; it is reset at each doc-property start
		 * and read at its end.
		 */
		private String currentText = "";
		private MetaMatrix currentMetaMatrix;
		private Nodeset currentNodeset;
		/**
		 * Entity element currently open; it is the source of every edge a subentity element
		 * creates, and it is null again after the entity's end tag.
		 */
		private OrgNode currentEntity;
		private OrgNode currentSubEntity;
		private Graph currentGraph;
		/**
		 * qName of the latest start tag, blanked at every end tag, so characters only keeps text
		 * while a doc-property is the most recently opened element.
		 */
		private String currentElementName;
		
		/**
		 * Set at each doc-properties start; every following doc-property adds its property here.
		 */
		private ISourceIdentity currentSourceIdentity;
		private IProperty currentSourceProperty;
		

		// ==============================================================================
		// public methods
		// ==============================================================================
		/** Creates a new instance of ThingFinderHandler */
		public ThingFinderHandler(final GraphImporterThingFinder importer, final String fileName) {
			// Must be set before initialize, which uses it for the MetaMatrix name and file name.
			currentMetaMatrixFileName = fileName;
			initialize();
		}

		// ==============================================================================
		// private methods
		// ==============================================================================
		private void initialize() {
			// create the metamatrix object
			String name = "Thing Finder - " + FileUtils.getFilenameNoExtension(currentMetaMatrixFileName);
			currentMetaMatrix = new MetaMatrix(name);		
			currentMetaMatrix.setFileName(currentMetaMatrixFileName);
			try {
				// If either call throws, the stack trace is printed and construction goes on with
				// currentNodeset or currentGraph left unset.
				currentNodeset = currentMetaMatrix.createNodeset("Agent", NODETYPE, 0);
				currentGraph = currentMetaMatrix.createGraph("Sub-Entity", currentNodeset, currentNodeset);
			} catch (DuplicateNodesetException e) {
				e.printStackTrace();
			} catch (DuplicateGraphException e) {
				e.printStackTrace();
			}
		}

		/** Get the created metamatrix object from parsing the ThingFinder file */
		public MetaMatrix getMetaMatrix() {
			return currentMetaMatrix;
		}

		// ==============================================================================
		// overridden methods
		// ==============================================================================
		/** Receive notification of the start of an element. @see DefaultHandler#startElement */
		public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
		throws SAXException {
			currentElementName = qName;
			// Tag names match ignoring case; any other element is skipped here, but its name is
			// still kept in currentElementName.
			if (qName.equalsIgnoreCase(TAG_DOC_PROPERTIES)) {
				loadDocProperties(attributes);
			} else if (qName.equalsIgnoreCase(TAG_DOC_PROPERTY)) {
				loadDocProperty(attributes);
			} else if (qName.equalsIgnoreCase(TAG_ENTITY)) {
				loadEntity(attributes);
			} else if (qName.equalsIgnoreCase(TAG_SUBENTITY)) {
				loadSubEntity(attributes);
			}
		}

		/** Receive notification of the end of an element. @see DefaultHandler#endElement */
		public void endElement(final String uri, final String localName, final String qName) throws SAXException {
			if (qName.equalsIgnoreCase(TAG_DOC_PROPERTIES)) {
				endDocProperties();
			} else if (qName.equalsIgnoreCase(TAG_DOC_PROPERTY)) {
				endDocProperty();
			} else if (qName.equalsIgnoreCase(TAG_ENTITY)) {
				endEntity();
			} else if (qName.equalsIgnoreCase(TAG_SUBENTITY)) {
				endSubEntity();
			}
			// Cleared so that text after a closed child element is not taken as doc-property text.
			currentElementName = "";
		}

		/** Receive notification of character data. @see DefaultHandler#characters */
		public void characters(final char[] ch, final int start, final int length) {
			// A parser may split text into several chunks, which are joined into the property
			// value.
			if (currentElementName.equalsIgnoreCase(TAG_DOC_PROPERTY)) {
				// A parser may deliver the text in several chunks, so each chunk is appended
				// rather than assigned.
				currentText += new String(ch, start, length);
			}
		}

		/** Receive notification of the beginning of a document. @see DefaultHandler#startDocument */
		public void startDocument() {

		}

		protected void endEntity() {
			currentEntity = null;
		}

		protected void endSubEntity() {
			currentSubEntity = null;
		}

		protected void endMetaMatrix() {
			currentMetaMatrix.clearDirtyBit();
		}

		void loadDocProperties(final Attributes attributes) {
			// The id is one past the current count, so with 2 identities already present the new
			// one is "3".
			Integer id = currentMetaMatrix.getSourceIdentityCount() + 1; 
			currentSourceIdentity = currentMetaMatrix.getOrCreateSourceIdentity(id.toString());
		}

		void loadDocProperty(final Attributes attributes) {
			// A missing name attribute yields the empty string as the property name.
			final String name = safeGetValue(attributes, "name");
			currentText = "";
			// Relies on an earlier doc-properties start having set currentSourceIdentity.
			currentSourceProperty = currentSourceIdentity.getOrCreateProperty(name, IPropertyIdentity.Type.CATEGORY_TEXT, false);
		}

		void endDocProperty() {
			// currentText is cleared at each doc-property start, so it holds this property's text.
			currentSourceProperty.setValue(currentText);
		}

		void endDocProperties() {
		}

		void loadEntity(final Attributes attributes) {
			final String canonical = safeGetValue(attributes, "canonical");

			// Entities with the same canonical value share one node; an entity without the
			// attribute uses the empty-string name.
			currentEntity = currentNodeset.getOrCreateNode(canonical);
			addEntityProperties(currentEntity, attributes);
		}

		void loadSubEntity(final Attributes attributes) {
			final String canonical = safeGetValue(attributes, "canonical");
			
			currentSubEntity = currentNodeset.getOrCreateNode(canonical);		
			addEntityProperties(currentSubEntity, attributes);
			// Links the enclosing entity to this sub-entity with weight 1.0, within the single
			// Sub-Entity graph.
			currentGraph.createEdge(currentEntity, currentSubEntity, 1.0f);
		}

		void addEntityProperties(OrgNode node, Attributes attributes) {
			addNodeProperty(node, attributes, "confidence", "confidence", "Integer");
			// Both entity-type and subentity-type are written to the same "type" property name.
			addNodeProperty(node, attributes, "entity-type", "type", "String");
			addNodeProperty(node, attributes, "subentity-type", "type", "String");
			addNodeProperty(node, attributes, "offset", "offset", "Integer");
			addNodeProperty(node, attributes, "method", "method", "String");
			addNodeProperty(node, attributes, "relevance", "relevance", "Integer");	
			addNodeProperty(node, attributes, "surface", "surface", "String");	
		}

		private void addNodeProperty(OrgNode node, Attributes attributes, String attributeName, String propertyName, String typeName) {
			// Only attributes that are present on the element become node properties; absent ones
			// are skipped without a default.
			String value = attributes.getValue(attributeName);
			if (value != null) {
				node.addProperty(propertyName, IPropertyIdentity.Type.fromString(typeName), value);
			}
		}

		/** Retrieve the value for the attribute with the given name, or an empty string if it does not exist. */
		String safeGetValue(final Attributes attributes, final String attributeName) {
			String retVal;
			retVal = attributes.getValue(attributeName);
			if (retVal == null) {
				retVal = "";
			}
			return retVal;
		}
	}
}
