/*
 * Column header for a key set grid whose cells are ExcelDropdown filter controls. A left click
 * outside the resize zone sorts the key set model by that column's property, alternating ascending
 * and descending on repeated clicks. It also marks the sort state in the header model and reruns
 * the filters through the KeySetGridView. Opening a cell's editor first fills its drop-down
 * values, and finishing an edit reruns the filters too.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.view;

import com.jidesoft.comparator.AlphanumComparator;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetColumnHeaderGridModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.OraUI.MatrixEditor.ExcelDropdown;
import edu.cmu.casos.OraUI.MatrixEditor.Header.AbstractResizeableGridHeader;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.MouseEvent;
import java.util.Comparator;
import java.util.EventObject;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;

import net.sf.jeppers.grid.DefaultStyleModel;

public class KeySetColumnHeader<ItemType> extends AbstractResizeableGridHeader
{
    /**
     * Column of the last sort, -1 until the first click, so the first click on any column sorts
     * ascending.
     */
    private int lastSortColumn          = -1;
    private static final AlphanumComparator  ALPHANUM_COMPARATOR = new AlphanumComparator (false);
    private boolean lastSortAscending   = false;

    /**
     * The grid view that supplies the grid, the header model and the key set model; sorting and
     * filtering go back through it.
     */
    protected final KeySetGridView<ItemType> controller;

    public KeySetColumnHeader(KeySetGridView<ItemType> controller) {
        super(controller.getKeySetGrid(), JLabel.CENTER);
        this.controller = controller;
        setToolTipText("Header");
        setGridModel(controller.getKeySetColumnHeaderModel());

        // One ExcelDropdown renders and edits the filter data of every column.
        ExcelDropdown excelDropdown = new ExcelDropdown(controller);
        DefaultStyleModel defaultStyleModel = new DefaultStyleModel();
        defaultStyleModel.setRenderer(ExcelDropdown.Data.class, excelDropdown);
        defaultStyleModel.setEditor(ExcelDropdown.Data.class, excelDropdown);

        setStyleModel(defaultStyleModel);
        setDoHighlighting(false);
    }

    public KeySetColumnHeaderGridModel<ItemType> getKeySetColumnHeaderGridModel() {
        // The cast holds because the constructor installs the view's KeySetColumnHeaderGridModel.
        return (KeySetColumnHeaderGridModel<ItemType>)getGridModel();
    }

    @Override
    public void editingStopped(ChangeEvent e) {
        super.editingStopped(e);
        // Call filter method now that has changed.
        controller.runFilters();
    }

    @Override
    public String getToolTipText(MouseEvent mouseEvent) {
        // Returning null means no tooltip text is shown for the header.
        return null;
    }

    @Override
    public void mouseClicked(MouseEvent mouseEvent) {
        if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
            if (this.inResizeZone == true) {
                // Clicks in the resize zone go to the base header, so resizing a column does not
                // also sort it.
                super.mouseClicked(mouseEvent);
            } else {
                sortByColumn(mouseEvent);
            }
        }
    }

    protected Comparator<ItemType> getComparator(final IPropertyIdentity id, final boolean sortAscending) {
        final KeySetModel<ItemType> model = controller.getKeySetModel();
        Comparator<ItemType> comparator = null;
        if (id.getType() == IPropertyIdentity.Type.NUMBER) {
            comparator = new Comparator<ItemType>() {
                @Override
                public int compare(ItemType row1, ItemType row2) {
                    Float f1 = toFloat(row1);
                    Float f2 = toFloat(row2);
                    int ret = f1.compareTo (f2);
                    return sortAscending ? ret : -ret;
                }
                // Values that are not numbers sort to the end
                private Float toFloat(ItemType keySetItem) {
                    // The fallback flips with the direction because compare negates the result for
                    // descending. When descending, an unparseable value becomes -MAX_VALUE, which
                    // is less than 5, and after negation it sorts after 5.
                    Float defaultValue = sortAscending ? Float.MAX_VALUE : -Float.MAX_VALUE;
                    Float result = defaultValue;
                    // A missing or non-numeric value makes Float.valueOf throw, so the item keeps
                    // the fallback; two such items compare equal.
                    try { result = Float.valueOf(model.getPropertyValue(keySetItem, id)); } catch (Exception exception) { // Ignore }
                    }
                    return result;
                }
            };
        } else {
            comparator = new Comparator<ItemType>() {
                @Override
                public int compare(ItemType row1, ItemType row2) {
                    int ret = ALPHANUM_COMPARATOR.compare (model.getPropertyValue(row1, id), model.getPropertyValue(row2, id));
                    return sortAscending ? ret : -ret;
                }
            };
        }
        return comparator;
    }

    protected void sortByColumn(MouseEvent mouseEvent) {
        int columnIndex = columnAtPoint(mouseEvent.getPoint());
        if (columnIndex < 0) {
            return;
        }

        IPropertyIdentity propertyId = getKeySetColumnHeaderGridModel().getColumnName(columnIndex);
        Comparator<ItemType> comparator = null;
        // Clicking column 2 twice gives ascending then descending; clicking column 0 next starts
        // over with ascending.
        if (columnIndex == lastSortColumn) {
            comparator = getComparator(propertyId, !lastSortAscending);
            lastSortAscending = !lastSortAscending;
        } else {
            comparator = getComparator(propertyId, true);
            lastSortAscending = true;
        }
        lastSortColumn = columnIndex;
        // Every column's sort marker is cleared first, so only the clicked column shows one.
        for (int i = 0; i < getColumnCount(); i++) {
            getKeySetColumnHeaderGridModel().getValueAt(i).setSortState(null);
        }
        getKeySetColumnHeaderGridModel().getValueAt(columnIndex).setSortState(
                lastSortAscending ? ExcelDropdown.SortState.ASCENDING : ExcelDropdown.SortState.DESCENDING);
        // The model is sorted before the filters run, so the filter pass works on the new order.
        controller.getKeySetModel().sort(comparator);
        controller.runFilters();
    }

    /**
     * The drop-down values of a column are computed just before it is edited.
     */
    @Override
    public boolean editCellAt(int rowIndex, int columnIndex, EventObject eventArg) {
        getKeySetColumnHeaderGridModel().initializeDropdownValues(columnIndex);
        return super.editCellAt(rowIndex, columnIndex, eventArg);
    }
}
