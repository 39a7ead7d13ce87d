/*
 * Base class for dialogs placed by a WindowLocationManager built on a preferences model; only when
 * that manager reports nothing loaded does init apply the subclass's setDefaultBounds and centre
 * the dialog on its owner. toggle hands off to a ToggleableDialogManager once addToggleAction has
 * attached one, otherwise it calls setVisible directly.
 */
package edu.cmu.casos.Utils;

import edu.cmu.casos.visualizer.dialogs.ToggleableDialogManager;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Casos modeless JDialog has window position and size save/restore.
 * Option of enabling traditional JDialog behaviour (ModalityType.APPLICATION_MODAL)
 */
abstract public class CasosDialog extends JDialog {

    private ToggleableDialogManager toggleableDialogManager;

    public CasosDialog(Window owner, boolean modal, final PreferencesModel prefs_model) {
        // A true modal flag maps to APPLICATION_MODAL, false to MODELESS.
        super(owner, modal ? Dialog.ModalityType.APPLICATION_MODAL : Dialog.ModalityType.MODELESS);
        init(prefs_model);
    }

    public CasosDialog(JFrame owner, boolean modal, final PreferencesModel prefs_model) {
        super(owner, modal);
        init(prefs_model);
    }

    public CasosDialog(JFrame owner, final PreferencesModel prefs_model) {
        this(owner, /*modal*/false, prefs_model);
        init(prefs_model);
    }

    private void init(final PreferencesModel prefs_model) {
        final WindowLocationManager manager = new WindowLocationManager(this, prefs_model);

        // Runs before manager.init(), so the dialog already carries its concrete subclass's fully
        // qualified class name when the manager initialises.
        setName(getClass().getName());

        manager.init();
        if (!manager.modelLoaded()) {
            /*
             * If a value was loaded from prefs don't set default window size
             */
            setDefaultBounds();
            setLocationRelativeTo(getOwner());
        }
    }

    /**
     * Called from the constructor via init, so subclass field initialisers have not yet run when
     * it executes.
     */
    abstract protected void setDefaultBounds();



    /**
     * Needs a prior addToggleAction; afterwards toggle falls back to plain setVisible.
     */
    public void removeToggleControls() {
        toggleableDialogManager.removeDialog();
        toggleableDialogManager = null;
    }

    public void addToggleAction(MenuBuilder.CasosAction casosAction) {
        toggleableDialogManager = new ToggleableDialogManager(this, casosAction);
    }

    public void toggle(boolean newVal) {
        if (toggleableDialogManager == null) {
            setVisible(newVal);
            trace.err("addToggleControls() has not been called: can't update toggled values.");
        } else {
            toggleableDialogManager.toggle(newVal);
        }
    }

    public void toggle() {
        toggle(!isVisible());
    }
}
