/*
 * Shows the extracted QAP variables in a four-column table. Rows are named X1, X2, ... in list
 * order, which matches the default names that RegressionModelPanel writes.
 */
package edu.cmu.casos.ora.gui.reports.panels.qap;

import edu.cmu.casos.gui.util.TableUtils;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

public class RegressionVariablePanel extends JPanel {
	private JTable table;
	private DefaultTableModel model;

	RegressionVariablePanel() {
		super(new BorderLayout());
		model = new DefaultTableModel();
		model.setColumnIdentifiers(new String[] { "Variable", "Meta-Network", "Description", "Transform" });

		table = new JTable(model);
		TableUtils.setDefaultSettings(table);
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void populate(List<ExtractorController.Variable> variables) {
		
		// Clearing the rows first means each call replaces the table instead of adding to it, and
		// numbering restarts at X1.
		model.setRowCount(0);
		int i=1;
		for (ExtractorController.Variable var : variables) {
			model.addRow(new Object[] { "X" + i++, var.metaNetworkIdentifier.id, var.extractor.toString(), var.extractor.getTransform() });
		}
		model.fireTableDataChanged();
	}
}
