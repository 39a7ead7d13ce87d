/*
 * Collects incremental statistics for a set of nodesets and graphs, keyed by id, and combines them
 * into overall measures. Builders call setCurrentNodeset and addNode, then setCurrentGraph and
 * addEdge; each add method acts on whichever nodeset or graph was last selected. A graph should be
 * registered only after its nodesets are filled, since its statistics size their arrays at that
 * moment. Overall measures share one global index space, where a node's index is the summed size
 * of earlier listed nodesets plus its local index.
 */
package edu.cmu.casos.measures.incremental;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IncrementalMetaMatrixStatistics {
	/**
	 * Used only by the GraphInfo overload of setCurrentGraph, so graphs registered that way share
	 * these traits.
	 */
	private final GraphEdgeTraits DEFAULT_EDGE_TRAITS = new GraphEdgeTraits();
	private String id;
	private Date date;
	private String filename;

	
	private IncrementalNodesetStatistics nodesetStatistics;
	
	private IncrementalGraphStatistics graphStatistics;

	private final Map<String,IncrementalNodesetStatistics> nodesetStatisticsMap = new HashMap<String,IncrementalNodesetStatistics>();
	private final Map<String,IncrementalGraphStatistics> graphStatisticsMap = new HashMap<String,IncrementalGraphStatistics>();
	/**
	 * Registration order fixes each nodeset's block in the global index space; the map alone has
	 * no order.
	 */
	private final List<IncrementalNodesetStatistics> nodesetStatisticsList = new ArrayList<IncrementalNodesetStatistics>();
	
	/**
	 * Copied into a graph only when setCurrentGraph creates it, so later changes leave existing
	 * graphs as they were.
	 */
	private boolean computeComponents = true;
	private boolean computeOverall = true;
	
	public IncrementalMetaMatrixStatistics() {
	}
	public IncrementalMetaMatrixStatistics(MetaMatrix matrix) throws Exception {
		this(matrix.getNodesets(), matrix.getGraphs());
	}

	public IncrementalMetaMatrixStatistics(Graph graph) throws Exception {
		// For a unimodal graph the same nodeset is listed twice; the second setCurrentNodeset
		// finds it in the map, so it is registered once.
		this(Arrays.asList(graph.getSourceNodeset(), graph.getTargetNodeset()), Arrays.asList(graph));
	}
	
	
	public boolean isComputeComponents() {
		return computeComponents;
	}
	public void setComputeComponents(boolean computeComponents) {
		this.computeComponents = computeComponents;
	}
	
	public boolean isComputeOverall() {
		return computeOverall;
	}
	public void setComputeOverall(boolean computeOverall) {
		this.computeOverall = computeOverall;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getId() {
		return id;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public String getFilename() { return filename; }
	public void setFilename(String filename) { this.filename = filename; }
	
	public IncrementalMetaMatrixStatistics(Collection<Nodeset> nodesets, Collection<Graph> graphs) throws Exception {
		for (Nodeset nodeset: nodesets) {
			// All nodesets are registered first, so every graph below finds both of its nodesets.
			setCurrentNodeset(nodeset);
		}
		
		for (final Graph graph: graphs) {
			// The graph becomes current before its edges are replayed, so the callback's addEdge
			// lands in it; the false flag lets ignoreEdge drop one copy of each mirrored
			// undirected pair.
			setCurrentGraph(graph.getId(), graph.getSourceNodeset().getId(), graph.getTargetNodeset().getId(), graph.getEdgeTraits(), false);
			graph.forEachEdge(new Graph.IForEachEdge() {
				@Override
				public boolean edge(int sourceIndex, int targetIndex, float weight) {
					try {
						IncrementalMetaMatrixStatistics.this.addEdge(sourceIndex, targetIndex, weight);
					} catch (Exception e) {
						e.printStackTrace();
						return false;
					}
					return true;
				}
			});
		}
	}
	public IncrementalNodesetStatistics setCurrentNodeset(String id, NodesetType type) {
		// An existing id is returned unchanged, so the type given here applies only when the
		// nodeset is first created.
		nodesetStatistics = nodesetStatisticsMap.get(id);
		if (nodesetStatistics == null) {
			nodesetStatistics = new IncrementalNodesetStatistics(id);
			nodesetStatistics.setType(type);
			nodesetStatisticsMap.put(id, nodesetStatistics);
			nodesetStatisticsList.add(nodesetStatistics);
		}
		return nodesetStatistics;
	}
	
	public IncrementalNodesetStatistics setCurrentNodeset(Nodeset nodeset) {
		// If the id is already registered, the passed Nodeset is not adopted and the earlier
		// statistics become current.
		nodesetStatistics = nodesetStatisticsMap.get(nodeset.getId());
		if (nodesetStatistics == null) {
			nodesetStatistics = new IncrementalNodesetStatistics(nodeset);
			nodesetStatisticsMap.put(nodeset.getId(), nodesetStatistics);
			nodesetStatisticsList.add(nodesetStatistics);
		}
		return nodesetStatistics;
	}
	
	public IncrementalNodesetStatistics setCurrentNodeset(NodesetInfo info) {
		return setCurrentNodeset(info.id, info.type);
	}

	public IncrementalGraphStatistics setCurrentGraph(String id, String sourceId, String targetId, GraphEdgeTraits traits, boolean undirectedCompressed) throws Exception {
		// A known id returns the existing graph, ignoring the new traits and compressed flag. If a
		// nodeset is missing below, the current graph stays null from this lookup, so later
		// addEdge calls fail with "No graph has been set.".
		graphStatistics = graphStatisticsMap.get(id);
		if (graphStatistics == null) {
			IncrementalNodesetStatistics sourceStats = nodesetStatisticsMap.get(sourceId);
			if (sourceStats == null) {
				throw new Exception("Source nodeset does not exist " + sourceId);
			}
			IncrementalNodesetStatistics targetStats = nodesetStatisticsMap.get(targetId);
			if (targetStats == null) {
				throw new Exception("Target nodeset does not exist " + targetId);
			}
			graphStatistics = new IncrementalGraphStatistics(id, sourceStats, targetStats, traits);
			graphStatistics.setUndirectedCompressed(undirectedCompressed);
			graphStatisticsMap.put(id, graphStatistics);
			graphStatistics.setComputeComponents(isComputeComponents());
		}
		return graphStatistics;
	}
	
	public IncrementalGraphStatistics setCurrentGraph(GraphInfo info) throws Exception {
		return setCurrentGraph(info.id, info.sourceNodeset.id, info.targetNodeset.id, DEFAULT_EDGE_TRAITS, false);
	}
	
	public void addNode(String nodeId) throws Exception {
		if (nodesetStatistics == null) {
			throw new Exception("No nodeset has been set.");
		}
		nodesetStatistics.addNode(nodeId);
	}
	
	public void addNode(NodesetInfo info, String nodeId) {
		setCurrentNodeset(info);
		// The exception is printed rather than thrown, so this overload never reports failure to
		// its caller.
		try {
			addNode(nodeId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addEdge(String sourceId, String targetId, float weight) throws Exception {
		if (graphStatistics == null) {
			throw new Exception("No graph has been set.");
		}
		graphStatistics.addEdge(sourceId, targetId, weight);
	}
	public void addEdge(int sourceIndex, int targetIndex, float weight) throws Exception {
		if (graphStatistics == null) {
			throw new Exception("No graph has been set.");
		}
		graphStatistics.addEdge(sourceIndex, targetIndex, weight);
	}

	public void addEdge(GraphInfo info, String sourceId, String targetId, float weight) {
		try {
			// Graphs registered through GraphInfo take DEFAULT_EDGE_TRAITS and an uncompressed
			// listing; any failure is printed, not thrown.
			setCurrentGraph(info);
			addEdge(sourceId, targetId, weight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Map<String, IncrementalNodesetStatistics> getNodesetStatisticsMap() {
		return nodesetStatisticsMap;
	}
	
	public List<IncrementalNodesetStatistics> getNodesetStatisticsList() {
		return nodesetStatisticsList;
	}
	
	public Map<String, IncrementalGraphStatistics> getGraphStatisticsMap() {
		return graphStatisticsMap;
	}
	
	public int getOverallNodeCount() {
		// Sums current sizes; this is the length of every global array built below.
		int nodeCount = 0;
		for (IncrementalNodesetStatistics nodesetStats: nodesetStatisticsList) {
			nodeCount += nodesetStats.getSize();
		}
		return nodeCount;
	}

	public double getOverallDensity() {
		// Pools edges and maxima rather than averaging per-graph densities: graphs with 3 of 6 and
		// 1 of 4 edges give 4/10 = 0.4, not 0.375. Returns 0 when no graph allows any edge,
		// including when none are registered.
		double maximumSum = 0;
		double edgeSum = 0;
		
		for (IncrementalGraphStatistics graphStats: graphStatisticsMap.values()) {
			edgeSum += graphStats.getEdgeCount();
			maximumSum += graphStats.getMaximumEdgeCount();
		}
		
		return maximumSum > 0 ? edgeSum / maximumSum : 0;
	}
	
	public IncrementalStatistics getOverallEdgeStatistics() {
		// With no graphs the merged result is empty, so its count is 0 and min and max read as 0.
		IncrementalStatistics result = new IncrementalStatistics();
		for (IncrementalGraphStatistics graphStats: graphStatisticsMap.values()) {
			result.add(graphStats.getEdgeValueStatistics().getAll());
		}
		return result;
	}
	
	public IncrementalStatistics getOverallNonDiagonalEdgeStatistics() {
		IncrementalStatistics result = new IncrementalStatistics();
		for (IncrementalGraphStatistics graphStats: graphStatisticsMap.values()) {
			result.add(graphStats.getEdgeValueStatistics().getNonDiagonal());
		}
		return result;
	}
	
	public IncrementalStatistics getOverallDiagonalEdgeStatistics() {
		IncrementalStatistics result = new IncrementalStatistics();
		for (IncrementalGraphStatistics graphStats: graphStatisticsMap.values()) {
			result.add(graphStats.getEdgeValueStatistics().getDiagonal());
		}
		return result;
	}

	
	
	/**
	 * Uses the nodeset's local indices, not the global space. A unimodal directed graph adds both
	 * out- and in-degree to each node. Returns null for an unknown nodeset id.
	 */
	public float[] getTotalDegree(String nodesetId, boolean weighted) {
		IncrementalNodesetStatistics nodesetStats = nodesetStatisticsMap.get(nodesetId);
		if (nodesetStats == null) {
			return null;
		}
		float[] degrees = new float[nodesetStats.getSize()];
		for(IncrementalGraphStatistics graphStats: graphStatisticsMap.values()) {
			if (graphStats.getSourceNodesetStats() == nodesetStats) {
				if (weighted) {
					addToOverall(degrees, graphStats.getNodeDegree().getOutDegree(), 0);					
				} else {
					addToOverall(degrees, graphStats.getNodeDegree().getOutDegreeCount(), 0);
				}
			}
			// In-degree is added for directed and bimodal graphs, since a unimodal undirected edge
			// was already counted through the source side.
			if ((graphStats.getEdgeTraits().directed || graphStats.isBimodal()) && graphStats.getTargetNodesetStats() == nodesetStats) {
				if (weighted) {
					addToOverall(degrees, graphStats.getNodeDegree().getInDegree(), 0);					
				} else {
					addToOverall(degrees, graphStats.getNodeDegree().getInDegreeCount(), 0);
				}
			}
		}
		return degrees;
	}
	
	public float[] getInDegree(Collection<String> graphIds, boolean weighted) {
		// In-degrees go in at the target nodeset's offset, so graphs into the same nodeset sum per
		// node. Every id must be registered, or graphStats is null below.
		float[] degrees = new float[getOverallNodeCount()];
		for (String graphId: graphIds) {
			IncrementalGraphStatistics graphStats = graphStatisticsMap.get(graphId);			
			int startingIndex = getStartingIndex(graphStats.getTargetNodesetStats());
			IncrementalNodeDegree nodeDegree = graphStats.getNodeDegree();
			if (weighted) {
				addToOverall(degrees, nodeDegree.getInDegree(), startingIndex);
			} else {
				addToOverall(degrees, nodeDegree.getInDegreeCount(), startingIndex);
			}
		}
		return degrees;
	}
	
	/**
	 * Adds values element-wise into totals from startingIndex on; totals needs room for
	 * startingIndex plus values.length entries.
	 */
	private void addToOverall(float[] totals, int[] values, int startingIndex) {
		for (int i=0; i<values.length; ++i) {
			totals[startingIndex+i] += values[i];
		}
	}

	private void addToOverall(float[] totals, float[] values, int startingIndex) {
		for (int i=0; i<values.length; ++i) {
			totals[startingIndex+i] += values[i];
		}
	}
	
	
	public float[] getOutDegree(Collection<String> graphIds, boolean weighted) {
		// Same layout as getInDegree, offset by the source nodeset instead.
		float[] degrees = new float[getOverallNodeCount()];
		for (String graphId: graphIds) {
			IncrementalGraphStatistics graphStats = graphStatisticsMap.get(graphId);			
			int startingIndex = getStartingIndex(graphStats.getSourceNodesetStats());
			IncrementalNodeDegree nodeDegree = graphStats.getNodeDegree();
			if (weighted) {
				addToOverall(degrees, nodeDegree.getOutDegree(), startingIndex);
			} else {
				addToOverall(degrees, nodeDegree.getOutDegreeCount(), startingIndex);
			}
		}
		return degrees;
	}


	public IncrementalConnectedComponents getComponents(Collection<String> graphIds) {
		// Replays each chosen graph's parent array in the global space: every local index is
		// unioned with its parent entry. Nodes linked in one graph are thereby linked here, and
		// nodesets shared between graphs join their components.
		IncrementalConnectedComponents components = new IncrementalConnectedComponents(getOverallNodeCount());
		for (String graphId: graphIds) {
			IncrementalGraphStatistics graphStats = graphStatisticsMap.get(graphId);
			IncrementalNodesetStatistics sourceNodesetStats = graphStats.getSourceNodesetStats();		
			int startingIndex = getStartingIndex(sourceNodesetStats);
			int size = sourceNodesetStats.getSize();
			int targetStartingIndex = getStartingIndex(graphStats.getTargetNodesetStats());
			int[] parent = graphStats.getConnectedComponents().getParent();
			// Source and target are the same nodeset here, so both offsets are equal.
			if (graphStats.isUnimodal()) {
				for (int i=0;i<parent.length;++i) {
					components.union(startingIndex+i, targetStartingIndex+parent[i]);
				}
			} else {
				// bimodal components index source nodes first, then target nodes offset by the source size
				for (int i=0;i<parent.length;++i) {
					int node;
					// With source size 3, local index 1 becomes startingIndex+1 and local 4
					// becomes target node 1 at targetStartingIndex+1; the parent entry is mapped
					// the same way.
					if (i < size) {
						node = startingIndex + i;
					} else {
						node = targetStartingIndex + (i-size);
					}
					int parentIndex = parent[i];
					int parentNode;
					if (parentIndex < size) {
						parentNode = startingIndex + parentIndex;
					} else {
						parentNode = targetStartingIndex + (parentIndex-size);						
					}
					components.union(node, parentNode);
				}
				
			}
		}
		return components;
	}

	public IncrementalConnectedComponents getOverallComponents() {
		return getComponents(graphStatisticsMap.keySet());
	}

	private int getStartingIndex(IncrementalNodesetStatistics nodesetStats) {
		// With nodesets of sizes 4, 3 and 5 in list order, the second starts at 4 and the third at
		// 7. A nodeset not in the list gets the total size.
		int index = 0;
		for(IncrementalNodesetStatistics listed: nodesetStatisticsList) {
			if (listed == nodesetStats) {
				break;
			}
			index += listed.getSize();
		}
		return index;
	}


}
