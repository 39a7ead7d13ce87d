/*
 * Lists each ego/target trail of the controller's dataset as a table row with an Include checkbox
 * and details of its target nodeset, and returns the trails whose box is ticked. refreshView must
 * be called to fill the table; until then the selection is empty.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.trails;

import edu.cmu.casos.dataimport.trails.EgoNodesetTrail;
import edu.cmu.casos.gui.util.TableUtils;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Panel of items for the second stage of 'Create Trails' wizard, for selecting the ego/target trails
 * to process.
 */
public class EgoNodesetTrailSelector extends JPanel {
	private JTable egoNodesetTrailTable;
	/**
	 * For displaying the EgoNodesetTrail data.
	 */
	private DefaultTableModel egoNodesetTrailTableModel = new DefaultTableModel() {
		public boolean isCellEditable(int row, int column) {
			// only allow editing for the include column.
			return column == Column.INCLUDE.ordinal();
		}
	};

	/**
	 * Column order. Each ordinal is the table column index used when rows are filled and read, and
	 * toString supplies the header text through setColumnIdentifiers.
	 */
	enum Column {
		INCLUDE("Include?"),
		TRAIL_ID("Trail ID"),
		TARGET_NODESET_CLASS("Target Nodeset Class"),
		TARGET_NODESET_ID("Target Nodeset ID"),
		SIZE("Target Node Count"),
		;

		String label;

		Column(String label) {
			this.label = label;
		}

		public String toString() {
			return label;
		}
	}

	EgoNodesetTrailSelector() {
		egoNodesetTrailTable = new JTable(egoNodesetTrailTableModel);
		TableUtils.setDefaultSettings(egoNodesetTrailTable);
		egoNodesetTrailTableModel.setColumnIdentifiers(Column.values());
		TableUtils.createCheckBoxColumn(egoNodesetTrailTable, Column.INCLUDE.ordinal());
		setLayout(new BorderLayout());
		add(new JScrollPane(egoNodesetTrailTable), BorderLayout.CENTER);
	}

	/**
	 * Clears the table and adds one row per trail in dataset order, each included by default, so
	 * earlier ticks are lost.
	 */
	public void refreshView(TrailsController controller) {
		int c = 0;
		egoNodesetTrailTableModel.setNumRows(0);
		for (EgoNodesetTrail egoNodesetTrail: controller.getDataset().getEgoNodesetTrails()) {
			Nodeset nodeset = egoNodesetTrail.getTargetNodeset();
			Object[] rowValues = new Object[Column.values().length];
			rowValues[Column.INCLUDE.ordinal()] = true;
			// The trail object itself is stored, so the cell shows its toString and
			// getSelectedEgoNodesetTrails can cast it back.
			rowValues[Column.TRAIL_ID.ordinal()] = egoNodesetTrail;
			rowValues[Column.TARGET_NODESET_CLASS.ordinal()] = nodeset.getType();
			rowValues[Column.TARGET_NODESET_ID.ordinal()] = nodeset.getId();
			rowValues[Column.SIZE.ordinal()] = nodeset.size();
			// c always equals the current row count, so each row is appended at the end.
			egoNodesetTrailTableModel.insertRow(c++, rowValues);
		}
	}

	/**
	 * Returns the included trails in table row order; the list is empty if no row is ticked or the
	 * table has no rows.
	 */
	public List<EgoNodesetTrail> getSelectedEgoNodesetTrails() {
		List<EgoNodesetTrail> egoNodesetTrails = new ArrayList<EgoNodesetTrail>();
		int row;
		for (row=0; row < egoNodesetTrailTableModel.getRowCount(); row++) {
			if (egoNodesetTrailTableModel.getValueAt(row, Column.INCLUDE.ordinal()) == Boolean.TRUE) {
				egoNodesetTrails.add((EgoNodesetTrail)egoNodesetTrailTableModel.getValueAt(row, Column.TRAIL_ID.ordinal()));
			}
		}
		return egoNodesetTrails;
	}
}
