/*
 * Handles drops onto the visualizer in two forms: a list of files, which is passed whole to the
 * controller, and a button dragged from the meta-network designer, which creates a new node where
 * it is dropped. For a designer drop, layout is stopped and a node with a generated id is created
 * in the designer's active nodeset. That node gets an Icon property from the button, is placed at
 * the drop location and drawn with that icon, and then the graph is jiggled and repainted. Other
 * data is rejected, as are drops whose data cannot be read.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.dialogs.DraggableButton;
import edu.cmu.casos.visualizer.dialogs.MetaNetworkDesigner;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.List;

public class VisualizerDropTargetListener extends DropTargetAdapter {

    private VisualizerController controller;

    public VisualizerDropTargetListener(VisualizerController visualizerController) {
        this.controller = visualizerController;
    }

    public void drop(DropTargetDropEvent event) {
        try {
            Transferable data = event.getTransferable();
            if (data.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
                // The drop is accepted before getTransferData is called, as AWT drag and drop
                // requires, and it is marked complete before the controller handles the files.
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                List files = (List) data.getTransferData(DataFlavor.javaFileListFlavor);
                event.getDropTargetContext().dropComplete(true);
                controller.handleDropList(files);
            } else if (data.isDataFlavorSupported(MetaNetworkDesigner.dragDataFlavor)) {
                event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
                Object obj = data.getTransferData(MetaNetworkDesigner.dragDataFlavor);
                event.getDropTargetContext().dropComplete(true);
                controller.stopLayout();
                DraggableButton draggableButton = (DraggableButton) obj;
                Nodeset nodeset = controller.getFrame().getMetaNetworkDesignerDialog().getActiveNodeset();
                // The designer dialog generates the id from the active nodeset so the new node
                // gets an identifier within that nodeset.
                String uniqueID = controller.getFrame().getMetaNetworkDesignerDialog().generateID(nodeset);
                OrgNode orgNode = controller.createNode(uniqueID, nodeset);
                // The Icon property holds the button's image attribute; loadNodeImage below reads
                // this same property name.
                orgNode.addProperty("Icon", "Text Category", draggableButton.getImageAttribute());
                try {
                    // Waits 10 ms before looking up the drawn node for the new OrgNode; an
                    // interruption skips positioning, icon loading and repainting entirely.
                    Thread.sleep(10);
                    TGNode tgNode = controller.getTGNode(orgNode);
                    tgNode.setDrawX(event.getLocation().getX());
                    tgNode.setDrawY(event.getLocation().getY());
                    // Copies the new draw coordinates back into the node's layout position.
                    controller.getTgPanel().updatePosFromDraw(tgNode);
                    String icon = controller.loadNodeImage(tgNode, "Icon");
                    // The drawing style changes only when loadNodeImage returns something other
                    // than the string error.
                    if (icon.compareTo("error") != 0) {
                        tgNode.setNodeDrawingType(VisualizerConstants.SMALL_ENTITY_STYLE); // reset to the small style before applying the icon
                        tgNode.setNodeDrawingType(icon);
                    }
                    controller.jiggle();
                    controller.repaint();
                } catch (InterruptedException intex) {

                }
            } else {
                event.rejectDrop();
            }
        } catch (IOException io) {
            event.rejectDrop();
            io.printStackTrace();
        } catch (UnsupportedFlavorException ufe) {
            event.rejectDrop();
            ufe.printStackTrace();
        }
    }
}
