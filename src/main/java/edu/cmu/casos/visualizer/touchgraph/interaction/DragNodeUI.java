/*
 * A press records the node under the mouse and the mouse position. Each drag event moves that node
 * by the mouse movement since the last event; when multi-drag is on and the node is selected,
 * every selected node moves. The node is moved in draw coordinates and the canvas then updates its
 * position from them. The release ends the drag.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.event.MouseEvent;

/**
 * Drags the node under the mouse; with multi-drag allowed, a selected node takes the whole
 * selection along.
 */
public class DragNodeUI extends TGAbstractDragUI {
    private boolean multiDrag = false;
    private TGNode dragNode;
    private int lastX, lastY;

    public DragNodeUI(TouchgraphCanvas tgPanel) {
        super(tgPanel);
    }

    public void allowMultiDrag(boolean b) {
        multiDrag = b;
    }

    public void preActivate() {
    }

    public void preDeactivate() {
        tgPanel.repaint();
    }

    public void mousePressed(MouseEvent e) {
        // A press on empty space leaves dragNode null, so the drag and release events that follow
        // do nothing.
        dragNode = tgPanel.getMouseOverNode();
        lastX = e.getX();
        lastY = e.getY();
        if (dragNode != null) {
            tgPanel.setDragNode(dragNode);
        }
    }

    public void mouseDragged(MouseEvent e) {
        if (dragNode == null) return;
        // Only the change since the previous event is applied. A press at (100, 50) dragged to
        // (104, 47) moves the node by (4, -3), which keeps its offset from the cursor.
        int dx = e.getX() - lastX, dy = e.getY() - lastY;
        lastX = e.getX();
        lastY = e.getY();
        NodeSelectionManager<TGNode> selection = tgPanel.getNodeSelectionList();
        if (multiDrag && selection.isNodeSelected(dragNode)) {
            for (int i = 0; i < selection.size(); i++) {
                moveNode(selection.getNode(i), dx, dy);
            }
        } else {
            moveNode(dragNode, dx, dy);
        }
        tgPanel.repaintAfterMove();
    }

    private void moveNode(TGNode n, int dx, int dy) {
        n.setDrawX(n.getDrawX() + dx);
        n.setDrawY(n.getDrawY() + dy);
        // The draw position is set first, and updatePosFromDraw then brings the node's position in
        // line with it.
        tgPanel.updatePosFromDraw(n);
    }

    public void mouseReleased(MouseEvent e) {
        if (dragNode != null) {
            tgPanel.setDragNode(null);
            dragNode = null;
            tgPanel.jiggle();
        }
    }
}
