/*
 * A table that starts editing a cell as soon as it is selected and moves focus into the editor.
 * Row selection is off, and JIDE type-to-search is installed with main index -1.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.json;

import com.jidesoft.swing.SearchableUtils;

import edu.cmu.casos.gui.util.TableUtils;

import javax.swing.JTable;
import javax.swing.table.TableModel;

@SuppressWarnings("serial")
public class JsonTable extends JTable {
    public JsonTable(TableModel tableModel) {
        super(tableModel);
        TableUtils.setDefaultSettings(this);
        setRowSelectionAllowed(false);
        SearchableUtils.installSearchable(this).setMainIndex(-1);
    }


    @Override
    public void changeSelection(int row, int column, boolean toggle, boolean extend) {
        super.changeSelection(row, column, toggle, extend);
        if (editCellAt(row, column)) {
            this.getEditorComponent().requestFocusInWindow();
        }
    }
}
