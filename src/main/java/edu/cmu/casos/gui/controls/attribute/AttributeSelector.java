/*
 * Lets the user pick node sets, then one category attribute of them, then any of that attribute's
 * values, with each stage refilling the next. Choosing node sets refills the attribute-name combo
 * from PropertyValueUtils. Choosing a name refills the checkbox list with that attribute's values,
 * all unchecked. Each of these steps, and each check toggle, sends a ChangeEvent to every
 * registered listener. Subclasses can change where names and values come from by overriding
 * getAttributeNames and getAttributeValues.
 */
package edu.cmu.casos.gui.controls.attribute;

import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.mainview.partition.PropertyValueUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetSelectorComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Component for selection node sets, an attributes, and then attributes values
 * for a single or set of node sets.
 *
 */
public class AttributeSelector extends JComponent {
	private JLabel nodesetSelectorLabel;
	private NodesetSelectorComponent nodesetSelector;
	private JLabel attributeNameLabel;
	private JComboBox<String> attributeNameCombo;
	private JLabel attributeValuesLabel;
	/**
	 * Protected so subclasses can reach the value list directly.
	 */
	protected FilteredCheckboxList<String> attributeValuesControl;
	/**
	 * Kept in a field so populateAttributeNames can detach and reattach this same instance while
	 * it rebuilds the combo.
	 */
	private ActionListener attributeNameActionListener;
	private final EventListenerList changeListeners = new EventListenerList();

	/**
	 * createControls must run first, because layoutControls adds the fields it creates; a subclass
	 * overriding either must keep that order.
	 */
	public AttributeSelector() {
		createControls();
		layoutControls();
	}

	/**
	 * Only the node set selector is reset; the name combo and value list change only if that reset
	 * reaches the selection listener.
	 */
	public void reset() {
		nodesetSelector.reset();
	}

	public void addChangeListener(ChangeListener cl) {
		changeListeners.add(ChangeListener.class, cl);
	}

	public void removeChangeListener(ChangeListener cl) {
		changeListeners.remove(ChangeListener.class, cl);
	}

	public void setNodesetSelectorLabel(String label) {
		nodesetSelectorLabel.setText(label);
	}
	public void setAttributeSelectorLabel(String label) {
		attributeNameLabel.setText(label);
	}
	public void setAttributeValuesSelectorLabel(String label) {
		attributeValuesLabel.setText(label);
	}

	protected void createControls() {
		nodesetSelectorLabel = new JLabel("");
		nodesetSelector = new NodesetSelectorComponent("East");
		// The Nodeset passed to the callback is ignored; nodesetSelected reads the full current
		// selection instead.
		nodesetSelector.addSelectionListener(new ItemSelector.SelectionListener<Nodeset>() {
			@Override
			public void selectionChanged(Nodeset newNodeset) {
				nodesetSelected();
			}
		});
		attributeNameLabel = new JLabel("<html>Select a Text or Number Category attribute:");
		attributeNameCombo = new JComboBox<String>();
		// Not attached here; populateAttributeNames attaches it only after the combo has been
		// filled.
		attributeNameActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				attributeNameSelected();
			}
		};

		attributeValuesControl = new FilteredCheckboxList<String>();
		attributeValuesControl.addCheckSelectionListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				attributeValueSelected();
			}
		});
		attributeValuesLabel = new JLabel();
	}

	/**
	 * The node set and name controls sit in NORTH at their preferred height, so the value list in
	 * CENTER takes whatever space is left.
	 */
	protected void layoutControls() {
		setLayout(new BorderLayout());

		WindowUtils.VerticalBoxPanel nodesetAttributeBox = new WindowUtils.VerticalBoxPanel();
		nodesetAttributeBox.alignLeft(nodesetSelectorLabel);
		nodesetAttributeBox.strut(3);
		nodesetAttributeBox.alignLeft(nodesetSelector);
		nodesetAttributeBox.strut(10);
		nodesetAttributeBox.alignLeft(attributeNameLabel);
		nodesetAttributeBox.strut(3);
		nodesetAttributeBox.alignLeft(attributeNameCombo);
		nodesetAttributeBox.strut(10);
		add(nodesetAttributeBox, BorderLayout.NORTH);

		WindowUtils.VerticalBoxPanel attributesBox = new WindowUtils.VerticalBoxPanel();
		attributesBox.alignLeft(attributeValuesLabel);
		attributesBox.strut(3);
		attributesBox.alignLeft(attributeValuesControl);
		add(attributesBox, BorderLayout.CENTER);
	}

	protected void attributeValueSelected() {
		fireChangeEvent();
	}

	/**
	 * Public so a caller can force the attribute names to refresh, for example after
	 * populateNodesets.
	 */
	public void nodesetSelected() {
		populateAttributeNames(nodesetSelector.getSelectedNodesets());
		fireChangeEvent();
	}

	private void attributeNameSelected() {
		populateAttributeValues(nodesetSelector.getSelectedNodesets(), (String)attributeNameCombo.getSelectedItem());
		fireChangeEvent();
	}

	/**
	 * A fresh event with this component as source goes to each listener in the order getListeners
	 * returns them.
	 */
	private void fireChangeEvent() {
		final ChangeEvent changeEvent = new ChangeEvent(this);
		for (ChangeListener cl : changeListeners.getListeners(ChangeListener.class)) {
			cl.stateChanged(changeEvent);
		}
	}

	/**
	 * Generation list of attribute names in a node set.
	 *
	 * @param nodesets Node set to inspect.
	 * @return List of attribute names.
	 */
	protected List<String> getAttributeNames(List<Nodeset> nodesets) {
		return  PropertyValueUtils.getCategoryPropertyNames(nodesets);
	}

	/**
	 * The listener is removed while items are removed and added, so the selection changes these
	 * calls cause do not load values for half-built contents. Once it is back, setSelectedIndex(0)
	 * fires an action event that loads the first name's values. Listeners therefore see two change
	 * events for one node set change when names exist. With no names the value list is cleared and
	 * both controls are disabled.
	 */
	private void populateAttributeNames(List<Nodeset> nodesets) {
		attributeNameCombo.removeActionListener(attributeNameActionListener);
		attributeNameCombo.removeAllItems();
		for (String attributeName : getAttributeNames(nodesets)) {
			attributeNameCombo.addItem(attributeName);
		}
		attributeNameCombo.addActionListener(attributeNameActionListener);
		final boolean haveAttributeNames = attributeNameCombo.getItemCount() > 0;
		if (haveAttributeNames) {
			attributeNameCombo.setSelectedIndex(0);
		} else {
			attributeValuesControl.clear();
		}
		attributeNameCombo.setEnabled(haveAttributeNames);
		attributeValuesControl.setEnabled(haveAttributeNames);
	}

	/**
	 * Generate a list of values for a given attribute in a node set.
	 *
	 * @param nodesets Node set to query.
	 * @param name Name of attribute.
	 * @return List of values.
	 */
	protected List<String> getAttributeValues(List<Nodeset> nodesets, String name) {
		return PropertyValueUtils.getPropertyValues(nodesets, name);
	}

	/**
	 * Unchecking everything means no earlier check carries over, so getSelectedAttributeValues is
	 * empty until the user checks a value.
	 */
	private void populateAttributeValues(List<Nodeset> nodesets, String name) {
		attributeValuesControl.initialize(getAttributeValues(nodesets, name));
		attributeValuesControl.uncheckAllItems();
	}

	/**
	 * Retrieve the name of the selected attribute. If no attribute was selected a zero length string
	 * will be returned.
	 *
	 * @return String containing selected attribute name.
	 */
	public String getSelectedAttributeName() {
		// Returns an empty string instead of null when the combo has no selection.
		String attributeName = new String();
		final Object o = attributeNameCombo.getSelectedItem();
		if (o != null) {
			attributeName = o.toString();
		}
		return attributeName;
	}

	public List<String> getSelectedAttributeValues() {
		return attributeValuesControl.getCheckedItems();
	}

	public List<String> getSelectedNodesetIds() {
		return nodesetSelector.getSelectedNodesetIds();
	}

	/**
	 * Only the node set selector is filled; the attribute controls wait for a selection event.
	 */
	public void populateNodesets(Collection<Nodeset> nodesets) {
		nodesetSelector.initialize(nodesets, false);
	}

	public void deselectAll() {
		nodesetSelector.setAllSelected(false);
	}

}
