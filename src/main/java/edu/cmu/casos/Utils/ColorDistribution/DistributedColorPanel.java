/*
 * Paints a bordered horizontal strip of color swatches. The swatch list comes from
 * ColorDistribution.distributedColorSpectrum, using the two end colors and a swatch count. Each
 * setter stores its new value, rebuilds the whole list and then repaints, so the painted strip
 * always matches the current fields.
 */
package edu.cmu.casos.Utils.ColorDistribution;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class DistributedColorPanel extends JPanel {
	private List<Color> colorData;
	private Color color1, color2;
	private int intervals;
	
	public DistributedColorPanel(Color c1, Color c2, int totalColors) {
		color1 = c1;
		color2 = c2;
		intervals = totalColors;
		
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		colorData = ColorDistribution.distributedColorSpectrum(color1, color2, totalColors);
	}
	
	public void recalculateColorDistribution() {
		colorData = null;
		colorData = ColorDistribution.distributedColorSpectrum(color1, color2, intervals);
	}
	
	public void changeInterval(int numberOfIntervals) {
		this.intervals = numberOfIntervals;
		this.recalculateColorDistribution();
		this.repaint();
	}
	
	/**
	 * allow the programmer to repaint the panel w/ new colors
	 */
	public void changeColor1(Color newColor) {
		this.color1 = newColor;
		this.recalculateColorDistribution();
		this.repaint();
	}
	
	public void changeColor2(Color newColor) {
		this.color2 = newColor;
		this.recalculateColorDistribution();
		this.repaint();
	}
	
	protected void paintComponent(Graphics g) {
		// Drawing is skipped when no color list exists.
		if (colorData == null) return;
		
		int PIXEL_PADDING = 2;
		
		// Integer division gives each swatch an equal share of the inner width, plus one pixel.
		// For example, a width of 204 with 20 colors gives (204 - 4) / 20 + 1 = 11 pixels.
		int component_width = (getWidth() - PIXEL_PADDING * 2) / colorData.size() + 1;
		
		int startX = PIXEL_PADDING, startY = PIXEL_PADDING;
		int component_height = getHeight() - PIXEL_PADDING * 2 + 1;
		Graphics2D g2 = (Graphics2D)g;
		
		for (int i = 0; i < colorData.size(); i++) {
			// Swatches are laid out from x = 0 in steps of one swatch width. The extra pixel from
			// the width calculation makes neighboring swatches overlap by one, so no gaps show
			// between them.
			int x = i * component_width;
			int y = startY;
			g2.setColor(colorData.get(i));
			g2.fillRect(x, y, component_width, component_height);
		}
	}
}
