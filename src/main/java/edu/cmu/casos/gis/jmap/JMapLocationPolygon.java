/*
 * Draws a location as a polygon from corner coordinates the caller supplies, named with the
 * location's label. The outline uses the location's color with a zero-width stroke, and the fill
 * uses the same color at alpha 50 of 255. Painting itself is left to MapPolygonImpl.
 */
package edu.cmu.casos.gis.jmap;

import edu.cmu.casos.gis.model.MetaLocation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Stroke;
import java.util.List;

import org.openstreetmap.gui.jmapviewer.MapPolygonImpl;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;

/**
 * Custom location implementation that renders with polygon.
 *
 */
@SuppressWarnings("serial")
public class JMapLocationPolygon extends MapPolygonImpl {

	protected MetaLocation location;

	public JMapLocationPolygon(final JMapLayer layer, final MetaLocation location, final ICoordinate... points) {
		super(layer, location.getLabel(), points);
		this.location = location;
	}

	/**
	 * Same as the varargs constructor, but it takes the corner points as a list.
	 */
	public JMapLocationPolygon(final JMapLayer layer, final MetaLocation location, final List<ICoordinate> points) {
		super(layer, location.getLabel(), points);
		this.location = location;
	}

    /**
     * Get the color associated with this location.
     * @return
     */
    public Color getColor() {
        return this.location.getColor();
    }

    /**
     * Returns a zero-width stroke for the outline.
     * 
     */
    public Stroke getStroke() {
        return new BasicStroke(0);
    }

    /**
     * Returns the location's color with translucent alpha.
     * 
     */
    public Color getBackColor() {
    	// At alpha 50 of 255 the fill is about 20% opaque, so the map tiles stay visible beneath
    	// it. The location's color is read again on every call, so a changed color shows on the
    	// next paint.
    	final Color locationColor = this.location.getColor();
    	return new Color(locationColor.getRed(),locationColor.getGreen(),locationColor.getBlue(),50);
    }
    
	@Override
	public void paint(final Graphics g,final  Polygon s) {
		super.paint(g, s);
		final Point center = new Point((int)this.location.getCenter()[1], (int)this.location.getCenter()[0]);
		if(this.getLayer() != null && this.getLayer().isVisibleTexts()) {
		}
    }
}
