/*
 * Exposes one node's value of a nodeset-wide measure as an IMeasure. It stores only the node id
 * and looks up the node's current index in the nodeset on each read.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleMeasure;

/** This class maps a measure from the large scale nodeset onto a specific node */
class NodeMeasureImpl implements IMeasure {
	final Nodeset nodeset;
	final String nodeId;
	final LargeScaleMeasure measure;
	
	NodeMeasureImpl(Nodeset ns, String node, LargeScaleMeasure m) {
		this.nodeset = ns;
		this.nodeId = node;
		this.measure = m;
	}
	
	/**
	 * Only the measure identities are compared, so wrappers for different nodes of the same
	 * measure compare as equal.
	 */
	public int compareTo(IMeasure o) {
		return measure.getIdentity().compareTo(o.getIdentity());
	} 
	
	public IMeasureIdentity getIdentity() {
		return measure.getIdentity();
	}
	
	public Float getValue() {
		Float obj = null;
		// A negative index means the id was not found in the nodeset, and the result is then null.
		int idx = nodeset.getNodeIndex(nodeId);
		if (idx >=0) {
			obj = measure.getValue(idx);
		}
		return obj;
	}
}
