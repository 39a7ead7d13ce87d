/*
 * Keeps the maps from each org node and edge to the drawable of type N or E that stands for it,
 * and builds on them two kinds of work that subclasses share. The colorEntitiesBy methods run a
 * grouping algorithm on the visible meta-matrix. They store each node's group as a node property
 * through setDrawableNodeProperty and then color the nodes by that property. The lookup methods
 * (transparency, hiding, node size, label hiding and label size) each turn every drawable node
 * into a float through getLookupValue, apply it, and then call refreshNetwork. Subclasses supply
 * the node list, painting and path display.
 */
package edu.cmu.casos.visualizer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableEdge;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

/**
 * Base controller for a view that draws its meta-matrix as nodes N and edges E. It keeps the
 * map from each org node and edge to the drawable standing for it.
 */
public abstract class DrawableController<N extends DrawableNode, E extends DrawableEdge<N>> extends VisualizationController {
	protected PreferencesModel model;
	/**
	 * getDrawableNode reads this map; an org node missing from it has no drawable, and measure
	 * writes for it are skipped.
	 */
	protected final Map<OrgNode, N> orgNodeMap = new HashMap<OrgNode, N>();
	protected final Map<Edge, E> orgEdgeMap = new HashMap<Edge, E>();
	protected Stack undoStack;
	protected int edgeColorStyle;
	protected boolean blackAndWhiteOnly;
	protected boolean primaryColorOnly;
	protected boolean scaleArrow;

	public DrawableController(OraController oraController) {
		this.oraController = oraController;
	}

	public boolean isScaleArrow() {
		return scaleArrow;
	}

	/**
	 * Does nothing when the org node has no drawable, so callers need not check first.
	 */
	protected void setDrawableNodeMeasureValue(String measureId, OrgNode node, float measureValue) {
		N drawable = getDrawableNode(node);
		if (drawable != null) {
			getMeasureContainer().setMeasureValue(measureId, drawable, measureValue);
		}
	}

	/**
	 * Stores each node's value of a node-level result as the property propName of the node with
	 * that id in metaMatrix.
	 */
	protected void setDrawableNodeProperty(MetaMatrix metaMatrix, String propName, Algorithms.MeasureValue measureValue) {
		// A result with no node-level part stores nothing.
		if (measureValue.nodeLevel == null) {
			return;
		}
		for (Algorithms.NodeSetValue nodeSetValue : measureValue.nodeLevel) {
			// Null entries and nodeset names not found in this meta-matrix are skipped, and the
			// other nodesets are still written.
			Nodeset nodeset = nodeSetValue == null ? null : metaMatrix.getNodeset(nodeSetValue.name);
			if (nodeset == null) {
				continue;
			}
			// The property must exist, typed as a category number, before any value is set. If
			// creating it throws, only this nodeset is skipped.
			try {
				nodeset.getOrCreatePropertyIdentity(propName, IPropertyIdentity.Type.CATEGORY_NUMBER, true);
			} catch (Exception e) {
				e.printStackTrace();
				continue;
			}
			// ids and values are parallel arrays read at the same index. The loop runs over
			// values, so ids needs at least as many entries.
			for (int i = 0; i < nodeSetValue.values.length; i++) {
				nodeset.setNodePropertyValue(nodeSetValue.ids[i], propName, nodeSetValue.values[i]);
			}
		}
	}

	/**
	 * Saves a grouping of the visible nodes as the property propName and colors the nodes by it.
	 */
	private Algorithms.MeasureValue colorEntitiesByGrouping(String propName, Algorithms.MeasureValue measureValue) {
		// Only a successful result is stored and used for coloring. A failed one prints its
		// message, and a null one does nothing. The result is returned in every case so the caller
		// can inspect it.
		if (measureValue != null && measureValue.success) {
			setDrawableNodeProperty(getCurrentMetaMatrix(), propName, measureValue);
			colorNodesByProperty(propName);
		} else if (measureValue != null) {
			System.err.println("error computing " + propName + " grouping: " + measureValue.errorMessage);
		}
		return measureValue;
	}

	/**
	 * Every graph of the given meta-matrix, in list order.
	 */
	private Graph[] getVisibleGraphs(MetaMatrix metaMatrix) {
		return metaMatrix.getGraphList().toArray(new Graph[0]);
	}

	public Algorithms.MeasureValue colorEntitiesByLouvain() {
		MetaMatrix visible = getVisibleMetaMatrix();
		// The property name and the label passed to the algorithm are the same string, so
		// colorNodesByProperty finds the values just written.
		return colorEntitiesByGrouping("louvain", Algorithms.computeLouvain(visible, getVisibleGraphs(visible), "louvain", true));
	}

	public Algorithms.MeasureValue colorEntitiesByLeiden() {
		MetaMatrix visible = getVisibleMetaMatrix();
		return colorEntitiesByGrouping("leiden", Algorithms.computeLeiden(visible, getVisibleGraphs(visible), "leiden", true));
	}

	public Algorithms.MeasureValue colorEntitiesByNewman() {
		return colorEntitiesByGrouping("newman", Algorithms.computeNewman(getVisibleMetaMatrix(), "union"));
	}

	public Algorithms.MeasureValue colorEntitiesByComponent() {
		return colorEntitiesByGrouping("component", Algorithms.computeComponents(getVisibleMetaMatrix(), true));
	}

	public Algorithms.MeasureValue colorEntitiesByDenseSubgraph(double minDensity) {
		return colorEntitiesByGrouping("dense subgraph", Algorithms.computeDenseSubgraphs(getVisibleMetaMatrix(), 0, minDensity));
	}

	public Algorithms.MeasureValue colorEntitiesByConcor(int numSplits) {
		return colorEntitiesByGrouping("concor", Algorithms.computeConcor(getVisibleMetaMatrix(), numSplits));
	}

	/**
	 * The value the lookup gives a node: keyed by the node's measure value (byAttribute false,
	 * workId a measure), by its numeric attribute value (byAttribute and isConnected), or by its
	 * attribute text; nodes lacking a value take the "Lacks" entry. Null when the lookup has none.
	 */
	protected Float getLookupValue(N node, Map<String, Float> lookup, String workId, boolean byAttribute, boolean isConnected) {
		// With byAttribute false, a measure of 3.0 becomes the text "3.0", and a lookup key "3"
		// matches it numerically. With byAttribute true, the attribute text is used, for example
		// "red".
		String value;
		if (byAttribute) {
			value = node.getOrgNode() == null ? null : node.getOrgNode().getPropertyValue(workId);
			// Nodes without the attribute take the entry whose key starts with a space, as it
			// stands.
			if (value == null) {
				return lookup.get(" Lacks an Attribute value");
			}
		} else {
			Float measure = getDrawableNodeMeasureValue(workId, node);
			if (measure == null) {
				return lookup.get(" Lacks a Measure value");
			}
			value = measure.toString();
		}
		// Numeric matching compares the parsed key with the parsed value, and the first equal key
		// in lookup order wins. Keys that are not numbers are skipped. An attribute text that is
		// not a number also lands in the catch for every key, so it yields null.
		if (!byAttribute || isConnected) {
			for (Map.Entry<String, Float> e : lookup.entrySet()) {
				try {
					if (Float.parseFloat(e.getKey()) == Float.parseFloat(value)) {
						return e.getValue();
					}
				} catch (NumberFormatException ex) {
					// not a numeric key
				}
			}
			return null;
		}
		// Plain attribute text must equal a key exactly.
		return lookup.get(value);
	}

	public void makeNodesTransparent(Map<String, Float> lookup, String workId, boolean byAttribute, boolean isConnected) {
		for (N node : getAllDrawableNodeList()) {
			Float alpha = getLookupValue(node, lookup, workId, byAttribute, isConnected);
			if (alpha != null) {
				// The lookup value is a fraction of full opacity scaled to 0–255, so 0.5 gives
				// 127.5. Nodes with no lookup value are left as they were.
				node.turnOnTransparency(true, alpha * 255f);
			}
		}
		refreshNetwork();
	}

	public void hideNodes(Map<String, Float> lookup, String workId, boolean byAttribute, boolean isConnected) {
		List<OrgNode> hidden = new ArrayList<OrgNode>();
		for (N node : getAllDrawableNodeList()) {
			Float mark = getLookupValue(node, lookup, workId, byAttribute, isConnected);
			// Only a lookup value of exactly 1 marks a node to hide. Nodes without an org node
			// cannot be named in the rule and are passed over.
			if (mark != null && mark == 1f && node.getOrgNode() != null) {
				hidden.add(node.getOrgNode());
			}
		}
		// The rule is added to the view model even when the list is empty.
		getViewModel().addRule(GenericRules.createByElementListRule(hidden, false), ViewProperty.NODE_VISIBILITY);
		refreshNetwork();
	}

	public void scaleNodeSize(Map<String, Float> lookup, String workId, boolean byAttribute, boolean isConnected) {
		Map<OrgNode, Double> sizes = new HashMap<OrgNode, Double>();
		for (N node : getAllDrawableNodeList()) {
			Float size = getLookupValue(node, lookup, workId, byAttribute, isConnected);
			if (size != null && node.getOrgNode() != null) {
				// Nodes with no lookup value are left out of the map, so the size rule does not
				// cover them.
				sizes.put(node.getOrgNode(), size.doubleValue());
			}
		}
		getViewModel().addRule(GenericRules.createByMap(sizes), ViewProperty.NODE_SIZE);
		refreshNetwork();
	}

	public void hideNodeLabels(Map<String, Float> lookup, String workId, boolean byAttribute, boolean isConnected) {
		for (N node : getAllDrawableNodeList()) {
			Float mark = getLookupValue(node, lookup, workId, byAttribute, isConnected);
			if (mark != null) {
				// A value of 1 hides the label and any other value shows it. Nodes with no value
				// keep their current setting.
				node.setShowLabel(mark != 1f);
			}
		}
		refreshNetwork();
	}

	public void scaleNodeLabels(Map<String, Float> lookup, String workId, boolean byAttribute, boolean isConnected) {
		for (N node : getAllDrawableNodeList()) {
			Float size = getLookupValue(node, lookup, workId, byAttribute, isConnected);
			if (size != null) {
				// The float is truncated to a whole font size, so 12.7 becomes 12.
				node.setFontSize(size.intValue());
			}
		}
		refreshNetwork();
	}

	public N getDrawableNode(OrgNode node) {
		return orgNodeMap.get(node);
	}

	public E getDrawableEdge(Edge edge) {
		return orgEdgeMap.get(edge);
	}

	public ViewData getViewData() {
		return viewData;
	}

	public IViewModel getViewModel() {
		return viewData.getViewModel();
	}

	public PreferencesModel getPreferencesModel() {
		return model;
	}

	public abstract List<N> addOrgNodes(Iterable<OrgNode> addedNodes);

	/**
	 * The cast sends List arguments to the abstract Iterable version; without it this overload
	 * would call itself.
	 */
	public List<N> addOrgNodes(List<OrgNode> addedNodes) {
		return addOrgNodes((Iterable<OrgNode>) addedNodes);
	}

	public abstract void setShowEdges(boolean value);

	public abstract void setShowSelfLoops(boolean value);

	public abstract List<N> getAllDrawableNodeList();

	public abstract OrgNode getOrgNode(N node);

	protected abstract String getPropertyValue(N node, String propName);

	protected abstract MetaMatrix getSelectedSubMatrix(List nodesetsToUse);

	public abstract void showPathsBetweenNodes(int distance, N start, N end, boolean autoZoom, boolean includeDirection);

	public abstract void showPathsBetweenNodes(int distance, N start, N end, List<Nodeset> nodesetsToUse, boolean autoZoom, boolean includeDirection);

	public abstract int getEdgeColorStyle();

	public abstract void showTheseNodesWithEdges(List<N> nodeList);

	public abstract void showAllNodesAndEdges();

	public abstract boolean getShowArrows();

	public abstract boolean getBlackAndWhiteOnly();

	public abstract void turnOnLabelButtonWithNoChanges();

	public abstract Dimension getNodeDimensions(DrawableNode node, Graphics g);

	public abstract void paintNode(Graphics g, DrawableNode node, double x, double y);

	public abstract boolean isGrayscale();

	public abstract Color getFontColor();

	public abstract Color getBackgroundColor();
}
