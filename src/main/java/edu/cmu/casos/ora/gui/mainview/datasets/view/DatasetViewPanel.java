/*
 * Hosts the dataset tree and keeps the tree, the dataset editor and the cached statistics in step
 * with the dataset model and with the dynamic meta-networks the model reports. The constructor
 * builds the tree panel, hooks a selection listener and registers one model listener, then creates
 * a single network listener object that is shared by every network it is attached to. The model
 * handler attaches that shared listener when a network is added or comes in as a replacement, and
 * detaches it when a network is removed or replaced. A network element event first updates the
 * tree, then clears statistics for the affected meta-matrices, then updates the editor and
 * repaints the tree. Tree selection decides what the editor loads and is also pushed to the model
 * as its selection list.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INodeset;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.ora.gui.mainview.datasets.DatasetModel;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.StatisticsSerializer;
import edu.cmu.casos.visualizer.toolbar.ToolBarLayoutManager;

import java.awt.BorderLayout;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class DatasetViewPanel extends JPanel {
    private final DatasetEditorPanel datasetEditorPanel;
    private final DatasetTreePanel datasetTreePanel;
    private final OraFrame oraFrame;
    private final DatasetModel datasetModel;
    private final OraController oraController;
    /**
     * Set once by addDatasetModelEventHandler and registered with the model obtained from the
     * controller.
     */
    private DatasetModel.EventListener datasetModelEventListener;
    /**
     * One listener instance shared by all attached networks, so detaching it from one network
     * leaves the others attached.
     */
    private IDynamicMetaNetworkEventListener dynamicMetaNetworkEventListener;

    public DatasetViewPanel(OraFrame oraFrame, DatasetEditorPanel editor)
    {

        super(new ToolBarLayoutManager());

        this.oraFrame = oraFrame;
        this.oraController = oraFrame.getController();
        // The same model object receives the event listener and, on every tree selection, the
        // selection list.
        this.datasetModel = oraController.getDatasetModel();

        // The editor is supplied by the caller rather than created here, so replace, remove and
        // selection events act on the caller's editor.
        datasetEditorPanel = editor;

        datasetTreePanel = new DatasetTreePanel(oraFrame);
        add(datasetTreePanel, BorderLayout.CENTER);
        // TreeSelecter loads the editor on each selection change; further listeners can be added
        // through addSelectionListener.
        getDatasetTree().addTreeSelectionListener(new TreeSelecter());

        this.addDatasetModelEventHandler();
        this.createDynamicMetaNetworkEventListener();

    }

    public DatasetEditorPanel getDatasetEditorPanel()
    {
        return datasetEditorPanel;
    }

    /**
     * Delegates to the editor, so the tool panel is whatever the editor currently holds.
     */
    public MetaMatrixToolPanel getToolPanel()
    {
        return getDatasetEditorPanel().getToolPanel();
    }

    public void addSelectionListener(TreeSelectionListener listener)
    {
        getDatasetTree().addTreeSelectionListener(listener);
    }

    public void removeSelectionListener(TreeSelectionListener listener)
    {
        getDatasetTree().removeTreeSelectionListener(listener);
    }

    /**
     * Selects the node's container in the tree; the editor scrolls to the node only when that
     * selection succeeds, so a node whose container is not in the tree leaves the editor
     * unchanged.
     */
    public void makeVisible(OrgNode currentElement) {
        if (getDatasetTree().selectMetaMatrixElement(currentElement.getContainer(), true)) {
            datasetEditorPanel.scrollIntoView(currentElement);
        }
    }

    private void addDatasetModelEventHandler() {
        this.datasetModelEventListener = new DatasetModel.EventListener() {
            @Override
            public void addedDynamicMetaMatrix(DynamicMetaNetwork dynamicMetaMatrix) {
                // The tree node is added before the listener is attached, so a statistics clear
                // for a dirty unsaved network happens after the network is already in the tree.
                getDatasetTree().add(dynamicMetaMatrix);
                DatasetViewPanel.this.addDynamicMetaNetworkEventListener(dynamicMetaMatrix);
            }

            @Override
            public void removedDynamicMetaMatrix(DynamicMetaNetwork metaMatrix) {
                getDatasetTree().removeDynamicMetaMatrix(metaMatrix);

                // Removal drops the tree node, releases the controller, discards stored view data
                // and detaches the listener, so later events from that network no longer reach
                // this panel.
                oraController.release();
                ViewDataController.removeViewData(metaMatrix);
                DatasetViewPanel.this.removeDynamicMetaNetworkEventListener(metaMatrix);
            }

            @Override
            public void replacedDynamicMetaMatrix(DynamicMetaNetwork oldMetaMatrix, DynamicMetaNetwork newMetaMatrix) {
                getDatasetTree().replaceMetaMatrix(oldMetaMatrix, newMetaMatrix);
                DatasetViewPanel.this.removeDynamicMetaNetworkEventListener(oldMetaMatrix);
                DatasetViewPanel.this.addDynamicMetaNetworkEventListener(newMetaMatrix);
                // Identity comparison: the editor is reloaded with the new network only when it
                // was showing exactly the old instance.
                if (oldMetaMatrix == getDatasetEditorPanel().getDynamicMetaMatrix()) {
                    getDatasetEditorPanel().loadEditor(newMetaMatrix);
                }
            }

            @Override
            public void displayAsDynamicMetaNetwork(DynamicMetaNetwork dynamicMetaNetwork) {
                getDatasetTree().displayAsDynamicMetaNetwork(dynamicMetaNetwork);
            }

            @Override
            public void reorderedDynamicMetaMatrixList() {
                getDatasetTree().reorderDynamicMetaMatrixNodes();
            }
        };
        datasetModel.addEventListener(datasetModelEventListener);
    }

    private void createDynamicMetaNetworkEventListener() {
        dynamicMetaNetworkEventListener = new IDynamicMetaNetworkEventListener() {
            @Override
            public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
                // Each handler checks for the event dispatch thread before it touches Swing
                // components.
                MetaMatrixGuiUtils.checkEventDispatchThread();
                for (IDynamicMetaNetworkElement element : elements) {
                    DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) element.getDynamicMetaNetwork();
                    // Keyframes and deltas get their own tree nodes, while nodesets and networks
                    // only refresh the owning network's node; any other element type changes
                    // nothing in the tree but still reaches the statistics clear and the editor.
                    if (element instanceof MetaMatrix) {
                        getDatasetTree().addMetaMatrix(dynamicMetaNetwork, (MetaMatrix) element);
                    } else if (element instanceof DeltaMetaNetwork) {
                        getDatasetTree().addDelta(dynamicMetaNetwork, (DeltaMetaNetwork) element);
                    } else if (element instanceof INodeset || element instanceof INetwork) {
                        getDatasetTree().updateDynamicMetaMatrix(dynamicMetaNetwork);
                    }
                }
                // Statistics are cleared before the editor is updated, so the editor sees the
                // cleared state.
                updateCalculatedStatistics(IDynamicMetaNetworkEventSource.EventType.ADD_EVENT, elements);
                getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.ADD_EVENT, elements);
                getDatasetTree().repaint();
            }
            @Override
            public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
                MetaMatrixGuiUtils.checkEventDispatchThread();
                for (IDynamicMetaNetworkElement element : elements) {
                    DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) element.getDynamicMetaNetwork();
                    // A changed network refreshes its own node; keyframes and deltas refresh their
                    // own nodes under the owning network.
                    if (element instanceof DynamicMetaNetwork) {
                        getDatasetTree().updateDynamicMetaMatrix((DynamicMetaNetwork) element);
                    } else if (element instanceof MetaMatrix) {
                        getDatasetTree().updateKeyframe(dynamicMetaNetwork, (MetaMatrix) element);
                    } else if (element instanceof DeltaMetaNetwork) {
                        getDatasetTree().updateDelta(dynamicMetaNetwork, (DeltaMetaNetwork) element);
                    }
                }
                updateCalculatedStatistics(IDynamicMetaNetworkEventSource.EventType.CHANGE_EVENT, elements);
                getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.CHANGE_EVENT, elements);
                getDatasetTree().repaint();
            }
            @Override
            public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
                MetaMatrixGuiUtils.checkEventDispatchThread();
                for (IDynamicMetaNetworkElement element : elements) {
                    // Only whole networks change the tree on a clear event; any other cleared
                    // element only reaches the statistics and the editor.
                    if (element instanceof DynamicMetaNetwork) {
                        getDatasetTree().updateDynamicMetaMatrix((DynamicMetaNetwork) element);
                    }
                }
                updateCalculatedStatistics(IDynamicMetaNetworkEventSource.EventType.CLEAR_EVENT, elements);
                getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.CLEAR_EVENT, elements);
                getDatasetTree().repaint();
            }

            @Override
            public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement... elements) {
                MetaMatrixGuiUtils.checkEventDispatchThread();
                for (IDynamicMetaNetworkElement element : elements) {
                    DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) element.getDynamicMetaNetwork();
                    // Mirrors the add handler: keyframe and delta nodes are removed, while a
                    // removed nodeset or network only refreshes its owning network's node.
                    if (element instanceof MetaMatrix) {
                        getDatasetTree().removeMetaMatrix(dynamicMetaNetwork, (MetaMatrix) element);
                    } else if (element instanceof DeltaMetaNetwork) {
                        getDatasetTree().removeDelta(dynamicMetaNetwork, (DeltaMetaNetwork) element);
                    } else if (element instanceof INodeset || element instanceof INetwork) {
                        getDatasetTree().updateDynamicMetaMatrix(dynamicMetaNetwork);
                    }
                }
                updateCalculatedStatistics(IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT, elements);
                getDatasetEditorPanel().updateEditor(IDynamicMetaNetworkEventSource.EventType.REMOVE_EVENT, elements);
                getDatasetTree().repaint();
            }
        };
    }

    /**
     * Maps each element to the meta-matrices whose statistics it affects, then clears each of them
     * once: a network contributes all of its keyframes, a meta-matrix contributes itself, a
     * nodeset or graph its container, and a node or edge its container's container. For example,
     * two edges of one graph in keyframe K plus K itself collapse to {K}, so clearAllStatistics
     * runs once.
     */
    private void updateCalculatedStatistics(IDynamicMetaNetworkEventSource.EventType eventType, IDynamicMetaNetworkElement[] elements) {
        // The set removes duplicates, so a meta-matrix reached through several elements is cleared
        // only once per event.
        Set<MetaMatrix> metaMatrices = new HashSet<MetaMatrix>();
        for (IDynamicMetaNetworkElement element : elements) {
            if (element instanceof DynamicMetaNetwork) {
                DynamicMetaNetwork dynamicMetaNetwork = (DynamicMetaNetwork) element;
                metaMatrices.addAll(dynamicMetaNetwork.getKeyframeList());
            } else if (element instanceof MetaMatrix) {
                metaMatrices.add((MetaMatrix) element);
            } else if (element instanceof Nodeset || element instanceof Graph) {
                metaMatrices.add((MetaMatrix) element.getContainer());
            } else if (element instanceof OrgNode || element instanceof Edge) {
                metaMatrices.add((MetaMatrix) element.getContainer().getContainer());
            }
        }
        for (MetaMatrix metaMatrix : metaMatrices) {
            StatisticsSerializer.clearAllStatistics(metaMatrix);
        }
    }
    private void addDynamicMetaNetworkEventListener(DynamicMetaNetwork dynamicMetaNetwork) {
        dynamicMetaNetwork.addListener(this.dynamicMetaNetworkEventListener);
        // If the network is dirty and unsaved, clear its calculated statistics
        if (dynamicMetaNetwork.getDirtyBit() && StringUtils.isEmpty(dynamicMetaNetwork.getFilename())) {
            // Wrapping the network in a one-element array routes it through the network branch,
            // which clears statistics for every keyframe of that network.
            this.updateCalculatedStatistics(IDynamicMetaNetworkEventSource.EventType.ADD_EVENT, new DynamicMetaNetwork[]{ dynamicMetaNetwork });
        }
    }

    private void removeDynamicMetaNetworkEventListener(DynamicMetaNetwork dynamicMetaNetwork) {
        dynamicMetaNetwork.removeListener(this.dynamicMetaNetworkEventListener);
    }

    /**
     * Selecting the root disables the save menu and empties the editor.
     */
    private void showRootNodePanel()
    {
        oraFrame.getMenuManager().setSaveMenuEnabled(false);
        getDatasetEditorPanel().resetEditor();
    }

    // private accessor

    private DatasetTree getDatasetTree()
    {
        // The tree is owned by the tree panel; every access goes through this accessor.
        return datasetTreePanel.getTree();
    }

    /**
     * TreeSelectionListener arranges proper display of metamatrix element
     * based on newly selected tree node.
     */
    public class TreeSelecter implements TreeSelectionListener
    {
        /**
         * Reads the current selection from the tree rather than from the event. The root shows the
         * root panel; any other node loads its element, and the owning delta is passed along when
         * the parent node holds a DeltaMetaNetwork.
         */
        public void valueChanged(TreeSelectionEvent e)
        {
            final DefaultMutableTreeNode selected = getDatasetTree().getSelectedNode();

            if (selected != null) {

                if (getDatasetTree().getRootNode().equals(selected)) {
                    showRootNodePanel();
                } else {
                    final Object userObject = getDatasetTree().getSelectedUserObject();

                    // Assumes every non-root node has a DefaultMutableTreeNode parent.
                    final DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) selected.getParent();
                    final Object parent = parentNode.getUserObject();
                    if (parent instanceof DeltaMetaNetwork) {
                        getDatasetEditorPanel().loadEditor((IDynamicMetaNetworkElement) userObject,
                                (DeltaMetaNetwork) parent);
                    } else {

                        // Assumes the selected node's user object is a dynamic meta-network
                        // element.
                        getDatasetEditorPanel().loadEditor((IDynamicMetaNetworkElement) userObject );
                    }
                }
            }
            // Runs even when nothing is selected, so clearing the selection still pushes the
            // tree's current selection list to the model.
            datasetModel.setSelectionList(getDatasetTree().getSelectedMetaMatrixElements());

        }
    }
}
