package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.GISMouseListener;
import edu.cmu.casos.gis.dialogs.GISNodeSelectionWindow;
import edu.cmu.casos.gis.util.GISAngle;
import edu.cmu.casos.gis.util.GlobeSector;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.SwingUtilities;

import org.openstreetmap.gui.jmapviewer.Coordinate;

public class JMapMouseController extends GISMouseListener implements MouseListener, MouseMotionListener, MouseWheelListener {
    private boolean wheelZoomEnabled = true;

    private JMapCustomViewer map;

    /* If the left mouse button is pressed and dragged, where did the dragging
     * start?  If the mouse button isn't currently pressed, then this will be
     * null.
     */
    private Point lastDragPoint;


    private boolean isMoving = false;
    private boolean dragging = false;

    public JMapMouseController(JMapCustomViewer map, JMapMapManager gisMapManager) {
        super(gisMapManager);
        this.map = map;
    }

    /**
     * Compute a Globe sector corresponding to the interval that is selected
     * in the x interval [x0, x1], and the y interval [y0,y1]. The given x, y
     * values are populated from the current selection on the map.
     *
     * @param x0 x coordinate of corner of selection
     * @param x1 x coordinate of diagonal corner of selection
     * @param y0 y coordinate of first corner
     * @param y1 y coordinate of diagonal corner
     * @return GlobeSector corresponding to the bounds of the selection.
     */
    protected GlobeSector getSelection(int x0, int x1, int y0, int y1) {
        // Screen y grows downward. So (x0, y1) is the lower-left (south-west) corner and (x1, y0)
        // the upper-right (north-east) one, when x0 <= x1 and y0 <= y1.
        Coordinate p0 = map.getPosition(x0, y1);
        Coordinate p1 = map.getPosition(x1, y0);


        return getSelection(p0, p1);

    }

    /**
     * Compute a globe sector given two diagonal points
     *
     * @param p0 Lat/Lon coordinates of corner of selection.
     * @param p1 Lat/Lon coordinates of diagonal corner of selection.
     * @return GlobeSector corresponding to the selected region.
     */
    protected GlobeSector getSelection(Coordinate p0, Coordinate p1) {
        // The arguments are ordered lat of p0, lat of p1, lon of p0, lon of p1. Swapping p0 and p1
        // reverses both ranges.
        return new GlobeSector(
                GISAngle.fromDegrees(p0.getLat()),
                GISAngle.fromDegrees(p1.getLat()),
                GISAngle.fromDegrees(p0.getLon()),
                GISAngle.fromDegrees(p1.getLon())
        );
    }


    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        if (wheelZoomEnabled) {
            // Rotation away from the user is negative, so it raises the zoom level. The zoom is
            // anchored at the cursor position.
            map.setZoom(map.getZoom() - e.getWheelRotation(), e.getPoint());
        }
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if(this.getMouseMode() == GISMouseMode.PAN) {
            if (SwingUtilities.isLeftMouseButton(e)) {
                // The first drag event after a press has no previous point. It only records one,
                // and movement starts on the next event.
                if (this.lastDragPoint != null) {
                    Point newDragPoint = e.getPoint();
                    // Offsets are previous minus current, so dragging the mouse 10 px to the right
                    // gives moveX = -10 and the map content follows the cursor.
                    int moveX = this.lastDragPoint.x - newDragPoint.x;
                    int moveY = this.lastDragPoint.y - newDragPoint.y;
                    map.moveMap(moveX, moveY);
                }
                this.lastDragPoint = e.getPoint();
            }
        } else if(this.getMouseMode() == GISMouseMode.SELECT){
            if(SwingUtilities.isLeftMouseButton(e)){
                // The first drag event anchors the selection. Later events keep that anchor and
                // stretch the rectangle to the cursor.
                if(!dragging)
                    lastDragPoint = e.getPoint();
                int x1 = e.getX();
                int y1 = e.getY();
                int x0 = lastDragPoint.x - x1;
                int y0 = lastDragPoint.y - y1;
                x0 = Math.abs(x0);
                y0 = Math.abs(y0);
                // The rectangle's origin is the smaller corner and its sides are absolute lengths.
                // For example, anchor (50,40) and cursor (20,70) give (20,40,30,30).
                Rectangle r = new Rectangle(Math.min(x1, lastDragPoint.x),
                        Math.min(y1, lastDragPoint.y), x0, y0);
                map.setRect(r);
                dragging = true;
            }
        }

    }

    @Override
    public void mouseMoved(MouseEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Only a left double-click zooms in, centred on the click point.
        if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
            // The stroke that ended the last gesture is dropped, so a new pan starts without a
            // jump from the previous drag's end point.
            map.zoomIn(e.getPoint());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isLeftMouseButton(e)){
            lastDragPoint = null;
            // The previous drag point is cleared on every left press.
            isMoving = true;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if(this.getMouseMode() == GISMouseMode.SELECT){
            if(SwingUtilities.isLeftMouseButton(e)){
                // Without a drag, the anchor is the release point, so a plain click selects a
                // zero-size area at that point.
                if(!dragging)
                    lastDragPoint = e.getPoint();
                int x1 = e.getX();
                int y1 = e.getY();
                int x0 = lastDragPoint.x - x1;
                int y0 = lastDragPoint.y - y1;
                x0 = Math.abs(x0);
                y0 = Math.abs(y0);

                int minX = Math.min(x1, lastDragPoint.x);
                int minY = Math.min(y1, lastDragPoint.y);
                int maxX = Math.max(x1, lastDragPoint.x);
                int maxY = Math.max(y1, lastDragPoint.y);

                // The corners are passed in sorted order, so getSelection receives x0 <= x1 and y0
                // <= y1 whatever the drag direction was.
                GlobeSector sector = getSelection(minX, maxX, minY, maxY);
                new GISNodeSelectionWindow(
                        mapManager.getGISController().getLocationNetwork(),
                        sector, mapManager.getGISController().getFrame());
            }
        }

        // After a left release the gesture state is always reset and the drawn rectangle is
        // cleared, whatever the mouse mode.
        if (SwingUtilities.isLeftMouseButton(e)){
            lastDragPoint = null;
            isMoving = false;
            dragging = false;
            map.setRect(null);
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
