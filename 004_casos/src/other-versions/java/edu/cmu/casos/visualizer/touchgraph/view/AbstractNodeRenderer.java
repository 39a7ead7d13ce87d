package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Abstract graphical viewport of a node. NodeRenderer has access to a reference
 * to the node, which is used to get information about the node, such as name/label,
 * color of the node, etc.
 * 
 */
public abstract class AbstractNodeRenderer {
    protected TGNode node;
    
    /** 
     * Consturctor
     * @param node the node that is being visually represented by this class
     * @param tgPanel not needed
     * @param label The label of the node.
     */
    public AbstractNodeRenderer(TGNode node, TouchgraphCanvas tgPanel, String label)
    {
        this.node = node;
    }

    public String toString()
    {
        return this.getClass().getName();
    }

    /** 
     * Returns the actual color used to draw text in the node.
     * @return 
     */
    public Color getFontColor()
    {
        // A highlight color takes precedence over the panel's font color.
        if (node.getHighlitColor() != null)
            return ((Color) (node.getHighlitColor()));
        else
        {
            // if tgPanel is null, nodeRenderingData will give an error.
            if (getNodeData().node.tgPanel == null){
                // Without a panel the background color is used instead.
                return getBackgroundColor();
            } else {
                return getNodeData().node.tgPanel.getFontColor();            
                
            }            
        }
    }

    /** 
     * Returns true if the given size intersects with the node.
     * @param d 
     * @return 
     */
    public boolean intersects(Dimension d) {
        // We might not be able to see node because we zoomed in so far
    	// In some ways this is a big kludge, since we are not actually checking the dimensions of the node
    	// there may be ways in zoomscroll to decide if a node is in the visible area even if the point is 
    	// off the window
        return getNodeData().drawx() > 0 && getNodeData().drawx() < d.width &&
                getNodeData().drawy() > 0 && getNodeData().drawy() < d.height;
    }

    public final void paint(Graphics g) {        
    	if (node.getTgPanel() == null) {
            // With no panel the alpha falls back to 100; otherwise the panel width is passed as
            // the alpha.
            paint(g, 100, null);
        } else {
            paint(g, getNodeData().tgPanelSize().width, null);
        }
    }

    public final void paint(Graphics g, int mouseX, int mouseY)
    {
        if (node.getTgPanel() == null) {
            paint(g,100,null,mouseX,mouseY);
        } else {
            paint(g, getNodeData().tgPanelSize().width, null,mouseX,mouseY);
        }
    }

    public final void paint(Graphics g, int alpha, String lbl, int mouseX, int mouseY)
    {
        // reset with the good/needed lbl
        getNodeData().labelText = lbl;

        if (node.getTgPanel() != null) {
            Dimension d = getNodeData().tgPanelSize();
            // tgPanelSize returns null when the panel cannot be reached, so painting stops here.
            if (d == null){
            	trace.out("not tgpanel size");            	
            	return;
            }
           // ISSUE: if off screen (because e.g. are zooming) lens method caller will fail;
            // likewise, we would get NPE if we tried to draw with null dimenstion
            if (!intersects(d))
                return;

            g.setFont(getNodeData().font());
            // Text width and height are cached here so isGoodMargin in ZoomScroll can use them;
            // they stay zero until the node has been painted with a panel.
            getNodeData().currentTextWidth = g.getFontMetrics().stringWidth(getNodeData().lbl());
            getNodeData().currentTextHeight =g.getFontMetrics().getHeight();

        }
        this.paintInternal(g,alpha,lbl,mouseX,mouseY);

    }

    public final void paint(Graphics g, int alpha, String lbl)
    {
        // reset with the good/needed lbl
        getNodeData().labelText =  lbl;

        if (node.getTgPanel() != null){
            Dimension d = getNodeData().tgPanelSize();
            if (d == null){
            	trace.out("not tgpanel size");
            	return;
            }
            // ISSUE: if off screen (because e.g. are zooming) lens method caller will fail; 
            if (!intersects(d))
                return;
            
            g.setFont(getNodeData().font());
            getNodeData().currentTextWidth = g.getFontMetrics().stringWidth(getNodeData().lbl());
            getNodeData().currentTextHeight =g.getFontMetrics().getHeight();
        }

        this.paintInternal(g,alpha,lbl);
    }

    abstract void paintInternal(Graphics g, int alpha, String lbl);
    abstract void paintInternal(Graphics g, int alpha, String lbl, int mouseX, int mouseY);

    public abstract String getType();

    /**
     * Returns the background color of this node.
     * @return the background (fill) color.
     */
    public Color getBackgroundColor(){    	
        if (getNodeData().blackAndWhiteOnly()) {    		
            return Color.white;
        }
        if (getNodeData().markedForRemoval()){        	
        	return TGNode.BACK_MRF_COLOR;
        }
        
        if (getNodeData().primaryColorsOnly()) {
            Color c = getNodeData().getBackgroundColor();
            return new Color(modifyColor(c.getRed()),modifyColor(c.getGreen()),modifyColor(c.getBlue()));
        } else { 
        	        		
            return getNodeData().getBackgroundColor();
        }
    }
    
    // rounds a color component to the nearest of 0, 127 or 255
    public int modifyColor(int c) {
    	// Rounds to 0, 127 or 255: 64 gives 0, 65 gives 127, 200 gives 255, while 192 gives 127
    	// because only remainders above 64 round up.
    	int n = c / 128;
    	if (c % 128 > 64) n++;
    	// The max keeps n=0 at 0 instead of -1.
    	return Math.max(128*n-1,0);
    }

    public Color getHighlightColor()
    {
        if (getNodeData().blackAndWhiteOnly()){
            return Color.black;
        } else {
            if (node == getNodeData().getDragNode()) {
            	           	  
                return TGNode.BORDER_DRAG_COLOR;
            } else {     
            	            	
                return getNodeData().getBorderColor();
            }
        }
    }

    public Color getPaintBorderColor()
    {
        // Selected or hovered nodes get a white border, whatever the highlight color.
        if (getNodeData().isCurrentlySelected() || getNodeData().mouseOverNode())
            return Color.white;
        else
            return getHighlightColor();
    }

    /**
     * Returns the height of this node.
     * 
     * @return The height of this node.
     */
    public abstract int getHeight();
    
    /**
     * Returns the width of this node.
     * 
     * @return the width of the node.
     */
    public abstract int getWidth();

    protected void setNodeData(NodeRenderingData nodeRenderingData){
        node.setNodeRenderingData(nodeRenderingData);
    }

    /**
     * Rendering data is kept on the node, not the renderer, so switching renderers keeps the
     * values.
     */
    protected NodeRenderingData getNodeData() {
        return node.getNodeRenderingData();
    }

    /**
     * Class to wrap any of the rendering data, parameters, etc that we might need.
     * We could add data fields to AbstractNodeRenderer, but then if we change node renderers we have to reset all the values.
     * To avoid, we expose node rendering data here, also making sure to allow clients that want to use a specific drawLabels, font, etc to do so.
     */
    public static class NodeRenderingData {
        private TGNode node;
        public int currentTextWidth;
        public int currentTextHeight;
        private String labelText;

    	public NodeRenderingData(TGNode node){
    		this.node = node;
    	}

        /*
        Get methods, called when rendering
         */
        public int drawx(){
            return (int)node.getDrawX();
        }

        public int drawy(){
            return (int)node.getDrawY();
        }

        public TGNode getNode() {
            return node;
        }

    	public void setNode(TGNode node){
    		this.node = node;
    	}

        public boolean isStuckIsolate() {
            return node.isIsolate()&&node.fixed;
        }

        public Font font() {
            int fontSize = node.getFontSize();
            if (fontSize > -1){
                String fontName = node.tgPanel.getController().font.getFontName();
                return new Font(fontName, Font.PLAIN, fontSize);
            } else {
                return node.tgPanel.getController().font;
            }
        }

        public boolean mouseOverNode(){
            return node.isMouseOver();
        }

        public boolean transparencyEffectsEnabled(){
            return node.transparencyEffectsEnabled;
        }

        public boolean markedForRemoval(){
            return node.getMarkedForRemoval();
        }

        public double massfade(){
            return node.massfade;
        }

        public Image nodeImage(){
            return node.nodeImage;
        }

        public int imageWidth() {
            return node.imageWidth;
        }

        public int imageHeight(){
            return node.imageHeight;
        }

        public boolean isCurrentlySelected() {
            return node.isCurrentlySelected();
        }

        public String lbl(){
            if(labelText== null ){
                return node.label;
            }

            return labelText;
        }

        public int currentTextHeight(){
            return currentTextHeight;
        }

        public int currentTextWidth() {
            return currentTextWidth;
        }

        public boolean drawLabels() {
            if (node.tgPanel == null) {
                return false;
            } else {
                // Labels show only when both the panel setting and the node's own flag are on;
                // with the panel setting off this returns false.
                if (node.tgPanel.getShowLabels()) {
                    return node.isShowLabel();
                } else {
                    return node.tgPanel.getShowLabels();
                }
            }
        }

        public boolean drawRing() {
            return node.showRing();
        }

        public DrawableNode getDragNode() {
            if(node.tgPanel == null){
                return null;
            }
            return node.tgPanel.getDragNode();
        }

        public Dimension tgPanelSize() {
            // A missing panel gives null here rather than an exception, and callers must check for
            // that.
            try{
                return node.tgPanel.getSize();
            }catch (NullPointerException e){
                e.printStackTrace();
                return null;
            }
        }

        public Color getBackgroundColor(){
            return node.getBackgroundColor();
        }

        public Color getBorderColor(){
            return node.getBorderColor();
        }

        public boolean getScaleEntities() {
        	if (node.tgPanel == null) {
        		return false;
        	} else { 
            return node.tgPanel.getController().getScaleEntities();
        	}
        }
        
        public int getScaledWidth() {
        	 // Unlike the other accessors, this has no check for a missing panel.
        	 return node.tgPanel.getController().getScaledWidth(node);
        }

        public boolean blackAndWhiteOnly() {
        	
        	if (node.tgPanel == null) {        		
        		return false;
        	} else { 
        		return node.tgPanel.getController().getBlackAndWhiteOnly();
        	}
        }
        
        public boolean primaryColorsOnly() {
        	if (node.tgPanel == null) {        		
        		return false;
        	} else { 
        		return node.tgPanel.getController().getPrimaryColorOnly();
        	}
        }

        public boolean grayScale() {
            if (node.tgPanel == null) {
                return false;
            } else {
                return node.tgPanel.isGrayscale();
            }
        }
    }

    /**
     * A subclass of NodeRenderingDAta that always draws the label, to allow getting a width over time,
     * for the legend generation.
     */

    public static class LegendNodeRenderingData extends NodeRenderingData{


        public LegendNodeRenderingData(TGNode node) {
            super(node);

        }

        @Override
        public boolean drawLabels() {
            return true;
        }

        @Override
        public Font font() {
            // Font.decode gives the Serif font with the default style and size.
            return Font.decode("Serif");
        }
    }
}
