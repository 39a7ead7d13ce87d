/*
 * Lets the user choose a nodeset class and ID and whether repeated values become distinct nodes.
 * The constructor creates the widgets and then lays them out, in that order. getColumn copies the
 * current widget state into a new node script column. The package-private getters and setters let
 * ColumnControl restore a saved column into these widgets.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.NodesetIdControl;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;

/**
 * Controls for reading node content.
 */

public class NodeColumnControl extends AbstractColumnControl {
	private NodesetIdControl nodeset;
	private JCheckBox makeUnique;

	public NodeColumnControl() {
		createControls();
		layoutControls();
	}

	protected void createControls() {
		// The nodeset choices come from HeaderListModel's type list that includes a select entry.
		nodeset = new NodesetIdControl(HeaderListModel.getNodesetTypesWithSelect());
		makeUnique = new JCheckBox("Make repeated names unique");
	}

	protected void layoutControls() {
		nodeset.setTypeLabel("Nodeset Class");
		nodeset.setIdLabel("Nodeset ID");

		makeUnique.setToolTipText(
				"<html>Click to create distinct nodes from duplicate column values.<br>" +
						"Suffixes will be added to make duplicates unique.<br><br>" +
						"For example:<br>" +
						"repeated 'Jane' values become nodes: Jane-1, Jane-2, Jane-3, ..."
		);

		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft(nodeset);
		panel.alignLeft(makeUnique);
		// Placing the panel at NORTH keeps it at its preferred height at the top instead of
		// stretching it.
		setLayout(new BorderLayout());
		add(panel, BorderLayout.NORTH);
	}

	/**
	 * Enable the controls if the state is true, else disable them.
	 */
	public void setEnabled(boolean state) {
		nodeset.setEnabled(state);
		makeUnique.setEnabled(state);
	}

	String getNodesetType() {
		return nodeset.getType();
	}

	void setNodesetType(String nodesetType) {
		nodeset.setType(nodesetType);
	}

	String getNodesetId() {
		return nodeset.getId();
	}

	void setNodesetId(String nodesetId) {
		nodeset.setId(nodesetId);
	}

	boolean isMakeUnique() {
		return makeUnique.isSelected();
	}

	void setMakeUnique(boolean state) {
		makeUnique.setSelected(state);
	}


	/**
	 * Each call reads the widgets afresh into a new column; the header comes from the parent, set
	 * just before the call.
	 */
	public TableImportScript.Column getColumn() {
		TableImportScript.NodeColumn column = new TableImportScript.NodeColumn(getHeader());
		column.nodesetId = getNodesetId();
		column.nodesetType = getNodesetType();
		column.makeUnique = isMakeUnique();
		return column;
	}

}
