/*
 * Lists every possible graph from the data model as a network row, using KeySetGraphModel for its
 * columns, and starts with all of them selected.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;

import java.util.List;

public class KeySetGraphView extends IncrementalKeySetView<IncrementalGraphStatistics> {
	@Override
	protected KeySetModel<IncrementalGraphStatistics> createKeySetModel() {
		return new KeySetGraphModel();
	}

	@Override
	protected void populateKeySetModel(KeySetModel<IncrementalGraphStatistics> keySetModel) {
		// Clearing before adding makes a repeat call rebuild the list instead of duplicating rows.
		// The select-all afterwards also overrides any earlier selection.
		keySetModel.removeAll();
		for (IncrementalGraphStatistics graphStats : dataModel.getPossibleGraphs()) keySetModel.addItem(graphStats);
		
		//Default is to select all graphs
		keySetModel.setAllItemsSelected(true);
	}
}
