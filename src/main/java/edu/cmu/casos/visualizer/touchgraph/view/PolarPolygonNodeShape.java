package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.util.Rounding;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.MediumNodeShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Polar polygon. 
 * 
 * To create a polygon, first create PolarPolygonNodeShape through the constructor, then add points one by one.
 * Call addPoint(degreeFromLastPoint, edgeLength) for each point to add.
 * 
 * @see MediumNodeShape
 */
public class PolarPolygonNodeShape extends MediumNodeShape {
	
    private static final long serialVersionUID = 8113888545948378392L;

    /**
     * Points are built like a turtle walk: each new point turns by an angle relative to the last
     * edge's heading, then moves by a distance.
     */
    private double currentx; // Keeps track of what is currently the last point.
    private double currenty; // Use doubles to not lose precision when adding angles and radii.
    private double currentTheta; // Heading of the last edge
    private int startx; // Origin of shape
    private int starty;

    private boolean done = false;

    public static PolarPolygonNodeShape createDownTriangle(int x, int y, int r) {
        return createPoly(x, y, 120, 3, r);
    }
    public static PolarPolygonNodeShape createUpTriangle(int  x, int y, int r) {
        return createPoly(x, y, 120, 3, r, 180);
    }
    public static PolarPolygonNodeShape createSquare(int  x, int y, int r) {
        return createPoly(x, y, 90, 4, r);
    }
    public static PolarPolygonNodeShape createDiamond(int  x, int y, int r) {
        return createPoly(x, y, 90, 4, r, 45);
    }    
    public static PolarPolygonNodeShape create5Star(int  x, int y, int r) {
        return createPoly(x, y, 144, 5, r);
    }
    public static PolarPolygonNodeShape createPentagon(int  x, int y, int r) {
        return createPoly(x, y, 72, 5, r);
    }
    public static PolarPolygonNodeShape createHexagon(int  x, int y, int r) {
        return createPoly(x, y, 60, 6, r);
    }
    public static PolarPolygonNodeShape createOctagon(int  x, int y, int r) {
        return createPoly(x, y, 45, 8, r);
    }

    private static PolarPolygonNodeShape createPoly(int x, int y, int a, int n, int r) {
    	return createPoly(x, y, a, n, r, 0);
    }
    /**
     * The first point turns by start degrees from heading 0, so start rotates the whole shape.
     * Each further point turns by a, which is the exterior angle: 120 degrees gives a triangle,
     * and 144 degrees traces a five-point star.
     */
    private static PolarPolygonNodeShape createPoly(int x, int y, int a, int n, int r, int start) {
        PolarPolygonNodeShape s = new PolarPolygonNodeShape(x,y);
        s.addPoint(start, r);
        for (int i=1; i<n; i++)
            s.addPoint(a,r);
        s.doneAddingNodes();
        return s;
    }

    public PolarPolygonNodeShape(int origx, int origy, int[][] npoints) {
        currentx = origx;
        currenty = origy;
        startx = origx;
        starty = origy;
        currentTheta = 0;
        // The origin itself is the first vertex, so n addPoint calls yield n+1 vertices, the last
        // one closing back near the origin.
        super.addPoint((int)currentx, (int)currenty);
        if (npoints == null)
            return; // npoints was null so we are done

        for (int i=0; i<npoints.length; i++)
            addPoint(npoints[i][0], npoints[i][1]);
    }
    public PolarPolygonNodeShape(int origx, int origy) {
        this(origx, origy, (int[][])null);
    }

    /**
     * Add a point.
     * @param angle Angle in degrees to turn from the heading of the last edge
     * @param radius Distance from the last point
     */
    @Override
    public void addPoint(int angle, int radius) {
        if (done)
            throw new RuntimeException("Error: cannot add a new point after done() has been called");

        // Headings accumulate in radians. Screen y grows downward, so positive angles turn
        // clockwise on screen.
        currentTheta += angle * Math.PI / 180.0;

        double dx = radius * Math.cos(currentTheta);
        double dy = radius * Math.sin(currentTheta);

        currentx += dx;
        currenty += dy;

        // The running position is kept in doubles and only the stored vertex is rounded, so
        // rounding error does not accumulate over many points.
        super.addPoint((int)Rounding.round(currentx, 0), (int)(Rounding.round(currenty, 0)));
    }

    /**
     * The polygon is moved so its bounding-box center lands on the original origin. The method
     * runs only once, and afterwards addPoint throws.
     */
    public void doneAddingNodes() {
        if (done) return;
        Rectangle b = getBounds();
        int currentx = b.x + b.width/2;
        int currenty = b.y + b.height/2;

        int deltax = startx - currentx;
        int deltay = starty - currenty;
        translate(deltax, deltay);
        done = true;
    }

    // Prints all the points in the polygon
    public void printPoints() {
        trace.out("------- points ---------");
        for (int i=0; i<npoints; i++)
            System.out.println(xpoints[i] + ", " + ypoints[i]);
    }

    /**
     * The move is relative to the current bounds, so repeated calls with the same point are
     * idempotent.
     */
    public void centerTo(int x, int y) {
        Rectangle b = getBounds();
        int deltax = x - (b.x + b.width/2);
        int deltay = y - (b.y + b.height/2);
        translate(deltax, deltay);
    }

    @Override
    public void draw(Graphics2D g2d, int x, int y, Color fillColor, Color drawColor, boolean highlighted) {
        // The shape is recentered on every draw, which changes this polygon's stored coordinates.
        centerTo(x, y);
        g2d.setColor(fillColor);
        g2d.fillPolygon(this);
        g2d.setStroke(new BasicStroke(1.5f));

        g2d.setColor(drawColor);
        g2d.drawPolygon(this);

        // A wider white outline is painted over the normal border to mark highlighting.
        if (highlighted) {
            g2d.setStroke(new BasicStroke(2.0f));
            g2d.setColor(Color.WHITE);
            g2d.drawPolygon(this);
        }
    }
}
