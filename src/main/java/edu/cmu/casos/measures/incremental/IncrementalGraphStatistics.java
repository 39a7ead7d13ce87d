/*
 * Accumulates edge statistics for one graph between a source and a target nodeset, one edge at a
 * time. Each addEdge call checks the indices and normalises the weight. It then drops disallowed
 * self-loops and one copy of mirrored undirected edges. Surviving edges feed this graph's
 * union-find, its per-node degree arrays and its diagonal and non-diagonal weight statistics. The
 * degree arrays and the union-find are sized from the nodeset sizes at construction, so nodes
 * added afterwards have no slots. The graph counts as unimodal exactly when both sides are the
 * same nodeset object.
 */
package edu.cmu.casos.measures.incremental;

import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;

public class IncrementalGraphStatistics implements Comparable<IncrementalGraphStatistics> {
	private final String id;
	
	private final GraphEdgeTraits edgeTraits;
	private final IncrementalNodesetStatistics sourceNodesetStats;
	private final IncrementalNodesetStatistics targetNodesetStats;
	
	private IncrementalConnectedComponents connectedComponents;
	private IncrementalNodeDegree nodeDegree;
	private IncrementalEdgeStatistics edgeStatistics;
	
	/**
	 * When true, an undirected unimodal listing holds each edge once, so ignoreEdge keeps both
	 * orientations.
	 */
	private boolean undirectedCompressed = false;
	/**
	 * Read only in addEdge; turning it off skips the union step while degrees and weight
	 * statistics still update.
	 */
	private boolean computeComponents = true;
	
	public IncrementalGraphStatistics(String id, 
									  IncrementalNodesetStatistics sourceNodesetStats,
									  IncrementalNodesetStatistics targetNodesetStats,
									  GraphEdgeTraits edgeTraits) {
		this.id = id;
		this.edgeTraits = edgeTraits;
		this.sourceNodesetStats = sourceNodesetStats;
		this.targetNodesetStats = targetNodesetStats;
		// A unimodal graph needs one slot per node; a bimodal one puts target nodes after source
		// nodes, so source size 3 and target size 4 gives 7 slots.
		if (sourceNodesetStats == targetNodesetStats) {
			connectedComponents = new IncrementalConnectedComponents(sourceNodesetStats.getSize());
		} else {
			connectedComponents = new IncrementalConnectedComponents(sourceNodesetStats.getSize() + targetNodesetStats.getSize());
		}
		edgeStatistics = new IncrementalEdgeStatistics();
		nodeDegree = new IncrementalNodeDegree(sourceNodesetStats, targetNodesetStats);
	}

	public String getId() {
		return id;
	}
	
	public boolean isUnimodal() {
		return sourceNodesetStats == targetNodesetStats;
	}
	public boolean isBimodal() {
		return ! isUnimodal();
	}
	
	public GraphEdgeTraits getEdgeTraits() {
		return edgeTraits;
	}

	public boolean isComputeComponents() {
		return computeComponents;
	}
	public void setComputeComponents(boolean computeComponents) {
		this.computeComponents = computeComponents;
	}
	
	public boolean isUndirectedCompressed() {
		return undirectedCompressed;
	}
	public void setUndirectedCompressed(boolean undirectedCompressed) {
		this.undirectedCompressed = undirectedCompressed;
	}

	public IncrementalNodesetStatistics getSourceNodesetStats() {
		return sourceNodesetStats;
	}

	public IncrementalNodesetStatistics getTargetNodesetStats() {
		return targetNodesetStats;
	}

	public void addEdge(int sourceIndex, int targetIndex, float weight) throws Exception {
		// An index of -1 is treated as a node the nodeset does not hold; the id overload passes
		// getNodeIndex results straight through.
		if (sourceIndex == -1) {
			throw new Exception("Source nodeset " + sourceNodesetStats.getId() + " does not contain a node index: " + sourceIndex);
		}
		if (targetIndex == -1) {
			throw new Exception("Target nodeset " + targetNodesetStats.getId() + " does not contain a node index: " + targetIndex);
		}	
		// Unweighted graphs count every edge as 1.0, whatever weight was given.
		float edgeWeight = edgeTraits.weighted ? weight : 1.0f;
		// A self-loop exists only in a unimodal graph; when allowed it is recorded as diagonal,
		// then still reaches components and degrees but skips the non-diagonal statistics below.
		if (isUnimodal() && sourceIndex == targetIndex) {
			if (! edgeTraits.allowSelfLoops) {
				return;
			}
			edgeStatistics.getDiagonal().add(edgeWeight);
		}
		
		if (ignoreEdge(sourceIndex,targetIndex)) {
			return;
		}
		if (isComputeComponents()) {
			if (isUnimodal()) {
				connectedComponents.union(sourceIndex, targetIndex);
			} else {
				// Target node t lives at sourceSize + t, matching the constructor's layout; with
				// source size 3, target 1 maps to slot 4.
				connectedComponents.union(sourceIndex, sourceNodesetStats.getSize() + targetIndex);
			}
		}
		nodeDegree.addEdge(sourceIndex, targetIndex, edgeWeight);
		if (isBimodal() || (sourceIndex != targetIndex)) {				
			edgeStatistics.getNonDiagonal().add(edgeWeight);
		}
	}
	
	public void addEdge(String sourceId, String targetId, float weight) throws Exception {
		addEdge(sourceNodesetStats.getNodeIndex(sourceId), targetNodesetStats.getNodeIndex(targetId), weight);
	}

	
	/**
	 * Returns true for the half of a mirrored undirected listing with source index below target
	 * index; directed, compressed or bimodal input keeps every edge.
	 */
	private boolean ignoreEdge(int sourceIndex, int targetIndex) {
		// undirected graphs that are not compressed list each edge in both directions; keep only one
		if (edgeTraits.directed || undirectedCompressed || isBimodal()) {
			return false;
		} 
		// For a mirrored pair (2,5) and (5,2), (2,5) is dropped and (5,2) kept; self-loops have
		// equal indices and are never dropped here.
		return sourceIndex < targetIndex;
	}

	public IncrementalConnectedComponents getConnectedComponents() {
		return connectedComponents;
	}

	public IncrementalNodeDegree getNodeDegree() {
		return nodeDegree;
	}

	public IncrementalEdgeStatistics getEdgeValueStatistics() {
		return edgeStatistics;
	}
	
	public double getDensity() {
		// The maximum is not checked: if it is 0, double division gives NaN with no edges or
		// Infinity otherwise.
		return ((double) getEdgeCount()) / getMaximumEdgeCount();
	}
	
	public long getEdgeCount() {
		return edgeStatistics.getAll().getCount();
	}

	public long getMaximumEdgeCount() {
		return GraphMeasures.maximumEdgeCount(isUnimodal(), edgeTraits, sourceNodesetStats.getSize(), targetNodesetStats.getSize());
	}
	
	@Override
	public String toString() {
		return getId();
	}

	@Override
	public int compareTo(IncrementalGraphStatistics statistics) {
		return id.compareTo(statistics.id);
	}
}
