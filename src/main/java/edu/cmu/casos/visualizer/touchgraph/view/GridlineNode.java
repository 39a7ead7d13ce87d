/*
 * Draws a straight line in screen space from the inherited drawn start point (getDrawX, getDrawY)
 * to its own drawn end point (drawX2, drawY2); x2/y2 hold the matching model coordinates, and
 * callers keep the draw values current. A text label can sit beside the end point. An optional
 * owning TGNode sets the line's color, switches to the highlight stroke while the mouse is over
 * it, and adds an oval marker at the start point. paint changes color, font and stroke, but
 * restores only the stroke.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;

/**
 * GridlineNode.
 * <p>Designed for illustrating horizontal and vertical axis.
 * <p>Not designed to be a TGEdge or a TGNode, just a line floating around in space, making it simpler than either
 */
public class GridlineNode extends TickNode {
	
	/**
	 * Whenever labelText is non-null, position must also be set, because paint switches on it and
	 * a switch on a null enum throws NullPointerException.
	 */
	public void setLabelText(String labelText, LabelPosition position) {
		this.labelText = labelText; this.position = position;
	}
    double x2;
    double y2;
    private boolean solidLine=false;
    public double getX2() { return x2; }
    public void setX2(double x2) { this.x2 = x2; }
    public double getY2() { return y2; }
    public void setY2(double y2) { this.y2 = y2; }
    double drawX2, drawY2;
    public double getDrawX2() { return drawX2; }
    public void setDrawX2(double drawX2) { this.drawX2 = drawX2; }
    public double getDrawY2() { return drawY2; }
    public void setDrawY2(double drawY2) { this.drawY2 = drawY2; }
    
    private TGNode overlordNode;

    private int oHeight=4;
    private int oWidth=5;

	private String labelText;

	public enum LabelPosition { northeast, southeast, east, west, northwest, southwest }
    
	private LabelPosition position;

    /**
     * solidLine picks the straight stroke over the dashed one when no hovered owner forces the
     * highlight; the other constructors leave it false, so their lines are dashed.
     */
    public GridlineNode(String id, boolean solidLine) {
        super("", id, "", false, false);
        this.solidLine=solidLine;
    }
    
    public GridlineNode(String type, String id, String label) {
        super (type, id, label, false, false);
    }

    /**
     * With an owner, the line takes the owner's brightened border color instead of light gray and
     * gets the oval marker.
     */
    public GridlineNode(TGNode overlordNode) {
        super("", "", "", false, false);
        this.overlordNode = overlordNode;
    }

    @Override
	public void paint(Graphics g, TouchgraphCanvas tgPanel) {
        this.tgPanel = tgPanel;
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(tgPanel.getFontColor());
                g.setColor(Color.red);
                if (labelText != null) {
                	String fontName =tgPanel.getController().font.getFontName();
                	g2d.setFont(new Font(fontName,Font.PLAIN,12));
                	g2d.setColor(tgPanel.getFontColor());
                	int sw = g2d.getFontMetrics().stringWidth(labelText);
                	int h = g2d.getFontMetrics().getHeight();
                	// x is the left edge of the text and y its baseline. East and west fall to the
                	// default, which is the same as northeast. The south cases add one line height
                	// so the text sits below the end point; the west cases shift it left by its
                	// width plus 2, e.g. width 50 puts it at drawX2 - 52.
                	switch(position) {
                	case northeast: g2d.drawString(labelText, (int)(getDrawX2()+4), (int)(getDrawY2() )); break;
                	case northwest: g2d.drawString(labelText, (int)(getDrawX2()-sw-2), (int)(getDrawY2() )); break;
                	case southwest: g2d.drawString(labelText, (int)(getDrawX2()-sw-2), (int)(getDrawY2() +h)); break;
                	case southeast: g2d.drawString(labelText, (int)(getDrawX2()+4), (int)(getDrawY2() +h)); break;
                	default: g2d.drawString(labelText, (int)(getDrawX2()+4), (int)(getDrawY2() )); break;
                	}
                }

                Stroke oldstroke=g2d.getStroke();		
                
                if (overlordNode !=null && overlordNode.isMouseOver()) 
                    g2d.setStroke(highlight);
                else {
                    if (solidLine)
                        g2d.setStroke(straight);
                    else
                        g2d.setStroke(dashed);
                }
                g2d.setColor(Color.LIGHT_GRAY);

                if (overlordNode != null) {
                    g2d.setColor(overlordNode.getBorderColor().brighter());
                }
                
                g2d.drawLine((int)getDrawX(), (int)getDrawY(), (int)getDrawX2(), (int)getDrawY2() );
                
                // The oval is centered on the start point: 10 wide and 8 high when hollow, and
                // grown by 2 px on each side (14 by 12) when filled on hover.
                if (overlordNode != null) {
                	
                    g2d.setStroke(straight);
                    int ovalX = (int)getDrawX() - oWidth;
                    int ovalY = (int)getDrawY() - oHeight;
                                    
                    if (overlordNode.isMouseOver()) {
                        g2d.fillOval(ovalX-2, ovalY-2, 2*(oWidth + 2), 2*(oHeight + 2));                        
                    } else {
                    	g2d.drawOval(ovalX, ovalY, 2*oWidth, 2*oHeight);           
                    }
                }
                
                g2d.setStroke(oldstroke);  

    }
}
