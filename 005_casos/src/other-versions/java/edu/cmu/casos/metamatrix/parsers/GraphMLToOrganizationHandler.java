/*
 * Builds a MetaMatrix from the SAX events that GraphMLHandler dispatches while a GraphML document
 * is parsed. The graphml element creates the matrix. Each graph element creates a nodeset and a
 * graph that share the graph id. Nodes and edges are then added to whichever nodeset and graph are
 * current. Key elements register typed attribute keys, and data elements select one of them so
 * that the buffered text can be stored as a node property, a weighted edge in a per-key network,
 * or an edge property. The current* fields act as a cursor: load hooks set them and end hooks null
 * them, so everything depends on SAX delivering elements in document order.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Class to handle parsing organization GraphML files.
 *
 */
public class GraphMLToOrganizationHandler extends GraphMLHandler {
  /**
   * Counts how often validateGraphID has seen each id, including ids that were given explicitly;
   * an id seen for the first time has no entry and counts as 0.
   */
  private HashMap<String, Integer> hashMapForGraphsWithNoIDs = new HashMap<>();
  private MetaMatrix currentMetaMatrix;
  /**
   * Cursor for the open graph, nodeset, node and edge; data text is attributed to the node when
   * one is open, otherwise to the edge.
   */
  private Graph currentGraph;
  private Nodeset currentNodeSet;
  private OrgNode currentNode;
  private Edge currentEdge;
  private AttributeKey currentAttributeKey;
  /**
   * Both maps are keyed by the key element's id attribute; a key declared twice under one id
   * replaces the earlier declaration.
   */
  private HashMap<String, AttributeKey> edgeKeyData;
  private HashMap<String, AttributeKey> nodeKeyData;

  /**
   * Returns null until a graphml element has been started.
   */
  public MetaMatrix getOrganization() {
    return currentMetaMatrix;
  }

  @Override
  public void startDocument() {
  }

  @Override
  protected void endGraph() {
    currentGraph = null;
  }

  @Override
  protected void endNodeset() {
    currentNodeSet = null;
  }

  @Override
  protected void endEdge() {
    currentEdge = null;
  }

  @Override
  protected void endNode() {
    currentNode = null;
  }

  @Override
  protected void endAttributeKey() {
    currentAttributeKey = null;
  }

  // TODO: Implement
  protected void endMeasure() {}

  protected void endDynamicNetwork() {
    currentMetaMatrix.clearDirtyBit();
  }

  @Override
  public void endDocument() {
  }

  /**
   * Initialize a new handler for the specified dynamic network.
   *
   * @param importer importer this handler belongs to (not used).
   * @param newDynamicNetworkFileName filename of network.
   */
  public GraphMLToOrganizationHandler(GraphImporterGraphML importer, String newDynamicNetworkFileName) {
    super(newDynamicNetworkFileName);

    hashMapForGraphsWithNoIDs = new HashMap<String, Integer>();
    edgeKeyData = new HashMap<String, AttributeKey>();
    nodeKeyData = new HashMap<String, AttributeKey>();
  }

  @Override
  protected void loadMetaMatrix(Attributes atts) {
    currentMetaMatrix = new MetaMatrix("GraphML");
    currentMetaMatrix.setFileName(currentOrganizationFileName);
  }

  /**
   * The edge is only created when both endpoints are found in the current nodeset; otherwise
   * currentEdge keeps its previous value, which is null after the preceding edge ended.
   */
  @Override
  void loadEdge(Attributes atts) {
    String sourceName = safeGetValue(atts, "source");
    String targetName = safeGetValue(atts, "target");
    OrgNode source = currentNodeSet.getNode(sourceName);
    OrgNode target = currentNodeSet.getNode(targetName);
    if(source != null && target != null) {
      //TODO: Handle loading multiple measures.
      currentEdge = currentGraph.createEdge(source, target);
    }
  }

  /**
   * A missing edgedefault reads as "", so the graph is undirected unless the attribute says
   * "directed" in any letter case; a repeated id makes the MetaMatrix throw
   * DuplicateGraphException, which the base class rethrows as a SAXException.
   */
  @Override
  void loadGraph(Attributes atts) throws DuplicateGraphException, DuplicateNodesetException {
    String graphID = safeGetValue(atts, "id");
    boolean isDirected = safeGetValue(atts, "edgedefault").equalsIgnoreCase("directed");

    // The same nodeset serves as both source and target, so every graph built here is one-mode.
    currentNodeSet = currentMetaMatrix.createNodeset(graphID, graphID);
    currentGraph = currentMetaMatrix.createGraph(graphID, currentNodeSet, currentNodeSet);
    currentGraph.setDirected(isDirected);
  }

  /**
   * When the title attribute is missing or empty, the id is used as the name, e.g. <node id="n7"/>
   * yields a node named "n7".
   */
  @Override
  void loadNode(Attributes atts) {
    String id = safeGetValue(atts, "id");
    String name = safeGetValue(atts, "title");
    if (name.length() == 0) {
      name = id;
    }

    currentNode = currentNodeSet.createNode(id, name);
  }

  /**
   * The key stays current until its closing tag, so text inside a key element reaches
   * loadCharacterData while no node or edge is open and is therefore dropped.
   */
  @Override
  void loadAttributeKey(Attributes atts) {
    String id = safeGetValue(atts, "id");
    String type = safeGetValue(atts, "for");
    String name = safeGetValue(atts, "attr.name");
    String valueType = safeGetValue(atts, "attr.type");

    currentAttributeKey = new AttributeKey (id, name, valueType);

    // A for value of "all" registers the key in both maps; any other value, such as "graph",
    // registers it in neither, so data that refers to it is later reported as undeclared.
    if (type.equalsIgnoreCase("node") || type.equalsIgnoreCase("all")) {
      nodeKeyData.put(id, currentAttributeKey);
    }

    if (type.equalsIgnoreCase("edge")|| type.equalsIgnoreCase("all")) {
      edgeKeyData.put(id, currentAttributeKey);
    }
  }

  /**
   * An open node takes precedence over an open edge; with neither open, the current key is left as
   * the last end hook set it, normally null, so the data is reported as undeclared.
   */
  @Override
  void retrieveAttributeKey(Attributes atts) {
    String key = safeGetValue(atts, "key");

    if (currentNode != null) {
      currentAttributeKey = nodeKeyData.get(key);
    } else if (currentEdge != null) {
      currentAttributeKey = edgeKeyData.get(key);
    }

    // Check if value was loaded or not
    if (currentAttributeKey == null) {
      trace.err("Error creating attribute values. The key: '" + key + "' has not been declared.");
    }
  }

  /**
   * The text arrives trimmed from the base class and is ignored unless a declared key is current,
   * which keeps whitespace between child elements from becoming properties.
   */
  @Override
  void loadCharacterData(String characters) {
    if (currentNode != null) {
      if (currentAttributeKey != null) {
        currentNode.addProperty(currentAttributeKey.getName(), currentAttributeKey.getType().getTagName(), characters);
      }
      // TODO: Add support for default value
    } else if (currentEdge != null) {
      if (currentAttributeKey != null) {
        try {
          // For example, text "2.5" under a key named "weight" adds an edge of weight 2.5 between
          // the same endpoints to a network named "weight", creating that network on first use.
          Float weight = Float.valueOf(characters);
          String networkName = currentAttributeKey.getName();
          currentMetaMatrix.getOrCreateNetwork(networkName, currentNodeSet, currentNodeSet)
              .createEdge(currentEdge.getSourceNode(), currentEdge.getTargetNode(), weight);
        } catch (Exception ex) {
          // Any exception, including the NumberFormatException thrown for text such as "high" or
          // "", stores the raw text as an edge property instead.
          currentEdge.addProperty(currentAttributeKey.getName(), currentAttributeKey.getType().getTagName(),  characters);
        }
      }
      // TODO: Add support for default value
    }
  }

  /**
   * Returns 0 for an id that validateGraphID has not recorded yet.
   */
  int getCurrentGraphIDUsageCount(String graphID) {
    int result = 0;
    if (hashMapForGraphsWithNoIDs.containsKey(graphID)) {
      result = hashMapForGraphsWithNoIDs.get(graphID).intValue();
    }
    return result;
  }

  /**
   * Validates the graph ID specified which has been specified in GraphML.
   *
   * @param id GraphML given ID.
   * @param fileName the name used to build an ID when none was given
   * @param graphNumberString the graph number as a string
   * @return the graph ID, numbered if already used and bracketed if none was given.
   */
  String validateGraphID(String id, String fileName, String graphNumberString) {
    boolean isSpecified = true;
    if (id.length() == 0) {
      isSpecified = false;
      id = fileName + " x " + graphNumberString;
    }
    // The count is keyed by the id before any suffix is added: an empty id with file "net" and
    // number "1" gives "[net x 1]" the first time and "[net x 1 2]" the second, and an id "g"
    // gives "g" and then "g 2".
    int count = getCurrentGraphIDUsageCount(id);
    count++;
    hashMapForGraphsWithNoIDs.put(id, new Integer(count));
    if (count > 1) {
      id = id + " " + count;
    }
    if (isSpecified == false) {
      id = "["+id+"]";
    }
    return id;
  }

  @Override
  protected void endMetaMatrix() {}
}
