/*
 * Presents one node's values of a nodeset-wide property as an IProperty. Each read or write looks
 * up the node's index in the nodeset by its id, then acts on that slot of the shared property.
 * When the index is negative, writes do nothing and reads return the empty list or null.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import java.util.List;

/** This class maps a property from the large scale nodeset onto a specific node.
 * Implements IProperty */
class NodePropertyImpl implements IProperty {
	final Nodeset nodeset;
	final String nodeId;
	final LargeScaleProperty property;
	
	NodePropertyImpl(Nodeset ns, String node, LargeScaleProperty p) {
		this.nodeset = ns;
		this.nodeId = node;
		this.property = p;
	}
	
	public IPropertyIdentity getIdentity() {
		return property.getIdentity();
	}
	
	/**
	 * The name is the id of the property's identity.
	 */
	public String getName() {
		return getIdentity().getId();
	}
	
	public void addValue(String o) {
		int idx = nodeset.getNodeIndex(nodeId);
		if (idx >=0) {
			property.addValue(idx,o);
		}
	}
	
	public void setValue(String o) {
		int idx = nodeset.getNodeIndex(nodeId);
		if (idx >=0) {
			// Clearing first makes the given value replace any earlier values for this node,
			// instead of being appended.
			property.clearValues(idx);
			property.addValue(idx,o);
		}
	}
	
	public List<String> getValues() {
		int idx = nodeset.getNodeIndex(nodeId);
		if (idx >=0) {
			return property.getStringValues(idx);
		}
		return LargeScaleProperty.EMPTY_STRING_LIST;
	}
	
	public String getValue() {
		int idx = nodeset.getNodeIndex(nodeId);
		if (idx >=0) {
			List<String> values = property.getStringValues(idx);
			// Only the first stored value is returned, and null when the node has none.
			return (values != null && values.size() > 0) ? values.get(0)
					: null;
		}
		return null;
	}
	
	public void removeValue(String o) {
		int idx = nodeset.getNodeIndex(nodeId);
		if (idx >=0) {
			property.removeValue(idx, o);
		}
	}
	public void clearValues() {
		int idx = nodeset.getNodeIndex(nodeId);
		if (idx >=0) {
			property.clearValues(idx);
		}
	}

	public int size() {
		// A null list counts as zero values.
		List<String> objs = getValues();
		return objs == null ? 0 : objs.size();
	}
	
	

}
