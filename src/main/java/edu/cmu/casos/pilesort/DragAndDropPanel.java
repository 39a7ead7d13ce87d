package edu.cmu.casos.pilesort;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

/**
 * A panel holding cards that can be dragged to another pile: it hands itself over as the
 * transferred object within this JVM.
 */
public class DragAndDropPanel extends JPanel implements Transferable {

	/** The cards this panel holds, in the order they were added. */
	protected ArrayList<Card> cards = new ArrayList<Card>();

	/**
	 * Returns the live list, so changes made by callers change this panel.
	 */
	public ArrayList<Card> getCards() {
		return cards;
	}

	/**
	 * Throws IndexOutOfBoundsException when the panel holds no cards.
	 */
	public Card getLastCard() {
		return cards.get(cards.size() - 1);
	}

	public DataFlavor[] getTransferDataFlavors() {
		try {
			// If the flavor cannot be obtained, no flavors are offered and every drop of this
			// panel is refused.
			return new DataFlavor[]{PileSortGUI.getDragAndDropPanelDataFlavor()};
		} catch (Exception e) {
			return new DataFlavor[0];
		}
	}

	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (DataFlavor supported : getTransferDataFlavors()) {
			if (supported.equals(flavor)) {
				return true;
			}
		}
		return false;
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor)) {
			throw new UnsupportedFlavorException(flavor);
		}
		// The drop receives this live panel, not a copy, so the transfer works only inside this
		// JVM.
		return this;
	}

	/** Starts a drag through the pressed component's transfer handler. */
	class DraggableMouseListener extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent e) {
			JComponent c = (JComponent) e.getSource();
			TransferHandler handler = c.getTransferHandler();
			if (handler != null) {
				// A component without a transfer handler starts no drag.
				handler.exportAsDrag(c, e, TransferHandler.COPY);
			}
		}
	}
}
