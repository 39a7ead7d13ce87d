/*
 * Describes individual nodes as table rows keyed by an integer node index. Every cell is looked up
 * through the inherited dataModel using that index: node id, nodeset class and id, degree,
 * component number and component size. The last three columns are typed as category numbers.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.gui.keyset.model.KeySetProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetNodeModel extends IncrementalKeySetModel<Integer> {
	public static final KeySetProperty NODE_NAME = new KeySetProperty("Node ID");
	public static final KeySetProperty NODESET_TYPE = new KeySetProperty("Nodeset Class");
	public static final KeySetProperty NODESET_NAME = new KeySetProperty("Nodeset ID");
	public static final KeySetProperty TOTAL_DEGREE = new KeySetProperty("Degree", IPropertyIdentity.Type.CATEGORY_NUMBER);
	public static final KeySetProperty COMPONENT = new KeySetProperty("Component", IPropertyIdentity.Type.CATEGORY_NUMBER);
	public static final KeySetProperty COMPONENT_SIZE = new KeySetProperty("Component Size", IPropertyIdentity.Type.CATEGORY_NUMBER);

	public KeySetNodeModel() {
	}

	@Override
	public List<IPropertyIdentity> getPropertyNames() {
		List list = new ArrayList();
		list.add(NODE_NAME);
		list.add(NODESET_TYPE);
		list.add(NODESET_NAME);
		list.add(TOTAL_DEGREE);
		list.add(COMPONENT);
		list.add(COMPONENT_SIZE);
		return list;
	}

	@Override
	public String getPropertyValue(Integer key, IPropertyIdentity property) {
		if (property == NODE_NAME) return dataModel.getNodeId(key);
		else if (property == NODESET_NAME) return dataModel.getNodesetId(key);
		else if (property == NODESET_TYPE) return dataModel.getNodesetType(key);
		else if (property == TOTAL_DEGREE) return String.valueOf((int)dataModel.getDegree(key));
		else if (property == COMPONENT) {
			int componentIndex  = dataModel.getNodeComponent(key);
			// An index of -1 means the node has no component, and the cell is left null. Otherwise
			// the zero-based index is shown one-based, so component 0 displays as "1".
			return componentIndex == -1 ? null : String.valueOf(componentIndex + 1);
		}
		else if (property == COMPONENT_SIZE) return String.valueOf(dataModel.getNodeComponentSize(key));
		// Reached for any property other than the six constants above.
		return null;
	}
}
