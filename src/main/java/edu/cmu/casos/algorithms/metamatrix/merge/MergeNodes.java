/*
 * Checks that every named node belongs to one nodeset, merges them all into a target node through
 * a MergeAlgorithm and, when a change list manager is present, records one merge per source name.
 * The status log is read from that algorithm after its list merge.
 */
package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.automap.ChangeListManager;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.List;

public class MergeNodes
{
	private final ChangeListManager changeListManager;
	private final MergeAlgorithm mergeAlgorithm = new MergeAlgorithm();

	public MergeNodes(ChangeListManager changeListManager)
	{
		this.changeListManager = changeListManager;
		mergeAlgorithm.setMergeSelfLoops(true);
	}

	public MergeNodes()
	{
		this(null);
	}

	public void setMergeParameters(MergeAlgorithmParameters mergeParameters)
	{
		// Replaces the whole parameter object, so the self-loop setting made in the constructor
		// gives way to the new object's edge options.
		mergeAlgorithm.setMergeParameters(mergeParameters);
	}

	public boolean run(Nodeset targetNodeset, List<String> sourceNodeNames, String targetNodeName)
	throws Exception
	{
		if ((sourceNodeNames == null) || sourceNodeNames.isEmpty()) {
			throw new IllegalArgumentException("No nodes were specified to merge.");
		}

		if (!checkValidNodes(targetNodeset, sourceNodeNames)) {
			throw new IllegalArgumentException("The nodes must all be from the nodeset: "+targetNodeset);
		}

		// A false result skips the change list, so nothing is recorded for a merge that did not
		// complete.
		if (!mergeAlgorithm.run(targetNodeset, sourceNodeNames, targetNodeName)) return false;
		if (changeListManager != null) {
			// record each merge in the change list
			for (String sourceNodeName : sourceNodeNames) {
				changeListManager.addMerge(targetNodeset, sourceNodeName, targetNodeset, targetNodeName);
			}
		}
		return true;
	}

	/**
	 * Gets the merge status log.
	 *
	 * This will be null until run(Nodeset, List, String) has been invoked.
	 *
	 * @return the merge status log
	 */
	public MergeStatusLog getMergeStatusLog()
	{
		return mergeAlgorithm.getMergeStatusLog();
	}

	private boolean checkValidNodes(Nodeset nodeset, List<String> nodeNames)
	{
		for (String nodeName : nodeNames) {
			if (!nodeset.containsNode(nodeName)) {
				return false;
			}
		}
		return true;
	}
}
