/*
 * Shows graph components as table rows keyed by component index, with one numeric column: the
 * component's size, read from the inherited dataModel.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetComponentModel extends IncrementalKeySetModel<Integer> {
	public static final KeySetProperty SIZE = new KeySetProperty("Component Size", IPropertyIdentity.Type.NUMBER);
	
	@Override
	public List<IPropertyIdentity> getPropertyNames() {
		List list = new ArrayList();
		list.add(SIZE);
		return list;
	}

	@Override
	public String getPropertyValue(Integer key, IPropertyIdentity property) {
		// Properties are matched by reference to the static constant. Any other property gives an
		// empty cell.
		if (property == SIZE) return String.valueOf(dataModel.getComponentSize(key));
		return "";
	}
}
