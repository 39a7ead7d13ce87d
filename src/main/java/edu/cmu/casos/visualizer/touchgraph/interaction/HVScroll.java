package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.TGAbstractLens;
import edu.cmu.casos.visualizer.touchgraph.TGLensSet;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Pans the graph: the real point held in offset is drawn at the center of the canvas.
 */
public class HVScroll {
    private final TouchgraphCanvas tgPanel;
    private final TGLensSet tgLensSet;
    private final TGPoint2D offset = new TGPoint2D(0, 0);
    private final HVLens hvLens = new HVLens();
    private final HVDragUI hvDragUI;

    public HVScroll(TouchgraphCanvas tgPanel, TGLensSet tgLensSet) {
        this.tgPanel = tgPanel;
        this.tgLensSet = tgLensSet;
        hvDragUI = new HVDragUI(tgPanel);
    }

    public TGAbstractLens getLens() {
        return hvLens;
    }

    public TGAbstractDragUI getHVDragUI() {
        return hvDragUI;
    }

    public Point getOffset() {
        // Coordinates are truncated toward zero, so 12.7 becomes 12.
        return new Point((int) offset.x, (int) offset.y);
    }

    public void setOffset(Point p) {
        focusOn(p.x, p.y);
    }

    /** The real point drawn at the center of the canvas. */
    public TGPoint2D getDrawCenter() {
        // A copy is returned so callers cannot move the view through it.
        return new TGPoint2D(offset);
    }

    public void focusOn(double x, double y) {
        offset.setLocation(x, y);
        tgPanel.repaintAfterMove();
    }

    public void centerAllNodes() {
        centerAllNodesNoRepaint();
        tgPanel.repaintAfterMove();
    }

    /** Centers the visible nodes and updates their draw positions without repainting. */
    public void centerAllNodesNoRepaint() {
        // With no visible nodes the offset stays as it is.
        if (tgPanel.getVisibleNodes().nodeCount() == 0) return;
        Rectangle r = tgPanel.getVisibleNodeExtents(false);
        offset.setLocation(r.getCenterX(), r.getCenterY());
        tgPanel.processGraphMove();
    }

    /** Moves the view in small steps until the node is at the center. */
    public void slowScrollToCenter(final TGNode n) {
        // Runs off the event thread: 10 steps 20 ms apart. The start is fixed, but the node's
        // position is read at each step, so a moving node is followed. For example, going from 0
        // to 100 passes through 10, 20, … 100.
        new Thread() {
            public void run() {
                double x0 = offset.x, y0 = offset.y;
                for (int i = 1; i <= 10; i++) {
                    focusOn(x0 + (n.getX() - x0) * i / 10, y0 + (n.getY() - y0) * i / 10);
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        // An interrupt stops the scroll where it is.
                        return;
                    }
                }
            }
        }.start();
    }

    class HVLens extends TGAbstractLens {
        protected void applyLens(TGPoint2D p) {
            // applyLens subtracts the offset and undoLens adds it back, so the two are exact
            // inverses.
            p.x -= offset.x;
            p.y -= offset.y;
        }

        protected void undoLens(TGPoint2D p) {
            p.x += offset.x;
            p.y += offset.y;
        }
    }

    /** Drags the view so that the real point under the mouse stays under the mouse. */
    class HVDragUI extends TGAbstractDragUI {
        private TGPoint2D grabbed;

        HVDragUI(TouchgraphCanvas tgPanel) {
            super(tgPanel);
        }

        public void preActivate() {
        }

        public void preDeactivate() {
        }

        public void mousePressed(MouseEvent e) {
            // The grabbed point is kept in real coordinates.
            grabbed = tgLensSet.convDrawToReal(e.getX(), e.getY());
        }

        public void mouseDragged(MouseEvent e) {
            TGPoint2D p = tgLensSet.convDrawToReal(e.getX(), e.getY());
            // The offset shifts by how far the real point under the cursor has drifted. For
            // example, grabbed x 50 and now 40 shifts offset x by +10, bringing 50 back under the
            // cursor.
            focusOn(offset.x + grabbed.x - p.x, offset.y + grabbed.y - p.y);
        }

        public void mouseReleased(MouseEvent e) {
        }
    }
}
