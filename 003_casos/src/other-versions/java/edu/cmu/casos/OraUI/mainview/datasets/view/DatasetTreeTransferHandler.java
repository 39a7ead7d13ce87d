/*
 * Handles drag-and-drop and clipboard transfer of nodes in the dataset tree. When a transfer
 * starts, createTransferable sorts the tree's selected nodes into Meta-Matrix nodes and child
 * nodes inside a TransferData, which classifies the mix as one TransferCase; an INVALID mix yields
 * no transferable. On the receiving side, canImport first defers to the superclass, then requires
 * a drop spot that is blank or a Meta-Matrix node and checks that the case allows that spot.
 * importData repeats that check, resolves the target Meta-Matrix and passes the elements to the
 * controller's paste. The nodes flavor built in the constructor is the one key used by all these
 * steps.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.OraTransferHandler;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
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

public class DatasetTreeTransferHandler extends OraTransferHandler {

    /**
     * Defines the data transferred as a result of a drag or drop activity.
     * <p/>
     * Special provisions apply when the {@link TransferData#transferCase} field is
     * set to {@link TransferCase#CASE_C}
     */
    class TransferData {

        /**
         * Starts as INVALID and is replaced once, at the end of the constructor, so every
         * TransferData is classified as soon as it exists.
         */
        private TransferCase transferCase = TransferCase.INVALID;
        /**
         * Holds selected nodes whose user object is a MetaMatrix; every other non-null user object
         * goes to childNodes, and both lists keep selection order.
         */
        private List<DefaultMutableTreeNode> metaMatrixNodes = new ArrayList<>();
        private List<DefaultMutableTreeNode> childNodes = new ArrayList<>();

        public TransferData(List<DefaultMutableTreeNode> transferred) {
            for (DefaultMutableTreeNode node : transferred) {
                Object object = node.getUserObject();
                if (object == null) {
                    // nodes without a user object are skipped
                    continue;
                }
                if (object instanceof MetaMatrix) {
                    metaMatrixNodes.add(node);
                } else {
                    childNodes.add(node);
                }
            }
            // Classification needs both lists complete, so it runs only after the loop.
            transferCase = computeTransferCase();
        }
        public TransferCase getCase() {
            return transferCase;
        }
        /**
         * Casts each user object to IDynamicMetaNetworkElement, so a node holding another type
         * fails with ClassCastException here rather than during construction.
         */
        protected List<IDynamicMetaNetworkElement> getMetaMatrixElements() {
            return asElementList(metaMatrixNodes);
        }
        protected  List<IDynamicMetaNetworkElement> getChildElements() {
            return asElementList(childNodes);
        }
        private List<IDynamicMetaNetworkElement> asElementList(List<DefaultMutableTreeNode> nodes) {
            List<IDynamicMetaNetworkElement> elements = new ArrayList<>();
            for (DefaultMutableTreeNode node : nodes) {
                elements.add((IDynamicMetaNetworkElement) node.getUserObject());
            }
            return elements;
        }
        /**
         * Examples: no matrices and two plain nodes give CASE_A; one matrix plus two of its direct
         * children give CASE_B; one matrix plus a node nested under some other node gives INVALID;
         * two matrices alone give CASE_C, but two matrices with any child give INVALID; an empty
         * selection gives INVALID.
         */
        private TransferCase computeTransferCase() {
            if (metaMatrixNodes.isEmpty()) {
                return childNodes.isEmpty() ? TransferCase.INVALID : TransferCase.CASE_A;
            }
            if (metaMatrixNodes.size() == 1) {
                if (childNodes.isEmpty()) {
                    return TransferCase.CASE_C;
                }
                for (DefaultMutableTreeNode child : childNodes) {
                    // Compares by identity with the single matrix node, so only its direct
                    // children pass; a grandchild's parent is an intermediate node and makes the
                    // case INVALID.
                    if (child.getParent() != metaMatrixNodes.get(0))
                        return TransferCase.INVALID; // global case of childNodes not all under the matrix is covered
                }
                return TransferCase.CASE_B;
            }
            // several Meta-Matrices selected, no child elements allowed:
            return childNodes.isEmpty() ? TransferCase.CASE_C : TransferCase.INVALID;
        }
    }
    /**
     * Transferable case.
     */
    enum TransferCase {

        /**
         * Contents for transfer are just nodes in the node tree, no Meta-Matrices in the contents.
         */
        CASE_A,

        /**
         * Contents for transfer are one single Meta-Matrix node together with child nodes nested under it.
         */
        CASE_B,

        /**
         * Contents for transfer are one or more Meta-Matrix nodes and no child nodes.
         */
        CASE_C,

        /**
         * No transfer is allowed.
         */
        INVALID };
    /**
     * This local-JVM flavor names an array of DefaultMutableTreeNode, yet the transferable returns
     * a TransferData under it; both the export and import sides compare only against this flavor.
     */
    private DataFlavor nodesFlavor;
    /**
     * A single-entry array that every NodesTransferable returns as its list of flavors.
     */
    private DataFlavor[] flavors = new DataFlavor[1];

    private DefaultMutableTreeNode[] nodesToRemove;

    public DatasetTreeTransferHandler(OraController controller) {
        super(controller);
        try {
            // The class parameter on the JVM-local MIME type gives the flavor its representation
            // class; if that lookup throws ClassNotFoundException, the message is printed and
            // nodesFlavor stays null.
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + DefaultMutableTreeNode[].class.getName() + "\"";
            nodesFlavor = new DataFlavor(mimeType);
            flavors[0] = nodesFlavor;
        } catch(ClassNotFoundException e) {
            System.out.println("ClassNotFound: " + e.getMessage());
        }
    }

    /**
     * Returning null cancels the transfer, which happens for an empty selection or an INVALID mix;
     * the component is cast to DatasetTree.
     */
    protected Transferable createTransferable(JComponent c) {
        DatasetTree tree = (DatasetTree) c;
        List<DefaultMutableTreeNode> selectedNodes = tree.getSelectedNodes();
        if (selectedNodes.isEmpty())
           return null;
        NodesTransferable nodesTransferable = new NodesTransferable(selectedNodes);
        return nodesTransferable.transferData.getCase() == TransferCase.INVALID ? null : nodesTransferable;
    }

    /**
     * Only copying is offered as a source action.
     */
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    /**
     * Wraps the classified selection; the TransferData is computed once in the constructor and
     * handed out unchanged for the nodes flavor.
     */
    class NodesTransferable implements Transferable {
        private final TransferData transferData; 


        public NodesTransferable(     List<DefaultMutableTreeNode> transfer) {
            this.transferData = new TransferData(transfer);
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
            if(!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            return transferData;
        }

        public DataFlavor[] getTransferDataFlavors() {
            return flavors;
        }

        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return nodesFlavor.equals(flavor);
        }
    }

    /**
     * Accepts whatever the superclass accepts. Otherwise the payload must carry nodesFlavor, and
     * the spot must be blank or a node holding a MetaMatrix. CASE_A is then allowed on either kind
     * of spot, CASE_B and CASE_C only on a blank spot, and INVALID nowhere. For a paste that is
     * not a drop, the location stays null and counts as blank.
     */
    public boolean canImport(TransferHandler.TransferSupport support) {
        boolean defaultImport = super.canImport(support);
        if (defaultImport)
            return true;

        if(!support.isDataFlavorSupported(nodesFlavor)) {
            return false;
        }
        JTree.DropLocation dropLocation = null;

        if(support.isDrop()) {
            support.setShowDropLocation(true);
            dropLocation = (JTree.DropLocation) support.getDropLocation();
        }

        boolean dropTargetIsBlank = dropTargetIsBlank(dropLocation);
        MetaMatrix dropTarget = getMetaNetworkDropTarget(dropLocation);

        // Dropping onto a plain node or any other non-matrix element is refused in every case.
        if (dropTarget == null && !dropTargetIsBlank)
            return false;
        boolean allowed = false;
        try {
            // Flavor or IO errors while reading the data are printed and leave allowed false.
            TransferData data = (TransferData) support.getTransferable().getTransferData(nodesFlavor);
            switch(data.getCase()) {
                case CASE_A: // individual nodes can in principle be added under anything
                    allowed = true;
                    break;
                case CASE_B:
                    allowed = dropTargetIsBlank;
                    break;
                case CASE_C:
                    allowed = dropTargetIsBlank;
                    break;
                case INVALID:
                default:
            }
        } catch(UnsupportedFlavorException ufe) {
            ufe.printStackTrace();
        } catch(java.io.IOException ieo) {
            ieo.printStackTrace();
        }
        return allowed;
    }

    private boolean dropTargetIsBlank(JTree.DropLocation location) {
        return location == null || location.getPath() == null;
    }

    /**
     * Returns the MetaMatrix held by the path's last node, or null for a null path or any other
     * element type; the last component is cast to DefaultMutableTreeNode and its user object to
     * IDynamicMetaNetworkElement.
     */
    private MetaMatrix getMetaNetworkDropTarget(TreePath path) {
        if(path == null)
            return null;

        IDynamicMetaNetworkElement element = (IDynamicMetaNetworkElement) ((DefaultMutableTreeNode) 
                path.getLastPathComponent()).getUserObject();

        MetaMatrix metaMatrix = null;

        if (element instanceof MetaMatrix)
            metaMatrix = (MetaMatrix) element;

        return metaMatrix;
    }

    /**
     * A location with no path, meaning a drop on empty space, gives null, just as a non-matrix
     * target does.
     */
    private MetaMatrix getMetaNetworkDropTarget(JTree.DropLocation location) {
        if (location == null || location.getPath() == null)
            return null;
        return getMetaNetworkDropTarget(location.getPath());
    }


    //
    //
    // Schedule the node(s) to be imported
    //
    //

    public boolean importData(TransferHandler.TransferSupport support) {
        // The superclass's own formats take precedence and are imported by it before this class's
        // checks run.
        boolean defaultResult = super.canImport(support);
        if (defaultResult)
            return super.importData(support);
        // canImport is run again here so that a paste, which has no separate drop check, goes
        // through the same rules.
        if(!canImport(support)) 
            return false;
        MetaMatrix targetParentMatrix = null;
        if (support.isDrop()) {
            // A drop targets the node under the pointer; a paste targets the tree's current
            // selection.
            targetParentMatrix = getMetaNetworkDropTarget((JTree.DropLocation) support.getDropLocation());
        } else {
            JTree tree = (JTree) support.getComponent();
            targetParentMatrix = getMetaNetworkDropTarget(tree.getSelectionPath());
        }

        boolean scheduled = false;
        try {
            // Extract transfer data.
            Transferable t = support.getTransferable();
            TransferData data = (TransferData) t.getTransferData(nodesFlavor);

            switch(data.getCase()) { 
                case CASE_A: // transfer individual nodes to the parent/container identified by "targetParentMatrix"

                    // With no matrix target, a new MetaMatrix is built from the container id of
                    // the first child only, unless that child is itself a DynamicMetaNetwork.
                    // Example: nodes copied out of matrix M1 and dropped on blank space are pasted
                    // into a MetaMatrix built from M1's id.
                    if (targetParentMatrix == null && ! (data.getChildElements().get(0) instanceof DynamicMetaNetwork)) {
                        // then the target container is the container of the first transferred element
                        IDynamicMetaNetworkElement dropContainer = data.getChildElements().get(0);
                        targetParentMatrix = new MetaMatrix(dropContainer.getContainer().getId());
                    }
                    controller.paste(data.getChildElements(), targetParentMatrix);
                    scheduled = true;
                    break;

                case CASE_B: // intra-meta-matrix operations: transfer children nodes to the corresponding Meta-Matrix target

                    // On a blank spot, the children go back to a MetaMatrix built from the id of
                    // the single selected source matrix.
                    if (targetParentMatrix == null) {
                        targetParentMatrix = new MetaMatrix(data.getMetaMatrixElements().get(0).getId());
                    }
                    controller.paste(data.getChildElements(), targetParentMatrix);
                    scheduled = true;
                    break;
                case CASE_C:
                    // The matrices themselves are pasted with no parent target.
                    controller.paste(data.getMetaMatrixElements(), null);
                    break;                
            }
        } catch (UnsupportedFlavorException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }

        return scheduled;
    }

    // Remove the items moved from the model.
    protected void exportDone(JComponent source, Transferable data, int action)  {
        // Runs only when the finished action includes MOVE; each node is removed through the
        // model, so the tree fires removal events.
        if((action & MOVE) == MOVE) {
            JTree tree = (JTree)source;
            DefaultTreeModel model =  (DefaultTreeModel)tree.getModel();
            for(int i = 0; i < nodesToRemove.length; i++) {
                model.removeNodeFromParent(nodesToRemove[i]);
            }
        }
    }
}
