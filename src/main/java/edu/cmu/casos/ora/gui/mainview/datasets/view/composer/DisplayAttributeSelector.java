/*
 * Combo box panel for choosing the attribute that labels nodes, with the node ID fixed as the
 * first entry and the nodeset's properties after it. Every method that changes the items or the
 * selection detaches the caller's item listener and reattaches it afterwards, so programmatic
 * changes do not notify it. A selected node ID is reported as a null attribute, and setting a null
 * attribute selects the node ID.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view.composer;

import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;

import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComboBox;

public class DisplayAttributeSelector extends WindowUtils.VerticalBoxPanel {
	private final JComboBox<IPropertyIdentity> combobox = new JComboBox<>();
	private final ItemListener itemListener;


	public DisplayAttributeSelector(ItemListener listener) {
		this.itemListener = listener;
		this.combobox.setToolTipText("<html>Choose an attribute to label the nodes in reports " +
			"and measure tables.");
		alignLeft(this.combobox);
	}

	public void populate(Collection<IPropertyIdentity> properties) {
		combobox.removeItemListener(this.itemListener);
		// add nodeId, then the properties
		List items = new ArrayList<>();
		// Index 0 is always ENTITY_ID, and setSelectedAttribute relies on this when it starts
		// searching at index 1.
		items.add(KeySetNodeModel.ENTITY_ID);
		items.addAll(properties);
		ComboBoxUtils.populateAndEnable(combobox, items);
		combobox.addItemListener(this.itemListener);
	}
	public void populate(Nodeset nodeset) {
		populate(nodeset.getPropertyIdentities());
	}

	public boolean isNodeIdSelected() {
		// Compares by reference against the ENTITY_ID constant, the same object populate inserts.
		return this.combobox.getSelectedItem() == KeySetNodeModel.ENTITY_ID;
	}

	public String getSelectedAttribute() {
		if (isNodeIdSelected()) {
			return null;
		}
		Object o = this.combobox.getSelectedItem();
		// The attribute name is the item's toString, or null when nothing is selected.
		return o == null ? null : o.toString();
	}
	/**
	 * Matches item text case-insensitively from index 1 and selects the first hit, so "AGE"
	 * selects an "age" property. With no match it returns false and leaves the selection as it
	 * was.
	 */
	public boolean setSelectedAttribute(String prop) {
		combobox.removeItemListener(itemListener);
		boolean found = false;
		if (prop != null) {
			// if 0, then nodeId is selected, so start at 1
			for (int i = 1; i < combobox.getItemCount(); i++) {
				Object item = combobox.getItemAt(i);
				if (item.toString().equalsIgnoreCase(prop)) {
					combobox.setSelectedIndex(i);
					found = true;
					break;
				}
			}
		} else {
			combobox.setSelectedItem(KeySetNodeModel.ENTITY_ID);
			found=true;
		}
		combobox.addItemListener(itemListener);
		return found;
	}

	public void removeAllItems() {
		this.combobox.removeItemListener(itemListener);
		// Empties the list without notifying the listener.
		this.combobox.removeAllItems();
		this.combobox.addItemListener(this.itemListener);
	}


}
