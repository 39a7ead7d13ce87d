/*
 * Adapts the dropdown editing to the jeppers JGrid renderer and editor interfaces. A single
 * renderer and a single DropdownEditor are reused for every cell, and each request first loads
 * that cell's value into them. When editing stops, the edited DropdownData is read from the
 * editor. Any change to the identity is forwarded to the DropdownListener, which is asked first
 * whether the identity may be edited, and then the registered CellEditorListeners are notified.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.event.CellEditorListener;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.GridCellRenderer;
import net.sf.jeppers.grid.JGrid;

/**
 * The Grid Cell renderer and Grid Cell editor for the dropdown cells of keyset grids.
 */
public class DropdownControl implements GridCellRenderer, GridCellEditor {

    private final DropdownListener listener;
    private DropdownRenderer renderer = new DropdownRenderer();
    private DropdownEditor editor;
    private List<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
    int count = 0;

    public DropdownControl(DropdownListener listener) {
        this.listener = listener;
        // The editor receives this control as its CellEditor, so its Apply, Cancel and Clear
        // Filter buttons call back into stopCellEditing and cancelCellEditing here.
        this.editor = new DropdownEditor(this, listener);
    }

    public DropdownData getCellEditorValue() {
        log("getCellEditorValue");
        return editor.getValue();
    }

    public boolean isCellEditable(EventObject eventObject) {
        log("isCellEditable");
        return true;
    }

    public boolean shouldSelectCell(EventObject eventObject) {
        log("shouldSelectCell");
        // Returning false tells the grid not to change its selection when a dropdown cell starts
        // editing.
        return false;
    }

    public boolean stopCellEditing() {
        log("stopCellEditing");
        DropdownData dropdownValue = getCellEditorValue();
        // The new id, type and single-valued flag are sent even when none of them changed, but
        // only for identities the listener reports as editable.
        if (listener.isEditableIdentity(dropdownValue.getIdentity())) {
            listener.changeIdentity(dropdownValue.getIdentity(), dropdownValue.getNewId(), dropdownValue.getType(), dropdownValue.isSingleValued());
        }
        // The loop runs over a copy, so a listener can remove itself during notification without
        // disturbing the iteration. Listeners receive a null event.
        for (CellEditorListener l : new ArrayList<CellEditorListener>(listeners)) {
            l.editingStopped(null);
        }
        // Stopping always succeeds, so the editor's popup toggle always hides the popup after
        // committing.
        return true;
    }

    public void cancelCellEditing() {
        log("cancelCellEditing");
        for (CellEditorListener l : new ArrayList<CellEditorListener>(listeners)) {
            l.editingCanceled(null);
        }
    }

    public void addCellEditorListener(CellEditorListener cellEditorListener) {
        log("addCellEditorListener");
        listeners.add(cellEditorListener);
    }

    public void removeCellEditorListener(CellEditorListener cellEditorListener) {
        log("removeCellEditorListener");
        listeners.remove(cellEditorListener);
    }

    public Component getEditorComponent(int row, int column, Object value, CellStyle cellStyle, boolean selected, JGrid grid) {
        // The same editor instance is returned for every cell, so it shows only the value most
        // recently passed here.
        editor.setValue(value);
        return editor;
    }

    public Component getRendererComponent(int row, int column, Object value, CellStyle cellStyle, boolean selected, boolean focus, JGrid grid) {
        renderer.setValue(value);
        return renderer;
    }

    void log(String message) {
        // debug logging hook; intentionally does nothing
    }
}
