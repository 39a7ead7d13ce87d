package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base class for all GraphML parsers, primary purpose to hold the shared
 * constant TAGS.
 * I am using one parser for multiple outputs so you only have to write
 * the start and end and error handling only once.
 * Derived class only need to override the appropriate methods (the names
 * seem to be self-documenting.
 */
abstract class GraphMLHandler extends DefaultHandler implements ErrorHandler {
    // =============================================================
    // public constants
    // =============================================================
    public static final String TAG_GRAPH = "graph";
    public static final String TAG_EDGE = "edge";
    public static final String TAG_NODE = "node";
    // =============================================================
    // protected data members
    // =============================================================
    protected String currentOrganizationFileName = "";
    /**
     * Collects text across every characters call until the next end tag, where it is handed over
     * and cleared.
     */
    protected StringBuilder charactersBuffer = new StringBuilder();
    
    // =============================================================
    // constructors
    // =============================================================
    public GraphMLHandler(final String currentOrganizationFileName) {
        this.currentOrganizationFileName = currentOrganizationFileName;
    }
    // =============================================================
    // public derived methods
    // =============================================================
    /**
     * Receive notification of the beginning of a document.
     * 
     * @throws org.xml.sax.SAXException any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#startDocument()
     */
    public abstract void startDocument() throws SAXException;
    /**
     * Receive notification of the end of a document.
     * 
     * @throws org.xml.sax.SAXException any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#endDocument()
     */
    public abstract void endDocument() throws SAXException;
    /**
     * Receive notification of the start of an element and dispatch it to
     * the matching load method.
     * 
     * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param attributes The attributes attached to the element. If there are no attributes, it shall be an empty Attributes object.
     * @throws org.xml.sax.SAXException any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#startElement()
     */
    public void startElement(final String uri, 
            final String localName, 
            final String qName, 
            final Attributes attributes) 
        throws SAXException {
        // The root graphml element creates the MetaMatrix, so loadMetaMatrix must run before any
        // graph, node or edge handler.
        if (qName.equalsIgnoreCase("graphml")) {
            loadMetaMatrix(attributes);
        } else if(qName.equalsIgnoreCase(TAG_GRAPH)) {
            try {
                loadGraph(attributes);
            } catch (DuplicateGraphException e) {
                // A duplicate graph id stops the parse as a SAXException. A duplicate nodeset only
                // prints a trace, and parsing goes on.
                throw new SAXException(e);
            } catch (DuplicateNodesetException e) {
            	e.printStackTrace();
            }
        } else if(qName.equalsIgnoreCase(TAG_NODE)) {
            loadNode(attributes);
        } else if(qName.equalsIgnoreCase(TAG_EDGE)) {
            loadEdge(attributes);
        } else if(qName.equalsIgnoreCase("key")) {
            loadAttributeKey(attributes);
        } else if(qName.equalsIgnoreCase("data")) {
            // A data element only picks which key applies. Its value arrives as text and is
            // applied when the element ends.
            retrieveAttributeKey(attributes);
        } else if(qName.equalsIgnoreCase("hyperedge") || qName.equalsIgnoreCase("port")) {
        }
    }
    /**
     * Receive notification of the end of an element. Hands the collected
     * character data to loadCharacterData and dispatches to the matching
     * end method.
     * 
     * @param uri The Namespace URI, or the empty string if the element has no Namespace URI or if Namespace processing is not being performed.
     * @param localName The local name (without prefix), or the empty string if Namespace processing is not being performed.
     * @param qName The qualified XML 1.0 name (with prefix), or the empty string if qualified names are not available.
     * @throws org.xml.sax.SAXException any SAX exception, possibly wrapping another exception.
     * @see org.xml.sax.ContentHandler#endElement()
     */
    public void endElement(final String uri, 
            final String localName, 
            final String qName) 
        throws SAXException {
        // Text is flushed before the end dispatch, so loadCharacterData still sees the current
        // node, edge and key. Clearing them first would drop data values.
        if (charactersBuffer.length() > 0) {
            // The text is trimmed, so indentation around a value does not become part of it.
            loadCharacterData(charactersBuffer.toString().trim());
            charactersBuffer.setLength(0);
        }
        if (qName.equalsIgnoreCase("graphml")) {
            endMetaMatrix();
        } else if(qName.equalsIgnoreCase(TAG_GRAPH)) {
            endGraph();
        } else if(qName.equalsIgnoreCase(TAG_NODE)) {
            endNode();
        } else if(qName.equalsIgnoreCase(TAG_EDGE)) {
            endEdge();
        } else if(qName.equalsIgnoreCase("key")) {
            endAttributeKey();
        } else if(qName.equalsIgnoreCase("data")) {
            // The end of data also clears the current key, so the next data element has to name
            // its own key.
            endAttributeKey();
        } else if(qName.equalsIgnoreCase("hyperedge") || qName.equalsIgnoreCase("port")) {
        }
    }
    // =============================================================
    // public methods inherited from ContentHandler
    // =============================================================
    /**
     * Receive notification of character data.
     * 
     * <p>The Parser will call this method to report each chunk of
     * character data.  SAX parsers may return all contiguous character
     * data in a single chunk, or they may split it into several
     * chunks; however, all of the characters in any single event
     * must come from the same external entity, so that the Locator
     * provides useful information.</p>
     * 
     * <p>The application must not attempt to read from the array
     * outside of the specified range.</p>
     * 
     * <p>Individual characters may consist of more than one Java
     * <code>char</code> value.  There are two important cases where this
     * happens, because characters can't be represented in just sixteen bits.
     * In one case, characters are represented in a <em>Surrogate Pair</em>,
     * using two special Unicode values. Such characters are in the so-called
     * "Astral Planes", with a code point above U+FFFF.  A second case involves
     * composite characters, such as a base character combining with one or
     * more accent characters. </p>
     * 
     * <p> Your code should not assume that algorithms using
     * <code>char</code>-at-a-time idioms will be working in character
     * units; in some cases they will split characters.  This is relevant
     * wherever XML permits arbitrary characters, such as attribute values,
     * processing instruction data, and comments as well as in data reported
     * from this method.  It's also generally relevant whenever Java code
     * manipulates internationalized text; the issue isn't unique to XML.</p>
     * 
     * <p>Note that some parsers will report whitespace in element
     * content using the {@link ContentHandler#ignorableWhitespace
     * ignorableWhitespace} method rather than this one (validating parsers
     * <em>must</em> do so).</p>
     * 
     * @param ch The characters from the XML document.
     * @param start The start position in the array.
     * @param length The number of characters to read from the array.
     * 
     * @see #ignorableWhitespace
     * @see org.xml.sax.Locator
     * @see org.xml.sax.InputSource
     */
    public void characters(final char[] ch, final int start, final int length) {
        // Without a buffer, the text is dropped rather than raising an error.
        if (charactersBuffer == null) {
            return;
        }
        // Copies exactly start to start+length, which is the only range a SAX parser allows
        // reading.
        for (int index = start; index < (start + length); index++) {
            charactersBuffer.append(ch[index]);
        }
    }
    // =============================================================
    // public abstract methods by this class that derive from GraphMLHandler
    // =============================================================
    /**
     * Handle the trimmed character data collected for the element that
     * has just ended.
     * @param text the plain text from this node
     */
    abstract void loadCharacterData(final String text);

    protected abstract void endGraph();

    protected abstract void endNodeset();

    protected abstract void endEdge();

    protected abstract void endNode();

    protected abstract void endAttributeKey();

    protected abstract void endMetaMatrix();

    abstract void loadMetaMatrix(final Attributes attributes);

    abstract void loadEdge(final Attributes attributes);

    abstract void loadGraph(final Attributes attributes) throws DuplicateGraphException, DuplicateNodesetException;

    abstract void loadNode(final Attributes attributes);

    abstract void loadAttributeKey(final Attributes attributes);

    abstract void retrieveAttributeKey(final Attributes attributes);

    // =============================================================
    // protected methods
    // =============================================================
    /**
     * Retrieve the value for the attribute with the given name, or an empty string if it does not exist.
     */
    protected String safeGetValue(final Attributes attributes, final String attributeName) {
        // Returns "" rather than null, so callers can call string methods without a null check.
        String retVal;
        retVal = attributes.getValue(attributeName);
        if (retVal == null) {
            retVal = "";
        }
        return retVal;
    }
    /**
     * Reports only whether the attribute exists. The Name argument is not used.
     */
    boolean safeGetValue(final Attributes attributes, final String Name, final String attributeName) {
        return (null != attributes.getValue(attributeName));
    }
    /**
     * Holds one declared GraphML key: its id, name, property type, and an optional default value.
     */
    protected class AttributeKey {
        // =============================================================
        // private data members
        // =============================================================
        private final String id;
        private final String name;
        private final IPropertyIdentity.Type type;
        private String defaultValue;
        // =============================================================
        // constructors
        // =============================================================
        public AttributeKey(final String id, final String name, final String typeName) {
            this.id = id;
            this.name = name;
            type = parsePropertyType(typeName);
        }
        // =============================================================
        // public methods
        // =============================================================
        public String getId() {
            return id;
        }
        public String getName() {
            return name;
        }
        public IPropertyIdentity.Type getType() {
            return type;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        // =============================================================
        // private methods
        // =============================================================
        private IPropertyIdentity.Type parsePropertyType(final String typeName) {
            // The numeric type names map to NUMBER and boolean to CATEGORY_TEXT; string and any
            // other name map to TEXT. The match ignores case.
            IPropertyIdentity.Type type = IPropertyIdentity.Type.TEXT;
            if (typeName.equalsIgnoreCase("float") || typeName.equalsIgnoreCase("double")
                    || typeName.equalsIgnoreCase("int") || typeName.equalsIgnoreCase("long")) {
                type = IPropertyIdentity.Type.NUMBER;
            } else if (typeName.equalsIgnoreCase("boolean")) {
                // Booleans are stored as category text, not as a numeric type.
                type = IPropertyIdentity.Type.CATEGORY_TEXT;
            }
            return type;
        }
    }
}
