package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetDeltaNodeModel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.DeltaToolPanel;

import java.util.List;

/**
 * Nodeset editor that records additions, removals and attribute deletions in a delta meta network.
 */
public class DeltaNodesetEditorPanel extends NodesetEditorPanel {

    private DeltaMetaNetwork delta;

    private DeltaNodeset deltaNodeClass;

    public DeltaNodesetEditorPanel(DeltaToolPanel controller) {
        super(controller);

    }

    public DeltaMetaNetwork getDeltaMetaNetwork() {
        return delta;
    }

    /**
     * Drops the cached delta nodeset so it is looked up again in the new delta, and hands the
     * delta on to the editor's model.
     */
    public void setDelta(DeltaMetaNetwork delta) {
        this.delta = delta;
        this.deltaNodeClass = null;
        ((KeySetDeltaNodeModel) editor.getKeySetModel()).setDelta(delta);
    }

    protected INodesetEditorMenuBar createMenuBar() {
        INodesetEditorMenuBar menuBar = new DeltaNodesetEditorMenuBar(this);
        menuBar.createMenus();
        return menuBar;
    }

    protected NodesetEditor createEditor() {
        return new DeltaNodesetEditor(this);
    }

    /**
     * Add the named node and adds a delta node to the delta node class.
     */
    protected boolean addNodes(List<String> nodeNames) {
        boolean changed = false;

        // Delta nodes are created only when the base add reports a change. Every given name is
        // then marked ADD, even names that may already have existed.
        if (super.addNodes(nodeNames)) {
            this.getOrCreateDeltaNodeClass();
            for (String nodeId : nodeNames) {
                DeltaNode deltaNode = new DeltaNode(nodeId, deltaNodeClass, DynamicOperation.ADD);
                deltaNodeClass.addNode(deltaNode);
            }
            changed = true;
        }
        return changed;
    }

    /**
     * If the selected nodes are added marked, they are removed completely. If they are marked existing, they are marked
     * for deletion (DynamicOperation.REMOVE).
     */
    protected void deleteSelectedNodes() {
        List<String> selectedNodeIds = getSelectedNodes();
        boolean deletedNodes = false;

        getOrCreateDeltaNodeClass();

        // If the node wasn't added then mark it for removal otherwise fully remove.
        for (String nodeId : selectedNodeIds) {
            // A node with no delta entry only gets a REMOVE marker. A node added in this delta is
            // dropped from both the nodeset and the delta, as if it never existed.
            DeltaNode deltaNode = (DeltaNode) deltaNodeClass.getNode(nodeId);
            if (deltaNode == null) {
                deltaNode = new DeltaNode(nodeId, deltaNodeClass, DynamicOperation.REMOVE);
                deltaNodeClass.addNode(deltaNode);
            } else if (deltaNode.getOperation() == DynamicOperation.ADD) {
                getNodeset().removeNode(nodeId);
                deltaNodeClass.removeNode(deltaNode);
                deletedNodes = true;
            } else {
                deltaNode.setOperation(DynamicOperation.REMOVE);
            }
        }
        // A full update runs only when the nodeset itself changed; marker-only changes need just a
        // repaint.
        if (deletedNodes) {
            update();
        } else {
            editor.repaint();
        }
    }

    protected void deleteNodePropertyIdentity(IPropertyIdentity propertyId) {
        if (propertyId != null) {
            // For each node -- find the property (based on id) and delete it.
            for (OrgNode node : getNodeset().getNodes()) {
                IProperty property = node.removeProperty(propertyId.getId());
                if (property != null) {
                    getOrCreateDeltaNodeClass();
                    DeltaNode deltaNode = getOrCreateDeltaNode(node.getId(), DynamicOperation.MODIFY);
                    // The delta records each node's removed attribute with an empty value, marked
                    // REMOVE.
                    delta.createProperty(deltaNode, property.getIdentity().getId(), property.getIdentity().getType(), "", DynamicOperation.REMOVE);
                }
            }
            editor.repaint();
        }
    }

    /**
     * Restore the selected nodes that are marked for removal.
     */
    protected void restoreSelectedNodes() {
        List<String> selectedNodeIds = getSelectedNodes();

        getOrCreateDeltaNodeClass();

        for (String nodeId : selectedNodeIds) {
            DeltaNode deltaNode = (DeltaNode) deltaNodeClass.getNode(nodeId);
            // A restored node becomes NULL if it carries no other changes, otherwise MODIFY, so
            // earlier attribute edits are kept.
            if (deltaNode != null && deltaNode.getOperation() == DynamicOperation.REMOVE) {
                if (deltaNode.isEmpty()) {
                    deltaNode.setOperation(DynamicOperation.NULL);
                } else {
                    deltaNode.setOperation(DynamicOperation.MODIFY);
                }
            }
        }
        editor.repaint();
    }

    DeltaNodeset getOrCreateDeltaNodeClass() {
        if (deltaNodeClass == null) {
            deltaNodeClass = delta.getOrCreateNodeClass(getNodeset().getId(), getNodeset().getType(),  DynamicOperation.MODIFY);
        }

        return deltaNodeClass;
    }

    /**
     * A new delta node is not added to the delta nodeset here; an existing one has its operation
     * overwritten, except that MODIFY keeps an existing ADD or REMOVE marker.
     */
    DeltaNode getOrCreateDeltaNode(String nodeId, DynamicOperation operation) {
        getOrCreateDeltaNodeClass();
        DeltaNode deltaNode = (DeltaNode) deltaNodeClass.getNode(nodeId);

        if (deltaNode == null) {
            deltaNode = new DeltaNode(nodeId, deltaNodeClass, operation);
        } else if (operation != DynamicOperation.MODIFY
                || (deltaNode.getOperation() != DynamicOperation.ADD && deltaNode.getOperation() != DynamicOperation.REMOVE)) {
            deltaNode.setOperation(operation);
        }

        return deltaNode;

    }

}
