/*
 * Base class for dialogs that restore their saved window placement from a preferences model and
 * can route showing and hiding through an optional toggle manager. Each constructor passes the
 * owner and modality to JDialog and then runs init. init names the window after its runtime class
 * and asks a WindowLocationManager to load stored bounds; if nothing was loaded, the subclass's
 * setDefaultBounds sizes the dialog and it is placed relative to its owner. toggle, close and
 * dispose all use the toggleableDialogManager field: while it is set, visibility changes go
 * through it, and dispose clears it after calling reset.
 */
package edu.cmu.casos.gui.dialogs;

import edu.cmu.casos.gui.WindowLocationManager;
import edu.cmu.casos.util.MenuBuilder;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.dialogs.ToggleableDialogManager;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JFrame;

public abstract class CasosDialog extends JDialog {
    private ToggleableDialogManager toggleableDialogManager;

    public CasosDialog(Window owner, boolean modal, PreferencesModel preferencesModel) {
        // A true flag gives APPLICATION_MODAL, which blocks every window of the application and
        // not only the owner; a false flag gives a modeless dialog.
        super(owner, modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);

        init(preferencesModel);
    }

    public CasosDialog(JFrame owner, boolean modal, PreferencesModel preferencesModel) {
        super(owner, modal);

        init(preferencesModel);
    }

    public CasosDialog(JFrame owner, PreferencesModel preferencesModel) {
        this(owner, false, preferencesModel);

        init(preferencesModel);
    }

    public void reset() {
        // Empty. Called to reset a dialog so it can be used again.
    }

    private void init(PreferencesModel preferencesModel) {
        WindowLocationManager manager = new WindowLocationManager(this, preferencesModel);

        setName(getClass().getName());
        manager.init();

        // If there's no preferences data, then set the default bounds and location relative:
        if (!manager.modelLoaded()) {
            // Runs only when the location manager reports that no saved data was loaded. The
            // subclass must supply a size here, because the centring on the next line depends on
            // it.
            setDefaultBounds();
            setLocationRelativeTo(getOwner());
        }
    }

    protected abstract void setDefaultBounds();

    /**
     * Clearing the field makes later toggle calls fall back to plain setVisible. A second call
     * does nothing, because the field is then null.
     */
    public void removeToggleControls() {
        if (toggleableDialogManager != null) {
            toggleableDialogManager.removeDialog();
            toggleableDialogManager = null;
        }
    }

    /**
     * Each call builds a new manager bound to the given action and stores it in the field, and
     * from then on toggle delegates to it.
     */
    public void addToggleAction(MenuBuilder.CasosAction casosAction) {
        toggleableDialogManager = new ToggleableDialogManager(this, casosAction);
    }

    public void toggle(boolean toggle) {
        if (toggleableDialogManager == null) {
            setVisible(toggle);
        } else {
            toggleableDialogManager.toggle(toggle);
        }
    }

    public void toggle() {
        // Flips the current state: a visible dialog is hidden and a hidden one is shown.
        toggle(!isVisible());
    }

    public void close() {
        // Only DISPOSE_ON_CLOSE disposes the dialog. HIDE_ON_CLOSE, DO_NOTHING_ON_CLOSE and any
        // other value all hide it through toggle(false).
        switch (getDefaultCloseOperation()) {
            case HIDE_ON_CLOSE:
                toggle(false);
                break;
            case DISPOSE_ON_CLOSE:
                dispose();
                break;
            case DO_NOTHING_ON_CLOSE:
            default:
                toggle(false);
                break;
        }
    }

    @Override
    public void dispose() {
        super.dispose();

        // Runs after native resources are released, so a disposed dialog is reset for reuse and
        // detached from its toggle action.
        reset();
        removeToggleControls();
    }
}
