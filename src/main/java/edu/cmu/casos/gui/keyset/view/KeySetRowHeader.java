package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.model.KeySetRowHeaderGridModel;
import edu.cmu.casos.ora.gui.matrixeditor.BinaryCellRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.EventListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.JGridHeader;

/**
 * Grid row header class for displaying a selector for choosing objects, as well as
 * displaying an erase checkbox
 *
 * @param <ItemType>
 */
public class KeySetRowHeader<ItemType> extends JGridHeader
{
    /**
     * Create a row header to display an erase cell and selector.
     * @param keysetGrid {@link KeySetGrid }
     * @param keysetModel {@link KeySetModel}
     * @param rowScroller {@link JComponent}
     */
    public KeySetRowHeader(KeySetGrid<ItemType> keysetGrid, KeySetModel<ItemType> keysetModel, JComponent rowScroller)
    {
        super(keysetGrid, SwingConstants.VERTICAL);

        // rowModel comes from JGridHeader, so this can only run after super() has bound the header
        // to the grid.
        gridModel = new KeySetRowHeaderGridModel(keysetModel, rowModel);
        setGridModel(gridModel);

        // Allow for drag selection, although this may not work when checkbox cells are being eddited
        GridUtilities.configureDragToSelect(this, keysetModel, SwingConstants.VERTICAL);

        // Force the first column width to 40 pixels
        getColumnModel().setSize(0, 40);

        // Install a cell renderer and editor for Boolean objects in the header, these objects
        // are used by the first column
        GenericCellEditor editor = new GenericCellEditor(new JCheckBox());
        // One click toggles a checkbox instead of first entering edit mode.
        editor.setClickCountToStart(1);

        BinaryCellRenderer renderer = new BinaryCellRenderer();
        DefaultStyleModel styleModel = new DefaultStyleModel();
        styleModel.setEditor(Boolean.class, editor);
        styleModel.setRenderer(Boolean.class, renderer);
        setStyleModel(styleModel);
        super.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent evt)
            {
                // Forward to the overridable method, so subclasses can change how a right-click is
                // handled.
                KeySetRowHeader.this.mousePressed(evt);
            }

        });
    }

    public interface ContextMenuEventListener extends EventListener
    {
        void showContextMenu(MouseEvent evt);
    }

    /**
     * Add a listener for context-sensitive menu events.  Note that this is done at the
     * JGridHeader level, and not via the JGrid.
     * @param listener the listener to add
     */
    public void addContextMenuEventListener(ContextMenuEventListener listener)
    {
        // Uses the component's own listenerList, so these listeners are held on this header and
        // not on the JGrid.
        listenerList.add(ContextMenuEventListener.class, listener);
    }

    public void removeContextMenuEventListener(ContextMenuEventListener listener)
    {
        listenerList.remove(ContextMenuEventListener.class, listener);
    }

    /**
     * Mouse has been pressed in the grid header.  If the right button
     * was pressed then display a context menu.
     * @param evt the mouse event
     */
    protected void mousePressed(final MouseEvent evt)
    {
        // right button pressed?
        if (MouseEvent.BUTTON3 == evt.getButton()) {
            // Every registered listener is notified on each right-click, so several context menus
            // may open.
            ContextMenuEventListener[] contextListeners = listenerList.getListeners(ContextMenuEventListener.class);
            for (ContextMenuEventListener listener : contextListeners)
                listener.showContextMenu(evt);
        }
    }

}
