/*
 * Drives a network drawing's appearance from the data of a meta-matrix. It colors, sizes, hides
 * and shows nodes and links by adding rules to the shared view model, computes measures and hands
 * each node's value to the subclass through setDrawableNodeMeasureValue, and moves the drawing
 * between dates of a dynamic network. Subclasses supply the drawing itself: visible node and edge
 * lists, the measure container, refreshNetwork, and node and edge addition or removal. Most public
 * methods read the current meta-matrix, so setCurrentMetaMatrix must run before them. The node
 * scaler is created lazily from the measure container and dropped on reset, and frame-level menu
 * actions fan out to the controllers the frame holds.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.draft.views.ViewData;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.algorithms.metamatrix.SubMetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.visualizer.dialogs.LinkAttributeDialog;
import edu.cmu.casos.visualizer.touchgraph.view.MeasureContainerScaler;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.JOptionPane;

import org.apache.commons.collections.ListUtils;

/**
 * Abstract base that listens for view model changes; closeMe unregisters it from five view
 * properties.
 */
public abstract class VisualizationController implements ViewModelChangeListener {
	protected ViewData viewData;
	/**
	 * Created lazily by getNodeScaler and set to null by resetEntityColorsAndSizes, so the next
	 * sizing builds a fresh scaler over the current measure container.
	 */
	protected MeasureContainerScaler nodeScaler;
	protected String scaledMeasureId;
	protected OraController oraController;
	/**
	 * Read on every getNodeScaler call, so a change takes effect at the next sizing or
	 * scaled-width lookup.
	 */
	protected boolean logScaleNodes = false;
	protected boolean logScaleEdges = false;
	/**
	 * Set true for the duration of setTime's node and edge updates; setTime reloads the legend
	 * itself once they are done.
	 */
	protected boolean turnOffLegendReload = false;
	protected VisualizerFrame frame;
	protected LinkAttributeDialog linkAttributeDlg;
	/**
	 * Attached to the dynamic meta-matrix of the current matrix, and detached while setTime swaps
	 * dates and by toggleDataListener(false).
	 */
	protected IDynamicMetaNetworkEventListener eventListener;
	/**
	 * Private; read through getCurrentMetaMatrix and written only by setCurrentMetaMatrix. Several
	 * coloring methods use it directly, so it must be set before they run.
	 */
	private MetaMatrix currentMetaMatrix;
	protected DynamicMetaNetwork dynamicMetaNetwork;

	public abstract OraMeasuresModel getMeasuresModel();

	/**
	 * Node color and size rules go back to their defaults. Clearing the scaler and scaledMeasureId
	 * drops the old size measure, and then the subclass clears anything of its own.
	 */
	public void resetEntityColorsAndSizes() {
		viewData.viewModel.restoreDefaults(ViewProperty.NODE_COLOR);
		viewData.viewModel.restoreDefaults(ViewProperty.NODE_SIZE);

		nodeScaler = null;
		scaledMeasureId = null;

		resetNodeColorAndSizeExtra();
	}

	public Collection<Float> getMeasureValues(final String measureId) {
		return getMeasureValues(measureId, null);
	}

	/**
	 * The measure is always computed on the visible submatrix, unlike computeMeasure(measureId,
	 * ...), which picks the full matrix for measures that take matrix parameters. Returns null
	 * when the computation fails, after showing a message.
	 */
	public Collection<Float> getMeasureValues(final String measureId, final String[] parameters) {
		if (computeMeasure(getVisibleMetaMatrix(), measureId, parameters, true)) {
			return getMeasureContainer().getMeasureValues(measureId);
		}
		return null;
	}

	/**
	 * Adds a color rule for nodes whose property equals val; rules already in the model stay.
	 */
	public void colorNodesWithPropertyValue(final String val, String propName, final java.awt.Color color) {
		viewData.getViewModel().addRule(GenericRules.createbyPropertyValueRule(propName, val, color), ViewProperty.NODE_COLOR);

		refreshNetwork();
	}

	/**
	 * Collects the distinct values of the property over all nodes of the current matrix, including
	 * null for nodes without it. For a property named color, in any case, each value is read as a
	 * color name through Defaults.getColor; otherwise the values are spread over a color spectrum.
	 * The returned map is the one the rule uses, so callers can build a legend from it.
	 */
	public Map<String, Color> colorNodesByProperty(final String property) {
		List<OrgNode> nodeList = currentMetaMatrix.getAllNodesList();
		Set<String> propertyValueList = new HashSet<String>();

		for (OrgNode n : nodeList) {
			String val = getPropertyValue(n, property);
			propertyValueList.add(val);
		}
		Map<String, Color> colorList;

		if (property.compareToIgnoreCase("color") == 0) {
			colorList = new HashMap<String, Color>(propertyValueList.size());
			for (String color : propertyValueList) {
				colorList.put(color, Defaults.getColor(color));
			}
		} else {
			colorList = ColorDistribution.distributedColorSpectrum(propertyValueList);
		}
		refreshNetwork();
		viewData.getViewModel().addRule(GenericRules.createByPropertyRule(colorList, property), ViewProperty.NODE_COLOR);

		return colorList;
	}

	/**
	 * measures maps a value, as text, to a packed RGB int stored as a float. new Color(int) reads
	 * its low 24 bits, and every 24-bit value is exact in a float, so 16711680 gives pure red.
	 */
	public void colorNodes(Map<String, Float> measures, String propertyName, boolean byAttribute, boolean isConnected) {
		List<OrgNode> nodeList = currentMetaMatrix.getAllNodesList();

		// Numeric attribute: keys are parsed as floats into a sorted map, so a key that is neither
		// a number nor the placeholder throws NumberFormatException.
		if (byAttribute && isConnected) {
			TreeMap<Float, Color> colorList = new TreeMap<Float, Color>();
			for (Map.Entry<String, Float> e : measures.entrySet()) {
				if (e.getKey() != " Lacks an Attribute value") {
					colorList.put(Float.parseFloat(e.getKey()), new Color(e.getValue().intValue()));
				} else {
					// the rule gives nodes without the attribute the colour under NaN
					colorList.put(Float.NaN, new Color(e.getValue().intValue()));
				}
			}
			viewData.getViewModel().addRule(GenericRules.createByPropertyNumericalRule(colorList, propertyName), ViewProperty.NODE_COLOR);

		} else if (byAttribute) {
			Map<String, Color> colorList = new HashMap<String, Color>();
			for (Map.Entry<String, Float> e : measures.entrySet()) {
				if (e.getKey() != " Lacks an Attribute value") {
					colorList.put(e.getKey(), new Color(e.getValue().intValue()));
				} else {
					colorList.put(null, new Color(e.getValue().intValue()));
				}
			}
			viewData.getViewModel().addRule(GenericRules.createByPropertyRule(colorList, propertyName), ViewProperty.NODE_COLOR);
		} else {
			TreeMap<Float, Color> colorList = new TreeMap<Float, Color>();
			Color lacksMeasure = Color.white;
			for (Map.Entry<String, Float> e : measures.entrySet()) {
				if (e.getKey() != " Lacks a Measure value") {
					colorList.put(Float.parseFloat(e.getKey()), new Color(e.getValue().intValue()));
				} else {
					lacksMeasure = new Color(e.getValue().intValue());
				}
			}
			viewData.getViewModel().addRule(GenericRules.createByNumericalMeasureRule(colorList, propertyName, lacksMeasure), ViewProperty.NODE_COLOR);
		}

		refreshNetwork();
	}


	/**
	 * When there is no dynamic matrix, nothing is added or removed.
	 */
	public void toggleDataListener(boolean listen) {
		if (!listen && getCurrentMetaMatrix().getDynamicMetaMatrix() != null) {
			getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
		} else if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null) {
			getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
		}
	}

	/**
	 * Does nothing when the computation fails. Otherwise the distinct values go to a spectrum
	 * running from dark red to dark blue, and nodes with no value are drawn white.
	 */
	public void colorNodesByMeasure(final String measureId, final String[] parameters) {

		Set<Float> meas = new HashSet<Float>();

		if (computeMeasure(measureId, parameters, true)) {
			meas.addAll(getMeasureContainer().getMeasureValues(measureId));

			TreeMap<Float, java.awt.Color> colorList = ColorDistribution.distributedColorSpectrum(Color.RED.darker(), Color.BLUE.darker(), meas);
			refreshNetwork();
			viewData.getViewModel().addRule(GenericRules.createByNumericalMeasureRule(colorList, measureId, Color.white), ViewProperty.NODE_COLOR);
		}
	}


	/**
	 * Distinct values of the property over all nodes; nodes lacking it add a single null element.
	 */
	public Set<String> getPropertiesList(String property) {

		List<OrgNode> nodeList = currentMetaMatrix.getAllNodesList();

		Set<String> propertySet = new HashSet<String>();

		for (OrgNode n : nodeList) {
			String val = getPropertyValue(n, property);
			propertySet.add(val);
		}

		return propertySet;
	}


	/**
	 * Every non-null node value must parse as a float. Nodes without a value are skipped.
	 */
	public void sizeNodesByProperty(final String property) {
		// The property name doubles as the measure id, so the values stored here are the ones the
		// scaler reads in sizeNodesByMeasureValue.
		String val;
		for (OrgNode n : currentMetaMatrix.getAllNodesList()) {
			val = (getPropertyValue(n, property));
			if (val != null) {
				setDrawableNodeMeasureValue(property, n, Float.valueOf(val));
			}

		}

		sizeNodesByMeasureValue(property);
	}


	public boolean computeMeasure(final String measureId, final boolean showMessage) {
		return computeMeasure(measureId, null, showMessage);
	}

	/**
	 * Measures without matrix parameters run on the visible submatrix, so hidden nodes and links
	 * do not count; measures with matrix parameters run on the whole current matrix.
	 */
	public boolean computeMeasure(final String measureId, final String[] parameters, final boolean showMessage) {
		MetaMatrix cmm = null;
		if (getOraController().getMeasureManagerModel().getOraMeasuresModel().getMeasureByID(measureId).getMatrixParameters().isEmpty()) {
			cmm = getVisibleMetaMatrix();
		} else {
			cmm = getCurrentMetaMatrix();

		}
		return computeMeasure(cmm, measureId, parameters, showMessage);
	}

	protected String getPropertyValue(final OrgNode node, final String property) {
		return node.getPropertyValue(property);
	}

	/**
	 * Returns floats when every present value parses as a number, and strings otherwise. Example:
	 * values 2, 10 and one missing give {2.0, 10.0}, with the missing node left out. Values 2, 10,
	 * x and one missing give strings sorted as text: " Lacks an Attribute value", "10", "2", "x",
	 * where the leading space puts the placeholder first.
	 */
	public TreeSet getPropertyValues(final String property) {
		List<OrgNode> nodeList = getCurrentMetaMatrix().getAllNodesList();
		String val;
		String dne = "does not exist";
		TreeSet amalgam = new TreeSet();
		TreeSet<Float> floatAmalgam = new TreeSet<Float>();
		boolean isFloatList = true;
		for (OrgNode n : nodeList) {
			val = getPropertyValue(n, property);

			if (val == null) {
				val = " Lacks an Attribute value";
			} else if (isFloatList) {
				try {
					floatAmalgam.add(Float.parseFloat(val));
				} catch (NumberFormatException e) {// It's not a number.
					isFloatList = false;
				}
			}

			if (val == null) {
				val = dne;
			}
			amalgam.add(val);
		}

		if (isFloatList) {
			return floatAmalgam;
		} else {
			return amalgam;
		}
	}

	/** Links carry no attributes in the meta-network model, so every link lacks the attribute. */
	protected String getLinkPropertyValue(final Edge edge, final String property) {
		return null;
	}

	/**
	 * With the base getLinkPropertyValue, every link yields the placeholder, so the result is a
	 * one-element set unless a subclass reads real values. isFloatList starts false and is never
	 * set, so the string set is returned.
	 */
	public TreeSet getLinkPropertyValues(final String property) {
		List<Edge> nodeList = getCurrentMetaMatrix().getAllEdgesList();
		String val;
		String dne = "does not exist";
		TreeSet amalgam = new TreeSet();
		TreeSet<Float> floatAmalgam = new TreeSet<Float>();
		boolean isFloatList = false;
		for (Edge n : nodeList) {
			val = getLinkPropertyValue(n, property);

			if (val == null) {
				val = " Lacks an Attribute value";
			}

			if (val == null) {
				val = dne;
			}
			amalgam.add(val);
		}

		if (isFloatList) {
			return floatAmalgam;
		} else {
			return amalgam;
		}
	}


	/**
	 * Example: values {"a", "b"} get a spectrum of three colors, of which the first two are used,
	 * so index i stays in range. Each edge is then looked up by its value, or by the placeholder
	 * when it has none, and the resulting edge-to-color map becomes the edge color rule.
	 */
	public TreeSet colorLinksByAttribute(final String propertyName) {
		TreeSet propertyValueList = getLinkPropertyValues(propertyName);///Get the list of values that this property can have
		Map colorList = new HashMap();   
		List colors = ColorDistribution.distributedColorSpectrum(propertyValueList.size() + 1);
		int i = 0;
		for (Object propVal : propertyValueList) { //Run through the list of values this property can take, and assign a color
			colorList.put(propVal.toString(), colors.get(i));
			i++;///Iterate the color
		}

		Map<Edge, Color> edgeColors = new HashMap<Edge, Color>();
		for (Edge edge : getCurrentMetaMatrix().getAllEdgesList()) {
			String val = getLinkPropertyValue(edge, propertyName);
			edgeColors.put(edge, (Color) colorList.get(val == null ? " Lacks an Attribute value" : val));
		}
		viewData.getViewModel().addRule(GenericRules.createByMap(edgeColors), ViewProperty.EDGE_COLOR);
		return propertyValueList;
	}

	/**
	 * Groups the nodes of the current matrix by value, with missing values under the placeholder
	 * key; each list keeps the order of getAllNodesList.
	 */
	public Map<String, List<OrgNode>> getPropertyValueMap(final String property) {
		List<OrgNode> nodeList = getCurrentMetaMatrix().getAllNodesList();
		String val;
		Map<String, List<OrgNode>> map = new HashMap<String, List<OrgNode>>();
		for (OrgNode n : nodeList) {
			val = getPropertyValue(n, property);

			if (val == null) {
				val = " Lacks an Attribute value";
			}

			List<OrgNode> li = map.get(val);
			if (li == null) {
				li = new ArrayList<OrgNode>();
			}
			li.add(n);
			map.put(val, li);
		}

		return map;
	}

	/**
	 * When the computation fails, the previous sizing stays as it is; only a null name also clears
	 * scaledMeasureId.
	 */
	public void sizeNodesByMeasure(final String name) {
		if (computeMeasure(name, true)) {
			sizeNodesByMeasureValue(name);
		} else {
			if (name == null) {
				scaledMeasureId = null;
			}
		}
	}

	/**
	 * getNodeScaler is called first so the scaler exists before the measure is set on it.
	 */
	protected void sizeNodesByMeasureValue(String name) {
		getNodeScaler();
		setMeasureToScaleTo(name);
		refreshNetwork();
	}

	/**
	 * Scaled sizes are kept between 3 and 30; the bounds are set only when the scaler is created.
	 */
	public MeasureContainerScaler getNodeScaler() {
		if (nodeScaler == null) {
			nodeScaler = new MeasureContainerScaler(getMeasureContainer());
			nodeScaler.setMinimumScaledValue(3);
			nodeScaler.setMaximumScaledValue(30);
		}
		nodeScaler.setUseLogScale(logScaleNodes);
		return nodeScaler;
	}

	/**
	 * True when the element belongs to the meta-matrix of the date this view shows.
	 */
	protected boolean isSameDate(IDynamicMetaNetworkElement elt) {
		// Walks up the containers to the nearest meta-matrix. An element with no meta-matrix above
		// it counts as the same date, and Objects.equals lets two null dates match.
		IDynamicMetaNetworkElement container = elt;
		while (container != null && !(container instanceof MetaMatrix)) {
			container = container.getContainer();
		}
		return container == null || Objects.equals(((MetaMatrix) container).getDate(), getCurrentTime());
	}

	/** The value of a measure for a node the view draws, or null when it has none. */
	public Float getDrawableNodeMeasureValue(String measureId, Object node) {
		return getMeasureContainer().getMeasureValue(measureId, node);
	}

	/** The size of the node scaled by the measure it is sized to. */
	public int getScaledWidth(Object node) {
		// The scaled value is truncated, so 12.7 becomes 12.
		return (int) getNodeScaler().getScaledValue(node);
	}

	private void setMeasureToScaleTo(String name) {
		getNodeScaler().setMeasureToScaleTo(name);
	}

	protected abstract void refreshNetwork();


	public boolean computeMeasure(final MetaMatrix sourceMatrix, final String measureId, final boolean showMessage) {
		return computeMeasure(sourceMatrix, measureId, null, showMessage);
	}

	/**
	 * Computes a measure on sourceMatrix and pushes each node value to the drawable through
	 * setDrawableNodeMeasureValue. The return is false when the computation errored; the message
	 * is shown only when showMessage is set.
	 */
	public boolean computeMeasure(final MetaMatrix sourceMatrix, final String measureId, final String[] parameters,
			final boolean showMessage) {
		// Measures.computeMeasure returns the values per nodeset; a null result and a result with
		// an error message both count as failure.
		Algorithms.MeasureValue m = Measures.computeMeasure(sourceMatrix, measureId, parameters);
		String measureName = oraController.getOraMeasuresModel().getMeasureName(measureId);
		boolean errored = (m == null || m.errorMessage != null);
		if (errored) {
			if (showMessage) {
				JOptionPane.showMessageDialog(null, "Could not compute " + measureName + ". This can occur if a required input network is missing.");
			}
			return false;
		}
		float value;
		double max = 0;
		// Rounds to six decimals with US symbols, so the parse always sees a '.' decimal separator.
		DecimalFormat sixDecimals = new DecimalFormat("#.######", DecimalFormatSymbols.getInstance(Locale.US));

		// With no node-level values, the method still returns true and sets nothing.
		if (m.nodeLevel != null) {

			for (int i = 0; i < m.nodeLevel.length; i++) {
				if (m.nodeLevel[i] != null) {

					for (int j = 0; j < m.nodeLevel[i].values.length; j++) {
						value = m.nodeLevel[i].values[j];
						// Each value is rounded to six decimals by formatting and reparsing, so
						// 0.12345678 is stored as 0.123457.
						value = Float.parseFloat(sixDecimals.format(value));
						if (value > max) {
							max = value;
						}
					}
				}
			}

			for (int i = 0; i < m.nodeLevel.length; i++) {
				if (m.nodeLevel[i] != null) {
					// nodeLevel[i] is matched to a nodeset by name, and value j goes to node j of
					// that nodeset, so the value order must follow the nodeset's node order.
					Nodeset nds = sourceMatrix.getNodeset(m.nodeLevel[i].name); ///TODO: We shouldn't depend on the nodeset names to be unique!!!
					for (int j = 0; j < m.nodeLevel[i].values.length; j++) {
						value = m.nodeLevel[i].values[j];
						value = Float.parseFloat(sixDecimals.format(value));

						setDrawableNodeMeasureValue(measureId, nds.getNode(j), value);

					}

				}
			}
		}

		return true;

	}

	protected abstract void setDrawableNodeMeasureValue(String measureId, OrgNode n, float measureValue);


	/**
	 * Builds a submatrix of the current matrix that holds only the nodes and edges the subclass
	 * reports as visible.
	 */
	public MetaMatrix getVisibleMetaMatrix() {
		MetaMatrix currentMetaMatrix = getCurrentMetaMatrix();

		ArrayList<Edge> visibleEdgeList = getVisibleEdgeList();
		ArrayList<OrgNode> visibleOrgNodeList = getVisibleOrgNodeList();


		return MetaMatrix.getSubMatrix(currentMetaMatrix, visibleOrgNodeList, visibleEdgeList);
	}

	public MetaMatrix getCurrentMetaMatrix() {
		return currentMetaMatrix;
	}

	public Date getCurrentTime() {
		return currentMetaMatrix.getDate();
	}

	/**
	 * A matrix without a dynamic network keeps the previously stored dynamicMetaNetwork, which
	 * setTime needs. The argument must not be null.
	 */
	public void setCurrentMetaMatrix(MetaMatrix currentMetaMatrix) {

		if (currentMetaMatrix.getDynamicMetaMatrix() != null) {
			dynamicMetaNetwork = currentMetaMatrix.getDynamicMetaMatrix();
		}
		this.currentMetaMatrix = currentMetaMatrix;
	}

	public OraController getOraController() {
		return oraController;
	}

	/**
	 * requiredNodes must be non-null; each of its nodes is forced into the result.
	 */
	protected MetaMatrix getSelectedSubMatrix(final List<Nodeset> includeNodesets,
			final boolean onlyFromCurrentView, final OrgNode[] requiredNodes) {
		MetaMatrix sourceMetaMatrix;
		if (onlyFromCurrentView) {
			sourceMetaMatrix = getVisibleMetaMatrix();
		} else {
			sourceMetaMatrix = getCurrentMetaMatrix();
		}
		SubMetaMatrix subMatrix = new SubMetaMatrix(sourceMetaMatrix);
		// The nodesets passed in belong to the current matrix, so for the visible submatrix each
		// one is looked up by id to get that matrix's own nodeset.
		if (onlyFromCurrentView) {
			List nodesets = new ArrayList();
			for (Nodeset nodeset : includeNodesets) {
				nodesets.add(sourceMetaMatrix.getNodeClass(nodeset.getId()));
			}
			subMatrix.setIncludeNodesets(nodesets);
		} else {
			subMatrix.setIncludeNodesets(includeNodesets);
		}
		for (int i = 0; i < requiredNodes.length; i++) {
			subMatrix.addMustIncludeNode(requiredNodes[i]);
		}
		return subMatrix.compute();
	}

	/**
	 * Adds rules hiding every node and link, creates the node and link super rules if the model
	 * has none, and disables every nodeset and graph in them, so later calls can enable just what
	 * they need.
	 */
	public void hideAllNodesAndEdges() {
		viewData.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false), ViewProperty.NODE_VISIBILITY);
		viewData.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false), ViewProperty.EDGE_VISIBILITY);

		SuperByNodesetRule superCond = (SuperByNodesetRule) viewData.getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		if (superCond == null) {
			superCond = new SuperByNodesetRule();
			viewData.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superCond);
		}
		superCond.disableAll(getCurrentMetaMatrix().getNodesets());

		SuperLinkRule superLink = (SuperLinkRule) viewData.getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		if (superLink == null) {
			superLink = new SuperLinkRule();
			viewData.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superLink);
		}
		superLink.disableAll(getCurrentMetaMatrix().getGraphList());
		viewData.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superLink);
		viewData.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superCond);
	}

	/**
	 * Returns without change when no node is selected. Otherwise it asks
	 * Algorithms.computeEgoSubNetworks for the selected nodes' networks at the given distance,
	 * hides everything, and enables nodesets and graphs before showing the result's nodes and
	 * links.
	 */
	public void showSphereOfInfluence(final int distance, List<Nodeset> nodesets, final boolean directionalIn,
			final boolean directionalOut, final boolean outputForUci, final boolean bidirectional,
			final boolean groupRule, final boolean onlyFromCurrentView,
			final OrgNode[] selectedNodes) {
		if (!outputForUci && selectedNodes.length == 0) {
			return;
		}
		if (outputForUci && selectedNodes.length == 0) {
			return;
		}
		MetaMatrix selectedSourceMetaMatrix = getSelectedSubMatrix(nodesets,
				onlyFromCurrentView, selectedNodes);
		Algorithms.SubMetaMatrix result = Algorithms.computeEgoSubNetworks(selectedSourceMetaMatrix,
				selectedNodes, distance, bidirectional);
		hideAllNodesAndEdges();
		SuperByNodesetRule superCond = (SuperByNodesetRule) viewData
				.getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		SuperLinkRule superLink = (SuperLinkRule) viewData.getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		if (superCond != null && superLink != null) {
			for (Nodeset nodeset : getCurrentMetaMatrix().getNodesets()) {
				if (nodesets.contains(nodeset)) {
					superCond.enableNodeset(nodeset);
				} else {
					superCond.disableNodeset(nodeset);
				}
			}
			for (Graph graph : getCurrentMetaMatrix().getGraphList()) {
				boolean sourceSelected = nodesets.contains(graph
						.getSourceNodeClass());
				boolean targetSelected = nodesets.contains(graph
						.getTargetNodeClass());
				// A graph stays enabled when both ends are in the chosen nodesets, or when either
				// end contains a selected node, even if its nodesets were not chosen.
				if (sourceSelected && targetSelected) {
					superLink.enableGraph(graph);
				} else {
					superLink.disableGraph(graph);
				}
				for (int i = 0; i < selectedNodes.length; i++) {
					if (graph.getSourceNodeClass().containsNode(selectedNodes[i])
							|| graph.getTargetNodeClass().containsNode(
									selectedNodes[i])) {
						superLink.enableGraph(graph);
					}
				}
			}
			// The nodesets of the selected nodes are enabled even when they are not in nodesets,
			// so the selected nodes themselves can show.
			for (int i = 0; i < selectedNodes.length; i++) {
				superCond.enableNodeset(selectedNodes[i].getContainer());
			}
			viewData.getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, superCond);
			viewData.getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, superLink);
		}
		showSubMetaMatrix(result);
	}

	/**
	 * The result's edges are mapped to links of the current matrix by graph id and endpoints, so
	 * the visibility rule refers to elements the view draws. Any exception is printed and
	 * swallowed, so the node rule can be in place while the edge rule is missing.
	 */
	protected void showSubMetaMatrix(Algorithms.SubMetaMatrix result) {
		try {
			viewData.getViewModel().addRule(GenericRules.createByElementListRule(result.nodes, true), ViewProperty.NODE_VISIBILITY);

			// Edge visibility rules are added whenever there is at least one edge.
			if (result.edges.size() > 0) {
				List links = new ArrayList();
				for (Edge e : result.edges) {
					Graph g = getCurrentMetaMatrix().getGraph(e.getContainer().getId());
					links.add(g.getLink(e.getSourceNode(), e.getTargetNode()));
				}
				viewData.getViewModel().addRule(GenericRules.createByElementListRule(links, true), ViewProperty.EDGE_VISIBILITY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public List<String> getGraphPropertyNames(MetaMatrix metaMatrix) {
		return getGraphPropertyNames(metaMatrix, false);
	}

	/** Links carry no attributes in the meta-network model, so there are no link attribute names. */
	public List<String> getGraphPropertyNames(MetaMatrix metaMatrix, final boolean number) {
		return new ArrayList<String>();
	}


	/**
	 * Created once, with this controller, and reused afterwards.
	 */
	private LinkAttributeDialog getLinkAttributeDialog() {
		if (linkAttributeDlg == null) {
			linkAttributeDlg = new LinkAttributeDialog(getFrame(), getFrame().getPreferencesModel(), this);
		}
		return linkAttributeDlg;
	}

	/**
	 * The dialog is repopulated on every open so it reflects the matrix of the current date.
	 */
	public void handleLinksByAttributeColorMenu() {
		getLinkAttributeDialog().populateWithMetaMatrix(getCurrentMetaMatrix());
		getLinkAttributeDialog().setVisible(true);
	}

	public void handleLinksByAttributeMenu() {
		getLinkAttributeDialog().populateWithMetaMatrix(getCurrentMetaMatrix());
		getLinkAttributeDialog().setVisible(true);
	}

	/**
	 * The checkbox state is applied to every controller in the frame, including this one, and the
	 * change is logged as an event.
	 */
	public void showLabelsMenu() {
		boolean showLabels = frame.getMenuManager().showLabelsMenu.isSelected();
		for (VisualizationController vc : frame.getVisualizationControllers()) {
			vc.setShowLabels(showLabels);
		}
		String labels = "on";
		if (showLabels == false) {
			labels = "off";
		}
		this.oraController.addEventString("<Visualizer>Show Labels toggled " + labels);
	}

	public void showEdgeArrowsMenu() {
		boolean showEdgeArrows = frame.getMenuManager().showEdgeArrowsMenu.isSelected();
		for (VisualizationController vc : frame.getVisualizationControllers()) {
			vc.setShowArrows(showEdgeArrows);
		}
		String arrows = "on";
		if (showEdgeArrows == false) {
			arrows = "off";
		}

		this.oraController.addEventString("<Visualizer>Show  Arrows toggled " + arrows);
	}

	public abstract boolean copyMyImage();

	public abstract void setShowLabels(final boolean show);

	public abstract void setShowArrows(final boolean show);

	public abstract void saveMyImage();

	public abstract ArrayList<OrgNode> getVisibleOrgNodeList();

	public abstract ArrayList<Edge> getVisibleEdgeList();

	public void setVisualizerFrame(VisualizerFrame visualizerFrame) {
		this.frame = visualizerFrame;
	}

	/**
	 * Requires dynamicMetaNetwork to be set. The listener is detached first so the bulk change
	 * raises no data events, and the legend is reloaded once after all node and edge updates.
	 */
	public void setTime(Date date) {
		if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null) {
			getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
		}

		MetaMatrix metaInTime = dynamicMetaNetwork.createMetaMatrix(date);

		turnOffLegendReload = true;

		List<OrgNode> currentNodes = getCurrentMetaMatrix().getAllNodesList();
		List<OrgNode> newNodes = metaInTime.getAllNodesList();

		// ListUtils.subtract compares with equals and removes one match per element, so nodes
		// present at both dates are neither removed nor added.
		List<OrgNode> addedNodes = ListUtils.subtract(newNodes, currentNodes);
		List<OrgNode> removedNodes = ListUtils.subtract(currentNodes, newNodes);

		// Removed nodes go first, and refreshNodeMap runs with the old node list before new nodes
		// are added.
		for (OrgNode n : removedNodes) {
			removeOrgNode(n);
		}
		refreshNodeMap(currentNodes, metaInTime);
		
		for (OrgNode n : addedNodes) {
			addOrgNode(n);
		}
		
		List<Edge> currentEdges = getCurrentMetaMatrix().getAllEdgesList();
		List<Edge> newEdges = metaInTime.getAllEdgesList();

		List<Edge> addedEdges = ListUtils.subtract(newEdges, currentEdges);
		List<Edge> removedEdges = ListUtils.subtract(currentEdges, newEdges);

		removeEdgeList(removedEdges);
		addEdgeList(addedEdges);

		// The new matrix becomes current only after the diff, because the edge diff reads the old
		// matrix through getCurrentMetaMatrix.
		setCurrentMetaMatrix(metaInTime);
		turnOffLegendReload = false;

		reloadLegend();
		repaintThorough();

		// The listener is attached to the dynamic network of the new matrix.
		if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null) {
			getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
		}
	}

	protected abstract MeasureContainer getMeasureContainer();

	protected abstract void resetNodeColorAndSizeExtra();

	public abstract DrawableFrame getFrame();

	public abstract boolean addOrgNode(final OrgNode node);

	public abstract boolean removeOrgNode(final OrgNode node);

	public abstract boolean removeEdge(Edge edge);

	public abstract void refreshNodeMap(Iterable<OrgNode> existingNodeList, MetaMatrix newMM);

	public abstract void reloadLegend();

	/**
	 * Every controller in the frame is closed, including this one.
	 */
	public void close() {
		for (VisualizationController vc : frame.getVisualizationControllers()) {
			vc.closeMe();
		}
	}

	/**
	 * Unregisters this listener from the five view properties it can observe.
	 */
	protected void closeMe() {
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_COLOR);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.EDGE_COLOR);
		viewData.getViewModel().removeViewModelChangeListener(this, ViewProperty.NODE_SIZE);
	}

	protected abstract void initializeDataListener(MetaMatrix currentMetaMatrix);

	protected abstract void removeEdgeList(Iterable<Edge> edgesToRemove);

	/**
	 * Stops at the first controller whose copy succeeds, so only one image reaches the clipboard.
	 */
	public void copyImageToClipboardMenu() {
		for (VisualizationController vc : frame.getVisualizationControllers()) {
			if (vc.copyMyImage()) {
				break;
			}
		}
	}

	public abstract void addEdgeList(Iterable<Edge> edgeList);

	/**
	 * Unlike copying, every controller saves its own image.
	 */
	public void saveImageToFileMenu() {
		for (VisualizationController vc : frame.getVisualizationControllers()) {
			vc.saveMyImage();
		}
	}

	public void recordMovieMenu() {
		for (VisualizationController vc : frame.getVisualizationControllers()) {
			vc.recordMyMovie();
		}
	}

	public abstract void pinNodes(boolean pin, boolean selectedOnly);

	public abstract void runActiveLayoutMenu();

	public abstract boolean isLayoutRunning();

	public abstract void stopLayout();

	public abstract void startLayout();

	public abstract void turnOffLegendReload(boolean off);

	public abstract void repaintThorough();

	public abstract List addOrgNodes(List<OrgNode> addedNodes);

	public abstract boolean getShowEdgeWeights();

	public abstract void setShowEdgeWeights(boolean selected);

	/**
	 * Besides storing the network, hands it to the frame's over-time dialog and enables the
	 * over-time menu, which is set to toggle that dialog.
	 */
	public void setSelectedDynamicMetaNetwork(DynamicMetaNetwork selectedDynamicMetaNetwork) {
		this.dynamicMetaNetwork = selectedDynamicMetaNetwork;
		frame.getDynamicOverTimeDialog().setDynamicMetaNetwork(this.dynamicMetaNetwork);

		frame.getMenuManager().overTimeMenu.setEnabled(true);
		frame.getDynamicOverTimeDialog().addToggleAction(frame.getMenuManager().overTimeMenu);
	}

	public abstract void recordMyMovie();


	public abstract void scaleLinkWeightsByAttribute(String val, Map<Edge, Float> weights);

	public abstract void dashLinkWeightsByAttribute(String val, Map<Edge, Float[]> dashes);

	public abstract void transparentLinkWeightsByAttribute(String val, Map<Edge, Integer> transparencies);
}
