/*
 * Displays the whole change list in a key-set view inside the dialog's panel frame. The view is
 * rebuilt from the dialog's change list under a busy cursor whenever populate or refresh is
 * called.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetView;
import edu.cmu.casos.gui.util.BusyCursor;

import java.awt.BorderLayout;

public class ViewChangeListPanel extends AbstractChangeListPanel {

    private ChangeListKeySetView keySetView = new ChangeListKeySetView(false);

    ViewChangeListPanel(ChangelistDialog dialog) {
        super(dialog);
        add(keySetView, BorderLayout.CENTER);
    }

    /**
     * Switches the view's mode and rebuilds its grid, so the change shows at once.
     */
    public void setAutomapMode(boolean automapMode) {
        keySetView.setAutomapMode(automapMode);
        keySetView.updateGrid();
    }

    @Override
    public void populate() {
        refresh();
    }

    @Override
    public void refresh() {
        // The busy cursor is cleared in finally, so a failed load does not leave it set.
        try {
            BusyCursor.set(dialog);
            keySetView.initialize(dialog.getChangelist());
        } finally {
            BusyCursor.clear(dialog);
        }
    }
}
