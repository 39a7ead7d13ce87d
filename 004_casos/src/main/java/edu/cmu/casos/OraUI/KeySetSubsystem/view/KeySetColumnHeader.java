package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.OraUI.MatrixEditor.DropdownCellRenderer;
import edu.cmu.casos.OraUI.MatrixEditor.Header.AbstractResizeableGridHeader;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import net.sf.jeppers.grid.DefaultRulerModel;
import net.sf.jeppers.grid.DefaultStyleModel;
import net.sf.jeppers.grid.GenericCellEditor;
import net.sf.jeppers.grid.JGrid;

/**
 * Two-row column header: clicks on row 0 sort by that column, and cells edited through the
 * drop-down run the filters.
 */
public class KeySetColumnHeader extends AbstractResizeableGridHeader
{
    /**
     * -1 means no column has been sorted yet, so the first click always sorts ascending.
     */
    private int lastSortColumn          = -1;
    private static final AlphanumComparator  ALPHANUM_COMPARATOR = new AlphanumComparator (false);
    private boolean lastSortAscending   = false;

    private final JGrid grid;
    protected final KeySetController controller;
    private final DynamicComboBoxWithoutFocusEvents dynamicComboBox = new DynamicComboBoxWithoutFocusEvents();

    public KeySetColumnHeader(JGrid theGrid, KeySetColumnHeaderGridModel theGridModel, KeySetController<?> controller) {
        super(theGrid, 0);
        grid = theGrid;
        this.controller = controller;
        setToolTipText("Header");
        // Rows are 20 pixels high, one per header-model row.
        rowModel = new DefaultRulerModel(theGridModel.getRowCount(), 20, 1);
        setGridModel(theGridModel);

        // set the style model and renderer
        DefaultStyleModel defaultStyleModel = new DefaultStyleModel();
        DropdownCellRenderer cellRenderer = new DropdownCellRenderer();

        // (1) Set renderers
        defaultStyleModel.setRenderer(DropdownCellRenderer.DropdownSelectionList.class, cellRenderer);

        // (2) Set editors
        GenericCellEditor editor = new GenericCellEditor(dynamicComboBox);
        // A single click opens the drop-down editor instead of the default double click.
        editor.setClickCountToStart(1);

        defaultStyleModel.setEditor(DropdownCellRenderer.DropdownSelectionList.class, editor);

        setStyleModel(defaultStyleModel);
        setDoHighlighting(false);
    }

    public KeySetColumnHeaderGridModel getKeySetColumnHeaderGridModel() {
        return (KeySetColumnHeaderGridModel)getGridModel();
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        // Filtering runs only after the superclass has committed the new value into the header
        // model.
        super.editingStopped(e);
        // Call filter method now that has changed.
        controller.runFilters();
    }

    @Override
    public String getToolTipText(MouseEvent mouseEvent) {
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
            // Clicks in a column's resize zone resize; only clicks elsewhere sort.
            if (this.inResizeZone == true) {
                super.mouseClicked(mouseEvent);
            } else {
                sortByColumn(mouseEvent);
            }
        }
    }

    /**
     * Numeric properties compare as floats, all others with a case-insensitive alphanumeric order,
     * so "a2" comes before "a10".
     */
    protected Comparator<KeySetNodeItem> getComparator(final IPropertyIdentity id, final boolean sortAscending) {
        Comparator<KeySetNodeItem> comparator = null;
        if (id.getType() == IPropertyIdentity.Type.NUMBER) {
            comparator = new Comparator<KeySetNodeItem>() {
                @Override
                public int compare(KeySetNodeItem row1, KeySetNodeItem row2) {
                    Float f1 = toFloat(row1);
                    Float f2 = toFloat(row2);
                    int ret = f1.compareTo (f2);
                    return sortAscending ? ret : -ret;
                }
                // Values that are not numbers sort to the end
                private Float toFloat(KeySetNodeItem keySetItem) {
                    // Unparseable or missing values get the extreme that is last in the current
                    // direction: MAX_VALUE when ascending, -MAX_VALUE when descending, so after
                    // negation they still sort last.
                    Float defaultValue = sortAscending ? Float.MAX_VALUE : -Float.MAX_VALUE;
                    Float result = defaultValue;
                    try { result = Float.valueOf(keySetItem.getPropertyValue(id)); } catch (Exception exception) { // Ignore }
                    }
                    return result;
                }
            };
        } else {
            comparator = new Comparator<KeySetNodeItem>() {
                @Override
                public int compare(KeySetNodeItem row1, KeySetNodeItem row2) {
                    int ret = ALPHANUM_COMPARATOR.compare (row1.getPropertyValue(id), row2.getPropertyValue(id));
                    return sortAscending ? ret : -ret;
                }
            };
        }
        return comparator;
    }

    /**
     * Clicking the same column again flips the direction; clicking a new column starts ascending.
     */
    protected void sortByColumn(MouseEvent mouseEvent) {
        // clicks on the second header row do not sort
        if (rowAtPoint(mouseEvent.getPoint()) == 1) {
            return;
        }

        int columnIndex = columnAtPoint(mouseEvent.getPoint());
        if (columnIndex < 0) {
            return;
        }

        IPropertyIdentity propertyId = getKeySetColumnHeaderGridModel().getColumnName(columnIndex);
        Comparator<KeySetNodeItem> comparator = null;
        if (columnIndex == lastSortColumn) {
            comparator = getComparator(propertyId, !lastSortAscending);
            lastSortAscending = !lastSortAscending;
        } else {
            comparator = getComparator(propertyId, true);
            lastSortAscending = true;
        }
        lastSortColumn = columnIndex;
        controller.getKeySetModel().sort(comparator);
        // Filters rerun after sorting so the visible rows follow the new order.
        controller.runFilters();
    }

    private class DynamicComboBoxWithoutFocusEvents extends ComboBoxWithoutFocusEvents {
        DynamicComboBoxWithoutFocusEvents() {
            super();
            this.addPopupMenuListener(new PopupMenuListener() {
                @Override
                public void popupMenuWillBecomeVisible(PopupMenuEvent popupMenuEvent) {
                    int col = getEditingColumn();
                    // Choices are recomputed just before the popup opens, and only when the header
                    // model reports that the column needs it, so values stay current after data
                    // changes.
                    if (getKeySetColumnHeaderGridModel().mustComputeFilterValues(col)) {
                        List<?> uniqueItems = getKeySetColumnHeaderGridModel().computeColumnFilterValues(col);
                        DefaultComboBoxModel model = new DefaultComboBoxModel(uniqueItems.toArray());
                        setModel(model);
                    }
                }

                @Override
                public void popupMenuWillBecomeInvisible(PopupMenuEvent popupMenuEvent) {
                    // Do nothing (not needed)
                }
                @Override
                public void popupMenuCanceled(PopupMenuEvent popupMenuEvent) {
                    // Do nothing (not needed)
                }
            });
        }
    }

    /**
     * Lost-focus events are swallowed so the editor is not stopped when its popup takes focus;
     * only gained focus goes to the first registered listener.
     */
    private class ComboBoxWithoutFocusEvents extends JComboBox {
        @Override
        protected void processFocusEvent( FocusEvent focusEvent ) {
            // Assumes at least one focus listener is registered; an empty array throws here.
            FocusListener focusListener = getFocusListeners()[0];
            if (focusListener != null) {
                switch (focusEvent.getID( )) {
                    case FocusEvent.FOCUS_GAINED:
                        focusListener.focusGained(focusEvent);
                        break;
                    case FocusEvent.FOCUS_LOST:
                        // Ignore
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
