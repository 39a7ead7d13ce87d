/*
 * Forwards single-cell edits of a DropDnDTable to the tie set by setSpecialTie, sending the cell's
 * new value as text.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.view.trees.nodes.SpecialTemplateAnyNodeAttrTieToTableField;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Hands each cell changed in a DropDnDTable on to the tie, which writes it into the template.
 */
public class MyTableModelListener implements TableModelListener {

	DropDnDTable table;
	/**
	 * Until a tie is set, every change event is ignored.
	 */
	SpecialTemplateAnyNodeAttrTieToTableField specialTie = null;

	public MyTableModelListener(DropDnDTable table) {
		this.table = table;
	}

	public void setSpecialTie(SpecialTemplateAnyNodeAttrTieToTableField sTie) {
		specialTie = sTie;
	}

	/**
	 * Inserts, deletes and whole-table events are skipped, as are a negative row or column (such
	 * as ALL_COLUMNS, which is -1).
	 */
	public void tableChanged(TableModelEvent e) {
		int row = e.getFirstRow();
		int col = e.getColumn();
		if (specialTie != null && e.getType() == TableModelEvent.UPDATE && row >= 0 && col >= 0)
			specialTie.changeValueAtRowCol(row, col, String.valueOf(table.getModel().getValueAt(row, col)));
	}
}
