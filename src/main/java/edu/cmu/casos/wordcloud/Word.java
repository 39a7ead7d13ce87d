/*
 * One word in a cloud, tied to an OrgNode whose type sets its colour. The caller sets the raw
 * value, then calls calculateMetrics with the minimum and maximum values. That call derives the
 * relative frequency, a linear font size between fontMin and fontMax, a TextLayout and the width
 * and height. setPosition then places the word, and paint and getBounds use that state. compareTo
 * sorts the highest values first and hidden words last.
 */
package edu.cmu.casos.wordcloud;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;

import java.awt.Color;
import java.awt.Font;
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
    private float value;		// The frequency with which the word occurs
    private float relativeFrequency;
    private Color wordColor;
    private boolean isVertical = false;
    private boolean isVisible = true;
    /**
     * Stays null until calculateMetrics runs, and paint draws nothing while it is null.
     */
    TextLayout layout;
    /**
     * Caches the result of getBounds; calculateMetrics resets it to null.
     */
    Rectangle currentBounds = null;
    private double drawX = 50;
    private double drawY = 50;
    private int width, height;

    public Word(OrgNode orgNode) {
        this.orgNode = orgNode;
        this.title = orgNode.getTitle();
        this.setNodeType(orgNode.getContainer().getType());
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public int getWidth() {
        return width;
    }

    public Color getDefaultColor() {
        // Falls back to pink when the node type produced no colour.
        if (wordColor == null) {
            return java.awt.Color.pink;
        } else {
            return wordColor;
        }
    }

    public int getHeight() {
        return height;
    }

    public float getValue() {
        // Hidden words report negative infinity, so the descending compareTo puts them after every
        // visible word.
        if (!isVisible) {
            return Float.NEGATIVE_INFINITY;
        }
        return value;
    }

    /**
     * Descending order: returns 1 when the other word has the larger value, e.g. values 3 and 5
     * put the 5 first. A non-Word argument returns -1.
     */
    public int compareTo(Object o) {
        if (o instanceof Word) {
            Word w = (Word) o;
            if (w.getValue() > this.getValue()) {
                return 1;
            } else if (w.getValue() < this.getValue()) {
                return -1;
            } else {
                return 0;
            }
        }
        return -1;
    }

    public void setNodeType(String nodeType) {
        this.wordColor = Defaults.getColorForType(nodeType);
    }

    public void setColor(Color color) {
        this.wordColor = color;
    }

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
        this.drawX = x;
        this.drawY = y;
    }

    public void setIsVertical(boolean isVertical) {
        this.isVertical = isVertical;
    }

    // This should be called prior to painting each word
    public void calculateMetrics(Graphics2D g, String font, int fontMin, int fontMax, float min, float max) {
        // Example: min 2, max 10, value 6 gives 0.5. When max equals min the result is 0/0, NaN,
        // and the size below becomes fontMin because (int)NaN is 0.
        relativeFrequency = (value - min) / (max - min);
        currentBounds = null;
        // Example: fontMin 7, fontMax 20, relative frequency 0.5 gives (int)6.5 = 6 plus 7, so
        // size 13. paintHoriz and paintVert repeat this formula.
        int size = (int) ((float) (fontMax - fontMin) * relativeFrequency) + fontMin;
        Font myFont = new Font(font, Font.BOLD, size);
        g.setFont(myFont);
        FontRenderContext frc = g.getFontRenderContext();
        layout = new TextLayout(this.toString(), myFont, frc);
        Rectangle2D bounds = layout.getBounds();
        // Width comes from FontMetrics for the font just set on g, while the height comes from the
        // TextLayout bounds.
        int horizontalStringWidth = g.getFontMetrics().stringWidth(this.toString());
        int horizontalStringHeight = (int) bounds.getHeight();
        // A vertical word is drawn rotated, so its on-screen width and height are the horizontal
        // ones swapped.
        if (isVertical) {
            height = horizontalStringWidth;
            width = horizontalStringHeight;
        } else {
            width = horizontalStringWidth;
            height = horizontalStringHeight;
        }
    }

    public Rectangle2D paint(Graphics2D g, String font, int fontMin, int fontMax) {
        if (!isVisible) {
            return null;
        }
        if (layout == null) {
            return null;
        }
        if (isVertical) {
            return paintVert(g, font, fontMin, fontMax);
        } else {
            return paintHoriz(g, font, fontMin, fontMax);
        }
    }

    // Draw the word horizontally and return the area it covers
    private Rectangle2D paintHoriz(Graphics2D g, String font, int fontMin, int fontMax) {
        int size = (int) ((float) (fontMax - fontMin) * relativeFrequency) + fontMin;
        g.setFont(new Font(font, Font.BOLD, size));
        g.setColor(this.wordColor);
        // The translation is undone right after drawing, so the next word starts from the same
        // transform.
        g.translate(drawX, drawY);
        g.drawString(this.toString(), 0, 0);
        g.translate(-drawX, -drawY);
        Rectangle2D r = new Rectangle2D.Double();
        int width = g.getFontMetrics().stringWidth(this.toString());
        // The rectangle uses the draw point as its corner and the font size as its height;
        // CloudPanel uses only its maxX and maxY.
        r.setRect(drawX, drawY, width, size);
        return r;
    }

    private Rectangle2D paintVert(Graphics2D g, String font, int fontMin, int fontMax) {
        int size = (int) ((float) (fontMax - fontMin) * relativeFrequency) + fontMin;
        g.setColor(wordColor);
        g.translate(drawX, drawY);
        // A quarter turn clockwise makes the text run downward; the rotate and translate are
        // undone in reverse order.
        g.rotate(java.lang.Math.PI / 2);
        g.setFont(new Font(font, Font.BOLD, size));
        g.drawString(this.toString(), 0, 0);
        g.rotate(-java.lang.Math.PI / 2);
        g.translate(-drawX, -drawY);

        Rectangle2D r = new Rectangle2D.Double();
        // The font set before the rotation is still active, so the measured string width becomes
        // the vertical extent.
        int height = g.getFontMetrics().stringWidth(this.toString());
        r.setRect(drawX, drawY, size, height);
        return r;
    }

    /**
     * Find out if this word's bounds intersect the given rectangle
     * @param r2, a rectangle
     */
    public boolean intersects(Rectangle r2) {
        return r2.intersects(this.getBounds());
    }

    /**
     * Return the rectangle that bounds this word
     */
    public Rectangle getBounds() {
        // Returns the cached rectangle until calculateMetrics clears it.
        if (currentBounds != null) {
            return currentBounds;
        }
        if (isVertical) {
            // Takes the glyph box of the whole string and applies the same translate and rotate as
            // paintVert, so the bounds match what is drawn.
            Shape boundsShape = layout.getBlackBoxBounds(0, this.toString().length());
            AffineTransform at = new AffineTransform();
            at.translate(drawX, drawY);
            at.rotate(Math.PI / 2);
            boundsShape = at.createTransformedShape(boundsShape);
            currentBounds = boundsShape.getBounds();
        } else {
            Rectangle2D b = layout.getBounds();
            // TextLayout bounds are relative to the baseline origin, usually with a negative y, so
            // they are shifted by the draw position.
            b.setRect(b.getX() + drawX, b.getY() + drawY, b.getWidth(), b.getHeight());
            currentBounds = b.getBounds();
        }
        return currentBounds;
    }

    /**
     * Computes the same rectangle as getBounds for any start point, without caching and without
     * moving the word, letting a caller test a position.
     */
    public Rectangle getBoundsAtPoint(int startX, int startY) {

        if (isVertical) {
            Shape boundsShape = layout.getBlackBoxBounds(0, this.toString().length());
            AffineTransform at = new AffineTransform();
            at.translate(startX, startY);
            at.rotate(Math.PI / 2);
            boundsShape = at.createTransformedShape(boundsShape);
            return boundsShape.getBounds();
        } else {
            Rectangle2D b = layout.getBounds();
            b.setRect(b.getX() + startX, b.getY() + startY, b.getWidth(), b.getHeight());
            return b.getBounds();
        }
    }

    public void setValue(float frequency) {
        this.value = frequency;
    }
}
