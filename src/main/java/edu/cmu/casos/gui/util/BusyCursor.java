/*
 * Gives a component the wait cursor while a Swing action or change listener runs, then puts back
 * the default cursor. set and clear switch the cursor directly. The two factory methods wrap a
 * listener so that each event sets the wait cursor, calls the wrapped listener once and then
 * resets the cursor.
 */
package edu.cmu.casos.gui.util;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows a wait cursor on a component while a listener runs.
 */
public final class BusyCursor{

    /**
     * Both cursors are fetched once when the class loads and are shared by every call.
     */
    public static final Cursor BUSY_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static final Cursor DEFAULT_CURSOR = Cursor.getDefaultCursor();

    private BusyCursor(){
    }

    public static void set(Component component){
        component.setCursor(BUSY_CURSOR);
    }

    public static void clear(Component component){
        component.setCursor(DEFAULT_CURSOR);
    }

    public static ActionListener createActionListener(final Component component, final ActionListener mainActionListener){
        return new ActionListener(){

            public void actionPerformed(ActionEvent e){
                try{
                    component.setCursor(BUSY_CURSOR);
                    mainActionListener.actionPerformed(e);
                }finally{
                    component.setCursor(DEFAULT_CURSOR);
                }
            }
        };
    }

    public static ChangeListener createChangeListener(final Component component, final ChangeListener mainChangeListener){
        return new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                try{
                    component.setCursor(BUSY_CURSOR);
                    mainChangeListener.stateChanged(e);
                }finally{
                    component.setCursor(DEFAULT_CURSOR);
                }

            }
        };
    }
}
