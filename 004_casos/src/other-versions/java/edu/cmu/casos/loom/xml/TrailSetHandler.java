/*
 * Reads a TrailSet document, made of its trails plus nodeset, node and property metadata for the
 * subject and location nodesets, and writes the same structure back. The opening TrailSet tag
 * creates the TrailSet and its two nodesets, reusing nodesets already in nodesetMap by id. Each
 * trail element goes to a TrailHandler whose finished Trail is added to the set when it pops. A
 * node element sets currentNode, which the property and propertyIdentity elements after it attach
 * to. The TrailSet tag must come first, since the other elements read trailSet.
 */
package edu.cmu.casos.loom.xml;

import com.megginson.sax.DataWriter;

import edu.cmu.casos.loom.model.Trail;
import edu.cmu.casos.loom.model.TrailSet;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentityContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class TrailSetHandler extends StackedHandler implements XMLWritable {
  private TrailSet trailSet;
  /**
   * Nodesets keyed by id; passing one map through setNodeSetMap lets several trail sets with the
   * same subjectType or locationType share one Nodeset object.
   */
  private HashMap<String, Nodeset> nodesetMap = new HashMap<String, Nodeset>();
  /**
   * Counts of node and nodeset elements seen; nothing here reads them.
   */
  int nodeCount = 0;
  int nodesetCount = 0;

  /**
   * Node named by the latest node element, or null if that id was in neither nodeset; later
   * property elements attach to it.
   */
  OrgNode currentNode;

  public void setNodeSetMap(HashMap<String, Nodeset> nodesetMap ) {
    this.nodesetMap = nodesetMap;
  }

  public TrailSet getTrailSet() {
    return trailSet;
  }

  public void setTrailSet(TrailSet trailSet) {
    this.trailSet = trailSet;
  }

  public void popHandler() {
    if (childHandler instanceof TrailHandler) {
      Trail trail = ((TrailHandler) childHandler).getTrail();
      trailSet.addTrail(trail);
    }
    super.popHandler();
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
    if (childHandler != null) {
      childHandler.startElement(uri, localName, qName, attributes);
    } else {
      if (qName.equalsIgnoreCase("TrailSet")) {
        String tsID = attributes.getValue("id");
        String subjectsId = attributes.getValue("subjectType");
        Nodeset subjects;
        // If subjectType and locationType are both "place", the second lookup finds the nodeset
        // just stored, so one Nodeset serves as both subjects and locations.
        if (nodesetMap.containsKey(subjectsId)) {
          subjects = nodesetMap.get(subjectsId);
        } else {
          subjects = new Nodeset(subjectsId, subjectsId, null);
          nodesetMap.put(subjectsId, subjects);
        }
        String locationsId = attributes.getValue("locationType");
        Nodeset locations;
        if (nodesetMap.containsKey(locationsId)) {
          locations = nodesetMap.get(locationsId);

        } else {
          locations = new Nodeset(locationsId, locationsId, null);
          nodesetMap.put(locationsId, locations);
        }
        trailSet = new TrailSet(tsID, subjects, locations);
      } else if (qName.equalsIgnoreCase("Trail")) {
        TrailHandler th = new TrailHandler();
        // Every trail gets the trail set's own nodesets, so all trails' subject nodes land in one
        // subjects nodeset.
        th.setSubjects(trailSet.getSubjects());
        th.setLocations(trailSet.getLocations());
        pushHandler(th);
        childHandler.startElement(uri, localName, qName, attributes);
      } else if (qName.equalsIgnoreCase("nodeset") || qName.equalsIgnoreCase("nodeclass")) {
        try {
          assert trailSet != null;
          loadNodeSet(attributes);
        } catch (DuplicateNodesetException dne) {
          dne.printStackTrace();
          throw new SAXException(dne);
        }
      } else if (qName.equalsIgnoreCase("node")) {
        loadNode(attributes);
      } else if (localName.equalsIgnoreCase("property")) {
        loadProperty(attributes);
      } else if (localName.equalsIgnoreCase("propertyIdentity")) {
        loadPropertyIdentity(attributes);
      }
    }
  }

  /**
   * Returns the attribute trimmed, or "" when it is absent, e.g. " 12 " gives "12"; callers
   * therefore test for empty instead of null.
   */
  String safeGetValue(Attributes attributes, String name){
    String retval = "";
    String val = attributes.getValue(name);
    if(val == null){
      return retval;
    }
    else{
      retval = val.trim();
    }
    return retval;
  }

  /**
   * Subjects are searched first, so an id present in both nodesets resolves to the subject node;
   * the result is null if the id is in neither.
   */
  public OrgNode getNode(String nodeId){
    OrgNode node = trailSet.getSubjects().getNode(nodeId);
    if(node != null){
      return node;
    }
    else{
      node = trailSet.getLocations().getNode(nodeId);
    }
    return node;
  }

  /**
   * A node element only retitles a node that already exists; an unknown id creates nothing and
   * sets currentNode to null, so the properties after it are dropped. A missing or blank title
   * falls back to the id.
   */
  void loadNode(Attributes attributes){
    nodeCount++;
    String nodeId = safeGetValue(attributes, "id");
    String title = safeGetValue(attributes, "title");
    if(title.length() == 0){
      title = nodeId;
    }
    currentNode = getNode(nodeId);
    if(currentNode != null){
      currentNode.setTitle(title);
    }
  }

  void loadProperty(Attributes attributes) throws SAXException{
    String name = safeGetValue(attributes, "name");
    String id = safeGetValue(attributes, "id");
    if(id.isEmpty()){
      //no id try to use name
      id = name;
    }
    if(id.isEmpty()){
      //if the name is also empty id cannot be resolved so throw an error
      throw new SAXException("Property ID cannot be empty");
    }
    // A property before any matching node is ignored.
    if(currentNode == null){
      return;
    }
    // An unknown identity is created in the node's container with the type from the type
    // attribute; any failure there is rethrown as a SAXException.
    IPropertyIdentity propId = currentNode.getContainer().getPropertyIdentity(id);
    if(propId == null){
      try {
        String type = safeGetValue(attributes, "type");
        propId = currentNode.getContainer().getNodePropertyIdentityContainer().getOrCreateIdentity(id, IPropertyIdentity.Type.fromString(type), false);
      } catch (Exception e){
        throw new SAXException(e);
      }
    }
    String value = safeGetValue(attributes, "value");
    // An empty value adds no property, but an identity created just above stays in the container.
    if(value.isEmpty()){
      return;
    }
    if(currentNode != null){
      currentNode.addProperty(propId, value);
    }
  }

  /**
   * Declares a new property identity in the current node's container; declaring an id that already
   * exists throws rather than merging.
   */
  void loadPropertyIdentity(Attributes attributes) throws SAXException{
    String name = safeGetValue(attributes, "name");
    String id = safeGetValue(attributes, "id");
    if(id.isEmpty()){
      //no id try to use name
      id = name;
    }
    if(id.isEmpty()){
      //if the name is also empty id cannot be resolved so throw an error
      throw new SAXException("Property identity ID cannot be empty");
    }
    String type = safeGetValue(attributes, "type");
    IPropertyIdentity.Type propType = IPropertyIdentity.Type.fromString(type);
    boolean singleValued = false;
    String sValued = safeGetValue(attributes, "singleValued");
    if(!sValued.isEmpty()){
      // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes" or "1" mean
      // not single-valued.
      singleValued = Boolean.parseBoolean(sValued);
    }
    // A property identity before any matching node is ignored.
    if(currentNode == null){
      return;
    }
    IPropertyIdentity propId = currentNode.getContainer().getPropertyIdentity(id);
    if(propId != null){
      throw new SAXException("The PropertyIdentity with id " + id + " already exists in the container");
    }
    PropertyIdentityContainer.PropertyIdentity newPropId = new PropertyIdentityContainer.PropertyIdentity(id, propType, singleValued);
    currentNode.getContainer().addPropertyIdentity(newPropId);
  }

  /**
   * Sets the type on whichever of locations or subjects has an id equal to the name attribute,
   * checking locations first; a name that matches neither is ignored.
   */
  void loadNodeSet(Attributes attributes) throws DuplicateNodesetException {
    nodesetCount++;
    String nodesetId = safeGetValue(attributes, "name");
    String type = safeGetValue(attributes, "type");
    Nodeset ns = trailSet.getLocations();
    if (ns.getId().equals(nodesetId)) {
      ns.setType(type);
    } else {
      ns = trailSet.getSubjects();
      if (ns.getId().equals(nodesetId)) {
        ns.setType(type);
      }
    }
  }

  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException {
    if (childHandler != null) {
      childHandler.endElement(uri, localName, qName);
    } else if (qName.equalsIgnoreCase("trailSet")) {
      if (parentHandler != null) {
        parentHandler.popHandler();
      }
    }
  }

  /**
   * Trails are written before the nodesets, so on reading, the trail tags create subject nodes
   * before the node elements look them up to set titles and properties.
   */
  public void writeXML(DataWriter dataWriter) throws SAXException {
    AttributesImpl attributes = new AttributesImpl();
    attributes.addAttribute("", "id", "id", "CDATA", trailSet.getId());
    attributes.addAttribute("", "locationType", "locationType", "CDATA", trailSet.getLocations().getId());
    attributes.addAttribute("", "subjectType", "subjectType", "CDATA", trailSet.getSubjects().getId());
    dataWriter.startElement("", "TrailSet", "TrailSet", attributes);


    TrailHandler th = new TrailHandler();
    for (Trail t : trailSet.getTrails()) {
      th.setTrail(t);
      th.writeXML(dataWriter);
    }
    MetaMatrixWriter.writeNodeset(trailSet.getSubjects(), dataWriter, null);
    MetaMatrixWriter.writeNodeset(trailSet.getLocations(), dataWriter, null);

    dataWriter.endElement("TrailSet");
  }
}
