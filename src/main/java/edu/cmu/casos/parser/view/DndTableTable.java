package edu.cmu.casos.parser.view;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumn;

/**
 * Shows the fields of one table; dragging a cell carries "tablesetId.tableId.FIELD" (the prefix
 * plus the column's field name) to the template editors.
 */
public class DndTableTable extends JTable {

	String prefix;

	public DndTableTable(String prefix) {
		this.prefix = prefix;
		setCellSelectionEnabled(true);
		setDragEnabled(true);
		setTransferHandler(new TransferHandler() {
			public int getSourceActions(JComponent c) {
				return COPY;
			}

			protected Transferable createTransferable(JComponent c) {
				int col = getSelectedColumn();
				// With no selected column the method returns null and no drag starts. With prefix
				// "ts.t." and column FROM the cargo is "ts.t.FROM", so the prefix must end with
				// the dot.
				return col < 0 ? null : new StringSelection(DndTableTable.this.prefix + getColumnName(col));
			}
		});
	}

	public TableColumn addColumnHeader(String name) {
		// The model index is the current column count, so headers added in order map to model
		// columns 0, 1, 2 and so on.
		TableColumn tc = new TableColumn(getColumnCount());
		tc.setHeaderValue(name);
		addColumn(tc);
		return tc;
	}
}
