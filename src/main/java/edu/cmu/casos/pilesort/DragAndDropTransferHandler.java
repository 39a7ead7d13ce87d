package edu.cmu.casos.pilesort;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.TransferHandler;

/**
 * Drag and drop Transfer handler.
 *
 */
class DragAndDropTransferHandler extends TransferHandler implements DragSourceMotionListener {

    /**
     * Construct a drag and drop transfer handler
     */
    public DragAndDropTransferHandler() {
        super();
    }

    /**
     * Create a transferrable object
     *
     * @param c the containing JComponent
     *
     * @return the newly created transferrable
     */
    public Transferable createTransferable(JComponent c) {

        Transferable tip = null;

        //get the drag and drop panel even if the draggable object is the text
        if (c instanceof DragAndDropPanel) {
            // The transferable is the panel itself; no copy of its data is made.
            tip = (DragAndDropPanel) c;
        }else if(c instanceof JLabel){
            // A drag that starts on a label is redirected to the panel it was set to label, as
            // GrabPanel does with setLabelFor. If that component is not a DragAndDropPanel the
            // cast throws.
            tip = (DragAndDropPanel) ((JLabel)c).getLabelFor();
        }
        else {
            return null;
        }
        return tip;
    }

    /**
     * Drag and drop motion
     *
     * @param dsde the drag source event
     */
    public void dragMouseMoved(DragSourceDragEvent dsde) {
    }

    /**
     * Get the source actions for the transfer handler
     *
     * @param c the containing JComponent
     *
     * @return the drag and drop actions
     */
    public int getSourceActions(JComponent c) {

        if (c instanceof DragAndDropPanel) {
            // Panels and labels both offer only COPY; the drop listener moves cards itself, so no
            // MOVE cleanup is needed here.
            return TransferHandler.COPY;
        }
        else if(c instanceof JLabel){
            return TransferHandler.COPY;
        } else {
            return TransferHandler.NONE;
        }
    }
}
