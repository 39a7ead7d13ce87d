/*
 * Base Swing action for editor menus that sets the name, tooltip and optional checked state when
 * built.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import javax.swing.AbstractAction;

@SuppressWarnings("serial")
abstract class EditorAction extends AbstractAction {
    public EditorAction(String name) {
        super(name);
    }

    public EditorAction(String name, String description) {
        super(name);
        super.putValue(SHORT_DESCRIPTION, description);
    }

    public EditorAction(String name, String description, Boolean selected) {
        super(name);
        super.putValue(SHORT_DESCRIPTION, description);
        super.putValue(SELECTED_KEY, selected);
    }

    /**
     * Unboxes SELECTED_KEY, so on an action built without a selected value this throws
     * NullPointerException.
     */
    public Boolean isSelected() {
        return ((Boolean) this.getValue(SELECTED_KEY)).booleanValue();
    }

}
