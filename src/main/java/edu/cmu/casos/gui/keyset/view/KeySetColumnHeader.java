/*
 * Builds the header row of the key set grid, where each cell holds a DropdownData that one
 * DropdownControl both paints and edits as that column's filter dropdown. A left press in the
 * middle of a cell sorts the key set model by that column. Presses nearer either edge fall through
 * to the resizable header superclass, and isLabelZone makes that split for both mousePressed and
 * processMouseEvent. Opening a dropdown first fills its values through the column header model,
 * and closing it reruns the controller's filters. Tooltips describe either the column and its type
 * or the selection and custom filter currently applied.
 */
package edu.cmu.casos.gui.keyset.view;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.keyset.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.dropdown.ColumnSortState;
import edu.cmu.casos.gui.keyset.view.dropdown.DropdownControl;
import edu.cmu.casos.gui.keyset.view.dropdown.DropdownData;
import edu.cmu.casos.gui.keyset.view.dropdown.NumberFilterValues;
import edu.cmu.casos.gui.util.BusyCursor;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.matrixeditor.header.AbstractResizeableGridHeader;

import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

import net.sf.jeppers.grid.DefaultStyleModel;

/**
 * The information and sort-by column header for the key set grid. Rendering and editing of the column filters is done by the
 * DropdownControl.
 *
 * @param <ItemType> the underlying item type - e.g. Agent or Resource
 */
public class KeySetColumnHeader<ItemType> extends AbstractResizeableGridHeader {

    /**
     * Shared by every header instance and used only for non-numeric columns, where it compares the
     * two property strings.
     */
    private static final AlphanumComparator ALPHANUM_COMPARATOR = new AlphanumComparator(false);
    /**
     * One control serves as both renderer and editor for all DropdownData cells; the constructor
     * registers it in the style model.
     */
    private final DropdownControl excelDropdown;
    /**
     * The grid view that supplies the grid, the models, and the filter and repaint operations this
     * header drives.
     */
    protected final KeySetGridView<ItemType> controller;

    public KeySetColumnHeader(KeySetGridView<ItemType> controller) {
        super(controller.getKeySetGrid(), JLabel.CENTER);
        this.controller = controller;
        this.excelDropdown = new DropdownControl(controller);
        
        // Must be installed before getKeySetColumnHeaderGridModel is used, because that method
        // casts the inherited gridModel to the header model type.
        setGridModel(controller.getKeySetColumnHeaderModel());

        DefaultStyleModel theStyleModel = new DefaultStyleModel();
        // Registering the same control for rendering and editing keeps the painted cell and the
        // open dropdown in one component.
        theStyleModel.setRenderer(DropdownData.class, excelDropdown);
        theStyleModel.setEditor(DropdownData.class, excelDropdown);
        this.setStyleModel(theStyleModel);

        super.setDoHighlighting(false);
    }
    
    public KeySetColumnHeaderGridModel<ItemType> getKeySetColumnHeaderGridModel() {
        // Unchecked cast; it holds because the constructor installs the controller's column header
        // model as gridModel.
        return (KeySetColumnHeaderGridModel<ItemType>)gridModel;
    }

    @Override
    public void editingStopped(ChangeEvent eventArg) {
        super.editingStopped(eventArg);
        // The column filter could have changed
        controller.runFilters();
    }

    @Override
    public String getToolTipText(MouseEvent mouseEvent) {
        // While the pointer is over a column edge, the resize hint replaces any filter
        // description.
        if (inResizeZone) {
            return super.getResizeToolTip();
        }
        int columnIndex = columnAtPoint(mouseEvent.getPoint());
        DropdownData data = getKeySetColumnHeaderGridModel().getValueAt(columnIndex);
        StringBuilder tip = new StringBuilder();
        // An empty filter yields a help table with the column id and the type's display name.
        // Otherwise, if only some values are checked, the checked values are listed.
        if (data.isEmptyFilter()) {
            // no filters are currently applied, so generate some help.
            IPropertyIdentity id = getKeySetColumnHeaderGridModel().getColumnIdentity(columnIndex);
            tip.append("<html><table cellpadding=0 cellspacing=0><tr><td><b>Column </b><td>");
            tip.append(id.getId());
            tip.append("<tr><td><b>Type</b><td>");
            tip.append(id.getType().getDisplayName());
            tip.append("</table>");
            if (!data.isSingleValued()) {
                tip.append("Multiple values can be entered; separate by semi-colons.<br>");
            }
            tip.append("Click to sort the values.");
        } else if (!data.isAllSelected()) {
            // a manual selection of values is applied. Describe it.
            tip.append("<html><b>Selected</b> values to show:");
            tip.append("<ul>");
            // At most 15 values are listed. The counter reaches 15 on the sixteenth item, which
            // becomes an ellipsis, so 20 selected values show 15 entries followed by '...'.
            if (!data.getSelectedItems().isEmpty()) {
                int counter = 0;
                for (String element : data.getSelectedItems()) {
                    if (counter++ == 15) {
                        tip.append("...");
                        break;
                    }
                    tip.append("<li>");
                    tip.append(element);
                }
                // The blank entry is added after the list, and only when at least one named value
                // is selected; with none selected, only 'None' appears.
                if (data.isBlankItemSelected()) {
                    tip.append("<li>(blank)");
                }
            } else {
                tip.append("None");
            }
            tip.append("</ul>");
        }

        // A custom filter is described after any selection text. Numeric columns show up to two
        // comparisons joined by the connector; other columns show a match mode and the filter
        // string.
        if (data.isCustomFilter()) {
            if (data.getType().isNumerical()) {
                NumberFilterValues values = data.getCustomNumberFilterValues();
                tip.append("<html><b>Filtered</b> to show numbers:<br>");
                if (values.firstValue != null) {
                    tip.append(values.firstOperation.getLongLabel());
                    tip.append(" ");
                    tip.append(CasosNumberFormat.format(values.firstValue));
                    tip.append("<br>");
                }
                // The connector is printed only between two comparisons; with only firstValue set,
                // the tip holds a single comparison line.
                if (values.firstValue != null && values.secondValue != null) {
                    tip.append(values.connector);
                    tip.append("<br>");
                }
                if (values.secondValue != null) {
                    tip.append(values.secondOperation.getLongLabel());
                    tip.append(" ");
                    tip.append(CasosNumberFormat.format(values.secondValue));
                    tip.append("<br>");
                }
            } else {
                tip.append("<html><b>Filtered</b> to show values that ");
                // Each of the four match modes maps to a phrase; any other value adds no phrase
                // before the string.
                switch (data.getCustomTextFilterMatch()) {
                    case CONTAINS:
                        tip.append("contain:");
                        break;
                    case NOT_CONTAINS:
                        tip.append("do not contain:");
                        break;
                    case EQUALS:
                        tip.append("equal:");
                        break;
                    case NOT_EQUALS:
                        tip.append("do not equal:");
                        break;
                }
                tip.append("<ul><li>");
                tip.append(data.getCustomTextFilterString());
            }
        }
        return tip.toString();
    }

    /**
     * Overriden to consume all mouse events.
     */
    @Override
    public void processMouseEvent(MouseEvent mouseEvent) {
        // Label zone events are consumed before the super class sees them
        if (isLabelZone(mouseEvent)) {
            mouseEvent.consume();
        }

        super.processMouseEvent(mouseEvent);
        mouseEvent.consume();

    }

    /**
     * Overriden for sorting: a left press in the label zone sorts by the column, performed by sortByColumn.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        // Only left presses are handled; presses of other buttons reach neither the sort nor the
        // superclass.
        if (e.getButton() == MouseEvent.BUTTON1) {
            if (isLabelZone(e)) {
                sortByColumn(e);
            } else {
                super.mousePressed(e);
            }
        }
    }

    /**
     * Numeric columns (type NUMBER) compare parsed floats and all others compare strings. In both
     * cases the direction is applied by negating the ascending result.
     */
    private Comparator<ItemType> getComparator(final int sortColumnIndex, final boolean sortAscending) {
        Comparator<ItemType> comparator = null;
        // sort numbers differently so we don't get '12' before '2'
        final IPropertyIdentity id = getKeySetColumnHeaderGridModel().getColumnIdentity(sortColumnIndex);
        final KeySetModel theModel = controller.getKeySetModel();
        if (id.getType() == IPropertyIdentity.Type.NUMBER) {
            comparator = new Comparator<ItemType>() {

                private Float toFloat(ItemType object) {
                    // A missing or unparsable value gets the extreme that the later negation
                    // pushes to the end. Ascending, it becomes MAX_VALUE and sorts after '12'.
                    // Descending, it becomes -MAX_VALUE, which after negation sorts after '2', so
                    // such items come last either way.
                    Float result = sortAscending ? Float.MAX_VALUE : -Float.MAX_VALUE;
                    try {
                        String s = theModel.getPropertyValue(object, id);
                        if (s != null) {
                            result = Float.valueOf(s);
                        }
                    } catch (Exception ee) {
                    }
                    return (result);
                }

                public int compare(ItemType object1, ItemType object2) {
                    // Comparing as floats orders '2' before '12', where a plain string compare
                    // would not.
                    int result = toFloat(object1).compareTo(toFloat(object2));
                    return (sortAscending ? result : -result);
                }
            };
        } else {
            comparator = new Comparator<ItemType>() {

                public int compare(ItemType object1, ItemType object2) {
                    int result = 0;
                    String object1Value = theModel.getPropertyValue(object1, id);
                    String object2Value = theModel.getPropertyValue(object2, id);
                    // A null value compares greater than any string. Nulls therefore come last
                    // when ascending and, because the whole result is negated, first when
                    // descending.
                    if (object1Value == null && object2Value == null) {
                        result = 0;
                    } else if (object1Value == null) {
                        result = 1;
                    } else if (object2Value == null) {
                        result = -1;
                    } else {
                        result = ALPHANUM_COMPARATOR.compare(object1Value, object2Value);
                    }
                    return (sortAscending ? result : -result);
                }
            };
        }
        return (comparator);
    }

    /**
     * Flips the clicked column's direction, marks it as the only sorted column, reorders the key
     * set model and repaints the view.
     */
    private void sortByColumn(MouseEvent e) {
        int columnIndex = columnAtPoint(e.getPoint());
        // A press outside any column does nothing.
        if (columnIndex < 0) {
            return;
        }
        try {
            BusyCursor.set(this);
            DropdownData data = getKeySetColumnHeaderGridModel().getValueAt(columnIndex);
            // Only an ASCENDING column flips to DESCENDING; a column that was unsorted or
            // DESCENDING becomes ASCENDING.
            ColumnSortState newSort = (data.getSortState() == ColumnSortState.ASCENDING) ? ColumnSortState.DESCENDING
                                      : ColumnSortState.ASCENDING;
            // Clear sort on all columns
            for (int i = 0; i < getColumnCount(); i++) {
                // Clearing every column first leaves exactly one column carrying a sort state.
                getKeySetColumnHeaderGridModel().getValueAt(i).setSortState(null);
            }
            data.setSortState(newSort);

            KeySetModel theModel = controller.getKeySetModel();
            Comparator<ItemType> comparator = getComparator(columnIndex, newSort == ColumnSortState.ASCENDING);
            // The sort is applied to the key set model, so the grid's visible row order follows
            // it.
            theModel.sort(comparator);
            // repaint everything.
            controller.repaint();
            // Kill any editor in use by the user.
            if (cellEditor != null) {
                // Any open dropdown editor is stopped so it does not stay open over the re-sorted
                // header.
                cellEditor.stopCellEditing();
            }
        } finally {
            // The cursor is cleared in finally, so an exception during sorting cannot leave it
            // busy.
            BusyCursor.clear(this);
        }
    }

    @Override
    public boolean editCellAt(int rowIndex, int columnIndex, EventObject eventArg) {
        // No editing starts while the pointer is over a column edge.
        if (inResizeZone) {
            return (false);
        }
        int existingRow = super.getEditingRow();
        int existingColumn = super.getEditingColumn();
        // A second request for the cell already being edited keeps the open dropdown and skips
        // reloading its values.
        if (cellEditor != null && (rowIndex == existingRow && columnIndex == existingColumn)) {
            // continue editing, but do not toggle
            return (true);
        }
        try {
            BusyCursor.set(this);
            // The dropdown's value list is filled before the superclass opens the editor, so the
            // DropdownControl shows values for that column.
            controller.getKeySetColumnHeaderModel().initializeDropdownValues(columnIndex);
        } finally {
            BusyCursor.clear(this);
        }
        boolean result = super.editCellAt(rowIndex, columnIndex, eventArg);
        return (result);
    }

    @Override
    public int getAutoSizeColumnWidth(int theColumnIndex) {
        int result = 0;
        try {
            BusyCursor.set(this);
            Graphics g = getGraphics();
            // The width is measured with this component's Graphics over the column header model
            // and the grid model for the given column.
            result = GridUtilities.getMaxStringWidthForColumn(g, controller.getKeySetColumnHeaderModel(),
                    controller.getKeySetGridModel(), theColumnIndex);
        } finally {
            BusyCursor.clear(this);
        }
        return (result);
    }

    /**
     * Whether the event lies more than 16 pixels inside both side edges of its cell.
     */
    private boolean isLabelZone(MouseEvent e) {
        Point locationInVisualContainer = new Point(e.getX(), e.getY());
        int rowAtPoint = rowAtPoint(locationInVisualContainer);
        int columnAtPoint = columnAtPoint(locationInVisualContainer);
        Rectangle cellBounds = getCellBounds(rowAtPoint, columnAtPoint);
        int relativeX = e.getX() - cellBounds.x;

        // For a cell at x=100 with width 120, a press at x=110 gives relativeX 10 and counts as an
        // edge press. A press at x=150 gives 50, which falls inside the 16 to 104 label range.
        return (relativeX > 16 && relativeX < cellBounds.width - 16);

    }

}
