/*
 * Holds one rotation angle, shared by a lens and a drag mode. The lens turns each point by that
 * angle on the way to draw coordinates and turns it back on the way to real ones. The drag mode
 * changes the angle as the mouse circles the canvas center. Every change to the angle repaints the
 * canvas.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

import edu.cmu.casos.visualizer.touchgraph.TGAbstractLens;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.event.MouseEvent;

/**
 * Rotates the graph about the center of the canvas. The angle is in degrees; 180, the rotation
 * knob pointing up, draws the graph unrotated.
 */
public class RotateScroll {
    private final TouchgraphCanvas tgPanel;
    /**
     * Starting at 180 means no rotation, since the lens turns points by angle minus 180 degrees.
     */
    private double angle = 180;
    private final RotateLens rotateLens = new RotateLens();
    private final RotateDragUI rotateDragUI;

    public RotateScroll(TouchgraphCanvas tgPanel) {
        this.tgPanel = tgPanel;
        rotateDragUI = new RotateDragUI(tgPanel);
    }

    public TGAbstractLens getLens() {
        return rotateLens;
    }

    public TGAbstractDragUI getRotateDragUI() {
        return rotateDragUI;
    }

    public int getRotationAngle() {
        // Truncated toward zero, so 92.7 reads back as 92.
        return (int) angle;
    }

    public void setRotationAngle(int angle) {
        this.angle = angle;
        tgPanel.repaintAfterMove();
    }

    private static void rotate(TGPoint2D p, double theta) {
        double c = Math.cos(theta), s = Math.sin(theta);
        // Rotation about the origin. Rotating (1, 0) by 90 degrees gives (0, 1); with screen y
        // pointing down, this turns clockwise on screen.
        p.setLocation(p.x * c - p.y * s, p.x * s + p.y * c);
    }

    class RotateLens extends TGAbstractLens {
        protected void applyLens(TGPoint2D p) {
            rotate(p, Math.toRadians(angle - 180));
        }

        protected void undoLens(TGPoint2D p) {
            // Turning by the opposite angle restores the point, so undoLens inverts applyLens
            // while the angle is unchanged.
            rotate(p, -Math.toRadians(angle - 180));
        }
    }

    /** Turns the graph by the angle the mouse moves through around the center. */
    class RotateDragUI extends TGAbstractDragUI {
        private double lastTheta;

        RotateDragUI(TouchgraphCanvas tgPanel) {
            super(tgPanel);
        }

        private double theta(MouseEvent e) {
            // Angle of the mouse around the canvas center, in radians from the positive x axis,
            // with y pointing down.
            return Math.atan2(e.getY() - tgPanel.getHeight() / 2.0, e.getX() - tgPanel.getWidth() / 2.0);
        }

        public void preActivate() {
        }

        public void preDeactivate() {
        }

        public void mousePressed(MouseEvent e) {
            lastTheta = theta(e);
        }

        public void mouseDragged(MouseEvent e) {
            double t = theta(e);
            // Adds the angle swept since the last event and wraps the result into 0 to 360. Adding
            // 360 keeps the remainder from going negative: 10 - 30 = -20 becomes 340. A jump of
            // atan2 across plus or minus 180 degrees adds about 360, which the modulo absorbs.
            angle = (angle + Math.toDegrees(t - lastTheta) + 360) % 360;
            lastTheta = t;
            tgPanel.repaintAfterMove();
        }

        public void mouseReleased(MouseEvent e) {
        }
    }
}
