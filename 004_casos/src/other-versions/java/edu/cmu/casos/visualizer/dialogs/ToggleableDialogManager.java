/*
 * Keeps a menu action's selected state in step with a dialog's visibility: it registers itself as
 * window and component listener on the dialog, and closing or hiding the dialog sets the action
 * unselected and the dialog hidden.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.MenuBuilder;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

/** sets and synchronizes states between menu and dialog boxes
 */
public class ToggleableDialogManager extends WindowAdapter implements ComponentListener {
	private final CasosDialog dialog;
	private MenuBuilder.CasosAction action;
	
	public ToggleableDialogManager(CasosDialog dialog, MenuBuilder.CasosAction action ) {
		super();
		this.dialog = dialog;
		this.action = action;
		addDialog();
	}
	
	private void addDialog() {
		dialog.addWindowListener(this);
		dialog.addComponentListener(this);
	}
	
	/**
	 * Only the window listener is removed here; the component listener added in addDialog stays
	 * registered.
	 */
	public void removeDialog() {
		dialog.removeWindowListener(this);
	}
	
	/**
	 * The parameter shadows the field: the passed dialog is flipped, and its resulting visibility
	 * is then applied to the action and the managed dialog.
	 */
	public void toggle(JDialog dialog) {
		final boolean visible = ! dialog.isVisible();
		dialog.setVisible(visible);
		toggle(dialog.isVisible());
	}
	
	/**
	 * With a null action only the dialog's visibility changes.
	 */
	public void toggle(boolean visible) {
		if (action != null) action.setSelected(visible);
		
		dialog.setVisible(visible);
	}
	
	@Override
    public void windowClosing(WindowEvent e) {
		toggle(false);
	}

	//Component Listener
	@Override
	public void componentHidden(ComponentEvent e) {
		toggle(false);
	}

	@Override
	public void componentMoved(ComponentEvent e) {}

	@Override
	public void componentResized(ComponentEvent e) {
	
	}

	@Override
	public void componentShown(ComponentEvent e) {
		
		
	}
}
