/*
 * Grid view contract on top of the filter view: exposes the key-set model, its grid model, the
 * column property identities and a repaint request.
 */
package edu.cmu.casos.gui.keyset.view;

import edu.cmu.casos.gui.keyset.model.KeySetGridModel;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.List;

public interface IKeySetGridView<ItemType> extends IKeySetFilterView<ItemType> {
	
	KeySetModel<ItemType> getKeySetModel();

	List<IPropertyIdentity> getColumnNames();

	KeySetGridModel<ItemType> getKeySetGridModel();
	
	public void repaint();

}
