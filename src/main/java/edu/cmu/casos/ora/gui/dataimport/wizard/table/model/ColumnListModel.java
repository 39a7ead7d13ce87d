package edu.cmu.casos.ora.gui.dataimport.wizard.table.model;

import edu.cmu.casos.dataimport.table.script.TableImportScript.Column;

import java.util.List;

/**
 * Model providing the list of columns used by the Table Import Wizard pages.
 */
public interface ColumnListModel {

    /**
     * Returns the columns as they stand now. Panels re-read this on every update, and a null list
     * fails validation.
     */
    public List<Column> getColumnList();

}
