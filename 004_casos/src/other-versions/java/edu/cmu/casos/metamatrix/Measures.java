package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Static measures for networks.
 * 
 */
public class Measures 
{
	/**
	 * Property key under which documentTransform records each transform entry on the MetaMatrix.
	 */
	public static final String DOCUMENTATION_PROPERTY_ID = "transform";
	
	/**
	 * Worker to update documentation information (transform) at the MetaMatrx level.
	 * 
	 * @param matrix				parent to receive the documentation information
	 * @param transform				the transform that was applied
	 */
	public static void documentTransform(MetaMatrix matrix, String transform)
	{
		// A new formatter is built on every call because SimpleDateFormat instances are not
		// thread-safe. Each entry reads "<timestamp> - <transform>".
		DateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
		Date date = new Date();
		String dateString = format.format(date);
		String actionEntry = dateString + " - " + transform;
		matrix.addProperty(DOCUMENTATION_PROPERTY_ID, IPropertyIdentity.Type.TEXT.getTagName(), actionEntry);
	}
	
	/**
	 * Computes the maximum number of possible edges (links).
	 * <p> For unimodal (square) networks: n^2 - n (directed) or n^2/2 - n/2 (undirected)
	 * <p> For bimodal networks: n * m (halved when undirected)
	 * 
	 * @param graph
	 * @return				maximum number of possible edges
	 */
	public static int maximumEdgeCount(Graph graph)
	{
		// Example: a 10x10 directed graph gives 100 - 10 = 90, and undirected gives 100/2 - 10/2 =
		// 45. A 4x6 bimodal graph gives 24, or 12 when undirected. Integer division truncates odd
		// products, so 3x5 undirected gives 7.
		int mxEdges = graph.getRowCount() * graph.getColumnCount();
		if (!graph.isDirected())
		{
			mxEdges = mxEdges / 2;
		}
		// factor out diaganols (only half of them are left once undirected graphs are halved)
		if (graph.isSquare()) 
		{
			mxEdges -= graph.isDirected() ? graph.getRowCount() : graph.getRowCount() / 2;
		}
		return mxEdges;
	}
	
	/**
	 * Computes the density of the graph (number of edges/maximum possible number of edges).
	 * @param graph				graph (or network) to calculate density for
	 * @return					density of the graph
	 */
	public static double density(Graph graph)
	{
		// If the maximum is 0 (no rows, or a 1x1 square graph), the raw edge count is returned
		// undivided.
		double density = graph.getEdgeCount();
		int maxEdges = maximumEdgeCount(graph);
		if (maxEdges > 0) density /= (double) maxEdges;
		return density;
	}
	
	/**
	 * Pools link, self-loop and maximum counts over every graph, so getDensity gives one combined
	 * ratio rather than a mean of per-graph densities. getMaximumLinkCount is overridden because
	 * the inherited row and column counts stay 0 here.
	 */
	public static class MetaNetworkDensity extends NetworkDensity
	{
		int maximumLinkCount = 0;
		public MetaNetworkDensity(MetaMatrix metaNetwork)
		{
			Iterator<Graph> iterator = metaNetwork.getGraphList().iterator();
			while (iterator.hasNext())
			{
				NetworkDensity networkDensity = new NetworkDensity(iterator.next());
				this.linkCount += networkDensity.getLinkCount();
				this.selfLoopCount += networkDensity.getSelfLoopCount();
				this.maximumLinkCount +=  networkDensity.getMaximumLinkCount();
			}
		}
		public int getMaximumLinkCount() {
			return maximumLinkCount;
		}
	}
	
	/**
	 * Counts are copied from the graph at construction, so later edits to the graph are not
	 * reflected.
	 */
	public static class NetworkDensity
	{
		protected int rowCount;
		protected int columnCount;
		protected boolean unimodal;		
		protected long linkCount = 0;
		protected long selfLoopCount = 0;
		
		public NetworkDensity()
		{
		}
		public NetworkDensity(Graph network)
		{
			this.unimodal = network.isSquare();
			this.rowCount = network.getRowCount();
			this.columnCount = network.getColumnCount();
			this.linkCount = network.getEdgeCount();
			this.selfLoopCount = network.getSelfLoopEdgeCount();
		}
		public int getMaximumLinkCount() {
			// Square graphs exclude the diagonal: 10 nodes give 10*9 = 90, and a 4x6 bimodal graph
			// gives 24. Directedness is not considered here.
			return unimodal ? rowCount*(rowCount-1) : rowCount*columnCount;
		}
		public double getDensity()
		{
			// Self loops are taken out of the numerator to match the diagonal-free maximum.
			// Example: 20 links including 2 self loops over 90 gives 0.2. A zero maximum yields 0.
			return getMaximumLinkCount() == 0 ? 0 
					: ((double)(linkCount - selfLoopCount)) / (getMaximumLinkCount());
		}
		
		public long getLinkCount() {
			return linkCount;
		}
		public long getSelfLoopCount() {
			return selfLoopCount;
		}
	}
	
	
	/**
	 * Compute summary statistics (mean = avg, variance, min, max) on the link weights
	 * for the graphs in a MetaMatrix file.
	 * 
	 * @param metaMatrix
	 * @return			running statistics on the edge weights for the MetaMatrix file
	 */
	public static RunningStatistics computeEdgeStatistics(MetaMatrix metaMatrix)
	{
		// This overload counts self loops as well, unlike the single-graph version.
		RunningStatistics edgeStats = new RunningStatistics();
		Iterator<Graph> iterator = metaMatrix.getGraphList().iterator();
		while (iterator.hasNext())
		{
			Graph graph = iterator.next();
			
			Iterator<Edge> edgeIterator = graph.getLinks().iterator();
			while (edgeIterator.hasNext())
			{
				Edge edge = edgeIterator.next();
				edgeStats.add(edge.getValue());
			}
		}
		return edgeStats;
	}
	
	/**
	 * Compute statistics (mean = avg, variance, min, max) for the link weights for a graph
	 * (skipping self-loop links).
	 * 
	 * @param graph			network 
	 * @return				running statistics on the edge weights of the network (skips self loops)
	 */
	public static RunningStatistics computeEdgeStatistics(Graph graph)
	{
		RunningStatistics edgeStats = new RunningStatistics();
		Iterator<Edge> edgeIterator = graph.getLinks().iterator();
		while (edgeIterator.hasNext())
		{
			Edge edge = edgeIterator.next();
			if (!edge.isSelfLoop())
			{
				edgeStats.add(edge.getValue());
			}
		}
		return edgeStats;
	}
	
	/**
	 * Computes summary statistics (mean = avg, variance, min, max) for the values on the diagonal.
	 * If the network is not square , then returns stats for all edges (i==j) for [0...min(rows, columns))
	 * 
	 * @param graph			network to compute summary statis on the diagonal values
	 * @return 				running statistics object for the diagonal values
	 */
	public static RunningStatistics computeDiagonalStatistics(Graph graph)
	{
		RunningStatistics edgeStats = new RunningStatistics();
		// For a 3x5 graph only (0,0), (1,1) and (2,2) are examined. Absent diagonal cells are
		// skipped, not counted as zero.
		int size = Math.min(graph.getRowCount(), graph.getColumnCount());
		for (int i=0; i < size; i++)
		{
			Edge edge = graph.getEdge(i, i);
			if (edge != null) edgeStats.add(edge.getValue());
		}
		return edgeStats;
	}
	
	/**
	 * Tests whether a graph is symmetric.
	 * @param graph				network (or graph) to test
	 * @return					true (symmetric) or false (not symmetric) 
	 */
	public static boolean isSymmetric(Graph graph)
	{
		// Non-square graphs are never reported symmetric. A square graph with no links, or with
		// only self loops, is.
		boolean isSymmetric = false;
		if (graph.isSquare())
		{
			List<Edge> edgeList = graph.getLinks();
			Iterator<Edge> edgeIterator = edgeList.iterator();
			while (edgeIterator.hasNext())
			{
				Edge edge = edgeIterator.next();
				// skip self loops
				if (edge.getSourceNode() == edge.getTargetNode()) continue;
				// Each pair is checked from both sides, so a missing reverse link is caught
				// whichever edge comes first.
				Edge transposeEdge = graph.getLink(edge.getTargetNode(), edge.getSourceNode());
				// if there is no transpose edge, then we're done
				if (transposeEdge == null)
				{
					return false;
				}
				// check the weight
				if (transposeEdge.getValue() != edge.getValue())
				{
					return false;
				}
			}
			isSymmetric = true;
		}
		return isSymmetric;
	}
	
	/**
	 * Computes the mean value for the edges in the network (sum of the weights / (number of edges))
	 * @param graph				graph to compute the mean edge value on
	 * @return					mean edge value
	 */
	public static double meanEdgeValue(Graph graph)
	{
		double meanValue = 0.0;
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			meanValue += edge.getValue();
		}
		// A graph with no edges yields 0.0 instead of dividing by zero.
		if (graph.getEdgeCount() > 0)
		{
			meanValue = meanValue / (double) graph.getEdgeCount();
		}
		return meanValue;		
	}
	
	/**
	 * Computes the mean absolute value for the edges in the network (sum of |weights| / (number of edges))
	 * @param graph				graph to compute the mean edge vlaue on
	 * @return					mean absolute valued edge value
	 */
	public static double meanAbsoluteEdgeValue(Graph graph)
	{
		double meanAbsValue = 0.0;
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			meanAbsValue += Math.abs(edge.getValue());
		}
		if (graph.getEdgeCount() > 0)
		{
			meanAbsValue = meanAbsValue / (double) graph.getEdgeCount();
		}
		return meanAbsValue;
	}
	

	
	/**
	 * Titles are HTML so toString can be shown directly as a formatted label.
	 */
	public static enum LinkWeightConversion
	{
		BINARIZE("<html><b>Binarize</b> link weights ( x &#8800; 0 &#8658; x = 1)"), 
		COLLAPSE("<html><b>Collapse</b> link weights (a&#8804;x&#8804;b &#8658; x = 1)"), 
		NEGATE("<html><b>Negate</b> link weights (-x)"), 
		INVERT("<html><b>Invert</b> the link weights (1/x)"), 
		LOG("<html><b>Logorithm</b> of the link weights (log10(x))"), 
		ABSOLUTE_VALUE("<html><b>Absolute value</b> of the link weigths (|x|)"), 
		SCALE("<html><b>Scale</b> the link weights (c * x)"), 
		ROW_NORMALIZE("<html><b>Row-Normalize</b> the link weights (x/OutDegree)"),
		INCREMENT("<html><b>Increment</b> the link weights (c + x)");

		String title;
		
		LinkWeightConversion(String title)
		{
			this.title = title;
		}
		
		public String toString()
		{
			return title;
		}
	}
	
	
	/**
	 * Sets all link weights to 1.
	 * @param graph				graph
	 */
	public static void binarize(Graph graph)
	{
		// Every stored link becomes 1.0, whatever its value.
		Measures.documentTransform(graph.getMetaMatrix(), "binarized network " + graph.getId());
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			edge.setValue(1.0f);
		}
	}
	
	/**
	 * Collapses values that fall within min (a) and max(b) to a 1.
	 * 
	 * @param graph				graph to collapse links
	 * @param min				a (link weight values a&#8804;x&#8804;b are mapped to 1)
	 * @param max				b (link weight values a&#8804;x&#8804;b are mapped to 1)
	 */
	public static void collapseEdgeWeights(Graph graph, float min, float max)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "collapsed [" + min + ", " + max + "] network " + graph.getId());
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			float value = edge.getValue();
			// Both bounds are inclusive. Values outside [min, max] keep their weight rather than
			// being zeroed. If min > max, nothing changes.
			if ((value >= min) && (value <= max))
			{
				edge.setValue(1.0f);
			}
		}
		
	}
	
	/**
	 * Updates each edge weight on the graph to log10(weight), if weight greater than 0.
	 * If the result is zero, then it removes the edge.
	 * 
	 * @param graph				graph to logorithm positive link weights
	 */
	public static void logorithmEdgeWeights(Graph graph)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "logorithm link weights for network " + graph.getId());
		// Removals are collected and applied after the loop so the link list is not modified while
		// it is being iterated.
		List<Edge> removeList = new ArrayList<Edge>();
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			float value = edge.getValue();
			// Zero and negative weights are left untouched because log10 is undefined for them.
			if (value > 0)
			{
				float lg = (float)Math.log10(value);
				// a zero result (e.g. log10(1)) would leave a pointless link
				if (lg == 0) 
				{
					removeList.add(edge);
				}
				else
				{
					edge.setValue(lg);
				}
			}
		}
		// remove edges where log10(1) zeroed them out
		Iterator<Edge> removeEdges = removeList.iterator();
		while (removeEdges.hasNext())
		{
			graph.removeEdge(removeEdges.next());
		}
	}

	/**
	 * Multiple all the weights by -1
	 * 
	 * @param graph				graph to negate link weights
	 */
	public static void negateEdgeWeights(Graph graph)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "negated link weights for network " + graph.getId());
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			edge.setValue(-edge.getValue());
		}
	}
	
	/**
	 * Inverts the edge weights (updates value to 1.0/weight);
	 * @param graph					graph to invert the link weights.
	 */
	public static void invertEdgeWeights(Graph graph)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "inverted link weights for network " + graph.getId());
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			edge.setValue(1.0f / edge.getValue());
		}
	}
	
	/**
	 * Takes the absolute value of each link.
	 * 
	 * @param graph				converts all the link weights to their absolute value: negative link weights 
	 * 							become positive, zero are left alone.
	 */
	public static void absoluteValueEdgeWeights(Graph graph)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "created absolute link weights for network " + graph.getId());
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			// Zero stays zero; -2.5 becomes 2.5.
			if (edge.getValue() < 0.0f) edge.setValue(-edge.getValue());
		}
	}
	
	/**
	 * Applies the linear transform value = c * x + d to all the links in a graph.
	 * 
	 * @param graph					graph to comptue linear transform on
	 * @param c						scale factor
	 * @param d						offset value
	 */
	public static void linearTransformEdgeWeights(Graph graph, float c, float d)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "linear transform applied to link weights for network " + graph.getId());
		// Example: with c=2 and d=-4, a weight of 2 becomes 0 and is removed, while 3 becomes 2.
		// With c=0 and d=0, every link is removed.
		List<Edge> removeList = new ArrayList<Edge>();
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			float value = c * edge.getValue() + d;
			// avoid pointless non-existant links
			if (value == 0.0f) 
			{
				removeList.add(edge);
			}
			else
			{
				edge.setValue(value);
			}
		}
		// remove edges where value is zeroed out
		Iterator<Edge> removeEdges = removeList.iterator();
		while (removeEdges.hasNext())
		{
			graph.removeEdge(removeEdges.next());
		}
	}
	
	/**
	 * Normalizes the links for each row: w_ij/(sum of weight from node i).
	 * Link weight ranges from [0, 1]
	 * @param graph					graph to normalize link weights
	 */
	public static void rowNormalizeEdgeWeights(Graph graph)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "row normalize link weights for network " + graph.getId());
		// Every node of the source class is visited, including nodes with no outgoing links. The
		// sum must be complete before any weight is divided.
		for (OrgNode rowNode : graph.getSourceNodeClass().getNodeList())
		{
			float sum = 0.0f;
			Iterator<Edge> iterator = graph.getOutgoingEdges(rowNode).iterator();
			while (iterator.hasNext())
			{
				Edge link = iterator.next();
				// Example: outgoing weights 1 and 3 become 0.25 and 0.75. The [0, 1] range only
				// holds when all weights are non-negative.
				sum += link.getValue();
			}
			iterator = graph.getOutgoingEdges(rowNode).iterator();
			while (iterator.hasNext())
			{
				Edge link = iterator.next();
				link.setValue(link.getValue() / sum);
			}			
		}
	}
	
	

	/**
	 * Updates graph to remove links where the edge value is less than threshold.
	 * @param graph					graph to filter links
	 * @param threshold				links < threshold are deleted (i.e. edge.value < threshold)
	 */
	public static void removeEdgesLessThan(Graph graph, double threshold)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "filtered links for network " + graph.getId());
		List<Edge> removeEdgeList = new ArrayList<Edge>();
		
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge link = iterator.next();
			// The comparison is strict, so links exactly equal to threshold are kept.
			if (link.getValue() < threshold) removeEdgeList.add(link);
		}
		
		iterator = removeEdgeList.iterator();
		while (iterator.hasNext())
		{
			graph.removeEdge(iterator.next());
		}
	}
	
	/**
	 * Updates graph to remove links where the absolute edge value is less than threshold.
	 * @param graph					graph to filter links
	 * @param threshold				links < threshold are deleted (i.e. |edge.value| < threshold)
	 */
	public static void removeAbsoluteEdgesLessThan(Graph graph, double threshold)
	{
		Measures.documentTransform(graph.getMetaMatrix(), "filtered links for network " + graph.getId());
		List<Edge> removeEdgeList = new ArrayList<Edge>();
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge link = iterator.next();
			// Example: threshold 0.5 removes -0.3 and 0.2 but keeps -0.5.
			if (Math.abs(link.getValue()) < threshold) removeEdgeList.add(link);
		}
		iterator = removeEdgeList.iterator();
		while (iterator.hasNext())
		{
			graph.removeEdge(iterator.next());
		}
	}
	
	/**
	 * Returns a new transposed graph for the input graph, with source and target node classes swapped.
	 * @param metaMatrix					metamatrix to update with documentation information
	 * @param graph							graph to transpose
	 * @param id							id of the result network
	 * @return								transposed graph
	 */
	public static Graph transposeGraph(MetaMatrix metaMatrix, Graph graph, String id) throws DuplicateGraphException
	{
		// The log entry is written before createGraph runs, so it stays even if a duplicate id
		// throws.
		documentTransform(metaMatrix, "transposed network " + graph.getId());
		// Node classes are swapped, so a 3x5 network becomes 5x3.
		Graph transposeGraph = metaMatrix.createGraph(id, graph.getTargetNodeClass(), graph.getSourceNodeClass());
		
		Iterator<Edge> iterator = graph.getLinks().iterator();
		while (iterator.hasNext())
		{
			Edge edge = iterator.next();
			transposeGraph.createEdge(edge.getTargetNode(), edge.getSourceNode(), edge.getValue());
		}
		return transposeGraph;
	}
	
	/**
	 * Computes C = A * B, where A * B == A(i,j) * B(i,j).
	 * Clears C before updating.
	 * <p> 
	 * If a(i,j) or b(i,j) does not exist, then c(i,j) does not exist.
	 * @param a				left matrix
	 * @param b				right matrix
	 * @param c				result network
	 */
	public static void cellMultiply(Graph a, Graph b, Graph c) throws Exception
	{
		// Type means identical source and target node class objects.
		if (!isSameType(a,b)) throw new Exception("Graphs A and B have different types.");
		if (!isSameType(a,c)) throw new Exception("C has a different type than A and B.");
		
		// C is cleared only after both type checks pass, so a mismatch leaves C untouched.
		c.clearLinks();
		// Only links in A are walked, so cells absent from A never appear in C, whatever B holds.
		Iterator<Edge> edgeIterator = a.getLinks().iterator();
		while (edgeIterator.hasNext())
		{
			Edge aLink = edgeIterator.next();
			OrgNode sourceNode = aLink.getSourceNode();
			OrgNode targetNode = aLink.getTargetNode();
			Edge bLink = b.getLink(sourceNode, targetNode);
			if (bLink != null)
			{
				float value = aLink.getValue() * bLink.getValue();
				Edge cLink = new Edge(c, sourceNode, targetNode, value);
				c.addEdge(cLink);
			}
		}
	}
	
	/**
	 * Computes A union B
	 * @param graphList						list of graphs
	 * @param combineEdgeMethod				method to combine edges
	 * @param unionGraph					union graph
	 * @throws Exception
	 */
	public static void unionGraphs(List<Graph> graphList, CombineEdgeMethod combineEdgeMethod, Graph unionGraph) throws Exception
	{
		if (unionGraph == null) throw new Exception("Union network cannot be null.");
		// The result is cleared before the empty check, so an empty list leaves an empty result
		// graph.
		unionGraph.clearLinks();
		if (graphList.isEmpty()) return;
		
		validateAllSameType(unionGraph, graphList);
		
		// add links...
		Iterator<Graph> graphIterator = graphList.iterator();
		while (graphIterator.hasNext())
		{
			Graph graph = graphIterator.next();
			Iterator<Edge> edgeIterator = graph.getLinks().iterator();
			while (edgeIterator.hasNext())
			{
				Edge edge = edgeIterator.next();
				// The first occurrence copies its value; later ones are folded in, in list order.
				// Average is pairwise, so weights 1, 2, 3 give ((1+2)/2+3)/2 = 2.25, not 2.
				unionEdge(unionGraph, combineEdgeMethod, edge.getSourceNode(), edge.getTargetNode(), edge.getValue());
			}
		}
	}
	
	/**
	 * Computes A intersect B
	 * @param graphList						list of graphs
	 * @param combineEdgeMethod				method to combine edges
	 * @param intersectGraph				intersection graph
	 * @throws Exception
	 */
	public static void intersectGraphs(List<Graph> graphList, CombineEdgeMethod combineEdgeMethod, Graph intersectGraph) throws Exception
	{
		if (intersectGraph == null) throw new Exception("Intersection network cannot be null.");
		intersectGraph.clearLinks();	
		if (graphList.isEmpty()) return;
		validateAllSameType(intersectGraph, graphList);

		// sort the list so the graph with the fewest links is placed first
		List<Graph> sortedGraphList = new ArrayList<Graph>();
		sortedGraphList.addAll(graphList);
		// The graph with the fewest links goes first, so fewer candidate links are probed.
		// Collections.sort is stable, so ties keep their input order.
		Collections.sort(sortedGraphList, new Comparator<Graph>() {
			@Override
			public int compare(Graph g1, Graph g2) {
				return (int) (g1.getEdgeCount() - g2.getEdgeCount());
			}			
		});
		
		// get links from the first graph
		List<Edge> commonLinkList = new ArrayList<Edge>();
		Iterator<Edge> edgeIterator = sortedGraphList.get(0).getLinks().iterator();
		while (edgeIterator.hasNext())
		{
			commonLinkList.add(edgeIterator.next());
		}
		// remove the first graph
		sortedGraphList.remove(0);
		// now, for each remaining edge (in common linkList with first graph edges), test whether the edge is 
		// in all remaining graphs
		edgeIterator = commonLinkList.iterator();
		while (edgeIterator.hasNext())
		{
			Edge edge = edgeIterator.next();
			boolean exists = true;
			// Combining starts from the smallest graph's weight and follows the sorted order,
			// which matters for Average.
			float value = edge.getValue();
			Iterator<Graph> graphIterator = sortedGraphList.iterator();
			while (graphIterator.hasNext())
			{
				Edge graphEdge = graphIterator.next().getLink(edge.getSourceNode(), edge.getTargetNode());
				if (graphEdge == null)
				{
					// A link missing from any graph is dropped from the intersection.
					exists = false;
					break;
				}
				value = combineEdgeWeights(combineEdgeMethod, value, graphEdge.getValue());
			}
			if (exists) intersectGraph.createEdge(edge.getSourceNode(), edge.getTargetNode(), value);
		}
	}
	
	/*
	 * Walks through intermediate graphs to validate whether all graphs are of the same type.
	 */
	private static void validateAllSameType(Graph resultGraph, List<Graph> graphList) throws Exception
	{
		// all inputs must be the same
		for (int i = 1; i < graphList.size(); i++)
		{
			if (!isSameType(graphList.get(i-1), graphList.get(i))) 
				throw new Exception("Networks are not of the same type.");
		}
		// output is the same as the input/s
		if (!isSameType(resultGraph, graphList.get(0))) throw new Exception("Result network has a different type than the input networks.");
	}
	
	/**
	 * Adds the link if it is absent; otherwise merges the new weight into the existing one.
	 */
	public static void unionEdge(Graph unionGraph, CombineEdgeMethod combineEdgeMethod, OrgNode sourceNode, OrgNode targetNode, float value)
	{
		Edge unionEdge = unionGraph.getLink(sourceNode, targetNode);
		if (unionEdge == null)
		{
			unionEdge = new Edge(unionGraph, sourceNode, targetNode, value);
			unionGraph.addEdge(unionEdge);
		}
		else
		{
			unionEdge.setValue(combineEdgeWeights(combineEdgeMethod, unionEdge.getValue(), value));
		}
	}
	
	public static boolean isSameType(Graph graph1, Graph graph2)
	{
		// Node classes are compared by reference, not equals.
		Boolean sameSource = (graph1.getSourceNodeClass() == graph2.getSourceNodeClass());
		Boolean sameTarget = (graph1.getTargetNodeClass() == graph2.getTargetNodeClass());
		return sameSource && sameTarget;
	}

	/**
	 * Example for Binary: (0, 5) gives 1 and (0, 0) gives 0. A null or unrecognised method also
	 * falls through to this binary rule.
	 */
	public static float combineEdgeWeights(CombineEdgeMethod combineEdgeMethod, float u, float v)
	{
		if (combineEdgeMethod == CombineEdgeMethod.Minimum)
			return Math.min(u, v);
		else if (combineEdgeMethod == CombineEdgeMethod.Maximum)
			return Math.max(u,  v);
		else if (combineEdgeMethod == CombineEdgeMethod.Average)
			return (u + v) / 2.0f;
		else if (combineEdgeMethod == CombineEdgeMethod.Sum)
			return u + v;
		else
		{
			if ((u == 0) && (v == 0)) return 0.0f;
			return 1.0f;	// treat as binary
		}		
	}
	
	/*
	 * All possible semantics for collapsing weights for edges from multiple graphs into a single edge 
	 */
	public static enum CombineEdgeMethod {Minimum, Average, Maximum, Binary, Sum};
	
	/**
	 * Running statistics on a data set (avg; variance, & std. dev.)
	 * Adding and retrieving statistics is O(1); only count, sum, sum of squares, min and max are kept in memory; all other measures are computed on the fly.
	 */
	public static class RunningStatistics {
		double len;
		double min;
		double max;
		double sum;
		double sumOfSquares;
		boolean binary;

		public RunningStatistics() { clear(); }

		/**
		 * min and max start at the extremes so the first add sets both. With no values, getMin
		 * returns Double.MAX_VALUE, getMax returns -Double.MAX_VALUE, and isBinary is true.
		 */
		void clear() { sumOfSquares = sum = len = 0; min = Double.MAX_VALUE; max = -Double.MAX_VALUE; binary = true; }

		public void add(double value)
		{
			len++;
			sum += value;
			sumOfSquares += (value * value);
			if (value < min) min = value;
			if (value > max) max = value;
			// Stays binary only if every value added is exactly 0 or 1.
			if ((value != 0) && (value != 1)) binary = false;
		}
		
		public boolean isBinary() { return binary; }
		public double getCount() { return len; }
		public double getSum() { return sum; }
		public double getAverage() { return len > 0 ? sum / len : 0; }
		public double getVariance() 
		{ 
			if (len < 2) return 0;
			// Sample variance. Example: 2, 4, 6 gives len=3, sum=12, sumOfSquares=56, so
			// (168-144)/(3*2) = 4. Small negative results from rounding are clamped to 0.
			double variance = (len * sumOfSquares - sum * sum) / (len * (len - 1) );
			return variance > 0 ? variance : 0;
		}
		public double getStandardDev() { return Math.sqrt(getVariance()); }
		public double getMin() { return min; }
		public double getMax() { return max; }
	}

}
