/*
 * Base class for dialogs whose size and position come from a WindowLocationManager built over a
 * preferences model. When no saved model was loaded, it falls back to default bounds supplied by
 * the subclass, centred on the owner. Visibility can be set directly, or through a
 * ToggleableDialogManager bound to a menu action by addToggleAction.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.visualizer.dialogs.ToggleableDialogManager;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class CasosDialog extends JDialog {
    private ToggleableDialogManager toggleableDialogManager;

    public CasosDialog(Window owner, boolean modal, PreferencesModel preferencesModel) {
        // A true modal flag maps to application-wide modality; false leaves other windows usable
        // while the dialog is open.
        super(owner, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        init(preferencesModel);
    }

    public CasosDialog(JFrame owner, boolean modal, PreferencesModel preferencesModel) {
        super(owner, modal);
        init(preferencesModel);
    }

    public CasosDialog(JFrame owner, PreferencesModel preferencesModel) {
        this(owner, false, preferencesModel);
    }

    /**
     * Runs from every constructor, so a subclass's setDefaultBounds executes before that
     * subclass's own field initializers; overrides must not rely on them.
     */
    private void init(PreferencesModel preferencesModel) {
        WindowLocationManager windowLocationManager = new WindowLocationManager(this, preferencesModel);
        // Uses the runtime class name, so each subclass gets a distinct name.
        setName(getClass().getName());
        windowLocationManager.init();
        if (!windowLocationManager.modelLoaded()) {  // use default size/location if no model was loaded
            setDefaultBounds();
            setLocationRelativeTo(getOwner());
        }
    }

    /** Called when no model was loaded for this CasosDialog from which to get location/size preferences */
    protected abstract void setDefaultBounds();

    public void removeToggleControls() {
        toggleableDialogManager.removeDialog();
        toggleableDialogManager = null;
    }

    public void addToggleAction(MenuBuilder.CasosAction showAction) {
        toggleableDialogManager = new ToggleableDialogManager(this, showAction);
    }

    /**
     * Without a manager the dialog's visibility still changes, but no toggle state held by a
     * manager is updated, and an error is reported.
     */
    public void toggle(boolean visible) {
        if (toggleableDialogManager == null) {
            setVisible(visible);
            trace.err("addToggleControls() has not been called: can't update toggled values.");
        }
        else {
            toggleableDialogManager.toggle(visible);
        }
    }

    /**
     * Flips the current visibility, so a visible dialog is hidden and a hidden one is shown.
     */
    public void toggle() {
        toggle(!isVisible());
    }

}
