package edu.cmu.casos.Utils;

import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.visualizer.dialogs.ToggleableDialogManager;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class CasosDialog extends JDialog {
	private ToggleableDialogManager toggleableDialogManager;

    public CasosDialog(Window owner, boolean modal, PreferencesModel model) {
        // A modal dialog is APPLICATION_MODAL, which blocks every other window of the application,
        // not just the owner.
        super(owner, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        init(model);
    }

    public CasosDialog(JFrame owner, boolean modal, PreferencesModel model) {
        super(owner, modal);
        init(model);
    }

    public CasosDialog(JFrame owner, PreferencesModel model) {
        this(owner, false, model);
    }

    /**
     * Runs from the constructors, so setDefaultBounds executes before any subclass field
     * initialisers have run.
     */
    private void init(final PreferencesModel model) {
        WindowLocationManager locationManager = new WindowLocationManager(this, model);
	    // Set before locationManager.init(). Every dialog of the same subclass gets the same name.
	    setName(this.getClass().getName());

        locationManager.init();
        // if the location is now at "0,0" set some default values
	    if (getLocation().equals(new Point(0, 0))) {
            setDefaultBounds();
            // this will set the location as close to the center of the parent frame as possible
            setLocationRelativeTo(getOwner());
	    }
    }

    /**
     * The subclass is required to override this method to set the size and location of the dialog when it is first opened.
     * This method will only be called when location information can not be found from a previous run.
     */
    abstract protected void setDefaultBounds();

	/**
	 * Requires addToggleAction first. A second call without a new addToggleAction throws
	 * NullPointerException.
	 */
	public void removeToggleControls()
	{
		toggleableDialogManager.removeDialog();
		toggleableDialogManager = null;

	}

	public void addToggleAction(MenuBuilder.CasosAction casosAction)
	{
		this.toggleableDialogManager = new ToggleableDialogManager(this,casosAction);
	}

	public void toggle(boolean visible)
	{
		// Without a manager only the visibility changes.
		if (toggleableDialogManager == null)
		{
			setVisible(visible);
			trace.err("addToggleControls() has not been called: can't update toggled values.");
			return;
		}
		toggleableDialogManager.toggle(visible);
	}
	public void toggle()
	{
		// Flips the current visibility.
		toggle(!isVisible());
	}
}
