package edu.cmu.casos.neartermanalysis.gui;

import edu.cmu.casos.neartermanalysis.core.datastructure.strategy.Event;

import javax.swing.table.DefaultTableModel;

/**
 * One row per simulation case: a check box marking the case for removal, the case's description,
 * and a "Delete" cell that deletes the row when clicked.
 */
public class SimulDisplayModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	public SimulDisplayModel(Event[] cases) {
		// The third column has an empty header, and the table starts with no rows.
		super(new Object[] {"Select", "Simulation Case", ""}, 0);
		for (Event simulationCase : cases) {
			addRow(new Object[] {Boolean.FALSE, simulationCase.getEventInfoDetail(), "Delete"});
		}
	}

	public Class<?> getColumnClass(int column) {
		// Declaring Boolean lets JTable draw column 0 as a check box.
		return column == 0 ? Boolean.class : String.class;
	}

	// only the check box can be edited
	public boolean isCellEditable(int row, int column) {
		return column == 0;
	}
}
