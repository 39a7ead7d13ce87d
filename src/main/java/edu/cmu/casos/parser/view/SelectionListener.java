package edu.cmu.casos.parser.view;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Follows the cell selection of a DropDnDTable; a drop lands at the selected cell.
 */
public class SelectionListener implements ListSelectionListener {

	DropDnDTable table;

	public SelectionListener(DropDnDTable table) {
		this.table = table;
	}

	public void valueChanged(ListSelectionEvent e) {
		// Only the final event of a selection gesture is reported. JTable gives -1 for a row or
		// column when nothing is selected.
		if (!e.getValueIsAdjusting())
			System.out.println("SelectionListener.valueChanged() row,col:" + table.getSelectedRow() + "," + table.getSelectedColumn());
	}
}
