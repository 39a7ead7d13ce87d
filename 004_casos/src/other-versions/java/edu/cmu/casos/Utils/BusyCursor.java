/*
 * Wraps an action listener so that a wait cursor shows on a component while the wrapped listener
 * runs, and the default cursor comes back when it returns or throws.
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
    }

    /**
     * The cursor only covers work done inside the call to mainActionListener; work handed to
     * another thread will still be running after the cursor reverts. The component ends with
     * DEFAULT_CURSOR, not whatever cursor it had before.
     */
    public static ActionListener createListener(final Component component,
                                                final ActionListener mainActionListener) {
        return new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                try {
                    // setCursor provided by java.awt.Component.
                    component.setCursor(BUSY_CURSOR);
                    mainActionListener.actionPerformed(e);
                } finally {
                    // in a finally block so it will execute even if an exception happens.
                    component.setCursor(DEFAULT_CURSOR);
                }
            }
        };
    }
}
