package edu.cmu.casos.script;

import java.awt.event.MouseEvent;

import javax.swing.JMenu;
import javax.swing.event.MouseInputAdapter;

/**
 * Opens a submenu of the shortcuts pop-up menu when the mouse enters it; the menus sit in a
 * scrolling panel, so the usual menu selection does not open them.
 */
public class CustomJMenuMouseListener extends MouseInputAdapter {
	private CustomJPopupMenu popupMenu = null;

	public void setPopupMenu(CustomJPopupMenu popupMenu) {	this.popupMenu = popupMenu;	}

	/**
	 * Opens the entered menu's pop-up. Events from components that are not a JMenu are ignored.
	 */
	public void mouseEntered(MouseEvent e) {
		if (e.getComponent() instanceof JMenu) {
			((JMenu) e.getComponent()).setPopupMenuVisible(true);
		}
	}
}
