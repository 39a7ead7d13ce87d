/*
 * Routes shared copy and paste actions to whichever Swing component holds permanent keyboard
 * focus. The constructor subscribes to the focus manager, and each focus change records the new
 * owner and re-enables the two actions from its TransferHandler and the system clipboard.
 * actionPerformed then forwards the event's action command to the owner's ActionMap, so the
 * focused component's own transfer actions do the work.
 */
package edu.cmu.casos.Utils;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class TransferActionListener implements ActionListener,
		PropertyChangeListener {
	private JComponent focusOwner = null;
	private Clipboard clipboard;
	private Action copyAction;
	private Action pasteAction;

	public TransferActionListener(Action copy, Action paste) {
		copyAction = copy;
		pasteAction = paste;
		clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
				.addPropertyChangeListener("permanentFocusOwner", this);
	}

	/**
	 * Focus moving to a non-JComponent, or to nothing, clears focusOwner but leaves the actions'
	 * enabled state as it was.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		Object o = e.getNewValue();
		if (o instanceof JComponent) {
			focusOwner = (JComponent) o;
			enableCopyPaste(focusOwner);
		} else {
			focusOwner = null;
		}
	}

	public void actionPerformed(ActionEvent e) {

		if (focusOwner == null)
			return;
		String action = e.getActionCommand();
		// The action command must match a key in the focused component's ActionMap; an unmatched
		// command does nothing.
		Action a = focusOwner.getActionMap().get(action);
		if (a != null) {
			a.actionPerformed(new ActionEvent(focusOwner,
					ActionEvent.ACTION_PERFORMED, null));
		}
	}

	private void enableCopyPaste(JComponent comp) {
		copyAction.setEnabled(canCopy(focusOwner));
		pasteAction.setEnabled(canPaste(focusOwner));
	}

	private boolean canCopy(JComponent comp) {
		boolean can = false;
		if (comp != null) {
			TransferHandler th = comp.getTransferHandler();
			if (th != null)
				can = (th != null);
		}
		return can;
	}

	/**
	 * True only when the component has a TransferHandler, the clipboard holds content, and the
	 * handler accepts that content.
	 */
	private boolean canPaste(JComponent comp) {
		boolean can = false;
		if (comp != null) {
			TransferHandler th = comp.getTransferHandler();
			if (th != null) {
				Transferable transferable = clipboard.getContents(null);
				if (transferable != null) {
					can = th
							.canImport(new TransferHandler.TransferSupport(comp, transferable));
				}
			}
		}
		return can;
	}
}
