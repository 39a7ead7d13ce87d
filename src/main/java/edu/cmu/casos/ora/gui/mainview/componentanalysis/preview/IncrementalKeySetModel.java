/*
 * Key-set model base that holds the shared NodeDataModel and ignores property edits. Calls to
 * setPropertyValue therefore never change any value.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.mainview.componentanalysis.NodeDataModel;

/**
 * Disable set property value.
 */
public abstract class IncrementalKeySetModel<Item> extends KeySetModel<Item> {

	protected NodeDataModel dataModel;

	public void setDataModel(NodeDataModel dataModel) {
		this.dataModel = dataModel;
	}

	@Override
	public void setPropertyValue(Item item, IPropertyIdentity propIdentifier, Object value) {
	}
}
