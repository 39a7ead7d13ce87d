/*
 * Table model that keeps a reference to the special tie, logs every cell write, and refuses all
 * typed edits. Values enter only through setValueAt.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.view.trees.nodes.SpecialTemplateAnyNodeAttrTieToTableField;

import javax.swing.table.DefaultTableModel;

public class DropTemplateTableModel extends DefaultTableModel {

	SpecialTemplateAnyNodeAttrTieToTableField specialTie = null;

	public void setSpecialTie(SpecialTemplateAnyNodeAttrTieToTableField sTie) {
		specialTie = sTie;
	}

	/**
	 * Stores the value through the default model, which fires the change event, then logs it.
	 */
	public void setValueAt(Object value, int row, int col) {
		super.setValueAt(value, row, col);
		System.out.println("DropTemplateTableModel.setValueAt(): value:" + value + " row,col:" + row + "," + col);
	}

	/**
	 * Returns false for every column.
	 */
	public boolean isCellEditable(int row, int column) {
		System.out.println("DropTemplateTableModel.isCellEditable()");
		switch (column) {
		case 0:
			return false;
		default:
			return false;
		}
	}
}
