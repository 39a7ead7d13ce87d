/*
 * Shows attribute values in a table with two checkbox columns that mark each value as a row
 * attribute or a column attribute. Its state sits in three parallel arrays indexed by table row,
 * which createTableModel builds and the model reads and writes. A row cannot be marked both ways:
 * checking one box clears the other. The two getters return the marked values in table order, so
 * initialize must be called before them.
 */
package edu.cmu.casos.gui.controls.attribute;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class AttributeValueJointTable extends JTable {
	/**
	 * Same length as isRow and isCol; index i holds the value shown in table row i.
	 */
	private AttributeValueExtractor.AttributeValue[] attributes;
	private Boolean[] isRow;
	private Boolean[] isCol;

	public AttributeValueJointTable() {
		TableUtils.setDefaultSettings(this);
		setRowSelectionAllowed(false);
	}

	/**
	 * Replaces the model, so every earlier row or column mark is lost.
	 */
	public void initialize(List<AttributeValueExtractor.AttributeValue> attributes) {
		setModel(createTableModel(attributes));
	}

	private TableModel createTableModel(List<AttributeValueExtractor.AttributeValue> attributeValues) {
		final String[] columnNames = new String[] { "Attribute", "Is Row?", "Is Col?"};
		final Class[] columnClasses = new Class[] { String.class, Boolean.class, Boolean.class };
		final int numOperator = attributeValues.size();
		// The list is copied into an array, so later changes to the list do not show in the table.
		attributes = attributeValues.toArray(new AttributeValueExtractor.AttributeValue[numOperator]);
		isRow = new Boolean[numOperator];
		isCol = new Boolean[numOperator];
		for (int i = 0; i < numOperator; i++) {
			isRow[i] = false;
			isCol[i] = false;
		}
		return new AbstractTableModel() {
			@Override
			public String getColumnName(int i) {
				return columnNames[i];
			}

			@Override
			public int getRowCount() {
				return attributes.length;
			}

			@Override
			public boolean isCellEditable(int r, int c) {
				// Only the attribute-name column is read-only.
				return c == 0 ? false : true;
			}

			// For example, checking Is Col on a row where Is Row is true sets isRow to false for
			// that row. The whole table is then repainted, so the cleared box is redrawn too.
			@Override
			public void setValueAt(Object aValue, int r, int c) {
				if (c == 1) {
					isRow[r] = (Boolean) aValue;
					if (isRow[r]) {
						isCol[r] = false;
						fireTableCellUpdated(r, 0);
					}
				}
				if (c == 2) {
					isCol[r] = (Boolean)aValue;
					if (isCol[r]) {
						isRow[r] = false;
						fireTableCellUpdated(r, 1);
					}
				}
				AttributeValueJointTable.this.repaint();
			}

			@Override
			public int getColumnCount() {
				return 3;
			}

			@Override
			public Object getValueAt(int r, int c) {
				if (c == 0) {
					return attributes[r].getId();
				}
				if (c == 1) {
					return isRow[r];
				}
				if (c == 2) {
					return isCol[r];
				}
				return null;
			}

			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return columnClasses[columnIndex];
			}
		};
	}

	/**
	 * Rows whose Is Row box is unchecked are skipped; the result is empty if none are marked.
	 */
	public List<AttributeValueExtractor.AttributeValue> getSelectedRowAttributes() {
		List<AttributeValueExtractor.AttributeValue> rowAttributes = new ArrayList<AttributeValueExtractor.AttributeValue>();
		for (int i = 0; i < getRowCount(); i++) {
			if (!isRow[i]) continue;
			rowAttributes.add(attributes[i]);
		}
		return rowAttributes;
	}

	public List<AttributeValueExtractor.AttributeValue> getSelectedColAttributes() {
		List<AttributeValueExtractor.AttributeValue> colAttributes = new ArrayList<AttributeValueExtractor.AttributeValue>();
		for (int i = 0; i < getRowCount(); i++) {
			if (!isCol[i]) continue;
			colAttributes.add(attributes[i]);
		}
		return colAttributes;
	}

	/**
	 * Loads one node set's values with five bins and a blank value, then shows the marked row and
	 * column values when Run is pressed.
	 */
	public static void main(String[] args) throws Exception {
		OkayCancelDialog dialog = new OkayCancelDialog(null, true);
		dialog.setBounds(0, 0, 400, 600);

		final AttributeValueJointTable table = new AttributeValueJointTable();
		table.initialize(AttributeValueExtractor.getList(DynetmlImporter.readFileAsMetaMatrix("d:/embassy/data/embassy.xml").getNodeset("agent"), 5, true));

		JButton button = new JButton("Run");
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				String message = "<html>";
				List<AttributeValueExtractor.AttributeValue> rowAttributes = table.getSelectedRowAttributes();
				List<AttributeValueExtractor.AttributeValue> colAttributes = table.getSelectedColAttributes();
				message += "Row attributes:";
				for (Object o : rowAttributes) {
					message += "<br>" + o;
				}
				message += "<br>";
				message += "Column attributes:";
				for (Object o : colAttributes) {
					message += "<br>" + o;
				}
				JOptionPane.showMessageDialog(null, message);
			}
		});

		dialog.setCenterComponent(table);
		dialog.setSouthComponent(button);
		dialog.setVisible(true);
	}
}
