/*
 * Lets the user draw a link between two nodes on the Touchgraph canvas by dragging from one node
 * to another. While active it is registered as a paint listener: a plain left press over a node
 * records that node and its drawn position, each drag moves the free end, and paintLast draws a
 * straight line between the two points. Releasing over a node hands both nodes to createLink,
 * which picks or creates the network from the toolbar settings and adds an edge weighted by the
 * toolbar value. setToolbar must be called before any release over a node.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.toolbar.CreatorInputToolBar;
import edu.cmu.casos.visualizer.touchgraph.TGPaintListener;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JOptionPane;

public class LinkCreatorUI extends TGAbstractDragUI implements TGPaintListener {

    /**
     * Free end of the rubber-band line; non-null only between a press on a node and the release,
     * and paintLast draws nothing while it is null.
     */
    TGPoint2D mousePos = null;
    /**
     * Fixed end of the line, taken from the source node's drawn coordinates rather than from the
     * click point.
     */
    TGPoint2D startPos = null;

    DragNodeUI dragNodeUI;
    private GLNavigateUI ui;
    VisualizerController controller;
    private CreatorInputToolBar toolbar;
    private final boolean dragging = false;
    // init in mousePressed

    private TGNode sourceNode;

    public LinkCreatorUI(TouchgraphCanvas tgPanel2) {
        super(tgPanel2);
        controller = tgPanel2.getController();

    }

    public LinkCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas) {
        super(canvas);
        controller = canvas.getController();
    }

    public LinkCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas,
                         VisualizerController controller) {
        super(canvas);
        this.controller = controller;

    }

    /**
     * Takes the drag handler from the navigation UI, so the argument must not be null.
     */
    public void attachGLNavigateUI(GLNavigateUI glnui) {
        ui = glnui;
        dragNodeUI = ui.dragNodeUI;
    }

    /**
     * Clears any line left from an earlier use before registering for painting, so activation
     * never shows a stale line.
     */
    public void preActivate() {
        startPos = null;
        mousePos = null;
        tgPanel.addPaintListener(this);
    }

    /**
     * Repaints after unregistering so any line still on screen disappears.
     */
    public void preDeactivate() {
        tgPanel.removePaintListener(this);
        tgPanel.repaint();
    }

    /**
     * Only a plain left press counts: getModifiers must equal BUTTON1_MASK exactly, so a press
     * with Shift or Ctrl held starts nothing.
     */
    public void mousePressed(MouseEvent e) {
        //Drag mouse pressed
        if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {

            TGNode mouseOverNode =
                    (TGNode) tgPanel.getMouseOverNode();

            if (mouseOverNode != null) {
                sourceNode = (TGNode) mouseOverNode;
                startPos = new TGPoint2D(sourceNode.getDrawX(),
                        sourceNode.getDrawY());
                // A copy, not the same object, because mouseDragged moves mousePos in place while
                // startPos must stay put.
                mousePos = new TGPoint2D(startPos);
            }
        }

    }

    /**
     * Runs on any button. Positions are cleared first so the line vanishes on the repaint, and a
     * link is made only if the press began on a node and the release ends on one. Releasing over
     * the source node itself passes that node as both source and target.
     */
    public void mouseReleased(MouseEvent e) {
        startPos = null;
        mousePos = null;

        TGNode mouseOverNode = (TGNode) tgPanel.getMouseOverNode();

        if (mouseOverNode != null && sourceNode != null) {
            TGNode targetNode = mouseOverNode;
            createLink(sourceNode, targetNode);

        }
        // Reset so that a later release without a fresh press on a node creates nothing.
        sourceNode = null;
        tgPanel.repaint();
    }

    public void mouseDragged(MouseEvent e) {
        // mousePos is null when the press missed every node, so dragging from empty space neither
        // moves nor draws a line.
        if (e.getModifiers() == MouseEvent.BUTTON1_MASK && mousePos != null) {
            mousePos.setLocation(e.getX(), e.getY());
            tgPanel.repaint();
        }
        // Clears the inherited selfDeactivate flag on every drag, whatever the button.
        selfDeactivate = false;
    }


    public void paintFirst(Graphics g) {
    }

    public void paintAfterEdges(Graphics g) {
    }

    /**
     * Draws the rubber band on top of everything in the panel's font colour, truncating the double
     * coordinates to ints; afterwards the colour is left set to the panel background.
     */
    public void paintLast(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;

        if (mousePos == null) {
            return;
        }
        Color bg = tgPanel.getBackground();
        g2d.setColor(tgPanel.getFontColor());
        g2d.drawLine((int) startPos.x, (int) startPos.y,
                (int) mousePos.x, (int) mousePos.y);
        g2d.setColor(bg);
    }

    public void setToolbar(CreatorInputToolBar toolbar) {
        this.toolbar = toolbar;
    }

    private double getWeight() {
        return toolbar.getWeight();
    }

    /**
     * Resolves the network from the toolbar's network id. Null means no network. The auto key
     * picks the first graph whose source and destination nodesets are the two nodes' containers,
     * or creates one named from their ids; any other id is looked up directly. For nodesets with
     * ids agent and task and no matching graph, the new graph is named agent x task. If creation
     * throws DuplicateGraphException, the trace is printed and control falls through to the lookup
     * by the toolbar id.
     */
    private Graph getGraph(TGNode node, TGNode targetNode) {

        String id = toolbar.getNetworkID();

        if (id == null) {
            return null;
        }
        else if (id.equalsIgnoreCase(CreatorInputToolBar.autoNetworkKey)) {

            // Try to find a network between these two node types.

            // Must be ref to the node itself, not just the node ID.
            Nodeset source = node.getOrgNode().getContainer();
            Nodeset dest = targetNode.getOrgNode().getContainer();
            List<Graph> graphs = controller.getCurrentMetaMatrix()
                    .getGraphsBySourceAndDestination(source, dest);

            //Come up with a default graph name. e.g. "agent x
            // organization"
            if (graphs.size() > 0) {
                return graphs.get(0);
            }
            else {
                String graphID = source.getId() + " x " + dest.getId();
                try {
                    Graph newGraph = controller.getCurrentMetaMatrix().createGraph(graphID,
                            source,
                            dest);
                    controller.getOraController().addEventString("<Visualizer:Toolbar>" + graphID +
                            " network was created.");

                    // After a network is created, the toolbar's auto-select mode is toggled.
                    toolbar.toggleNetworkModeAutoSelect();

                    return newGraph;
                }
                catch (DuplicateGraphException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return controller.getCurrentMetaMatrix().getGraph(id);
    }

    /**
     * Adds an edge from source to target in the chosen graph. The weight goes in as text, so 1.5
     * becomes the string 1.5. An existing link or a null result from createEdge both show the same
     * error dialog, and nothing is created in either case.
     */
    private void createLink(TGNode source, TGNode target) {

        Graph graph = getGraph(source, target);
        if (graph == null) {
            return;
        }

        String v = "" + getWeight();

        //Make sure no edges already exist.
        if (graph.getLink(source.getOrgNode(),
                target.getOrgNode()) != null) {
            JOptionPane.showMessageDialog(controller.getFrame(),
                    "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
                    "Could Not Create Link",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (graph.createEdge(source.getID(), target.getID(), v) == null) {
            JOptionPane.showMessageDialog(controller.getFrame(),
                    "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
                    "Could Not Create Link",
                    JOptionPane.ERROR_MESSAGE);
        }

    }

}
