/*
 * Fills a component table with every component index from the data model, largest first.
 * KeySetComponentModel supplies the size column for each row.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class KeySetComponentView extends IncrementalKeySetView<Integer> {

	@Override
	protected KeySetModel<Integer> createKeySetModel() {
		return new KeySetComponentModel();
	}

	/**
	 * Sort the key set items in order of descending size.
	 */
	@Override
	protected void populateKeySetModel(KeySetModel<Integer> keySetModel) {
		List<Integer> componentIds = new ArrayList<Integer>();
		for (int ii = 0; ii < dataModel.getComponentCount(); ++ii) componentIds.add(ii);
		Collections.sort(componentIds, new Comparator<Integer>() {
			public int compare(Integer int1, Integer int2) {
				// Negating the difference puts larger components first. For example, sizes 5 and 3
				// give -(5 - 3) = -2, so the size-5 component sorts ahead. Equal sizes give 0, and
				// the stable sort then keeps their index order.
				return -(dataModel.getComponentSize(int1) - dataModel.getComponentSize(int2));
			}
		});
		// Clearing first means a repeat call replaces the rows rather than appending to them.
		keySetModel.removeAll();
		for (Integer componentId : componentIds) keySetModel.addItem(componentId);
	}
}
