/*
 * Describes nodesets as table rows keyed by their incremental statistics object, with name, class
 * and numeric size columns.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.measures.incremental.IncrementalNodesetStatistics;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetNodesetModel extends IncrementalKeySetModel<IncrementalNodesetStatistics> {
	public static final KeySetProperty NODESET_NAME = new KeySetProperty("Name");
	public static final KeySetProperty NODESET_TYPE = new KeySetProperty("Class");
	public static final KeySetProperty SIZE = new KeySetProperty("Size", IPropertyIdentity.Type.NUMBER);
	
	@Override
	public List<IPropertyIdentity> getPropertyNames() {
		List list = new ArrayList();
		list.add(NODESET_NAME);
		list.add(NODESET_TYPE);
		list.add(SIZE);
		return list;
	}

	@Override
	public String getPropertyValue(IncrementalNodesetStatistics nodesetStats, IPropertyIdentity property) {
		if (property == NODESET_NAME) return nodesetStats.getId();
		else if (property == NODESET_TYPE) return nodesetStats.getType().toString();
		else if (property == SIZE) return String.valueOf(nodesetStats.getSize());
		else return null;
	}
}
