package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraTransferHandler;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Drag and drop for the dataset tree: files go to the superclass, tree nodes are sorted into
 * transfer cases A, B or C.
 */
public class DatasetTreeTransferHandler extends OraTransferHandler {
    /**
     * The set of possible transfer cases as defined in {@link TransferData}.
     */
    enum TransferCase {
        /**
         * A is child nodes only, B is one meta matrix plus some of its own children, C is meta
         * matrices only; INVALID is any other mix or an empty selection.
         */
        CASE_A, CASE_B, CASE_C, INVALID
    }

    /**
     * For representing transfer data
     */
    class TransferData {
        private TransferCase transferCase = TransferCase.INVALID;
        private List<DefaultMutableTreeNode> metaMatrixNodes = new ArrayList<DefaultMutableTreeNode>(); // for Cases B and C
        private List<DefaultMutableTreeNode> childNodes = new ArrayList<DefaultMutableTreeNode>(); // for Cases A and B

        /**
         * Construct dataset data for creation with #Case A, #Case B or #Case C.
         *
         * @param nodes A list of selected nodes from the DatasetTree.
         */
        public TransferData(List<DefaultMutableTreeNode> nodes) {
            // Nodes with a null user object are skipped, so they never count toward any case.
            for (DefaultMutableTreeNode item : nodes) {  // Partition the selected nodes for the various cases.
                Object node = item.getUserObject();
                if (node == null)
                    continue;

                if (node instanceof MetaMatrix)
                    metaMatrixNodes.add(item);
                else
                    childNodes.add(item);
            }
            transferCase = computeTransferCase();
        }

        public TransferCase getCase() {
            return transferCase;
        }

        protected List<IDynamicMetaNetworkElement> getMetaMatrixElements() {
            return asElementList(metaMatrixNodes);
        }

        protected List<IDynamicMetaNetworkElement> getChildElements() {
            return asElementList(childNodes);
        }

        private List<IDynamicMetaNetworkElement> asElementList(List<DefaultMutableTreeNode> nodes) {
            List<IDynamicMetaNetworkElement> result = new ArrayList<IDynamicMetaNetworkElement>();
            IDynamicMetaNetworkElement element;
            for (DefaultMutableTreeNode item : nodes) {
                element = (IDynamicMetaNetworkElement) (item.getUserObject());
                result.add(element);
            }
            return result;
        }

        /**
         * Computes the transfer case of this object and returns it.
         *
         * @return the transferCase
         */
        private TransferCase computeTransferCase() {
            TransferCase transferCase = TransferCase.INVALID;

            // Example: two keyframes and no meta matrix give CASE_A; no usable nodes at all give
            // INVALID.
            if (metaMatrixNodes.isEmpty()) {
                transferCase = childNodes.isEmpty() ? TransferCase.INVALID : TransferCase.CASE_A;

            } else if (metaMatrixNodes.size() == 1) {
                // We have 1 metamatrix and either: 0 nodes (Case C) or all children nodes (Case B)
                if (childNodes.isEmpty()) {
                    transferCase = TransferCase.CASE_C;

                } else { // Verify all child nodes are from the same metamatrix selected
                    // Any child whose parent is not the single selected meta matrix makes the
                    // whole selection INVALID, e.g. one meta matrix plus a node from another one.
                    for (DefaultMutableTreeNode child : childNodes) {
                        if (child.getParent() != metaMatrixNodes.get(0))
                            return TransferCase.INVALID;
                    }
                    transferCase = TransferCase.CASE_B;
                }

            } else {
                // With several meta matrices, any selected child makes the selection INVALID,
                // because the children could not be tied to one parent.
                transferCase = childNodes.isEmpty() ? TransferCase.CASE_C : TransferCase.INVALID;

            }
            return transferCase;
        }

    }

    /**
     * Construct the tree transfer handler for a single data type.
     *
     * @param controller The current controller.
     */
    public DatasetTreeTransferHandler(OraController controller) {
        super(controller);
        try {
            // The flavor names a JVM-local class, so the data is only exchanged within this JVM;
            // it is never serialized.
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + javax.swing.tree.DefaultMutableTreeNode[].class.getName() + "\"";
            nodesFlavor = new DataFlavor(mimeType);
            // If the flavor cannot be built, nodesFlavor stays null and flavors[0] stays empty.
            flavors[0] = nodesFlavor;
        } catch (ClassNotFoundException e) {
            System.out.println("ClassNotFound: " + e.getMessage());
        }
    }

    private DataFlavor nodesFlavor;
    private DataFlavor[] flavors = new DataFlavor[1];
    private DefaultMutableTreeNode[] nodesToRemove;

    /**
     * Only copy is supported as a source action.
     */
    @Override
    public int getSourceActions(JComponent comp) {
        // Copy only, so the MOVE branch in exportDone is never reached by a drag from this tree.
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent comp) {

        List selected = ((DatasetTree) comp).getSelectedNodes();
        if (selected.isEmpty()) {
            return null;
        }
        NodesTransferable transferable = new NodesTransferable(selected);
        // Returning null for an INVALID selection stops the drag before it starts.
        return transferable.transferData.getCase() == TransferCase.INVALID ? null : transferable;
    }

    /**
     * Verify if the transferred data can be imported at the current location.
     * {@link OraTransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)}
     * handles file transfers. Otherwise the flavor must be the {@link #nodesFlavor} of the
     * {@link NodesTransferable}, and the drop location must be a meta matrix node or blank space.
     * <ul>
     * <li> (A) only non meta matrix nodes: may be dropped on a meta matrix node or on blank space </li>
     * <li> (B) one meta matrix node with some of its children: must be dropped on blank space </li>
     * <li> (C) only meta matrix nodes: must be dropped on blank space </li>
     * </ul>
     *
     * @param support the transfer support information
     * @return true if we can import the data or false otherwise.
     * @see edu.cmu.casos.OraUI.mainview.OraTransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
     */
    @Override
    public boolean canImport(TransferSupport support) {
        if (super.canImport(support)) // file stuff is handled by super
            return true;

        /** common code for all cases of a drop */
        if (!support.isDataFlavorSupported(nodesFlavor))
            return false;

        // A paste (not a drop) leaves dl null, which counts as blank space below.
        JTree.DropLocation dl = null;
        if (support.isDrop()) {
            support.setShowDropLocation(true);
            dl = (JTree.DropLocation) support.getDropLocation();
        }

        /** Compute if the drop location is on a meta matrix or not */
        boolean dropTargetIsBlank = dropTargetIsBlank(dl);
        MetaMatrix dropTarget = getMetaNetworkDropTarget(dl);
        // Dropping on any node that is not a meta matrix is refused, whatever the case.
        if (dropTarget == null && !dropTargetIsBlank) // Drop targeted a non meta matrix node
            return false;

        boolean canDrop = false;
        try /** Determine what was selected that might be dropped */
        {
            Transferable transferable = support.getTransferable();
            TransferData transferData = (TransferData) transferable.getTransferData(nodesFlavor);

            /** Test the legality of the drop using the transfer data and the drop location */
            switch (transferData.getCase()) {
                case CASE_A: // target could be blank space or an existing meta matrix
                    canDrop = true;
                    break;

                case CASE_B:
                case CASE_C:
                    // Cases B and C require a drop on blank space.
                    canDrop = dropTargetIsBlank;
                    break;
            }
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return canDrop;
    }

    /**
     * No location, or a location with no path, counts as blank space below the last node.
     */
    private boolean dropTargetIsBlank(JTree.DropLocation dl) {
        return dl == null || dl.getPath() == null;
    }

    /**
     * If and ony if the drop target is a meta matrix.
     *
     * @param path The path of selected nodes from the JTree.
     * @return <code>MetaMatrix</code> drop target of <code>null</code>
     */
    private MetaMatrix getMetaNetworkDropTarget(TreePath path) {
        if (path == null)
            return null;
        // Assumes every tree node is a DefaultMutableTreeNode holding an
        // IDynamicMetaNetworkElement or null; any other user object fails the cast.
        DefaultMutableTreeNode dropNode = (DefaultMutableTreeNode) path.getLastPathComponent();
        IDynamicMetaNetworkElement data = (IDynamicMetaNetworkElement) dropNode.getUserObject();
        return (MetaMatrix) (data instanceof MetaMatrix ? data : null);
    }

    /**
     * If and ony if the drop location is a meta matrix.
     *
     * @param dl The drop location.
     * @return <code>MetaMatrix</code> drop target of <code>null</code>
     */
    private MetaMatrix getMetaNetworkDropTarget(JTree.DropLocation dl) {
        if (dl == null || dl.getPath() == null)
            return null;
        return getMetaNetworkDropTarget(dl.getPath());
    }

    /**
     * File transfers are handled by the superclass. The following algorithm derives from the
     * {@link #canImport} method.
     * <ul>
     * <li> (A) paste the child nodes into the target meta matrix, or a new one if there is no target </li>
     * <li> (B) paste the child nodes into the target meta matrix, or a new one if there is no target </li>
     * <li> (C) paste the meta matrix nodes </li>
     * </ul>
     *
     * @param support the transfer support information
     * @return true if the child nodes were imported or false otherwise.
     * @see edu.cmu.casos.OraUI.mainview.OraTransferHandler#canImport(javax.swing.TransferHandler.TransferSupport)
     */
    public boolean importData(TransferHandler.TransferSupport support) {

        // Files are checked first so a file drop never reaches the node-flavor logic.
        if (super.canImport(support))  // file stuff is handled by super
            return super.importData(support);

        // Repeats the case and location checks, since importData can be called without a prior
        // canImport.
        if (!canImport(support))  // 1st stage verify by validation (other stages are after we get the data)
            return false;         // It is possible the dragged node does not meet the transfer criteria

        boolean imported = false;

        /** Compute if the drop location is on a meta network or not */
        MetaMatrix dropTarget = null;
        // A drop uses the drop location; a paste uses the tree's current selection as the target.
        if (support.isDrop())
            dropTarget = getMetaNetworkDropTarget((JTree.DropLocation) support.getDropLocation());
        else
            dropTarget = getMetaNetworkDropTarget(((JTree) support.getComponent()).getSelectionPath());

        try /** Determine what was selected that might be dropped */
        {
            Transferable transferable = support.getTransferable();
            TransferData transferData = (TransferData) transferable.getTransferData(nodesFlavor);


            /** Test the legality of the drop using the transfer data and the drop location */
            switch (transferData.getCase()) {
                case CASE_A: // Place the node, create a new meta matrix if necessary
                    if (dropTarget == null) {
                        // With no target, a new meta matrix is created, named from the container
                        // id of the first child.
                        dropTarget = new MetaMatrix(transferData.getChildElements().get(0).getContainer().getId());
                    }
                    controller.paste(transferData.getChildElements(), dropTarget);
                    imported = true;
                    break;

                case CASE_B: // add the nodes as children of the specified meta matrix
                    if (dropTarget == null) {
                        // With no target, the new meta matrix takes the id of the dragged meta
                        // matrix.
                        dropTarget = new MetaMatrix(transferData.getMetaMatrixElements().get(0).getId());
                    }
                    controller.paste(transferData.getChildElements(), dropTarget);
                    imported = true;
                    break;

                case CASE_C: // Paste the meta matrices
                    // Case C passes a null target and leaves imported false, so the method reports
                    // false even after pasting.
                    controller.paste(transferData.getMetaMatrixElements(), null);
                    break;
            }
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return imported;
    }

    /**
     * If this was a move event, remove the exported nodes.
     */
    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // nodesToRemove is never assigned in this class, so this branch relies on MOVE never being
        // offered.
        if ((action & MOVE) == MOVE) {
            DefaultTreeModel model = (DefaultTreeModel) ((JTree) source).getModel();
            for (int i = 0; i < nodesToRemove.length; i++) {
                model.removeNodeFromParent(nodesToRemove[i]);
            }
        }
    }

    /**
     * Inner class Transferable for our tree nodes.
     */
    class NodesTransferable implements Transferable {
        /**
         * Specifies the type of data contained.
         */
        private final TransferData transferData;

        /**
         * Creates the Transferable with selected nodes.
         */
        public NodesTransferable(List<DefaultMutableTreeNode> selectedNodes) {
            transferData = new TransferData(selectedNodes); // Construct the data package based off select nodes
        }

        /* Implement the Transferable methods */

        /**
         * Return transferd data by flavor.
         */
        public Object getTransferData(DataFlavor flavor)
                throws UnsupportedFlavorException {
            // Only the node flavor is served; any other flavor throws instead of returning null.
            if (!isDataFlavorSupported(flavor))
                throw new UnsupportedFlavorException(flavor);

            return transferData;
        }

        /**
         * Return transferd data flavors.
         */
        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        /**
         * Verify the data flavor is supported.
         */
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return nodesFlavor.equals(flavor);
        }
    }
}
