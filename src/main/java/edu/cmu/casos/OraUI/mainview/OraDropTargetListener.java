/*
 * Hands a dropped list of files to the controller and rejects any other kind of drop.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.List;

public class OraDropTargetListener extends DropTargetAdapter {
	private OraController controller;

	public OraDropTargetListener(OraController controller) {
		this.controller = controller;
	}


	@Override
	public void drop(DropTargetDropEvent evt) {
		try {
			Transferable t = evt.getTransferable();

			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				// The drop must be accepted before its transfer data can be read.
				evt.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				List s = (List) t.getTransferData(DataFlavor.javaFileListFlavor);
				// The drop is marked finished before the controller handles the list.
				evt.getDropTargetContext().dropComplete(true);

				controller.handleDropList(s);
			} else {
				evt.rejectDrop();
			}
		} catch (IOException io) {
			// If the data cannot be read, the drop is rejected and the stack trace printed, so the
			// controller never sees it.
			evt.rejectDrop();
			io.printStackTrace();
		} catch (UnsupportedFlavorException ufe) {
			evt.rejectDrop();
			ufe.printStackTrace();
		}
	}

}
