/*
 * Routes SAX events for GraphML to abstract hooks that a subclass uses to build its model.
 * startElement maps element names to load hooks, ignoring case. endElement first hands over the
 * text buffered since the last element boundary and then calls the matching end hook. Attribute
 * keys are parsed here into AttributeKey objects that hold a property type. hyperedge and port
 * elements, like any unknown element, cause no call at all.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class to handle parsing organization GraphML files.
 *
 */
abstract class GraphMLHandler extends DefaultHandler implements ErrorHandler {
  protected String currentOrganizationFileName = "";

  /**
   * Collects the text that characters delivers in pieces and is emptied at every closing tag.
   */
  protected StringBuilder charactersBuffer = new StringBuilder();


  public GraphMLHandler(String newOrganizationFileName) {
    currentOrganizationFileName = newOrganizationFileName;
  }

  /**
   * Both document callbacks are redeclared abstract, so each subclass has to define them, even as
   * empty methods.
   */
  @Override
  public abstract void startDocument() throws SAXException;
  @Override
  public abstract void endDocument() throws SAXException;

  @Override
  public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
    if(qName.equalsIgnoreCase("graphml")) {
      loadMetaMatrix(atts);
    } else if(qName.equalsIgnoreCase("graph")) {
      try {
        loadGraph(atts);
      } catch (DuplicateGraphException e) {
        // A duplicate graph stops the parse, because the SAXException propagates out of the
        // reader.
        throw new SAXException(e);
      } catch (DuplicateNodesetException e) {
        // A duplicate nodeset is only printed, and parsing continues with whatever state loadGraph
        // left.
        e.printStackTrace();
      }
    } else if(qName.equalsIgnoreCase("node")) {
      loadNode(atts);
    } else if(qName.equalsIgnoreCase("edge")) {
      loadEdge(atts);
    } else if(qName.equalsIgnoreCase("key")) {
      // Determine type of data in advance for parsing on the way
      loadAttributeKey(atts);
    } else if (qName.equalsIgnoreCase("data")) {
      // Retrieve the type of the current data being loaded
      retrieveAttributeKey(atts);
    } else if (qName.equalsIgnoreCase("hyperedge")) {
    } else if (qName.equalsIgnoreCase("port")) {
    }
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
    // The text is delivered before the end hook runs, so </data> passes its value while the key
    // selected at <data> is still current; calling the hooks first would discard every value.
    if(charactersBuffer.length() > 0) {
      loadCharacterData(charactersBuffer.toString().trim());
      charactersBuffer.setLength(0);
    }

    if(qName.equalsIgnoreCase("graphml")) {
      endMetaMatrix();
    } else if(qName.equalsIgnoreCase("graph")) {
      endGraph();
    } else if(qName.equalsIgnoreCase("node")) {
      endNode();
    } else if(qName.equalsIgnoreCase("edge")) {
      endEdge();
    } else if(qName.equalsIgnoreCase("key")) {
      endAttributeKey();
    } else if(qName.equalsIgnoreCase("data")) {
      // Closing a data element clears the key selected at <data>, so later text inside the same
      // node or edge is not stored under it.
      endAttributeKey();
    } else if (qName.equalsIgnoreCase("hyperedge")) {
    } else if (qName.equalsIgnoreCase("port")) {
    }
  }

  /**
   * A text node may arrive in several calls, so the chunks are appended and handed over only at
   * the next closing tag.
   */
  @Override
  public void characters(char ch[], int start, int length) {
    if(charactersBuffer != null) {
      for(int i = start; i < start + length; i++) {
        charactersBuffer.append(ch[i]);
      }
    }
  }

  abstract void loadCharacterData(String characters);
  protected abstract void endMetaMatrix();
  protected abstract void endGraph();
  protected abstract void endNodeset();
  protected abstract void endEdge();
  protected abstract void endNode();
  protected abstract void endAttributeKey();
  abstract void loadMetaMatrix(Attributes atts);
  abstract void loadEdge(Attributes atts);
  abstract void loadGraph(Attributes atts) throws DuplicateGraphException, DuplicateNodesetException;
  abstract void loadNode(Attributes atts);
  abstract void loadAttributeKey(Attributes atts);
  abstract void retrieveAttributeKey(Attributes atts);

  /**
   * Returns "" instead of null for a missing attribute, so callers can call length() or
   * equalsIgnoreCase() on the result without a null check.
   */
  protected String safeGetValue(Attributes atts, String identifier) {
    String value = atts.getValue(identifier);
    if(value == null) {
      value = "";
    }
    return value;
  }
  
  /**
   * Reports only whether the attribute is present; localName is ignored.
   */
  boolean safeGetValue(Attributes attributes, @SuppressWarnings("unused") String localName, String identifier) {
	  boolean safe = (null != attributes.getValue(identifier));
	  return safe;
  }

  /**
   * Internal class which stores information about a XML key element.
   */
  protected class AttributeKey {
    private final String id;
    private final String name;
    /**
     * Derived once in the constructor from the attr.type text.
     */
    private final IPropertyIdentity.Type type;
    private String defaultValue;

    public AttributeKey (String id, String name, String type) {
      this.id = id;
      this.name = name;
      this.type = parsePropertyType(type);
    }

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

    /**
     * Parses the string and returns a property identity type.
     * Returns IPropertyIdentity.Type.TEXT if an unrecognizable property identity is received.
     *
     * @param chunk the property identity as a string literal of the property
     */
    private IPropertyIdentity.Type parsePropertyType(String chunk) {
      // For example, "Double" or "LONG" give NUMBER and "Boolean" gives CATEGORY_TEXT; an empty
      // string, as safeGetValue returns for a missing attr.type, gives TEXT.
      IPropertyIdentity.Type returnType = IPropertyIdentity.Type.TEXT;

      // Only the numeric types and "boolean" are recognised; string and anything else become
      // TEXT.
      if (chunk.equalsIgnoreCase("float") || chunk.equalsIgnoreCase("double")
          || chunk.equalsIgnoreCase("int") || chunk.equalsIgnoreCase("long")) {
        returnType = IPropertyIdentity.Type.NUMBER;
      } else if (chunk.equalsIgnoreCase("boolean")) {
        returnType = IPropertyIdentity.Type.CATEGORY_TEXT;
      }

      return returnType;
    }

  }
}
