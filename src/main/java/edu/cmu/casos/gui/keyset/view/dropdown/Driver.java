/*
 * Standalone test program: shows a frame with a one-row, three-column JTable whose cells each hold
 * a DropdownFilter.FilterData. A single DropdownFilter instance draws and edits every cell.
 */
package edu.cmu.casos.gui.keyset.view.dropdown;

import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class Driver {

	enum ColumnHeader {
		NAME("Name"),
		AGE("Age"),
		GENDER("Gender");

		private String label;

		private ColumnHeader(String label) {
			this.label = label;
		}

		@Override
		public String toString() {
			return label;
		}
	}

	public static void main(String[] args) throws Exception {
		JFrame frame = new JFrame("Filter Panel Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		WindowUtils.setNativeLookAndFeel();

		DropdownFilter dropdownFilter = new DropdownFilter();
		// One row by three columns, one column for each ColumnHeader constant.
		DropdownFilter.FilterData[][] dataModel = new DropdownFilter.FilterData[1][3];
		dataModel[0][0] = new DropdownFilter.FilterData();
		dataModel[0][1] = new DropdownFilter.FilterData();
		dataModel[0][2] = new DropdownFilter.FilterData();
		// JTable takes the column names from the headers' toString, which returns the labels Name,
		// Age and Gender.
		JTable table = new JTable(dataModel, ColumnHeader.values());
		table.setDefaultRenderer(Object.class, dropdownFilter);
		// Registering for Object.class makes every column use the same filter instance for
		// rendering and editing.
		table.setDefaultEditor(Object.class, dropdownFilter);

		TableUtils.setRowHeightWhenFontChanges(table);

		frame.add(new JScrollPane(table), BorderLayout.CENTER);

		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
