package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.model.MetaLocation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.List;

import org.openstreetmap.gui.jmapviewer.MapMarkerDot;
import org.openstreetmap.gui.jmapviewer.interfaces.MapPolygon;

/**
 * Location marker drawn as a circle with a translucent fill, sized by the
 * location's viewable size. It can also paint a polygon outline and fill in the
 * location's color.
 * 
 * @see MapMarkerDot
 *
 */
@SuppressWarnings("serial")
public class JMapLocationMultiPolygon extends MapMarkerDot {

	/** Location associated with this marker. */
	private MetaLocation location;

	/** Polygon list for this location. */
	private List<MapPolygon> polygons;

	/**
	 * Creates a new location marker using the given layer, name and x,y coordinates.
	 * 
	 * @param l
	 * @param name
	 * @param lat
	 * @param lon
	 */
	public JMapLocationMultiPolygon(final JMapLayer l, final String name, final float lat, final float lon) {
		super(l, name, lat, lon);
	}

	/**
	 * Associate the given meta location to this multi polygon location.
	 * 
	 * @param metaLocation
	 */
	public void setMetaLocation(final MetaLocation metaLocation) {
		// Must be called before painting or asking for colors, since location starts out null.
		this.location = metaLocation;
	}

    /**
     * Get the color associated with this location.
     * @return
     */
    public Color getColor() {
        // The outline is one step brighter than the location color.
        return this.location.getColor().brighter();
    }

    /**
     * Returns a zero-width stroke for the outline.
     * 
     */
    public Stroke getStroke() {
        // A zero width gives the thinnest line the device can draw.
        return new BasicStroke(0);
    }
	/**
	 * Returns the location's color with translucent alpha.
	 * 
	 */
	public Color getBackColor() {
		final Color locationColor = this.location.getColor();
		// Alpha 50 of 255 gives a fainter fill than the dot marker's 100.
		return new Color(locationColor.getRed(),locationColor.getGreen(),locationColor.getBlue(),50);
	}

	@Override
	public void paint(final Graphics g,final  Point position,final int size) {
		// The radius comes from the location's viewable size, truncated to int; the size argument
		// is not used.
		final int radius = (int) this.location.getViewableSize();
		final int diameter = 2 * radius;
		// Only a Graphics2D gets the translucent fill; a plain Graphics gets just the outline
		// below.
		if (g instanceof Graphics2D && this.getBackColor() != null) {
			Graphics2D g2d = (Graphics2D) g;
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			g2d.setPaint(this.getBackColor());

			g.fillOval(position.x - radius, position.y - radius,
				diameter, diameter);
			g2d.setComposite(oldComposite);
		}
		g.setColor(this.getColor());
		g.drawOval(position.x - radius, position.y - radius,
			diameter, diameter);
		if(this.getLayer() == null || this.getLayer().isVisibleTexts()) {
			paintText(g, position);
		}
	}	
	
	/**
	 * Draws the outline before the fill, so the translucent fill lies over the outline. Afterward
	 * the caller's color and stroke are restored.
	 */
	private void paintPolygon(final Graphics g, final Polygon S) {
		final Color oldColor = g.getColor();
		g.setColor(getColor());
			
		Stroke stroke = null;
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			stroke = g2d.getStroke();
			g2d.setStroke(getStroke());
		}
		g.drawPolygon(S);		
		if (g instanceof Graphics2D && this.getBackColor() != null) {
			Graphics2D g2d = (Graphics2D) g;
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			g2d.setPaint(this.getBackColor());
			g2d.fillPolygon(S);
			g2d.setComposite(oldComposite);
		} 	
		g.setColor(oldColor);
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(stroke);
		}
		// The label goes at the center of the polygon's bounding box.
		final Rectangle bounds = S.getBounds();
		final Point nameCenter = bounds.getLocation();
		nameCenter.translate(bounds.width/2, bounds.height/2);
		
		if(this.getLayer() == null || this.getLayer().isVisibleTexts()){
			paintText(g, nameCenter);
		}
	}

	
}
