/*
 * Creates a node in the meta-matrix wherever the user clicks on the canvas and places its view
 * node at the click point. activate and deactivate add and remove a single mouse listener. Each
 * click reads the nodeset and node ids from the toolbar, creates the node through the controller
 * and logs the event, then fixes the view node at the click and nudges the layout. setToolbar must
 * be called before the first click.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.toolbar.CreatorInputToolBar;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class NodeCreatorUI extends TGUserInterface {

    DragNodeUI dragNodeUI;
    private TouchgraphLayoutPanel glPanel;
    VisualizerController controller;
    private CreatorInputToolBar toolbar;

    private TouchgraphCanvas tgPanel;
    private NodeCreatorMouseListener ml;

    public NodeCreatorUI(TouchgraphCanvas tgPanel2) {

        tgPanel = tgPanel2;
        controller = tgPanel2.getController();
        ml = new NodeCreatorMouseListener();
    }

    /**
     * Chains to the canvas constructor so the listener is built, then adds the layout panel.
     */
    public NodeCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas canvas) {
        this(canvas);
        this.glPanel = glPanel;
        controller = canvas.getController();
    }

    /**
     * Sets every field itself instead of chaining, so the listener is also built here.
     */
    public NodeCreatorUI(TouchgraphLayoutPanel glPanel, TouchgraphCanvas tgPanel2,
                         VisualizerController controller) {
        tgPanel = tgPanel2;
        this.glPanel = glPanel;
        this.controller = controller;
        ml = new NodeCreatorMouseListener();

    }

    public void activate() {
        tgPanel.addMouseListener(ml);
    }

    public void deactivate() {
        tgPanel.removeMouseListener(ml);
        tgPanel.repaint();
    }

    private String getNodesetID() {
        return toolbar.getNodesetID();
    }

    private String getNodeID() {
        return toolbar.getNodeID();
    }

    /**
     * Returns the view node for the new node, or null when the toolbar gives no nodeset id or no
     * node id. Nodeset ids are matched exactly against the current meta-matrix's ids.
     */
    private TGNode create() {
        OrgNode newNode = null;

        String nodesetID = getNodesetID();

        if (nodesetID == null) {
            return null;
        }

        else if (controller.getCurrentMetaMatrix().getNodesetIds().contains(nodesetID)) {
            Nodeset nodeset =
                    controller.getCurrentMetaMatrix().getNodeset(nodesetID);

            String id = getNodeID();
            if (id == null) {
                return null;
            }

            newNode = controller.createNode(id, nodeset);
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + id +
                    " created in the " + nodeset.getId() + " node class");

        }

        TGNode tgNode = null;
        // If the sleep is interrupted, tgNode stays null and mouseClicked ignores the click.
        try {
            // Short pause before looking up the view node for the new node.
            Thread.sleep(10);
            tgNode = controller.getTGNode(newNode);
        }
        catch (InterruptedException e) {
        }

        return tgNode;
    }

    public void setToolbar(CreatorInputToolBar toolbar) {
        this.toolbar = toolbar;
    }

    class NodeCreatorMouseListener extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            tgPanel.getMouseOverNode();
            if (e.getModifiers() == MouseEvent.BUTTON1_MASK) {
            }
        }

        /**
         * Fires on any button; a null from create, for example when no node id is set, ends the
         * click with nothing placed.
         */
        public void mouseClicked(MouseEvent event) {
            TGNode tgNode = create();
            if (tgNode == null) {
                return;
            }

            // Fix position to where we clicked.
            tgNode.setDrawX(event.getPoint().x);
            tgNode.setDrawY(event.getPoint().y);

            // Copies the draw coordinates into the node's layout position, so the click point also
            // becomes its layout position before jiggle and repaint run.
            tgPanel.updatePosFromDraw(tgNode);
            controller.jiggle();
            controller.repaint();
        }

        public void mouseReleased(MouseEvent e) {
        }
    }
}
