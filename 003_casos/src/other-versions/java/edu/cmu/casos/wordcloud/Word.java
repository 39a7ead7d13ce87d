/*
 * Weighted word-cloud entry for an OrgNode: the node's title is the text and val is its weight.
 * calculateMetrics must run before painting or hit-testing. It scales val between the given min
 * and max into a relative frequency, picks a bold font size from it, builds the TextLayout and
 * records width and height, swapped for vertical words. paint and the bounds methods then place
 * that text at the stored draw position, turned a quarter turn when vertical. getBounds caches its
 * rectangle until calculateMetrics runs again.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;

public class Word extends DrawableNode implements Comparable {
	private String title;
	private OrgNode orgNode;
	private float relativeFrequency;
	private float val;
	
	private Color wordColor;
	
	private boolean isVertical = false;
	
	TextLayout layout;
	Rectangle currentBounds = null;
	
	private double drawX = 50;
	private double drawY = 50;
	
	private int width;
	private int height;
	
	public Word(OrgNode o) {
		this.orgNode = o;
		this.title = o.getTitle();
		
		setNodeType(orgNode.getContainer().getType());
	}	
	
	public int getWidth() {
		return width;
	}
	
	@Override
	public Color getDefaultColor() {
		if (wordColor == null) {
			return Color.pink;
		}
		return wordColor;
	}
	
	public int getHeight() {
		return height;
	}
	
	public float getValue() {
		return val;
	}
	
	/**
	 * Sorts in descending order of value: if this value is 2 and the other is 5, it returns 1, so
	 * this word sorts after. A non-Word argument returns -1.
	 */
	public int compareTo(Object o) {	
		if (o instanceof Word) {
			Word w = (Word)o;
			if (w.getValue() > val) {
				return 1;
			} else if (w.getValue() < val) {
				return -1;
			}			
			return 0;
		}
		return -1;
	}

	@Override
	public void setNodeType(String type) {
		wordColor = Defaults.getColorForType(type);
	}

	@Override
	public void setColor(Color c) {
		wordColor = c;
	}

	@Override
	public Color getColor() {
		return wordColor;
	}
	
	public String toString() {
		return title;
	}
	
	public OrgNode getNode() {
		return orgNode;
	}

	public float getFrequency() {
		return relativeFrequency;
	}
	
	public void setPosition(double x, double y) {
		drawX = x;
		drawY = y;
	}
	
	public void setIsVertical(boolean isVertical) {
		this.isVertical = isVertical;
	}
	
	public void calculateMetrics(Graphics2D g2d, String fontName, int minFontSize, int maxFontSize, float minVal, float maxVal) {
		// Example: minVal 2, maxVal 10, val 6 gives 0.5. If val, minVal and maxVal are all equal,
		// 0/0 is NaN.
		relativeFrequency = (val - minVal) / (maxVal - minVal);
		currentBounds = null;
		
		// With min 7, max 20 and frequency 0.5: 13 * 0.5 = 6.5, truncated to 6, plus 7 gives 13. A
		// NaN frequency casts to 0, giving minFontSize.
		int size = (int) (((float)(maxFontSize - minFontSize) * relativeFrequency)) + minFontSize;
		Font f = new Font(fontName, Font.BOLD, size);
		
		// The font metrics below are taken from the graphics' current font
		g2d.setFont(f);
						
		FontRenderContext frc = g2d.getFontRenderContext();
		
		layout = new TextLayout(toString(), f, frc);
		
		Rectangle2D nameBounds = layout.getBounds();

		FontMetrics fm = g2d.getFontMetrics();
		
		int stringWidth = fm.stringWidth(toString());
		// Height comes from the layout's ink bounds, while width comes from the metrics of the
		// font set above.
		int ascent = (int)nameBounds.getHeight();
	
		// A vertical word is drawn rotated, so its horizontal extent is the text height and its
		// vertical extent the text length.
		if (isVertical) {
			width = ascent;
			height = stringWidth;
		} else {
			width = stringWidth;
			height = ascent;
		}
	}
	
	public void paint(Graphics2D g2d, String fontName, int minFontSize, int maxFontSize) {
		
		if (layout == null) {
			return;
		}

		if (isVertical) {
			paintVert(g2d, fontName, minFontSize, maxFontSize);			
		} else {
			paintHoriz(g2d, fontName, minFontSize, maxFontSize);
		}
	}
	
	private void paintHoriz(Graphics2D g2d, String fontName, int minFontSize, int maxFontSize) {
		int size = (int) (((float)(maxFontSize - minFontSize) * relativeFrequency)) + minFontSize;
		Font f = new Font(fontName, Font.BOLD, size);
		g2d.setFont(f);
		g2d.setColor(wordColor);
		// Translating and then undoing it leaves the caller's transform as it was for the next
		// word; y is the text baseline.
		g2d.translate(drawX, drawY);
		g2d.drawString(toString(), 0, 0);
		g2d.translate(-drawX, -drawY);
	}
	
	private void paintVert(Graphics2D g, String fontName, int minFontSize, int maxFontSize) {
		int size = (int) (((float)(maxFontSize - minFontSize) * relativeFrequency)) + minFontSize;		
		
		g.setColor(wordColor);
		g.translate(drawX, drawY);
		// With y pointing down, a positive quarter turn runs the text downward from the draw
		// position.
		g.rotate(Math.PI / 2);				
		Font f = new Font(fontName, Font.BOLD, size);
		g.setFont(f);
		g.drawString(toString(), 0, 0);
		// Undone in reverse order so the caller's Graphics ends unchanged.
		g.rotate(-Math.PI / 2);				
		g.translate(-drawX, -drawY);
	}
		
	public boolean intersects(Rectangle r) {
		return r.intersects(getBounds());
	}
	
	public Rectangle getBounds() {		
		// The cache is cleared only in calculateMetrics.
		if (currentBounds != null) {
			return currentBounds;
		}
		
		if (isVertical) {
			// HACK: Don't see how GetBounds returns anything useful, done
			// a silly version.			
			Shape s = layout.getBlackBoxBounds(0, toString().length()); 
			
			// Same translate-then-rotate as paintVert, so the rectangle covers the drawn text.
			AffineTransform at = new AffineTransform();
			at.translate(drawX, drawY);
			at.rotate(Math.PI / 2);
			Shape transformedBounds = at.createTransformedShape(s);

			currentBounds = transformedBounds.getBounds();
		} else {			
			Rectangle2D nodeRect = layout.getBounds();		
			// Layout bounds are relative to the baseline origin, so they are shifted by the draw
			// position.
			nodeRect.setRect(nodeRect.getX() + drawX, nodeRect.getY() + drawY, nodeRect.getWidth(), nodeRect.getHeight());
			
			currentBounds = nodeRect.getBounds();
		}
		
		return currentBounds;
	}
	
	/**
	 * Same computation as getBounds at an arbitrary point, leaving the stored position and cache
	 * untouched.
	 */
	public Rectangle getBoundsAtPoint(int x, int y) {
		Rectangle ret = null; 
		
		if (isVertical) {
			// HACK: Don't see how GetBounds returns anything useful, done
			// a silly version.			
			Shape s = layout.getBlackBoxBounds(0, toString().length()); 
			
			AffineTransform at = new AffineTransform();
			at.translate(x, y);
			at.rotate(Math.PI / 2);
			Shape transformedBounds = at.createTransformedShape(s);

			ret = transformedBounds.getBounds();
		} else {			
			Rectangle2D nodeRect = layout.getBounds();		
			nodeRect.setRect(nodeRect.getX() + x, nodeRect.getY() + y, nodeRect.getWidth(), nodeRect.getHeight());
			
			ret = nodeRect.getBounds();
		}
		
		return ret;
	}
		
	public void setValue(float max) {
		// Stores the weight used by compareTo and calculateMetrics.
		this.val = max;
	}
}
