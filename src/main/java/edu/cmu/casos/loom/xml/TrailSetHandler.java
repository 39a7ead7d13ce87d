package edu.cmu.casos.loom.xml;

import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.dynetml.DynetmlElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A XML content handler for TrailSet files 
 *
 */
public class TrailSetHandler extends StackedHandler implements XMLWritable {
  private TrailSet trailSet;
  private HashMap<String, Nodeset> nodesetMap = new HashMap<String, Nodeset>();

  int nodeCount = 0;
  int nodesetCount = 0;

  OrgNode currentNode;

  public void setNodeSetMap(HashMap<String, Nodeset> nodesetMap) {
    this.nodesetMap = nodesetMap;
  }
  /**
   * Get the resulting TrailSet 
   * @return the constructed TrailSet
   */
  public TrailSet getTrailSet() {
    return trailSet;
  }

  public void setTrailSet(TrailSet trailSet_) {
    this.trailSet = trailSet_;
  }

  /* (non-Javadoc)
   * @see edu.cmu.casos.loom.xml.StackedHandler#popHandler()
   */
  @Override
  public void popHandler() {
    // Trails are added to the set only when their handler is popped, that is at the closing Trail
    // tag.
    if (childHandler instanceof TrailHandler) {
      TrailHandler th = (TrailHandler) childHandler;
      trailSet.addTrail(th.getTrail());
    }
    super.popHandler();
  }

  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (childHandler != null) {
      childHandler.startElement(uri, localName, qName, attributes);
      return;
    }
    if (qName.equalsIgnoreCase("TrailSet")) {
      /*
       *read metadata for TrailSet, including the id of the MetaMatrix,
       *the type of locations nodeset and the type of subjects nodeset.
       */
      String id = attributes.getValue("id");
      String subjectsNodesetType = attributes
          .getValue("subjectType");
      // Nodesets are keyed by their type string, so the subjects and the locations share one
      // nodeset when both attributes name the same type.
      if (!nodesetMap.containsKey(subjectsNodesetType))
      {
        nodesetMap.put(subjectsNodesetType, new Nodeset(subjectsNodesetType, NodesetType
            .parse(subjectsNodesetType)));
      }
      Nodeset subjects = nodesetMap.get(subjectsNodesetType);

      String locationsNodesetType = attributes
          .getValue("locationType");
      if (!nodesetMap.containsKey(locationsNodesetType))
      {
        nodesetMap.put(locationsNodesetType, new Nodeset(locationsNodesetType, NodesetType
            .parse(locationsNodesetType)));
      }
      Nodeset locations = nodesetMap.get(locationsNodesetType);
      this.trailSet = new TrailSet(id, subjects, locations);
    }

    else if (qName.equalsIgnoreCase("Trail")) {
      //pushes a handler for the Trail 
      TrailHandler trailHandler = new TrailHandler();
      trailHandler.setSubjects(trailSet.getSubjects());
      trailHandler.setLocations(trailSet.getLocations());
      pushHandler(trailHandler);
      this.childHandler.startElement(uri, localName, qName, attributes);
    }

    else if (qName.equalsIgnoreCase(DynetmlElement.TAG_NODESET.getElementName())) {
      try {
        // Nodeset elements only adjust the set's existing subjects or locations, so TrailSet must
        // already have been read.
        assert(trailSet != null);
        loadNodeSet(attributes);
      } catch (DuplicateNodesetException e) {
        e.printStackTrace();
        throw new SAXException (e);
      }
    }

    else if (qName.equalsIgnoreCase(DynetmlElement.TAG_NODE.getElementName())) {
      loadNode(attributes);
    }

    else if (localName.equalsIgnoreCase(DynetmlElement.TAG_PROPERTY.getElementName())) {
      loadProperty(attributes);
    }

    else if (localName.equalsIgnoreCase(DynetmlElement.TAG_PROPERTY_IDENTITY.getElementName())) {
      loadPropertyIdentity(attributes);
    }
  }

  /**
   * Read an attribute named x from attributes
   * 
   * @param attributes
   *          SAX parameter
   * @param attribute
   *          attribute name
   * @return a trimmed value for the attribute
   */
  String safeGetValue(Attributes attributes, DynetmlElement attribute) {
    // A missing attribute becomes the empty string, so callers test for emptiness instead of null.
    String valueString = attributes.getValue(attribute.getElementName());
    return  valueString == null ? "" : valueString.trim();
  }

  /**
   * Looks up a node among the subjects and locations of the trail set.
   * 
   * @param id
   *          the id of the node to find
   * @return the found node or null if there is no corresponding node
   */
  public OrgNode getNode(String id) {
    OrgNode node = trailSet.getSubjects().getNode(id);
    if (node != null)
      return node;

    node = trailSet.getLocations().getNode(id);
    if (node != null)
      return node;

    return null;

  }

  /**
   * Sets the current node for the property elements that follow; an id matching no subject or
   * location leaves it null.
   */
  void loadNode(Attributes attributes) {
    nodeCount += 1;
    String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
    String title = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TITLE);

    // An empty title falls back to the node id.
    if (title.length() == 0)
      title = id;

    currentNode = getNode(id);
    if (currentNode != null)
      currentNode.setTitle(title);
  }
  
  void loadProperty(Attributes attributes) throws SAXException {
    String name = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_NAME);
    String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);

		// If there is no id for the property, use the name as the id
		if (id.isEmpty()) {
			id = name;
		}

		// Reject element without id
		if (id.isEmpty()) {
			throw new SAXException("Property ID cannot be empty");
		}

		// A property before any matching node is ignored.
		if (currentNode == null) {
			return;
		}
		IPropertyIdentity propertyIdentity = currentNode.getContainer()
				.getPropertyIdentity(id);
		// Not found, create property identity
		if (propertyIdentity == null) {
			try {
				String typeString = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE);

				// An unknown property identity is created on the fly from the element's type
				// attribute, not as single-valued.
				propertyIdentity = currentNode
						.getContainer()
						.getOrCreatePropertyIdentity(id,
								IPropertyIdentity.Type.fromString(typeString),
								false);
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}

		// Get the property value
		String value = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_VALUE);

		// Skip properties without a value
		if (value.isEmpty())
			return;

		if (currentNode != null)
			currentNode.addProperty(propertyIdentity, value);
	}
  
  void loadPropertyIdentity(Attributes attributes) throws SAXException {
		String name = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_NAME);
		String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);

		// If there is no id for the property identity, use the name as the id
		if (id.isEmpty()) {
			id = name;
		}

		// Reject element without id
		if (id.isEmpty()) {
			throw new SAXException("Property identity ID cannot be empty");
		}

		IPropertyIdentity.Type type = IPropertyIdentity.Type
				.fromString(safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE));
		String singleValuedString = safeGetValue(attributes,
				DynetmlElement.ATTRIBUTE_SINGLE_VALUED);

		boolean singleValued = false;
		// Without the attribute the identity defaults to multi-valued.
		if (!singleValuedString.isEmpty()) {
			singleValued = Boolean.parseBoolean(singleValuedString);
		}

		// A property identity before any matching node is ignored.
		if (currentNode == null) {
			return;
		}
		IPropertyIdentity existPropertyIdentity = currentNode.getContainer()
				.getPropertyIdentity(id);

		// Stop parsing if there is another property identity with the same id.
		if (existPropertyIdentity != null) {
			throw new SAXException("The PropertyIdentity with id " + id
					+ " already exists in the container");
		}

		PropertyIdentity propertyIdentity = new PropertyIdentity(id, type,
				singleValued);
		currentNode.getContainer().addPropertyIdentity(propertyIdentity);
	}
  
  void loadNodeSet(Attributes attributes) throws DuplicateNodesetException {
    nodesetCount += 1;
    String name = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_NAME);
    String type = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE);
    // Set subjects or locations depending on name
    Nodeset locations = trailSet.getLocations();
    // A name matching neither the locations nor the subjects id is ignored, and locations are
    // checked first when both match.
    if (locations.getId().equals(name)) {
      locations.setType(type);
    } else {
      Nodeset subjects = trailSet.getSubjects();
      if (subjects.getId().equals(name))
      {
        subjects.setType(type);
      }
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (childHandler != null) {
      childHandler.endElement(uri, localName, qName);
      return;
    }
    if (qName.equalsIgnoreCase("trailSet") && parentHandler!=null) 
      parentHandler.popHandler();

  }

  /* (non-Javadoc)
   * @see edu.cmu.casos.loom.xml.XMLWritable#writeXML(javax.xml.stream.XMLStreamWriter)
   */
  @Override
  public void writeXML(XMLStreamWriter writer) throws XMLStreamException {
    writer.writeStartElement("TrailSet");
    // The subject and location types written here are the nodeset ids, which are the keys read
    // back from subjectType and locationType.
    writer.writeAttribute("id", trailSet.getId());
    writer.writeAttribute("locationType", trailSet.getLocations().getId());
    writer.writeAttribute("subjectType", trailSet.getSubjects().getId());

    TrailHandler trailHandler = new TrailHandler();
    for (Trail trail : trailSet.getTrails()) {
      trailHandler.setTrail(trail);
      trailHandler.writeXML(writer);
    }
    // Nodesets follow the trails so that, when read back, node and property elements refer to
    // subjects and locations already created by the trails.
    MetaMatrixWriter.writeNodeset(trailSet.getSubjects(), writer);
    MetaMatrixWriter.writeNodeset(trailSet.getLocations(), writer);
    writer.writeEndElement();
  }

}
