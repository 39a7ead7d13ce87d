/*
 * Nodeset editor that records each user edit as an entry in a DeltaMetaNetwork: adding nodes,
 * deleting or restoring them, and removing a property. A delta must be set before the first edit,
 * because the per-nodeset delta node class is fetched lazily from that delta, using the loaded
 * nodeset's id and type, and then cached. The key set model reads the same delta, so the grid can
 * make rows marked REMOVE read-only. Adding and deleting change the nodeset itself, while deleting
 * an existing node only marks it.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DeltaNode;
import edu.cmu.casos.metamatrix.DeltaNodeset;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetDeltaNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.KeySetGrid;
import edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.NodesetEditorPanel;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.DeltaNodesetGrid;
import edu.cmu.casos.OraUI.MatrixEditor.Grid.NodesetGridModel;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;

/**
 * Nodeset editor panel for editing a MetaMatrix node-class and generating Delta operations from these edits.
 */
public class DeltaNodesetEditorPanel extends NodesetEditorPanel {

    /**
     * The delta that receives every recorded edit. It is shared with the key set model through
     * setDelta.
     */
    DeltaMetaNetwork delta;
    /**
     * Cached node class inside the delta for the loaded nodeset. It stays null until the first
     * edit after setDelta.
     */
    private DeltaNodeset deltaNodeClass;

    public DeltaNodesetEditorPanel(DeltaToolPanel deltaToolPanel) {
        super(deltaToolPanel);
    }

    @Override
    protected Editor createEditor() {
        return new Editor(this) {

            @Override
            protected KeySetModel<OrgNode> createKeySetModel() {
                return new KeySetDeltaNodeModel();
            }

            @Override
            protected KeySetGrid<OrgNode> createKeySetGrid() {
                return new DeltaNodesetGrid(DeltaNodesetEditorPanel.this, keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
            }

            @Override
            protected KeySetGridModel<OrgNode> createKeySetGridModel() {
                return new NodesetGridModel(getKeySetModel(), this) {
                    @Override
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        IPropertyIdentity columnName = getHeaderGridModel().getColumnName(columnIndex);
                        // The entity id column is never editable.
                        if(columnName.equals(KeySetNodeModel.ENTITY_ID)) {
                            return false;
                        }
                        // The model is the KeySetDeltaNodeModel made by createKeySetModel above.
                        DeltaNode deltaNode = ((KeySetDeltaNodeModel) getKeySetModel()).getDeltaNode(getKeySetModel().getVisibleElementAt(rowIndex));
                        // A row is editable if it has no delta entry or its entry is not REMOVE.
                        // For example, a node marked REMOVE by Delete stays read-only until
                        // Restore changes its operation.
                        return deltaNode == null || deltaNode.getOperation() != DynamicOperation.REMOVE;
                    }
                };
            }

        };
    }
    @Override
    protected NodeCommandPanel createNodeCommandPanel() {
        return new NodeCommandPanel() {
            JButton restoreButton;

            @Override
            protected void createControls() {
                super.createControls();
                restoreButton = createButton("Restore");
                restoreButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent actionEvent) {
                        restoreSelectedNodes();
                    }
                });

            }

            @Override
            protected void layoutButtons() {
                // Buttons are stacked vertically with 6-pixel gaps: Add, Delete, Restore.
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                add(addButton);
                add(Box.createVerticalStrut(6));
                add(deleteButton);
                add(Box.createVerticalStrut(6));
                add(restoreButton);
            }
        };
    }

    @Override
    protected AttributeCommandPanel createAttributeCommandPanel() {
        return new AttributeCommandPanel() {
            @Override
            protected void layoutButtons() {
                setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
                // Only the Add button is laid out for attributes in delta editing.
                add(addButton);
            }
        };
    }

    @Override
    protected MetaNetworkCommandPanel createGeneralCommandPanel() {
        return null;
    }

    public DeltaMetaNetwork getDeltaMetaNetwork() {
        return delta;
    }

    public void setDelta(DeltaMetaNetwork delta) {
        this.delta = delta;
        // Clears the cached node class so the next edit fetches or creates it in the new delta,
        // not the old one.
        this.deltaNodeClass = null;
        ((KeySetDeltaNodeModel) editor.getKeySetModel()).setDelta(delta);
    }

    @Override
    protected boolean addNodes(List<String> ids) {
        boolean success = false;
        // ADD entries are recorded only when the base nodeset accepted the ids. Each id then gets
        // its own DeltaNode marked ADD.
        if (super.addNodes(ids)) {
            success = true;
            getOrCreateDeltaNodeClass();
            for(String id : ids) {
                DeltaNode deltaNode = new DeltaNode(id, deltaNodeClass, DynamicOperation.ADD);
                deltaNodeClass.addNode(deltaNode);
            }
        }
        return success;
    }
    @Override
        protected void deleteSelectedNodes() {
            List<OrgNode> nodes = getSelectedNodes();
            boolean needUpdate = false;
            DeltaNode deltaNode;
            getOrCreateDeltaNodeClass();
            for (OrgNode node : nodes) {
                // Each selected node falls into one of three cases, based on its existing entry in
                // the delta node class.
                deltaNode = (DeltaNode) deltaNodeClass.getNode(node.getId());
                if(deltaNode == null) {
                    // With no entry, the node stays in the nodeset and is only marked REMOVE, so
                    // it can still be restored.
                    deltaNode = new DeltaNode(node.getId(), deltaNodeClass, DynamicOperation.REMOVE);
                    deltaNodeClass.addNode(deltaNode);
                } else if(deltaNode.getOperation() == DynamicOperation.ADD) {
                    // remove nodes that are added in delta directly from node class
                    getNodeset().removeNode(node);
                    deltaNodeClass.removeNode(deltaNode);
                    needUpdate = true;
                } else {
                    // Any other existing entry, such as MODIFY, is switched to REMOVE.
                    deltaNode.setOperation(DynamicOperation.REMOVE);
                }
            }
            // A full update is needed only when nodeset contents changed. A change of marking
            // alone needs just a repaint.
            if (needUpdate) {
                update();
            } else {
                editor.repaint();
            }
        }
    @Override
    protected void deleteNodeProperty(IPropertyIdentity propertyIdentity) {
        if (propertyIdentity != null) {
            for (OrgNode node : getNodeset().getNodeList()) {
                // Only nodes that actually held the property get a delta entry. Nodes without it
                // are skipped.
                IProperty property = node.removeProperty(propertyIdentity.getId());
                if(property != null) {
                    getOrCreateDeltaNodeClass();
                    // The node entry becomes MODIFY, but an earlier ADD or REMOVE operation on the
                    // same node is kept.
                    DeltaNode deltaNode = getOrCreateDeltaNode(node.getId(),
                        DynamicOperation.MODIFY);
                    // The removal is recorded with the property's name and type and an empty
                    // value, under the node's entry.
                    delta.createProperty(deltaNode, property.getName(), property.getIdentity().getType(),
                            "", DynamicOperation.REMOVE);
                }
            }
             editor.repaint();
        }
    }

    protected void restoreSelectedNodes() {
        List<OrgNode> nodes = getSelectedNodes();
        getOrCreateDeltaNodeClass();
        for(OrgNode orgNode : nodes) {
            DeltaNode node = (DeltaNode) deltaNodeClass.getNode(orgNode.getId());
            // Only entries marked REMOVE are restored. Nodes with no entry, or with another
            // operation, are left as they are.
            if(node != null && node.getOperation() == DynamicOperation.REMOVE) {
                // An entry that reports itself empty falls back to NULL. One that still holds
                // content goes back to MODIFY, keeping its recorded changes.
                if(node.isEmpty())
                    node.setOperation(DynamicOperation.NULL);
                else
                    node.setOperation(DynamicOperation.MODIFY);
            }
        }
        // Restoring never changes nodeset membership, so a repaint is enough.
        editor.repaint();
    }

    DeltaNodeset getOrCreateDeltaNodeClass() {
        if (deltaNodeClass == null) {
            // The node class is created as MODIFY, keyed by the loaded nodeset's id and type.
            deltaNodeClass = delta.getOrCreateNodeClass(getNodeset().getId(), getNodeset().getType(), DynamicOperation.MODIFY);
        }
        return deltaNodeClass;
    }

    DeltaNode getOrCreateDeltaNode(String id, DynamicOperation operation) {
        getOrCreateDeltaNodeClass();
        DeltaNode deltaNode = (DeltaNode) deltaNodeClass.getNode(id);
        if (deltaNode == null) {
            deltaNode = new DeltaNode(id, deltaNodeClass, operation);
        } else if (operation != DynamicOperation.MODIFY
                || (deltaNode.getOperation() != DynamicOperation.ADD && deltaNode.getOperation() != DynamicOperation.REMOVE)) {
            deltaNode.setOperation(operation);
        }
        return deltaNode;
    }
}
