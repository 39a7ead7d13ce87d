/*
 * Table model whose cells the user can never edit; both constructors only hand their arguments to
 * DefaultTableModel.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel that disallows editing
 *
 */
public class T2NNonEditableTableModel extends DefaultTableModel {

	public T2NNonEditableTableModel(int rows, int cols) {
		super(rows, cols);
	}
	
	public T2NNonEditableTableModel(Vector<Vector<String>> list, Vector<String> labels) {
		super(list, labels);
	}
	
	@Override
	public boolean isCellEditable(int row, int col) {
		// Returning false for every row and column blocks in-table editing.
		return false;
	}
}
