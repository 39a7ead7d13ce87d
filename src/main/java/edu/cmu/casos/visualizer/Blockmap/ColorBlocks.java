package edu.cmu.casos.visualizer.Blockmap;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

/**
 * Draws a fixed sample gradient row; the bounds passed in do not yet change what is painted.
 */
public class ColorBlocks extends JPanel {

    public ColorBlocks( double lowerBound, double upperBound)
    {
        /** Upper and lower bounds are currently ignored. */

        setValues( lowerBound, upperBound);
    }

    public void setValues( double lowerBound, double upperBound)
    {
    }

  @Override
  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;

    Dimension d = getSize();

    /** Shift offset of graph for straightforward math below. */
    g2.translate( d.width / 2, d.height / 2);

    /** Draw red to blue blocks as an example. */
    int numBoxes = 20;
    float boxSize = 25.0f;

    /** Center the row horizontally and vertically. */
    float startX = -boxSize * numBoxes / 2.0f;
    // Works out to -12.5, which puts the 25 pixel row vertically centred on the origin.
    float startY = -boxSize * 3.0f / 2.0f + boxSize;

    /** Draw gradient left to right.
     *   Start at blue on the left
     *   End close to red on the right
     */
    Color startClr = Color.red;
    Color endClr = Color.blue;

    for (int i=0; i<numBoxes; i++)
    {
        // pct goes from 0 to 0.95, so the weight on endClr shrinks, giving blue on the left that
        // never quite reaches pure red on the right.
        float pct = (float) i / (float) numBoxes;

        // Blending with weights that add to 1 keeps each channel within 0 to 255, as the Color
        // constructor requires.
        int red = (int) ((float) startClr.getRed() * pct + (float) endClr.getRed() * (1.0f - pct));
        int grn = (int) ((float) startClr.getGreen() * pct + (float) endClr.getGreen() * (1.0f - pct));
        int blu = (int)((float) startClr.getBlue() * pct + (float) endClr.getBlue() * (1.0f - pct));
        Color thisClr = new Color( red, grn, blu);

        Rectangle2D drawRect = new Rectangle2D.Float( startX+boxSize*(float)i, startY, boxSize, boxSize);

        g2.setPaint( thisClr);
        g2.fill( drawRect);
    }
  }
}
