package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A Dialog that allows users to set node and edge colors.
 */
public class LegendColorDialog extends CasosDialog {

	/**
	 * Set once by the constructor; supplies the frame, fonts and the drawable nodes and edges the
	 * legend samples are taken from.
	 */
	private VisualizerController controller;
	private List<TGNode> nodeList = new ArrayList<TGNode>();
	private List<EdgeData> edgeList = new ArrayList<EdgeData>();
	private Map<TGNode, JButton> nodeMap = new HashMap<TGNode, JButton>();
	private Map<Graph, JButton> edgeMap = new HashMap<Graph, JButton>();
	private JComponent topPanel;
	/**
	 * Left margin shared by every button and by the start of each edge sample line.
	 */
	private final int START_X = 5;
	/**
	 * currentX and currentY are rebuilt on every paint; lastX and lastY keep the size last pushed
	 * as preferred size.
	 */
	private int currentX;
	private int currentY;
	private int lastX;
	private int lastY;

	/**
	 * A class to represent edge data for the Legend Color Dialog. Each edge in
	 * the legend is composed of a type name and a metaNetwork graph.
	 */
	public class EdgeData {
		String name;
		Graph graph;
	}

	public LegendColorDialog(VisualizerController controller) {
		super(controller.getFrame(), false, controller.getOraController()
				.getPreferencesModel());
		this.controller = controller;
		setTitle("Color Selector");

		init();
	}

	/**
	 * The initialization method for the dialog.
	 */
	private void init() {
		// The legend is painted before the children so the buttons end up drawn on top of the
		// swatches and sample lines.
		topPanel = new JPanel() {
			public void paint(Graphics g) {
				paintPanel(g);
				super.paint(g);
			}
		};
		topPanel.setOpaque(false);
		topPanel.setLayout(new FlowLayout());
		this.setLayout(new BorderLayout());
		add(new JScrollPane(topPanel), BorderLayout.CENTER);

	}

	/**
	 * This function paints the edges and nodes.
	 * 
	 * @param g
	 *            The Graphics object that performs the draw.
	 */
	private void paintPanel(Graphics g) {
		TouchgraphCanvas.setLineAntiAliasing(true, g);
		TouchgraphCanvas.setFontAntiAliasing(controller.font.getSize(), g);
		g.setColor(controller.getFrame().getTgPanel().getBackgroundColor());
		g.fillRect(0, 0, topPanel.getWidth(), topPanel.getHeight());
		// The first row is centred at y = 25; each paint starts the layout again from the top.
		currentY = 25;
		currentX = START_X;

		// Edges continue from the Y where the node rows stopped, so nodes always come first.
		currentY = paintNodes(g);
		currentY = paintEdges(g);

		// Revalidate only when the extent changed, so a paint does not schedule a relayout unless
		// the size actually moved.
		if (lastX != currentX || lastY != currentY) {
			topPanel.setPreferredSize(new Dimension(currentX, currentY));
			topPanel.revalidate();
			lastX = currentX;
			lastY = currentY;
			trace.out("revalidate");
		}
	}

	/**
	 * Paint the edges.
	 * 
	 * @param g
	 *            the Graphics object for painting.
	 * @return int The current Y offset.
	 */
	private int paintEdges(Graphics g) {
		FontMetrics metrics = g.getFontMetrics();

		for (EdgeData data : edgeList) {
			JButton button = edgeMap.get(data.graph);
			int buttonxtranslate = button.getSize().width;
			// Colour comes from the graph's first link; loadEdges keeps only graphs with at least
			// one edge.
			Edge e1 = IteratorUtils.first(data.graph.getLinks());
			TGNode n1 = controller.getDrawableNode(e1.getSourceNode());
			TGNode n2 = controller.getDrawableNode(e1.getTargetNode());
			Color color = EdgeRenderer.getEdgeColor(TGEdge.DEFAULT_COLOR, false,
					controller,
					n1, n2);
			// Sample line runs from START_X to 65 px past the button width; the label starts 8 px
			// further. With a 110 px button the line spans 5 to 180 and the text starts at 188.
			EdgeRenderer.paintEdge(g, color, START_X + buttonxtranslate
					+ 65, currentY,
					START_X, currentY, false, controller,
					0.25F, -8);

			currentX = Math.max(currentX, 57
					+ (int) metrics.getStringBounds(data.name, g).getWidth());
			g.setColor(controller.getTgPanel().getFontColor());
			g.drawString(data.name, START_X + buttonxtranslate + 73,
					currentY + 4);

			int buttonytranslate = button.getSize().height;
			// Centres the button vertically on the row's line.
			button.setLocation(START_X, currentY - buttonytranslate / 2);
			currentY += 30;
		}
		return currentY;
	}

	/**
	 * Paint the nodes.
	 * 
	 * @param g
	 *            the Graphics object for painting.
	 * @return int The current Y offset.
	 */
	private int paintNodes(Graphics g) {
		// First pass finds the largest renderer so all swatches share one column and one row
		// height.
		int maxWidth = 0;
		int maxHeight = 0;
		for (TGNode node : nodeList) {
			maxWidth = Math.max(maxWidth, node.getRenderer().getWidth());
			maxHeight = Math.max(maxHeight, node.getRenderer().getHeight());
		}

		for (TGNode node : nodeList) {
			JButton button = nodeMap.get(node);
			int buttonxtranslate = button.getSize().width;
			// Swatch centre sits after the button. With maxWidth 20 and a 110 px button: 5 + 10 +
			// 110 + 5 = 130.
			node.setDrawX(START_X + (maxWidth / 2) + buttonxtranslate + 5);
			node.setDrawY(currentY);
			int buttonytranslate = (button.getSize().height);
			button.setLocation(START_X, currentY - buttonytranslate / 2);
			String drawText = node.getOrgNode().getContainer().toString();
			int drawX = START_X;
			node.getRenderer().paint(g, drawX, drawText);

			// Row pitch is the tallest renderer plus 10 px.
			currentY += maxHeight + 10;
		}

		return currentY;
	}

	/**
	 * Sets the size of the Color Selector Dialog.
	 */
	protected void setDefaultBounds() {
		this.setBounds(0, 0, 300, 400);
	}

	/**
	 * Populate the color selector with legend colors.
	 * 
	 * @param mm
	 *            The MetaMatrix whose node and edge types are shown.
	 */
	public void loadMetaMatrix(MetaMatrix mm) {
		loadNodes(mm);
		loadEdges(mm);
	}

	/**
	 * Load the edges into the Edge Swatch Array, skipping graphs without
	 * links.
	 * 
	 * @param mm
	 *            The MetaMatrix whose graphs are loaded.
	 */
	private void loadEdges(MetaMatrix mm) {
		for (Object oGraph : (List) mm.getGraphs()) {
			final Graph graph = (Graph) oGraph;
			// Skipped so that paintEdges always finds a first link to take the colour from.
			if (graph.getEdgeCount() == 0) {
				continue;
			}
			final EdgeData data = new EdgeData();
			data.name = graph.toString();
			data.graph = graph;
			edgeList.add(data);

			Edge e1 = IteratorUtils.first(data.graph.getLinks());
			TGNode n1 = controller.getDrawableNode(e1.getSourceNode());
			TGNode n2 = controller.getDrawableNode(e1.getTargetNode());

			JButton button = new JButton("Change Color");
			edgeMap.put(data.graph, button);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectEdgeColor(
							data.graph,
							JColorChooser.showDialog(
									controller.getFrame(),
									"Select a Edge Color", null));
				}
			});

			topPanel.add(button);
			// Placeholder position; paintEdges moves the button onto its row.
			button.setLocation(50, 50);
		}

		// Paint order follows this list, so edges appear sorted by graph name.
		Collections.sort(edgeList, new Comparator<EdgeData>() {
			public int compare(EdgeData o1, EdgeData o2) {
				return o1.name.compareTo(o2.name);
			}
		});
	}

	/**
	 * Load the Nodes into the Node Swatch Array, skipping empty nodesets.
	 * 
	 * @param mm
	 *            The MetaMatrix whose nodesets are loaded.
	 */
	private void loadNodes(MetaMatrix mm) {
		for (Object oNodeset : (List) mm.getNodesets()) {
			final Nodeset nodeset = (Nodeset) oNodeset;
			// Node 0 is used as the representative, so empty nodesets cannot be shown.
			if (nodeset.getSize() == 0) {
				continue;
			}
			// One legend node stands for the whole nodeset; its button recolours every node of
			// that nodeset.
			OrgNode n = nodeset.getNode(0);
			TGNode node = new TGNode(n.getId(), n.getTitle(),
					nodeset.getType(), controller);
			final OrgNode orgNode = n;
			node.setOrgNode(orgNode);
			node.setNodeRenderingData(new AbstractNodeRenderer.LegendNodeRenderingData(node));
			nodeList.add(node);

			JButton button = new JButton("Change Color");
			nodeMap.put(node, button);
			button.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					selectNodeColor(
							orgNode,
							JColorChooser.showDialog(
									controller.getFrame(),
									"Select an Entity Color", null));
				}
			});

			topPanel.add(button);
			button.setLocation(50, 50);
		}
		// Node rows appear sorted by node type.
		Collections.sort(nodeList, new Comparator<TGNode>() {
			public int compare(TGNode o1, TGNode o2) {
				return o1.getNodeType().compareTo(o2.getNodeType());
			}
		});
	}

	/**
	 * Sets the default edge color for the links of a graph.
	 * 
	 * @param graph
	 *            The graph whose links are colored
	 * @param c
	 *            The color
	 */
	private void selectEdgeColor(Graph graph, Color c) {
		if (c == null)
			return;
		for (Edge e1 : (Iterable<Edge>) (Iterable) graph.getLinks()) {
			TGEdge edge = controller.getDrawableEdge(e1);
			edge.setColor(c);

		}

	}

	/**
	 * Colors all nodes of the nodeset that contains the given node.
	 * 
	 * @param org
	 *            A node of the nodeset to color
	 * @param c
	 *            The color
	 */
	private void selectNodeColor(OrgNode org, Color c) {
		// JColorChooser.showDialog returns null when the user cancels; colours are then left as
		// they are.
		if (c == null)
			return;
		Nodeset nodeset = org.getContainer();

		// Every node of the nodeset is recoloured, not only the one used in the legend.
		for (OrgNode n : (Iterable<OrgNode>) (Iterable) nodeset.getNodes()) {
			controller.getDrawableNode(n).setColor(c);

		}

	}

}
