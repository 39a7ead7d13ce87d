/*
 * A button that transfers itself by drag and drop. Dragging the mouse over it starts a copy drag
 * through DragAndDropTransferHandler, offering the button as the only data, under the single
 * flavor that MetaNetworkDesigner supplies.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.TransferHandler;

/**
 * A node image of the meta-network designer; dragging it onto the canvas makes a node of the
 * button's nodeset type with the button's image.
 */
public class DraggableButton extends JButton implements Transferable {
    /**
     * These travel with the drag, since the transferred object is the button itself.
     */
    public NodesetType type;
    public String imageAttribute;

    public DraggableButton(Icon icon) {
        super(icon);
        setTransferHandler(new DragAndDropTransferHandler());
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // The drag is started from mouse motion, not from a press, so a plain click does
                // not export anything.
                getTransferHandler().exportAsDrag(DraggableButton.this, e, TransferHandler.COPY);
            }
        });
    }

    public String getImageAttribute() {
        return imageAttribute;
    }

    public DataFlavor[] getTransferDataFlavors() {
        try {
            // Any failure in getting the flavor is rethrown unchecked, because this interface
            // method may not throw checked exceptions.
            return new DataFlavor[] {MetaNetworkDesigner.getDragAndDropPanelDataFlavor()};
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        // Only the one designer flavor is accepted.
        return getTransferDataFlavors()[0].equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) throw new UnsupportedFlavorException(flavor);
        // Gives the button itself, not a copy.
        return this;
    }
}
