package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.DeltaGraphGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.DeltaGraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DeltaLink;
import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.ILink;

public class DeltaGraphEditorPanel extends GraphEditorPanel {
    
    private DeltaMetaNetwork delta;

    private DeltaNetwork deltaNetwork;

    private DeltaNodeset deltaSourceNodeClass;
    
    private DeltaNodeset deltaTargetNodeClass;

    public DeltaGraphEditorPanel(OraController controller) {
        super(controller);
    }

    public DeltaMetaNetwork getDelta() {
        return delta;
    }

    /**
     * A new delta invalidates the cached network and node classes, which are resolved again on
     * demand.
     */
    public void setDelta(DeltaMetaNetwork delta) {
        this.delta = delta;
        this.deltaNetwork = null;
        this.deltaTargetNodeClass = null;
        this.deltaSourceNodeClass = null;
    }

    @Override
    protected void addButtons() {
    }

    @Override
    protected GraphGridModel createGridModel(boolean cached) {
        return new DeltaGraphGridModel(this, graph, cached);
    }

    @Override
    protected GraphGrid createGrid(int rowCount, int columnCount, boolean cached) {
        return new DeltaGraphGrid(this, rowCount, columnCount, cached);
    }

    /**
     * This method also defines the Delta IDs of classes and networks if they do not exist.
     * @return DeltaNetwork
     */
    public DeltaNetwork getOrCreateDeltaNetwork() {
        // The network and both node classes are created together once and then cached until
        // setDelta.
        if (deltaNetwork == null) {
            deltaSourceNodeClass = getOrCreateDeltaNodeClass(visibleSourceNodes.getContainer());
            deltaTargetNodeClass = getOrCreateDeltaNodeClass(visibleTargetNodes.getContainer());
            deltaNetwork = delta.getOrCreateNetwork(graph.getId(), deltaSourceNodeClass, deltaTargetNodeClass, DynamicOperation.MODIFY);
        }
        return deltaNetwork;
    }

    private DeltaNodeset getOrCreateDeltaNodeClass(Nodeset nodeset) {
        return delta.getOrCreateNodeClass(nodeset.getId(), nodeset.getType(), DynamicOperation.MODIFY);
    }

    /**
     * This method only gets the delta node class.  It will return null if the class does not exist. 
     * @param nodeset
     * @return DeltaNodeset
     */
    private DeltaNodeset getDeltaNodeClass(Nodeset nodeset) {
        return delta.getNodeset(nodeset.getId());
    }
    
    /**
     * This method only gets the delta network.  It will return null if the network does not exist. 
     * @return DeltaNetwork
     */
    public DeltaNetwork getDeltaNetwork() {
        // Only a found network is cached; a null result is looked up again on each call.
        if (deltaNetwork == null) {
            deltaNetwork = delta.getNetwork(graph.getId());
        }
        
        return deltaNetwork;
    }
    
    /**
     * This method only gets the delta source node.  It will return null if the node does not exist. 
     * @param row
     * @return DeltaNode
     */
    public DeltaNode getSourceDeltaNode(int row) {
        return getDeltaNode(visibleSourceNodes.getContainer(), row);
    }


    /**
     * This method only gets the delta target node.  It will return null if the node does not exist. 
     * @param col
     * @return DeltaNode
     */
    public DeltaNode getTargetDeltaNode(int col) {
        return getDeltaNode(visibleTargetNodes.getContainer(), col);        
    }
    
    private DeltaNode getDeltaNode(Nodeset nodeset, int index) {
        DeltaNode node = null;
        // Indices past the nodeset size return null and never reach nodeset.getNode.
        if (index < nodeset.size()) {
            DeltaNodeset deltaNodeClass = getDeltaNodeClass(nodeset);
            if (deltaNodeClass != null) {
                node = (DeltaNode) deltaNodeClass.getNode(nodeset.getNode(index).getId());
            }
        }
        return node;
    }

    public boolean isRemoved(int row, int col) {
        // A cell counts as removed when its source or target node carries a REMOVE operation.
        if (isDeltaRemoveNode(getSourceDeltaNode(row))) {
            return true;
        }
        
        if (isDeltaRemoveNode( getTargetDeltaNode(col))) {
            return true;
        }
        
        return false;
    }

    public boolean isRemovedIncidentNode(int row, int col) {
        DeltaNode sourceDeltaNode = getSourceDeltaNode(row);
        if ( sourceDeltaNode != null && sourceDeltaNode.getOperation() == DynamicOperation.REMOVE) {
            return true;
        }
        
        DeltaNode targetDeltaNode = getTargetDeltaNode(col);
        if ( targetDeltaNode != null && targetDeltaNode.getOperation() == DynamicOperation.REMOVE) {
            return true;
        }
        
        return false;
    }

    public DynamicOperation getLinkOperation(int row, int col) {
        
        DynamicOperation operation = DynamicOperation.NULL;
        
        // Removal of an incident node overrides any operation recorded on the link itself.
        if ( isRemovedIncidentNode(row, col)) {
            operation =  DynamicOperation.REMOVE;
        }
        else {
            DeltaLink link = getLink(row,col);
            if (link != null) {
                operation = link.getOperation();
            }
        }
        
        return operation;
    }
 
    boolean isDeltaRemoveNode(DeltaNode node) {
        return node != null && node.getOperation() == DynamicOperation.REMOVE;
    }

    /**
     * This method only gets the delta link.  It will return null if the link does not exist. 
     * @param row
     * @param col
     * @return DeltaLink
     */
    public DeltaLink getLink(int row, int col) {
        // This also fills the cached deltaNetwork field that is read below.
        if ( getDeltaNetwork() == null ) return null;
        
        DeltaNode sourceDeltaNode = getSourceDeltaNode(row);
        DeltaNode targetDeltaNode = getTargetDeltaNode(col);
        
        if ( sourceDeltaNode != null && targetDeltaNode != null ) {
            ILink link = deltaNetwork.getLink(sourceDeltaNode.getId(), targetDeltaNode.getId());
            if ( link == null ) {
                return null;
            } 
            else {
                return (DeltaLink) link;
            }
        }
        
        return null;
    }

     public void getOrCreateLink(String sourceNodeId, String targetNodeId, String value, DynamicOperation operation) {  
          // This call guarantees deltaNetwork is non-null for the lookup below.
          getOrCreateDeltaNetwork();  // Sets up the networks and node classes.

          ILink link = deltaNetwork.getLink(sourceNodeId, targetNodeId);
          if ( link == null ) {
              // Only create a link if the operation is not null.  A null operation means do nothing
              if ( operation != DynamicOperation.NULL ) {
                  delta.createLink(deltaNetwork,sourceNodeId, targetNodeId, value, operation);
              }
          } else {
              DeltaLink deltaLink = (DeltaLink) link;
              
              // Handle cascade from add or remove node
              if (deltaLink.getSourceNode().getOperation() == DynamicOperation.ADD ||
                      deltaLink.getTargetNode().getOperation()  == DynamicOperation.ADD) {
                  // On links touching an added node, removal resets to NULL and anything else
                  // becomes ADD, so the link stays part of the node addition.
                  if ( operation == DynamicOperation.REMOVE ) {
                      deltaLink.setOperation(DynamicOperation.NULL);
                  }
                  else {
                      deltaLink.setOperation(DynamicOperation.ADD);
                      // value must parse as a float; a non-numeric string throws
                      // NumberFormatException.
                      deltaLink.setValue(Float.valueOf(value));
                  }
              }
              else {
                  deltaLink.setOperation(operation);
                  deltaLink.setValue(Float.valueOf(value));                  
              }
          }
     }
}
