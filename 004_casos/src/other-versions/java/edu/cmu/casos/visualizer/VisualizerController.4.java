/*
 * Turns visibility requests from menus and selections into rules on the view model and applies
 * layout changes to the TouchGraph canvas. Show and hide methods map canvas nodes and edges to
 * their meta-matrix OrgNode and Edge objects and add element-list rules under NODE_VISIBILITY and
 * EDGE_VISIBILITY. Several methods also change the per-nodeset and per-graph super rules and then
 * store them back with setSuperRule. The isolate handlers pin isolates into a column or a
 * meta-node, saving their draw positions in DX/DY so they can be restored. The sphere-of-influence
 * path computes an ego subnetwork, clears rings and visibility, enables the relevant classes, then
 * shows the result and rings and pins the selection.
 */
package edu.cmu.casos.visualizer;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByGraphRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.algorithms.SubMetaMatrix;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.dialogs.VisualizerLegendDialog;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.TGException;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.Color;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

/**
 * The VisualizerController is the controller which connects the VisualizerFrame and the
 * Touchgraph Components.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener {

	/** The frame that is being controlled. */
	private VisualizerFrame frame;
	/** The TouchGraph panel upon which the graph is being drawn. */
	private TouchgraphCanvas tgPanel;

	/** Current {@link FuzzyGroup}s being viewed. */
	private List<? extends FuzzyGroup> currentFuzzyGroups;

	// ********************************************************************
	// Show and Hide MenuString Methods
	// ********************************************************************

	/**
	 * Hide the selected nodes/entities in the graph.
	 */
	public void hideTheseNodesWithEdges(List<TGNode> list) {
		// View-model rules act on meta-matrix OrgNodes, so each canvas node is mapped to its
		// OrgNode first.
		List<OrgNode> orgNodes = new ArrayList<OrgNode>();

		for (TGNode n : list)
			orgNodes.add(n.getOrgNode());

		// The node rule is added before the edge scan, so the getValue calls below already see
		// these nodes as hidden.
		getViewModel().addRule(GenericRules.createByElementListRule(orgNodes, false), ViewProperty.NODE_VISIBILITY);

		List<Edge> edges = new ArrayList<Edge>();

		// Every edge on the panel is checked, not only edges touching the list. An edge is
		// collected when either endpoint is now invisible: for A→B with A hidden, draw is false &&
		// true, which is false, so the edge is hidden too.
		Iterator<TGEdge> it = tgPanel.getAllEdges();
		while (it.hasNext()) {
			TGEdge edge = it.next();
			TGNode to = edge.getTo();
			TGNode from = edge.getFrom();
			boolean draw = getViewModel().getValue(ViewProperty.NODE_VISIBILITY, to.getOrgNode());
			draw &= getViewModel().getValue(ViewProperty.NODE_VISIBILITY, from.getOrgNode());

			if (!draw) {
				edges.add(edge.getEdge());
			}
		}
		getViewModel().addRule(GenericRules.createByElementListRule(edges, false), ViewProperty.EDGE_VISIBILITY);

	}

	/**
	 * Returns the model Edges whose two endpoints are both in the list. For a selection {A,B} with
	 * edges A→B and B→C, only A→B is returned. List.contains is linear, so the cost grows with
	 * edges times selected nodes.
	 */
	public List<Edge> getEdgesThatShouldBeVisibleForTheseNodes(List<TGNode> selectedNodes) {
		List<Edge> edges = new ArrayList<Edge>();

		Iterator<TGEdge> it = tgPanel.getAllEdges();
		while (it.hasNext()) {
			TGEdge edge = it.next();
			TGNode to = edge.getTo();
			TGNode from = edge.getFrom();

			boolean s = selectedNodes.contains(to);
			boolean t = selectedNodes.contains(from);

			if (s && t) {
				edges.add(edge.getEdge());
			}
		}

		return edges;
	}

	public void showTheseEdgesWithNodes(List<Edge> edges) {

		// These casts expect the view model's super rules to be a SuperByNodesetRule and a
		// SuperByGraphRule. Any other type throws ClassCastException.
		SuperByNodesetRule rule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		SuperByGraphRule edgeSuperRule = (SuperByGraphRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		List<OrgNode> nodeList;
		// The set removes repeated endpoints. For edges A→B and B→C it holds {A,B,C}.
		Set<OrgNode> set = new HashSet<OrgNode>();

		for (Edge e : edges) {
			set.add(e.getSourceNode());
			set.add(e.getTargetNode());

			// Each endpoint's nodeset and each edge's graph is enabled so the super rules do not
			// keep hiding what the element rules show.
			rule.enableNodeset(e.getSourceNode().getContainer());
			rule.enableNodeset(e.getTargetNode().getContainer());

			edgeSuperRule.enableGraph(e.getContainer());
		}

		nodeList = new ArrayList<OrgNode>();
		nodeList.addAll(set);

		// The endpoint rule is added before the super rules are stored back, and the edge rule
		// after them.
		getViewModel().addRule(GenericRules.createByElementListRule(nodeList, true), ViewProperty.NODE_VISIBILITY);
		getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, edgeSuperRule);
		getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, rule);

		getViewModel().addRule(GenericRules.createByElementListRule(edges, true), ViewProperty.EDGE_VISIBILITY);

	}

	/**
	 * Show the given nodes/entities in the graph, together with the edges between visible nodes.
	 */
	@Override
	public void showTheseNodesWithEdges(List<TGNode> list) {
		// Adds a show rule for the listed nodes, then shows every edge whose two endpoints are
		// visible, including endpoints that were already visible before this call.
		List<OrgNode> orgNodes = new ArrayList<OrgNode>();

		SuperByNodesetRule rule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		SuperByGraphRule edgeSuperRule = (SuperByGraphRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);

		for (TGNode n : list) {
			orgNodes.add(n.getOrgNode());
			// The node's nodeset is enabled in the super rule so the per-class setting does not
			// hide it.
			rule.enableNodeset(n.getOrgNode().getContainer());
		}

		getViewModel().addRule(GenericRules.createByElementListRule(orgNodes, true), ViewProperty.NODE_VISIBILITY);

		List<Edge> edges = new ArrayList<Edge>();

		Iterator<TGEdge> it = tgPanel.getAllEdges();
		while (it.hasNext()) {
			TGEdge edge = it.next();
			TGNode to = edge.getTo();
			TGNode from = edge.getFrom();
			boolean draw = getViewModel().getValue(ViewProperty.NODE_VISIBILITY, to.getOrgNode());
			draw &= getViewModel().getValue(ViewProperty.NODE_VISIBILITY, from.getOrgNode());

			if (draw) {
				edges.add(edge.getEdge());
				// The edge's graph is enabled for each drawn edge. Otherwise the graph-level super
				// rule could still hide it.
				edgeSuperRule.enableGraph(edge.getEdge().getContainer());
			}
		}

		getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, edgeSuperRule);
		getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, rule);

		getViewModel().addRule(GenericRules.createByElementListRule(edges, true), ViewProperty.EDGE_VISIBILITY);
	}

	/**
	 * Hide the selected nodes/entities in the graph.
	 */
	public void hideTheseNodes(List<TGNode> list) {
		// Unlike hideTheseNodesWithEdges, this hides every edge incident to a listed node, read
		// through edgeAt, whatever the state of the other endpoint.
		List<OrgNode> orgNodes = new ArrayList<OrgNode>();
		List<Edge> tmpEdges = new ArrayList<Edge>();

		for (TGNode n : list) {
			orgNodes.add(n.getOrgNode());
			for (int i = 0; i < n.edgeCount(); i++) {
				// An edge between two listed nodes is added once for each of them, so tmpEdges can
				// hold duplicates.
				tmpEdges.add(n.edgeAt(i).getEdge());
			}
		}
		// The edge rule is added before the node rule.
		getViewModel().addRule(GenericRules.createByElementListRule(tmpEdges, false), ViewProperty.EDGE_VISIBILITY);
		getViewModel().addRule(GenericRules.createByElementListRule(orgNodes, false), ViewProperty.NODE_VISIBILITY);
	}

	public void isolateMetaMenu() {
		ArrayList<TGNode> isolates = new ArrayList<TGNode>();
		// Only visible isolates are collected. The "Isolates" meta-node is created and the event
		// logged only when at least one exists.
		for (TGNode n : getVisibleDrawableNodeList()) {
			if (n.isIsolate())
				isolates.add(n);
		}
		if (isolates.size() > 0) {
			getTgPanel().getMetaNodeManager().createMetaNodeFromList("Isolates", isolates);
			this.oraController.addEventString("<Visualizer>Isolates moved into meta-node name Isolates");
		}
	}

	public void peripheryIsolatesMenu() {
		// Acts only while the column option is checked. It unchecks the option and restores each
		// isolate's saved position, as the else branch of isolateColumnMenu does.
		if (frame.getMenuManager().isolateColumnMenu.isSelected()) {
			frame.getMenuManager().isolateColumnMenu.setSelected(false);
			TGForEachNode tgAction = new TGForEachNode() {
				@Override
				public void forEachNode(TGNode n) {
					// Exceptions are swallowed per node so one failing node does not stop the walk
					// over the rest.
					try {
						if (n.isIsolate()) {
							n.setPinned(false);
							n.setDoNotUpdatePosition(false);
							n.setDrawX(n.getDX());
							n.setDrawY(n.getDY());
						}
					} catch (Exception e) {
						// do nothing
					}
				}
			};

			tgPanel.getAllNodes().forAllNodes(tgAction);
			this.oraController.addEventString("<Visualizer>Removed isolate location constrants.");
		}

	}

	public void isolateColumnMenu() {
		if (frame.getMenuManager().isolateColumnMenu.isSelected()) {
			ArrayList<TGNode> isolates = new ArrayList<TGNode>();
			for (TGNode n : getVisibleDrawableNodeList()) {
				if (n.isIsolate())
					isolates.add(n);
			}
			double yPos = 10;
			// Spreads the isolates evenly from y=10 to height-10. For a height of 520 and 6
			// isolates, rate = 500/5 = 100, giving y = 10, 110, …, 510. With one isolate the
			// divisor is zero, but that node is placed at y=10 before rate is used.
			double rate = (double) (((double) tgPanel.getHeight() - 20) / ((double) isolates.size() - 1));
			for (int i = 0; i < isolates.size(); i++) {
				TGNode n = isolates.get(i);
				n.setPinned(true);
				// The current draw position is saved in DX/DY before the move, so the else branch
				// and peripheryIsolatesMenu can put the node back.
				n.setDX(n.getDrawX());
				n.setDY(n.getDrawY());
				n.setDrawX(10);
				n.setDrawY(yPos);
				// Pinning and setDoNotUpdatePosition keep the layout from moving the node out of
				// the column.
				n.setDoNotUpdatePosition(true);
				yPos += rate;
			}
			this.oraController.addEventString("<Visualizer>Isolates moved into a Column.");
		} else {
			TGForEachNode tgAction = new TGForEachNode() {
				@Override
				public void forEachNode(TGNode n) {
					try {
						if (n.isIsolate()) {
							n.setPinned(false);
							n.setDoNotUpdatePosition(false);
							n.setDrawX(n.getDX());
							n.setDrawY(n.getDY());
						}
					} catch (Exception e) {
						// do nothing
					}
				}
			};

			tgPanel.getAllNodes().forAllNodes(tgAction);
			this.oraController.addEventString("<Visualizer>Isolates released from their Column.");
		}
		// Repaints in both branches so the moved or released isolates are redrawn.
		repaint();
	}

	private boolean hideIsolates() {
		return frame.hideIsolates();
	}

	public void hidePendantEntitiesMenu() {
		this.oraController.addEventString("<Visualizer>Pendant nodes hidden.");
		// The current visibility is pushed through VisualizerUndoMethods before anything is
		// hidden.
		VisualizerUndoMethods.pushVisibility(this, false);
		tgPanel.hidePendantNodes();
	}

	public void hideLessThanEntitiesMenu() {
		// The typed text goes straight to Integer.parseInt. Text that is not an integer, or null
		// from a cancelled dialog, throws NumberFormatException, and nothing here catches it.
		String str = JOptionPane.showInputDialog(null, "Any nodes with a degree value less than the input will be hidden");
		int lessThan = Integer.parseInt(str);
		tgPanel.hideNodesWithLessThanXNeighbors(lessThan);
	}

	public void recursivelyHideLessThanEntitiesMenu() {
		String str = JOptionPane.showInputDialog(null, "Any nodes with a degree value less than the input will be hidden");
		int lessThan = Integer.parseInt(str);
		tgPanel.recursivelyHideByDegree(lessThan);
	}

	public void recursivelyHidePendantsMenu() {
		this.oraController.addEventString("<Visualizer>Pendant nodes recursively hidden.");
		VisualizerUndoMethods.pushVisibility(this, false);
		tgPanel.recursivelyHidePendantNodes();
	}

	public void recursivelyHidePendantsAndIsolatesMenu() {
		this.oraController.addEventString("<Visualizer>Pendant nodes and isolates recursively hidden.");
		VisualizerUndoMethods.pushVisibility(this, false);
		trace.out("HIDE RECURSIVE");
		tgPanel.recursivelyHidePendantsAndIsolates();
	}

	public void showSelfLoops(boolean state) {
		tgPanel.setPaintSelfLoops(state);
	}

	public void logScaleEdges(boolean state) {
		setLogScaleEdges(state);
	}

	public void setBackgroundAndFont(Color color) {
		tgPanel.setBackgroundAndFont(color);
		// The color is set on both the canvas and the layout panel around it, and then the graph
		// and the legend are repainted.
		frame.getTouchgraphLayoutPanel().setBackground(color);
		repaint();
		repaintLegend();
	}

	@Override
	public void hideAllNodesAndEdges() {
		// Besides clearing the canvas, this disables every nodeset and graph of the current
		// meta-matrix in the super rules. A later show must enable the needed classes again.
		tgPanel.hideAllNodesAndEdges();
		SuperByNodesetRule rule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		rule.disableAll(getCurrentMetaMatrix().getNodesets());
		SuperByGraphRule edgeSuperRule = (SuperByGraphRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		edgeSuperRule.disableAll(getCurrentMetaMatrix().getGraphList());
		getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, edgeSuperRule);
		getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, rule);

		repaint();
	}

	@Override
	public void showAllNodesAndEdges() {
		// this expands all of the meta-nodes.
		tgPanel.metaNodeManager.expandAllMetaNodes();
		// Apply-to-all show rules are added for nodes and edges, and both super rules are fully
		// enabled, so no class-level setting stays off.
		getViewModel().addRule(GenericRules.createApplyToAllNodesRule(true), ViewProperty.NODE_VISIBILITY);

		getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(true), ViewProperty.EDGE_VISIBILITY);

		SuperByNodesetRule rule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		rule.enableAll();
		SuperByGraphRule edgeSuperRule = (SuperByGraphRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		edgeSuperRule.enableAll();
		getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, edgeSuperRule);
		getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, rule);

		jiggle();
		this.oraController.addEventString("<Visualizer>Showing all Nodes");

		// When the frame's hide-isolates option is on, isolates are hidden again after everything
		// was shown.
		if (hideIsolates()) {
			// hide those that earlier satisfied hideIsolatedEntitiesMenu, but not any more.
			hideIsolatedEntitiesMenu();
		}
		// Clears the stored fuzzy groups once the full network is shown.
		currentFuzzyGroups = null;
	}

	public void showAllEntitiesMenu() {
		showAllNodesAndEdges();
	}

	// Begin Graph Menu Methods
	// ********************************************************************

	public void showNodesets(List<Nodeset> listOfSelectedNodeClasses) {
		// Clears the canvas and adds a rule for each chosen nodeset. The super rules are not
		// changed here.
		tgPanel.hideAllNodesAndEdges();
		for (Nodeset nodeClass : listOfSelectedNodeClasses) {
			getViewModel().addRule(NodeVisibilityRules.createAddNodesetRule(nodeClass), ViewProperty.NODE_VISIBILITY);
		}
		tgPanel.jiggle();
		tgPanel.repaint();
	}

	public void graphMenuActionPerformed(Component[] array) {
		hideAllNodesAndEdges();
		for (int i = 0; i < array.length; i++) {
			// Each component must be a JCheckBoxMenuItem, or the cast throws ClassCastException.
			// The item's action command is used as the graph id for getGraph.
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) array[i];
			if (item.isSelected()) {
				showGraph(item.getActionCommand());
			}
		}
		repaint();
	}

	/**
	 * Computes a sub-matrix of the current meta-matrix. It accepts a List of Nodeset that will be
	 * used as the include list; the selected nodes are always included.
	 */
	@Override
	protected MetaMatrix getSelectedSubMatrix(List list) {
		// Builds a sub-matrix restricted to the given nodesets. Each currently selected node is
		// added as a must-include node even if its nodeset is not in the list.
		SubMetaMatrix subMatrixGraph = new SubMetaMatrix(getCurrentMetaMatrix());
		subMatrixGraph.setIncludeNodesets(list);
		OrgNode[] nodes = getNodeSelectionList().getOrgNodes();
		for (int i = 0; i < nodes.length; i++) {
			subMatrixGraph.addMustIncludeNode(nodes[i]);
		}
		return subMatrixGraph.compute();
	}

	/**
	 * Computes a sub-matrix. It accepts a List of Nodeset that will be used as the include list and,
	 * if requested, uses the visible meta-network to do the subnetwork.
	 */
	protected MetaMatrix getSelectedSubMatrix(List<Nodeset> list, boolean subsetFromMetanetwork) {
		MetaMatrix subnetworkFrom;
		if (subsetFromMetanetwork)
			subnetworkFrom = getVisibleMetaMatrix();
		else
			subnetworkFrom = getCurrentMetaMatrix();
		SubMetaMatrix subMatrixGraph = new SubMetaMatrix(subnetworkFrom);
		// Working from the visible meta-matrix, each nodeset is looked up again by id so the
		// include list refers to that matrix's nodesets and not to the current matrix's.
		if (subsetFromMetanetwork) {
			List<Nodeset> listc = new ArrayList<Nodeset>();
			for (Nodeset ns : list) {
				listc.add(subnetworkFrom.getNodeClass(ns.getId()));
			}
			subMatrixGraph.setIncludeNodesets(listc);
		} else {
			subMatrixGraph.setIncludeNodesets(list);
		}
		OrgNode[] nodes = getNodeSelectionList().getOrgNodes();
		for (int i = 0; i < nodes.length; i++) {
			subMatrixGraph.addMustIncludeNode(nodes[i]);
		}
		return subMatrixGraph.compute();
	}

	/**
	 * This shows the entities inside of the subMatrix.
	 */
	@Override
	protected void showSubMetaMatrix(Algorithms.SubMetaMatrix matrix) {
		this.getFrame().getLegendDialog();

		try {

			// All nodes of the computed sub-matrix become visible through one element-list rule.
			getViewModel().addRule(GenericRules.createByElementListRule(Arrays.asList(matrix.nodes), true),
					ViewProperty.NODE_VISIBILITY);

			if (matrix.edges.length > 0) {
				List<Edge> links = new ArrayList<Edge>();
				for (Edge e : matrix.edges) {
					// Each sub-matrix edge is mapped to the link in the current meta-matrix graph
					// with the same id and endpoints, and that link is used in the edge rule.
					Graph g = this.getCurrentMetaMatrix().getGraph(e.getContainer().getId());
					Edge link = g.getLink(e.getSourceNode(), e.getTargetNode());
					links.add(link);
				}

				getViewModel().addRule(GenericRules.createByElementListRule(links, true), ViewProperty.EDGE_VISIBILITY);
			}

		} catch (Exception e) {
			// Any exception is printed and dropped, so a node rule that was already added stays in
			// place.
			e.printStackTrace();
		}

	}

	// ********************************************************************

	public void jiggle() {
		tgPanel.jiggle();
	}

	public void showGraph(String type) {
		showGraph(getCurrentMetaMatrix().getGraph(type));
	}

	public void showJustGraph(String type) {
		// Unlike showGraph, this clears the canvas first, so only the named graph's elements are
		// shown.
		tgPanel.hideAllNodesAndEdges();
		showGraph(getCurrentMetaMatrix().getGraph(type));
	}

	public void clearAllRingsMenu() {

		final TGForEachNode tgAction = new TGForEachNode() {
			@Override
			public void forEachNode(TGNode node) {
				// Turns off the selection ring on every node. The sphere-of-influence path calls
				// this before drawing new rings.
				node.setShowRing(false);
			}
		};

		tgPanel.getAllNodes().forAllNodes(tgAction);
	}

	public void showSphereOfInfluence(int sphereValue, List<Nodeset> listOfSelectedNodeClasses, boolean autoZoom,
			boolean pinSelectedNodesofsub, boolean usemetanetwork) throws TGException {
		// Defaults showNodesOtherwise and redPinkColor to false.
		showSphereOfInfluence(sphereValue, listOfSelectedNodeClasses, autoZoom, pinSelectedNodesofsub, false, false,
				usemetanetwork);
	}

	public void showSphereOfInfluence(int sphereValue, List<Nodeset> listOfSelectedNodeClasses, boolean autoZoom,
			boolean pinSelectedNodesofsub, boolean showNodesOtherwise, boolean redPinkColor, boolean basedOnVisible) {
		// Defaults firstTime to true and passes the meta-network flag through as basedOnVisible.
		showSphereOfInfluence(sphereValue, listOfSelectedNodeClasses, autoZoom, pinSelectedNodesofsub, showNodesOtherwise,
				redPinkColor, true, basedOnVisible);
	}

	public void showSphereOfInfluence(int sphereValue, List<Nodeset> listOfSelectedNodeClasses, boolean autoZoom,
			boolean pinSelectedNodesofsub) throws TGException {
		// Defaults showNodesOtherwise and redPinkColor to false and does not use the meta-network.
		showSphereOfInfluence(sphereValue, listOfSelectedNodeClasses, autoZoom, pinSelectedNodesofsub, false, false);
	}

	public void showSphereOfInfluence(int sphereValue, List<Nodeset> listOfSelectedNodeClasses, boolean autoZoom,
			boolean pinSelectedNodesofsub, boolean showNodesOtherwise, boolean redPinkColor) {
		showSphereOfInfluence(sphereValue, listOfSelectedNodeClasses, autoZoom, pinSelectedNodesofsub, showNodesOtherwise,
				redPinkColor, true, false);
	}

	public void showSphereOfInfluence(int sphereValue, List<Nodeset> listOfSelectedNodeClasses, boolean autoZoom,
			boolean pinSelectedNodesofsub, boolean showNodesOtherwise, boolean redPinkColor, boolean firstTime,
			boolean usemetanetwork) {

		// The selection is read here and is still read after hideAllNodesAndEdges and
		// showSubMetaMatrix, until deselectAllNodes clears it at the end.
		NodeSelectionManager nodeSelectionList = getNodeSelectionList();
		VisualizerLegendDialog legendDialog = this.getFrame().getLegendDialog();

		// With no selected nodes and no fallback requested, the call does nothing.
		if ((!showNodesOtherwise) && (nodeSelectionList.size() == 0))
			return;

		// With no selected nodes but the fallback on, the chosen nodesets are shown whole and
		// checked in the legend.
		if ((showNodesOtherwise) && (nodeSelectionList.size() == 0)) {
			this.showNodesets(listOfSelectedNodeClasses);
			legendDialog.checkListedEntities(listOfSelectedNodeClasses);
			return;
		}

		// The ego subnetwork of the given radius is computed before the rings and the visibility
		// are reset.
		Algorithms.SubMetaMatrix subMatrixGraph = Algorithms.computeEgoSubNetworks(
				this.getSelectedSubMatrix(listOfSelectedNodeClasses, usemetanetwork), nodeSelectionList.getOrgNodes(),
				sphereValue, redPinkColor);
		clearAllRingsMenu();
		hideAllNodesAndEdges();

		SuperByNodesetRule rule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		SuperByGraphRule edgeSuperRule = (SuperByGraphRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		if ((rule != null) && (edgeSuperRule != null)) {
			// Nodesets are enabled exactly when they are in the chosen list.
			for (Nodeset node : this.getCurrentMetaMatrix().getNodesets()) {
				if (listOfSelectedNodeClasses.contains(node)) {
					rule.enableNodeset(node);
				} else {
					rule.disableNodeset(node);
				}
			}
			for (Graph graph : this.getCurrentMetaMatrix().getGraphList()) {
				boolean source = listOfSelectedNodeClasses.contains(graph.getSourceNodeClass());
				boolean target = listOfSelectedNodeClasses.contains(graph.getTargetNodeClass());

				// A graph is first enabled only when both its classes are chosen. The loop below
				// then enables any graph whose source or target class holds a selected node. For
				// chosen {Agent} with a selected agent, Agent→Task is disabled here and enabled
				// again there.
				if (source && target) {
					edgeSuperRule.enableGraph(graph);
				} else {
					edgeSuperRule.disableGraph(graph);
				}

				// this allows for ties between two classes outside of the
				// selected classes to show up
				// thus with the SOI on two words we have the exact ties that
				// exist between them
				// not across the classes as well.

				for (int i = 0; i < nodeSelectionList.size(); i++) {
					TGNode node = (TGNode) nodeSelectionList.getNode(i);
					if (graph.getSourceNodeClass().containsNode(node.getOrgNode())
							|| graph.getTargetNodeClass().containsNode(node.getOrgNode())) {
						edgeSuperRule.enableGraph(graph);
					}
				}
			}

			// this forces all nodes involved in the SOI to be visible;
			// even if they belong to a class that was not selected to be
			// visible.
			for (int i = 0; i < nodeSelectionList.size(); i++) {
				// Each selected node's nodeset is enabled, so the centre of the sphere shows even
				// when its class was not chosen.
				rule.enableNodeset(nodeSelectionList.getOrgNodes()[i].getContainer());
			}

			getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, rule);
			getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, edgeSuperRule);
		}
		// The sub-matrix rules are added only after the super rules have been stored.
		showSubMetaMatrix(subMatrixGraph);

		for (int i = 0; i < nodeSelectionList.size(); i++) {
			TGNode node = (TGNode) nodeSelectionList.getNode(i);
			node.setShowRing(true);
		}
		if (nodeSelectionList.size() > 0) {
			// The first selected node is centred when requested and is always pinned.
			TGNode selectednode = (TGNode) nodeSelectionList.getNode(0);
			if (pinSelectedNodesofsub)
				centerSelectedNode();
			selectednode.setPinned(true);
		}
		if (pinSelectedNodesofsub)
			centerSelectedNode();

		if (autoZoom) {
			// The zoom is scheduled later with a delay argument of 50 instead of running at once.
			doAutoZoomLater(50);
		}
		// Clears the selection while the rings set above stay on.
		deselectAllNodes();
		tgPanel.jiggle();
	}

	public void centerSelectedNode() {

		// Does nothing for an empty selection. Otherwise it scrolls smoothly to the first selected
		// node.
		if (getNodeSelectionList().size() == 0)
			return;
		TGNode selectednode = (TGNode) getNodeSelectionList().getNode(0);
		tgPanel.touchgraphMainPanel.getHVScroll().slowScrollToCenter(selectednode);
	}

	@Override
	public NodeSelectionManager<TGNode> getNodeSelectionList() {
		return tgPanel.getNodeSelectionList();
	}

	@Override
	public OrgNode getOrgNode(TGNode nd) {
		return nd.getOrgNode();
	}

	public void deselectAllNodes() {
		tgPanel.getNodeSelectionList().clear();
	}

	public GraphEltSet getAllNodes() {
		return tgPanel.getAllNodes();
	}

}
