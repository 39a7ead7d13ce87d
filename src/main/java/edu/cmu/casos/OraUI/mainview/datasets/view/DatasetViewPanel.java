/*
 * Joins the dataset tree panel with the editor panel and keeps both in step with the dataset
 * model. One DatasetModel listener mirrors additions, removals, replacements and reorders of
 * dynamic meta-networks into the tree. It attaches a single shared element listener to each added
 * network and detaches it again on removal or replacement. That element listener routes add,
 * change, clear and remove events by element type to the matching tree update, then forwards each
 * event to the editor panel. Tree selection loads the selected element into the editor and
 * publishes the selected elements to the model.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraFrame;
import edu.cmu.casos.OraUI.mainview.datasets.DatasetModel;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.visualizer.toolbar.ToolBarLayoutManager;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Panel which displays dataset tree and editors.
 */
public class DatasetViewPanel extends JPanel {

    private final DatasetEditorPanel datasetEditorPanel;
    private final DatasetTreePanel datasetTreePanel;
    private final DatasetTree datasetTree;
    private final OraFrame oraFrame;
    private final DatasetModel datasetModel;
    private final OraController oraController;
    /**
     * Both listener fields are instance state so the same object can later be removed or moved
     * between networks.
     */
    private DatasetModel.EventListener datasetModelEventListener;
    private IDynamicMetaNetworkEventListener dynamicMetaNetworkEventListener;

    /**
     * Create an instance of dataset view panel.
     * @param oraFrame oraFrame
     * @param datasetEditorPanel datasetEditorPanel
     */
    public DatasetViewPanel(OraFrame oraFrame, DatasetEditorPanel datasetEditorPanel) {
        super(new ToolBarLayoutManager());

        this.oraFrame = oraFrame;
        this.oraController = oraFrame.getController();
        this.datasetModel = oraController.getDatasetModel();

        this.datasetEditorPanel = datasetEditorPanel;

        datasetTreePanel = new DatasetTreePanel(oraFrame);
        add(datasetTreePanel, BorderLayout.CENTER);

        this.datasetTree = datasetTreePanel.getTree();
        // This listener runs alongside the DatasetTreePanel's own selection listener, which
        // handles menus; this one handles the editor and the model.
        datasetTree.addTreeSelectionListener(new TreeSelecter());

        addDatasetModelEventHandler();
        createDynamicMetaNetworkEventListener();
    }

    /**
     * Add a selection listener to the view.
     * @param listener listener to be added
     */
    public void addSelectionListener(TreeSelectionListener listener){
        datasetTree.addTreeSelectionListener(listener);
    }

    /**
     * Remove a selection listener.
     * @param listener listener to be removed
     */
    public void removeSelectionListener(TreeSelectionListener listener){
        datasetTree.removeTreeSelectionListener(listener);
    }

    public DatasetEditorPanel getDatasetEditorPanel() {
        return datasetEditorPanel;
    }

    /**
     * Selects the node's node class in the dataset tree and, when that worked, scrolls the node
     * into view in the editor; a node whose node class is not in the tree is ignored.
     */
    public void makeVisible(OrgNode currentElement) {
        if (datasetTree.selectMetaMatrixElement(currentElement.getContainer(), true)) {
            datasetEditorPanel.scrollIntoView(currentElement);
        }
    }

    public MetaMatrixToolPanel getToolPanel() {
        return getDatasetEditorPanel().getToolPanel();
    }

    private void addDatasetModelEventHandler() {
        // Each model event updates the tree first and then moves the element listener, so the view
        // only hears from networks currently present in the tree.
        datasetModelEventListener = new DatasetModel.EventListener() {
            public void addedDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix) {
                getDatasetTree().add(dynamicMetaMatrix);
                addDynamicMetaNetworkEventListener(dynamicMetaMatrix);
            }
            public void removedDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix) {
                getDatasetTree().removeDynamicMetaMatrix(dynamicMetaMatrix);
                removeDynamicMetaNetworkEventListener(dynamicMetaMatrix);
            }
            // Moves the listener from the old network to the new one so the old network's events
            // no longer reach this view; the editor reloads only when it was showing the replaced
            // network, as judged by reference identity.
            public void replacedDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix, DynamicMetaNetwork newDynamicMetaMatrix) {
                getDatasetTree().replaceMetaMatrix(dynamicMetaMatrix, newDynamicMetaMatrix);
                removeDynamicMetaNetworkEventListener(dynamicMetaMatrix);
                addDynamicMetaNetworkEventListener(newDynamicMetaMatrix);
                if ( dynamicMetaMatrix == getDatasetEditorPanel().getDynamicMetaMatrix()) {
                    getDatasetEditorPanel().loadEditor(newDynamicMetaMatrix);
                }
            }
            public void displayAsDynamicMetaNetwork(DynamicMetaNetwork dynamicMetaMatrix) {
                getDatasetTree().displayAsDynamicMetaNetwork(dynamicMetaMatrix);
            }
            public void reorderedDynamicMetaMatrixList() {
                getDatasetTree().reorderDynamicMetaMatrixNodes();
            }
        };
        datasetModel.addEventListener(datasetModelEventListener);
    }

    private void createDynamicMetaNetworkEventListener() {
        // One listener instance is shared by every attached network; each callback finds the
        // owning network from the element itself.
        dynamicMetaNetworkEventListener = new IDynamicMetaNetworkEventListener() {

            public void addedDynamicMetaNetworkElement
                    (final IDynamicMetaNetworkElement... dynamicMetaNetworkElements) {
              for (final IDynamicMetaNetworkElement dynamicMetaNetworkElement : dynamicMetaNetworkElements) {
                    // Casts the element's owner to DynamicMetaNetwork; a keyframe gets its own
                    // tree node, a delta gets its own node, and a nodeset or network refreshes the
                    // whole owning network's subtree.
                    DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork)dynamicMetaNetworkElement.getDynamicMetaNetwork();
                    if ( dynamicMetaNetworkElement instanceof MetaMatrix ) {
                        getDatasetTree().addMetaMatrix(dynamicMetaMatrix, (MetaMatrix) dynamicMetaNetworkElement);
                    } else if ( dynamicMetaNetworkElement instanceof DeltaMetaNetwork ) {
                        getDatasetTree().addDelta(dynamicMetaMatrix, (DeltaMetaNetwork) dynamicMetaNetworkElement);
                    } else if ( dynamicMetaNetworkElement instanceof INodeset ||
                                dynamicMetaNetworkElement instanceof INetwork ) {
                        getDatasetTree().updateDynamicMetaMatrix(dynamicMetaMatrix);
                    }
                    // The editor is told about every added element, including types that caused no
                    // tree change.
                    getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.ADD_EVENT, dynamicMetaNetworkElement);
              }
            }

            public void changedDynamicMetaNetworkElement
                    (final IDynamicMetaNetworkElement... dynamicMetaNetworkElements) {
              for (final IDynamicMetaNetworkElement dynamicMetaNetworkElement : dynamicMetaNetworkElements) {
                	DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork)dynamicMetaNetworkElement.getDynamicMetaNetwork();
                	// The changed element may itself be the dynamic network; in that case it is
                	// refreshed directly instead of through its owner.
                	if (dynamicMetaNetworkElement instanceof DynamicMetaNetwork) {
                        getDatasetTree().updateDynamicMetaMatrix((DynamicMetaNetwork)dynamicMetaNetworkElement);
                    } else if (dynamicMetaNetworkElement instanceof MetaMatrix) {
                        getDatasetTree().updateKeyframe(dynamicMetaMatrix, (MetaMatrix) dynamicMetaNetworkElement);
                    } else if (dynamicMetaNetworkElement instanceof DeltaMetaNetwork) {
                        getDatasetTree().updateDelta(dynamicMetaMatrix, (DeltaMetaNetwork) dynamicMetaNetworkElement);
                    }
                    getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.CHANGE_EVENT, dynamicMetaNetworkElement);
                    // Repaints after each element so label changes show even when no tree
                    // structure changed.
                    getDatasetTree().repaint();
              }
            }

            public void clearedDynamicMetaNetworkElement
                    (final IDynamicMetaNetworkElement... dynamicMetaNetworkElements) {
              for (final IDynamicMetaNetworkElement dynamicMetaNetworkElement : dynamicMetaNetworkElements) {
                	DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork)dynamicMetaNetworkElement.getDynamicMetaNetwork();
                    // A clear refreshes the owning network's subtree whatever the element's type.
                    getDatasetTree().updateDynamicMetaMatrix(dynamicMetaMatrix);
                    getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.CLEAR_EVENT, dynamicMetaNetworkElement);
              }
            }

            public void removedDynamicMetaNetworkElement
                    (final IDynamicMetaNetworkElement... dynamicMetaNetworkElements) {
              for (final IDynamicMetaNetworkElement dynamicMetaNetworkElement : dynamicMetaNetworkElements) {
                	DynamicMetaNetwork dynamicMetaMatrix = (DynamicMetaNetwork)dynamicMetaNetworkElement.getDynamicMetaNetwork();
                	if ( dynamicMetaNetworkElement instanceof MetaMatrix ) {
                        getDatasetTree().removeMetaMatrix(dynamicMetaMatrix, (MetaMatrix) dynamicMetaNetworkElement);
                    } else if ( dynamicMetaNetworkElement instanceof DeltaMetaNetwork ) {
                        getDatasetTree().removeDelta(dynamicMetaMatrix, (DeltaMetaNetwork) dynamicMetaNetworkElement);
                    } else if ( dynamicMetaNetworkElement instanceof INodeset ||
                                dynamicMetaNetworkElement instanceof INetwork ) {
                        getDatasetTree().updateDynamicMetaMatrix(dynamicMetaMatrix);
                    } else if ( dynamicMetaNetworkElement instanceof INode ) {
                        getDatasetTree().repaint();
                    }
                    getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT, dynamicMetaNetworkElement);
              }
            }
        };
    }

    /**
     * Adding the same shared listener to several networks is how one view follows all of them.
     */
    private void addDynamicMetaNetworkEventListener(DynamicMetaNetwork dynamicMetaMatrix) {
        dynamicMetaMatrix.addListener(dynamicMetaNetworkEventListener);
    }

    private void removeDynamicMetaNetworkEventListener(DynamicMetaNetwork dynamicMetaMatrix) {
        dynamicMetaMatrix.removeListener(dynamicMetaNetworkEventListener);
    }

    /**
     * The root stands for no dataset, so Save is disabled and the editor shows its empty view.
     */
    private void showRootNodePanel() {
        oraFrame.getMenuManager().setSaveMenuEnabled(false);
        getDatasetEditorPanel().showEmptyViewPanel();
    }

    /**
     * Get dataset tree.
     * @return dataset tree
     */
    private DatasetTree getDatasetTree() {
        return datasetTree;
    }

    /**
     * Tree selection listener.
     */
    public class TreeSelecter implements TreeSelectionListener {

        /**
         * Update the editor panel accordingly
         */
        public void valueChanged(TreeSelectionEvent e) {
            // With nothing selected this is null; the editor is then left unchanged, but the
            // selection list below is still published.
            DefaultMutableTreeNode selectedNode = datasetTree.getSelectedNode();
            if (selectedNode!=null) {
                if (datasetTree.getRootNode().equals(selectedNode)) { // root
                    showRootNodePanel();
                } else {
                    Object selectedObject = datasetTree.getSelectedUserObject();
                    // Children of a delta node are loaded together with that delta as context;
                    // other elements load on their own.
                    Object parentObject = ((DefaultMutableTreeNode) selectedNode.getParent()).getUserObject();

                    if (parentObject instanceof DeltaMetaNetwork) {
                        getDatasetEditorPanel().loadEditor((IDynamicMetaNetworkElement)selectedObject, (DeltaMetaNetwork)parentObject);
                    } else {
                        getDatasetEditorPanel().loadEditor((IDynamicMetaNetworkElement)selectedObject);
                    }
                }
            }
            // Runs on every selection change, including root and empty selections, so the model's
            // selection list always follows the tree.
            datasetModel.setSelectionList(datasetTree.getSelectedMetaMatrixElements());
        }
    }
}
