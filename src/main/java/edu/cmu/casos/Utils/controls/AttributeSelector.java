package edu.cmu.casos.Utils.controls;

import edu.cmu.casos.OraUI.OverTimeWindow.components.CheckboxListComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Reusable component for selecting nodesets, a category attribute of their
 * nodes and a set of values of that attribute.
 */
public class AttributeSelector extends JComponent {

	// Keep track of Updatable parent in order to notify of controls updates.
	private final Updatable parent;

	// Items for selecting nodesets.
	private JLabel nodesetSelectorLabel;
	private NodesetSelectorComponent nodesetSelector;

	// Items for selecting attribute name.
	private JLabel attributeNameLabel;
	private JComboBox attributeNameCombo;
	private JLabel attributeValuesLabel;
	private CheckboxListComponent<String> attributeValuesControl;
	private ActionListener attributeNameActionListener;

	/**
	 * @param parent Holder of the parent in order to notify updates.
	 */
	public AttributeSelector(Updatable parent) {
		// Runs before parent is assigned and, for subclasses, before their own fields are
		// initialized, so initUI overrides must not call update() or rely on subclass state.
		initUI();
		this.parent = parent;
	}

	/**
	 * Set the label for the nodeset (nodeclass) selector panel.
	 *
	 * @param message New label for panel.
	 */
	public void setNodesetSelectorLabel(String message) {
		// The "<html>" prefix lets Swing wrap long messages instead of truncating them on one
		// line.
		nodesetSelectorLabel.setText("<html>" + message);
	}

	/**
	 * Set the label for the attribute name selector panel.
	 *
	 * @param message New label for panel.
	 */
	public void setAttributeSelectorLabel(String message) {
		attributeNameLabel.setText("<html>" + message);
	}

	/**
	 * Set the label for the attribute value selector panel.
	 *
	 * @param message New label for panel.
	 */
	public void setAttributeValuesSelectorLabel(String message) {
		attributeValuesLabel.setText("<html>" + message);
	}

	/**
	 * Set up controls with listeners.
	 */
	protected void initUI() {

		setLayout(new BorderLayout());

		Box attNameBox = new Box(BoxLayout.Y_AXIS);
		nodesetSelectorLabel = new JLabel("");
		nodesetSelector = new NodesetSelectorComponent("East");
		nodesetSelector.addSelectionListener(new ItemSelector.SelectionListener<Nodeset>() {
			public void selectionChanged(Nodeset selectedItem) {
				nodesetSelected();
			}
		});
		attNameBox.add(WindowUtils.alignLeft(nodesetSelectorLabel));
		attNameBox.add(Box.createVerticalStrut(3));
		attNameBox.add(WindowUtils.alignLeft(nodesetSelector));
		attNameBox.add(Box.createVerticalStrut(10));

		attributeNameLabel = new JLabel("<html>Select a Text or Number Category attribute:");
		attributeNameCombo = new JComboBox();
		// Kept in a field so populateAttributeNames can detach and reattach this exact listener
		// while refilling the combo.
		attributeNameActionListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				attributeNameSelected();
			}
		};
		attributeValuesControl = new CheckboxListComponent<String>();
		attributeValuesControl.addCheckSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent lse) {
				attributeValueSelected();
			}
		});

		attNameBox.add(WindowUtils.alignLeft(attributeNameLabel));
		attNameBox.add(WindowUtils.alignLeft(attributeNameCombo));
		attNameBox.add(Box.createVerticalStrut(10));

		add(attNameBox, BorderLayout.NORTH);

		attributeValuesLabel = new JLabel();
		Box sel = new Box(BoxLayout.Y_AXIS);
		sel.add(WindowUtils.alignLeft(attributeValuesLabel));
		sel.add(WindowUtils.alignLeft(attributeValuesControl));
		add(sel, BorderLayout.CENTER);
	}

	/**
	 * Notify parent that component has been updated.
	 */
	protected void attributeValueSelected() {
		parent.update();
	}

	/**
	 * Set up attribute value selection controls for selected nodeset.
	 */
	public void nodesetSelected() {
		// Rebuilds the attribute list from all currently selected node classes, which also resets
		// the attribute values below.
		populateAttributeNames(nodesetSelector.getSelectedNodesets());
		parent.update();
	}

	/**
	 * Set up tables for selected attribute.
	 */
	private void attributeNameSelected() {
		populateAttributeValues(nodesetSelector.getSelectedNodesets(), (String) attributeNameCombo.getSelectedItem());
		parent.update();
	}

	/**
	 * Fill the combo box with the category attribute names of all the given nodesets.
	 *
	 * @param nodesets Nodesets to be used in metanetwork
	 */
	public void populateAttributeNames(List<Nodeset> nodesets) {
		// Detached while refilling because removeAllItems and addItem can fire action events, and
		// each one would rebuild the values list and notify the parent.
		attributeNameCombo.removeActionListener(attributeNameActionListener);
		attributeNameCombo.removeAllItems();

		List<String> attributeNames = getAttributeNames(nodesets);
		for (String name : attributeNames) {
			attributeNameCombo.addItem(name);
		}

		attributeNameCombo.addActionListener(attributeNameActionListener);

		// Reattached before this call, so selecting index 0 fires attributeNameSelected once and
		// fills the values for the first attribute.
		boolean enabled = attributeNameCombo.getItemCount() > 0;
		if (enabled) {
			attributeNameCombo.setSelectedIndex(0);
		} else {
			// No attributes means no selection event will fire, so stale values must be cleared
			// here.
			attributeValuesControl.clear();
		}

		attributeNameCombo.setEnabled(enabled);
		attributeValuesControl.setEnabled(enabled);
	}

	/**
	 * Attribute value selection controls for the currently selected attribute name. This
	 * may not produce values with all given nodesets.
	 *
	 * @param nodesets List of selected nodesets
	 * @param attributeName Attribute name for which the list of values is desired.
	 */
	private void populateAttributeValues(List<Nodeset> nodesets, String attributeName) {

		// Every new value list starts fully unchecked, whichever attribute was chosen before.
		attributeValuesControl.initialize( getAttributeValues(nodesets, attributeName));
		attributeValuesControl.uncheckAll();
	}

	/**
	 * @param nodesets Selected nodesets whose nodes are to be examined to retrieve attribute values.
	 * @param attributeName Attribute name for the nodes in the selected nodesets
	 * @return Sorted list of the distinct non-empty values of the attribute.
	 */
	private List<String> getAttributeValues(List<Nodeset> nodesets, String attributeName) {
		// A set, so a value shared by several nodes or node classes appears once.
		Set<String> values = new HashSet<String>();
		for (Nodeset nodeSet : nodesets) {
			List<OrgNode> nodeList = nodeSet.getNodeList();
			for (OrgNode node : nodeList) {
				String value = node.getPropertyValue(attributeName);
				// Nodes without the attribute, or with an empty value, contribute nothing.
				if (value != null && value.length() > 0) {
					values.add(value);
				}
			}
		}
		List<String> list = new ArrayList<String>(values);
		// Natural String order, which is case-sensitive: "Zeta" sorts before "alpha".
		Collections.sort(list);
		return list;
	}

	/**
	 * Get names of category attributes for the given list of nodesets.
	 *
	 * @param nodesets Nodesets
	 * @return Sorted list of the number and text category attribute names of the given nodesets.
	 */
	private List<String> getAttributeNames(List<Nodeset> nodesets) {
		// Names defined in several node classes appear once; only number and text category
		// attributes are offered.
		HashSet<String> allAttNamesSet = new HashSet<String>();
		for (Nodeset nodesets1 : nodesets) {
			allAttNamesSet.addAll(nodesets1.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_NUMBER));
			allAttNamesSet.addAll(nodesets1.getNodePropertyNames(IPropertyIdentity.Type.CATEGORY_TEXT));
		}

		// Sort attributes.
		ArrayList<String> list = new ArrayList<String>(allAttNamesSet);
		Collections.sort(list);

		return list;
	}

	public String getSelectedAttributeName() {
		// Returns an empty string, never null, when the combo has no selection.
		String s = new String();
		Object obj = attributeNameCombo.getSelectedItem();
		if (obj != null) {
			s = obj.toString();
		}
		return s;
	}

	public List<String> getSelectedAttributeValues() {
		return attributeValuesControl.getCheckedItems();
	}

	public List<String> getSelectedNodesetIds() {
		return nodesetSelector.getSelectedNodesetIds();
	}

	public void populateNodesets(MetaMatrix inputMatrix) {
		// Reloads the node classes from inputMatrix.
		nodesetSelector.initialize(inputMatrix, false);
	}

	public void deselectAll() {
		nodesetSelector.setAllSelected(false);
	}
}
