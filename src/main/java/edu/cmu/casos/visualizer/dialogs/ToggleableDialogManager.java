/*
 * Keeps a JDialog's visibility and a menu action's selected state in step. The constructor
 * registers the manager as the dialog's window and component listener. A close request or a hide
 * event calls toggle(false), which unselects the action and hides the dialog.
 */
package edu.cmu.casos.visualizer.dialogs;

import javax.swing.JDialog;
import edu.cmu.casos.util.MenuBuilder;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;

public class ToggleableDialogManager extends WindowAdapter implements ComponentListener {

    private final JDialog dialog;
    private MenuBuilder.CasosAction action;

    public ToggleableDialogManager(JDialog d, MenuBuilder.CasosAction ca) {
        dialog = d;
        action = ca;
        addDialog();
    }

    private void addDialog() {
        dialog.addWindowListener(this);
        dialog.addComponentListener(this);
    }

    /**
     * Removes only the window listener; the component listener stays registered.
     */
    public void removeDialog() {
        dialog.removeWindowListener(this);
    }

    /**
     * Flips the given dialog, then applies its new visibility to the managed dialog and the
     * action.
     */
    public void toggle(JDialog dialog) {
        dialog.setVisible(!dialog.isVisible());
        toggle(dialog.isVisible());
    }

    public void toggle(boolean show) {
        if (action != null) {
            action.setSelected(show);
        }
        dialog.setVisible(show);
    }

	@Override
	public void windowClosing(WindowEvent e) {
		toggle(false);
	}

	@Override
	public void componentResized(ComponentEvent e) {
	}

	@Override
	public void componentMoved(ComponentEvent e) {
	}

	@Override
	public void componentShown(ComponentEvent e) {
	}

	/**
	 * Any hide, including one made elsewhere, unselects the action; the repeated setVisible(false)
	 * on the already hidden dialog changes nothing.
	 */
	@Override
	public void componentHidden(ComponentEvent e) {
		toggle(false);
	}
}
