/*
 * Transfer handler that lets only DraggableButton sources be dragged: a DraggableButton exports
 * itself as the Transferable and allows copy, while any other component yields no transferable and
 * no actions; drag motion is ignored.
 */
package edu.cmu.casos.visualizer.dialogs;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceMotionListener;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class DragAndDropTransferHandler extends TransferHandler implements DragSourceMotionListener {

	@Override
	public Transferable createTransferable(JComponent source) {
		if (source instanceof DraggableButton) {
			DraggableButton button = (DraggableButton) source;
			return button;
		}
		return null;
	}

	@Override
	public void dragMouseMoved(DragSourceDragEvent dsde) {
	}

	@Override
	public int getSourceActions(JComponent c) {		
		if (c instanceof DraggableButton) {
			return COPY;
		}
		return NONE;
	}

}
