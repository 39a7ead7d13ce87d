/*
 * Holds the merge settings that MergeAlgorithm reads and changes; a new instance starts with both
 * flags true.
 */
package edu.cmu.casos.algorithms.metamatrix.merge;

/**
 * Representation of the defaults for merge parameters.
 */
public class MergeAlgorithmParameters
{
	public MergeValueRules attributeValueRules = new MergeValueRules();
	public final MergeEdges.Options edgeMergeOptions = new MergeEdges.Options();
	public boolean createMergeAlias = true;
	public boolean createMergeNodeCount = true;
}
