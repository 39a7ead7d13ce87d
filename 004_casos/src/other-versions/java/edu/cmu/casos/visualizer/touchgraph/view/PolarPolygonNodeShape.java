/*
 * Builds polygons turtle-style: from a start point, each step turns the heading by some degrees
 * and moves a length, appending the rounded vertex. The static factories go through createPoly,
 * which takes one step at an initial rotation and then sides-1 equal turns. doneAddingNodes then
 * centres the bounding box on the start point and locks further steps. draw recentres the same
 * polygon on every call before filling and outlining it.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.Utils.Rounding;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.visualizer.MediumNodeShape;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class PolarPolygonNodeShape extends MediumNodeShape{
	
	private double currentx;
	private double currenty;
	private double currentTheta;
	private int startx;
	private int starty;
	private boolean done;
	
	
	public static PolarPolygonNodeShape createDownTriangle(int sx, int sy, int len) {
		return createPoly(sx,sy,120,3,len);
	}
	
	public static PolarPolygonNodeShape createUpTriangle(int sx, int sy, int len) {
		return createPoly(sx,sy,120,3,len,180);
	}
	
	public static PolarPolygonNodeShape createSquare(int sx, int sy, int len) {
		return createPoly(sx,sy,90,4,len);
	}
	
	public static PolarPolygonNodeShape createDiamond(int sx, int sy, int len) {
		return createPoly(sx,sy,90,4,len,45);
	}
	
	public static PolarPolygonNodeShape create5Star(int sx, int sy, int len) {
		return createPoly(sx,sy,144,5,len);
	}
	
	public static PolarPolygonNodeShape createPentagon(int sx, int sy, int len) {
		return createPoly(sx,sy,72,5,len);
	}
	
	public static PolarPolygonNodeShape createHexagon(int sx, int sy, int len) {
		return createPoly(sx,sy,60,6,len);
	}
	
	public static PolarPolygonNodeShape createOctagon(int sx, int sy, int len) {
		return createPoly(sx,sy,45,8,len);
	}
	
	private static PolarPolygonNodeShape createPoly(int sx, int sy, int turn, int sides, int len) {
		return createPoly(sx,sy,turn,sides,len,0);
	}
	
	/**
	 * A square with len 10 from (0,0) yields (0,0), (10,0), (10,10), (0,10), (0,0), so the last
	 * vertex repeats the start. Centring then shifts every vertex by (-5,-5).
	 */
	private static PolarPolygonNodeShape createPoly(int sx, int sy, int turn, int sides, int len, int rotation) {
		PolarPolygonNodeShape star = new PolarPolygonNodeShape(sx,sy);
		star.addPoint(rotation,len);	
		for (int i=1;i<sides;i++) {
			star.addPoint(turn,len);
		}
		star.doneAddingNodes();
		return star;
	}
	
	public PolarPolygonNodeShape(int startx, int starty, int[][] others) {
		currentx = startx;
		currenty = starty;
		
		this.startx = startx;
		this.starty = starty;	
		
		currentTheta = 0;
		// super is needed because this class's addPoint(int,int) overrides Polygon's with a
		// degrees-and-length meaning; calling it here would step instead of placing the absolute
		// start.
		super.addPoint((int)currentx,(int)currenty);
		
		if (others == null) return;
		
		for (int i=0;i<others.length;i++) {
			// Each row is read as a (theta, len) step, not as coordinates.
			this.addPoint(others[i][0],others[i][1]);
		}
		
	}
	
	public PolarPolygonNodeShape(int startx, int starty) {
		this(startx,starty,(int[][])null);
	}
	
	/**
	 * 
	 * @param theta The theta, in degrees, from the prev point
	 * @param len The length from prev point
	 * 
	 */
	public void addPoint(int theta, int len) {
		if (done)
			throw new RuntimeException("Error: cannot add a new point after done() has been called");
		
		int l = len;
		int t = theta;
		
		// The heading accumulates, so each theta is relative to the previous segment.
		currentTheta = currentTheta+(t*Math.PI/180);
		
		double dx = l*Math.cos(currentTheta);
		double dy = l*Math.sin(currentTheta);
		
		// The exact double position is kept and only the stored vertex is rounded, so rounding
		// error does not build up across steps.
		currentx = currentx+dx;
		currenty = currenty+dy;
		
		super.addPoint((int)Rounding.round(currentx,0),(int)Rounding.round(currenty,0));
		
	}
	
	public void doneAddingNodes() {
		// A repeat call returns early, so the centring shift is applied only once.
		if (done) return;
		
		Rectangle bds = getBoundingBox();
		int cx = bds.x + bds.width/2;
		int cy = bds.y + bds.height/2;
		
		int tx = startx - cx;
		int ty = starty - cy;
		
		this.translate(tx,ty);

		done = true;
	}
	
	public void printPoints() {
		trace.out("------- points ---------");
		for (int i=0;i<npoints;i++) {
			System.out.println(xpoints[i]+", "+ypoints[i]);	
		}
	}
	
	public void centerTo(int x, int y) {
		Rectangle bds = getBoundingBox();
		int cx = bds.x + bds.width/2;
		int cy = bds.y + bds.height/2;
		
		int tox = x - cx;
		int toy = y - cy;
		
		this.translate(tox,toy);
	}
	
	
	public void draw(Graphics2D g, int drawx, int drawy, Color fillCol, Color borderCol, boolean selected) {
		// The translation happens in place, so the polygon's coordinates stay at the last drawn
		// position.
		this.centerTo(drawx,drawy);
		g.setColor(fillCol);
		g.fillPolygon(this);
	
		g.setStroke(new BasicStroke(1.5f));
		g.setColor(borderCol);
		g.drawPolygon(this);
		
		// For a selected node, a white outline is painted over the border.
		if (selected) {
			g.setStroke(new BasicStroke(2.0f));
			g.setColor(Color.WHITE);
			g.drawPolygon(this);
		}
	}
	
}
