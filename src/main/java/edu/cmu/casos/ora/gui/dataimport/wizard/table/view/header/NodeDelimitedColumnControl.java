/*
 * Lets the user choose a nodeset class and ID plus the delimiters that split one cell into several
 * node names. A nested NodesetIdControl subclass adds a delimiter text field and space and tab
 * check boxes below the nodeset rows. getDelimiters merges the field text with the checked boxes,
 * and getColumn stores the result with the nodeset class and ID in a new script column.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.table.view.header;

import edu.cmu.casos.dataimport.table.header.HeaderListModel;
import edu.cmu.casos.dataimport.table.script.TableImportScript;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.NodesetIdControl;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class NodeDelimitedColumnControl extends AbstractColumnControl {
	private NodesetControl nodeset;

	public NodeDelimitedColumnControl() {
		createControls();
		layoutControls();
	}

	protected void createControls() {
		nodeset = new NodesetControl(HeaderListModel.getNodesetTypesWithSelect());
	}

	protected void layoutControls() {
		nodeset.setTypeLabel("Nodeset Class:");
		nodeset.setIdLabel("Nodeset ID:");
		alignLeft(nodeset);
	}

	/**
	 * Enable the controls if the state is true, else disable them.
	 */
	public void setEnabled(boolean state) {
		nodeset.setEnabled(state);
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


	public String getDelimiters() {
		// Typed characters come first, then a space, then a tab. For example, "," with both boxes
		// checked gives ", \t", while an empty field with no boxes checked gives null.
		String delimiters = nodeset.delimiterField.getText();

		if (nodeset.space.isSelected()) {
			delimiters += " ";
		}
		if (nodeset.tab.isSelected()) {
			delimiters += "\t";
		}
		return delimiters.isEmpty() ? null : delimiters;
	}

	public void setDelimiters(String delimiters) {
		// The whole string, including any space or tab, goes into the text field; the check boxes
		// are left as they are.
		nodeset.delimiterField.setText(delimiters == null ? "" : delimiters);
	}

	public TableImportScript.Column getColumn() {
		TableImportScript.NodeDelimitedColumn column = new TableImportScript.NodeDelimitedColumn(getHeader());
		column.nodesetId = getNodesetId();
		column.nodesetType = getNodesetType();
		column.delimiters = getDelimiters();
		return column;
	}

	/**
	 * Adds the delimiter widgets as extra rows of the nodeset control, reached directly by the
	 * outer class.
	 */
	class NodesetControl extends NodesetIdControl {
		private JLabel delimiterLabel;
		private JTextField delimiterField;
		private JCheckBox space;
		private JCheckBox tab;


		public NodesetControl(Object[] nodesetTypes) {
			super(nodesetTypes);
		}

		protected void createControls() {
			// The parent's widgets are created first, before the delimiter widgets are added.
			super.createControls();
			delimiterLabel = new JLabel("Delimiters:");
			delimiterField = new JTextField();
			space = new JCheckBox("space", false);
			tab = new JCheckBox("tab", false);
		}

		protected void layoutControls() {
			// The parent's rows are laid out first, so the delimiter field and the space and tab
			// boxes come below them.
			super.layoutControls();
			addRow(delimiterLabel, delimiterField);
			addRow(new JLabel(), WindowUtils.wrapLeft(space, tab));
		}
	}
}
