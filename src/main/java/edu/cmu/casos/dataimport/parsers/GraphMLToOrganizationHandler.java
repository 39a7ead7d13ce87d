package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.trace;

import java.util.HashMap;

import org.xml.sax.Attributes;

/**
 * Handler for loading GraphML files 
 * 
 */
public class GraphMLToOrganizationHandler extends GraphMLHandler {
	// =============================================================
	// private data fields
	// =============================================================
	private HashMap<String, Integer> hashMapForGraphsWithNoIDs = new HashMap<String, Integer>();
	private MetaMatrix currentMetaMatrix;
	private Graph currentGraph;
	private Nodeset currentNodeSet;
	private OrgNode currentNode;
	private Edge currentEdge;
	private AttributeKey currentAttributeKey;
	private HashMap<String, AttributeKey> edgeKeyData = new HashMap<String, AttributeKey>();
	private HashMap<String, AttributeKey> nodeKeyData = new HashMap<String, AttributeKey>();

    // =============================================================
    // public override methods
    // =============================================================
	/**
	 * Get the created MetaMatrix object from parsing the GraphMl file
	 */
    public MetaMatrix getOrganization() {
        return currentMetaMatrix;
    }

	// ==============================================================================
	// public methods 
	// ==============================================================================
	public void startDocument() {
	}

	protected void endGraph() {
	    currentGraph = null;
	}

	protected void endNodeset() {
	    currentNodeSet = null;
	}

	protected void endEdge() {
	    currentEdge = null;
	}

	protected void endNode() {
	    currentNode = null;
	}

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
	public GraphMLToOrganizationHandler(final GraphImporterGraphML importer, final String fileName) {
        // The importer argument is not kept; only the file name is stored.
        super(fileName);
	}

	/**
	 * Create the MetaMatrix that the file is loaded into
	 * @param attributes attributes of the graphml element
	 */
	protected void loadMetaMatrix(final Attributes attributes) {
		currentMetaMatrix = new MetaMatrix("GraphML");
		currentMetaMatrix.setFileName(currentOrganizationFileName);
	}
	
	/**
	 * Load the edge data into the current graph
	 * @param attributes attributes of an edge element
	 */
	void loadEdge(final Attributes attributes) {
	    final String sourceId = safeGetValue(attributes, "source");
	    final String targetId = safeGetValue(attributes, "target");
	    OrgNode sourceNode, targetNode;
	    // Nodes are looked up only in the current graph's nodeset, so a node declared in another
	    // graph is not found.
	    sourceNode = currentNodeSet.getNode(sourceId);
        targetNode = currentNodeSet.getNode(targetId);

        // An edge with an unknown source or target is skipped, and currentEdge keeps its previous
        // value.
        if (sourceNode != null && targetNode != null) {
            currentGraph.createEdge(sourceNode, targetNode);
            currentEdge = currentGraph.getLink(sourceNode, targetNode);
        }
	}

    /**
     * Load the graph data into the organization
     * @param attributes attributes of a graph element
     * @throws DuplicateNodesetException if duplicate nodeset
	 * @throws DuplicateGraphException if duplicate graph
     */
	void loadGraph(final Attributes attributes) throws DuplicateGraphException, DuplicateNodesetException {
        final String id = safeGetValue(attributes, "id");
        // Only edgedefault "directed" makes the graph directed. A missing attribute means
        // undirected.
        final boolean directed = safeGetValue(attributes, "edgedefault").equalsIgnoreCase("directed");
        // The nodeset and graph share the graph's id. A repeated id throws the duplicate
        // exceptions.
        currentNodeSet = currentMetaMatrix.createNodeset(id, id);
        currentGraph = currentMetaMatrix.createGraph(id, currentNodeSet, currentNodeSet);
        currentGraph.setDirected(directed);
	}
	/**
	 * Load the node data into the organization
	 * @param attributes attributes of a node element
	 */
	void loadNode(final Attributes attributes) {
        final String id = safeGetValue(attributes, "id");
        String title = safeGetValue(attributes, "title");
        // A node with no title is labelled by its id.
        if (title.length() == 0) {
            title = id;
        }
        currentNode = currentNodeSet.createNode(id, title);
	}
	/**
	 * Load the metadata about an edge or vertex. Put this information
	 * into a hashtable so it can be attached to the node without having
	 * to search for it in the graphml file.
	 * @param attributes attributes of an key element
	 */
	void loadAttributeKey(final Attributes attributes) {
        final String id = safeGetValue(attributes, "id");
        final String forElement = safeGetValue(attributes, "for");
        final String attrName = safeGetValue(attributes, "attr.name");
        final String attrType = safeGetValue(attributes, "attr.type");
        currentAttributeKey = new AttributeKey(id, attrName, attrType);

        /**
         * Put type data in 
         */
        if (forElement.equalsIgnoreCase("node") || forElement.equalsIgnoreCase("all")) {
            nodeKeyData.put(id, currentAttributeKey);
        }
        if (forElement.equalsIgnoreCase("edge") || forElement.equalsIgnoreCase("all")) {
            edgeKeyData.put(id, currentAttributeKey);
        }
	}
	/**
	 * get the metadata associated with this data node
	 * @param attributes attributes of an key element
	 */
	void retrieveAttributeKey(final Attributes attributes) {
        final String key = safeGetValue(attributes, "key");
        // Node data wins over edge data. An edge is only checked when no node is open.
        if (currentNode != null) {
            // key field should be the key type
            currentAttributeKey = nodeKeyData.get(key);
        } else if (currentEdge != null) {
            currentAttributeKey = edgeKeyData.get(key);
        }
        if (currentAttributeKey == null) {
            trace.err("Error creating attribute values. The key: '" + key + "' has not been declared.");
        }
	}
	/**
	 * Attach character data to the current node as a property, or to the
	 * current edge as a weight in the network named after the current key.
	 */
	void loadCharacterData(final String text) {
	    // Node values become properties. Edge values must parse as a Float, and each key name
	    // becomes its own network.
	    if (currentNode != null) {
            if (currentAttributeKey != null) {
                currentNode.addProperty(currentAttributeKey.getName(), currentAttributeKey.getType(), text);
            }
	    } else if (currentEdge != null) {
	        if (currentAttributeKey != null) {
                try {
                    // Text that is not a number throws, and that edge value is silently skipped.
                    Float value = Float.valueOf(text);
                    String name = currentAttributeKey.getName();
	                currentMetaMatrix.getOrCreateNetwork(name, currentNodeSet, currentNodeSet).createEdge(currentEdge.getSourceNode(),currentEdge.getTargetNode(), value);
	            } catch (Exception e) {
	                /** Ignore current edge object because value is invalid */
	            }
	        }
	    }
	}

// ==============================================================
// utility methods for making sure the graph IDs in the file are well formed.
// ==============================================================
/**
 * Return how often the given graphId has been used so far, or 0 if never
 * @param graphId
 */
    int getCurrentGraphIDUsageCount(final String graphId) {
        int count = 0;
        if (hashMapForGraphsWithNoIDs.containsKey(graphId)) {
            count = hashMapForGraphsWithNoIDs.get(graphId).intValue();
        }
        return count;
    }
    String validateGraphID(String graphId, final String part1, final String part2) {
        boolean generated = false;
        int currentGraphIDUsageCount;
        // An empty id is replaced by "part1 x part2" and wrapped in brackets. For example, "" with
        // "a" and "b" gives "[a x b]", and a second use gives "[a x b 2]".
        if (graphId.length() == 0) {
            generated = true;
            graphId = part1 + " x " + part2;
        }
        currentGraphIDUsageCount = getCurrentGraphIDUsageCount(graphId);
        currentGraphIDUsageCount++;
        hashMapForGraphsWithNoIDs.put(graphId, new Integer(currentGraphIDUsageCount));
        // The first use keeps the bare id, and later uses add the count: "g", then "g 2", then "g
        // 3".
        if (currentGraphIDUsageCount > 1) {
            graphId = graphId + " " + currentGraphIDUsageCount;
        }
        if (generated) {
            graphId = "[" + graphId + "]";
        }
        return graphId;
    }
	protected void endMetaMatrix() {
	}
}
