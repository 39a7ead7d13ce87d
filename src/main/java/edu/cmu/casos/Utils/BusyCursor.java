/*
 * Static helpers that switch a component between the wait cursor and the platform default cursor.
 * They include a wrapper that shows the wait cursor only while another action listener runs.
 */
package edu.cmu.casos.Utils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class BusyCursor {

    public static final Cursor BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    private BusyCursor() {
    } // do not instantiate

    public static void set(Component component) {
        component.setCursor(BUSY_CURSOR);
    }

    public static void clear(Component component) {
        component.setCursor(DEFAULT_CURSOR);
    }

    /**
     * The finally block resets the cursor to the default even when the wrapped listener throws; a
     * cursor set before the call is not restored.
     */
    public static ActionListener createListener(final Component component, final ActionListener mainActionListener) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                try {
                    component.setCursor(BUSY_CURSOR);
                    mainActionListener.actionPerformed(actionEvent);
                } finally {
                    component.setCursor(DEFAULT_CURSOR);
                }
            }
        };
    }
}
