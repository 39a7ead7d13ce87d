/*
 * Handles drops onto the visualizer. A dropped file list goes to the controller. A button dragged
 * from the meta-network designer becomes a new node in the designer's active nodeset, placed where
 * it was dropped. Any other data is rejected. Both accepted branches accept the drop, read the
 * data and mark the drop complete before doing their own work. If the transfer data cannot be
 * read, the drop is rejected and the stack trace is printed.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.dialogs.DraggableButton;
import edu.cmu.casos.visualizer.dialogs.MetaNetworkDesigner;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

public class VisualizerDropTargetListener extends DropTargetAdapter{
	private VisualizerController controller;
	public VisualizerDropTargetListener(VisualizerController controller){
		this.controller = controller;
	}
	public void drop(DropTargetDropEvent event) {
		//Get the data that was dropped
		Transferable tr = event.getTransferable();
		try{

			// File lists are checked first, so data that offers both a file list and the designer
			// flavor is handled as files.
			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				//We got Files, maybe from another application
				java.util.List<File> filelist = (java.util.List<File>) tr.getTransferData(DataFlavor.javaFileListFlavor);
				event.getDropTargetContext().dropComplete(true);
				//			Perform the regular Handle Drop and execute
				this.controller.handleDropList(filelist);
			}else if(tr.isDataFlavorSupported(MetaNetworkDesigner.dragDataFlavor)){
				// The designer branch accepts and completes the drop like the file branch.
				event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				Object o = tr.getTransferData(MetaNetworkDesigner.dragDataFlavor);
				event.getDropTargetContext().dropComplete(true);
				controller.stopLayout();
				// The designer flavor is expected to carry the DraggableButton itself, whose image
				// attribute becomes the new node's icon.
				DraggableButton btn = (DraggableButton)o;

				Nodeset ns = controller.getFrame().getMetaNetworkDesignerDialog().getActiveNodeset();

				String id = controller.getFrame().getMetaNetworkDesignerDialog().generateID(ns);
				OrgNode n = controller.createNode(id, ns);

				// This property name must match the one passed to loadNodeImage below, which reads
				// the icon back from this property.
				n.addProperty("Icon", IPropertyIdentity.Type.CATEGORY_TEXT, btn.getImageAttribute());
				try{
					// short pause so the new node has a view node before it is positioned
					Thread.sleep(10);

					TGNode tgNode = controller.getTGNode(n);

					// The drop point becomes the node's draw coordinates, and updatePosFromDraw
					// then derives the node's position from them.
					tgNode.setDrawX(event.getLocation().getX());
					tgNode.setDrawY(event.getLocation().getY());
					controller.getTgPanel().updatePosFromDraw(tgNode);
					String loadImageResult = controller.loadNodeImage(tgNode, "Icon");
					// A result of "error" means the image did not load; any other result is used
					// as the node's drawing type.
					if (loadImageResult.compareTo("error")!=0){
						tgNode.setNodeDrawingType("small");
						tgNode.setNodeDrawingType(loadImageResult);
					}
					controller.jiggle();
					controller.repaint();



				}catch(InterruptedException e){

				}
					} else{
					event.rejectDrop();
					}
					} catch(IOException e) {
					event.rejectDrop();
					e.printStackTrace();
					} catch(UnsupportedFlavorException e) {
					event.rejectDrop();
					e.printStackTrace();
					}
					}
					}
