package edu.cmu.casos.draft.views.viewmodel.rules.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.JComboBox;

/**
 * Combo-Box for properties that provides a single method to refresh its list of properties from
 * a MetaMatrix
 */
public class PropertiesComboBox extends JComboBox {
	/**
	 * Listeners are removed while the items are replaced, so removeAllItems and setSelectedIndex
	 * fire no item events. They are added back in their original order.
	 */
	public void refreshProperties(final MetaMatrix metaMatrix){
		ItemListener[] listeners = getItemListeners();
		for (ItemListener li : listeners)
			removeItemListener(li);
		removeAllItems();
		List<String> ld = null;
		if (metaMatrix != null)
			ld = metaMatrix.getNodesetPropertyNames();
		// A null MetaMatrix or an empty name list gives one "<no attributes available>" entry.
		// Otherwise index 0 is the "<select>" placeholder.
		if (ld != null && ld.size() > 0) {
			addItem("<select>");
			for (String s: ld)
				addItem(s);
		} else {
			addItem("<no attributes available>");
		}
		setSelectedIndex(0);
		for (ItemListener li : listeners){
			addItemListener(li);
		}
	}		
}
