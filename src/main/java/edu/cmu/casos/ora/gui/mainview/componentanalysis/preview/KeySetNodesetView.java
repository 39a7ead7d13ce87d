/*
 * Lists every nodeset from the data model's statistics list as a row, using KeySetNodesetModel for
 * its columns, and starts with all of them selected.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;

import java.util.List;

public class KeySetNodesetView extends IncrementalKeySetView<IncrementalNodesetStatistics> {

	@Override
	protected KeySetModel<IncrementalNodesetStatistics> createKeySetModel() {
		return new KeySetNodesetModel();
	}

	@Override
	protected void populateKeySetModel(KeySetModel<IncrementalNodesetStatistics> keySetModel) {
		// Clearing first makes a repeat call rebuild the rows. The select-all at the end then
		// resets the selection.
		keySetModel.removeAll();
		List<IncrementalNodesetStatistics> nodesetStatsList = dataModel.getNodesetStatisticsList();
		for (IncrementalNodesetStatistics nodesetStats : nodesetStatsList) keySetModel.addItem(nodesetStats);
		
		//Default is to select all nodesets
		keySetModel.setAllItemsSelected(true);
	}
}
