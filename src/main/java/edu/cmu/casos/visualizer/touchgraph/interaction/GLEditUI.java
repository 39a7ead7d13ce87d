/*
 * While active, this mode puts one press listener on the canvas. A left-button press hands the
 * gesture to the view-panning drag mode from HVScroll, or to a node drag mode when a node is under
 * the mouse. Each of these is activated with the press itself.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Edit mode: a press on a node drags the node, a press on empty space drags the view.
 */
public class GLEditUI extends TGUserInterface {
    private final TouchgraphCanvas tgPanel;
    private final TGAbstractDragUI hvDragUI;
    private final DragNodeUI dragNodeUI;

    private final MouseAdapter ml = new MouseAdapter() {
        public void mousePressed(MouseEvent e) {
            // Only the left button starts a drag; other buttons do nothing here.
            if (e.getButton() != MouseEvent.BUTTON1) return;
            if (tgPanel.getMouseOverNode() == null) {
                hvDragUI.activate(e);
            } else {
                dragNodeUI.activate(e);
            }
        }
    };

    public GLEditUI(TouchgraphLayoutPanel glPanel) {
        tgPanel = glPanel.getTGPanel();
        hvDragUI = glPanel.getHVScroll().getHVDragUI();
        dragNodeUI = new DragNodeUI(tgPanel);
    }

    public void activate() {
        // Multi-drag is switched on at each activation, so dragging a selected node moves the
        // whole selection.
        dragNodeUI.allowMultiDrag(true);
        tgPanel.addMouseListener(ml);
    }

    public void deactivate() {
        tgPanel.removeMouseListener(ml);
    }
}
