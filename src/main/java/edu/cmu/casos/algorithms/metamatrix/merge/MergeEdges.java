package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlUtils;

import java.util.List;

/**
 * Combines edges of one node into another across the graphs of a metamatrix, creating target
 * graphs only when a value is written.
 */
public class MergeEdges
{
	/**
	 * Combines the values in one row of a graph into a row of the target graph.
	 *
	 * The target nodesets of both graphs must be the same, so that the Nth element of the
	 * target row is combined with the Nth element of the source row.
	 *
	 * @param sourceGraph		The graph to read from
	 * @param sourceRowIndex	The source (from) row
	 * @param targetGraphInfo	Information about the graph to put the row in.
	 * @param targetRowIndex	The target (to) row that accumulates the values
	 * @param valueRule			The rule used to combine values
	 * @param mergeSelfLoops	False to skip the loop of the source node in square graphs
	 */
	static void combineRows(
			Graph sourceGraph, final int sourceRowIndex,
			TargetGraphInfo targetGraphInfo, final int targetRowIndex,
			final EdgeValueRule valueRule,
			final boolean mergeSelfLoops)
	throws Exception
	{
		// Index N of the target row must mean the same node as index N of the source row, so the
		// nodesets must match.
		if (!sourceGraph.getTargetNodeset().getInfo().equals(targetGraphInfo.targetNodeset)) {
			throw new Exception("Target nodesets must match when combining graph rows.");
		}
		// Combining a row into itself within one graph would double its values.
		if (sourceGraph.getInfo().equals(targetGraphInfo) &&
			(sourceRowIndex == targetRowIndex))
		{
			return;
		}

		// Lazily create the graph we're combining into.
		final LazyTargetGraph lazyTargetGraph = new LazyTargetGraph(sourceGraph, targetGraphInfo);
		sourceGraph.forEachAlter(sourceRowIndex, new Graph.IForEachAlter() {
			public boolean alter(int otherIndex, float sourceValue)
			{
				// Only square graphs have a loop entry where the column index equals the row
				// index.
				if (sourceGraph.isSquare() && !mergeSelfLoops && (sourceRowIndex == otherIndex)) {
					return true;
				}

				Graph targetGraph = lazyTargetGraph.getOrCreate();
				float targetValue = targetGraph.getLinkValue(targetRowIndex, otherIndex);
				// Existing target value first and source value second; the column variants pass
				// them in the other order.
				float newValue = EdgeValueRule.apply(valueRule, targetValue, sourceValue);
				targetGraph.setLinkValue(targetRowIndex, otherIndex, newValue);
				return true;
			}
		});
	}

	/**
	 * Combines the values in one row of a graph into a column of the target graph.
	 *
	 * The target nodeset of the source graph and the source nodeset of the target graph
	 * must be the same, so that the Nth element of the target column is combined with
	 * the Nth element of the source row.
	 *
	 * @param sourceGraph		The graph to read from
	 * @param sourceRowIndex	The source (from) row
	 * @param targetGraphInfo	Information about the graph to put the row in.
	 * @param targetColIndex	The target (to) column that accumulates the values
	 * @param valueRule			The rule used to combine values
	 * @param mergeSelfLoops	False to skip the loop of the source node in square graphs
	 */
	static void combineRowToColumn(
			Graph sourceGraph, final int sourceRowIndex,
			TargetGraphInfo targetGraphInfo, final int targetColIndex,
			final EdgeValueRule valueRule,
			final boolean mergeSelfLoops)
	throws Exception
	{
		// Each row entry of the source is written to the target entry whose row index is the same,
		// so both axes must index the same nodeset.
		if (!sourceGraph.getTargetNodeset().getInfo().equals(targetGraphInfo.sourceNodeset)) {
			throw new Exception("Target and Source nodesets must match when combining graph row to column.");
		}

		// No identity check here: the source is read by row and the target written by column, so
		// they never hit the same cells.
		final LazyTargetGraph lazyTargetGraph = new LazyTargetGraph(sourceGraph, targetGraphInfo);
		sourceGraph.forEachAlter(sourceRowIndex, new Graph.IForEachAlter() {
			public boolean alter(int otherIndex, float sourceValue)
			{
				if (sourceGraph.isSquare() && !mergeSelfLoops && (sourceRowIndex == otherIndex)) {
					return true;
				}

				Graph targetGraph = lazyTargetGraph.getOrCreate();
				float targetValue = targetGraph.getLinkValue(otherIndex, targetColIndex);
				float newValue = EdgeValueRule.apply(valueRule, targetValue, sourceValue);
				targetGraph.setLinkValue(otherIndex, targetColIndex, newValue);
				return true;
			}
		});
	}

	/**
	 * Combines the values in one column of a graph into a column of the target graph.
	 *
	 * The source nodesets of both graphs must be the same, so that the Nth element of the
	 * target column is combined with the Nth element of the source column.
	 *
	 * @param graph				The graph to read from
	 * @param sourceColIndex	The source (from) column
	 * @param targetGraphInfo	Information about the graph to put the column in.
	 * @param targetColIndex	The target (to) column that accumulates the values
	 * @param valueRule			The rule used to combine values
	 * @param mergeSelfLoops	False to skip the loop of the source node in square graphs
	 */
	static void combineColumns(
			Graph graph, int sourceColIndex,
			TargetGraphInfo targetGraphInfo, int targetColIndex,
			EdgeValueRule valueRule,
			boolean mergeSelfLoops)
	throws Exception
	{
		if (!graph.getSourceNodeset().getInfo().equals(targetGraphInfo.sourceNodeset)) {
			throw new Exception("Source nodesets must match when combining graph columns.");
		}
		if (graph.getInfo().equals(targetGraphInfo) &&
			(sourceColIndex == targetColIndex))
		{
			return;
		}

		LazyTargetGraph lazyTargetGraph = new LazyTargetGraph(graph, targetGraphInfo);
		// Every row is scanned because columns have no forEachAlter; zero values are skipped so
		// empty graphs are not created.
		for(int rowIndex = 0; rowIndex < graph.getRowCount(); rowIndex++) {
			if (graph.isSquare() && !mergeSelfLoops && (sourceColIndex == rowIndex)) {
				continue;
			}

			float sourceValue = graph.getLinkValue(rowIndex, sourceColIndex);
			if (sourceValue != 0) {
				Graph targetGraph = lazyTargetGraph.getOrCreate();
				float targetValue = targetGraph.getLinkValue(rowIndex, targetColIndex);
				float newValue = EdgeValueRule.apply(valueRule, sourceValue, targetValue);
				targetGraph.setLinkValue(rowIndex, targetColIndex, newValue);
			}
		}
	}

	/**
	 * Combines the values in one column of a graph into a row of the target graph.
	 *
	 * The source nodeset of the source graph and the target nodeset of the target graph
	 * must be the same, so that the Nth element of the target row is combined with
	 * the Nth element of the source column.
	 *
	 * @param graph				The graph to read from
	 * @param sourceColIndex	The source (from) column
	 * @param targetGraphInfo	Information about the graph to put the column in.
	 * @param targetRowIndex	The target (to) row that accumulates the values
	 * @param valueRule			The rule used to combine values
	 * @param mergeSelfLoops	False to skip the loop of the source node in square graphs
	 */
	static void combineColumnToRow(
			Graph graph, int sourceColIndex,
			TargetGraphInfo targetGraphInfo, int targetRowIndex,
			EdgeValueRule valueRule,
			boolean mergeSelfLoops)
	throws Exception
	{
		// The source column's row index becomes the target row's column index, so these nodesets
		// must match.
		if (!graph.getSourceNodeset().getInfo().equals(targetGraphInfo.targetNodeset)) {
			throw new Exception("Source nodeset and target nodeset must match when combining column to row.");
		}

		LazyTargetGraph lazyTargetGraph = new LazyTargetGraph(graph, targetGraphInfo);
		for(int rowIndex = 0; rowIndex < graph.getRowCount(); rowIndex++) {
			if (graph.isSquare() && !mergeSelfLoops && (sourceColIndex == rowIndex)) {
				continue;
			}

			float sourceValue = graph.getLinkValue(rowIndex, sourceColIndex);
			if (sourceValue != 0) {
				Graph targetGraph = lazyTargetGraph.getOrCreate();
				float targetRowValue = targetGraph.getLinkValue(targetRowIndex, rowIndex);
				float newValue = EdgeValueRule.apply(valueRule, sourceValue, targetRowValue);
				targetGraph.setLinkValue(targetRowIndex, rowIndex, newValue);
			}
		}
	}

	/**
	 * Combines the edges of all graphs incident to the source node into the target node.
	 *
	 * When both nodes are in the same nodeset, the edges are combined within each graph.
	 * Otherwise they are written into graphs between the target nodeset and the other
	 * nodeset of each incident graph.
	 *
	 * @param matrix		The metamatrix to do the merge on
	 * @param sourceNodeset	Nodeset the source node is in.
	 * @param sourceIndex	Index of source node in its nodeset.
	 * @param targetNodeset	Nodeset the target node is in.
	 * @param targetIndex	Index of target node in its nodeset.
	 * @param options		Options controlling the edge merge.
	 */
	public static void run(MetaMatrix matrix,
			Nodeset sourceNodeset, int sourceIndex,
			Nodeset targetNodeset, int targetIndex,
			Options options)
	throws Exception
	{
		// Nodesets are compared by reference, not by info.
		if (sourceNodeset == targetNodeset) {
			unimodalEdgeMerge(matrix,
					sourceNodeset, sourceIndex,
					targetNodeset, targetIndex,
					options);
		} else {
			bimodalEdgeMerge(matrix,
					sourceNodeset, sourceIndex,
					targetNodeset, targetIndex,
					options);
		}
	}

	static void unimodalEdgeMerge(MetaMatrix matrix,
			Nodeset sourceNodeset, int sourceIndex,
			Nodeset targetNodeset, int targetIndex,
			Options options)
	throws Exception
	{
		List<Graph> graphs = (List<Graph>) (List) matrix.getIncidentGraphs(sourceNodeset);
		for (Graph graph : graphs) {
			TargetGraphInfo targetGraphInfo = new TargetGraphInfo(graph);
			// Square undirected graphs are combined by row only; directed square graphs also
			// combine the column so incoming edges are kept.
			if (graph.isSquare()) {
				if (!graph.isDirected()) {
					// Self loops are always combined here regardless of the mergeSelfLoops option.
					combineRows(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, true);
				} else {
					combineRows(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, true);
					// Self loops are skipped here since the row pass already moved the loop.
					combineColumns(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, false);
				}
			} else {
				if (sourceNodeset == graph.getSourceNodeset()) {
					combineRows(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, false);
				} else if (sourceNodeset == graph.getTargetNodeset()) {
					combineColumns(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, false);
				}
			}
		}
	}

	static void bimodalEdgeMerge(MetaMatrix matrix,
			Nodeset sourceNodeset, int sourceIndex,
			Nodeset targetNodeset, int targetIndex,
			Options options)
	throws Exception
	{
		List<Graph> graphs = (List<Graph>) (List) matrix.getIncidentGraphs(sourceNodeset);
		for (Graph graph : graphs) {
			// Undirected graphs are always merged into reduced form graphs; directed ones only
			// when keepReducedForm is set.
			boolean mergeAsReducedForm = !graph.isDirected() || options.keepReducedForm;
			if (sourceNodeset == graph.getSourceNodeset()) {
				TargetGraphInfo targetGraphInfo = getTargetGraphInfo(graph, targetNodeset, graph.getTargetNodeset(), mergeAsReducedForm);
				// A reduced form target may put the target nodeset on either axis, which decides
				// whether the source row lands in a row or a column.
				if (targetGraphInfo.targetNodeset.equals(graph.getTargetNodeset().getInfo())) {
					combineRows(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, false);
				} else {
					combineRowToColumn(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, false);
				}
			}
			// Undirected graphs already read by row are not read by column, so the same edges are
			// not merged twice.
			if ((graph.isDirected() || sourceNodeset != graph.getSourceNodeset()) &&
				sourceNodeset == graph.getTargetNodeset()) {
				TargetGraphInfo targetGraphInfo = getTargetGraphInfo(graph, graph.getSourceNodeset(), targetNodeset, mergeAsReducedForm);
				if (targetGraphInfo.sourceNodeset.equals(graph.getSourceNodeset().getInfo())) {
					combineColumns(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, false);
				} else {
					combineColumnToRow(graph, sourceIndex, targetGraphInfo, targetIndex, options.valueRule, false);
				}
			}
			// Loops are skipped by the passes above and handled here, always added together
			// regardless of the value rule. For example loops of 2 and 3 give 5.
			if (graph.isSquare()) {
				// check for any loops from the source node to itself,
				// and add the value to the loop on the target node
				float sourceLoopValue = graph.getLinkValue(sourceIndex, sourceIndex);
				if (sourceLoopValue != 0) {
					Graph targetGraph = getOrCreateTargetGraph(matrix, graph, targetNodeset, targetNodeset, mergeAsReducedForm);
					// new value is the sum of the loop on the source and the loop on the target
					sourceLoopValue += targetGraph.getLinkValue(targetIndex, targetIndex);
					targetGraph.setLinkValue(targetIndex, targetIndex, sourceLoopValue);
				}
			}
		}
	}

	/**
	 * Gets the graph info for the graph to merge edges into.
	 *
	 * @param sourceGraph				Graph to read from.
	 * @param sourceNodeset				Nodeset to read from.
	 * @param targetNodeset				Nodeset to write to.
	 * @param asReducedForm				True if the target should be a reduced form graph.
	 *
	 * @return							Graph info for the target graph containing metadata.
	 */
	private static TargetGraphInfo getTargetGraphInfo(Graph sourceGraph, Nodeset sourceNodeset, Nodeset targetNodeset, boolean asReducedForm)
	{
		if (asReducedForm) {
			// Reduced form graphs are named and oriented by a fixed nodeset order, so merges from
			// either side land in the same graph.
			if (DynetmlUtils.isReducedFormOrder(sourceNodeset, targetNodeset)) {
				String targetId = MetaMatrixUtils.createDefaultGraphId(sourceNodeset, targetNodeset);
				return new TargetGraphInfo(targetId, sourceNodeset.getInfo(), targetNodeset.getInfo(), true);
			} else {
				String targetId = MetaMatrixUtils.createDefaultGraphId(targetNodeset, sourceNodeset);
				return new TargetGraphInfo(targetId, targetNodeset.getInfo(), sourceNodeset.getInfo(), true);
			}
		} else {
			String targetId = getTypeRelationGraphId(sourceGraph, sourceNodeset, targetNodeset);
			return new TargetGraphInfo(targetId, sourceNodeset.getInfo(), targetNodeset.getInfo(), false);
		}
	}

	/**
	 * Gets or creates the graph to merge edges into.
	 *
	 * @param matrix					Matrix source graph is contained in.
	 * @param sourceGraph				Graph to read from.
	 * @param sourceNodeset				Nodeset to read from.
	 * @param targetNodeset				Nodeset to write to.
	 * @param asReducedForm				True if the target should be a reduced form graph.
	 *
	 * @return							Target graph, which is part of matrix.
	 */
	private static Graph getOrCreateTargetGraph(MetaMatrix matrix, Graph sourceGraph,
			Nodeset sourceNodeset, Nodeset targetNodeset,
			boolean asReducedForm) {
		GraphInfo targetInfo = getTargetGraphInfo(sourceGraph, sourceNodeset, targetNodeset, asReducedForm);
		return matrix.getOrCreateNetwork(targetInfo.id,
				targetInfo.sourceNodeset.get(matrix),
				targetInfo.targetNodeset.get(matrix));
	}

	/**
	 * Gets a type relation graph id.
	 *
	 * If the graph has its default id, the default graph id of the given nodesets is
	 * returned. Otherwise the graph id, without a previously appended bracketed suffix,
	 * gets the default graph id of the given nodesets appended in brackets.
	 *
	 * @param graph				Graph whose id is the base for the new id.
	 * @param sourceNodeset		Source nodeset of the new graph.
	 * @param targetNodeset		Target nodeset of the new graph.
	 * @return					Id for the graph between the given nodesets.
	 */
	private static String getTypeRelationGraphId(Graph graph, Nodeset sourceNodeset, Nodeset targetNodeset)
	{
		String defaultGraphId = MetaMatrixUtils.createDefaultGraphId(sourceNodeset, targetNodeset);
		if (MetaMatrixUtils.createDefaultGraphId(graph).equalsIgnoreCase(graph.getId())) {
			// the graph has a default id, so use the default id for the given nodesets
			return defaultGraphId;
		} else {
			// The current id is a user supplied id, so we should just use the
			// default graph id as a suffix for the new type relation graph id.

			// See if we have a previous name which results from already being
			// assigned a type relation suffix.
			int openBracket = graph.getId().lastIndexOf("[");
			int closeBracket = graph.getId().lastIndexOf("]");
			// True only when the last ']' comes at least two characters after the last '['; for an
			// id with no brackets both are -1 and this is false.
			boolean hasMatchedBrackets = (closeBracket - openBracket) > 1;
			String oldId = graph.getId();
			if (hasMatchedBrackets) {
				// Cuts at one character before the bracket to drop the space written before it by
				// the return below.
				oldId = graph.getId().substring(0, openBracket - 1);
			}

			// append the default graph id in brackets
			return oldId +" [" + defaultGraphId + "]";
		}
	}

	public static void run(OrgNode sourceNode, OrgNode targetNode)
	throws Exception
	{
		// A node not found gives an index of -1, which is passed on unchecked.
		int sourceIndex = sourceNode.getContainer().getNodeIndex(sourceNode.getId());
		int targetIndex = targetNode.getContainer().getNodeIndex(targetNode.getId());
		Options options = new Options();
		run(sourceNode.getMetaMatrix(),
				sourceNode.getContainer(), sourceIndex,
				targetNode.getContainer(), targetIndex,
				options);
	}

	/**
	 * Graph info of a target graph, with whether it should be created undirected.
	 */
	private static class TargetGraphInfo extends GraphInfo
	{
		// true when the target graph is treated as a reduced form (undirected) graph.
		boolean asReducedForm = false;

		/**
		 * Describes the source graph itself, used when merging within one nodeset.
		 */
		public TargetGraphInfo(Graph sourceGraph)
		{
			this.id = sourceGraph.getId();
			this.sourceNodeset = sourceGraph.getSourceNodeset().getInfo();
			this.targetNodeset = sourceGraph.getTargetNodeset().getInfo();
		}

		public TargetGraphInfo(String id, NodesetInfo sourceNodeset, NodesetInfo targetNodeset, boolean asReducedForm)
		{
			super(id, sourceNodeset, targetNodeset);
			this.asReducedForm = asReducedForm;
		}
	}

	/**
	 * Lazily gets or creates a target graph.
	 *
	 * The graph is looked up or created on the first call to getOrCreate().
	 * If no calls are made, the graph is not created. This avoids
	 * creating a graph that is not used.
	 */
	private static class LazyTargetGraph
	{
		private final MetaMatrix container;
		private final GraphInfo info;
		private final boolean createDirected;
		private Graph graph;

		/**
		 * @param sourceGraph			Source graph whose container holds the target graph.
		 * The target graph gets the source graph's directionality, or is undirected
		 * when it is a reduced form graph.
		 *
		 * @param info					Graph info to define the target graph
		 */
		LazyTargetGraph(Graph sourceGraph, TargetGraphInfo info)
		{
			this.container = sourceGraph.getContainer();
			this.info = info;
			this.createDirected = (info.asReducedForm) ? false : sourceGraph.isDirected();
		}

		public Graph getOrCreate()
		{
			if (graph == null)
			{
				// An existing graph with this id is reused, but its directionality is overwritten
				// to match.
				graph = container.getGraph(info.id);
				if (graph == null) {
					try {
						graph = container.createGraph(
								info.id,
								info.sourceNodeset.get(container),
								info.targetNodeset.get(container));
						graph.setDirected(createDirected);
					} catch (DuplicateGraphException ex) {
						// If creation fails, null is returned and the caller's next use of the
						// graph fails.
						ex.printStackTrace();
					}
				} else {
					graph.setDirected(createDirected);
				}
			}
			return graph;
		}
	}

	/**
	 * Options used to control edge merging.
	 */
	public static class Options
	{
		/**
		 * Whether edges of directed graphs are merged into reduced form graphs
		 * when merging across nodesets.
		 */
		public boolean keepReducedForm = false;

		/**
		 * Whether self loops are merged.
		 */
		public boolean mergeSelfLoops = true;

		/**
		 * The rule used for resolving edges.
		 */
		public EdgeValueRule valueRule = EdgeValueRule.SUM;

		@Override
		public Options clone()
		{
			Options clone = new Options();
			clone.keepReducedForm = this.keepReducedForm;
			clone.mergeSelfLoops = this.mergeSelfLoops;
			clone.valueRule = this.valueRule;
			return clone;
		}
	}
}
