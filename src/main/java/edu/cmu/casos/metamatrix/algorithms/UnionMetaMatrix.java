/*
 * Merges meta-networks into one accumulated MetaMatrix, and separately checks whether a set of
 * meta-networks could be merged without type conflicts. A UnionMetaMatrix instance owns its
 * result, and each union call folds more meta-networks into it: nodesets and nodes first, then
 * graphs and edges. MetaMatrixUnionTypes keeps running maps from nodeset and graph IDs to their
 * types, and the static check methods fill them. Each check stops at the first conflict and
 * records an error object and message. Neither path copies properties or titles beyond what the
 * get-or-create calls do.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * UnionMetaMatrix - Makes the set union of MetaMatrix objects. That is, creates a
 * MetaMatrix that contains all the nodes, nodesets, graphs, and edges from the
 * source meta-networks.
 */
public class UnionMetaMatrix {

    /**
     * Accumulates across every union call until clear() is called; getResult hands out this same
     * object, not a copy.
     */
    private final MetaMatrix result = new MetaMatrix();
    /**
     * Decides how the weights of edges that already exist in the union are merged with incoming
     * ones; Sum unless changed.
     */
    private Measures.CombineEdgeMethod combineEdgeMethod = Measures.CombineEdgeMethod.Sum;

    public Measures.CombineEdgeMethod getCombineEdgeMethod() {
        return combineEdgeMethod;
    }

    public void setCombineEdgeMethod(Measures.CombineEdgeMethod combineEdgeMethod) {
        this.combineEdgeMethod = combineEdgeMethod;
    }

    /**
     * Empties the accumulated result but keeps the chosen combine method.
     */
    public void clear() {
        result.clear();
    }

    /**
     * Meta-networks are merged in series order. On an exception, the ones already merged, and any
     * part of the failing one, stay in the result.
     */
    public void union(IMetaMatrixSeries series) throws Exception {

        for (MetaMatrix srcMetaMatrix : series) {

            for (Nodeset srcNodeClass : srcMetaMatrix.getNodesets()) {

                // A nodeset whose ID is already in the union is reused; a null return here means
                // the ID exists with a different type, so the merge stops.
                Nodeset targetNodeClass = result.getOrCreateNodeClass (srcNodeClass.getId(), srcNodeClass.getType());
                if (targetNodeClass == null) {
                    throw new Exception("Error trying to union meta-network " + srcMetaMatrix.getId() + ": the nodeset " + srcNodeClass.getId() +
                            " could not be created because its class is " + srcNodeClass.getType() + ", whereas an existing nodeset in the union with the same ID has class " + result.getNodeClass(srcNodeClass.getId()).getType());
                }

                for (OrgNode srcNode : srcNodeClass.getNodeList()) {
                    // Nodes are matched by ID inside the target nodeset, so a node present in
                    // several sources appears once.
                    targetNodeClass.getOrCreateNode(srcNode.getId(), srcNode.getTitle());
                }
            }
            for (Graph srcNetwork : srcMetaMatrix.getGraphList()) {
                // Endpoints are looked up in the result, not the source, so new edges join the
                // union's own nodes; the nodeset loop above has already created them for this
                // meta-network.
                Nodeset srcXNodeset = result.getNodeClass(srcNetwork.getSourceNodeClass().getId());
                Nodeset srcYNodeset = result.getNodeClass(srcNetwork.getTargetNodeClass().getId());
                Graph targetNetwork = result.getOrCreateNetwork(srcNetwork.getId(), srcXNodeset, srcYNodeset);

                if (targetNetwork == null) {
                    throw new Exception("Error trying to union meta-network " + srcMetaMatrix.getId() + ": the network " + srcNetwork.getId() +
                            " could not be created because an existing network in the union has the same name but with a different source or target nodeset.");
                }

                // Add all the edges in the source network into the target network.  If an edge already exists,
                // then the edge weights are combined using combineEdgeMethod.
                for (Edge srcEdge : srcNetwork.getLinks()) {
                    // Edges are matched by source and target IDs. With three sources holding
                    // weights w1, w2 and w3 on the same pair, the result is combine(combine(w1,
                    // w2), w3).
                    Edge targetEdge = targetNetwork.getLink(srcEdge.getSourceId(), srcEdge.getTargetId());
                    if (targetEdge == null) {
                        targetNetwork.createEdge(
                                srcXNodeset.getNode(srcEdge.getSourceId()),
                                srcYNodeset.getNode(srcEdge.getTargetId()),
                                srcEdge.getValue());
                    } else {
                        targetEdge.setValue(Measures.combineEdgeWeights(combineEdgeMethod, targetEdge.getValue(), srcEdge.getValue()));
                    }
                }
            }
        }
    }

    public MetaMatrix getResult() {
        return result;
    }

    /**
     * Builds a fresh union from the series, so nothing carries over between calls. Any failure is
     * printed and turned into a null return.
     */
    public static MetaMatrix compute(IMetaMatrixSeries series) {

        UnionMetaMatrix unionMetaMatrix = new UnionMetaMatrix();

        try {
            unionMetaMatrix.union(series);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }

        return unionMetaMatrix.getResult();
    }

    /**
     * Checks that nodesets sharing an ID have the same type, recording the type of each newly seen
     * nodeset in the given map.
     */
    public static CompatibilityResult<Nodeset> checkNodesetsCompatible(Collection<Nodeset> nodesets, NodesetTypeMap nodesetTypes) {
        // With a null map, the types seen are kept only for this call; pass a map to carry them
        // across several calls.
        if (nodesetTypes == null) {
            nodesetTypes = new NodesetTypeMap();
        }

        for (Nodeset nodeset : nodesets) {
            // The map is keyed by nodeset ID through AsciiLowercase.STRING_COMPARATOR, so distinct
            // Nodeset objects with equal IDs share one entry, and the first one seen stays the
            // key.
            NodesetType existingNodesetClass = nodesetTypes.get(nodeset);

            if (existingNodesetClass != null) {
                NodesetType mustEqualThisType = existingNodesetClass;
                NodesetType actualType = nodeset.getNodesetType();
                if (mustEqualThisType != actualType) {
                    // Returns at the first mismatch; entries added earlier in this loop stay in
                    // the caller's map.
                    return new CompatibilityResult<Nodeset>(
                            nodeset,
                            "Expected a type of " + mustEqualThisType);
                }
            } else {
                nodesetTypes.put(nodeset, nodeset.getNodesetType());
            }
        }

        return new CompatibilityResult<Nodeset>();
    }

    /**
     * A plain list, so graphs from different meta-networks are kept even when their IDs are equal.
     */
    public static Collection<Graph> getAllGraphs(Collection<MetaMatrix> metaMatrices) {
        List<Graph> result = new ArrayList<Graph>();
        for (MetaMatrix metaMatrix : metaMatrices) {
            result.addAll(metaMatrix.getGraphList());
        }
        return result;
    }

    public static Set<String> getAllGraphIds(Collection<MetaMatrix> metaMatrices) {
        // Sorted and deduplicated by AsciiLowercase.STRING_COMPARATOR, unlike the list returned by
        // getAllGraphs.
        Set<String> result = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
        for (MetaMatrix metaMatrix : metaMatrices) {
            result.addAll(metaMatrix.getGraphIds());
        }
        return result;
    }

    public static Collection<Nodeset> getAllNodesets(Collection<MetaMatrix> metaMatrices) {
        List<Nodeset> result = new ArrayList<Nodeset>();
        for (MetaMatrix metaMatrix : metaMatrices) {
            result.addAll(metaMatrix.getNodesets());
        }
        return result;
    }

    public static Set<String> getAllNodesetIds(Collection<MetaMatrix> metaMatrices) {
        Set<String> result = new TreeSet<String>(AsciiLowercase.STRING_COMPARATOR);
        for (MetaMatrix metaMatrix : metaMatrices) {
            result.addAll(metaMatrix.getNodesetIds());
        }
        return result;
    }

    /**
     * Same scheme as checkNodesetsCompatible: graphs sharing an ID must also share source and
     * target nodeset IDs.
     */
    public static CompatibilityResult<Graph> checkGraphsCompatible(Collection<Graph> graphs, GraphTypeMap graphTypes) {
        if (graphTypes == null) {
            graphTypes = new GraphTypeMap();
        }

        for (Graph graph : graphs) {
            GraphType existingType = graphTypes.get(graph);

            if (existingType != null) {
                GraphType mustEqualThisType = existingType;
                if (!mustEqualThisType.matches(graph)) {
                    return new CompatibilityResult<Graph>(
                            graph,
                            "Expected a type of " + mustEqualThisType);
                }
            } else {
                graphTypes.put(graph, new GraphType(graph));
            }
        }

        return new CompatibilityResult<Graph>();
    }

    /**
     * True only when the meta-network reports more than one source.
     */
    public static boolean hasEdgeSources(MetaMatrix metaMatrix, Collection<Graph> filteredGraphs) {
        if (metaMatrix.getSourceCount() > 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasEdgeSources(MetaMatrix metaMatrix) {
        return hasEdgeSources(metaMatrix, metaMatrix.getGraphList());
    }

    /**
     * Links of a graph hold no property identities, so no graph has edge properties. The arguments
     * are not used.
     */
    public static boolean hasEdgeProperties(MetaMatrix metaMatrix, Collection<Graph> filteredGraphs) {
        return false;
    }

    public static boolean hasEdgeProperties(MetaMatrix metaMatrix) {
        return hasEdgeProperties(metaMatrix, metaMatrix.getGraphList());
    }

    /**
     * Captures a graph's source and target nodeset IDs at construction, so later changes to that
     * graph do not alter it.
     */
    public static class GraphType {
        final String sourceId;
        final String targetId;

        public GraphType(Graph graph) {
            sourceId = graph.getSourceNodeClass().getId();
            targetId = graph.getTargetNodeClass().getId();
        }

        public boolean matches(Graph graph) {
            // Compares both ends with equalsIgnoreCase. For example, type (Agent,Task) matches a
            // graph from agent to task.
            return (sourceId.equalsIgnoreCase(graph.getSourceNodeClass().getId()) &&
                    targetId.equalsIgnoreCase(graph.getTargetNodeClass().getId()));
        }

        public boolean isTransposeOf(Graph graph) {
            // Type (Agent,Task) is the transpose of a graph whose source nodeset is Task and whose
            // target is Agent.
            return (targetId.equalsIgnoreCase(graph.getSourceNodeClass().getId()) &&
                    sourceId.equalsIgnoreCase(graph.getTargetNodeClass().getId()));
        }

        public boolean isUnimodal() {
            return sourceId == targetId;
        }

        public String getSourceId() {
            return sourceId;
        }

        public String getTargetId() {
            return targetId;
        }

        @Override
        public String toString() {
            return "(" + sourceId + "," + targetId + ")";
        }
    }

    /**
     * Keys graphs by ID only, so two graphs with the same ID map to one GraphType.
     */
    public static class GraphTypeMap extends TreeMap<Graph, GraphType> {
        public GraphTypeMap() {
            super(new Comparator<Graph>() {
                @Override
                public int compare(Graph lhs, Graph rhs) {
                    return AsciiLowercase.STRING_COMPARATOR.compare(lhs.getId(), rhs.getId());
                }
            });
        }
    }

    public static class NodesetTypeMap extends TreeMap<Nodeset, NodesetType> {
        public NodesetTypeMap() {
            super(new Comparator<Nodeset>() {
                @Override
                public int compare(Nodeset lhs, Nodeset rhs) {
                    return AsciiLowercase.STRING_COMPARATOR.compare(lhs.getId(), rhs.getId());
                }
            });
        }
    }

    /**
     * Sorted set of attribute names, deduplicated by AsciiLowercase.STRING_COMPARATOR.
     */
    public static class AttributeIds extends TreeSet<String> {
        public AttributeIds() {
            super(AsciiLowercase.STRING_COMPARATOR);
        }
    }

    /**
     * The no-argument constructor means compatible; the other constructor holds the first
     * conflicting object and the reason.
     */
    public static class CompatibilityResult<T> {
        boolean areCompatible;
        T errorObject;
        String errorMessage;

        CompatibilityResult() {
            areCompatible = true;
        }

        CompatibilityResult(T errorObject, String errorMessage) {
            areCompatible = false;
            this.errorObject = errorObject;
            this.errorMessage = errorMessage;
        }
    }

    /**
     * Describes types used in a set of meta-matrix objects.
     */
    public static class MetaMatrixUnionTypes {
        /**
         * These maps, the ID set and the two flags build up across add calls until clear().
         */
        private final NodesetTypeMap nodesetTypeMap = new NodesetTypeMap();
        private final GraphTypeMap graphTypeMap = new GraphTypeMap();
        private final AttributeIds attributeIds = new AttributeIds();
        private boolean hasEdgeSources = false;
        private boolean hasEdgeProperties = false;

        /**
         * Set only when an add fails; a later failure overwrites them.
         */
        private Object errorObject;
        private String errorMessage;

        public MetaMatrixUnionTypes(){
        }

        /**
         * Throws with the message from the first meta-network that conflicts.
         */
        public MetaMatrixUnionTypes(Iterable<MetaMatrix> metaMatrixes) throws Exception {
            if (!addAll(metaMatrixes)) {
                throw new Exception(errorMessage);
            }
        }

        public MetaMatrixUnionTypes(MetaMatrix metaMatrix) {
            add(metaMatrix);
        }

        public MetaMatrixUnionTypes(MetaMatrix metaMatrix, Collection<Graph> filteredGraphs) {
            // Get nodesets from the graphs in the filtered list.  We must do this instead
            // of using metaMatrix.getNodesets() alone because that will return all nodesets (i.e., those
            // that aren't included in any of the filtered graphs).
            Set<Nodeset> filteredNodesets = new HashSet<Nodeset>();
            for (Graph filteredGraph : filteredGraphs) {
                filteredNodesets.add(filteredGraph.getSourceNodeClass());
                filteredNodesets.add(filteredGraph.getTargetNodeClass());
            }
            // The HashSet keeps each endpoint Nodeset object once, even when several filtered
            // graphs share it.
            add(metaMatrix, filteredNodesets, filteredGraphs);
        }

        public void clear() {
            nodesetTypeMap.clear();
            graphTypeMap.clear();
            attributeIds.clear();
            hasEdgeSources = false;
            hasEdgeProperties = false;
        }

        /**
         * Stops at the first conflict; meta-networks before it have already been recorded.
         */
        public boolean addAll(Iterable<MetaMatrix> metaMatrixes) {
            for (MetaMatrix metaMatrix : metaMatrixes) {
                if (!add(metaMatrix)) {
                    return false;
                }
            }
            return true;
        }

        public boolean add(MetaMatrix metaMatrix) {
            return add(metaMatrix, metaMatrix.getNodesets(), metaMatrix.getGraphList());
        }

        /**
         * Nodesets are checked before graphs, so a nodeset conflict leaves the graph map
         * untouched. A graph conflict comes after new nodeset entries are already stored.
         * Attribute IDs and flags change only when both checks pass.
         */
        public boolean add(MetaMatrix metaMatrix, Collection<Nodeset> filteredNodesets, Collection<Graph> filteredGraphs) {
            if (metaMatrix == null) {
                return false;
            }

            CompatibilityResult<Nodeset> nodesetResult = checkNodesetsCompatible(filteredNodesets, nodesetTypeMap);
            if (!nodesetResult.areCompatible) {
                errorObject = nodesetResult.errorObject;
                errorMessage = nodesetResult.errorMessage;
                return false;
            }

            CompatibilityResult<Graph> graphResult = checkGraphsCompatible(filteredGraphs, graphTypeMap);
            if (!graphResult.areCompatible) {
                errorObject = graphResult.errorObject;
                errorMessage = graphResult.errorMessage;
                return false;
            }

            attributeIds.addAll(metaMatrix.getNodesetPropertyNames());
            // OR-ed in, so once any added meta-network sets a flag it stays true until clear().
            hasEdgeSources |= UnionMetaMatrix.hasEdgeSources(metaMatrix, filteredGraphs);
            hasEdgeProperties |= UnionMetaMatrix.hasEdgeProperties(metaMatrix, filteredGraphs);

            return true;
        }

        public AttributeIds getAttributeIds() {
            return attributeIds;
        }

        public Object getErrorObject() {
            return errorObject;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public Set<Map.Entry<Nodeset, NodesetType>> getNodesetData() {
            // Returns a live view of the map, ordered by nodeset ID.
            return nodesetTypeMap.entrySet();
        }

        public Set<Nodeset> getNodesets() {
            return nodesetTypeMap.keySet();
        }

        public Map<Nodeset, NodesetType> getNodesetTypeMap() {
            return nodesetTypeMap;
        }

        public List<String> getNodesetIds() {
            // IDs come back in the map's sorted order, one for each distinct ID.
            List<String> result = new ArrayList<String>();
            for (Map.Entry<Nodeset, NodesetType> nodesetData : getNodesetData()) {
                result.add(nodesetData.getKey().getId());
            }
            return result;
        }

        public Collection<NodesetType> getNodesetTypes() {
            return nodesetTypeMap.values();
        }

        public Set<Map.Entry<Graph, GraphType>> getGraphData() {
            // Returns a live view of the map, ordered by graph ID.
            return graphTypeMap.entrySet();
        }

        public Map<Graph, GraphType> getGraphTypeMap() {
            return graphTypeMap;
        }

        public Set<Graph> getGraphs() {
            return graphTypeMap.keySet();
        }

        public List<String> getGraphIds() {
            List<String> result = new ArrayList<String>();
            for (Map.Entry<Graph, GraphType> graphData : getGraphData()) {
                result.add(graphData.getKey().getId());
            }
            return result;
        }

        public Collection<GraphType> getGraphTypes() {
            return graphTypeMap.values();
        }

        public boolean hasEdgeSources() {
            return hasEdgeSources;
        }

        public boolean hasEdgeProperties() {
            return hasEdgeProperties;
        }
    }
}
