/*
 * Draws one shapefile polygon on a JMapShapeLayer, taking its outline color and fill opacity from
 * the layer's GISFileLayer and its fill color from the value set by the layer's run methods.
 */
package edu.cmu.casos.gis.jmap;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.List;

import org.openstreetmap.gui.jmapviewer.MapPolygonImpl;
import org.openstreetmap.gui.jmapviewer.interfaces.ICoordinate;

public class JMapShapePolygon extends MapPolygonImpl {

	/**
	 * Fill color set by the layer's run methods; while it is null, the file layer's fill color is
	 * used instead.
	 */
	private Color myColor;

	public JMapShapePolygon(JMapShapeLayer layer, ICoordinate... coordinates) {
		super(layer, "Shape", coordinates);
	}

	public JMapShapePolygon(JMapShapeLayer layer, List<? extends ICoordinate> coordinates) {
		super(layer, "Shape", coordinates);
	}

	@Override
	public Color getColor() {
		if(super.getLayer() instanceof JMapShapeLayer){
			// The outline always follows the file layer setting; setColor affects only the fill.
			return ((JMapShapeLayer)super.getLayer()).getFileLayer().getOutlineColor();
		}else{
			return Color.BLACK;
		}
	}

	public void setColor(Color c){//used by layer manager.
		myColor = c;
	}

	@Override
	public Stroke getStroke() {
		return new BasicStroke(1f);
	}

	@Override
	public Color getBackColor() {
		if (super.getLayer() instanceof JMapShapeLayer) {
			Color tColor;
			if(myColor != null)
				tColor = myColor;
			else
				tColor = ((JMapShapeLayer) super.getLayer()).getFileLayer().getFillColor();
			double alpha = ((JMapShapeLayer) super.getLayer()).getFileLayer().getInteriorOpacity();
			if (tColor != null) {
				// Opacity is scaled to an alpha out of 255 and truncated, so 0.5 gives 127.
				Color selectedColor = new Color(tColor.getRed(), tColor.getGreen(), tColor.getBlue(), (int) (255 * alpha));
				return selectedColor;
			} else {
				// With no color at all, the fill is fully transparent.
				return new Color(255, 255, 255, 0);
			}
		} else {
			return new Color(255, 255, 255, 0);
		}

	}

}
