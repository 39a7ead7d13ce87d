/*
 * Draws a gridline marker as one of three outlines around its first draw position: a square for
 * CHEBYSHEV, a circle for EUCLIDEAN and a diamond for METROPOLOIS. The mode is set at construction
 * and can be switched later, and each paint call reads it again.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class MinkowskiNode extends GridlineNode {
    
    public static enum RenderingMode {METROPOLOIS, EUCLIDEAN, CHEBYSHEV};
    private RenderingMode renderer;
    public MinkowskiNode(RenderingMode renderMode){
        super("", "", "");
        this.renderer = renderMode;
    }
    
    public void setRenderingMode(RenderingMode renderMode){
        this.renderer = renderMode;
    }
    
   
    public void paint(Graphics g, TouchgraphCanvas tgPanel) {
        this.tgPanel = tgPanel;
        
        Graphics2D g2 = (Graphics2D) g;

        // The shape's full width is twice the horizontal gap between the two draw positions, so a
        // gap of 15 gives a 30-pixel shape centred on the first point.
        double radius = Math.abs((getDrawX2() - getDrawX())) * 2;

        int lsz = getNodeRenderingData().getSpinnerSize() + 4;
        if (lsz % 2 == 1) lsz += 1;   //Ensure lsz is even
        int psz = lsz + 10;           // Projected label size
        int linearOffset = 4;
       
        int numCorners = 4;
        g2.setColor(tgPanel.getFontColor());
        g2.setStroke(highlight);
        if (renderer == RenderingMode.CHEBYSHEV){
            g2.drawRect((int) (super.getDrawX() - radius / 2.0),
                    (int) (super.getDrawY() - radius / 2.0), (int) radius, (int) radius);
        } else if (renderer == RenderingMode.EUCLIDEAN){
            g2.drawOval((int) (super.getDrawX() - radius / 2.0),
                    (int) (super.getDrawY() - radius / 2.0), (int) radius, (int) radius);
        } else if (renderer == RenderingMode.METROPOLOIS){
            // Corners go top, right, bottom, left, each half the width from the centre; a centre
            // of (100, 100) and a width of 30 give (100,85), (115,100), (100,115) and (85,100).
            int[] x = new int[numCorners];
            int[] y = new int[numCorners];
             x[0] = (int)super.getDrawX();
             x[1] = (int)(super.getDrawX()+radius/2.0);
             x[2] = (int)super.getDrawX();
             x[3] = (int)(super.getDrawX()-radius/2.0);
             
             y[0] = (int)(super.getDrawY()-radius/2.0);
             y[1] = (int)super.getDrawY();
             y[2] = (int)(super.getDrawY()+radius/2.0);
             y[3] = (int)super.getDrawY();
             g2.drawPolygon(x, y, numCorners);
            
        }
        
        
    }

}
