package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * 
 * A tick mark node with a label, optionally drawing a dashed grid line.
 * 
 */

public class TickNode extends TGNode 
{

	private double theta = 0;
	private boolean showGrid = false;
	private boolean isVertical = false;
	
	static final float dash1[] = {10.0f};
	  static final BasicStroke dashed =
	    new BasicStroke(0.5f,
	                    BasicStroke.CAP_BUTT,
	                    BasicStroke.JOIN_MITER,
	                    10.0f, dash1, 0.0f);
	static final BasicStroke straight =
  	    new BasicStroke(0.5f,
  	                    BasicStroke.CAP_BUTT,
  	                    BasicStroke.JOIN_MITER);
	static final BasicStroke highlight =
	    new BasicStroke(2.5f,
	                    BasicStroke.CAP_BUTT,
	                    BasicStroke.JOIN_MITER);
	
	
	public TickNode(String ID, String label, String type, boolean isVertical, boolean showGrid) 
	{
		super(ID, label, type);
		this.isVertical = isVertical;
		this.showGrid = showGrid;
	}
	
	
	public boolean isVertical()
	{
		return isVertical;
	}
	
	public void setTheta( Double theta)
	{
		this.theta = theta;
	}
	
	
	/* draw the tick mark, its label and the optional grid line
	 */
	@Override
	public void paint(Graphics g, TouchgraphCanvas tgPanel) {
		
		this.tgPanel = tgPanel;
		// Initialize variables to render the node
		Graphics2D g2d = (Graphics2D) g;
	    
	    // Draw text
	    g2d.setColor(tgPanel.getFontColor());//needs to be conspicuous otherwise one would not see the key.
	    Font curFont = tgPanel.getController().font;
		Font f = new Font(curFont.getFontName(), Font.PLAIN, 12);
	    g2d.setFont(f);
	    
    	//precompute text color to display over top of node
	    g2d.setColor( Color.black);

	    //draw text near bar
	    g2d.drawString( this.getLabel(), (int) getDrawX() - 3, (int) getDrawY()-6);
	    
	    //draw bar
	    Stroke orig = g2d.getStroke();
	    if( isVertical)
	    {
	    	if( showGrid)
	    	{
	    		// Angles are negated because screen y grows downward. Each grid line extends 5000
	    		// pixels both ways from the tick, long enough to span the panel.
	    		double theta = 0 - this.theta;
	    		int lx = (int)(Math.cos(theta) * 5000.0);
	    		int ly = (int)(Math.sin(theta) * 5000.0);
	    		
	  	        g2d.setStroke( dashed);
	    		g2d.setColor( Color.lightGray);
	    		g2d.drawLine((int) getDrawX() - lx, (int) getDrawY() - ly, (int) getDrawX() + lx, (int) getDrawY() +ly);
	    	}
		    g2d.setColor( Color.black);
	        // An 3 by 11 bar centered on the tick, across the axis direction.
	        g2d.fillRect((int) getDrawX() -1, (int) getDrawY() -5, 3, 11);
	    }
	    else
	    {
	    	if( showGrid)
	    	{
	    		// Horizontal ticks draw their grid line perpendicular to the axis, hence the extra
	    		// quarter turn.
	    		double theta = 0 - this.theta - Math.PI/2.0;
	    		int lx = (int)(Math.cos(theta) * 5000.0);
	    		int ly = (int)(Math.sin(theta) * 5000.0);
	    		
	  	        g2d.setStroke( dashed);
	    		g2d.setColor( Color.lightGray);
	    		g2d.drawLine((int) getDrawX() - lx, (int) getDrawY() - ly, (int) getDrawX() + lx, (int) getDrawY() +ly);
	    	}

		    g2d.setColor( Color.black);
	        g2d.fillRect((int) getDrawX() -5, (int) getDrawY() -1, 11, 3);
	    }
	    // The dashed stroke is restored so later painting is not affected.
	    g2d.setStroke(orig);
	}
}
