/*
 * Grid view base that passes its NodeDataModel down to its key-set model.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.NodeDataModel;

/**
 * A grid view of the data.
 */
public abstract class IncrementalKeySetView<Item> extends KeySetGridView<Item> {

	protected NodeDataModel dataModel;

	public NodeDataModel getDataModel() {
		return dataModel;
	}

	/**
	 * The key-set model must be an IncrementalKeySetModel, or this cast throws ClassCastException.
	 */
	public void setDataModel(NodeDataModel dataModel) {
		this.dataModel = dataModel;
		((IncrementalKeySetModel)getKeySetModel()).setDataModel(dataModel);
	}

	/**
	 * An empty model also counts as all selected, since 0 equals 0.
	 */
	public boolean isAllSelected() {
		return getKeySetModel().getSelectedCount() == getKeySetModel().getSize();
	}
}
