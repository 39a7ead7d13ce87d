/*
 * Panel wrapping a DropDnDTable whose column 0 lists table names and whose later columns hold one
 * field each from a special tie. The constructor builds a one-column table with five empty rows.
 * setupSpecialTemplateAnyNodeAttrTieToTableField then adds a column per field and fills the cells
 * from the tie's data lists.
 */
package edu.cmu.casos.parser.view;

import edu.cmu.casos.parser.view.trees.nodes.ParserNode;
import edu.cmu.casos.parser.view.trees.nodes.SpecialTemplateAnyNodeAttrTieToTableField;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class DropTableLinkIntoTemplate extends JPanel {

	static JFrame window;
	ParserNode parserNode = null;
	String tableValue = "";
	JTextField tableNameFld = new JTextField();
	Box headingRow = Box.createHorizontalBox();
	DefaultTableModel model = new DefaultTableModel();
	JTable table = new JTable(model) {
		public boolean isCellEditable(int row, int column) {
			switch (column) {
			case 0:
				return false;
			default:
				return true;
			}
		}		
	};

	SpecialTemplateAnyNodeAttrTieToTableField specialTie = null;
	DropDnDTable myTbl = null;

	public DropTableLinkIntoTemplate(ParserNode t, int numFields) {
		super();

		myTbl = new DropDnDTable(450,90);
		JScrollPane scrollPane = new JScrollPane(myTbl);
		add(scrollPane, BorderLayout.CENTER);

		DropTemplateTableModel m = myTbl.getModel();

		m.addColumn("TABLE Name");

		myTbl.setRowSelectionAllowed(false);
		myTbl.setColumnSelectionAllowed(false);
		Object[] vals = {};
		// Empty rows are padded with nulls to the column count; only rows 0 to 4 exist, so
		// setFieldValue needs row indexes below 5.
		m.addRow(vals);
		m.addRow(vals);
		m.addRow(vals);
		m.addRow(vals);
		m.addRow(vals);
	}

	public boolean isCellEditableXXXXX(int row, int column) {
		switch (column) {
		case 0:
			return false;
		default:
			return false;
		}
	}

	/**
	 * Takes column before row but passes them to the model as row then column.
	 */
	public void setFieldValue(int col, int row, String newVal) {
		DropTemplateTableModel m = myTbl.getModel();
		System.out.println("in DropTableLinkIntoTemplate.setFieldValue() col:" + col
				+ " row:" + row + "newVal: " + newVal);
		m.setValueAt(newVal, row, col);
	}

	public void addField(String label, String fldId) {

		DropTemplateTableModel m = myTbl.getModel();

		m.addColumn(label);
	}

	/**
	 * Gives the tie to the model and to the table's listener, and has it load its data before any
	 * columns are read. Field i goes to table column i+1 because column 0 is the table-name
	 * column. The column list must hold at least getNumFields() names.
	 */
	public void setupSpecialTemplateAnyNodeAttrTieToTableField(
			SpecialTemplateAnyNodeAttrTieToTableField obj) {
		specialTie = obj;
		myTbl.getModel().setSpecialTie(specialTie);
		myTbl.setSpecialTie(specialTie);
		specialTie.loadCurrentDataFromParserNodes();
		int numFields = specialTie
		.getNumFields();
		System.out.println("in DropTableLinkIntoTemplate.setupSpecialTemplateAnyNodeAttrTieToTableFieldt() numFields:"
				+ numFields);
		
		String[] colNameList = specialTie.getListOfColumns();
		for (int i = 0; i < numFields; i++) {
			addField(colNameList[i], colNameList[i]);
			System.out.println("in DropTableLinkIntoTemplate.setupSpecialTemplateAnyNodeAttrTieToTableFieldt() i:"
					+ i);
			String[] dataList = specialTie.getDataList(colNameList[i]);
			for (int j = 0; j < dataList.length; j++) {
				setFieldValue(i + 1, j, dataList[j]);
			}
		}
		// Table names fill column 0, one per row from row 0.
		String[] tablesList = specialTie.getTablesDataList();
		for (int j = 0; j < tablesList.length; j++) {
			setFieldValue(0, j, tablesList[j]);
		}

		System.out.println("leaving DropTableLinkIntoTemplate.setupSpecialTemplateAnyNodeAttrTieToTableFieldt() ");
	}

	public SpecialTemplateAnyNodeAttrTieToTableField getSpecialTemplateAnyNodeAttrTieToTableField() {
		return specialTie;
	}

}
