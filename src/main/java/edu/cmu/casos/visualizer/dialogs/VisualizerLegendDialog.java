package edu.cmu.casos.visualizer.dialogs;

import static edu.cmu.casos.draft.views.ViewProperty.EDGE_COLOR;
import static edu.cmu.casos.draft.views.ViewProperty.EDGE_VISIBILITY;
import static edu.cmu.casos.draft.views.ViewProperty.NODE_COLOR;
import static edu.cmu.casos.draft.views.ViewProperty.NODE_VISIBILITY;

import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.LocalRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperLinkRule;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.colorchooser.ColorSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Legend dialog for the visualizer.
 */
public class VisualizerLegendDialog implements ViewModelChangeListener {

	// this is only for color chooser
	protected  javax.swing.JColorChooser colorChoose = null;
	protected VisualizerController controller;

	/** Node list. */
	protected  List<TGNode> nodeList = new ArrayList<TGNode>();

	/** Edge list. */
	protected  List<EdgeData> edgeList = new ArrayList<EdgeData>();
	protected Map<TGNode, JCheckBox> nodeMap = new HashMap<TGNode, JCheckBox>();
	protected Map<Graph, JCheckBox> edgeMap = new HashMap<Graph, JCheckBox>();
	protected VisualizerLegendPanel topPanel;
	protected final int START_X = 30;
	protected int currentX;
	protected int currentY;
	protected int lastX;
	protected int lastY;
	protected Color currentColor;
	protected TGNode thenode;
	protected EdgeData edgeData;
	protected Color oldColor;
	protected List<LocalRule<OrgNode, Color>> rulesList;
	protected Map<Nodeset, Color> nodeColorMap = new HashMap<Nodeset, Color>();
	protected Map<Graph, Color> linkColorMap = new HashMap<Graph, Color>();
	protected SuperLinkRule superGraphRule;
	protected SuperByNodesetRule superNodesetRule;
	protected Graphics graphics;

	// ui components
	private JScrollPane scrollPane;
	private JPanel visualizerPanel;
	private List<JCheckBox> checkboxlist = new ArrayList<JCheckBox>();

	/** Class constructor. */
	public VisualizerLegendDialog(VisualizerController controller) {
		this.controller = controller;
		init();
	}

	public void reset() {
		nodeList.clear();
		edgeList.clear();
		nodeMap.clear();
		edgeMap.clear();
		thenode = null;
		edgeData = null;
		linkColorMap.clear();
		nodeColorMap.clear();
		if (rulesList != null) {
			rulesList.clear();
		}
		superGraphRule = null;
		superNodesetRule = null;
		colorChoose = null;
		topPanel.removeAll();

		checkboxlist.clear();

	}// reset

	/**
	 * inits the component attributes and hooks listeners.
	 */
	protected void init() {
		topPanel = new VisualizerLegendPanel();
		topPanel.setOpaque(false);
		topPanel.setLayout(new FlowLayout());
		setupVisualizerPanel();
		controller.getFrame().addLegend(visualizerPanel, "Legend");

		topPanel.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				checkForNodesetClicks(e);
				checkForEdgeClicks(e);
			}
		});

	}// init

	/**
	 * creates the GUI for this panel
	 */
	private void setupVisualizerPanel() {

		visualizerPanel = new JPanel();
		scrollPane = new JScrollPane(topPanel);
		JMenuBar bar = new JMenuBar();

		// "Select" JMenu
		final JMenu selectMenu = new JMenu("Select");
		JMenu JMenu2 = new JMenu("File");

		JMenuItem item = new JMenuItem("Copy Legend to Clipboard");
		item.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				copyToClipboard();
			}
		});
		JMenu2.add(item);

		// Select all Nodesets
		JMenuItem selectAllNSItem = new JMenuItem("Select all Nodesets");
		selectAllNSItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Every legend nodeset is enabled first, then the super rule is pushed once. The
				// canvas updates a single time rather than once per nodeset.
				for (TGNode node : nodeList) {
					// check the nodeset checkboxes in the legend
					nodeMap.get(node).setSelected(true);
					// enable the rules that notify the visualizer canvas
					superNodesetRule.enableNodeset(node.getOrgNode().getContainer());
				}
				controller.getViewModel().setSuperRule(NODE_VISIBILITY, superNodesetRule);
			}
		});
		selectMenu.add(selectAllNSItem);

		// Deselect all nodesets
		JMenuItem deselectAllNSItem = new JMenuItem("De-Select all Nodesets");
		deselectAllNSItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// disable all networks
				for (EdgeData edgeData : edgeList) {
					// un-check the network checkboxes in the legend
					edgeMap.get(edgeData.graph).setSelected(false);
					// disable the rules that notify the visualizer canvas
					superGraphRule.disableGraph(edgeData.graph);
				}
				controller.getViewModel().setSuperRule(
						EDGE_VISIBILITY, superGraphRule);

				// disable all nodesets
				for (TGNode node : nodeList) {
					// un-check the nodeset checkboxes in the legend
					nodeMap.get(node).setSelected(false);
					// disable the rules that notify the visualizer canvas
					superNodesetRule.disableNodeset(node.getOrgNode().getContainer());
				}
				controller.getViewModel().setSuperRule(NODE_VISIBILITY, superNodesetRule);

			}
		});
		selectMenu.add(deselectAllNSItem);

		selectMenu.addSeparator();

		// select all networks
		JMenuItem selectAllNItem = new JMenuItem("Select all Networks");
		selectAllNItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// enable all networks
				for (EdgeData edgeData : edgeList) {
					// check the network checkboxes in the legend
					edgeMap.get(edgeData.graph).setSelected(true);
					// enable the rules that notify the visualizer canvas
					superGraphRule.enableGraph(edgeData.graph);
				}
				controller.getViewModel().setSuperRule(
						EDGE_VISIBILITY, superGraphRule);

				// enable all nodesets
				for (TGNode node : nodeList) {
					// check the nodeset checkboxes in the legend
					nodeMap.get(node).setSelected(true);
					// enable the rules that notify the visualizer canvas
					superNodesetRule.enableNodeset(node.getOrgNode().getContainer());
				}
				controller.getViewModel().setSuperRule(NODE_VISIBILITY, superNodesetRule);
			}
		});
		selectMenu.add(selectAllNItem);

		// deselect all networks
		JMenuItem deselectAllNItem = new JMenuItem("De-Select all Networks");
		deselectAllNItem.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// disable all networks
				for (EdgeData edgeData : edgeList) {
					// un-check the network checkboxes in the legend
					edgeMap.get(edgeData.graph).setSelected(false);
					// disable the rules that notify the visualizer canvas
					superGraphRule.disableGraph(edgeData.graph);
				}
				controller.getViewModel().setSuperRule(
						EDGE_VISIBILITY, superGraphRule);

			}
		});
		selectMenu.add(deselectAllNItem);

		bar.add(JMenu2);
		bar.add(selectMenu);

		visualizerPanel.setLayout(new BorderLayout());
		visualizerPanel.add(scrollPane, BorderLayout.CENTER);
		visualizerPanel.add(bar, BorderLayout.NORTH);

	}// setupVisualizerPanel()

	/**
	 * check for edge clicks.
	 * 
	 * @param e the e
	 */
	private void checkForEdgeClicks(MouseEvent e) {

		for (EdgeData edgeData : edgeList) {
			Point point = e.getPoint();
			int startX = edgeData.drawX;
			// The hit box for an edge row runs from its left end to 200 pixels past the line,
			// covering the title drawn at START_X + 48, and 5 pixels above and below the row's
			// center. For example, with drawX 30 and length 40, x from 30 to 270 counts.
			int endX = startX + edgeData.length + 200;
			int startY = edgeData.drawY - 5;
			int endY = edgeData.drawY + 5;

			if (point.x >= startX && point.x <= endX) {
				if (point.y >= startY && point.y <= endY) {
					// A popup trigger opens the link formatter for every link of this graph. Any
					// other release opens the color chooser. Every edge row the point falls in is
					// handled, not only the first.
					if (e.isPopupTrigger()) {
						new LinkFormatterDialog(controller.getFrame(),
								controller.getPreferencesModel()) {

							public List<Edge> getSelectedLinks() {
								List links = new ArrayList<Edge>();
								for (Object link : edgeData.graph.getLinks()) {
									links.add(link);
								}
								return links;
							}
						}.setVisible(true);
					} else {
						edgeWasClicked(edgeData);
					}

				}
			}

		}
	}

	/**
	 * edge was clicked.
	 * 
	 * @param themedEdgeData the themed edge data
	 */
	private void edgeWasClicked(final EdgeData themedEdgeData) {
		this.edgeData = themedEdgeData;
		colorChoose = new JColorChooser();
		JPanel preview = new JPanel();
		colorChoose.setPreviewPanel(preview);

		// The color and custom flag are captured before the chooser opens so that Cancel can put
		// back the rule that was in effect.
		final Color oldEdgecolor = linkColorMap.get(edgeData.graph);
		currentColor = oldEdgecolor;
		final boolean wlCustomColor = edgeData.useCustomColor;
		// When the color changes, update the legend and the canvas.
		// Note we have to also keep an independent record of the color since we
		// need to be able to
		// know what the default color is even when the selected color returned
		// by
		// the chooser is something new.
		colorChoose.getSelectionModel().addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				currentColor = model.getSelectedColor();

				// The result of this call is not used.
				edgeData.graph.getLinks();

				// Each change in the chooser adds a new color-by-graph rule, so the canvas shows
				// the color live while the dialog is still open.
				controller
						.getViewModel()
						.addRule(
								EdgeColorRules.createColorByGraphRule(
										edgeData.graph, currentColor),
								EDGE_COLOR);
				linkColorMap.put(edgeData.graph, currentColor);

				controller.repaint();
				repaint();
			}
		});

		// Called if the color picker returns OK
		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				linkColorMap.put(edgeData.graph, currentColor);
				edgeData.useCustomColor = true;
				repaint();
			}
		};
		// Called if the color picker returns cancel
		ActionListener cancelListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// Cancel re-adds a rule with the old color rather than removing the rules added
				// during the preview, so the old color takes effect again on top of them.
				linkColorMap.put(edgeData.graph, oldEdgecolor);

				controller.getViewModel().addRule(
						EdgeColorRules.createColorByGraphRule(edgeData.graph,
								oldEdgecolor), EDGE_COLOR);

				repaint();
			}
		};

		JDialog dialog = JColorChooser.createDialog(
				controller.getFrame(), "Select an Edge Color", true,
				colorChoose, okListener, cancelListener);
		dialog.setVisible(true);

	}// edgeWasClicked

	/**
	 * Repaint.
	 */
	public void repaint() {
		if (topPanel != null) {
			topPanel.repaint();
		}

	}// repaint

	/**
	 * node was clicked.
	 * 
	 * @param themedTgNode the themed tg node
	 */
	private void nodeWasClicked(final TGNode themedTgNode) {
		controller.getOraController().addEventString(
				"<Visualizer:Legend>Nodeset was clicked for potential recoloration");
		colorChoose = new JColorChooser();
		thenode = themedTgNode;
		oldColor = thenode.getBackgroundColor();
		currentColor = oldColor;
		JPanel preview = new JPanel();
		colorChoose.setPreviewPanel(preview);

		// A fresh list per dialog collects every preview rule added while this chooser is open, so
		// Cancel can remove exactly those rules.
		rulesList = new ArrayList<LocalRule<OrgNode, Color>>();

		ColorSelectionModel model = colorChoose.getSelectionModel();
		// The starting selection is set before the listener is added, so this initial color is not
		// applied to the nodeset.
		model.setSelectedColor(new Color(254, 254, 254));
		// When the color changes, update the legend and the canvas.
		model.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				ColorSelectionModel model = (ColorSelectionModel) e.getSource();
				currentColor = model.getSelectedColor();

				// if node legend clicked, all respective nodeset nodes are
				// colored.
				thenode.setColor(currentColor);
				nodeColorMap.put(thenode.getOrgNode().getContainer(), currentColor);

				LocalRule<OrgNode, Color> rule = controller.colorNodesByNodeset(thenode.getOrgNode().getContainer(), currentColor);
				// Every intermediate color adds its own rule. Cancel removes all of them, and OK
				// keeps all of them.
				rulesList.add(rule);

				repaint();
			}
		});

		// Called if the color picker returns OK
		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				controller.getOraController().addEventString(
						"<Visualizer:Legend>Nodeset "
								+ thenode.getOrgNode().getContainer()
										.getId() + " recolored.");
				thenode.setColor(currentColor);
				nodeColorMap.put(thenode.getOrgNode().getContainer(), currentColor);
				repaint();
			}
		};

		// Called if the color picker returns cancel
		ActionListener cancelListener = new ActionListener() {

			public void actionPerformed(ActionEvent event) {
				// Cancel restores both the legend node color and the stored nodeset color, then
				// removes the preview rules from the view model.
				thenode.setColor(oldColor);
				nodeColorMap.put(thenode.getOrgNode().getContainer(), oldColor);

				for (LocalRule<OrgNode, Color> rule : rulesList) {
					controller.getViewModel().removeRule(rule, NODE_COLOR);
				}
				repaint();
			}
		};

		JDialog dialog = JColorChooser.createDialog(
				controller.getFrame(),
				"Select a Node Color for Nodeset "
						+ thenode.getOrgNode().getContainer()
								.getId(), true, colorChoose,
				okListener, cancelListener);
		dialog.setVisible(true);

	}// nodeWasClicked

	/**
	 * check for nodeset clicks.
	 * 
	 * @param e the e
	 */
	protected void checkForNodesetClicks(MouseEvent e) {
		Point point = e.getPoint();

		for (final TGNode tgNode : nodeList) {
			Dimension nodeRepDims = controller.getNodeDimensions(tgNode,
					topPanel.getGraphics());
			int nodeRepWidth = nodeRepDims.width;
			int nodeRepHeight = nodeRepDims.height;
			// The node hit box is centered on the node's drawn position and uses the node's own
			// dimensions, so the clickable area follows the rendered shape size.
			boolean afterX1 = point.x > tgNode.getDrawX() - nodeRepWidth / 2 ? true
					: false;
			boolean beforeX2 = point.x < tgNode.getDrawX() + nodeRepWidth / 2 ? true
					: false;
			boolean afterY1 = point.y > tgNode.getDrawY() - nodeRepHeight / 2 ? true
					: false;
			boolean beforeY2 = point.y < tgNode.getDrawY() + nodeRepHeight / 2 ? true
					: false;

			if (afterX1 && beforeX2) {
				if (afterY1 && beforeY2) {
					if (e.isPopupTrigger()) {
						new NodeFormatterDialog(controller.getFrame(),
								controller.getPreferencesModel()) {

							public List<OrgNode> getSelectedNodes() {
								return IteratorUtils.toList(tgNode.getOrgNode().getContainer().getNodes());
							}
						}.setVisible(true);
					} else {
						nodeWasClicked(tgNode);
					}
					// Return after the first hit so that one click never opens more than one
					// dialog, and so the checkbox-label scan below is skipped.
					return;
				}

			}
		}

		// When no node shape was hit, the area just right of each nodeset checkbox counts as a
		// click on that nodeset: one box-height in from the box's x, 200 pixels wide, and as tall
		// as the box.
		for (Map.Entry<TGNode, JCheckBox> entry : nodeMap.entrySet()) {
			JCheckBox checkBox = entry.getValue();
			Point wCheckBox = checkBox.getLocation();
			int boxHeight = checkBox.getHeight();
			boolean afterX1 = point.x > wCheckBox.x + boxHeight ? true : false;
			boolean beforeX2 = point.x < wCheckBox.x + boxHeight + 200 ? true
					: false;
			boolean afterY1 = point.y > wCheckBox.y ? true : false;
			boolean beforeY2 = point.y < wCheckBox.y + boxHeight ? true : false;
			if (afterX1 && beforeX2) {
				if (afterY1 && beforeY2) {
					if (e.isPopupTrigger()) {
						new NodeFormatterDialog(controller.getFrame(),
								controller.getPreferencesModel()) {

							public List<OrgNode> getSelectedNodes() {
								return IteratorUtils.toList(entry.getKey()
										.getOrgNode().getContainer().getNodes());
							}

						}.setVisible(true);
					} else {
						nodeWasClicked(entry.getKey());
					}
					return;
				}

			}

		}
	}

	/**
	 * Returns the image to be used.
	 * 
	 * @return the image
	 */
	public Image getImage() {
		boolean gray = controller.isGrayscale();
		int w = topPanel.getWidth();
		int h = topPanel.getHeight();
		Image bufImage = null;
		if (gray) {
			// Clipboard export renders the same panel into a new image: grayscale when the
			// controller is in grayscale mode, otherwise ARGB.
			bufImage = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
		} else {
			bufImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		}
		Graphics g = bufImage.getGraphics();
		topPanel.paint(g);

		return bufImage;
	}// getImage()

	/** Copy the image to clipboard. */
	protected void copyToClipboard() {
		TouchgraphCanvas.setClipboard(getImage());
		trace.out("done");
	}

	/**
	 * This is where all the stuff happens.
	 * 
	 * @param g the g
	 */
	protected void paintPanel(Graphics g) {
		TouchgraphCanvas.setLineAntiAliasing(true, g);
		TouchgraphCanvas.setFontAntiAliasing(controller.font.getSize(), g);
		g.setColor(controller.getBackgroundColor());
		g.fillRect(0, 0, topPanel.getWidth(), topPanel.getHeight());
		// Painting starts 25 pixels down; paintNodes and paintEdges each advance currentY, so
		// edges are always listed below the nodesets.
		currentY = 25;
		currentX = START_X;

		paintNodes(g);
		paintEdges(g);

		// The preferred size is updated only when the painted extent changes, because revalidate
		// triggers another layout and repaint, and calling it on every paint would loop.
		if (lastX != currentX || lastY != currentY) {
			// The width is the widest title seen (START_X + 52 + title width) and the height is
			// the final currentY, so the scroll pane can scroll to every entry.
			topPanel.setPreferredSize(new Dimension(currentX, currentY));
			topPanel.revalidate();
			lastX = currentX;
			lastY = currentY;
			trace.out("revalidate");
		}

	}// paintPanel

	/**
	 * Returns the NodeRep for a specified Nodeset
	 * 
	 * @param nodeset the nodeset
	 * 
	 * @return the node rep
	 */
	public TGNode getNodeRepForNodeset(Nodeset nodeset) {
		for (TGNode node : nodeList) {
			if (node.getOrgNode().getContainer() == nodeset) {
				return node;
			}
		}
		return null;
	}

	/**
	 * paint edges.
	 * 
	 * @param g the g
	 */
	protected void paintEdges(Graphics g) {

		if (edgeList.size() == 0) {
			return;
		}

		// Calculate edgeLength automatically, depending on the size of the
		// biggest ID
		FontMetrics fm = g.getFontMetrics();

		for (EdgeData edgeData : edgeList) {
			Color edgeColor;

			// If this type has a custom color, use that. Otherwise, defer to
			// the
			// default rules from Touchgraph, with no distinction between
			// directed and undirected graphs.
			if (edgeData.useCustomColor) {
				edgeColor = linkColorMap.get(edgeData.graph);
			} else {
				TGNode source = getNodeRepForNodeset(edgeData.graph
						.getSourceNodeset());
				TGNode target = getNodeRepForNodeset(edgeData.graph
						.getTargetNodeset());
				boolean directed = false;
				edgeColor = EdgeRenderer.getEdgeColor(TGEdge.DEFAULT_COLOR,
						directed, controller, source, target);
				linkColorMap.put(edgeData.graph, edgeColor);
			}

			// Now we have the color. Draw the edge.
			EdgeRenderer.paintEdge(g, edgeColor, START_X + edgeData.length,
					currentY, START_X, currentY, false, controller, 0.25f, -8);
			// The drawn position is recorded here so checkForEdgeClicks can hit-test the same row
			// later.
			edgeData.drawX = START_X;
			edgeData.drawY = currentY;
			// Now draw the title

			double titleLength = fm.getStringBounds(edgeData.name, g)
					.getWidth();

			currentX = Math.max(currentX, START_X + 52 + (int) titleLength);
			g.setColor(controller.getFontColor());

			g.drawString(edgeData.name, START_X + 48, currentY + 4);
			
			JCheckBox checkBox = edgeMap.get(edgeData.graph);
			if (checkBox != null) { // place the checkbox at the left side of the edge
				int boxHeight = checkBox.getSize().height;
				checkBox.setLocation(5, currentY - boxHeight / 2);
			}
			
			// Edge rows are a fixed 20 pixels apart.
			currentY += 20;
		}
	}// paintEdges

	/**
	 * paint nodes.
	 * 
	 * @param g the g
	 */
	protected void paintNodes(Graphics g) {
		int w = 0;
		int h = 0;
		if (nodeList.size() == 0) {
			return;
		}

		// first pass to determine dimensions
		for (TGNode tgNode : nodeList) {
			Dimension dim = controller.getNodeDimensions(tgNode, g);
			w = Math.max(w, (int) dim.getWidth());
			h = Math.max(h, (int) dim.getHeight());
		}

		// second pass: paint nodes
		for (TGNode tgNode : nodeList) {
			// The center x is START_X + w / 2. For example, with w 20 the nodes are centered at x
			// 40.
			tgNode.setDrawX(START_X + w / 2);
			tgNode.setDrawY(currentY);

			JCheckBox checkBox = nodeMap.get(tgNode);
			// The row height grows to at least the checkbox height, and this grown height carries
			// over to the rows after it. This call dereferences the checkbox before the null check
			// below it.
			h = Math.max(h, checkBox.getHeight());
			if (checkBox != null) {
				int boxHeight = checkBox.getSize().height;
				checkBox.setLocation(5, currentY - boxHeight / 2);
				controller.paintNode(g, tgNode, START_X + w / 2, currentY);
			}

			currentY += h;
		}

	}// paintNodes

	/**
	 * Load meta matrix which will recreate the checkboxes for all edges and
	 * nodesets.
	 * 
	 * @param metaMatrix the meta matrix
	 */
	public void loadMetaMatrix(MetaMatrix metaMatrix) {

		// Old checkboxes are hidden and detached before the maps are replaced, or they would stay
		// on the panel with no listener target.
		for (JCheckBox cb : checkboxlist) {
			cb.setVisible(false);
			topPanel.remove(cb);
		}
		// clear out old objects
		nodeMap = new HashMap<TGNode, JCheckBox>();
		edgeMap = new HashMap<Graph, JCheckBox>();
		checkboxlist = new ArrayList<JCheckBox>();
		nodeList.clear();
		edgeList.clear();
		nodeList = new ArrayList<TGNode>();
		edgeList = new ArrayList<EdgeData>();

		// Any nodeset super rule already present in the view model is reused, so visibility
		// choices survive a reload. It must be set before loadNodes, which reads it to pre-select
		// the checkboxes.
		superNodesetRule = (SuperByNodesetRule) controller.getViewModel()
				.getSuperRule(NODE_VISIBILITY);
		if (superNodesetRule == null) {
			superNodesetRule = new SuperByNodesetRule();
		}
		loadNodes(metaMatrix);
		loadEdges(metaMatrix);
		// The super rules and the listeners are created only once per dialog. Later loads keep the
		// existing superGraphRule.
		if (superGraphRule == null) {
			superGraphRule = new SuperLinkRule();
			controller.getViewModel().addViewModelChangeListener(this,
					NODE_VISIBILITY);
			controller.getViewModel().addViewModelChangeListener(this,
					EDGE_VISIBILITY);
			controller.getViewModel().setSuperRule(NODE_VISIBILITY,
					superNodesetRule);
			controller.getViewModel().setSuperRule(EDGE_VISIBILITY,
					superGraphRule);
			trace.out("Super Rules Created");
		}

	}// loadMetaMatrix

	/**
	 * Load meta matrix to a specific drawing type - whether Circle, Default, or
	 * other, will recreate the checkboxes for all edges and nodesets.
	 * 
	 * @param metaMatrix the meta matrix
	 * @param drawingType the drawing type
	 */
	public void loadMetaMatrix(MetaMatrix metaMatrix, String drawingType) {

		for (JCheckBox cb : checkboxlist) {
			cb.setVisible(false);
			topPanel.remove(cb);
		}
		// clear out old objects
		nodeMap = new HashMap<TGNode, JCheckBox>();
		edgeMap = new HashMap<Graph, JCheckBox>();
		checkboxlist = new ArrayList<JCheckBox>();
		nodeList.clear();
		edgeList.clear();
		nodeList = new ArrayList<TGNode>();
		edgeList = new ArrayList<EdgeData>();

		superNodesetRule = (SuperByNodesetRule) controller.getViewModel()
				.getSuperRule(NODE_VISIBILITY);
		if (superNodesetRule == null) {
			superNodesetRule = new SuperByNodesetRule();
		}
		loadNodes(metaMatrix, drawingType);
		loadEdges(metaMatrix);
		// As in the other overload, this one creates the super rules whenever none exist yet.
		if (superGraphRule == null) {
			superGraphRule = new SuperLinkRule();
			controller.getViewModel().addViewModelChangeListener(this,
					NODE_VISIBILITY);
			controller.getViewModel().addViewModelChangeListener(this,
					EDGE_VISIBILITY);
			controller.getViewModel().setSuperRule(NODE_VISIBILITY,
					superNodesetRule);
			controller.getViewModel().setSuperRule(EDGE_VISIBILITY,
					superGraphRule);
			trace.out("Super Rules Created");
		}

	}// loadMetaMatrix

	/**
	 * loads all edges in the meta matrix.
	 * 
	 * @param metaMatrix the meta matrix
	 */
	protected void loadEdges(MetaMatrix metaMatrix) {
		for (Graph graph : metaMatrix.getGraphs()) {

			// don't do any duplicates
			if (edgeMap.get(graph) != null) {
				continue;
			}

			EdgeData edgeData = new EdgeData();
			edgeData.name = graph.toString();
			edgeData.graph = graph;
			edgeList.add(edgeData);
			final JCheckBox checkBox = new JCheckBox();
			checkBox.setOpaque(false);
			checkBox.setToolTipText("Enable/Disable graph " + graph.getId());
			checkboxlist.add(checkBox);
			edgeMap.put(edgeData.graph, checkBox);
			// On the first load superGraphRule is still null, so the edge checkboxes start
			// unselected until a view model change triggers edgeRecheck.
			if (superGraphRule != null) {
				if (!superGraphRule.isGraphDisabled(graph)) {
					checkBox.setSelected(true);
				}
			}

			// The first known color for a graph is kept across reloads. Only unseen graphs query
			// the view model.
			if (linkColorMap.get(graph) == null) {
				// If this distance matrix has no edges, whatever default color
				// the
				// view model gives us is the best we can do.
				Edge edge = null;
				// An empty graph has no edge to query, so a placeholder edge on that graph is
				// built to read the default color.
				if (graph.getEdgeCount() == 0) {
					edge = new Edge(graph);
				}else {
					edge = IteratorUtils.first(edgeData.graph.getEdges());
				}
				
				Color color = controller.getViewModel().getValue(
						EDGE_COLOR, edge);

				linkColorMap.put(graph, color);
			}

			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					edgeCheckboxClicked(checkBox.isSelected(), edgeData);
				}
			});
			topPanel.add(checkBox);
			// Placed at a non-origin position so the checkbox's bounds are not at 0,0 until paint
			// moves it.
			checkBox.setLocation(50, 50);
		}

		// Rows are painted in name order. Sorting after the loop does not affect edgeMap lookups.
		Collections.sort(edgeList, new Comparator<EdgeData>() {

			public int compare(EdgeData arg0, EdgeData arg1) {
				return arg0.name.compareTo(arg1.name);
			}
		});
	}// loadEdges

	/**
	 * Shows or hides a graph when its checkbox is clicked.
	 * 
	 * @param selected whether the checkbox is selected
	 * @param edgeData the edge data
	 */
	protected void edgeCheckboxClicked(boolean selected, EdgeData edgeData) {

		// We need to check both source and target matrices for this network
		if (selected) {
			checkNodes(edgeData.graph.getSourceNodeset().getId(), edgeData.graph
					.getTargetNodeset().getId());

		}

		// Now enable the network
		if (selected) {
			superGraphRule.enableGraph(edgeData.graph);
			controller.getViewModel().addRule(
					EdgeVisibilityRules.createByGraphRule(edgeData.graph, selected),
					EDGE_VISIBILITY);
		} else {
			superGraphRule.disableGraph(edgeData.graph);
		}
		controller.getViewModel()
				.setSuperRule(EDGE_VISIBILITY, superGraphRule);

		String state = " hidden.";
		if (selected) {
			state = " revealed.";
		}
		controller.getOraController().addEventString(
				"<Visualizer:Legend>Graph " + edgeData.graph.getId() + state);

	}// edgeCheckboxClicked

	/**
	 * load nodes.
	 * 
	 * @param metaMatrix the meta matrix
	 */

	protected void loadNodes(MetaMatrix metaMatrix) {
		loadNodes(metaMatrix, null);
	}

	/**
	 * load nodes.
	 * 
	 * @param metaMatrix the meta matrix
	 * @param chosenDrawingType the chosen drawing type
	 */
	protected void loadNodes(MetaMatrix metaMatrix,
			final String chosenDrawingType) {
		for (Nodeset nodeset : metaMatrix.getNodesets()) {
			// skip zero size nodesets
			if (nodeset.getSize() == 0) {
				continue;
			}
			// A placeholder OrgNode contained in the nodeset stands in for the whole nodeset. Both
			// the renderer and the rule calls reach the nodeset through getContainer.
			final OrgNode orgNode = new OrgNode("Legend Node", "legendNode", nodeset);
			final TGNode tgNode = new TGNode(orgNode.getId(),
					orgNode.getTitle(), nodeset.getType());
			tgNode.setOrgNode(orgNode);
			AbstractNodeRenderer.LegendNodeRenderingData nodeRenderingData = new AbstractNodeRenderer.LegendNodeRenderingData(
					tgNode);
			tgNode.setNodeRenderingData(nodeRenderingData);
			// Need to do re-set the nodeDrawingType!!!
			if (chosenDrawingType != null) {
				tgNode.setNodeDrawingType(chosenDrawingType);
			}
			nodeList.add(tgNode);

			final JCheckBox checkBox = new JCheckBox();
			checkBox.setOpaque(false);
			checkBox.setToolTipText("Enable/Disable nodeset "
					+ nodeset.getId());
			checkboxlist.add(checkBox);
			nodeMap.put(tgNode, checkBox);

			// Retrieve nodeset color stored in hashtable. if doesnt exist,
			// create one.
			Color toColor = nodeColorMap.get(nodeset);
			// A color chosen earlier for this nodeset is reapplied after a reload. Otherwise the
			// node's default color is recorded as the baseline.
			if (toColor != null) {
				tgNode.setColor(toColor);
			} else {
				nodeColorMap.put(nodeset, tgNode.getColor());
			}

			if (superNodesetRule != null) {
				if (!superNodesetRule.isNodesetDisabled(nodeset)) {
					checkBox.setSelected(true);
				}
			}

			checkBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					nodeCheckboxClicked(checkBox.isSelected(), orgNode);
				}
			});

			// automatically add to the panel
			topPanel.add(checkBox);
			// do this so the bounding box is not at 0,0
			checkBox.setLocation(50, 50);
		}

		// Nodes are ordered by node type. Nodesets of equal type keep their load order, since the
		// sort is stable.
		Collections.sort(nodeList, new Comparator<TGNode>() {
			public int compare(TGNode tgNode, TGNode otherTgNode) {
				// sort by TYPE
				return (tgNode.getNodeType()).compareTo(otherTgNode.getNodeType());
			}
		});
	}// loadNodes

	/**
	 * Shows or hides a nodeset when its checkbox is clicked.
	 * 
	 * @param selected whether the checkbox is selected
	 * @param orgNode the org node
	 */
	protected void nodeCheckboxClicked(boolean selected, OrgNode orgNode) {

		// Disables/enables related edges along if a nodeset was
		// enabled/disabled.
		if (selected == false) {
			// Hiding a nodeset hides every graph touching it. Showing it re-enables only the
			// graphs whose other endpoint is also checked.
			uncheckEdges(orgNode.getContainer().getId());
		} else {
			checkEdges(orgNode.getContainer().getId());
		}

		if (selected) {
			superNodesetRule.enableNodeset(orgNode.getContainer());
			controller.getViewModel().addRule(
					GenericRules.createByNodesetRule(orgNode
							.getContainer(), selected), NODE_VISIBILITY);
		} else {
			superNodesetRule.disableNodeset(orgNode.getContainer());
		}
		controller.getViewModel().setSuperRule(NODE_VISIBILITY,
				superNodesetRule);

		String state = " hidden.";
		if (selected) {
			state = " revealed.";
		}
		controller.getOraController().addEventString(
				"<Visualizer:Legend>Nodeset " + orgNode.getContainer().getId()
						+ state);
	}// nodeCheckboxClicked

	/**
	 * Uncheck edges.
	 * 
	 * @param nodesetId the nodeset id
	 */
	protected void uncheckEdges(String nodesetId) {
		for (EdgeData edgeData : edgeList) {
			// Ids are compared ignoring case, so nodesets whose ids differ only in case are
			// treated as the same.
			if ((nodesetId.equalsIgnoreCase(edgeData.graph.getSourceNodeset()
					.getId()) || nodesetId.equalsIgnoreCase(edgeData.graph.getTargetNodeset().getId()))){ 
				// if id==sourceids or id==targetids then uncheck it = set box to
				// false
				edgeMap.get(edgeData.graph).setSelected(false);
				// disable this edge on the viewmodel
				superGraphRule.disableGraph(edgeData.graph);
			}
		}

		// push the super-rules (created and disabled above) to the viewmodel
		controller.getViewModel()
				.setSuperRule(EDGE_VISIBILITY, superGraphRule);
	}// uncheckEdges

	/**
	 * Checks is this nodeset is checked.
	 * 
	 * @param nodesetId the nodeset id
	 * 
	 * @return whether or not this nodeset is checked, T/F.
	 */
	public boolean isThisNodesetChecked(String nodesetId) {
		TGNode tempNT = null;
		// The last matching node wins. With no match, tempNT stays null and the lookup below
		// returns no box, so the result is false.
		for (TGNode node : nodeList) {
			if ((node.getOrgNode().getContainer().getId())
					.compareToIgnoreCase(nodesetId) == 0) {
				tempNT = node;
			}
		}

		JCheckBox thisBox = nodeMap.get(tempNT);
		if (thisBox == null) {
			return false;
		}
		return thisBox.isSelected();

	}// isThisNodesetChecked

	/**
	 * Gets the selected nodesets.
	 * 
	 * @return the selected nodesets
	 */
	public List<Nodeset> getSelectedNodesets() {
		List<Nodeset> selectedNodesets = new ArrayList<Nodeset>();
		for (Nodeset nodeset : controller.getCurrentMetaMatrix().getNodesets()) {
			if (this.isThisNodesetChecked(nodeset.getId())) {
				selectedNodesets.add(nodeset);
			}
		}

		return selectedNodesets;

	}// getSelectedNodesets

	/**
	 * Checks if a graph is selected.
	 * 
	 * @param graphId the graph id
	 * 
	 * @return whether or not this graph is checked, T/F.
	 */
	public boolean isThisGraphChecked(String graphId) {

		EdgeData tempEdge = null;
		for (EdgeData anEdgeDataElement : edgeList) {
			if (anEdgeDataElement.graph.toString()
					.compareToIgnoreCase(graphId) == 0) {
				tempEdge = anEdgeDataElement;
			}
		}

		// This assumes a graph whose name matches graphId exists in the list. With no match,
		// tempEdge is null and this line throws.
		JCheckBox thisBox = edgeMap.get(tempEdge.graph);
		return thisBox.isSelected();

	}// isThisGraphChecked

	/**
	 * Checks contextually appropriate edges given the id of a nodeset.
	 * 
	 * @param nodesetId the nodeset id
	 */
	public void checkEdges(String nodesetId) {
		for (EdgeData edgeData : edgeList) {
			EdgeData ned = edgeData;
			String szId = ned.graph.getSourceNodeset().getId();
			String tzId = ned.graph.getTargetNodeset().getId();
			// A graph is re-enabled only if it touches this nodeset and both of its endpoint
			// nodesets are currently checked.
			if ((nodesetId.equalsIgnoreCase(szId) || nodesetId.equalsIgnoreCase(tzId)) && isThisNodesetChecked(tzId)&& isThisNodesetChecked(szId))
			{
				edgeMap.get(edgeData.graph).setSelected(true);
				superGraphRule.enableGraph(edgeData.graph);
				controller
						.getViewModel()
						.addRule(
								EdgeVisibilityRules.createByGraphRule(edgeData.graph,
										true), EDGE_VISIBILITY);

			}
		}
		controller.getViewModel()
				.setSuperRule(EDGE_VISIBILITY, superGraphRule);
	}// checkEdges

	/**
	 * Check nodes.
	 * 
	 * @param szId the sz id
	 * @param tzId the tz id
	 */
	protected void checkNodes(String szId, String tzId) {

		for (TGNode node : nodeList) {
			if (szId.equalsIgnoreCase(node.getOrgNode().getContainer()
					.getId())
					|| tzId.equalsIgnoreCase(node.getOrgNode().getContainer()
							.getId())) {
				nodeMap.get(node).setSelected(true);
				superNodesetRule.enableNodeset(node.getOrgNode()
						.getContainer());
				controller.getViewModel().addRule(
						GenericRules.createByNodesetRule(node
								.getOrgNode().getContainer(), true),
						NODE_VISIBILITY);
			}
		}// is this tgNode one of the two nodes

		controller.getViewModel().setSuperRule(NODE_VISIBILITY,
				superNodesetRule);

	}// checkNodes

	/**
	 * Checks the nodesets contained in the list and the graphs whose source
	 * and target nodesets are both in it.
	 * 
	 * @param nodesetList the nodeset list
	 */
	public void checkListedEntities(List nodesetList) {
		Set<String> zNodesetIds = new HashSet<String>();

		for (TGNode tgNode : nodeList) {
			Nodeset nodeset = tgNode.getOrgNode().getContainer();
			// Only the checkbox states change here. No rules are pushed, so the canvas visibility
			// is not updated by this method.
			if (nodesetList.contains(nodeset)) {
				JCheckBox curCheckBox = nodeMap.get(tgNode);
				if (curCheckBox != null) {
					curCheckBox.setSelected(true);
				}
				zNodesetIds.add(nodeset.getId());
			}
		}

		for (EdgeData edgeData : edgeList) {
			String zNodeTypeId = edgeData.graph.getSourceNodeset()
					.getId();
			String vNodeTypeId = edgeData.graph.getTargetNodeset()
					.getId();
			// A graph is checked only when both its source and its target nodeset are in the list.
			if (zNodesetIds.contains(zNodeTypeId)
					&& zNodesetIds.contains(vNodeTypeId)) {
				edgeMap.get(edgeData.graph).setSelected(true);
			}
		}

	}// checkListedEntities

	/**
	 * Recolors the legend nodes from the view model.
	 */
	public void nodeColorRecheck() {
		for (TGNode node : nodeList) {
			// Colors are read from the view model of the current meta matrix's dynamic view data,
			// not from nodeColorMap.
			node.setColor(ViewDataController.getViewData(controller.getCurrentMetaMatrix().getDynamicMetaMatrix())
					.getViewModel().getValue(ViewProperty.NODE_COLOR, node.getOrgNode()));
		} // for each tgNode

		repaint();
	}

	/**
	 * Checks/Rechecks nodeset visibility rules.
	 */
	public void nodeRecheck() {
		for (TGNode node : nodeList) {
			OrgNode orgNode = node.getOrgNode();
			JCheckBox curCheckBox = nodeMap.get(node);
			// if the node is disabled..
			boolean disabled = superNodesetRule.isNodesetDisabled(orgNode
					.getContainer());
			// The checkbox is changed only when it disagrees with the super rule. setSelected does
			// not fire action listeners, so this cannot loop back into nodeCheckboxClicked.
			if (curCheckBox.isSelected() && disabled) {
				curCheckBox.setSelected(false);
			} else if (!curCheckBox.isSelected() && !disabled) {
				curCheckBox.setSelected(true);
			}

		} // for each nodeset
	}// nodeRecheck

	/**
	 * Checks/Rechecks edge rules in terms of disabled graphs.
	 */
	public void edgeRecheck() {
		for (EdgeData edgeData : edgeList) {
			JCheckBox curCheckBox = edgeMap.get(edgeData.graph);
			boolean disabled = superGraphRule
					.isGraphDisabled(edgeData.graph);
			boolean isSelected = curCheckBox.isSelected();
			if (isSelected && disabled) {
				curCheckBox.setSelected(false);
			} else if (!isSelected && !disabled) {
				curCheckBox.setSelected(true);
			}

		} // for each graph
	}// edgeRecheck

	/**
	 * returns the value of this variable.
	 * 
	 * @return Super Network Rule
	 */
	public SuperLinkRule getSuperGraphRule() {
		return superGraphRule;
	}// getSuperGraphRule

	/**
	 * Return this value.
	 * 
	 * @return the SuperNodesetRule for this dialog.
	 */
	public SuperByNodesetRule getSuperNodesetRule() {
		return superNodesetRule;
	}// getSuperNodesetRule

	// ------------ inherited abs methods
	// ------------------------//

	/**
	 * Upon viewmodel changed, recheck.
	 * 
	 * @param evt the evt
	 */
	public void viewModelChanged(ViewModelChangeEvent evt) {
		// This listens only for visibility events, which are registered in loadMetaMatrix, and
		// keeps the checkboxes in step with the super rules.
		if (evt.getType() == NODE_VISIBILITY) {
			nodeRecheck();
		}
		if (evt.getType() == EDGE_VISIBILITY) {
			edgeRecheck();
		}

	}// viewModelChanged

	// ---------------------------- inner/sub classes
	// ------------------------------//

	/**
	 * The Class EdgeData.
	 */
	public class EdgeData {

		/** The title. */
		String name;

		Graph graph;

		/** left hand draw x. */
		int drawX;
		/** left hand draw y. */
		int drawY;

		/** The length. */
		int length = 40;

		/** The use custom color. */
		boolean useCustomColor = false;
	}// EdgeData

	/**
	 * The panel the legend is painted on.
	 */
	private class VisualizerLegendPanel extends JPanel {

		/**
		 * Instantiates a new legend panel.
		 */
		VisualizerLegendPanel() {

		}// constructor

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.awt.Component#paintImmediately(int, int, int, int)
		 */
		public void paintImmediately(int arg0, int arg1, int arg2, int arg3) {
			super.paintImmediately(arg0, arg1, arg2, arg3);
		}// paintImmediately

		/**
		 * paint the panel.
		 * 
		 * @param g the g
		 */
		public void paint(Graphics g) {
			boolean useGrey = controller.isGrayscale();
			int w = getWidth();
			int h = getHeight();
			BufferedImage bufImage = null;
			if (useGrey) {
				bufImage = new BufferedImage(w, h,
						BufferedImage.TYPE_BYTE_GRAY);
			} else {
				// Unlike getImage, which uses ARGB, the on-screen buffer is opaque RGB because
				// paintPanel fills the whole area anyway.
				bufImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			}
			// The legend is drawn into an offscreen image first: paintPanel fills the background
			// and places the checkboxes, then super.paint draws the child checkboxes on top, and
			// only the finished image is copied to the screen.
			paintPanel(bufImage.getGraphics());
			// This must run after paintPanel, because paintPanel fills the whole image with the
			// background color and would paint over the checkboxes.
			super.paint(bufImage.getGraphics());
			g.drawImage(bufImage, 0, 0, w, h, null);

		}// paint
	}// VisualizerLegendPanel

	/**
	 * Toggles the visibility.
	 * 
	 * @param b is visible?
	 */
	public void toggle(boolean b) {

		// The same panel object is added to or removed from the frame, so all legend state
		// survives being hidden.
		if (b){
			controller.getFrame().addLegend(visualizerPanel, "Legend");
		}else{
			controller.getFrame().removeLegend(visualizerPanel, "Legend");
		}
	}
	
	// ---------------------------- End inner/sub classes
	// ------------------------------//

}// VisualizerLegendDialog
