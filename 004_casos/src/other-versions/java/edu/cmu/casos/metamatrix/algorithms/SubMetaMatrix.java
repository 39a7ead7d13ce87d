/*
 * Builds a smaller MetaMatrix from the one given at construction. It copies every source, adds the
 * chosen nodesets, and keeps each graph whose source and target node classes were both added. It
 * then adds each required node to its own nodeset and carries over those of its edges whose other
 * end lies in an included nodeset. The nodeset list must be set, through the two-argument compute
 * or the setter, before compute() runs. Any duplicate nodeset or graph makes compute return null.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Source;

import java.util.ArrayList;
import java.util.List;

public class SubMetaMatrix {
    /**
     * Starts as null, so calling compute() before it is set fails with a NullPointerException in
     * the nodeset loop.
     */
    private List<Nodeset> includeNodesets;
    private List<OrgNode> mustIncludeNodes = new ArrayList<OrgNode>();
    private final MetaMatrix metaMatrix;
    
    public SubMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
    }
   
    public MetaMatrix compute(List<OrgNode> mustIncludeNodes, List<Nodeset> includeNodesets) {

        this.mustIncludeNodes = mustIncludeNodes;
        this.includeNodesets = includeNodesets;
        
        return compute();
    }
    
    public MetaMatrix compute() {

        Nodeset targetNodeset;
        OrgNode alter;
        Graph targetGraph;
        
        // The result takes the original's id.
        MetaMatrix partialMetaMatrix = new MetaMatrix(metaMatrix.getId());

        try {
            // Copy all sources
            for(Source source : metaMatrix.getSourceList()) {
                partialMetaMatrix.addSource(source);
            }
        
            // Add all nodeclasses to the target 
            for(Nodeset nodeset : getIncludeNodesets()) {
                partialMetaMatrix.addNodeset(nodeset);
                nodeset.setMetaMatrix(metaMatrix);
            }
            
            // Copy graphs that are relevant
            for(Graph sourceGraph : metaMatrix.getGraphList()) {
                // Both ends must be included, so a graph from nodeset A to nodeset B is dropped
                // when only A was added.
                if(!partialMetaMatrix.getNodesets().contains(sourceGraph.getSourceNodeClass())) {
                    continue;
                }
                if(!partialMetaMatrix.getNodesets().contains(sourceGraph.getTargetNodeClass())) {
                    continue;
                }
                partialMetaMatrix.addGraph(sourceGraph);
                sourceGraph.setMetaMatrix(metaMatrix);
            }
           
            // Add the must-have nodes
            for(OrgNode node : getMustIncludeNodes()) {
                
                // A required node's nodeset need not be in the include list, so it is fetched or
                // created here.
                targetNodeset = partialMetaMatrix.getOrCreateNodeClass(node.getContainer());
                // A node that is already present, for example when listed twice, is skipped along
                // with all of its edges.
                if(targetNodeset.containsNode(node))
                    continue;

                targetNodeset.addNode(node);
                
                // Copy connecting edges only if to a node class that is already copied.
                for(Edge edge : node.getIncidentEdges()) {
                    alter = edge.getAlter(node);

                    // The check uses the include list rather than the result, so edges to required
                    // nodes in nodesets outside that list are not carried over.
                    if(!getIncludeNodesets().contains(alter.getContainer())) {
                        continue;
                    }
                   
                    // The graph is found or made by the original graph's id, with both node
                    // classes looked up by id in the result.
                    targetGraph = partialMetaMatrix.getOrCreateNetwork(edge.getGraph().getId(), 
                                                                       partialMetaMatrix.getNodeset(edge.getGraph().getSourceNodeClass().getId()), 
                                                                       partialMetaMatrix.getNodeset(edge.getGraph().getTargetNodeClass().getId()));
                    targetGraph.addEdge(edge);
                }
            }    
        } catch (DuplicateNodesetException e) { 
            e.printStackTrace();
            // The partly built result is discarded.
            return null;
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
            return null;
        }
        return partialMetaMatrix;
    }
    
    public List<Nodeset> getIncludeNodesets() {
        return includeNodesets;
    }

    public void setIncludeNodesets(List<Nodeset> includeNodesets) {
        this.includeNodesets = includeNodesets;
    }

    public List<OrgNode> getMustIncludeNodes() {
        return mustIncludeNodes;
    }

    public void setMustIncludeNodes(List<OrgNode> mustIncludeNodes) {
        this.mustIncludeNodes = mustIncludeNodes;
    }
    
    public void addMustIncludeNode(OrgNode node) {
        // This appends to the list last handed to compute or the setter, so the caller's own list
        // grows too.
        mustIncludeNodes.add(node);
    }
}
