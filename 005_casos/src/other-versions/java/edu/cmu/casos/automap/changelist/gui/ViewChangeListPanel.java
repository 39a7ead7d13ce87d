/*
 * Read-only view of the dialog's changelist. populate simply calls refresh, which rebuilds the key
 * set view from the changelist under a busy cursor. The cursor is cleared in a finally block, so
 * it is removed even if loading throws.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.automap.changelist.gui.keyset.ChangeListKeySetView;

import java.awt.BorderLayout;

/**
 * View the contents of the changelist.
 */
public class ViewChangeListPanel extends AbstractChangeListPanel {

    private ChangeListKeySetView keySetView;

    ViewChangeListPanel(ChangelistDialog dialog) {
        super(dialog);
        keySetView = new ChangeListKeySetView();

        add(keySetView, BorderLayout.CENTER);
    }


    public void populate() {
        refresh();
    }

    public void refresh() {
        try {
            BusyCursor.set(dialog);
            keySetView.initialize(dialog.getChangelist());
        } finally {
            BusyCursor.clear(dialog);
        }
    }
    
}
