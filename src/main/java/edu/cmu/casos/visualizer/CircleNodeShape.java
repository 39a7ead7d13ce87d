/*
 * Draws a node as a filled circle centred on (x, y) with a 1.5-pixel outline, and adds a 2-pixel
 * white ring when highlighted; the Graphics2D stroke and colour are left changed.
 */
package edu.cmu.casos.visualizer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class CircleNodeShape extends MediumNodeShape {
	private int diameter, radius;

	public CircleNodeShape(int diameter) {
		this.diameter = diameter;
		// Integer division: diameter 7 gives radius 3, so the circle sits half a pixel right of
		// and below centre.
		radius = diameter / 2;
	}

	@Override
	public void draw(Graphics2D g, int x, int y, Color fillColor, Color frameColor, boolean doHilight) {
	
		int left = x - radius;
		int top = y - radius;
		
		g.setColor(fillColor);
		g.fillOval(left, top, diameter, diameter);

		g.setStroke(new BasicStroke(1.5f));
		g.setColor(frameColor);
		g.drawOval(left, top, diameter, diameter);
		
		if (doHilight) {
			g.setStroke(new BasicStroke(2.0f));
			g.setColor(Color.WHITE);
			g.drawOval(left, top, diameter, diameter);
		}
	}
}
