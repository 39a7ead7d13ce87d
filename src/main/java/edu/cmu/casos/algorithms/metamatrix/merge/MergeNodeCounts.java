package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.OraPropertyIdentity;

import java.util.Arrays;

/**
 * Numbers of nodes already merged into the source and target nodes, read before a merge.
 */
public class MergeNodeCounts
{
	public final int source;
	public final int target;
	public MergeNodeCounts(Nodeset sourceNodeset, String sourceNodeId,
			Nodeset targetNodeset, String targetNodeId, boolean targetCreated)
	{
		source = getMergeCount(sourceNodeset, sourceNodeId);
		// A freshly created target contributes nothing to the count.
		target = (targetCreated) ? 0 : getMergeCount(targetNodeset, targetNodeId);
	}

	public int getMergeCount(Nodeset nodeset, String name)
	{
		LargeScaleProperty propMergeCount = nodeset.getNodeProperty(OraPropertyIdentity.MERGE_COUNT.getId());
		int index = nodeset.getNodeIndex(name);
		// A node that is not present counts as zero; a present node without a stored count counts
		// as one, itself.
		if (index == -1) {
			return 0;
		} else {
			if (propMergeCount == null) {
				return 1;
			} else if (propMergeCount.hasValue(index)) {
				return (int)propMergeCount.getNumberValue(index);
			} else {
				return 1;
			}
		}
	}

	/**
	 * Sets the count for number of nodes that have been merged into a node.
	 *
	 * @param nodeset			Nodeset to set the count on.
	 * @param index				Index of node to set count on.
	 * @param nodeMergeCount	Count to set.
	 * @return					True if able to set the value.
	 */
	public static boolean setMergeNodeCount(Nodeset nodeset, int index, int nodeMergeCount)
	{
		IPropertyIdentity identity = OraPropertyIdentity.MERGE_COUNT.asPropertyIdentity();
		LargeScaleProperty property = nodeset.getNodeProperty(identity.getId());
		if (property == null) {
			try {
				property = nodeset.getOrCreateNodeProperty(identity);
				// When the property is first created, every node starts at one, so existing nodes
				// keep the default count.
				float[] values = new float[nodeset.size()];
				Arrays.fill(values, 1);
				property.setNumberValues(values);
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		property.setNumberValue(index, nodeMergeCount);
		return true;
	}
}
