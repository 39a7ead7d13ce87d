/*
 * Inserts thesaurus lines (a source name, a target nodeset type and a target name) into a
 * Thesaurus, choosing whether to reuse, create, merge or verify nodes and logging conflicts.
 * Source names live as nodes in the Unknown nodeset and link to their target node through a merge
 * edge. insertRegular creates nodes with little checking, while insertValidated goes through
 * getOrCreateSinkNode and getOrCreateSourceNode, which look at every existing node of the same
 * name before deciding. overrideIsolate is meant to be asked about a line before it is inserted,
 * so an existing unique mapping can stand in for a plain isolate line. setThesaurus must be called
 * before any insert, while the logger is optional.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.algorithms.metamatrix.merge.MergeAlgorithm;
import edu.cmu.casos.automap.AutomapConstants;
import edu.cmu.casos.automap.conceptmap.ConceptPropertyUtils;
import edu.cmu.casos.automap.conceptmap.ILogEntryContainer;
import edu.cmu.casos.automap.conceptmap.LogEntry;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

/** Enforces certain rules about how things are added to a Thesaurus.
 * 
 * Currently supported rules include ...
 * if 'isolateOverrides' is enabled, we will remove any isolate nodes that match the source name and target type
 */
public class ThesaurusInserter
{
    /**
     * Target of every lookup, creation, merge edge and removal; nothing here checks it for null.
     */
    private Thesaurus thesaurus;
    private ILogEntryContainer logger;

    private boolean createSinkNodesAsVerified = false;
    /**
     * Gates overrideIsolate: while false, that method does nothing and returns false.
     */
    private boolean enableIsolateOverrides = false;
    private boolean autoCreateMultigramEdges = true;
    private boolean autoCreateDuplicateNameEdges = false;

    /**
     * Used only when a validated, intended sink replaces namesakes of other types: each namesake
     * is merged into the newly made node.
     */
    private MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();

    /**
     * Problem kinds passed to the logger; each message is formed as "name: label".
     */
    public enum Error
    {
        SINK_DUPLICATE("ConceptTo as different nodeset types"),
        MERGE_CONFLICT("ConceptFrom maps to more than one node"),
        SOURCE_AND_SINK("ConceptFrom and ConceptTo");

        String label;

        Error(String label)
        {
            this.label = label;
        }

        @Override
        public String toString()
        {
            return label;
        }
    }

    public ThesaurusInserter()
    {
    }

    public ThesaurusInserter(Thesaurus thesaurus)
    {
        setThesaurus(thesaurus);
    }

    public Thesaurus getThesaurus()
    {
        return thesaurus;
    }

    public void setThesaurus(Thesaurus thesaurus)
    {
        this.thesaurus = thesaurus;
    }

    public ILogEntryContainer getLogger()
    {
        return logger;
    }

    public void setLogger(ILogEntryContainer logger)
    {
        this.logger = logger;
    }

    public boolean isCreateSinkNodesAsVerified()
    {
        return createSinkNodesAsVerified;
    }

    public void setCreateSinkNodesAsVerified(boolean createSinkNodesAsVerified)
    {
        this.createSinkNodesAsVerified = createSinkNodesAsVerified;
    }

    public boolean isEnableIsolateOverrides()
    {
        return enableIsolateOverrides;
    }

    public void setEnableIsolateOverrides(boolean enableIsolateOverrides)
    {
        this.enableIsolateOverrides = enableIsolateOverrides;
    }

    public boolean isAutoCreateMultigramEdges()
    {
        return autoCreateMultigramEdges;
    }

    public void setAutoCreateMultigramEdges(boolean autoCreateMultigramEdges)
    {
        this.autoCreateMultigramEdges = autoCreateMultigramEdges;
    }

    public boolean isAutoCreateDuplicateNameEdges()
    {
        return autoCreateDuplicateNameEdges;
    }

    public void setAutoCreateDuplicateEdges(boolean autoCreateDuplicateEdges)
    {
        this.autoCreateDuplicateNameEdges = autoCreateDuplicateEdges;
    }

    // Adds using the "regular/weak" method.
    // If the from-column node exists, does not change it.
    // If the target-column node exists, does not change it.  If the target does not exist, it's created using the current nodeset type.
    public OrgNode insertRegular(String from, NodesetType n, String to) throws Exception
    {
        OrgNode fromNode = null;
        OrgNode toNode = null;

        // An empty target column means the line names only itself, so the source name becomes the
        // target name, e.g. ("Paris", "") gives a target node "Paris".
        toNode = thesaurus.getOrCreateNode(n, n.getName(), to.isEmpty() ? from : to);

        // Only a real mapping gets a source node, which goes into the UNKNOWN meta-ontology
        // nodeset rather than the target's nodeset.
        if (isMergeLine(from, to))
        {
            NodesetType nodesetType = AutomapConstants.MetaOntology.UNKNOWN.asNodesetType();
            fromNode = thesaurus.getOrCreateNode(nodesetType, nodesetType.getName(), from);
            
        }

        if (toNode == null)
            throw new Exception("Could not create a target node"); // TODO message, exception type
        
        // Links source to target only when a source was made and it is a different object, so a
        // line never maps a node onto itself.
        if (fromNode != toNode && fromNode != null && toNode != null)
            thesaurus.addMergeEdge(fromNode, toNode);
        
        return toNode;
    }

    /**
     * Validated insert: a non-merge line takes its sink name from fromString, so ("usa", "USA")
     * and ("usa", "") both give a sink named "usa". When intentToCreate is true the sink is marked
     * verified, and nodes of the same name in other nodeset types may be merged into it.
     */
    public OrgNode insertValidated(String fromString, NodesetType nodesetType, String toString, boolean intentToCreate) throws Exception
    {
        OrgNode fromNode = null;
        OrgNode toNode = null;

        if (isMergeLine(fromString, toString))
        {
            // Creating a mapped node
            // fromString may be a node that already exists. If so, reuse that.
            toNode = getOrCreateSinkNode(nodesetType, nodesetType.getName(), toString, intentToCreate);
            // The sink is resolved first because the source lookup checks existing outgoing edges
            // against it to detect conflicts.
            fromNode = getOrCreateSourceNode(fromString, toNode);
        }
        else
        {
            toNode = getOrCreateSinkNode(nodesetType, nodesetType.getName(), fromString, intentToCreate);
        }

        if (toNode == null)
            throw new Exception("Could not create a target node"); // TODO message, exception type

        
        if (fromNode != toNode && fromNode != null && toNode != null)
            thesaurus.addMergeEdge(fromNode, toNode);
        
        return toNode;
    }

    // Returns true when a non-merge line is already covered by a unique mapping to the given nodeset type.
    public boolean overrideIsolate(String fromString, NodesetType nodesetType, String toString)
    {
        if (isEnableIsolateOverrides())
        {
            // Thesaurus dominates
            if (isMergeLine(fromString, toString))
            {
                // Merge line: an edgeless node that is the only one with the source name is
                // dropped when it already sits in the target type, so the new mapping replaces it.
                // The method still returns false so the caller goes on inserting.
                OrgNode isolateFrom = getUniqueIsolateNode(fromString);

                if (isolateFrom != null
                        && isolateFrom.getContainer().getNodesetType() == nodesetType)
                {
                    // Eliminate the isolate node
                    thesaurus.removeNode(isolateFrom);
                }
            }
            // Thesaurus does not dominate
            else
            {
                // Non-merge line: true only when the single node of this name is an Unknown source
                // with exactly one outgoing edge whose target is in the requested type, i.e. an
                // existing mapping already covers the isolate.
                Edge mappedEdge = getUniqueSourceEdge(fromString);

                if (mappedEdge != null
                        && mappedEdge.getTargetNode().getContainer().getNodesetType() == nodesetType)
                {
                    return true;
                }
            }
        }

        return false;
    }

    private boolean isMergeLine(String from, String to)
    {
        // A line maps one name to another only if the target is non-empty and differs from the
        // source beyond ASCII case: ("NYC", "New York") is true, ("nyc", "NYC") and ("nyc", "")
        // are false.
        return !to.isEmpty() && !AsciiLowercase.equalsIgnoreCase(from, to);
    }

    private OrgNode getOrCreateSourceNode(String nodeName, OrgNode toNode) throws Exception
    {
        // No sink means there is nothing to map to, so no source node is made.
        if (toNode == null)
            return null;

        OrgNode fromNode = null;

        List<OrgNode> namesakes = thesaurus.getNodes(nodeName);
        if (namesakes == null || namesakes.isEmpty())
            fromNode = thesaurus.getOrCreateNode(NodesetType.Unknown, NodesetType.Unknown.getName(), nodeName);
        else
        {
            // Namesakes are scanned in list order and the first one in the Unknown nodeset is
            // reused. Each non-Unknown namesake met before it logs SOURCE_AND_SINK, since that
            // name is already used as a target.
            for (OrgNode node : namesakes)
            {
                if (node.getContainer().getNodesetType() == NodesetType.Unknown)
                {
                    fromNode = node;
                    // Does it map to anything besides toNode?
                    boolean conflict = false;
                    // Any outgoing neighbor other than toNode means this source already maps
                    // elsewhere; the warning is logged, but the node is still reused and the edge
                    // still gets added.
                    for (OrgNode neighbor : fromNode.getNeighborNodesFromOutgoingEdge())
                    {
                        if (neighbor != toNode)
                        {
                            conflict = true;
                            break;
                        }
                    }

                    if (conflict)
                    {
                        // It already maps to another node
                        addLogEntry(LogEntry.Type.WARNING, nodeName + ": " + Error.MERGE_CONFLICT, Error.MERGE_CONFLICT);
                    }
                    break;
                }
                else
                {
                    // A namesake that is not an 'unknown' node
                    // It maps to multiple nodes
                    addLogEntry(LogEntry.Type.WARNING, nodeName + ": " + Error.SOURCE_AND_SINK, Error.SOURCE_AND_SINK);
                }
            }

            // Only non-Unknown namesakes were found, so a separate source node is made in the
            // Unknown nodeset.
            if (fromNode == null)
                fromNode = thesaurus.getOrCreateNode(NodesetType.Unknown, NodesetType.Unknown.getName(), nodeName);
        }
        
        return fromNode;
    }

    private void addLogEntry(LogEntry.Type type, String message, Error error)
    {
        // Logging is optional; with no logger set, warnings are dropped and insertion carries on.
        if (logger != null)
            logger.addLogEntry(type, message, error);
    }

    private OrgNode getOrCreateSinkNode(NodesetType nodesetType, String ontologyName, String nodename, boolean intentToCreate) throws Exception
    {
        OrgNode node = null;

        List<OrgNode> namesakes = thesaurus.getNodes(nodename);

        // Four cases follow: no namesake, a namesake used as a source, all namesakes already in
        // this type and ontology, or namesakes in other types.
        if (namesakes == null || namesakes.isEmpty())
        {
            node = thesaurus.getOrCreateNode(nodesetType, ontologyName, nodename);
        }
        else if (containsSourceNode(namesakes))
        {
            node = thesaurus.getOrCreateNode(nodesetType, ontologyName, nodename);

            // If the returned node is not among the namesakes, the name now exists both as an
            // Unknown source and as a sink.
            if (!namesakes.contains(node))
            {
                // Previously added as a source node
                // Its ontology is not the Thesaurus ontology
                addLogEntry(LogEntry.Type.WARNING, nodename + ": " + Error.SOURCE_AND_SINK, Error.SOURCE_AND_SINK);
            }
        }
        else if (isSameType(namesakes, nodesetType, ontologyName))
        {
            node = thesaurus.getOrCreateNode(nodesetType, ontologyName, nodename);
        }
        else
        {
            // The 'verified' nodeset type dominates
            OrgNode verifiedNode = getVerifiedNode(namesakes);

            // Namesakes differ in type. An intended creation with no verified namesake makes the
            // new node and merges every namesake into it. With a verified namesake, it adds a
            // parallel node and warns instead.
            if (intentToCreate)
            {
                if (verifiedNode == null)
                {
                    // Create a node and merge the others into it
                    OrgNode existingNode = thesaurus.getOrCreateNode(nodesetType, ontologyName, nodename);
                    for (OrgNode namesake : namesakes)
                        mergeAlgorithm.run(namesake, existingNode, true);

                    node = existingNode;
                }
                else
                {
                    // This will multiply a verified node
                    addLogEntry(LogEntry.Type.WARNING, nodename + ": Multiple ontologies: " + getOntologyString(namesakes, nodesetType), Error.SINK_DUPLICATE);
                    node = thesaurus.getOrCreateNode(nodesetType, ontologyName, nodename);
                }
            }
            else if (verifiedNode == null)
            {
                // Multiply a provisional node
                addLogEntry(LogEntry.Type.WARNING, nodename + ": Multiple ontologies: " + getOntologyString(namesakes, nodesetType), Error.SINK_DUPLICATE);
                node = thesaurus.getOrCreateNode(nodesetType, ontologyName, nodename);
            }
            else
            {
                node = verifiedNode;
            }

        }

        // Verification happens after the case analysis, so a node reused in any branch is also
        // marked when intentToCreate is set.
        if (node != null && intentToCreate)
            ConceptPropertyUtils.setVerified(node);

        return node;
    }

    private boolean containsSourceNode(List<OrgNode> nodes)
    {
        for (OrgNode node : nodes)
            if (node.getContainer().getNodesetType() == NodesetType.Unknown)
                return true;
        return false;
    }

    private boolean isSameType(List<OrgNode> nodes, NodesetType nodesetType, String ontologyName)
    {
        // Every node must match both the nodeset type and, ignoring case, the nodeset id; an empty
        // list would give true, but callers only pass non-empty ones.
        for (OrgNode node : nodes)
        {
            Nodeset parent = node.getContainer();
            if (parent.getNodesetType() != nodesetType
                    || !parent.getId().equalsIgnoreCase(ontologyName))
                return false;
        }

        return true;
    }

    private OrgNode getVerifiedNode(List<OrgNode> nodes)
    {
        // Returns the first verified node in list order, or null if none is verified.
        for (OrgNode node : nodes)
        {
            if (ConceptPropertyUtils.isVerified(node))
                return node;
        }

        return null;
    }

    /**
     * Shared buffer, cleared at the start of each getOntologyString call.
     */
    private final StringBuilder stringBuilder = new StringBuilder();

    private String getOntologyString(Collection<OrgNode> nodes, NodesetType nodesetTypePending)
    {
        // EnumSet drops duplicates and iterates in enum declaration order. The pending type and
        // every namesake's type each appear once, comma-joined, whatever order the nodes come in.
        EnumSet<NodesetType> nodesetTypes = EnumSet.noneOf(NodesetType.class);

        nodesetTypes.add(nodesetTypePending);

        for (OrgNode node : nodes)
            nodesetTypes.add(node.getContainer().getNodesetType());

        stringBuilder.setLength(0);
        for (NodesetType nodesetType : nodesetTypes)
        {
            if (stringBuilder.length() > 0)
                stringBuilder.append(',');

            stringBuilder.append(nodesetType.getName());
        }

        return stringBuilder.toString();
    }

    private OrgNode getUniqueIsolateNode(String nodeName)
    {
        List<OrgNode> namesakes = thesaurus.getNodes(nodeName);

        // Two or more namesakes count as ambiguous and give null, as does any node that has
        // incident edges.
        if (namesakes != null && namesakes.size() == 1)
        {
            OrgNode node = namesakes.get(0);
            if (node.getIncidentEdges().isEmpty())
                return node;
        }
        return null;
    }

    private Edge getUniqueSourceEdge(String nodeName)
    {
        List<OrgNode> namesakes = thesaurus.getNodes(nodeName);

        if (namesakes != null && namesakes.size() == 1)
        {
            OrgNode node = namesakes.get(0);
            // Only a source node in the Unknown nodeset that has exactly one outgoing edge
            // qualifies; any other shape gives null.
            if (node.getContainer().getNodesetType() == NodesetType.Unknown)
            {
                Collection<Edge> outgoingEdges = node.getOutgoingEdges();
                if (outgoingEdges.size() == 1)
                    return outgoingEdges.iterator().next();
            }
        }
        return null;
    }
}
