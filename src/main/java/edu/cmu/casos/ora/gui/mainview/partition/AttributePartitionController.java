package edu.cmu.casos.ora.gui.mainview.partition;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AttributePartitionController {

    /**
     * Class to hold graph data for two attributes.
     *
     */
    public static class GraphData implements Comparable<GraphData> {
	/**
	 * An ordered pair of attribute values. Both values must be non-null, because equals, hashCode
	 * and compareTo call methods on them.
	 */
	public final String rowValue;
	public final String columnValue;

	public GraphData(String rowValue, String columnValue) {
	    this.rowValue = rowValue;
	    this.columnValue = columnValue;
	}

	public String toString() {
	    return rowValue + " x " + columnValue;
	}

	@Override
	public boolean equals(Object o) {
	    if (o != null && o instanceof GraphData) {
		GraphData g = (GraphData) o;
		return rowValue.equals(g.rowValue) && columnValue.equals(g.columnValue);
	    }
	    return false;
	}

	@Override
	public int hashCode() {
	    // The sum is symmetric, so "a x b" and "b x a" share a hash code but are not equal.
	    return rowValue.hashCode() + columnValue.hashCode();
	}

	@Override
	public int compareTo(GraphData g) {
	    // Orders by row value, then by column value.
	    int compare = rowValue.compareTo(g.rowValue);
	    if (compare == 0) {
		compare = columnValue.compareTo(g.columnValue);
	    }

	    return compare;
	}
    }

    /**
     * Create a meta-network from attribute data.
     *
     * @param metaMatrix             The meta-network to process.
     * @param nodesetId              Nodeset containing the property value.
     * @param propertyName           Property name.
     * @param values                 The values to use when creating meta-nodes.
     * @param unimodalLinks          Internal links to create.
     * @param bimodalLinks           External links to create.
     * @param edgeMethod             Linking strategy
     * @param createdNetworksCopy    True - copy the attribute nodes and partition metamatrix.
     *                               False - create only the meta-nodes and not the partition metamatrix.
     *
     * @throws Exception
     */
    public MetaMatrix createMetaNodeMetaMatrix(MetaMatrix metaMatrix,
					       String nodesetId,
					       String propertyName,
					       List<String> values,
					       List<GraphData> unimodalLinks,
					       List<String> bimodalLinks,
					       PropertyMetaGraph.EdgeMethod edgeMethod,
					       boolean createdNetworksCopy) throws Exception {
	// Returns null when the nodeset or the property is missing. The page treats null as no result.
	Nodeset nodeset = metaMatrix.getNodeset(nodesetId);
	if (nodeset == null) {
	    return null;
	}

	IPropertyIdentity propertyIdentity = nodeset.getPropertyIdentity(propertyName);
	if (propertyIdentity == null) {
	    return null;
	}

	// Create base meta-matrix.
	MetaMatrix newMetaMatrix = new MetaMatrix(metaMatrix, new ArrayList<Nodeset>(), new ArrayList<Graph>());

	// copy the original nodeset containing the nodes used to get the meta-nodes.
	if (createdNetworksCopy) {
	    // Copy the nodeset from the old meta-matrix to the new.
	    Nodeset copyNodeset = newMetaMatrix.createNodeset(nodeset.getId(), nodeset.getType());
	    // This set selects the nodes to keep: only nodes with at least one chosen value are copied.
	    Set<String> valuesToKeep = new HashSet<>(values);
	    for (OrgNode node : nodeset.getNodes()) {
		// Copy the node if it contains any the property value.
		if (PropertyValueUtils.hasAtLeastOnePropertyValue(node, propertyName, valuesToKeep)) {
		    copyNodeset.copyNode(node);
		}
	    }
	}

	// Setup property meta-graph.
	PropertyMetaGraph propertyMetaGraph = new PropertyMetaGraph(nodeset, propertyName, values, unimodalLinks, bimodalLinks);
	propertyMetaGraph.setEdgeMethod(edgeMethod);

	Nodeset metaNodeset = null;
	// Without an edge method, metaNodeset stays null and no meta graphs are created.
	if (edgeMethod != null) {
	    // Create the meta-node nodeset.
	    metaNodeset = newMetaMatrix.createNodeset("Meta " + nodeset.getId(), nodeset.getType());
	    // Create meta-nodes populated with the node size.
	    for (String value : values) {
		OrgNode metaNode = metaNodeset.createNode(value);
		// The size is stored through its string form in a numeric "Size" property.
		metaNode.getOrCreateProperty("Size",
				IPropertyIdentity.Type.NUMBER, true)
			.setValue(propertyMetaGraph.getNodeSize(value).toString());
	    }
	}

	// Group the edges.
	// Resulting data is put in newMetaMatrix.
	for (Graph graph : metaMatrix.getIncidentGraphs(nodeset)) {
	    // Compared by identity. A graph with this nodeset on both ends has both flags set, so both
	    // ends map to the meta-node nodeset.
	    boolean isSource = graph.getSourceNodeset() == nodeset;
	    boolean isTarget = graph.getTargetNodeset() == nodeset;

	    Graph newGraph = null;

	    // Create the new graph from an old graph - e.g. information network
	    if (createdNetworksCopy) {
		// Reuses nodesets that already exist in the new meta-matrix by id. This includes the
		// filtered copy made above, so graphs attach to the reduced nodeset.
		Nodeset graphSourceNodeset = getOrCreateNodeset(newMetaMatrix, graph.getSourceNodeset());
		Nodeset graphTargetNodeset = getOrCreateNodeset(newMetaMatrix, graph.getTargetNodeset());
		newGraph = newMetaMatrix.createGraph(graph.getId(),
			graphSourceNodeset, graphTargetNodeset);
	    }

	    Graph metaGraph = null;
	    // Create the meta-node meta-network.
	    if (edgeMethod != null) {
		Nodeset graphSourceNodeset = isSource ? metaNodeset : getOrCreateNodeset(newMetaMatrix, graph.getSourceNodeset());
		Nodeset graphTargetNodeset = isTarget ? metaNodeset : getOrCreateNodeset(newMetaMatrix, graph.getTargetNodeset());
		// For example, ids "Meta Agent", "Location" and "AL" give "Meta Agent x Location - AL".
		metaGraph = newMetaMatrix.createGraph(graphSourceNodeset.getId() + " x " +
			graphTargetNodeset.getId() + " - " + graph.getId(),
			graphSourceNodeset, graphTargetNodeset);
	    }

	    // Either newGraph or metaGraph may be null, depending on the options.
	    propertyMetaGraph.processEdges(graph, newGraph, metaGraph);
	}

	// Graphs not touching the nodeset are copied unchanged.
	copyOtherGraphs(metaMatrix, nodeset, newMetaMatrix);

	return newMetaMatrix;
    }

    /**
     * Get or create a nodeset.
     *
     * @param newMetaMatrix     The meta-matrix which to find or create the nodeset.
     * @param referenceNodeset  The nodeset to refer to when creating the new.
     * @return  The new nodeset.
     */
    private Nodeset getOrCreateNodeset(MetaMatrix newMetaMatrix, Nodeset referenceNodeset) throws DuplicateNodesetException {
	Nodeset nodeset = newMetaMatrix.getNodeset(referenceNodeset.getId());
	if (nodeset == null) {
	    nodeset = newMetaMatrix.copyNodeset(referenceNodeset, referenceNodeset.getId());
	}

	return nodeset;
    }

    /**
     * Copy all other graphs not included in the meta-node meta-matrix.
     *
     * @param metaMatrix        The super meta-network.
     * @param nodeset           Nodeset not to copy.
     * @param newMetaMatrix     A new meta-network.
     */
    private void copyOtherGraphs(MetaMatrix metaMatrix, Nodeset nodeset, final MetaMatrix newMetaMatrix)
	    throws DuplicateGraphException {

	for (Graph graph : metaMatrix.getGraphs()) {
	    if (graph.getSourceNodeset() != nodeset &&
		    graph.getTargetNodeset() != nodeset) {
		try {
		    newMetaMatrix.copyGraph(graph, graph.getId());
		} catch (DuplicateNodesetException e) {
		    e.printStackTrace();
		}
	    }
	}
    }
}
