/*
 * Represents one word of a cloud, tied to an OrgNode whose title supplies the text and whose
 * container type picks the colour. A caller sets the word's value, then calls calculateMetrics to
 * scale it between the smallest and largest values into a bold font size, build its TextLayout and
 * work out width and height. After a position is set, getBounds and intersects test for overlap,
 * and paint draws the word horizontally or turned a quarter turn. calculateMetrics must run before
 * getBounds or getBoundsAtPoint, which read the layout; paint skips a word that has no layout yet.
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
    private float relativeFrequency;
    private float value;
    private Color wordColor;

    private boolean isVertical = false;
    /**
     * Built by calculateMetrics; null until then.
     */
    TextLayout layout;

    /**
     * Cached bounds at the current position; only calculateMetrics clears it, so setPosition does
     * not refresh a cached value.
     */
    Rectangle currentBounds = null;

    /**
     * Baseline origin of the text in drawing coordinates, set by setPosition.
     */
    private double drawX = 50;
    private double drawY = 50;


    /**
     * Size of the word as placed, with width and height swapped for vertical words.
     */
    private int width;
    private int height;

      public Word(OrgNode node) {
        this.orgNode = node;
        this.title = node.getTitle();
        this.setNodeType(orgNode.getContainer().getType());
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    @Override
    public Color getDefaultColor() {
        // Falls back to pink when Defaults yields no colour for the node type.
        if (wordColor == null) {
            return java.awt.Color.pink;
        }
        return wordColor;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    public float getValue() {
        return value;
    }

    @Override
    public int compareTo(Object o) {
        // Orders by descending value, so sorting puts the highest values first. For example, this
        // value 3 against another value 5 returns 1, placing this word after the other. A non-Word
        // argument returns -1.
        if (o instanceof Word) {
            Word v = (Word) o;
            if (v.getValue() > value) {
                return 1;
            } else if (v.getValue() < value) {
                return -1;
            } else {
                return 0;
            }
         }
        return -1;
     }

    @Override
    public void setNodeType(String type) {
        wordColor = Defaults.getColorForType(type);
    }

    @Override
    public Color getColor() {
        return wordColor;
    }

    @Override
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

    public void setIsVertical(boolean vert) {
        this.isVertical = vert;
    }

    public void calculateMetrics(Graphics2D g2, String font, int minFontSize, int maxFontSize, float minVal, float maxVal) {
        // Scales the value into 0 to 1, e.g. value 30 with min 10 and max 50 gives 0.5.
        relativeFrequency = (value - minVal) / (maxVal - minVal); //normalized
        
        // Drops cached bounds because the layout and size change below.
        currentBounds = null;
        // Linear interpolation truncated to an int: with sizes 7 and 20 and frequency 0.5, 7 +
        // (int) 6.5 gives 13.
        int fontSize = minFontSize + (int) (relativeFrequency * (maxFontSize - minFontSize));
        Font fnt = new Font(font, Font.BOLD, fontSize);
        g2.setFont(fnt);

        FontRenderContext context = g2.getFontRenderContext();
        layout = new TextLayout(toString(), fnt, context);
        Rectangle2D rec = layout.getBounds();

        // Width is the font's advance width of the string; height is the tight visual height of
        // the layout bounds.
        int w = g2.getFontMetrics().stringWidth(toString());
        int h = (int) rec.getHeight();

        if(isVertical) {
            height = w;
            width = h;
        }
        else {
            width = w;
            height = h;

        }
    }

    public void paint(Graphics2D g2, String font, int minFontSize, int maxFontSize) {
        if(layout == null) return;

        if(isVertical) paintVert(g2, font, minFontSize, maxFontSize);
        else paintHoriz(g2, font, minFontSize, maxFontSize);
    }

    private void paintHoriz(Graphics2D g2, String font, int minFontSize, int maxFontSize) {
        // Recomputes the same size as calculateMetrics, so both need the same font sizes for the
        // drawing to match the measured bounds.
        int fontSize = minFontSize + (int) (relativeFrequency * (maxFontSize - minFontSize));
        Font fnt = new Font(font, Font.BOLD, fontSize);
        g2.setFont(fnt);
        g2.setColor(wordColor);

        // Translating to the position and back restores the Graphics2D transform for the next
        // word.
        g2.translate(drawX, drawY);
        g2.drawString(toString(), 0, 0);
        g2.translate(-drawX, -drawY);

    }

    private void paintVert(Graphics2D g2, String font, int minFontSize, int maxFontSize) {
        int fontSize = minFontSize + (int) (relativeFrequency * (maxFontSize - minFontSize));

        g2.setColor(wordColor);

        g2.translate(drawX, drawY);
        // In Java 2D's y-down space a positive quarter turn rotates the text clockwise, so it
        // reads top to bottom; the rotation and translation are undone in reverse order.
        g2.rotate(Math.PI / 2);

        Font fnt = new Font(font, Font.BOLD, fontSize);
        g2.setFont(fnt);
        g2.drawString(toString(), 0, 0);

        g2.rotate(0 - Math.PI / 2);
        g2.translate(-drawX, -drawY);
    }


    public boolean intersects(Rectangle rec) {
        return rec.intersects(getBounds());
    }

     public Rectangle getBounds() {
         if(currentBounds != null) return currentBounds;

         if(isVertical)
         {
            // Rotates the glyph outline about the draw point the same way paintVert rotates the
            // text, then takes the enclosing integer rectangle.
            Shape s = layout.getBlackBoxBounds(0, toString().length());
            AffineTransform trans = new AffineTransform();
            trans.translate(drawX, drawY);
            trans.rotate(Math.PI / 2);
            Shape rotShape = trans.createTransformedShape(s);
            currentBounds = rotShape.getBounds();
        }
        else
        {
            Rectangle2D rec = layout.getBounds();
            // Layout bounds are relative to the baseline origin, so adding the draw point gives
            // drawing coordinates; the ascent makes the y offset negative.
            rec.setRect(rec.getX() + drawX, rec.getY() + drawY, rec.getWidth(), rec.getHeight());
            currentBounds = rec.getBounds();
        }

        return currentBounds;
     }

     /**
      * Same computation as getBounds, but for a trial location and without touching the cache, so
      * a placement can be tested before setPosition.
      */
     public Rectangle getBoundsAtPoint(int locX, int locY) {
        if(isVertical) {
            Shape s = layout.getBlackBoxBounds(0, toString().length());
            AffineTransform trans = new AffineTransform();
            trans.translate(locX, locY);
            trans.rotate(Math.PI / 2);
            Shape rotShape = trans.createTransformedShape(s);
            return rotShape.getBounds();
        } else {
            Rectangle2D rec = layout.getBounds();
            rec.setRect(rec.getX() + locX, rec.getY() + locY, rec.getWidth(), rec.getHeight());
            return rec.getBounds();
        }
     }

    public void setValue(float value) {
        this.value = value;
    }
}
