/*
 * Draws a node as a filled circle ("spot") and works out its size. getSpotNodeSize finds a base
 * diameter from the node's own size, or the controller's spot size, or 10 when there is no
 * controller, and then adds the node's size offset. getWidth and getBigNodeSize build on that
 * base. paintInternal picks one of three looks from the hover and selection state, then adds an
 * optional ring and label. The controller is taken from the canvas once, at construction, and is
 * read again on every size query, so size changes made in it show on the next paint.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Renderer for spot nodes.
 *
 */
public class SpotNodeRenderer extends AbstractNodeRenderer {

    /**
     * Stays null when the constructor gets no canvas; the size code then falls back to a spot size
     * of 10.
     */
    private VisualizerController controller;
    /**
     * Lower bound for the diameter, applied only when entity scaling is on.
     */
    private int minimumNodeSize = 6;

    public SpotNodeRenderer(TGNode node, TouchgraphCanvas tgPanel, String nodeType) {
        super(node, tgPanel, nodeType);
        // With no canvas, the node keeps its shape key and no controller is stored.
        if (tgPanel == null) { return; }
        node.setShapeKey("spot");

        this.controller = tgPanel.getController();
    }

    public int getHeight() {
        return getSpotNodeSize();
    }

    private int getSpotNodeSize() {
        int size;
        int specificNodeSize = node.getNodeSize();
        // -1 marks a node with no size of its own. Otherwise the given size is scaled by the spot
        // size over 12: a node size of 24 with a controller spot size of 10 gives 24 * 10 / 12 =
        // 20.
        if(specificNodeSize != -1){
        	//scale the provided size relative to the default SpotNode size.
        	size = (int) ((float) specificNodeSize * ((float)  ((float) (controller == null ? 10 : controller.getSpotNodeSize())/ 12.0f)));
        } else {
            if (controller == null) {
                size = 10;
            } else {
                size = controller.getSpotNodeSize();
            }
        }
        //grow by the node's size offset.
        size += node.getSizeOffset() * 5;
        // Each offset step adds 5 pixels, so 20 with an offset of 2 returns 30; a negative offset
        // makes the spot smaller.
        return size;
    }

    public int getWidth() {
        // With entity scaling, the scaled width is used but never goes under 6; otherwise the spot
        // size is used.
        if (getNodeData().getScaleEntities())
            return Math.max(minimumNodeSize, this.getNodeData().getScaledWidth());
        else
            return getSpotNodeSize();
    }

    private int getBigNodeSize() {
        // Size used for hover and selection. Without scaling it is 1.6 times the spot size,
        // truncated, so 10 becomes 16.
        if (getNodeData().getScaleEntities())
            return this.getNodeData().getScaledWidth();
        else
            return (int) (getSpotNodeSize() * 1.6);
    }

    void paintInternal(Graphics g, int i, String label, int dx, int dy) {
        // x and y are the circle's center; every shape is shifted left and up by half its size.
        int width = getWidth();
        int x = dx;
        int y = dy;
        TouchgraphCanvas.setLineAntiAliasing(true, g);
        // Hover takes priority over selection; both draw the larger filled circle in the highlight
        // color.
        if (getNodeData().mouseOverNode()) {
            drawBigSpotNode(g, x, y);
        } else if (getNodeData().isCurrentlySelected()) {
        	//if the node is currently selected, then draw an outline around it as well
            drawBigSpotNode(g, x, y);
            drawHighlight(g,  x,  y, getFontColor());
        } else {
            drawRegularSpotNode(g, x, y, width);
        }
        String text = label;
        // A null label falls back to the node's own label text.
        if (label == null) {
            text = this.getNodeData().lbl();
        }
        if (this.getNodeData().drawRing()) {
            // The ring's bounding box reaches 10 pixels past the spot on every side.
            int size = 10;
            MediumNodeRenderer.paintRing(g, x - width / 2 - size, y - width / 2 - size, this.getNodeData(), super.getPaintBorderColor(), width + 2 * size, width + 2 * size);
        }
        if (this.getNodeData().drawLabels()) {
            MediumNodeRenderer.paintLabel(g, x, y, this.getNodeData(), super.getFontColor(), i, text, width, controller);
        }
    }

    void paintInternal(Graphics g, int i, String label) {
        paintInternal(g, i, label, getNodeData().drawx(), getNodeData().drawy());
    }

    private void drawHighlight(Graphics g, int x, int y, Color fontColor){
        g.setColor(fontColor);
        int bigNodeSize = getBigNodeSize();
        g.drawOval(x - bigNodeSize / 2, y - bigNodeSize / 2, bigNodeSize, bigNodeSize);
    }
    
    private void drawRegularSpotNode(Graphics g, int x, int y, int width) {
        g.setColor(super.getPaintBorderColor());         
        g.fillOval(x - width / 2, y - width / 2, width, width);
        
        // A spot gets an outline in a darker border color only when scaling makes it wider than
        // its base size.
        if(width > getSpotNodeSize()) {
            drawHighlight(g, x,y,getPaintBorderColor().darker());        	
        }  
    }

    private void drawBigSpotNode(Graphics g, int x, int y) {
        g.setColor(getHighlightColor());
        int bigNodeSize = getBigNodeSize();
        g.fillOval(x - bigNodeSize / 2, y - bigNodeSize / 2, bigNodeSize, bigNodeSize);
    }

    @Override
    public String getType() {
        return "small";
    }

}
