/*
 * Draws one directed link of the location network on the map as a straight or curved line from the
 * source location's center to the target's, with an optional arrowhead and a label. The
 * constructor turns the two centers into a three-point polygon, so JMapViewer projects both ends
 * to screen points. Paint then reads those points and picks the nearest horizontal copy of the
 * target across the map's wrap-around. It draws with the edge's color and a stroke sized by the
 * controller's display settings.
 */
package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.GISController;
import edu.cmu.casos.gis.model.MetaLocation;
import edu.cmu.casos.gis.model.MetaLocationEdge;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.QuadCurve2D;

import org.openstreetmap.gui.jmapviewer.Coordinate;
import org.openstreetmap.gui.jmapviewer.MapPolygonImpl;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;

@SuppressWarnings("serial")
public class JMapLinkPolygon extends MapPolygonImpl 
{
	protected MetaLocation src;
	protected MetaLocation target;
	protected MetaLocationEdge edge;
	protected GISController controller;
	protected JMapCustomViewer viewer;
	
	protected QuadCurve2D quadCurve = new QuadCurve2D.Double();
	
	public JMapLinkPolygon(final MetaLocationEdge edge, final GISController controller,final JMapCustomViewer viewer){
		this(edge.getSource().getCenter(),edge.getTarget().getCenter());
		this.edge = edge;
		this.controller = controller;
		this.src = edge.getSource();
		this.target = edge.getTarget();
		this.viewer = viewer;
	}
	
	/**
	 * This polygon has three coordinates, the first and last coordinate are the same
	 * @param src center of the source location
	 * @param target center of the target location
	 */
	private JMapLinkPolygon(final float[] src, final float[] target){
		// The second element of each center array becomes the latitude and the first the
		// longitude; the screen polygon holds the source at index 0 and the target at index 1.
		super(new ICoordinate[]{coordinate(src[1], src[0]), coordinate(target[1], target[0]), coordinate(src[1], src[0])});
	}
	
	
    public Color getColor() {
        return this.edge.getColor(); 
    }
    
	@Override
    public Stroke getStroke() {
		// A sixth of the controller's scaled width, e.g. 12 gives a 2.0 pixel line; negatives are
		// clamped to 0 because BasicStroke rejects a negative width.
		float lineWidth = controller.getScaledEdgeWidth(edge)/6f;
		if (lineWidth < 0){
			lineWidth = 0;
		}
		return new BasicStroke(lineWidth);
	}
	
	private void drawLine(final Graphics g, final int x1, final int y1, final int x2, final int y2){
		if (controller.isCurveLinks()){
			EdgeRenderer.drawCurvedLine(g, x1, y1, x2, y2, 8.0, quadCurve);
		}else {
			g.drawLine(x1, y1, x2, y2);
		}	
	}
	
	@Override
	public void paint(Graphics g, Polygon S) {
		if (!controller.getShowEdges()){ 
			return;
		}
		
		Color oldColor = g.getColor();
		g.setColor(this.getColor());

		Stroke stroke = null;
		
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			stroke = g2d.getStroke();
			g2d.setStroke(getStroke());
		}
		
		int[] xpoints = S.xpoints;
		int[] ypoints = S.ypoints;
		// Width of the whole world in pixels at this zoom, with 256-pixel tiles doubling per
		// level: zoom 2 gives 1 << 10 = 1024.
		int worldPixelWidth = 1 << (viewer.getZoom() + 8);
		
		if(g instanceof Graphics2D) {
			((Graphics2D)g).setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
	
		if (g instanceof Graphics2D && this.getColor() != null) {
			Graphics2D g2d = (Graphics2D) g;
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			g2d.setPaint(this.getColor());

			// E.g. source 10, target 1000 and width 1024 give candidates 1000, -24 and 2024, so
			// the line goes to -24, the short way across the map edge.
			int targetX = getClosest(xpoints[0], xpoints[1], xpoints[1] - worldPixelWidth, 
					xpoints[1] + worldPixelWidth); // find closest path to wrap around
			drawLine(g, xpoints[0], ypoints[0], targetX, ypoints[1]);
			if (controller.getShowArrows()){
				float lineWidth = ((BasicStroke)g2d.getStroke()).getLineWidth();
				// The arrow is skipped when both ends land on the same pixel, as for a link from a
				// location to itself.
				if (xpoints[0] != targetX || ypoints[0] != ypoints[1]){
					EdgeRenderer.paintNormalArrow(g2d, xpoints[0], ypoints[0], targetX, ypoints[1], 0, 0, true);
				}
			}

			g2d.setComposite(oldComposite);
		} else {
			// Without Graphics2D or an edge color, only the raw polygon outline is drawn, with no
			// wrap-around and no arrow.
			g.drawPolygon(S);
		}
		g.setColor(oldColor);
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(stroke);
		}
		// The label sits at the center of the box around the unwrapped source and target points.
		Rectangle bounds = S.getBounds();
		Point nameCenter = bounds.getLocation();
		nameCenter.translate(bounds.width/2, bounds.height/2);
		
		if(g instanceof Graphics2D) {
			((Graphics2D)g).setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		if(this.getLayer() == null || this.getLayer().isVisibleTexts()) {
			paintText(g, nameCenter);
		}
	}
	
    /**
     * Returns whichever of a, b and c is nearest v, with ties going to the later one, e.g. v 5, a
     * 3, b 7 returns b.
     */
    private static int getClosest( int v, int a, int b , int c){
        int da = Math.abs(v-a);
        int db = Math.abs(v-b);
        int dc = Math.abs(v-c);
        
        if(da < db){
            if(da < dc){
                return a;
            }
            else return c;
        }
        
        if(db < dc){
            return b;
        }
        else return c;
    }
    
	private static Coordinate coordinate(final double x, final double y) {
		return new Coordinate(x, y);
	}
	

}
