package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.dataimport.parsers.GraphImporterBattelleGraphML;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class BattelleGraphMLToOrganizationHandler extends GraphMLHandler {
    /**
     * NODESET_ID_KEY, NODESET_TYPE_BACKUP_KEY and GRAPH_ID_KEY all read the same "type" datum.
     */
    private static String NODE_TITLE_KEY = "label";
    private static String NODESET_ID_KEY = "type";
    private static String NODESET_TYPE_KEY = "metaType";
    private static String NODESET_TYPE_BACKUP_KEY = "type";
    private static String GRAPH_ID_KEY = "type";
    private static String EDGE_WEIGHT_KEY = "confidence";

    /**
     * The attribute key whose data is currently being read.
     */
    private GraphMLHandler.AttributeKey currentAttributeKey;
    private HashMap<String, GraphMLHandler.AttributeKey> edgeKeyData = new HashMap<>();
    private HashMap<String, GraphMLHandler.AttributeKey> nodeKeyData = new HashMap<>();

    /**
     * data from the nodes and edges to be created
     */
    private NodeData nodeData;
    private EdgeData edgeData;
    private Map<String, String> dataMap = new HashMap<>();

    /**
     * Whether the graph's edges default to directed.
     */
    private boolean directed;

    /**
     * Mapping between node's URI and the node it represents.
     */
    private Map<String, OrgNode> nodeURIMap = new HashMap<>();

    /**
     * The MetaMatrix being built.
     */
    private MetaMatrix currentMetaMatrix;

    /**
     * While true, nodes are grouped by type, and the "type" datum only has to be present.
     */
    private boolean ignoreNodesetId = true;
    private boolean ignoreGraphId = true;

    public MetaMatrix getOrganization() {
        return currentMetaMatrix;
    }

    public Map<String, OrgNode> getNodeURIMap() {
        return nodeURIMap;
    }


    @Override
    public void startDocument() {
    }


    @Override
    protected void endGraph() {
    }

    @Override
    protected void endNodeset() {
    }


    @Override
    protected void endEdge() {
        // An edge that fails is reported and skipped so that parsing continues with the next
        // element.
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
        // A node that fails is reported and skipped. Its data is cleared here as well, because the
        // clear calls at the end of createNode are never reached.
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

    /**
     * The dirty bit is cleared once loading is done, so the freshly built network is not reported
     * as changed.
     */
    protected void endDynamicNetwork() {
        // clear all changes to the network..
        currentMetaMatrix.clearDirtyBit();
    }

    @Override
    public void endDocument() {
    }

    public BattelleGraphMLToOrganizationHandler(GraphImporterBattelleGraphML importer, String filename) {
        super(filename);
    }

    @Override
    protected void loadMetaMatrix(Attributes attributes) {
        // <graphml
        currentMetaMatrix = new MetaMatrix("GraphML");

        currentMetaMatrix.setFileName(currentOrganizationFileName);
    }


    @Override
    void loadEdge(Attributes attributes) {
        // <edge id="e3" source="n1" target="n2"/>
        nodeData = null;
        if (edgeData == null) {
            edgeData = new EdgeData();
        }
        edgeData.id = safeGetValue(attributes, "id");
        edgeData.sourceId = safeGetValue(attributes, "source");
        edgeData.targetId = safeGetValue(attributes, "target");

        // edge properties still have yet to be handled by this tag.
        // edges are created at </edge>
    }

    @Override
    void loadGraph(Attributes attributes) throws DuplicateGraphException, DuplicateNodesetException {
        directed = safeGetValue(attributes, "edgedefault").equalsIgnoreCase("directed");
    }


    @Override
    void loadNode(Attributes attributes) {
        // <node id="n0">
        // <node id="n1">
        if (nodeData == null) {
            nodeData = new NodeData();
        }
        nodeData.id = safeGetValue(attributes, "id");

        // node properties still have yet to be handled by this tag.
        // nodes are created at </node>

    }

    @Override
    void loadAttributeKey(Attributes attributes) {
        // <key attr.name="label" attr.type="string" for="edge" id="d0"/>
        // <key attr.name="Description" attr.type="string" for="node" id="d0"/>
        // <key attr.name="Description" attr.type="string" for="graph" id="d0"/>

        String id = safeGetValue(attributes, "id");
        String forType = safeGetValue(attributes, "for");
        String attrName = safeGetValue(attributes, "attr.name");
        String attrType = safeGetValue(attributes, "attr.type");

        currentAttributeKey = new GraphMLHandler.AttributeKey(id, attrName, attrType);

        // A key declared for "all" is registered for both nodes and edges under the same id.
        if (forType.equalsIgnoreCase("node") || forType.equalsIgnoreCase("all")) {
            nodeKeyData.put(id, currentAttributeKey);
        }
        if (forType.equalsIgnoreCase("edge") || forType.equalsIgnoreCase("all")) {
            edgeKeyData.put(id, currentAttributeKey);
        }
    }


    @Override
    void retrieveAttributeKey(Attributes attributes) {
        // <data key="d0">green</data>
        //  <data key="label">0</data>
        //  <data key="Description">Andrew County, Missouri, USA</data>
        //  <data key="Description">Union, Nodaway, Perry, Berrien, Knox, Jefferson, Greene counties</data>

        String key = safeGetValue(attributes, "key");

        // A node being read takes precedence over an edge. loadEdge nulls nodeData so that data
        // inside an edge resolves against the edge keys.
        if (nodeData != null) {
            currentAttributeKey = nodeKeyData.get(key);
        } else if (edgeData != null) {
            currentAttributeKey = edgeKeyData.get(key);
        }

        // currentAttributeKey stays null for an undeclared key, so loadCharacterData drops that
        // element's text.
        if (currentAttributeKey == null) {
            trace.err("Error creating attribute values. The key: '" + key + "' has not been declared.");
        }
    }

    private void createNode() throws Exception {
        // create a nodeset to store these nodes in.
        String nodesetId = parseBattelleURI(dataMap.get(NODESET_ID_KEY));
        if (nodesetId == null) {
            throw new Exception("No nodeset id has been specified.");
        }

        String nodesetType = parseBattelleURI(dataMap.get(NODESET_TYPE_KEY));
        if (nodesetType == null) {
            // check for backup key..
            // this will store the example type "province" in a node..
            //   type="http://types.example/Type/province"

            nodesetType = parseBattelleType(dataMap.get(NODESET_TYPE_BACKUP_KEY)).toString();
        }

        if (nodesetType == null) {
            // otherwise fall back to the Agent type
            nodesetType = NodesetType.Agent.toString();
        }

        // With the default flag, a nodeset is named after its type, so every node of one type
        // shares one nodeset.
        if (ignoreNodesetId) {
            // force all the nodes to be added to a specific nodeset type.
            nodesetId = nodesetType;
        }

        // This is get-or-create, so a repeated node id reuses the existing node instead of adding
        // a duplicate.
        OrgNode node = currentMetaMatrix.getOrCreateNodeClass(nodesetId, nodesetType)
                .getOrCreateNode(nodeData.id, dataMap.get(NODE_TITLE_KEY));

        // An id such as "a;b" is registered under both "a" and "b", so edges may refer to either.
        for (String uri : nodeData.parseURIsFromNodeId()) {
            nodeURIMap.put(uri, node);
        }
        // make sure that the id can also be associated with this node
        nodeURIMap.put(node.getId(), node);

        // add all the properties
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            GraphMLHandler.AttributeKey key = findKeyByName(nodeKeyData, entry.getKey());
            if (key != null) {
                node.addProperty(key.getName(), key.getType().getTagName(), entry.getValue());
            } else {
                System.err.println("Could not find node property: " + entry.getKey());
            }
        }
        // Clearing here keeps one element's data from carrying into the next.
        nodeData.clear();
        dataMap.clear();
    }

    private void createEdge() throws Exception {
        // we expect the nodes and network to previously exist.
        OrgNode sourceNode = nodeURIMap.get(edgeData.sourceId);
        // Edges resolve endpoints only through nodeURIMap. A node must appear before any edge that
        // uses it, or the edge is skipped.
        if (sourceNode == null) {
            System.err.println("No source node exists with this id: " + edgeData.sourceId);
            return;
        }

        OrgNode targetNode = nodeURIMap.get(edgeData.targetId);
        if (targetNode == null) {
            System.err.println("No target node exists with this id: " + edgeData.targetId);
            return;
        }

        // A missing graph id throws even when ignoreGraphId is set. endEdge then prints the trace
        // and the edge is not created.
        String graphId = parseBattelleURI(dataMap.get(GRAPH_ID_KEY));
        if (graphId == null) {
            throw new Exception("No graph id has been specified.");
        }

        String networkId;
        // The network is named after the two nodesets, for example "Agent x Location". With
        // ignoreGraphId false it becomes "g1 (Agent x Location)".
        String tempString = sourceNode.getContainer().getId() + " x " + targetNode.getContainer().getId();
        if (ignoreGraphId) {
            networkId = tempString;
        } else {
            networkId = graphId + " (" + tempString + ")";
        }

        Graph network = currentMetaMatrix.getOrCreateNetwork(networkId, sourceNode.getContainer(), targetNode.getContainer());

        String weight = dataMap.get(EDGE_WEIGHT_KEY);
        // A missing or zero confidence becomes weight 1.0. A non-numeric value makes parseFloat
        // throw, and the edge is dropped by endEdge.
        if (weight == null || 0.0f == Float.parseFloat(weight)) {
            weight = "1.0";
        }

        network.createEdge(sourceNode, targetNode, weight);
        Edge edge = network.getLink(sourceNode, targetNode);
        for (Map.Entry<String, String> entry : dataMap.entrySet()) {
            GraphMLHandler.AttributeKey key = findKeyByName(edgeKeyData, entry.getKey());
            if (key != null) {
                edge.addProperty(new PropertyIdentity(key.getName(), key.getType(), false), entry.getValue());
            } else {
                System.err.println("Could not find edge property: " + entry.getKey());
            }
        }

        // add a property that stores the edge's id
        edge.addProperty(new PropertyIdentity("id", IPropertyIdentity.Type.CATEGORY_TEXT, false), edgeData.id);

        // Clearing here keeps one edge's data from carrying into the next element.
        edgeData.clear();
        dataMap.clear();
    }


    @Override
    void loadCharacterData(String data) {
        // <data key="d1">

        // what kind of data?
        if (currentAttributeKey != null) {
            // not enough detected to be a node / edge
            if (nodeData == null && edgeData == null) {
                // Character data read outside any node or edge, such as inside a key declaration,
                // becomes that key's default value rather than element data.
                currentAttributeKey.setDefaultValue(data);
            } else {
                // The map is keyed by the attribute's name, and createNode and createEdge match
                // each entry against the declared keys by that name.
                dataMap.put(currentAttributeKey.getName(), data);
            }
        }
    }


    @Override
    protected void endMetaMatrix() {
        // </graphml>
    }


    //////////////////////////////////////////////////////////////////////////////
    // Utilities
    //////////////////////////////////////////////////////////////////////////////
    private GraphMLHandler.AttributeKey findKeyByName(Map<String, GraphMLHandler.AttributeKey> keys, String name) {
        for (GraphMLHandler.AttributeKey key : keys.values()) {
            if (name.equals(key.getName())) {
                return key;
            }
        }
        return null;
    }

    private String parseBattelleURI(String value) throws Exception {
        if (value == null) {
            return null;
        }

        int hashIndex = value.indexOf('#');

        // no hash found?
        if (hashIndex == -1) {
            return value;
        }

        return value.substring(hashIndex + 1);
    }

    private NodesetType parseBattelleType(String value) throws Exception {
        String uri = parseBattelleURI(value);

        // A missing value maps to Unknown rather than null.
        if (uri == null) {
            return NodesetType.Unknown;
        }

        NodesetType type = NodesetType.parse(uri);

        // These aliases are checked only when NodesetType.parse does not recognise the name. The
        // comparison ignores case.
        if (type == NodesetType.Unknown) {
            if (uri.equalsIgnoreCase("person") || uri.equalsIgnoreCase("actor")) {
                type = NodesetType.Agent;
            }
            if (uri.equalsIgnoreCase("city") || uri.equalsIgnoreCase("country")) {
                type = NodesetType.Location;
            }
        }

        return type;
    }


    class EdgeData {
        String id, sourceId, targetId;

        public void clear() {
            id = null;
            sourceId = null;
            targetId = null;
        }
    }

    class NodeData {
        String id;

        public void clear() {
            id = null;
        }

        public String[] parseURIsFromNodeId() {
            return id.split(";");
        }
    }
}
