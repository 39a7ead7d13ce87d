/*
 * Draws a strip of color blocks stepping from one color to another, with the list computed by
 * ColorDistribution. Changing either end color or the count recomputes the list and repaints.
 */
package edu.cmu.casos.gui.controls.color;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

public class DistributedColorPanel extends JPanel{
	
	/**
	 * Replaced as a whole on each change, never edited; paintComponent draws nothing while it is
	 * null.
	 */
	private List<Color> colorData;
	private Color color1, color2;
	private int intervals;
	
	public DistributedColorPanel(Color c1, Color c2, int intervals){
		super();
		
		this.color1 = c1;
		this.color2 = c2;
		this.intervals = intervals;
		
		setBorder(new BevelBorder(BevelBorder.LOWERED));
		
		// Builds a list with one color for each interval.
		this.colorData = ColorDistribution.distributedColorSpectrum(c1, c2, intervals);
	}
	

	public void recalculateColorDistribution(){
		this.colorData = null;
		this.colorData = ColorDistribution.distributedColorSpectrum(color1, color2, this.intervals);
	}
	
	public void changeInterval(int intervals){
		this.intervals = intervals;
		recalculateColorDistribution();
		repaint();
	}
	
	public void changeColor1(Color c){
		this.color1 = c;
		recalculateColorDistribution();
		repaint();
	}
	
	public void changeColor2(Color c){
		this.color2 = c;
		recalculateColorDistribution();
		repaint();
	}
	
	protected void paintComponent(final Graphics g) {
		if (this.colorData == null) return;
		
		final int boundsMarginSize = 2;
		final int width = getWidth() - boundsMarginSize * 2;
		// One is added to the truncated quotient so the blocks span the width: a width of 104
		// gives 100 inside the margins, and 7 colors give blocks 15 wide, 105 in total, with the
		// last block partly clipped.
		final int itemWidth = width / this.colorData.size() + 1;
		final int startY = boundsMarginSize;
		// Fills the height inside a 2-pixel margin, plus one pixel.
		final int itemHeight = getHeight() - boundsMarginSize * 2 + 1;

		Graphics2D g2d = (Graphics2D) g;
			for (int i=0; i < this.colorData.size(); i++){
				int x = i * itemWidth;
				
				g2d.setColor(this.colorData.get(i));
				g2d.fillRect(x, startY, itemWidth, itemHeight);
			}
	}

}
