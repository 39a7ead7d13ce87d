/*
 * Builds a meta-matrix from GraphML through callbacks from the GraphMLHandler base class. Key
 * declarations are stored per domain (node or edge). Node and edge start tags record ids, and data
 * text is gathered into dataMap under the key's attribute name. When a node ends, it is placed in
 * a nodeset derived from its type data and registered in nodeURIMap under each of its URIs. When
 * an edge ends, it is linked between nodes found in that map, so nodes must precede the edges that
 * name them. dataMap, currentAttributeKey and the reused nodeData and edgeData objects are shared
 * state across these callbacks.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.trace;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class BattelleGraphMLToOrganizationHandler extends GraphMLHandler {
    /**
     * These are attribute names looked up in dataMap. The nodeset id, the backup nodeset type and
     * the graph id all read the same "type" value.
     */
    private static String NODE_TITLE_KEY = "label";

    private static String NODESET_ID_KEY = "type";

    private static String NODESET_TYPE_KEY = "metaType";
    private static String NODESET_TYPE_BACKUP_KEY = "type";

    private static String GRAPH_ID_KEY = "type";
    private static String EDGE_WEIGHT_KEY = "confidence";

    /**
     * Set by loadAttributeKey or retrieveAttributeKey and cleared when a key element ends. While
     * it is null, character data is dropped.
     */
    private AttributeKey currentAttributeKey;
    /**
     * Declared keys by id. A key declared for "all" is entered in both maps.
     */
    private HashMap<String, AttributeKey> edgeKeyData = new HashMap<String, AttributeKey>();
    private HashMap<String, AttributeKey> nodeKeyData = new HashMap<String, AttributeKey>();

    private NodeData nodeData;
    private EdgeData edgeData;
    /**
     * Holds values for the current node or edge, keyed by attribute name rather than key id. It is
     * cleared after each node or edge, even when that element fails.
     */
    private Map<String, String> dataMap = new HashMap<String, String>();
    @SuppressWarnings("unused")
    private boolean directed;
    /**
     * Edges resolve endpoints only through this map, which holds each ';'-separated URI of a node
     * id as well as the full id.
     */
    private Map<String, OrgNode> nodeURIMap = new HashMap<String, OrgNode>();
    private MetaMatrix currentMetaMatrix;
    /**
     * With both flags true, the nodeset id becomes the nodeset type, and the graph id becomes the
     * pair of container ids.
     */
    private boolean ignoreNodesetId = true;
    private boolean ignoreGraphId = true;

    public MetaMatrix getOrganization() {
        return currentMetaMatrix;
    }

    public Map<String, OrgNode> getNodeURIMap() {
        return nodeURIMap;
    }

    public void startDocument() {
    }

    @Override
    protected void endGraph() {
    }

    @Override
    protected void endNodeset() {
    }

    /**
     * A failed node or edge is printed and skipped so the rest of the document still loads; its
     * data is cleared either way, so it does not reach the next element.
     */
    @Override
    protected void endEdge() {
        try {
            createEdge();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataMap.clear();
        }
    }

    @Override
    protected void endNode() {
        try {
            createNode();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataMap.clear();
        }
    }

    @Override
    protected void endAttributeKey() {
        currentAttributeKey = null;
    }

    protected void endMeasure() {
    }

    protected void endDynamicNetwork() {
        currentMetaMatrix.clearDirtyBit();
    }

    public void endDocument() {
    }

    public BattelleGraphMLToOrganizationHandler(GraphImporterBattelleGraphML importer, String file) {
        // The importer argument is not kept; only the file goes to the base class.
        super(file);
    }

    @Override
    protected void loadMetaMatrix(Attributes atts) {
        // Each metamatrix element starts a new matrix, named with the base class's current file
        // name.
        currentMetaMatrix = new MetaMatrix("GraphML");
        currentMetaMatrix.setFileName(currentOrganizationFileName);
    }

    @Override
    void loadEdge(Attributes atts) {
        // Nulling nodeData makes retrieveAttributeKey resolve data inside this edge against edge
        // keys.
        nodeData = null;

        if (edgeData == null) {
            edgeData = new EdgeData();
        }
        edgeData.id = safeGetValue(atts, "id");
        edgeData.sourceId = safeGetValue(atts, "source");
        edgeData.targetId = safeGetValue(atts, "target");
    }

    @Override
    void loadGraph(Attributes atts) throws DuplicateGraphException, DuplicateNodesetException {
        // A missing edgedefault becomes "" and so reads as undirected.
        directed = safeGetValue(atts, "edgedefault").equalsIgnoreCase("directed");
    }

    @Override
    void loadNode(Attributes atts) {
        if (nodeData == null) {
            nodeData = new NodeData();
        }
        nodeData.id = safeGetValue(atts, "id");
    }

    @Override
    void loadAttributeKey(Attributes atts) {
        String id = safeGetValue(atts, "id");
        String forVal = safeGetValue(atts, "for");
        String name = safeGetValue(atts, "attr.name");
        String type = safeGetValue(atts, "attr.type");

        currentAttributeKey = new AttributeKey(id, name, type);
        // Other "for" values enter neither map, but currentAttributeKey is still set so a default
        // value can be recorded.
        if (forVal.equalsIgnoreCase("node") || forVal.equalsIgnoreCase("all")) {
            nodeKeyData.put(id, currentAttributeKey);
        }
        if (forVal.equalsIgnoreCase("edge") || forVal.equalsIgnoreCase("all")) {
            edgeKeyData.put(id, currentAttributeKey);
        }
    }

    @Override
    void retrieveAttributeKey(Attributes atts) {
        String key = safeGetValue(atts, "key");
        // Node keys take precedence whenever nodeData exists; loadEdge nulls it so that edge keys
        // are used instead.
        if (nodeData != null) {
            currentAttributeKey = nodeKeyData.get(key);
        } else if (edgeData != null) {
            currentAttributeKey = edgeKeyData.get(key);
        }
        // With the key undeclared, currentAttributeKey stays null and loadCharacterData discards
        // the value.
        if (currentAttributeKey == null) {
            trace.err("Error creating attribute values. The key: '" + key + "' has not been declared.");
        }
    }

    private void createNode() throws Exception {
        // A type of "ns#Person" gives "Person". A missing type throws, and endNode then prints the
        // error and skips the node.
        String nodesetId = parseBattelleURI(dataMap.get(NODESET_ID_KEY));

        if (nodesetId == null) {
            throw new Exception("No nodeset id has been specified.");
        }

        // metaType wins; otherwise the type value is mapped by parseBattelleType.
        String nodesetType = parseBattelleURI(dataMap.get(NODESET_TYPE_KEY));
        if (nodesetType == null) {
            nodesetType = parseBattelleType(dataMap.get(NODESET_TYPE_BACKUP_KEY)).toString();
        }
        if (nodesetType == null) {
            nodesetType = NodesetType.Agent.toString();
        }

        // For example, type "Person" with metaType "Agent" puts the node in nodeset "Agent" of
        // type Agent.
        if (ignoreNodesetId) {
            nodesetId = nodesetType;
        }

        //get nodeset (id, type)
        Nodeset nodeset = currentMetaMatrix.getOrCreateNodeset(nodesetId, nodesetType);
        //get or create node (id, title)
        OrgNode node = nodeset.getOrCreateNode(nodeData.id, dataMap.get(NODE_TITLE_KEY));

        // a node id may hold multiple URIs, split at ';'
        for (String uri : nodeData.parseURIsFromNodeId()) {
            // An id of "a;b" is registered under "a" and "b", and also under the full id on the
            // line after the loop.
            nodeURIMap.put(uri, node);
        }

        //add mapping for the node id to the node
        nodeURIMap.put(node.getId(), node);

        //set node's property values
        for (Map.Entry<String, String> data : dataMap.entrySet()) {
            // Matched by name because dataMap is keyed by names. Every value, including type and
            // label, becomes a property when a node key with that name exists.
            AttributeKey key = findKeyByName(nodeKeyData, data.getKey());
            if (key != null) {
                node.addProperty(key.getName(), key.getType(), data.getValue());
            } else {
                System.err.println("Could not find node property: " + data.getKey());
            }
        }

        nodeData.clear();
        dataMap.clear();
    }

    private void createEdge() throws Exception {
        // A missing endpoint is logged and the edge is skipped without an exception.
        OrgNode sourceNode = nodeURIMap.get(edgeData.sourceId);
        if (sourceNode == null) {
            System.err.println("No source node exists with this id: " + edgeData.sourceId);
            return;
        }
        OrgNode targetNode = nodeURIMap.get(edgeData.targetId);
        if (targetNode == null) {
            System.err.println("No target node exists with this id: " + edgeData.targetId);
            return;
        }

        // Required even when ignoreGraphId discards the value.
        String networkId = parseBattelleURI(dataMap.get(GRAPH_ID_KEY));

        if (networkId == null) {
            throw new Exception("No graph id has been specified.");
        }

        String defaultId = sourceNode.getContainer().getId() + " x " + targetNode.getContainer().getId();

        // With source in Agent and target in Location, this gives "Agent x Location", or "knows
        // (Agent x Location)" when the graph id is kept.
        if (ignoreGraphId) {
            networkId = defaultId;
        } else {
            networkId += " (" + defaultId + ")";
        }

        //get network
        Graph network = currentMetaMatrix.getOrCreateNetwork(networkId, sourceNode.getContainer(), targetNode.getContainer());
        //create link with its weight; a missing or zero weight becomes 1.0
        String sWeight = dataMap.get(EDGE_WEIGHT_KEY);
        // "0" becomes "1.0" and "0.7" stays as it is. Non-numeric text throws
        // NumberFormatException, which endEdge prints before the edge is skipped.
        if (sWeight == null || 0 == Float.parseFloat(sWeight)) {
            sWeight = "1.0";
        }
        network.createEdge(sourceNode, targetNode, sWeight);
        network.getLink(sourceNode, targetNode);

        edgeData.clear();
        dataMap.clear();
    }

    void loadCharacterData(String s) {
        // Text inside a node or edge goes to dataMap. Text outside both is taken as the default
        // value of the key being declared.
        if (currentAttributeKey != null) {
            if (nodeData != null || edgeData != null) {
                dataMap.put(currentAttributeKey.getName(), s);
            } else {
                currentAttributeKey.setDefaultValue(s);
            }
        }
    }

    @Override
    protected void endMetaMatrix() {
    }

    class EdgeData {
        String id;
        String sourceId;
        String targetId;

        public EdgeData() {

        }

        public void clear() {
            id = null;
            sourceId = null;
            targetId = null;
        }
    }

    class NodeData {
        String id;

        public NodeData() {

        }

        public void clear() {
            id = null;
        }

        public String[] parseURIsFromNodeId() {
            // An id without ';' yields a one-element array holding the whole id.
            return id.split(";");
        }
    }

    // returns the declared key with the given attribute name, or null if there is none
    private AttributeKey findKeyByName(Map<String, AttributeKey> keys, String name) {
        // A linear scan where the first key with a matching name wins if several share it.
        for (AttributeKey key : keys.values()) {
            if (name.equals(key.getName())) {
                return key;
            }
        }
        return null;
    }

    // returns the part after '#', or the whole value if there is none
    private String parseBattelleURI(String uri) throws Exception {
        if (uri == null) {
            return null;
        }
        int sepIndex = uri.indexOf('#');
        if (sepIndex == -1) {
            return uri;
        }
        return uri.substring(sepIndex + 1);
    }

    private NodesetType parseBattelleType(String inputType) throws Exception {
        String type = parseBattelleURI(inputType);

        if (type == null) {
            // A null input maps to Unknown.
            return NodesetType.Unknown;
        }
        NodesetType t = NodesetType.parse(type);
        // Aliases are checked, case-insensitively, only when NodesetType.parse fails to recognise
        // the value; other unmatched values stay Unknown.
        if (t == NodesetType.Unknown) {
            if (type.equalsIgnoreCase("person") ||
                    type.equalsIgnoreCase("actor")) {
                t = NodesetType.Agent;
            } else if (type.equalsIgnoreCase("city") ||
                    type.equalsIgnoreCase("country")) {
                t = NodesetType.Location;
            }
        }

        return t;
    }
}
