package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.model.MetaLocation;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;

import org.openstreetmap.gui.jmapviewer.MapMarkerDot;

/**
 * Location implementation that uses a MapMarkerDot (small dot) and has a translucent
 * colored fill.
 * 
 * @see MapMarkerDot
 *
 */
public class JMapLocationDot extends MapMarkerDot {

	/** Location associated with this marker. */
	private MetaLocation location;

	/**
	 * Creates a new location marker using the given layer, name and x,y coordinates.
	 * 
	 * @param l
	 * @param name
	 * @param lat
	 * @param lon
	 */
	public JMapLocationDot(final JMapLayer l, final String name, final float lat, final float lon) {
		super(l, name, lat, lon);
	}

	/**
	 * Associate the given meta location to this location marker.
	 * 
	 * @param metaLocation
	 */
	public void setMetaLocation(final MetaLocation metaLocation) {
		this.location = metaLocation;
	}

    /**
     * Get the color associated with this location.
     * @return
     */
    public Color getColor() {
        // The outline is two steps brighter than the location color, while the fill keeps the
        // plain color.
        return this.location.getColor().brighter().brighter();
    }

    /**
     * Returns the location's color with translucent alpha.
     * 
     */
    public Color getBackColor() {
    	// setMetaLocation must be called before any color or paint call, because location starts
    	// out null.
    	final Color locationColor = this.location.getColor();
    	// Alpha 100 of 255 keeps the fill translucent over the map.
    	return new Color(locationColor.getRed(),locationColor.getGreen(),locationColor.getBlue(),100);
    }
    
	@Override
    public void paint(final Graphics g,final  Point position,final int size) {
		// The radius comes from the location's viewable size, not the size argument, and is
		// truncated: 7.9 gives radius 7 and diameter 14.
		final int radius = (int) this.location.getViewableSize();
		final int diameter = 2 * radius;
		if(g instanceof Graphics2D) {
			((Graphics2D)g).setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_ON);
		}
		if (g instanceof Graphics2D && this.getBackColor() != null) {
			Graphics2D g2d = (Graphics2D) g;
			Composite oldComposite = g2d.getComposite();
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER));
			g2d.setPaint(this.getBackColor());

			// Offsetting by the radius centers the circle on the marker position.
			g.fillOval(position.x - radius, position.y - radius,
					diameter, diameter);
			g2d.setComposite(oldComposite);
		}
		if (g instanceof Graphics2D) {
			Graphics2D g2d = (Graphics2D) g;
			g2d.setStroke(new BasicStroke(1.5f));
			g2d.setColor(this.getColor());
			g2d.drawOval(position.x - radius, position.y - radius,
					diameter, diameter);
		} else {
			g.setColor(this.getColor());
			g.drawOval(position.x - radius, position.y - radius,
					diameter, diameter);
		}
		// Antialiasing is switched off again before the label is painted.
		if(g instanceof Graphics2D) {
			((Graphics2D)g).setRenderingHint(
					RenderingHints.KEY_ANTIALIASING,
					RenderingHints.VALUE_ANTIALIAS_OFF);
		}
		if(this.getLayer() == null || this.getLayer().isVisibleTexts()) {
			paintText(g, position);
		}
    }

}
