/*
 * Edits node header cells as a checkbox. getEditorComponent copies the incoming value's node id
 * and selected flag into one shared GraphHeaderCellValue and sets up the checkbox. Clicking the
 * checkbox ends editing at once. getCellEditorValue then writes the checkbox state into that
 * shared object and returns it, so the same instance comes back on every call.
 */
package edu.cmu.casos.ora.gui.matrixeditor.header;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.event.CellEditorListener;

import net.sf.jeppers.grid.CellStyle;
import net.sf.jeppers.grid.GridCellEditor;
import net.sf.jeppers.grid.JGrid;

public class GraphHeaderCellEditor implements GridCellEditor
{

    private List<CellEditorListener> listeners = new ArrayList<CellEditorListener>();
    private JCheckBox checkbox = new JCheckBox();
    /**
     * Only nodeId and selected are copied into it; GraphHeaderGridModel.setValueAt reads just
     * selected.
     */
    private final GraphHeaderCellValue cellValue = new GraphHeaderCellValue();

    public GraphHeaderCellEditor()
    {
        checkbox.addActionListener(new ActionListener()
        {
            /**
             * @see ActionListener
             */
            @Override
            public void actionPerformed(final ActionEvent ae)
            {
                // Ending the edit on each click commits every toggle immediately.
                stopCellEditing();
            }
        });
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public Object getCellEditorValue()
    {
        cellValue.selected = checkbox.isSelected();
        return cellValue;
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public boolean isCellEditable(final EventObject anEvent)
    {
        return true;
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public boolean shouldSelectCell(final EventObject anEvent)
    {
        return true;
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public boolean stopCellEditing()
    {
        int i;
        CellEditorListener listener;
        // Walking the list backwards means a listener that removes itself in editingStopped does
        // not make the loop skip another.
        for (i = listeners.size() - 1; i >= 0; i--)
        {
            listener = listeners.get(i);
            listener.editingStopped(null);
        }
        return true;
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public void cancelCellEditing()
    {
        System.out.println("cancelCellEditing");
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public void addCellEditorListener(final CellEditorListener l)
    {
        listeners.add(l);
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public void removeCellEditorListener(final CellEditorListener l)
    {
        listeners.remove(l);
    }

    /**
     * @see GridCellEditor
     */
    @Override
    public Component getEditorComponent(final int row, final int column,
            final Object value, final CellStyle style, final boolean isSelected,
            final JGrid grid)
    {
        // The value must be a GraphHeaderCellValue with a nodeset set, since the cast and toString
        // depend on it.
        GraphHeaderCellValue v = (GraphHeaderCellValue) value;
        cellValue.nodeId = v.nodeId;
        cellValue.selected = v.selected;
        checkbox.setSelected(v.selected);
        checkbox.setText(v.toString());
        checkbox.setBackground(style.getBackgroundColor());
        checkbox.setForeground(style.getForegroundColor());
        checkbox.setFont(style.getFont());
        return checkbox;
    }

}
