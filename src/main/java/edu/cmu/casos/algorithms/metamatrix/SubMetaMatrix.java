/*
 * Builds a smaller meta-network from a larger one. It keeps the chosen nodesets and the graphs
 * whose two sides both lie in them, drawn from the selected graphs or from every graph when none
 * are selected. It then adds each must-include node to a copy of its own nodeset, along with its
 * edges to nodes in the included nodesets. Events on the new network are switched off while it is
 * filled and switched back on before it is returned.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class SubMetaMatrix
{
    /**
     * The three lists are owned by this object, and the setters copy into them rather than keeping
     * the caller's list.
     */
    private final MetaMatrix metaMatrix;
    private final List<Nodeset> includeNodesets;
    private final List<OrgNode> mustIncludeNodes;
    private final List<Graph> selectedGraphs;

    public SubMetaMatrix(MetaMatrix metaMatrix)
    {
        this.includeNodesets = new ArrayList<Nodeset>();
        this.mustIncludeNodes = new ArrayList<OrgNode>();
        this.selectedGraphs = new ArrayList<Graph>();
        this.metaMatrix = metaMatrix;
    }

    /**
     * Replaces the must-include nodes but appends the nodesets, so repeated calls on one instance
     * keep the nodesets added by earlier calls.
     */
    public MetaMatrix compute(List<OrgNode> mustIncludeNodes,
                              List<Nodeset> includeNodesets)
    {
        this.setMustIncludeNodes(mustIncludeNodes);
        this.includeNodesets.addAll(includeNodesets);

        return compute();
    }

    public MetaMatrix compute()
    {
        List<Graph> includeGraphs = new ArrayList<Graph>();
        // An empty selection means every graph in the source network is a candidate.
        if (getSelectedGraphs().isEmpty())
        {
            for (Graph graph : metaMatrix.getGraphs())
            {
                // A graph qualifies only when both its source and target nodesets are included;
                // for example, with nodesets A and B included, a graph between A and C is left
                // out.
                if (includeNodesets.contains(graph.getSourceNodeset()) && includeNodesets.contains(graph.getTargetNodeset()))
                {
                    includeGraphs.add(graph);
                }
            }
        }
        else
        {
            for (Graph graph : selectedGraphs)
            {
                if (includeNodesets.contains(graph.getSourceNodeset()) && includeNodesets.contains(graph.getTargetNodeset()))
                {
                    includeGraphs.add(graph);
                }
            }
        }
        MetaMatrix subMetaNetwork = new MetaMatrix(metaMatrix, includeNodesets, includeGraphs);
        // Many nodes and edges are added next, so events are paused until the build is done.
        subMetaNetwork.setEnableEvents(false);

        for (OrgNode node : getMustIncludeNodes())
        {
            Nodeset nodeset = node.getContainer();
            // The node's nodeset is fetched by id, or created if it was not among the included
            // ones.
            Nodeset subNodeset = subMetaNetwork.getOrCreateNodeset(nodeset.getId(), nodeset.getType());
            // A node already present, such as one from an included nodeset, is skipped together
            // with its edges.
            if (!subNodeset.containsNode(node))
            {
                subNodeset.addNode(node);

                for (Edge edge : node.getIncidentEdges())
                {
                    OrgNode alter = edge.getAlter(node);
                    // The other endpoint's original nodeset must be included; an edge to another
                    // must-include node from a non-included nodeset is therefore dropped.
                    if (getIncludeNodesets().contains(alter.getContainer()))
                    {
                        Graph graph = edge.getGraph();
                        Nodeset originalSourceNodeset = graph.getSourceNodeset();
                        Nodeset originalTargetNodeset = graph.getTargetNodeset();

                        Nodeset newSourceNodeset = subMetaNetwork.getNodeset(originalSourceNodeset.getId());
                        Nodeset newTargetNodeset = subMetaNetwork.getNodeset(originalTargetNodeset.getId());

                        // Endpoints are matched by id in the new network and created there if
                        // absent.
                        OrgNode sourceNode = newSourceNodeset.getOrCreateNode(edge.getSourceId());
                        OrgNode targetNode = newTargetNodeset.getOrCreateNode(edge.getTargetId());

                        Graph newGraph = subMetaNetwork.getOrCreateNetwork(graph.getId(), newSourceNodeset,
                            newTargetNodeset);
                        newGraph.setLinkValue(sourceNode, targetNode, edge.getValue());
                    }
                }
            }
        }

        subMetaNetwork.setEnableEvents(true);
        return subMetaNetwork;
    }

    public void setSelectedGraphs(List<Graph> selectedGraphs)
    {
        this.selectedGraphs.clear();
        if (selectedGraphs != null)
        {
            this.selectedGraphs.addAll(selectedGraphs);
        }
    }

    public List<Graph> getSelectedGraphs()
    {
        return selectedGraphs;
    }

    public List<Nodeset> getIncludeNodesets()
    {
        return includeNodesets;
    }

    public void setIncludeNodesets(List<Nodeset> includeNodesets)
    {
        this.includeNodesets.clear();
        this.includeNodesets.addAll(includeNodesets);
    }

    public List<OrgNode> getMustIncludeNodes()
    {
        return mustIncludeNodes;
    }

    public void setMustIncludeNodes(List<OrgNode> mustIncludeNodes)
    {
        this.mustIncludeNodes.clear();
        this.mustIncludeNodes.addAll(mustIncludeNodes);
    }

    /**
     * Appends without checking for duplicates; compute skips a repeated node through its
     * containsNode check.
     */
    public void addMustIncludeNode(OrgNode node)
    {
        this.mustIncludeNodes.add(node);
    }
}
