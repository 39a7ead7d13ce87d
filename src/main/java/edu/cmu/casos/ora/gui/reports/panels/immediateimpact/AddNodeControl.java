/*
 * One row that describes a new node. The row holds a nodeset combo box, a text field for the node
 * ID and an edge-method combo box, with an AddNodeCreateEdgesPanel below them for the edge
 * quantity. initialize() builds the widgets and must run first; initialize(Collection) then fills
 * in the nodeset choices. getAddNode packs the selection into an ImmediateImpactAddNodes object,
 * and validateUserInput requires a chosen nodeset and a non-blank ID.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Displays controls for adding new nodes.
 *
 */
public class AddNodeControl extends WindowUtils.VerticalFormPanel {
	private JComboBox<Object> nodesetSelector;
	private JTextField newNodeField; // Name of new node
	private JComboBox<AddNodeEdgeMethod> edgeMethod;
	private AddNodeCreateEdgesPanel edgeMethodPanel;

	public AddNodeControl() {
		// The three column sizes match the three widgets added by addRow in initialize().
		super(5, 2, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED);
	}

	public void initialize() {
		this.nodesetSelector = new JComboBox<Object>();
		this.newNodeField = new JTextField();
		this.edgeMethod = ComboBoxUtils.createToolTipComboBox(AddNodeEdgeMethod.values());

		// Passes the newly chosen method to the quantity panel, which shows its controls only for
		// the degree-based and random methods.
		this.edgeMethod.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					edgeMethodPanel.setMethod(getEdgeMethod());
			}
		});

		this.edgeMethodPanel = new AddNodeCreateEdgesPanel();
		edgeMethodPanel.initialize();

		super.addRow(nodesetSelector, newNodeField, edgeMethod);
		super.addRowSpan(-2d, edgeMethodPanel);

		super.strut(3);
		super.separator();
		super.strut(5);
	}

	/**
	 * The list begins with ComboBoxUtils.SELECT_ITEM, which getNodeset turns into null.
	 */
	public void initialize(Collection<Nodeset> nodesets) {
		ComboBoxUtils.populate(nodesetSelector,
				ComboBoxUtils.createSelectItems(nodesets.toArray(new Nodeset[] {})));
	}

	public Nodeset getNodeset() {
		final Object selection = this.nodesetSelector.getSelectedItem();
		return (selection == ComboBoxUtils.SELECT_ITEM) ? null : (Nodeset) selection;
	}

	/**
	 * The text is trimmed, so an ID made only of spaces counts as empty in validateUserInput.
	 */
	public String getNodeId() { return newNodeField.getText().trim(); }

	public ImmediateImpactAddNodes getAddNode() {
		// Gives null while the prompt item is selected, and callers that collect these results
		// keep the null, so validation should run first.
		if (getNodeset() == null) { return null; }

		ImmediateImpactAddNodes node = new ImmediateImpactAddNodes();
		node.nodesetId = getNodeset().getId();
		// Each control adds exactly one ID, even though nodeIds is a collection.
		node.nodeIds.add(getNodeId());
		return node;
	}

	public AddNodeEdgeMethod getEdgeMethod() { return (AddNodeEdgeMethod) edgeMethod.getSelectedItem(); }

	public int getEdgeQuantity() { return edgeMethodPanel.getQuantity(); }

	public boolean isQuantityPercent() { return edgeMethodPanel.isQuantityPercent(); }

	public boolean isQuantityConstant() { return edgeMethodPanel.isQuantityConstant(); }

	/**
	 * Checks run in order and stop at the first failure, which shows one error dialog.
	 */
	public boolean validateUserInput() {
		if (getNodeset() == null) {
			JOptionPane.showMessageDialog(this, "Please select a nodeset.", "No Nodeset", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (StringUtils.isEmpty(getNodeId())) {
			JOptionPane.showMessageDialog(this, "Please enter a Node ID.", "Missing Node ID", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}
}
