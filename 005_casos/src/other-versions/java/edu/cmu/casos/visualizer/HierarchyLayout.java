package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class HierarchyLayout {
	private VisualizerController controller;
	private Hashtable<TGNode, HierarchyData> dataLookup; // for real time stuff
	private Hashtable<Integer, List<TGNode>> levelLookup; // for real time stuff

	private List<TGNode> bosses = new ArrayList<TGNode>(); // the top entry of
															// the pyramid
	private List<TGNode> workingNodes;
	private List<Edge> workingEdges;
	private int minLevel = 1;
	private int maxLevel = -40; // increase this if you ever have an org with
								// that many levels
	private TGNode topNode;
	private boolean reverse = false;
	private boolean fail = false;
	private LayoutType layoutType = LayoutType.pyramid;
	private float shift = 0;

	public HierarchyLayout(VisualizerController controller) {
		this.controller = controller;
		dataLookup = new Hashtable<TGNode, HierarchyData>();
		levelLookup = new Hashtable<Integer, List<TGNode>>();
	}

	public void doLayout() {

		workingEdges = controller.getVisibleEdgeList();
		workingNodes = controller.getVisibleDrawableNodeList();

		HierarchyFrame frame = new HierarchyFrame(controller.getFrame(), controller.getPreferencesModel(), this);

		frame.setVisible(true);
	}

	/**
	 * fully automatic hierarchy layout
	 */
	public void automaticRun() {

		controller.stopLayout();
		workingEdges = controller.getVisibleEdgeList();
		workingNodes = controller.getVisibleDrawableNodeList();

		bosses = new ArrayList<TGNode>(); // the top entry of the pyramid
		dataLookup = new Hashtable<TGNode, HierarchyData>(); // for real time
																// stuff
		levelLookup = new Hashtable<Integer, List<TGNode>>(); // for real time
																// stuff
		minLevel = 10;
		maxLevel = -40; // increase this if you ever have an org with that many
						// levels
		shift = 0.0f;

		prepLayout();

		// hide everything for now
		controller.deselectAllNodes();
		controller.hideAllNodesAndEdges();

		// run for every boss

		List<TGNode> nodesToReshow = new ArrayList<TGNode>();

		for (TGNode node : bosses) {
			// Bosses already reached while laying out an earlier boss are skipped, so each node is
			// placed by only one tree.
			if (!dataLookup.get(node).processed) {
				topNode = node;
				calculateLayers();
				List<TGNode> nodeList = runLayout();
				nodesToReshow.addAll(nodeList);
				// Each further boss tree is placed beside the previous one by twice the
				// previous tree's level span; minLevel is then reset to 10, which calculateLayers
				// lowers to at most 0.
				shift += 2 * (minLevel - maxLevel); // shift to the right
				minLevel = 10;
				maxLevel = -40; // increase this if you ever have an org with
								// that many levels
				levelLookup = new Hashtable<Integer, List<TGNode>>(); // for
																		// real
																		// time
																		// stuff
			}
		}

		controller.showTheseNodesWithEdges(nodesToReshow);

		// zoom
		controller.runAutoZoom();

	}

	/**
	 * Runs a layout on the visible nodes and edges, ignoring direction
	 * 
	 * @param currentVisibleEdges
	 *            A list of the currently visible edges
	 * @param currentVisibleNodes
	 *            A list of the currently visible nodes
	 * @param reverse
	 *            If true, nodes will start at the top and go lower
	 * @param topNode
	 *            The node running the hierarchy
	 */
	public void runWithoutDirection(List<Edge> currentVisibleEdges, List<TGNode> currentVisibleNodes, boolean reverse,
			TGNode topNode) {
		controller.stopLayout();
		workingEdges = currentVisibleEdges;
		workingNodes = currentVisibleNodes;

		bosses = new ArrayList<TGNode>(); // the top entry of the pyramid
		dataLookup = new Hashtable<TGNode, HierarchyData>(); // for real time
																// stuff
		levelLookup = new Hashtable<Integer, List<TGNode>>(); // for real time
																// stuff
		minLevel = 10;
		maxLevel = -40; // increase this if you ever have an org with that many
						// levels
		shift = 0.0f;
		this.reverse = reverse;
		fail = false;
		this.topNode = topNode;
		// Unlike automaticRun, levels come from the undirected tree built by
		// prepLayoutNoDirection, so topNode must be chosen by the caller.
		prepLayoutNoDirection();
		calculateLayers();

		// do job for top Node
		if (fail == false) {
			controller.deselectAllNodes();
			controller.hideAllNodesAndEdges();

			List<TGNode> nodesToReshow = runLayout();
			controller.showTheseNodesWithEdges(nodesToReshow);
			controller.runAutoZoom();
		}
	}

	public void runForPathFinder(List<Edge> currentVisibleEdges, List<TGNode> currentVisibleNodes, boolean reverse,
			TGNode topNode) {
		controller.stopLayout();
		workingEdges = currentVisibleEdges;
		workingNodes = currentVisibleNodes;

		bosses = new ArrayList<TGNode>(); // the top entry of the pyramid
		dataLookup = new Hashtable<TGNode, HierarchyData>(); // for real time
																// stuff
		levelLookup = new Hashtable<Integer, List<TGNode>>(); // for real time
																// stuff
		minLevel = 10;
		maxLevel = -40; // increase this if you ever have an org with that many
						// levels
		shift = 0.0f;
		this.reverse = reverse;
		fail = false;
		this.topNode = topNode;
		prepLayoutNoDirection();
		calculateLayers();

		// do job for top Node
		if (fail == false) {
			// Same as runWithoutDirection but keeps the current visibility; nodes outside the tree
			// are neither hidden nor re-shown.
			runLayout();
			controller.runAutoZoom();
		}
	}

	/**
	 * Breadth-first walk from topNode over the visible edges in either direction; each node
	 * reached for the first time becomes a subordinate of the node that reached it, which turns
	 * the reachable part into a tree rooted at topNode. Nodes not reachable get no data, and
	 * calculateLayers would fail on them only if they were linked, which they are not.
	 */
	private void prepLayoutNoDirection() {

		List<TGNode> complete = new ArrayList<TGNode>();
		complete.add(topNode);

		for (int i = 0; i < complete.size(); i++) {
			TGNode node = complete.get(i);
			HierarchyData us = getDataForNode(node);

			TGNode other;
			for (TGEdge e : node.edges) {
				if (workingEdges.contains(e.getEdge())) {
					if (e.to == node) {
						other = e.from;
					} else {
						other = e.to;
					}
					if (!complete.contains(other)) {
						us.subordinates.add(other);
						HierarchyData them = getDataForNode(other);
						them.bosses.add(node);
						complete.add(other);
					}
				}
			}

		}

	}

	/**
	 * Every visible node starts as a candidate boss and is struck out as soon as one incoming edge
	 * is seen, so what remains is the set of nodes with no boss; isolates are struck out too.
	 * Reciprocal ties still remove the node here, even though addBoss cancels them in the node's
	 * own lists.
	 */
	private void prepLayout() {
		// need to add entries for all x's in order to find out if they have
		// nothing in or out
		bosses.addAll(workingNodes);

		for (TGNode node : workingNodes) {
			HierarchyData data = new HierarchyData();
			data.node = node;

			for (TGEdge e : node.edges) {
				if (workingEdges.contains(e.getEdge())) {
					if (e.from.equals(node)) {
						data.addsubordinate(e.to);
					} else {
						data.addBoss(e.from);
						if (bosses.contains(node)) {
							bosses.remove(node);
						}
					}
				}
			}

			if (node.isIsolate()) {
				if (bosses.contains(node)) {
					bosses.remove(node);
				}
			}

			dataLookup.put(node, data);
		}

		// set top node

		if (bosses.size() > 0) {
			topNode = bosses.get(0);
		}

		// Falls back to the first visible node when no node is free of bosses, for example when
		// every node sits on a cycle. Throws if there are no visible nodes at all.
		if (bosses.isEmpty()) {
			topNode = workingNodes.get(0);
			bosses.add(topNode);
		}
	}

	/**
	 * Lazy creates in case any node was not visible
	 * 
	 * @param node
	 * @return
	 */
	private HierarchyData getDataForNode(TGNode node) {
		HierarchyData data = dataLookup.get(node);

		if (data == null) {
			data = new HierarchyData();
			data.node = node;
			dataLookup.put(node, data);
		}

		return data;

	}

	private boolean onCycle(TGNode a, TGNode b) {
		return reaches(a, b) && reaches(b, a);
	}

	private boolean reaches(TGNode from, TGNode to) {
		Set<TGNode> seen = new HashSet<TGNode>();
		List<TGNode> stack = new ArrayList<TGNode>();
		stack.add(from);
		while (!stack.isEmpty()) {
			TGNode n = stack.remove(stack.size() - 1);
			if (n == to) {
				return true;
			}
			HierarchyData d = dataLookup.get(n);
			if (d != null && seen.add(n)) {
				stack.addAll(d.subordinates);
			}
		}
		return false;
	}

	/**
	 * Assigns integer levels by flooding out from topNode at level 0: subordinates go one below
	 * the current node and bosses one above. A neighbour already placed strictly lower
	 * (subordinate) or higher (boss) is left alone; otherwise it is moved and re-queued, so levels
	 * keep being pushed until consistent. A neighbour already placed on a directed cycle with the
	 * current node is also left alone, so the loop settles.
	 */
	private void calculateLayers() {
		// with the bosses in place, time to start laying everything out

		Queue<TGNode> queue = new LinkedList<TGNode>();

		queue.add(topNode);
		this.dataLookup.get(topNode).level = 0;
		this.dataLookup.get(topNode).levelHasBeenSet = true;

		List<TGNode> subordinates = this.dataLookup.get(topNode).subordinates;

		Hashtable<TGNode, HierarchyData> allDataLookup = new Hashtable<TGNode, HierarchyData>();

		// A top node with no subordinates would produce a one-node layout, so the user is told and
		// fail stops the callers from hiding the graph.
		if (subordinates.size() == 0) {
			// wrong input
			String message = "Operations yield a single node.  Either network is symmetrical or"
					+ " the node is at the bottom of the hierarchy.  Try a different network or build direction.";
			String title = "Wrong Input";
			JOptionPane.showMessageDialog(controller.getFrame(), message, title, JOptionPane.ERROR_MESSAGE);
			fail = true;
			return;
		}

		while (!queue.isEmpty()) {
			TGNode node = queue.remove();
			HierarchyData data = this.dataLookup.get(node);
			allDataLookup.put(node, data);

			if (!data.processed) {
				minLevel = Math.min(minLevel, data.level);
				maxLevel = Math.max(maxLevel, data.level); // check for
															// negative numbers

				List<TGNode> actualSubordinates = data.subordinates;
				List<TGNode> actualBosses = data.bosses;

				// reverse is if a hierarchy goes in upwards, not common for a
				// human organization
				if (reverse) {
					actualSubordinates = data.bosses;
				}
				if (reverse) {
					actualBosses = data.subordinates;
				}

				for (TGNode sub : actualSubordinates) {
					HierarchyData dataSub = this.dataLookup.get(sub);

					// A subordinate already below the current node, or on a cycle with it, keeps
					// its level; one at the same level or above is pulled to exactly one below and
					// must be processed again.
					if (dataSub.levelHasBeenSet && (dataSub.level < data.level || onCycle(node, sub))) {
						continue;
					} else {
						dataSub.level = data.level - 1;
						dataSub.levelHasBeenSet = true;
					}

					dataSub.processed = false; // if they are at different levels, 
												// try again
					queue.add(sub);
				}

				for (TGNode boss : actualBosses) {
					HierarchyData dataBoss = this.dataLookup.get(boss);

					if (dataBoss.levelHasBeenSet && (dataBoss.level > data.level || onCycle(node, boss))) {
						continue;
					} else {
						dataBoss.level = data.level + 1;
						dataBoss.levelHasBeenSet = true;
					}

					dataBoss.processed = false;
					queue.add(boss);
				}

				data.processed = true;
			}
		}

		// Only nodes reached by the flood are bucketed by level, so levelLookup holds exactly the
		// nodes that runLayout will place.
		Iterator iterator = allDataLookup.entrySet().iterator();

		// place nodes next to their levels
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			TGNode node = (TGNode) entry.getKey();
			HierarchyData data = (HierarchyData) entry.getValue();

			List<TGNode> temp = levelLookup.get(data.level);

			if (temp == null) {
				temp = new ArrayList<TGNode>();
				levelLookup.put(data.level, temp);
			}
			temp.add(node);
		}

	}

	/**
	 * Draws levels from maxLevel down to minLevel. Every integer level in that range must have a
	 * bucket, which holds because the flood changes levels one step at a time; a missing level
	 * would throw on nodes.size().
	 */
	private List<TGNode> runLayout() {
		List<TGNode> newVisNodes = new ArrayList<TGNode>();
		/**
		 * At this juncture, minLevel = topmost level maxLevel = bottom level
		 * Numerically it will be maxLevel >> minLevel topNode is in minLevel
		 * decrease counter.
		 */

		for (int i = maxLevel; i >= minLevel; i--) {

			List<TGNode> nodes = levelLookup.get(i);

			// When levels are positive they are rebased so the highest becomes 0; with maxLevel 3,
			// level 3 maps to 0 and level 1 to -2, giving y = minLevel - levelOffset.
			int levelOffset = i;
			if (maxLevel > 0) {
				// offset it by the maxLevel
				levelOffset = i - maxLevel;
			}

			if (nodes.size() == 1) {
				TGNode node = nodes.get(0);
				node.setX(shift);
				node.setY(minLevel - levelOffset);
				newVisNodes.add(node);
			} else {
				// With n nodes the row spans width and is spaced width/(n-1); pyramid width 4 and
				// 5 nodes gives x from shift-2 in steps of 1.
				float width = getLevelWidth(levelOffset, nodes, layoutType);
				float x = shift - (width / 2);
				float dx = width / (float) (nodes.size() - 1); // shift

				if (shift == 0) {
					dx = Math.abs(dx);
				}

				// test for weirdness
				if (x > 0) {
					x = shift - x;
				}

				for (int j = 0; j < nodes.size(); j++) {
					TGNode node = nodes.get(j);
					node.setX(x + (j * dx));
					node.setY(minLevel - levelOffset);
					newVisNodes.add(node);
				}
			}
		}

		controller.runAutoZoom();
		controller.repaint();
		return newVisNodes;

	}

	/**
	 * Convert a metamatrix to a reduced form by aggregating reciprocal edges
	 * into a single edge
	 * 
	 * @param inMatrix
	 * @param nodeList
	 * @param edgeList
	 * @return
	 */
	public static MetaMatrix generateReducedForm(final MetaMatrix inMatrix, final List<OrgNode> nodeList,
			final List<Edge> edgeList) {

		MetaMatrix matrix = new MetaMatrix(inMatrix.getId());
		for (OrgNode node : nodeList) {
			Nodeset inNodeClass = node.getContainer();
			matrix.getOrCreateNodeClass(inNodeClass.getId(), inNodeClass.getType()).getOrCreateNode(node.getId(),
					node.getTitle());
		}

		for (Edge edge : edgeList) {
			Nodeset sourceNodeClass = matrix.getNodeset(edge.getContainer().getSourceNodeClass().getId());
			Nodeset destNodeClass = matrix.getNodeset(edge.getContainer().getTargetNodeClass().getId());

			Graph graph = matrix.getOrCreateNetwork(edge.getContainer().getId(), sourceNodeClass, destNodeClass);
			graph.createEdge(edge.getSourceId(), edge.getTargetId(), edge.getValue() + "");
		}

		// get graphs by source/destination pair

		Map<String, List<Graph>> graphsBySrcDstMap = new Hashtable<String, List<Graph>>();

		for (Graph g : matrix.getNetworkList()) {

			Nodeset sourceNodeClass = g.getSourceNodeClass();
			Nodeset destNodeClass = g.getTargetNodeClass();
			List<Graph> graphs = matrix.getGraphsBySourceAndDestination(sourceNodeClass, destNodeClass);
			graphsBySrcDstMap.put(sourceNodeClass.getId() + ":" + destNodeClass.getId(), graphs);

		}

		// union duplicit edges
		for (List<Graph> graphsDuplicitSrcDst : graphsBySrcDstMap.values()) {

			String unionGraphId = graphsDuplicitSrcDst.get(0).getSourceNodeClass().getId() + ":"
					+ graphsDuplicitSrcDst.get(0).getTargetNodeClass().getId() + " Union Graph";
			// add a union graph
			Graph unionGraph = matrix.getOrCreateNetwork(unionGraphId, graphsDuplicitSrcDst.get(0).getSourceNodeClass(),
					graphsDuplicitSrcDst.get(0).getTargetNodeClass());

			try {
				Measures.unionGraphs(graphsDuplicitSrcDst, Measures.CombineEdgeMethod.Sum, unionGraph);

				// remove duplicit graphs
				for (Graph g : graphsDuplicitSrcDst) {
					matrix.removeGraph(g);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		OrganizationFactory.NodesetType[] mussCheck = new OrganizationFactory.NodesetType[] {
				OrganizationFactory.NodesetType.Agent, OrganizationFactory.NodesetType.Organization,
				OrganizationFactory.NodesetType.Knowledge, OrganizationFactory.NodesetType.Resource,
				OrganizationFactory.NodesetType.Belief, OrganizationFactory.NodesetType.Event,
				OrganizationFactory.NodesetType.Task, OrganizationFactory.NodesetType.Location,
				OrganizationFactory.NodesetType.Role, OrganizationFactory.NodesetType.Action };

		for (int i = 0; i < mussCheck.length; i++) {
			List<Nodeset> nodeClasses = matrix.getNodesetsByType(mussCheck[i].getName());

			for (Nodeset nodeClassA : nodeClasses) {

				// j starts at i so each type pair is visited once, including a type with itself.
				for (int j = i; j < mussCheck.length; j++) {

					List<Nodeset> nodeClassesB = matrix.getNodesetsByType(mussCheck[j].getName());

					for (Nodeset nodeClassB : nodeClassesB) {

						List<Graph> listGraphsAB = matrix.getGraphsBySourceAndDestination(nodeClassA, nodeClassB);
						List<Graph> listGraphsBA = matrix.getGraphsBySourceAndDestination(nodeClassB, nodeClassA);

						Graph graphAB = null;
						Graph graphBA = null;

						if (listGraphsAB.size() > 0) {
							graphAB = listGraphsAB.get(0);
						}

						if (listGraphsBA.size() > 0) {
							graphBA = listGraphsBA.get(0);
						}

						if (graphAB != null && graphBA != null) {
							// The same graph found both ways has equal source and target nodesets,
							// so there is nothing to fold.
							if (graphAB == graphBA) {
								continue; // self-pair graph
							}

							try {
								// transpose graphBA
								Graph tGraphBA = Measures.transposeGraph(matrix, graphBA,
										graphBA.getId() + " transpose");

								String unionOfGraphsId = graphAB.getId() + ":" + graphBA.getId();

								// union A->B and ~(B->A)
								Graph graph = matrix.getOrCreateNetwork(unionOfGraphsId + " Reduced", nodeClassA,
										nodeClassB);

								List<Graph> graphs = new ArrayList<Graph>();
								graphs.add(graphAB);
								graphs.add(tGraphBA);

								Measures.unionGraphs(graphs, Measures.CombineEdgeMethod.Sum, graph);

								// remove from graphs
								graphs.add(graphBA);

								for (Graph g : graphs) {
									matrix.removeGraph(g);
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} // end if

					}
				}

			}
		}
		return matrix;
	}

	/**
	 * 
	 * @param inMatrix
	 * @param nodeList
	 * @param edgeList
	 * @return true if in contains cycles, else false
	 */
	public static boolean hasCycles(final MetaMatrix inMatrix, final List<OrgNode> nodeList, final List<Edge> edgeList) {
		MetaMatrix matrix = new MetaMatrix(inMatrix.getId());
		for (OrgNode node : nodeList) {
			Nodeset inNodeClass = node.getContainer();
			matrix.getOrCreateNodeClass(inNodeClass.getId(), inNodeClass.getType()).getOrCreateNode(node.getId(),
					node.getTitle());
		}

		for (Edge edge : edgeList) {
			Nodeset sourceNodeClass = matrix.getNodeset(edge.getContainer().getSourceNodeClass().getId());
			Nodeset destNodeClass = matrix.getNodeset(edge.getContainer().getTargetNodeClass().getId());

			Graph graph = matrix.getOrCreateNetwork(edge.getContainer().getId(), sourceNodeClass, destNodeClass);
			graph.createEdge(edge.getSourceId(), edge.getTargetId(), edge.getValue() + "");
		}

		List<OrgNode> nodes = matrix.getAllNodesList();

		List<OrgNode> rootNodes = new ArrayList<OrgNode>();

		// find nodes with indegree of 0
		for (OrgNode node : nodes) {
			List<Edge> edges = matrix.getEdgesEndingWith(node);
			if (edges.size() == 0) {
				rootNodes.add(node);
			}
		}

		if (rootNodes.size() == 0) {
			return true; // cycle exists, no nodes with indegree of 0
		}

		Set<OrgNode> visited = new HashSet<OrgNode>();

		while (!rootNodes.isEmpty()) {
			// remove root node
			OrgNode rootNode = rootNodes.remove(0);

			visited.add(rootNode);

			List<Edge> edges = matrix.getEdgesStartingWith(rootNode);

			// remove edges
			for (Edge edge : edges) {

				// add nodes to root set
				OrgNode targetNode = edge.getTargetNode();
				matrix.getGraph(edge.getGraph().getId()).removeEdge(edge);

				if (matrix.getEdgesEndingWith(targetNode).size() == 0) {
					rootNodes.add(targetNode);
				}
			}
		}

		List<Edge> remainingEdges = matrix.getAllEdgesList();
		if (remainingEdges.size() > 0) {
			return true; // cycle exists, edges remain and no node with indegree
							// of zero
		}

		return false; // no cycles
	}

	public static boolean hasCycles(MetaMatrix metamatrix) {
		return hasCycles(metamatrix, metamatrix.getAllNodesList(), metamatrix.getAllEdgesList());
	}

	public static void runLayoutByAttribute(VisualizerController controller, MetaMatrix metamatrix,
			String attributeName) {
		HierarchyLayout layout = new HierarchyLayout(controller);
		layout.runLayoutByAttribute(metamatrix, attributeName, LayoutType.variable);
	}

	public void runLayoutByAttribute(MetaMatrix metamatrix, String attributeName, LayoutType layoutType) {
		controller.stopLayout();

		List<TGNode> newVisibleNodes = new ArrayList<TGNode>();
		HashMap<Integer, List<TGNode>> nodePropertyMap = new HashMap<Integer, List<TGNode>>();

		int maxLevel = Integer.MIN_VALUE;
		int minLevel = Integer.MAX_VALUE;

		// collect mapping from property value => nodes
		for (OrgNode node : metamatrix.getAllNodesList()) {
			String property = node.getPropertyValue(attributeName);

			// Property values must parse as integers; a missing value counts as 0, and a
			// non-integer value throws NumberFormatException.
			int value = property == null ? 0 : Integer.parseInt(property);
			TGNode tgNode = controller.getTGNode(node);

			List<TGNode> nodeList = nodePropertyMap.get(value);

			if (nodeList == null) {
				nodeList = new ArrayList<TGNode>();
			}

			nodeList.add(tgNode);
			nodePropertyMap.put(value, nodeList);

			maxLevel = Math.max(maxLevel, value);
			minLevel = Math.min(minLevel, value);
		}

		// place each on separate levels
		int level = 1;

		// Highest attribute value goes to level 1 and each lower value one level further, keeping
		// empty rows for values no node has, so the gaps stay visible.
		for (int i = maxLevel; i >= minLevel; i--) {

			List<TGNode> nodes = nodePropertyMap.get(i);

			// values between min and max that no node has
			if (nodes == null) {
				nodes = new ArrayList<TGNode>();
			}

			float width = getLevelWidth(level, nodes, layoutType);
			float x = 0 - (width / 2);
			float dx = width / (float) (nodes.size() - 1);

			if (nodes.size() == 0) {
				level++;
				continue;
			}

			if (nodes.size() == 1) {

				// place at level
				TGNode node = nodes.get(0);
				// A single node is placed at x 0, the centre of its level, and is shown.
				node.setX(0);
				node.setY(level);
				newVisibleNodes.add(node);
				level++;
				continue;
			}

			if (dx < 0) {
				dx = 0 - dx;
			}

			// test for weirdness
			if (x > 0) {
				x = 0 - x;
			}

			// place according to width
			for (int j = 0; j < nodes.size(); j++) {
				TGNode node = nodes.get(j);
				node.setX(x + (j * dx));
				node.setY(level);
				newVisibleNodes.add(node);
			}

			level++;

		}

		controller.showTheseNodesWithEdges(newVisibleNodes);
		controller.repaint();

	}

	public static void runLayoutForBackwardsInfluence(HashMap<Integer, List<TGNode>> levels,
			VisualizerController controller) {

		controller.stopLayout();

		List<TGNode> newVisibleNodes = new ArrayList<TGNode>();

		int level = 1;

		// place each on separate levels
		for (List<TGNode> nodes : levels.values()) {

			float width = getLevelWidth(level, nodes, LayoutType.pyramid);
			float x = 0 - (width / 2);
			float dx = width / (float) (nodes.size() - 1);
			if (nodes.size() == 1) {
				// always at x = 0
				TGNode node = nodes.get(0);
				node.setX(0);
				node.setY(level);
				newVisibleNodes.add(node);
				level++;

				continue;
			}

			if (dx < 0) {
				dx = 0 - dx;
			}

			// test for weirdness
			if (x > 0) {
				x = 0 - x;
			}

			// place according to width
			for (int i = 0; i < nodes.size(); i++) {
				TGNode node = nodes.get(i);
				node.setX(x + (i * dx));
				node.setY(level);
				newVisibleNodes.add(node);
			}

			level++;

		}

		controller.showTheseNodesWithEdges(newVisibleNodes);
		controller.runAutoZoom();
		controller.repaint();
	}

	/**
	 * Calculate a level width for a list of nodes
	 * 
	 * @param level
	 * @param nodes
	 * @param layout
	 * @return
	 */
	public static float getLevelWidth(int level, List<TGNode> nodes, LayoutType layout) {
		if (layout == LayoutType.pyramid) {
			if (level == 0) {
				return 1;
			}
			return level;
		} else if (layout == LayoutType.variable) {
			return .4f * nodes.size();
		}

		return 1;
	}

	private class HierarchyFrame extends CasosDialog {

		private VisualizerController controller;
		private HierarchyLayout layout;

		Box northBox = Box.createVerticalBox();
		Box southBox = Box.createHorizontalBox();

		// auto Buttons

		public JButton closeButton;
		public JButton runButtonB;
		public JButton runButtonC;
		public JButton topToBottomAuto;
		public JButton bottomToTopAuto;

		private JRadioButton pyramidRadio;
		private JRadioButton variableRadio;

		public String text = "<html>The Hierarchy Layout places nodes in a pyramid like fashion."
				+ "  The selected top node is placed at the peak, with arrows running up or down, whichever was specified."
				+ "<br><br>Only nodes and edges in the selected networks are used."
				+ " Symmetric/mostly symmetric networks should use the 'ignore direction' layout.";
		public String automatic = "<html>The Automatic mode automatically choses a top node for you";
		public String automaticNoDirection = "<html>This layout ignores direction, and forces nodes down from the top node";
		public String attributeString = "<html>Node levels are determined by a selected attribute."
				+ "  Low values are placed on top, and higher values are placed near the bottom";
		public JLabel bLabel = new JLabel(automatic);
		public JLabel cLabel = new JLabel(automaticNoDirection);
		public JLabel attributeLabel = new JLabel(attributeString);

		private JComboBox attributeSelector;

		public HierarchyFrame(final VisualizerFrame parentFrame, final PreferencesModel preferencesModel,
				HierarchyLayout layout) {
			super(parentFrame, false, preferencesModel);
			this.layout = layout;
			this.controller = parentFrame.getController();
			initialize();
		}

		private void initialize() {
			northBox.setBorder(new EmptyBorder(7, 7, 7, 7));
			southBox.setBorder(new EmptyBorder(7, 7, 7, 7));

			setTitle("Hierarchy Layout");
			initializeA();
			initializeB();
		}

		private void initializeA() {
			// Top panel

			this.setLayout(new BorderLayout());

			topToBottomAuto = new JButton("Auto Layout(Top to Bottom)");
			bottomToTopAuto = new JButton("Auto Layout(Bottom to Top)");

			bottomToTopAuto.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					VisualizerUndoMethods.pushLayout(controller, true);
					VisualizerUndoMethods.pushVisibility(controller, false);
					layout.reverse = true;
					layout.layoutType = getSelectedLayoutType();
					HierarchyLayout.this.automaticRun();

				}
			});

			topToBottomAuto.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					VisualizerUndoMethods.pushLayout(controller, true);
					VisualizerUndoMethods.pushVisibility(controller, false);
					layout.reverse = false;
					layout.layoutType = getSelectedLayoutType();
					HierarchyLayout.this.automaticRun();

				}
			});

			Box aBox = Box.createVerticalBox();
			aBox.add(WindowUtils.alignLeft(bLabel));
			aBox.add(Box.createVerticalStrut(15));
			aBox.add(topToBottomAuto);
			aBox.add(bottomToTopAuto);
			aBox.setBorder(new TitledBorder("Automatic"));

			Box bBox = Box.createVerticalBox();
			bBox.add(WindowUtils.alignLeft(cLabel));
			final SingleEntitySelectorComponent topPoint = new SingleEntitySelectorComponent();
			topPoint.populate(controller.getCurrentMetaMatrix());
			bBox.add(Box.createVerticalStrut(15));
			runButtonB = new JButton("Run Layout");
			runButtonB.addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent e) {
					VisualizerUndoMethods.pushLayout(controller, true);
					VisualizerUndoMethods.pushVisibility(controller, false);
					OrgNode topNode = topPoint.getSelectedNode();

					layout.layoutType = getSelectedLayoutType();

					layout.runWithoutDirection(controller.getVisibleEdgeList(), controller.getVisibleDrawableNodeList(),
							false, (TGNode) controller.getDrawableNode(topNode));

				}
			});

			bBox.add(WindowUtils.alignLeft(topPoint));
			bBox.add(Box.createVerticalStrut(2));
			bBox.add(runButtonB);
			bBox.setBorder(new TitledBorder("Automatic - Ignore Link Direction"));

			Box cBox = Box.createVerticalBox();

			Set<String> attributes = new HashSet<String>();

			for (Nodeset nodeClass : controller.getCurrentMetaMatrix().getNodesets()) {
				for (IPropertyIdentity id : nodeClass.getPropertyIdentities()) {
					IPropertyIdentity.Type type = id.getType();

					if (type == IPropertyIdentity.Type.CATEGORY_NUMBER || type == IPropertyIdentity.Type.NUMBER) {
						attributes.add(id.getId());
					}
				}
			}

			// sort by alpha
			List<String> myList = new ArrayList<String>(attributes);
			Collections.sort(myList);

			attributeSelector = new JComboBox(myList.toArray());
			runButtonC = new JButton("Run Layout");

			runButtonC.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (attributeSelector.getSelectedItem() == null) {
						return;
					}
					VisualizerUndoMethods.pushLayout(controller, true);
					VisualizerUndoMethods.pushVisibility(controller, false);

					String attribute = attributeSelector.getSelectedItem().toString();

					layout.runLayoutByAttribute(controller.getCurrentMetaMatrix(), attribute, getSelectedLayoutType());
					controller.runAutoZoom();
				}
			});

			cBox.add(WindowUtils.alignLeft(attributeLabel));
			cBox.add(Box.createVerticalStrut(15));
			cBox.add(WindowUtils.alignLeft(attributeSelector));
			cBox.add(Box.createVerticalStrut(7));
			cBox.add(runButtonC);
			cBox.setBorder(new TitledBorder("Automatic - by Attribute"));

			Box radioBox = Box.createVerticalBox();
			pyramidRadio = new JRadioButton("Pyramid Layout");
			variableRadio = new JRadioButton("Variable Layout");
			radioBox.add(pyramidRadio);
			radioBox.add(variableRadio);
			pyramidRadio.setSelected(true);

			ButtonGroup group = new ButtonGroup();
			group.add(pyramidRadio);
			group.add(variableRadio);

			northBox.add(radioBox);
			northBox.add(Box.createVerticalStrut(20));
			northBox.add(aBox);
			northBox.add(bBox);
			northBox.add(cBox);
			this.add(northBox, BorderLayout.NORTH);
		}

		private LayoutType getSelectedLayoutType() {
			if (pyramidRadio.isSelected()) {
				return LayoutType.pyramid;
			} else if (variableRadio.isSelected()) {
				return LayoutType.variable;
			}
			return LayoutType.pyramid;
		}

		private void initializeB() {
			closeButton = new JButton("Close");

			closeButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					HierarchyFrame.this.setVisible(false);
				}
			});

			southBox.add(Box.createHorizontalGlue());
			southBox.add(closeButton);

			this.add(southBox, BorderLayout.SOUTH);
		}

		@Override
		protected void setDefaultBounds() {
			setBounds(120, 130, 300, 600);
		}

	}

	/**
	 * Small helper class used for the layout
	 */
	private static class HierarchyData {
		public TGNode node;
		public List<TGNode> subordinates = new ArrayList<TGNode>();
		public List<TGNode> bosses = new ArrayList<TGNode>();
		public boolean processed = false;
		public int level;
		public boolean levelHasBeenSet = false;

		public String toString() {
			return node.getLabel() + " " + level;
		}

		/**
		 * A node that is already a subordinate and now also appears as a boss is treated as a
		 * reciprocal tie: the pair cancels and the node is dropped from both lists, so symmetric
		 * edges leave no direction behind.
		 */
		public void addBoss(TGNode o) {
			if (subordinates.contains(o)) {
				subordinates.remove(o);
			} else {
				bosses.add(o);
			}
		}

		/**
		 * Mirror of addBoss: an edge back to a node already listed as a boss cancels that entry
		 * instead of adding a subordinate.
		 */
		public void addsubordinate(TGNode o) {
			if (bosses.contains(o)) {
				bosses.remove(o);
			} else {
				subordinates.add(o);
			}
		}
	}

	/**
	 * Pyramid sizes each row by its level, variable by its node count.
	 */
	private enum LayoutType {
		pyramid, variable
	};

}
