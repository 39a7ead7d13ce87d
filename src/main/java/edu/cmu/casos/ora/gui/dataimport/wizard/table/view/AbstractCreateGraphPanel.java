/*
 * Base for create panels whose rows depend on the wizard's current column list. Before an object
 * is added, update() fetches the columns from the ColumnListModel, validates them, and lets the
 * subclass repopulate its choices from them.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view;

import edu.cmu.casos.dataimport.table.script.TableImportScript.Column;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.model.ColumnListModel;

import java.util.List;

/**
 * Panel for creating edge types and nodesets.
 */
public abstract class AbstractCreateGraphPanel<Type> extends AbstractCreatePanel<Type> {
    protected ColumnListModel columnListModel;

    public AbstractCreateGraphPanel(ColumnListModel columnListModel) {
        super();
        this.columnListModel = columnListModel;
    }

    public abstract void populate(List<Column> columns);

    @Override
    public void addObject(Type o) {
        // only add once the columns are valid and the panel has been repopulated
        if (update())
            super.addObject(o);
    }

    /**
     * When validate rejects the columns, it shows its own error dialog and this returns false
     * without repopulating, so addObject drops the object.
     */
    public boolean update() {
        List<Column> columns = columnListModel.getColumnList();
        if (!validate(columns))
            return false;

        populate(columns);
        return true;
    }

    /**
     * Both hooks return the list unchanged, and subclasses can override them to narrow it.
     */
    protected List<Column> getValuesColumns(List<Column> columns) {
        return columns;
    }

    protected List<Column> getWeightColumns(List<Column> columns) {
        return columns;
    }
}
