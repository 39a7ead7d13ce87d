/*
 * Opens a filtered scene in a new visualizer. The dialog receives the full network and its
 * filtered copy. It rebuilds a fresh MetaMatrix from the full network that holds only the filtered
 * nodes and edges, with their properties, and hands it to VisualizerFactory along with the frame's
 * controller.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("serial")
public class SceneSelectorOraDialog extends SceneSelectorDialog {

    private OraController controller;

    public SceneSelectorOraDialog(OraFrame parentFrame, DynamicMetaNetwork network) {
        super(parentFrame, network.getMetaMatrix());

        // Kept for the visualizer that handleFilteredMetanetwork creates.
        this.controller = parentFrame.getController();
    }

    protected String getInstructions() {
        // Returned as HTML so that Swing renders the br tags as line breaks.
        return "<html>The Scene Selector allows you to describe a series of filters" +
                " to help show scenes of particular interest.<br><br>Should your data have an " +
                "over time component, you will also be able to select dates to use in your scene." +
                "<br><br><br><br></html>";
    }

    @Override
    protected void handleFilteredMetanetwork(MetaMatrix metaMatrix, MetaMatrix copiedAndFiltered) {

        MetaMatrix fullMeta = metaMatrix;
        List<Edge> copiedMetaLinks = copiedAndFiltered.getAllEdgesList();
        List<OrgNode> copiedMetaNodes = copiedAndFiltered.getAllNodesList();

        // Starts from a copy of the full network so that nodesets with matching ids exist to
        // receive the nodes. The copy's history is replaced with an empty DynamicMetaNetwork.
        MetaMatrix newMatrix = new MetaMatrix(fullMeta);
        newMatrix.setDynamicMetaMatrix(new DynamicMetaNetwork());//Have to clear, do NOT want history to be copied over

        Map<OrgNode, OrgNode> copiedNodeMapping = new HashMap<OrgNode, OrgNode>();

        //Clear out the all nodes, remove them from matrix
        for(OrgNode node : newMatrix.getAllNodesList()){
            newMatrix.removeNode(node);
        }

        //Add in all the new nodes
        for(OrgNode node : copiedMetaNodes){
            // Each filtered node goes into the nodeset with the same id, and the mapping records
            // old to new so edges can be reattached to the copies.
            Nodeset matchingNodeset = newMatrix.getNodeset(node.getContainer().getId());
            OrgNode copy = matchingNodeset.copyNode(node);
            copy.copyProperties(node);
            copiedNodeMapping.put(node, copy);
        }

        for(Edge link : copiedMetaLinks){

            String id = link.getContainer().getId();
            Graph graph = link.getContainer();
            String sourceId = graph.getSourceNodeClass().getId();
            String targetId = graph.getTargetNodeClass().getId();

            Nodeset sourceNodeClass = newMatrix.getNodeset(sourceId);
            Nodeset targetNodeClass = newMatrix.getNodeset(targetId);

            // Reuses or creates the network by graph id between the matching nodesets. Endpoints
            // come from the mapping, so each filtered edge's endpoints must be among the filtered
            // nodes.
            Graph newGraph = newMatrix.getOrCreateNetwork(id, sourceNodeClass, targetNodeClass);
            Edge newLink = newGraph.createEdge(copiedNodeMapping.get(link.getSourceNode()),
                    copiedNodeMapping.get(link.getTargetNode()),
                    link.getValue());
            newLink.copyProperties(link);
        }

        // Any exception while opening the visualizer is swallowed, so a failure shows neither a
        // window nor an error.
        try{
        	copiedAndFiltered.setDynamicMetaMatrix(new DynamicMetaNetwork());
        	VisualizerFactory.createVisualizer(newMatrix, null, this.controller, true, true);
        }catch(Exception e){
            //Ignore
        }
    }
}
