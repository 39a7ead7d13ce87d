/*
 * Fills the node table with the indices of nodes in the nodesets the data model marks as selected.
 * It then selects exactly the nodes the data model reports as belonging to the selected
 * components.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;

public class KeySetNodeView extends IncrementalKeySetView<Integer> {

	@Override
	protected KeySetModel<Integer> createKeySetModel() {
		return new KeySetNodeModel();
	}

	@Override
	protected void populateKeySetModel(KeySetModel<Integer> keySetModel) {
		keySetModel.removeAll();

		//Add all possible node indices
		int nodeIndex = 0;
		for (IncrementalNodesetStatistics nodesetStats : dataModel.getNodesetStatisticsList()) {
			if (dataModel.getSelectedNodesets().contains(nodesetStats)) {
				for (int ii = 0; ii < nodesetStats.getSize(); ++ii) {
					keySetModel.addItem(nodeIndex);
					++nodeIndex;
				}
			}
			else {
				nodeIndex += nodesetStats.getSize();
			}
		}

		// Clearing every selection first ensures that only the component nodes end up selected,
		// whatever was selected before.
		keySetModel.setAllItemsSelected(false);
		keySetModel.setSelected(dataModel.getSelectedComponentNodes(), true);
	}
}
