package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel;

import edu.cmu.casos.OraUI.MatrixEditor.Grid.DeltaGraphGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.DeltaGraphGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.GraphGridModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaLink;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNetwork;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNode;
import edu.cmu.casos.draft.model.DeltaMetaNetworkFactory.DeltaNodeClass;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces;
import edu.cmu.casos.draft.model.interfaces.DeltaInterfaces.Operation;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.ILink;

public class DeltaGraphEditorPanel extends GraphEditorPanel {
    
    private DeltaMetaNetworkFactory.DeltaMetaNetwork delta;

    private DeltaMetaNetworkFactory.DeltaNetwork deltaNetwork;

    private DeltaMetaNetworkFactory.DeltaNodeClass deltaSourceNodeClass;
    
    private DeltaMetaNetworkFactory.DeltaNodeClass deltaTargetNodeClass;

    public DeltaGraphEditorPanel(OraController controller) {
        super(controller);
    }

    public DeltaMetaNetworkFactory.DeltaMetaNetwork getDelta() {
        return delta;
    }

    /**
     * A new delta invalidates the cached network and node classes, which are resolved again on
     * demand.
     */
    public void setDelta(DeltaMetaNetworkFactory.DeltaMetaNetwork delta) {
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
            deltaNetwork = delta.getOrCreateNetwork(graph.getId(), deltaSourceNodeClass, deltaTargetNodeClass, DeltaInterfaces.Operation.MODIFY);
        }
        return deltaNetwork;
    }

    private DeltaNodeClass getOrCreateDeltaNodeClass(Nodeset nodeset) {
        return delta.getOrCreateNodeClass(nodeset.getId(), nodeset.getType(), DeltaInterfaces.Operation.MODIFY);
    }

    /**
     * This method only gets the delta node class.  It will return null if the class does not exist. 
     * @param nodeset
     * @return DeltaNodeClass
     */
    private DeltaNodeClass getDeltaNodeClass(Nodeset nodeset) {
        return delta.getNodeClass(nodeset.getId());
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
            DeltaNodeClass deltaNodeClass = getDeltaNodeClass(nodeset);
            if (deltaNodeClass != null) {
                node = deltaNodeClass.getNode(nodeset.getNode(index).getId());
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
        if ( sourceDeltaNode != null && sourceDeltaNode.getOperation() == DeltaInterfaces.Operation.REMOVE) {
            return true;
        }
        
        DeltaNode targetDeltaNode = getTargetDeltaNode(col);
        if ( targetDeltaNode != null && targetDeltaNode.getOperation() == DeltaInterfaces.Operation.REMOVE) {
            return true;
        }
        
        return false;
    }

    public Operation getLinkOperation(int row, int col) {
        
        Operation operation = DeltaInterfaces.Operation.NULL;
        
        // Removal of an incident node overrides any operation recorded on the link itself.
        if ( isRemovedIncidentNode(row, col)) {
            operation =  DeltaInterfaces.Operation.REMOVE;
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
        return node != null && node.getOperation() == DeltaInterfaces.Operation.REMOVE;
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

     public void getOrCreateLink(String sourceNodeId, String targetNodeId, String value, Operation operation) {  
          // This call guarantees deltaNetwork is non-null for the lookup below.
          getOrCreateDeltaNetwork();  // Sets up the networks and node classes.

          ILink link = deltaNetwork.getLink(sourceNodeId, targetNodeId);
          if ( link == null ) {
              // Only create a link if the operation is not null.  A null operation means do nothing
              if ( operation != DeltaInterfaces.Operation.NULL ) {
                  delta.createLink(deltaNetwork,sourceNodeId, targetNodeId, value, operation);
              }
          } else {
              DeltaLink deltaLink = (DeltaLink) link;
              
              // Handle cascade from add or remove node
              if (deltaLink.getSourceNode().getOperation() == DeltaInterfaces.Operation.ADD ||
                      deltaLink.getTargetNode().getOperation()  == DeltaInterfaces.Operation.ADD) {
                  // On links touching an added node, removal resets to NULL and anything else
                  // becomes ADD, so the link stays part of the node addition.
                  if ( operation == DeltaInterfaces.Operation.REMOVE ) {
                      deltaLink.setOperation(DeltaInterfaces.Operation.NULL);
                  }
                  else {
                      deltaLink.setOperation(DeltaInterfaces.Operation.ADD);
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
