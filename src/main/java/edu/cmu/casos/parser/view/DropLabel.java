package edu.cmu.casos.parser.view;

import javax.swing.JLabel;
import javax.swing.TransferHandler;

/**
 * A label that takes the text dropped on it (such as a DragLabel's cargo) as its own text.
 */
public class DropLabel extends JLabel {

	public DropLabel(String text) {
		super(text);
		// Drops replace the label's "text" property, and a drag from it exports that same
		// property.
		setTransferHandler(new TransferHandler("text"));
	}
}
