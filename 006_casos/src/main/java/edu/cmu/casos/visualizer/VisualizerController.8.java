package edu.cmu.casos.visualizer;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.MeasureContainer;
import edu.cmu.casos.visualizer.components.ColorSelectPanel;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import org.apache.commons.collections.ListUtils;

/**
 * Controller for the TouchGraph canvas. It turns menu actions into view-model rules, keeps the
 * time-slice state and supplies cards to the universal legend.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener,
		UniversalLegendAdaptor {
	public enum LabelStyle {
		Default, Center, Top, Bottom, Right, Left
	}
	private LabelStyle labelstyle = LabelStyle.Default;
	private TouchgraphCanvas tgPanel;
	/**
	 * Slices as loaded. getOriginalTimeslices always returns this list, even while clusters are
	 * active.
	 */
	private List<Timeslice> timeslices;
	private HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates;
	private Timeslice currentTimeSlice = null;

	/**
	 * While set, getTimeslices returns clusters instead of timeslices, so index-based slice
	 * lookups resolve against the clusters.
	 */
	private boolean isClustered = false;
	private List<Timeslice> clusters;

	/**
	 * Color links by percentage-based groups
	 */
	public void percentLinkColorMenu() {
		String title = "Color Links by Percentage-Based Groups";
		MetaMatrix metaMatrix = getCurrentMetaMatrix();
		List<Graph> graphs = metaMatrix.getGraphs();
		List<Graph> zeroToOneGraphs = new ArrayList<Graph>();
		List<Graph> zeroToHundredGraphs = new ArrayList<Graph>();
		for (Graph graph : graphs) {
			IncrementalStatistics stats = GraphMeasures.computeEdgeStatistics(graph).getAll();
			// Graphs whose weights cannot be read as percentages are skipped: binary graphs,
			// graphs whose weights are all one value (min == max), and graphs with any negative
			// weight. The negated >= also rejects a NaN minimum.
			if (stats.isBinary() || stats.getMin() == stats.getMax()
					|| !(stats.getMin() >= 0)) {
				// only allow graphs that are not binary, have 0-1 OR 0-100
				// weights
				continue;
			}
			// The maximum weight picks the scale. For example, a max of 0.8 goes to the 0-1 list
			// and a max of 45 goes to the 0-100 list. A max of 250 lands in neither list, so that
			// graph is silently left out.
			if (stats.getMax() <= 1) {
				zeroToOneGraphs.add(graph);
			} else if (stats.getMax() <= 100) {
				zeroToHundredGraphs.add(graph);
			}
		}
		// Show warning if somehow no graphs are found
		if (zeroToOneGraphs.size() == 0 && zeroToHundredGraphs.size() == 0) {
			JOptionPane
					.showMessageDialog(
							frame,
							"<html>No non-binary networks with weights between<br>"
									+ "[0-1.0] or [0-100.0] could be found.<br><br>"
									+ "This feature requires networks whose links are<br>"
									+ "between those values, so we can threat them as<br>"
									+ "percentages.", title, JOptionPane.PLAIN_MESSAGE);
			return;
		}

		try {
			// create the message
			String messageString = "<html>We found " + zeroToOneGraphs.size()
					+ " network(s) between [0-1.0] "
					+ "and " + zeroToHundredGraphs.size() + " <br>"
					+ "network(s) between [0-100.0]<br><br>"
					+ "Please specify the desired number of groups and <br>"
					+ "coloring method.  We will then " + "create ranges of<br>"
					+ "values, and color all links within a range "
					+ "the same.";

			// creates the spinner model
			SpinnerNumberModel snm = new SpinnerNumberModel(10, 2, 100, 1);
			// The spinner model limits the group count to 2..100, starting at 10, so numGroups is
			// never zero and stepsize below cannot divide by zero.
			JSpinner groupSpinner = new JSpinner(snm);
			String newlinestring = "<html><br>";
			// creates the spinner panel
			JPanel spinnerpanel = new JPanel();
			spinnerpanel.setLayout(new BorderLayout());
			spinnerpanel.add(new JLabel("Number of Groups: "), BorderLayout.WEST);
			spinnerpanel.add(groupSpinner, BorderLayout.CENTER);

			// create the color picker panel
			ColorSelectPanel ccp = new ColorSelectPanel();
			ccp.setPreferredSize(new Dimension(250, 120));
			ccp.setMinimumSize(new Dimension(250, 120));

			final Object[] inputs = { messageString, newlinestring, spinnerpanel, ccp };
			final Object[] options = { "Ok", "Cancel" };
			JOptionPane pane = new JOptionPane();
			pane.setMessage(inputs);
			pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
			pane.setOptionType(JOptionPane.DEFAULT_OPTION);
			pane.setOptions(options);
			pane.setInitialSelectionValue(options[0]);

			// create the panel
			JDialog dialog = pane.createDialog(frame, title);
			dialog.setVisible(true); // this is a modal dialog, so we'll block
										// here

			Object selectedValue = pane.getValue();
			if (selectedValue == null) {
				// happened if user clicks X to close the window
				return;
			}

			// The options are plain strings, so getValue returns the chosen string itself, and the
			// button is recognised by its label.
			if (selectedValue.equals("Cancel")) {
				return;
			}

			// create the colors
			int numGroups = (Integer) groupSpinner.getValue();
			// One color per group. The index of each color matches the group index used by the
			// legend and by the percentage rule.
			List<Color> colors = ccp.getColorGenerator().generateColors(
					numGroups);

			// create the universal legend
			UniversalLegend.UniversalLegendCard<Color> linkcolor_card = new UniversalLegend.UniversalLegendCard<Color>(
					"Color Links by Percent Groups") {

				@Override
				public JButton generateButton(Object obj) {
					Color color = (Color) obj;
					int width = 30, height = 12;
					int borderWidth = 1;
					BufferedImage bi = new BufferedImage(width, height,
							BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = (Graphics2D) bi.getGraphics();
					g2.setColor(Color.BLACK);
					g2.fillRect(0, 0, width, height);
					g2.setColor(color);
					// Fills the inside of the 30x12 swatch, leaving a 1-pixel black frame from the
					// first fill.
					g2.fillRect(borderWidth, borderWidth, width - 2
							* borderWidth, height - 2 * borderWidth);
					ImageIcon theIcon = new ImageIcon(bi);
					JButton button = new JButton(theIcon);
					button.setOpaque(false);
					button.setBorder(null);
					return button;
				}
			};

			// find all range labels for the legend
			ArrayList<String> labels = new ArrayList<String>();
			// Builds numGroups + 1 boundary labels. For numGroups = 4, stepsize is 0.25 and the
			// labels are 0.00%, 25.00%, 50.00%, 75.00% and 100.00%.
			labels.add("0.00%");
			double stepsize = 1.0 / numGroups;
			DecimalFormat df = new DecimalFormat("0.00");
			for (int i = 1; i <= numGroups; i++) {
				labels.add(df.format(i * stepsize * 100) + "%");
			}

			// create the legend
			Map<String, Object> mapValues = new LinkedHashMap<String, Object>();
			// Pairs neighbouring boundaries into keys such as "25.00% - 50.00%". The LinkedHashMap
			// keeps insertion order, so the legend lists ranges from lowest to highest.
			for (int i = 0; i < numGroups; i++) {
				mapValues.put(labels.get(i) + " - " + labels.get(i + 1), colors
						.get(i));
			}
			linkcolor_card.setMapValues(mapValues);
			UniversalLegend.getUniversalLegend(this).setCard(linkcolor_card,
					ViewProperty.EDGE_COLOR);
			// The legend card is set before the rule is added, so it is already in place when the
			// new edge colors appear.
			startupUniversalLegend();

			// apply the color rule
			getViewModel().addRule(EdgeColorRules.createColorByPercentageRule(
					zeroToOneGraphs, zeroToHundredGraphs, numGroups, colors), ViewProperty.EDGE_COLOR);
		} catch (NumberFormatException e) {
			JOptionPane.showMessageDialog(frame, "Invalid integer.");
		}

	}

	// ==========================================================================
	// LINK COLOR
	// ==========================================================================

	/**
	 * Color the edges based on the node colors of the source node
	 */
	public void sourceEdgeColorMenu() {
		//
		// Set custom color flags
		//
		Iterator<TGEdge> edgesIt = tgPanel.getAllEdges();
		if (edgesIt == null) {
			return;
		}
		HashMap<Edge, TGNode> hash = new HashMap<Edge, TGNode>();
		while (edgesIt.hasNext()) {
			TGEdge edge = edgesIt.next();
			// The custom-color flag is set on each edge before the rule is added, so the
			// color-by-node rule takes effect on these edges.
			edge.setUseCustomColor(true);
			// Keyed by the underlying metamatrix Edge. If two canvas edges share one Edge, the
			// later one's source node wins.
			hash.put(edge.getEdge(), edge.from);
		}
		getViewData().getViewModel().addRule(EdgeColorRules.createColorByAttachedNode(hash), ViewProperty.EDGE_COLOR);
		oraController.addEventString("<Visualizer>Links set to Source Node's color");
	}

	/**
	 * Color the edges based on the node colors of the target node
	 */
	public void targetEdgeColorMenu() {
		Iterator<TGEdge> edgesIt = tgPanel.getAllEdges();
		HashMap<Edge, TGNode> hash = new HashMap<Edge, TGNode>();

		/* Set custom color flags */
		while (edgesIt.hasNext()) {
			TGEdge edge = edgesIt.next();
			edge.setUseCustomColor(true);
			// Same scheme as the source variant, but each edge follows its target node's color.
			hash.put(edge.getEdge(), edge.to);
		}

		getViewData().getViewModel().addRule(EdgeColorRules.createColorByAttachedNode(hash), ViewProperty.EDGE_COLOR);
		oraController.addEventString("<Visualizer>Links set to Target Node's color");
	}

	// ==========================================================================
	// MOUSE-OVER OPTIONS
	// ==========================================================================

	/**
	 * Toggles whether or not to show the popup node info on mouse-hover
	 */
	public void showMouseOversMenu() {
		setShowMouseOvers(frame.getMenuManager().showMouseOversMenu
				.isSelected());
		String onOff = "on";
		if (!frame.getMenuManager().showMouseOversMenu.isSelected()) {
			onOff = "off";
		}
		oraController.addEventString("<Visualizer>Show Mouse Overs toggled "
				+ onOff);
	}

	// ==========================================================================
	// NODE AND EDGE SHAPE OPTIONS
	// ==========================================================================

	public void smallEntityStyleMenu() {
		setEntityStyle("small");
		oraController.addEventString("<Visualizer>Nodes set to Spot style");
	}

	public void mediumEntityStyleMenu() {
		setEntityStyle("medium");
		oraController.addEventString("<Visualizer>Nodes set to Small Shape style");
	}

	public void largeEntityStyleMenu() {
		setEntityStyle("large");
		oraController.addEventString("<Visualizer>Nodes set to Large Shape style");
	}

	// ==========================================================================
	// BACKGROUND AND FONTS MENU
	// ==========================================================================

	/**
	 * Set the background to black, and choose the font color
	 */
	public void blackBackgroundMenu() {
		setBackgroundAndFont(Color.black);
		oraController.addEventString("<Visualizer>Background set to black");
	}


	public void whiteBackgroundMenu() {
		setBackgroundAndFont(Color.white);
		oraController.addEventString("<Visualizer>Background set to white");
	}

	/**
	 * Choose a color and set the app's background
	 */
	public void customBackgroundMenu() {
		Color newColor = JColorChooser.showDialog(getFrame(),
				"Select a Background Color", null);
		// the chooser returns null when cancelled
		if (newColor == null) {
			return;
		}
		setBackgroundAndFont(newColor);
		// Logs the color as the packed ARGB integer from getRGB.
		oraController.addEventString("<Visualizer>Background set to a custom color with RGB " + newColor.getRGB());
	}

	// ==========================================================================
	// HELP MENU
	// ==========================================================================

	public void aboutMenu() {
		getOraController().aboutMenu();
	}

	// ==========================================================================
	// DIALOGS
	// ==========================================================================

	public void drillDownMenu() {
		getFrame().getDrillDownWizardDialog().toggle();
	}

	public void entityStatusMenu() {
		getFrame().getEntityStatusWindow().toggle();
	}

	public void groupViewerMenu() {
		getFrame().getGroupViewerWindow().toggle();
	}

	public void keySetSelectorMenu() {
		getFrame().getKeySetDialog().toggle();
	}

	public void sceneSelectorMenu() {
		getFrame().getSceneSelectorDialog().toggle();
	}

	public void legendMenu() {
		final boolean toVisible = frame.getMenuManager().legendMenu.isSelected();
		getFrame().getLegendDialog().toggle(toVisible);
	}

	public void pathFinderMenu() {
		getFrame().getPathFinderDialog().toggle();
	}

	public void sphereOfInfluenceMenu() {
		getFrame().getSphereOfInfluenceDialog().toggle();
	}

	public void backwardsInfluenceMenu() {
		getFrame().getBackwardsInfluenceDialog().toggle();
	}

	public void addEdgeMenu() {
		getFrame().getEdgeDialog().toggle();
	}

	public void showEdgeColorMenu() {
		getFrame().getEdgeColorDialog().toggle();
	}

	public void addNodeMenu() {
		getFrame().getNodeDialog().toggle();
	}

	public void addNodeSpecialMenu() {
		getFrame().getNodeSpecialDialog().toggle();
	}

	public void overTimeMenu() {
		// Without a dynamic meta-network the static over-time dialog opens. Otherwise the dynamic
		// dialog opens instead.
		if (dynamicMetaNetwork == null) {
			getFrame().getOverTimeDialog().toggle();
		} else {
			dynamicOverTimeMenu();
		}
	}

	public void overTime3Menu() {
		if (dynamicMetaNetwork == null) {
			getFrame().getOverTimeDialog().toggle();
		} else {
			dynamicOverTimeMenu();
		}
	}

	public void dynamicOverTimeMenu() {
		getFrame().getDynamicOverTimeDialog().toggle();
	}

	public void nodeShaperMenu() {
		getFrame().getNodeShaperDialog().toggle();
	}

	public void vectorMapsMenu() {

	}

	public void showAllGraphsMenu() {
	}

	/**
	 * Whether the graph holds this link with its source and target nodes
	 * in the graph's source and target nodesets.
	 */
	public boolean containsEdge(Graph graph, TGEdge tgEdge) {
		OrgNode source = tgEdge.getFrom().getOrgNode();
		OrgNode target = tgEdge.getTo().getOrgNode();

		// All three checks must pass. The edge must be in the graph, and its endpoints must also
		// sit on the matching side, source in the source nodeset and target in the target nodeset,
		// so a reversed edge does not count.
		if ((graph.getSourceNodeset().containsNode(source))
				&& (graph.getTargetNodeset().containsNode(target))
				&& (graph.containsEdge((Edge) tgEdge.getMetaMatrixEdge()))) {
			return true;
		}
		return false;
	}

	/**
	 * Whether the node is in the graph's source or target nodeset.
	 */
	public boolean containsNode(Graph graph, TGNode tgNode) {

		return ((graph.getSourceNodeset().containsNode(tgNode.getOrgNode())) || (graph
				.getTargetNodeset().containsNode(tgNode.getOrgNode())));
	}

	/**
	 * Add graph on the canvas.
	 *
	 * @param selectedGraph
	 *            the graph to show
	 */
	protected void showGraph(final Graph selectedGraph) {
		final Nodeset sourceNodeset = selectedGraph.getSourceNodeset();
		Nodeset targetNodeset = selectedGraph.getTargetNodeset();
		// Reference comparison. When the graph connects a nodeset to itself, targetNodeset is
		// cleared so that nodeset gets only one visibility rule and is enabled only once.
		if (sourceNodeset == targetNodeset) {
			targetNodeset = null;
		}

		/* Show the source and target nodesets */
		getViewModel().addRule(
				NodeVisibilityRules.createAddNodesetRule(sourceNodeset),
				ViewProperty.NODE_VISIBILITY);
		if (targetNodeset != null) {
			getViewModel().addRule(
					NodeVisibilityRules.createAddNodesetRule(targetNodeset),
					ViewProperty.NODE_VISIBILITY);
		}

		/* Show the graph's links */
		getViewModel().addRule(EdgeVisibilityRules.createByGraphRule(selectedGraph, true), ViewProperty.EDGE_VISIBILITY);


		// Enable the nodesets and the graph in the super rules
		final SuperByNodesetRule superNodeRule = (SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY);
		// The cast requires that the super rule for node visibility is a SuperByNodesetRule; any
		// other type throws ClassCastException. The same holds for SuperLinkRule on edge
		// visibility below.
		superNodeRule.enableNodeset(sourceNodeset);
		if (targetNodeset != null) {
			superNodeRule.enableNodeset(targetNodeset);
		}

		final SuperLinkRule superLinkRule = (SuperLinkRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY);
		superLinkRule.enableGraph(selectedGraph);

		 // The layout is nudged first so the newly visible nodes get positions before the repaint.
		 tgPanel.jiggle();
		 tgPanel.repaint();
	}

	public void setBlackAndWhiteOnly(boolean blackAndWhiteOnly) {
		this.blackAndWhiteOnly = blackAndWhiteOnly;
	}

	@Override
	public boolean getBlackAndWhiteOnly() {
		return blackAndWhiteOnly;
	}

	public void setPrimaryColorOnly(boolean primaryColorOnly) {
		this.primaryColorOnly = primaryColorOnly;
	}

	public boolean getPrimaryColorOnly() {
		return primaryColorOnly;
	}

	public boolean getLogScaleEdges() {
		return logScaleEdges;
	}

	public void calculateTransparency() {
		final MetaMatrix mm = getCurrentMetaMatrix();
		mm.getNodesets();
		mm.getGraphs();
	}

	public void loadIntoThisVisualizer(List<MetaMatrix> netList) throws DuplicateNodesetException, DuplicateGraphException {

	/*  Collect the existing slices (or the current meta-network when there
	 *  are no slices) and join them with the new ones.
	 */

		List<MetaMatrix> allSlices = new ArrayList<MetaMatrix>();
		// With slices loaded, their original matrices are merged. Otherwise the current
		// meta-network counts as the single existing slice.
		if (null != getTimeslices()) {
			for (Timeslice timeslice : getTimeslices()) {
				allSlices.add(timeslice.getOriginalMatrix());
			}
		} else {
			allSlices.add(getCurrentMetaMatrix());
		}
		// The existing slices come first, then the new networks. Duplicates are kept, so each list
		// entry becomes its own slice.
		allSlices = ListUtils.union(allSlices, netList);

		// All slices are merged into one meta-network. That network is drawn, and each slice is
		// later mapped onto it.
		MetaMatrix mm = VisualizerFactory.createSingleMetaMatrix(allSlices, oraController);

		// remove the existing nodes from the canvas
		List<TGNode> tmplist = getVisibleDrawableNodeList(); // get list of existing nodes
		// The canvas is emptied before the merged network is drawn, so nodes from the previous
		// network are not left on screen.
		while (!tmplist.isEmpty()) {
			TGNode t = tmplist.get(0);
			tmplist.remove(0);
			getTgPanel().deleteNode(t);
		}

		visualizeMetaMatrix(mm);
		reloadLegend(getNodeStyle());

		frame.multipleTimeSlices();

		// Slices are built only after the merged network is on the canvas, from the same allSlices
		// order used for the merge.
		Timeslice.createTimeslices(this, allSlices, mm);
	}


	public void setTimeslices(List<Timeslice> slices) {
		this.timeslices = slices;
		frame.getOverTimeDialog().load(slices);
	}

	public void setDeltaNodes(HashMap<Long, List<Timeslice.DeltaNode>> nodesByDates) {
		this.nodesByDates = nodesByDates;
	}

	public HashMap<Long, List<Timeslice.DeltaNode>> getDeltaNodes() {
		return nodesByDates;
	}

	/**
	 * Callers that index slices get clusters while clustering is active. Use getOriginalTimeslices
	 * for the unclustered list.
	 */
	public List<Timeslice> getTimeslices() {
		if (isClustered) {
			return clusters;
		} else {
			return timeslices;
		}
	}

	public List<Timeslice> getOriginalTimeslices() {
		return timeslices;
	}

	/**
	 * Once this has been called, index-based calls such as showTimeSlice(int, ...) refer to
	 * positions in the clusters list.
	 */
	public void cluster(List<Timeslice> clusters) {
		this.isClustered = true;
		this.clusters = clusters;
	}

	public Timeslice getCurrentTimeSlice() {
		return currentTimeSlice;
	}

	public void showTimeSlice(int i, boolean applyLayout, boolean autoZoomSelected) {
		// The index refers to the list returned by getTimeslices, which means the clusters while
		// clustering is active. An out-of-range index throws.
		Timeslice slice = getTimeslices().get(i);
		currentTimeSlice = slice;

		showOnlyTheseNodesAndEdges(slice.getNodelist(), slice.getEdgelist(), false, true);
		// Stored positions are applied only when the slice has a layout and the caller asks for
		// it. Otherwise only visibility changes, and auto-zoom is skipped too.
		if (slice.hasLayout() && applyLayout) {
			// stop the running layout before applying the stored positions
			stopLayout();

			for (TGNode n : slice.getNodelist()) {
				Point2D.Double p = slice.getPoint(n);
				n.setX(p.x);
				n.setY(p.y);
			}
			// After nodes are moved directly, the canvas needs a jiggle and repaintAfterMove to
			// redraw at the new coordinates.
			getTgPanel().jiggle();
			getTgPanel().repaintAfterMove();

			if (autoZoomSelected) {
				runAutoZoom();
			}
		}
	}

	public void showTimeSlice(Timeslice slice, boolean applyLayout, boolean autoZoomSelected) {
		showOnlyTheseNodesAndEdges(slice.getNodelist(), slice.getEdgelist(), false, true);
		if (slice.hasLayout() && applyLayout) {
			// stop the running layout before applying the stored positions
			stopLayout();

			for (TGNode n : slice.getNodelist()) {
				Point2D.Double p = slice.getPoint(n);
				n.setX(p.x);
				n.setY(p.y);
			}
			this.currentTimeSlice = slice;
			getTgPanel().jiggle();
			getTgPanel().repaintAfterMove();
			if (autoZoomSelected) {
				runAutoZoom();
			}
		}
	}

	@Override
	public MeasureContainer getMeasureContainer() {
		return tgPanel.getMeasureContainer();
	}

	@Override
	protected void refreshNetwork() {
		tgPanel.repaint();
	}

	public void showTheseTimeSlices(boolean[] submatrices) {
		deselectAllNodes();
		// The visible set is cleared first. The rules added below then show the union of the
		// selected slices.
		tgPanel.getVisibleLocality().removeAll();

		for (int i = 0; i < submatrices.length; i++) {
			if (submatrices[i]) {
				// This always indexes the unclustered list, so the flags line up with the original
				// slices and the array must not be longer than that list.
				Timeslice slice = timeslices.get(i);
				// When several slices are selected, the last selected one becomes the current
				// slice.
				currentTimeSlice = slice;

				List<TGNode> nodes = slice.getNodelist();
				List<TGEdge> edges = slice.getEdgelist();
				List<OrgNode> listInNodes = new ArrayList<OrgNode>();
				List<Edge> listInEdges = new ArrayList<Edge>();
				for(TGNode n : nodes){
					listInNodes.add(n.getOrgNode());
				}
				if (edges == null)
					return;
				for(TGEdge e : edges){
					listInEdges.add(e.getEdge());
				}

				getViewModel().addRule(GenericRules.createByElementListRule(listInNodes, true), ViewProperty.NODE_VISIBILITY);
				getViewModel().addRule(GenericRules.createByElementListRule(listInEdges, true), ViewProperty.EDGE_VISIBILITY);
			}
		}
		tgPanel.repaint();
		tgPanel.jiggle();
	}

	/**
	 *  Applies the reduced visual complexity settings: link and label
	 *  visibility follow the menu state, nodes use the spot style and
	 *  nodes with fewer than two neighbors are hidden.
	 */
	public void reduceVisualizationComplexityMenu() {
		System.out.println("enter reduceVisualizationComplexity");
		boolean reduceComplexity =
				frame.getMenuManager().reduceVisualizationComplexityMenu.isSelected();
		setShowEdges(reduceComplexity);
		setShowLabels(reduceComplexity);
		setEntityStyle("small");
		// Any node with fewer than two neighbours is hidden.
		tgPanel.hideNodesWithLessThanXNeighbors(2);
	}

	public void showLinksMenu() {
		boolean showLinks =
				frame.getMenuManager().showLinksMenu.isSelected ();
		setShowEdges( showLinks );
		String onOff = "on";
		if(!showLinks)
			onOff = "off";
		oraController.addEventString(
				"<Visualizer>Show Links toggled "+onOff
		);
	}

	/**
	 * Menus for the label position
	 */
	public void labelDefaultMenu() {
		// Every other label-position item is unchecked so only the chosen style appears selected.
		// The repaint then draws labels using the new labelstyle. The other label handlers follow
		// the same pattern.
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		labelstyle = LabelStyle.Default;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Default style");
	}

	public void labelTopMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Top;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Top style");
	}

	public void labelBottomMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Bottom;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Bottom style");
	}

	public void labelRightMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelLeftMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Right;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Right style");
	}

	public void labelLeftMenu() {
		frame.getMenuManager().labelCenterMenu.setSelected(false);
		frame.getMenuManager().labelRightMenu.setSelected(false);
		frame.getMenuManager().labelTopMenu.setSelected(false);
		frame.getMenuManager().labelBottomMenu.setSelected(false);
		frame.getMenuManager().labelDefaultMenu.setSelected(false);
		labelstyle = LabelStyle.Left;
		repaint();
		oraController.addEventString("<Visualizer>Labels set to Left style");
	}

}
