/*
 * Links two visualizer nodes as an edge between groups, and backs it with a metamatrix edge.
 * Construction writes the edge value into a graph built over the current meta nodeset and keeps
 * the resulting link as the edge's underlying edge. The contained edges and connection text are
 * only stored here, for callers to read back.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.VisualizerController;

import java.util.List;

public class MetaEdge extends TGEdge {
    private List<TGEdge> containedEdges;
    private String connection;
    private Graph metaGraph;

    public MetaEdge(TGNode from, TGNode to, float type, float label, VisualizerController controller) {
        super(from, to, type, label, controller);
        // The float passed as type, not label, becomes the link weight.
        this.oraEdge = generateEdge(from, to, controller.getCurrentMetaMatrix().getMetaNodeset(), type);
    }   
    
    
    public String getConnection(){
        return connection;
    }
    
    public void setConnection(String connection){
        this.connection = connection;
    }
    
    public List<TGEdge> getContainedEdges(){
        return containedEdges;
    }
    
    public void setContainedEdges(List<TGEdge> edges){
        this.containedEdges = edges;
    }
    
    
    /**
     * Created on first use and kept per edge, so each MetaEdge writes into its own graph with the
     * meta nodeset on both sides.
     */
    private Graph getMetaGraph(Nodeset nodeset){
        if (metaGraph == null){
            this.metaGraph = Graph.create("MetaGraph", nodeset, nodeset);
        }
        return this.metaGraph;
    }
    
    private Edge generateEdge(TGNode from, TGNode to, Nodeset nodeset, float value){
        Graph meta = this.getMetaGraph(nodeset);
        meta.setLinkValue(from.getOrgNode(), to.getOrgNode(), value);
        return meta.getLink(from.getOrgNode(), to.getOrgNode());
    }
}
