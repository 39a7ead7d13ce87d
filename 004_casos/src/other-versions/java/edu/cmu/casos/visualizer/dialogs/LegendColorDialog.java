/*
 * Shows a colour legend for a meta-matrix: one sample node for each non-empty node set and one
 * sample edge line for each non-empty graph, each beside a Change Color button. loadMetaMatrix
 * fills the sorted node and edge lists and the maps from each sample to its button. Each repaint
 * of the top panel draws the samples in rows and moves every button onto its row. A node button
 * recolours every drawn node in that sample's node set, while an edge button passes the picked
 * colour to TGEdge.setEdgeDefaultColor. When the painted extent changes, the panel's preferred
 * size is updated so the scroll pane follows the content.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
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

public class LegendColorDialog extends CasosDialog {
    private VisualizerController controller;

    /**
     * Legend samples: nodes are sorted by node type and edges by name; each map links a sample to
     * its button so paint can move that button onto the sample's row.
     */
    private List<TGNode> nodeList = new ArrayList();
    private List<EdgeData> edgeList = new ArrayList();
    private Map<TGNode, JButton> nodeMap = new HashMap();
    private Map<Graph, JButton> edgeMap = new HashMap();

    private JComponent topPanel;

    /**
     * Left margin for samples and buttons.
     */
    final private int START_X = 5;

    /**
     * Running layout cursor, reset on every paint; currentX ends as the widest painted extent and
     * currentY as the total height.
     */
    private int currentX;
    private int currentY;

    /**
     * Extent from the previous paint, compared against the current one so revalidate runs only
     * when the extent changes.
     */
    private int lastX;
    private int lastY;

    public LegendColorDialog(VisualizerController controller) {
	super(controller.getFrame(), false, controller.getOraController().getPreferencesModel());

	this.controller = controller;

	setTitle("Color Selector");

	init();
    }

    private void init () {
	// The legend is drawn first and super.paint then draws the buttons on top of it; the panel is
	// non-opaque, so super.paint does not fill over the drawing.
	this.topPanel = new JPanel() {
	    public void paint(Graphics g) {
		paintPanel(g);
		super.paint(g);
	    }
	};

	this.topPanel.setOpaque(false);
	this.topPanel.setLayout(new FlowLayout());

	setLayout(new BorderLayout());
	add(new JScrollPane(this.topPanel), BorderLayout.CENTER);
    }

    private void paintPanel(Graphics g) {
	TouchgraphCanvas.setLineAntiAliasing(true, g);
	TouchgraphCanvas.setFontAntiAliasing(controller.font.getSize(), g);

	g.setColor(controller.getFrame().getTgPanel().getBackgroundColor());
	g.fillRect(0, 0, this.topPanel.getWidth(), this.topPanel.getHeight());
	
	// Rows start 25 px down; edge rows continue below node rows because both painters advance the
	// shared currentY.
	currentY = 25; // offset from top of the panel
	currentX = START_X;

	currentY = paintNodes(g);
	currentY = paintEdges(g);

	// Revalidating on every paint would trigger another paint, so the preferred size is updated
	// only when the extent differs from the last one.
	if ((lastX != currentX) || (lastY != currentY)) {
	    // Contents of the panel have changed.  Revalidate to adjust
	    // scrollbars.  Make sure we don't have an infinite loop by only
	    // calling revalidate() if values have changed.

	    topPanel.setPreferredSize(new Dimension(this.currentX, currentY));
	    topPanel.revalidate();
	    lastX = currentX;
	    lastY = currentY;
	    trace.out("revalidate");
	}

    }

    private int paintEdges(Graphics g) {
	FontMetrics fm = g.getFontMetrics();

	for(EdgeData ed : edgeList) {
		JButton b = edgeMap.get(ed.graph);
	    int w = b.getSize().width;
	    
	    // The sample edge is the graph's first edge; loadEdges skips graphs with no edges, so the
	    // iterator has at least one element.
	    OrgNode source = ((Edge) ed.graph.getEdgeIterator().next()).getSourceNode();
	    OrgNode target = ((Edge) ed.graph.getEdgeIterator().next()).getTargetNode();
	    TGNode sourceDrawableNode = this.controller.getDrawableNode(source);
	    TGNode targetDrawableNode = this.controller.getDrawableNode(target);

	    Color c = EdgeRenderer.getEdgeColor(TGEdge.DEFAULT_COLOR, false, controller, sourceDrawableNode, targetDrawableNode);
	    
	    // Draws the line from x=5+w+65 back to x=5 behind the button; with a 100 px button it
	    // spans 170 to 5, and the name is drawn at x=178.
	    EdgeRenderer.paintEdge(g, c, 5+w+65, currentY, 5, currentY, false, controller,.25f, -8);
	    currentX = Math.max(currentX, 57 + (int)fm.getStringBounds(ed.name, g).getWidth());

	    g.setColor (controller.getTgPanel().getFontColor());
	    g.drawString(ed.name, 5+w+73, currentY+4);
	    
	    int h = b.getSize().height;
	    // Centres the button on the row: a 24 px button on row y=115 is placed at y=103.
	    b.setLocation(5, currentY - (h / 2));
	    // Each edge row is 30 px tall.
	    currentY += 30;
	}
	return currentY;
    }

    private int paintNodes(Graphics g) {
	// Find the maximum text extents to simplify layout.
	
	int maxWidth = 0;
	int maxHeight = 0;
	
	for(TGNode dnode : nodeList) {
	    // All node rows use the largest renderer width and height, so samples line up in one
	    // column.
	    maxWidth = Math.max(maxWidth, dnode.getRenderer().getWidth());
	    maxHeight = Math.max(maxHeight, dnode.getRenderer().getHeight());
	}

	for(TGNode dnode : nodeList) {
		JButton b = nodeMap.get(dnode);

	    int w = b.getSize().width;

	    // Centres the sample to the right of the button; with maxWidth 30 and a 100 px button, the
	    // centre is at 5+15+100+5=125.
	    dnode.setDrawX(START_X + (maxWidth / 2) + w + 5);
	    dnode.setDrawY(currentY);

            int h = b.getSize().height;
            b.setLocation(5, currentY - (h / 2));

            String label = dnode.getOrgNode().getContainer().toString();
	    dnode.getRenderer().paint(g,START_X, label);

	    // Row pitch is maxHeight+10; for example, three node types with maxHeight 20 put rows at
	    // 25, 55 and 85, and the method returns 115.
	    currentY += maxHeight + 10;
	}
	return currentY;
    }

    @Override
    protected void setDefaultBounds() {
	setBounds(0, 0, 300, 400);
    }

    /**
     * Lists and maps are only appended to, never cleared, so each call adds another set of rows
     * and buttons.
     */
    public void loadMetaMatrix(MetaMatrix mm) {
	loadNodes(mm);
	loadEdges(mm);
    }

    private void loadEdges(MetaMatrix mm) {
		for (Graph graph : mm.getGraphList()) {
		if (graph.getEdgeCount() == 0) continue;

		final EdgeData ed = new EdgeData();
		ed.name = graph.toString();
		ed.graph = graph;
		this.edgeList.add(ed);
		OrgNode source = ((Edge) ed.graph.getEdgeIterator().next()).getSourceNode();
		OrgNode target = ((Edge) ed.graph.getEdgeIterator().next()).getTargetNode();
		TGNode sourceDrawableNode = controller.getDrawableNode(source);
		TGNode targetDrawableNode = controller.getDrawableNode(target);

		final JButton b = new JButton ("Change Color");
		this.edgeMap.put(ed.graph, b);
		b.addActionListener( new ActionListener () {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(controller.getFrame(), "Select a Edge Color", null);
				selectEdgeColor(ed.graph, c);
			}

		    });
		topPanel.add(b);
		b.setLocation (50,50);
	    }

	    // Edge rows are ordered by graph name.
	    Collections.sort(this.edgeList, new Comparator<EdgeData>() {
		    public int compare (EdgeData ed1, EdgeData ed2) {
			return ed1.name.compareTo(ed2.name);
		    }
		});
    }

    private void loadNodes(MetaMatrix mm) {
	for(Nodeset ns : mm.getNodesets()) {
	    if (ns.getSize() == 0) continue;

	    // The node set's first node is the sample; its id, title and the set's type build a
	    // legend-only TGNode.
	    final OrgNode orgNode = ns.getNode(0);
	    final TGNode node = new TGNode(orgNode.getId(), orgNode.getTitle(), 
				     ns.getType(), controller);
	    node.setOrgNode(orgNode);
	    node.setNodeRenderingData(new AbstractNodeRenderer.LegendNodeRenderingData(node));
	    nodeList.add(node);

	    final JButton b = new JButton ("Change Color");
	    this.nodeMap.put(node, b);
	    b.addActionListener( new ActionListener () {
		    public void actionPerformed(ActionEvent e) {
		    	final Color c = JColorChooser.showDialog(
			    controller.getFrame(), "Select an Entity Color", null);
				selectNodeColor(orgNode, c);
			}
		});
	    topPanel.add(b);
		b.setLocation (50,50);
	}
	// Node rows are ordered by node type.
	Collections.sort(this.nodeList, new Comparator<TGNode> () {
		public int compare (final TGNode n1, final TGNode n2) {
		    return n1.getNodeType().compareTo(n2.getNodeType());
		}
	    });
    }

    private void selectEdgeColor(final Graph elem, final Color color) {
		// JColorChooser.showDialog returns null on cancel, in which case nothing changes.
		if (color == null) return;
		for (Edge link: elem.getLinks() ) {
			TGEdge e = controller.getDrawableEdge(link);
			TGEdge.setEdgeDefaultColor(color);
		}
	}

    private void selectNodeColor(OrgNode orgNode, Color color) {
    if (color == null) return;
    
    // Recolours the drawn node of every node in the sample's container, not only the sample
    // itself.
    for (OrgNode node : orgNode.getContainer().getNodeList()) {
	    TGNode drawableNode = controller.getDrawableNode(node);
	    drawableNode.setBackgroundColor(color);
	}
    }

    /**
     * One legend edge row: the graph's toString as the label, and the graph used to find the
     * sample edge and the row's button.
     */
    public class EdgeData {
	String name;
	Graph graph;
    }
}
