/*
 * Infers belief nodes and links in a meta-matrix, building on the shared network helpers of
 * InferredLinks. setMetaMatrix must run first: it caches the knowledge nodeset and gets or creates
 * the belief nodeset that every creation path writes into. Judgement input is merged by MergeNodes
 * into knowledge nodes named after JudgementNodeId values. Each such node's neighbours then get a
 * belief node such as "x is good", linked from nearby who-type nodes. Enhancement entries do the
 * same for a source node and a named neighbour, and folding composes existing two-step networks
 * into belief networks through GraphGeneration.
 */
package edu.cmu.casos.algorithms;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeNodes;
import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.ora.gui.mainview.inference.EnhancementThesaurus;
import edu.cmu.casos.ora.gui.mainview.inference.JudgementThesaurus;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InferredBeliefLinks extends InferredLinks {
    /**
     * Judgement kinds; the lowercase name of each is also the id of the knowledge node that
     * getJudgementNodes looks up and that inferBeliefLinksFromJudgementList creates by merging.
     */
    public enum JudgementNodeId {
        GOOD, BAD, SATISFACTORY, UNSATISFACTORY, SUFFICIENT, INSUFFICIENT;

        /**
         * Matches case-insensitively over all constants, so "Good" and "GOOD" both give GOOD; any
         * other name, including null, gives null, which callers treat as not a judgement node.
         */
        public static JudgementNodeId fromString(String name) {
            for (int index = 0; index < JudgementNodeId.values().length; ++index) {
                JudgementNodeId item = JudgementNodeId.values()[index];
                if (item.toString().equalsIgnoreCase(name)) return item;
            }
            return null;
        }
    }

    /**
     * Null when the meta-matrix has no nodeset with id "knowledge"; the judgement paths check this
     * before use.
     */
    private Nodeset knowledge;          // knowledge Nodeset
    private Nodeset beliefs;            // beliefs Nodeset

    /**
     * Passed as the distance limit to getNeighborNodes, where a null value lets every incident
     * edge through.
     */
    private Float averageWordsPerSentence;

    public InferredBeliefLinks() {
    }

    @Override
    public void reset() {
        // The cached nodesets are cleared along with the parent's meta-matrix so they cannot point
        // into a matrix that is no longer set.
        super.reset();
        knowledge = null;
        beliefs = null;
    }

    @Override
    public void setMetaMatrix(MetaMatrix metaMatrix) {
        super.setMetaMatrix(metaMatrix);
        // Looked up by id here, while inferBeliefLinksFromFolding looks nodesets up by type.
        knowledge = metaMatrix.getNodeset("knowledge");
        beliefs = metaMatrix.getOrCreateNodeset("belief", "belief");      // create if do not exist
        averageWordsPerSentence = getAverageWordsPerSentence(metaMatrix);
    }

    //------------------------------------------------------------------------------------------------------------------
    // infer belief links from judgment nodes
    //------------------------------------------------------------------------------------------------------------------

    class JudgementNodesMap {
        /**
         * Groups thesaurus node ids under their judgement, so several synonyms can later be merged
         * into one judgement node.
         */
        final MapList<JudgementNodeId, String> map = new MapList<JudgementNodeId, String>();

        Set<JudgementNodeId> getJudgementTypes() {
            return map.keySet();
        }

        public void add(JudgementThesaurus.Entry entry) {
            map.put(entry.judgement, entry.nodeId);
        }

        List<String> getNodeList(JudgementNodeId judgementId) {
            return map.get(judgementId);
        }

        void clear() {
            map.clear();
        }
    }

    /**
     * Keeps only entries whose node exists in the knowledge nodeset; empty if setMetaMatrix found
     * no "knowledge" nodeset.
     */
    private JudgementNodesMap computeJudgementNodesMap(List<JudgementThesaurus.Entry> entryList) {
        JudgementNodesMap map = new JudgementNodesMap();
        if (knowledge == null) return map;
        for (JudgementThesaurus.Entry entry : entryList) {
            if (knowledge.containsNode(entry.nodeId)) {
                map.add(entry);
            }
        }
        return map;
    }

    /**
     * Algorithm JudgementDiscovery
     */

    private Set<OrgNode> getJudgementNodes() {
        Set<OrgNode> judgmentNodes = new HashSet<OrgNode>();
        // Requires knowledge to be non-null, which the only caller checks first; looks up
        // lowercase names, e.g. SUFFICIENT gives "sufficient", and skips kinds with no such node.
        for (int id = 0; id < JudgementNodeId.values().length; ++id) {
            String nodeName = JudgementNodeId.values()[id].toString().toLowerCase();
            OrgNode node = knowledge.getNode(nodeName);
            if (node != null) judgmentNodes.add(node);
        }
        return judgmentNodes;
    }

    // create belief links from folding nodesets
    public void inferBeliefLinksFromFolding() {
        // These locals, found by type, shadow the cached knowledge field; a missing nodeset makes
        // getOrCreateTermGraph return null, and that compute call then returns false.
        Nodeset knowledge = metaMatrix.getNodesetByType("knowledge");
        Nodeset agent = metaMatrix.getNodesetByType("agent");
        Nodeset orgs = metaMatrix.getNodesetByType("organization");
        Nodeset locations = metaMatrix.getNodesetByType("location");
        // Each call composes the network from the term graph's source to the given nodeset with
        // the one from that nodeset to the target, for example organization to knowledge with
        // knowledge to belief.
        compute(knowledge, getOrCreateTermGraph(orgs, beliefs));
        compute(knowledge, getOrCreateTermGraph(agent, beliefs));
        compute(orgs, getOrCreateTermGraph(agent, beliefs));
        compute(agent, getOrCreateTermGraph(orgs, beliefs));
        compute(agent, false, true, getOrCreateTermGraph(orgs, beliefs));
        computeLocationBeliefs(agent, orgs, getOrCreateTermGraph(locations, beliefs));
    }

    // create belief links from judgment nodes
    public void inferBeliefLinksFromJudgementNodes() throws Exception {
        if (knowledge == null) return;
        Set<OrgNode> judgmentNodes = getJudgementNodes();
        for (OrgNode node : judgmentNodes) {
            // Judgement node ids are lowercase enum names, so fromString maps them back; a null
            // here skips the node.
            JudgementNodeId id = JudgementNodeId.fromString(node.getId());
            if (id == null) continue;
            // Other judgement nodes are removed so one judgement never forms a belief about
            // another.
            Set<OrgNode> nodes = getJudgementNodeNeighbors(node, judgmentNodes);
            for (OrgNode neighbor : nodes) {
                // Only pairs allowed by canCreateBeliefNode produce a belief; a how-type neighbour
                // with GOOD, for example, is refused.
                if (canCreateBeliefNode(id, neighbor)) {
                    // create a belief node
                    String beliefId = getInferredBeliefId(neighbor, " is ", node);
                    createBeliefNodeAndLinks(node, beliefId, neighbor, nodes);
                }
            }
        }
    }

    // condition to be a 'who' node
    boolean canCreateBeliefLink(OrgNode node) {
        // Only nodesets whose type description is "who" may link to belief nodes; nodes of other
        // types still take part but get no edge of their own.
        NodesetType nodesetType = NodesetType.parse(node.getContainer().getType());
        if (!nodesetType.getDescription().equalsIgnoreCase("who")) return false;
        return true;
    }

    // create edge if do not exist
    void createEdgeIfNotExist(Graph graph, OrgNode source, OrgNode target) {
        // Lets the same belief be inferred many times while this path adds at most one edge per
        // source and target.
        Edge edge = graph.getLink(source, target);
        if (edge == null) graph.createEdge(source, target);
    }

    // return the nodes which are incident to 'node', excepting 'judgment' nodes.
    private Set<OrgNode> getJudgementNodeNeighbors(OrgNode node, Set<OrgNode> judgmentNodes) {
        // getNodeNeighbors builds a fresh set, so removeAll changes nothing outside this call.
        Set<OrgNode> neighbors = getNodeNeighbors(node);
        neighbors.removeAll(judgmentNodes);
        return neighbors;
    }

    private Set<OrgNode> getNodeNeighbors(OrgNode node) {
        Set<OrgNode> neighbors = new HashSet<OrgNode>();
        // Neighbours in the concept nodeset are dropped, and so is the node itself when reached
        // through a self-loop; the HashSet collapses a neighbour reached by several edges.
        Set<OrgNode> nodes = getNeighborNodes(node, averageWordsPerSentence);
        for (OrgNode n : nodes) {
            if (!n.getContainer().getId().equalsIgnoreCase("concept") && n != node) {
                neighbors.add(n);
            }
        }
        return neighbors;
    }

    private boolean canCreateBeliefNode(JudgementNodeId id, OrgNode neighbor) {
        // Who and where types accept GOOD and BAD, how accepts SUFFICIENT and INSUFFICIENT, what
        // accepts GOOD, BAD, SATISFACTORY and UNSATISFACTORY; every other type is refused.
        NodesetType nodesetName = NodesetType.parse(neighbor.getContainer().getType());
        if (nodesetName.getDescription().equalsIgnoreCase("who") ||
                nodesetName.getDescription().equalsIgnoreCase("where")) {
            if (id == JudgementNodeId.GOOD || id == JudgementNodeId.BAD) return true;
        } else if (nodesetName.getDescription().equalsIgnoreCase("how")) {
            if (id == JudgementNodeId.SUFFICIENT || id == JudgementNodeId.INSUFFICIENT) return true;
        } else if (nodesetName.getDescription().equalsIgnoreCase("what")) {
            if (id == JudgementNodeId.SATISFACTORY || id == JudgementNodeId.UNSATISFACTORY
                    || id == JudgementNodeId.GOOD || id == JudgementNodeId.BAD) return true;
        }
        return false;
    }

    String getInferredBeliefId(OrgNode a, String link, OrgNode b) {
        // Plain concatenation, so the link text supplies its own spaces; identical triples give
        // identical ids and so reuse one belief node.
        return a.getId() + link + b.getId();
    }

    @Override
    public boolean compute(Nodeset nodeset, TermGraph termGraph) {
        return this.compute(nodeset, true, false, termGraph);
    }

    @Override
    public boolean compute(Nodeset nodeset, boolean tt, boolean iso, TermGraph termGraph) {
        // Returns false with nothing written when an input is null or either two-step network is
        // missing; otherwise returns the result of GraphGeneration.addInferredLinks.
        if (nodeset == null || termGraph == null) return false;

        // extract graph nodesets
        Nodeset nt = termGraph.graph.getSourceNodeset();
        Nodeset ntPE = termGraph.graph.getTargetNodeset();

        // get the network from the source nodeset to the given nodeset
        InferredLinks.TermGraph a = this.getTermGraph(nt, nodeset);
        if (a == null) return false;

        // get the network from the given nodeset to the target nodeset
        InferredLinks.TermGraph pe = this.getTermGraph(nodeset, ntPE);
        if (pe == null) return false;

        // generate the term graph

        return GraphGeneration.addInferredLinks(a.graph, a.transpose, pe.graph, pe.transpose, tt, iso, termGraph.graph);
    }

    //Computes Location Beliefs.   Returns true if link successfully created.
    public boolean computeLocationBeliefs(Nodeset a, Nodeset b, TermGraph termGraph) {
        // Both calls run before the ||, so the second nodeset is processed even when the first
        // already added links.
        boolean first = computeLocationBeliefs(a, termGraph);
        boolean second = computeLocationBeliefs(b, termGraph);
        return first || second;
    }

    public boolean computeLocationBeliefs(Nodeset nodeset, TermGraph termGraph) {
        // Same composition as compute with tt false and iso true fixed; missing networks give
        // false through result rather than early returns.
        if (nodeset == null || termGraph == null) return false;
        // extract graph nodesets
        Nodeset nt = termGraph.graph.getSourceNodeset();
        Nodeset ntPE = termGraph.graph.getTargetNodeset();

        // get the network from the source nodeset to the given nodeset
        InferredLinks.TermGraph a = this.getTermGraph(nt, nodeset);

        // get the network from the given nodeset to the target nodeset
        InferredLinks.TermGraph pe = this.getTermGraph(nodeset, ntPE);

        boolean result = false;
        if (a != null && pe != null)
            result = GraphGeneration.addInferredLinks(a.graph, a.transpose, pe.graph, pe.transpose, false, true, termGraph.graph);
        return result;
    }

    // infer belief links from enhancement thesaurus file
    public void inferBeliefLinksFromEnhancementFile(final String thesaurusFile, final char enhancementDelimiter) throws Exception {
        EnhancementThesaurus thesaurus = new EnhancementThesaurus();
        thesaurus.load(thesaurusFile, enhancementDelimiter);
        inferBeliefLinksFromEnhancementList(thesaurus.getEntryList());
    }

    public void inferBeliefLinksFromEnhancementList(final List<EnhancementThesaurus.Entry> entryList) throws Exception {
        // Each nodeset is scanned for every entry's source id; concept nodesets are skipped
        // inside.
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            inferBeliefLinksFromEnhancementList(entryList, nodeset);
        }
    }

    private void inferBeliefLinksFromEnhancementList(final List<EnhancementThesaurus.Entry> entryList, Nodeset nodeset) {
        final String nodesetId = nodeset.getId();
        if (nodesetId.equalsIgnoreCase("concept")) return;
        for (EnhancementThesaurus.Entry entry : entryList) {
            OrgNode node = nodeset.getNode(entry.sourceNodeId);
            if (node == null) continue;
            Set<OrgNode> traversalList = getNodeNeighbors(node);
            for (OrgNode neighbor : traversalList) {
                // Target ids are compared case-insensitively against the ids of the source node's
                // neighbours.
                if (neighbor.getId().equalsIgnoreCase(entry.targetNodeId)) {
                    // Connector "supports" with nodes "x" and "y" gives the id "x supports y".
                    String beliefId = getInferredBeliefId(node, " " + entry.connector + " ", neighbor);
                    createBeliefNodeAndLinks(node, beliefId, neighbor, traversalList);
                }
            }
        }
    }

    // create belief node and links
    private void createBeliefNodeAndLinks(OrgNode node, String beliefId, OrgNode neighbor, Set<OrgNode> traversalList) {
        // getOrCreateNode reuses an existing belief with the same id, so repeated inferences share
        // one node.
        OrgNode inferredNode = beliefs.getOrCreateNode(beliefId);
        // Edges run from the who-type node to the belief, in the network between that node's
        // nodeset and beliefs.
        if (canCreateBeliefLink(neighbor)) {
            Graph g = getOrCreateGraph(neighbor.getContainer(), beliefs);
            createEdgeIfNotExist(g, neighbor, inferredNode);
        }
        if (canCreateBeliefLink(node)) {
            Graph g = getOrCreateGraph(node.getContainer(), beliefs);
            createEdgeIfNotExist(g, node, inferredNode);
        }
        if (canCreateBeliefLink(neighbor)) {
            Graph g = getOrCreateGraph(neighbor.getContainer(), beliefs);
            createEdgeIfNotExist(g, neighbor, inferredNode);
        }
        // Neighbours of neighbor that were also in traversalList are linked to the same belief;
        // node is removed because it was handled above.
        Set<OrgNode> incidentNodes = getNeighborNodes(neighbor, averageWordsPerSentence);
        incidentNodes.retainAll(traversalList);
        incidentNodes.remove(node);
        for (OrgNode n : incidentNodes) {
            if (canCreateBeliefLink(n)) {
                Graph g = getOrCreateGraph(n.getContainer(), beliefs);
                createEdgeIfNotExist(g, n, inferredNode);
            }
        }
    }

    // infer belief links from judgment file
    public void inferBeliefLinksFromJudgementFile(final String judgementFile, final char judgementDelimiter) throws Exception {
        JudgementThesaurus thesaurus = new JudgementThesaurus();
        thesaurus.load(judgementFile, judgementDelimiter);
        inferBeliefLinksFromJudgementList(thesaurus.getEntryList());
    }

    // infer belief links from judgement entry list
    public void inferBeliefLinksFromJudgementList(List<JudgementThesaurus.Entry> entryList) throws Exception {
        // Empty when knowledge is null, so no merge runs and the final call returns at once.
        JudgementNodesMap aMap = computeJudgementNodesMap(entryList);
        MergeNodes mergeAction = new MergeNodes();
        for (JudgementNodeId type : aMap.getJudgementTypes()) {
            List<String> nodeIdList = aMap.getNodeList(type);
            // The merged node takes the lowercase judgement name that getJudgementNodes searches
            // for, so merging must come before inferBeliefLinksFromJudgementNodes.
            String nodeId = type.toString().toLowerCase();
            // merge nodes in thesaurus with the same judgement to form a judgment node
            mergeAction.run(knowledge, nodeIdList, nodeId);
        }
        inferBeliefLinksFromJudgementNodes();
    }

    private Float getAverageWordsPerSentence(MetaMatrix metaMatrix) {
        return null;
    }

    @Deprecated
    private Float getShortestDistanceEdgeProperty(Edge edge) {
        return null;
    }


    // get the property value from a link or node
    private Float getFloatPropertyValue(IPropertyContainer propertyContainer, String propertyId) {
        Float distance = null;
        IProperty property = propertyContainer.getProperty(propertyId);
        if (property != null) {
            distance = Float.MAX_VALUE;
            for (String value : property.getValues()) {
                distance = Math.min(distance, Float.valueOf(value));
            }
        }
        return distance;
    }

    // get the neighbors that incident to a node node
    private Set<OrgNode> getNeighborNodes(OrgNode node, Float distanceLimit) {
        Set<OrgNode> nodeList = new HashSet<OrgNode>();
        // Each incident edge contributes its other endpoint; a self-loop contributes node itself,
        // which getNodeNeighbors then drops.
        Collection<Edge> edgeList = node.getIncidentEdges();
        for (Edge edge : edgeList) {
            Float distance = getShortestDistanceEdgeProperty(edge);
            // A null limit or a null edge distance accepts the edge; otherwise only distances up
            // to the limit pass.
            if (distanceLimit == null || distance == null || distance <= distanceLimit) {
                OrgNode neighbor = (edge.getSourceNode() == node) ? edge.getTargetNode() : edge.getSourceNode();
                nodeList.add(neighbor);
            }
        }
        return nodeList;
    }
}
