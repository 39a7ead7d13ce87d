/*
 * Imports ThingFinder entity markup into one MetaMatrix per input file. For each file, read
 * creates a ThingFinderHandler, which first builds a MetaMatrix holding one Agent nodeset and one
 * Sub-Entity graph over it. It then receives SAX callbacks. Document-property blocks become
 * numbered Source records with string properties. Entity and subentity tags become nodes, found or
 * created by their canonical label, and carry their attributes as properties. Each subentity is
 * linked to the entity that encloses it. The handler keeps the current entity, source and property
 * in fields between start and end callbacks, so correct tag nesting matters.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Source;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parser for ThingFinder marked up data.
 *
 */
public class GraphImporterThingFinder extends GraphImporterXML {

	/**
	 * Previous results are cleared first, then one MetaMatrix is added per file in argument order;
	 * a file that fails to parse still contributes whatever the handler had built.
	 */
	public void read(final String... filenames) throws Exception {

		this.clearResults();
		for (final String filename: filenames) {
			this.addResult(convertToMetaMatrix(filename));
		}
	}

	/**
	 * Converts the given XML file to a MetaMatrix and returns that MetaMatrix.
	 */
	private MetaMatrix convertToMetaMatrix(String filename) {
		ThingFinderHandler gmlh = new ThingFinderHandler(this, filename);
		// do the parsing
		doParsing(filename, gmlh);
		// doParsing swallows errors, so this may be a partly filled MetaMatrix; the null check
		// makes sure a MetaMatrix is always returned.
		MetaMatrix result = gmlh.getMetaMatrix();
		if (result == null) {
			result = new MetaMatrix();
		}
		return result;
	}

	/**
	 * Document handler implements org.xml.sax.ContentHandler interface.
	 */
	class ThingFinderHandler extends DefaultHandler implements ErrorHandler {

		/**
		 * Entities and subentities alike become nodes of this single nodeset type.
		 */
		final static String NODETYPE = "Agent";

		// element constants
        private final String TAG_DOC_PROPERTIES = "inxdoc:doc-properties";
        private final String TAG_DOC_PROPERTY = "inxdoc:doc-property";
        private final String TAG_ENTITY = "entity";
        private final String TAG_SUBENTITY = "subentity";

        // - - - - - - - - - - - - - - - - - - - - - - -
        // Variables
        // - - - - - - - - - - - - - - - - - -
        private String currentMetaMatrixFileName = "";
        /**
         * Text accumulated across characters callbacks for the currently open doc-property
         * element.
         */
        private String currentText = "";
        private MetaMatrix currentMetaMatrix;
        private Nodeset currentNodeset;
        private OrgNode currentEntity;
        private OrgNode currentSubEntity;
        private Graph currentGraph;
        /**
         * Set on every start tag and reset to empty on every end tag, so text is gathered only
         * while no child element has opened or closed inside a doc-property.
         */
        private String currentElementName;
        private Source currentSource;
        private IProperty currentSourceProperty;

        // - - - - - - - - - - - - - - - - - - - - - - -
        // Constructors
        // - - - - - - - - - - - - - - - - - - -
        public ThingFinderHandler(GraphImporterThingFinder handler, String filename) {
            currentMetaMatrixFileName = filename;
            initialize();
        }

        // - - - - - - - - - - - - - - - - - - - - - - -
        // Methods
        // - - - - - - - - - - - - - -
        private void initialize() {
            String title = "Thing Finder - " + FileUtils.getFilenameNoExtension(currentMetaMatrixFileName);
            currentMetaMatrix = new MetaMatrix (title);
            currentMetaMatrix.setFileName (currentMetaMatrixFileName);
            try {
	            // The nodeset and graph are created once per handler; if creation throws, the
	            // exception is only printed and the fields stay null.
	            currentNodeset = currentMetaMatrix.createNodeset(NODETYPE, NODETYPE, 0);
	            currentGraph = currentMetaMatrix.createGraph("Sub-Entity", currentNodeset, currentNodeset);
            } catch (DuplicateNodesetException e) {
            	// 	TODO: Fix this handler
            	e.printStackTrace();
            } catch (DuplicateGraphException e) {
            	// TODO: Fix this handler
            	e.printStackTrace();
            }
        }

        /**
        * Returns the extracted MetaMatrix.
        * 
        * @return extracted MetaMatrix.
        */
        public MetaMatrix getMetaMatrix() {
            return currentMetaMatrix;
        }

        public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
                throws SAXException {

            currentElementName = qName;
            if (qName.equalsIgnoreCase (TAG_DOC_PROPERTIES)) {
                loadDocProperties(attrs);
            } else if (qName.equalsIgnoreCase (TAG_DOC_PROPERTY)) {
            	loadDocProperty(attrs);
            } else if (qName.equalsIgnoreCase (TAG_ENTITY)) {
                loadEntity(attrs);
            } else if (qName.equalsIgnoreCase (TAG_SUBENTITY)) {
            	loadSubEntity(attrs);
            }
        }

        public void endElement(String namespaceURI, String sName, String qName) throws SAXException {
            if (qName.equalsIgnoreCase (TAG_DOC_PROPERTIES)) {
                endDocProperties();
            } else if (qName.equalsIgnoreCase (TAG_DOC_PROPERTY)) {
                endDocProperty();
            } else if (qName.equalsIgnoreCase (TAG_ENTITY)) {
            	endEntity();
            } else if (qName.equalsIgnoreCase (TAG_SUBENTITY)) {
            	endSubEntity();
            }

            // Clearing the name after each end tag stops trailing text, such as whitespace between
            // siblings, from being added to the last property.
            currentElementName = "";
        }

        public void characters(char[] ch, int start, int length) {
            // Appends rather than assigns, because SAX can split one property value over several
            // callbacks.
            if (currentElementName.equalsIgnoreCase(TAG_DOC_PROPERTY)) {
                currentText += new String(ch, start, length);
            }
        }

        public void startDocument() {
        }

        protected void endEntity () {
        	currentEntity = null;
        }

        protected void endSubEntity () {
        	currentSubEntity = null;
        }

        protected void endMetaMatrix() {
            currentMetaMatrix.clearDirtyBit();
        }

        void loadDocProperties(Attributes attrs) {
            // Sources are numbered from the current count, so the first block in an empty
            // MetaMatrix gets identity "1" and the next gets "2".
            Integer entityID = (currentMetaMatrix.getSourceCount() + 1);
            currentSource = (Source) currentMetaMatrix.getOrCreateSourceIdentity(entityID.toString());
        }

        void loadDocProperty (Attributes attrs) {
            String name = safeGetValue(attrs, "name");
            // Resetting here keeps each property's text separate from the previous one's, since
            // currentText is shared.
            currentText = "";
            currentSourceProperty = currentSource.addProperty (name, "String", "");
        }

        void endDocProperty () {
            // Runs at the end tag, once all chunks of the value have been appended.
            currentSourceProperty.setValue(currentText);
        }

        void endDocProperties () {
            // The source is added only when its whole properties block closes, after all of its
            // properties are filled in.
            currentMetaMatrix.addSource(currentSource);
        }

        void loadEntity(Attributes attrs) {
        	String label = safeGetValue(attrs, "canonical");
        	// getOrCreateNode makes repeated canonical labels resolve to the same node, so a name
        	// mentioned several times yields one node carrying the properties of each mention.
        	currentEntity = currentNodeset.getOrCreateNode(label);
        	addEntityProperties(currentEntity, attrs);
        }

        /**
         * Creates a SubEntity node and connects it to the current Entity.
         */
        void loadSubEntity(Attributes attrs) {
        	String label = safeGetValue(attrs, "canonical");
        	currentSubEntity = currentNodeset.getOrCreateNode(label);
        	addEntityProperties(currentSubEntity, attrs);
        	// Relies on an enclosing entity element having set currentEntity; each subentity adds
        	// an edge of weight 1.0 from that entity to itself.
        	currentGraph.createEdge(currentEntity, currentSubEntity, 1.0f);
        }

        /**
         * Adds all properties associated with the Entity or SubEntity.
         */
        void addEntityProperties(OrgNode entity, Attributes attrs) {
        	this.addNodeProperty(entity,  attrs,  "confidence",  "confidence",  "Integer");
        	// Both entity-type and subentity-type are stored under the single property name type,
        	// so whichever attribute is present sets it.
        	this.addNodeProperty(entity,  attrs,  "entity-type", "type",        "String");
        	this.addNodeProperty(entity,  attrs,  "subentity-type", "type",     "String");
        	this.addNodeProperty(entity,  attrs,  "offset",      "offset",      "Integer");
        	this.addNodeProperty(entity,  attrs,  "method",      "method",      "String");
        	this.addNodeProperty(entity,  attrs,  "relevance",   "relevance",   "Integer");
        	this.addNodeProperty(entity,  attrs,  "surface",     "surface",     "String");
        }

        /**
         * Adds the given attribute to the node as the specified property. Does nothing if
         * the value of the attribute is null.
         */
        private void addNodeProperty(OrgNode node, Attributes attrs, String attr, String propName, String propType) {
        	// Absent attributes are skipped instead of being stored as empty values.
        	String value = attrs.getValue(attr);
        	if (value != null) {
        		node.addProperty(propName,  propType,  value);
        	}
        }

        String safeGetValue(Attributes attrs, String key) {

            String result = attrs.getValue(key);

            if (result == null) {
                result = "";
            }

            return result;
        }
    }
}
