package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaMetaNetwork;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraTransferHandler;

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
 * Implements cut, copy and paste transfer behavior
 */
public class DatasetTreeTransferHandler extends OraTransferHandler {
	private DataFlavor nodesFlavor;

	private DataFlavor [] flavors = new DataFlavor[1];

	private DefaultMutableTreeNode[] nodesToRemove;


	public DatasetTreeTransferHandler(OraController control) {
		super(control);

		try {
			// The flavor is JVM-local, so node arrays travel only within this process and are
			// never serialized.
			String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + javax.swing.tree.DefaultMutableTreeNode[].class.getName() + "\"";
			nodesFlavor = new DataFlavor(mimeType);
			flavors[0] = nodesFlavor;
		} catch(ClassNotFoundException e) {
			System.out.println("ClassNotFound: " + e.getMessage());
		}
	}

	/** Defines a wrapper around the TransferData object which carries the information to determine if data transfer is
	 * allowed to occur.
	 */
	class NodesTransferable implements Transferable {
		private final TransferData transferData;



		public NodesTransferable(List<DefaultMutableTreeNode> nodes) {
			transferData = new TransferData(nodes);
		}

		public void reset() {
			transferData.reset();
		}

		/** @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor) */
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
			if (!isDataFlavorSupported(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			} else {
				return transferData;
			}
		}

		/** @see java.awt.datatransfer.Transferable#getTransferDataFlavors() */
		public DataFlavor[] getTransferDataFlavors() {
			return flavors;
		}

		/** @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor) */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return nodesFlavor.equals(flavor);  // the data flavor should be equal.
		}

	}


	/** @see javax.swing.TransferHandler#createTransferable(javax.swing.JComponent) */
	@Override
	protected Transferable createTransferable(JComponent obj) {
		JTree tree = (JTree)obj;
		List<DefaultMutableTreeNode> selectedNodes = ((DatasetTree)tree).getSelectedNodes();

		if (selectedNodes.isEmpty()) {
			return null;
		} else {
			NodesTransferable xfer = new NodesTransferable(selectedNodes);

			/* If the transfer data is valid, construct the transferable, otherwise return null */
			return (xfer.transferData.getCase() == TransferCase.INVALID) ? null : xfer;
		}
	}

	/** @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent) */
	@Override
	public int getSourceActions(JComponent c) {
		// Only copying is offered, so the MOVE branch in exportDone is not entered by transfers
		// this handler starts.
		return COPY;

	}

	/** @see javax.swing.TransferHandler#canImport(javax.swing.TransferHandler.TransferSupport) */
	@Override
	public boolean canImport(TransferSupport support) {
		// call parent behavior, covers case if text or other component transferrable.
		if (super.canImport(support)) {
			return true;
		}

		// If the data flavor is not supported
		if (!support.isDataFlavorSupported(nodesFlavor)) {
			return false;
		}

		// There are two possible drop targets: 1) MetaMatrix, 2) blank space.
		JTree.DropLocation dl = null;

		// If a drop is allowed, get the drop location object.
		if (support.isDrop()) {
			support.setShowDropLocation(true);
			dl = (JTree.DropLocation)support.getDropLocation();
		}

		// Determine drop target type.
		boolean dropTargetIsBlank = dropTargetIsBlank(dl);
		boolean dropTargetIsMetaMatrixNode = (this.getMetaNetworkDropTarget(dl) != null) ? true : false;

		// If it can't be determined if the location is a valid drop target, then return false. (e.g. target is a non MetaMatrix node).
		if (!dropTargetIsMetaMatrixNode && !dropTargetIsBlank) {
			return false;
		}

		boolean canImport = false;

		try {
			TransferData data = (TransferData)support.getTransferable().getTransferData(nodesFlavor);

			switch (data.getCase()) {
				case CASE_A:
					canImport = true;
					break;
				case CASE_B:
					// A network and its children, or networks alone, may only be dropped on blank
					// space; only plain child nodes may be dropped onto a meta network.
					canImport = dropTargetIsBlank == true;
					break;
				case CASE_C:
					canImport = dropTargetIsBlank == true;
					break;
			default:
				canImport = false;
			}
		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return canImport;

	}

	private boolean dropTargetIsBlank(JTree.DropLocation dl) {
		// A clipboard paste has no drop location and a drop below all rows has no path; both count
		// as blank space.
		if (dl == null || dl.getPath() == null) {
			return true;
		} else {
			return false;
		}
	}

	private MetaMatrix getMetaNetworkDropTarget(TreePath path) {
		if (path == null) {
			return null;
		}

		// Get the tree node at the dropped location.
		DefaultMutableTreeNode treenode = (DefaultMutableTreeNode)path.getLastPathComponent();

		// Only a meta network node is a valid drop target.
		IDynamicMetaNetworkElement targetElement = ((IDynamicMetaNetworkElement)treenode.getUserObject());
		return targetElement instanceof MetaMatrix ? (MetaMatrix)targetElement : null;
	}

	private MetaMatrix getMetaNetworkDropTarget(JTree.DropLocation dl){
		if (dl == null || dl.getPath() == null)
			return null;
		return getMetaNetworkDropTarget(dl.getPath());
	}

	/** @see javax.swing.TransferHandler#importData(javax.swing.TransferHandler.TransferSupport) */
	@Override
	public boolean importData(TransferSupport support) {
		// call parent behavior, covers case if text or other component transferrable.
		if (super.canImport(support)) {
			return super.importData(support);
		}

		// Repeats the full check so a paste through the clipboard follows the same case rules as a
		// drag.
		if (!canImport(support)) {
			return false;
		}

		// Proceed with data transter.  No need to check for data flavor, that's been done previously in canImport().

		// Note the drop location is null if a clipboard copy is used (such as in the case of a cut).
		MetaMatrix dropTarget = support.isDrop()
			? getMetaNetworkDropTarget(((JTree.DropLocation)support.getDropLocation()))
			: getMetaNetworkDropTarget(((JTree)support.getComponent()).getSelectionPath());

		TransferData xferSrc = null;  // the source of the transfer data

		boolean retVal = false;

		try {
			// Extract transfer data.
			xferSrc = (TransferData)support.getTransferable().getTransferData(nodesFlavor);


			// Determine import behav
			switch (xferSrc.getCase()) {
				case CASE_A: {
							// this case happens when transfer data is child nodes only.
							// If there is no drop target, paste into a new meta network with the id of the first child's container.
							if (dropTarget == null && !(xferSrc.getChildElements().get(0) instanceof DynamicMetaNetwork))  {
								dropTarget = new MetaMatrix(xferSrc.getChildElements().get(0).getContainer().getId());
							}
							controller.paste(xferSrc.getChildElements(), dropTarget);
							// On a blank drop with no target the child elements become one new
							// meta network named after the first child's container, unless the
							// first child is a dynamic network.
							retVal = true;
							break;
				}
				case CASE_B: {
							// this case happens when the transfer data is one meta network and its child nodes -> copy the children to drop target.
							if (dropTarget == null) {
								 // A blank drop copies the children into a new meta network
								 // carrying the source network's id.
								 dropTarget = new MetaMatrix(xferSrc.getMetaMatrixElements().get(0).getId());
							}
							controller.paste(xferSrc.getChildElements(), dropTarget);
							retVal = true;
							break;
			}
				case CASE_C: {
							// case of copying or cutting meta networks
							controller.paste(xferSrc.getMetaMatrixElements(), null);
							break;
				}
				default:
					retVal = false;
			} // end switch

		} catch (UnsupportedFlavorException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}  finally {
			// its alright to reset now after the drop has been executed.
			if (xferSrc != null && support.isDrop()) {
				xferSrc.reset();
			}
		}

		return retVal;

	}

	/** @see javax.swing.TransferHandler#exportDone(javax.swing.JComponent, java.awt.datatransfer.Transferable, int) */
	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		// if the data is being moved instead of copied.
		if ((action & MOVE) == MOVE) {
			// be sure to do this on the EDT!
			// should remove the nodes
			DefaultTreeModel model = (DefaultTreeModel)((javax.swing.JTree)source).getModel();
			// nodesToRemove is never assigned in this class.
			for (int i = 0; i < nodesToRemove.length; i++) {
				model.removeNodeFromParent(nodesToRemove[i]);
			}
		}

	}



	class TransferData {
		private TransferCase transferCase = TransferCase.INVALID;

		private final List<DefaultMutableTreeNode> metaMatrixNodes = new ArrayList<DefaultMutableTreeNode>();
		private final List<DefaultMutableTreeNode> childNodes = new ArrayList<DefaultMutableTreeNode>();

		public TransferData(List<DefaultMutableTreeNode> selectedNodes) {
			for (DefaultMutableTreeNode treeNode : selectedNodes) {
				Object userObj = treeNode.getUserObject();
				if (userObj != null) {
					// Delta networks are grouped with meta networks, so both count toward the
					// network-level cases; nodes with a null user object are dropped from both
					// lists.
					if (userObj instanceof MetaMatrix) {
						metaMatrixNodes.add(treeNode);
					} else if (userObj instanceof DeltaMetaNetwork) {
						metaMatrixNodes.add(treeNode);
					} else {
						childNodes.add(treeNode);
					}
				}
			}

			transferCase = this.computeTransferCase();
		}

		/**
		 * Clears both lists but keeps the computed case, so getCase still reports the old case
		 * with empty element lists afterwards.
		 */
		public void reset() {
			this.childNodes.clear();
			this.metaMatrixNodes.clear();
		}


		public TransferCase getCase() {
			return transferCase;
		}

		/** Gets the list of meta network nodes. */
		protected List<IDynamicMetaNetworkElement> getMetaMatrixElements(){
			return asElementList(metaMatrixNodes);
		}

		/** Gets the list of meta network child elements nodes. */
		protected List<IDynamicMetaNetworkElement> getChildElements(){
			return asElementList(childNodes);
		}

		private List<IDynamicMetaNetworkElement> asElementList(List<DefaultMutableTreeNode> nodes) {
			List<IDynamicMetaNetworkElement> list = new ArrayList<IDynamicMetaNetworkElement> ();
			IDynamicMetaNetworkElement e;
			for (DefaultMutableTreeNode treenode: nodes) {
				e = (IDynamicMetaNetworkElement)treenode.getUserObject();
				list.add(e);
			}
			return list;
		}

		/** Decides from the selected meta network and child nodes whether they may be transferred, and how. */
		private TransferCase computeTransferCase() {
			TransferCase retVal = TransferCase.INVALID;

			if (metaMatrixNodes.isEmpty()) {
				if (!childNodes.isEmpty()) {
					retVal = TransferCase.CASE_A;
					// we will allow an importData event to execute the transfer
				}
			} else if (metaMatrixNodes.size() == 1) {
				if (childNodes.isEmpty()) {
					// we will allow an importData event to execute the transfer to copy the single meta network
					retVal = TransferCase.CASE_C;
				} else {
					for (DefaultMutableTreeNode node : childNodes) {
						// we will not allow transfer or data if all nodes aren't direct children ot the made network.
						if (node.getParent() != metaMatrixNodes.get(0)) {
							return TransferCase.INVALID;
						}
					}
					retVal = TransferCase.CASE_B;
				}
			} else { // meta matrix nodes is greater than 1
				if (childNodes.isEmpty()) {
					retVal = TransferCase.CASE_C;
				} else {
					retVal = TransferCase.INVALID;
				}
			}

			return retVal;
		}
	}




	enum TransferCase {
		CASE_A,  // only child nodes, no METANETWORK/DELTA.
		CASE_B,  // one METANETWORK/DELTA and its direct child nodes.
		CASE_C,  // ALL METANETWORKS.
		INVALID
	}


}
