/*
 * Renders an input-file row in a table: column 0 shows the file's absolute path, column 1 shows
 * its root, and any other column shows empty text.
 */
package edu.cmu.casos.textToNetworkWizard.gui;

import edu.cmu.casos.textToNetworkWizard.T2NInputFile;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class T2NInputFileTableRenderer extends DefaultTableCellRenderer {

	T2NInputFile file;

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,int row, int column) {
		// The cell value is expected to be a T2NInputFile; the text is worked out here and passed
		// to the default renderer for the usual label styling.
		T2NInputFile f = (T2NInputFile)value;
		String v = new String();
		if (column == 0) {
			v = f.getFile().getAbsolutePath();
		} else if (column == 1) {
			v = f.getRoot();
		}
		return super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
	}

}
