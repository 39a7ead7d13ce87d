/*
 * Tracks each node's weighted degree and edge count for one graph: out-degree over the source
 * nodeset and in-degree over the target nodeset. The arrays are sized once at construction, so
 * indices must stay within the nodeset sizes at that moment.
 */
package edu.cmu.casos.measures.incremental;

public class IncrementalNodeDegree {
	private final IncrementalNodesetStatistics sourceNodesetStats;
	private final IncrementalNodesetStatistics targetNodesetStats;
	
	private float[] inDegree;
	private int[] inDegreeCount;
	private float[] outDegree;
	private int[] outDegreeCount;


	public IncrementalNodeDegree(IncrementalNodesetStatistics sourceNodesetStats, IncrementalNodesetStatistics targetNodesetStats) {
		this.sourceNodesetStats = sourceNodesetStats;
		outDegree = new float[sourceNodesetStats.getSize()];
		outDegreeCount = new int[sourceNodesetStats.getSize()];
		this.targetNodesetStats = targetNodesetStats;
		inDegree = new float[targetNodesetStats.getSize()];
		inDegreeCount = new int[targetNodesetStats.getSize()];
	}
	
	public void addEdge(String sourceId, String targetId, float weight) throws Exception {
		addEdge(sourceNodesetStats.getNodeIndex(sourceId), targetNodesetStats.getNodeIndex(targetId), weight);
	}

	/**
	 * Adds the weight to both sides and one to both counts; in a unimodal graph a self-loop raises
	 * the same node's in- and out-degree. An index of -1 or past the arrays throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void addEdge(int sourceIndex, int targetIndex, float weight) throws Exception {
		inDegree[targetIndex] += weight;
		inDegreeCount[targetIndex]++;
		outDegree[sourceIndex] += weight;
		outDegreeCount[sourceIndex]++;
	}

	/**
	 * Returns the array itself, so it keeps reflecting later edges.
	 */
	public float[] getInDegree() {
		return inDegree;
	}
	public int[] getInDegreeCount() {
		return inDegreeCount;
	}

	public float[] getOutDegree() {
		return outDegree;
	}
	public int[] getOutDegreeCount() {
		return outDegreeCount;
	}
	

}
