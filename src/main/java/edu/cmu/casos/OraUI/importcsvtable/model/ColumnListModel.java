package edu.cmu.casos.OraUI.importcsvtable.model;

import java.util.List;

/**
 * Interface for getting the list of columns from a model.
 *
 */
public interface ColumnListModel {
	/**
	 * Returns the columns held by the implementing model.
	 */
	public List<Column> getColumnList();
}
