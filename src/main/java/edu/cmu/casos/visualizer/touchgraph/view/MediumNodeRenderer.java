package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.MediumNodeShape;
import edu.cmu.casos.visualizer.VisualizerConstants;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Renders as a {@link edu.cmu.casos.visualizer.MediumNodeShape MediumNodeShape}.
 *
 */

public class MediumNodeRenderer extends AbstractNodeRenderer {

    /** Shape used */
    private MediumNodeShape shape; 
    
    private VisualizerController controller;
    private TGNode node;
    
        String nodeType;
        private int minimumNodeSize = 1;
    /**
     * Creates a MediumNodeRenderer for the given {@link TGNode} and {@link TouchgraphCanvas}.
     * @param node  node data
     * @param tgPanel the TouchGraphPanel
     */
    public MediumNodeRenderer( TGNode node, TouchgraphCanvas tgPanel, String nodeType) {
        // The node is dereferenced even when tgPanel is null; in that case controller stays null
        // and the size and label code fall back to the default style and sizes.
        super(node, tgPanel, nodeType );
        if (tgPanel != null){
            controller = tgPanel.getController();
        }
        this.node = node;
        this.nodeType = nodeType;
        // A shape already stored on the node wins. Otherwise the type's default shape at size
        // offset 0 is used, and its key is written back to the node.
        MediumNodeShape shape = node.getMediumNodeShape();
        if (shape != null){
            this.shape = shape;
        } else {
            this.shape = Defaults.getShapeForType(nodeType, 0);
            this.shape.setNodeType(nodeType);
            node.setShapeKey(Defaults.getMShapeKey(nodeType));
        }
    }
    
    public MediumNodeRenderer(TGNode node, TouchgraphCanvas tgPanel) {
        this(node, tgPanel, "agent");
        
    }

     /**
      * The shape is rebuilt on every paint so it tracks the current height. A node type stored on
      * the node's own shape takes precedence over the type given to the constructor.
      */
     private void paintNode(Graphics g, int x, int y, int rx, int ry){
        String nType = nodeType;
        MediumNodeShape mediumShape = node.getMediumNodeShape();
        if (mediumShape != null){
            nType = mediumShape.getNodeType();
        }
        
            // Height 11 (the no-controller default) gives offset 0. A height of 21 gives offset
            // 10.
            int sizeOffset = getHeight() - 11;
            shape = Defaults.getShapeForType(nType, sizeOffset);
            shape.setNodeType(nType);
            node.setShapeKey(Defaults.getMShapeKey(nodeType));
            drawShape(g, x, y, rx, ry);
    }
    
    /**
     * shape.draw receives only the position, colors and selection state, so rx and ry have no
     * effect on the drawn shape.
     */
    private void drawShape(Graphics g, int x, int y, int rx, int ry){
        Graphics2D g2 = (Graphics2D) g;
        shape.draw(g2, x, y,
                this.getBackgroundColor(), this.getPaintBorderColor(),
                this.getNodeData().isCurrentlySelected());

    }
    
    /**
     * Draws a ring around a circular node
     * @param g  Graphics
     * @param x  x position of upper left corner
     * @param y  y position of upper left corner
     * @param renderingData  Data associated with rendering this node
     * @param c  drawing color
     * @param rx  ring width
     * @param ry  ring height
     */
    public static void paintRing(Graphics g, int x, int y,
                                 NodeRenderingData renderingData, Color c,
                                 int rx, int ry) {
        // The caller's stroke, color and paint are saved and restored afterwards, so the 3px ring
        // stroke does not leak into later drawing.
        Graphics2D g2 = (Graphics2D) g;
        final Stroke stroke = g2.getStroke();
        final Color color = g2.getColor();
        final Paint paint = g2.getPaint();
        g2.setColor(c);        
        g2.setStroke(new BasicStroke(3f));
        g2.drawArc(x, y, rx, ry, 0, 360);
        g2.setStroke(stroke);
        g2.setColor(color);
        g2.setPaint(paint);
    }

    /**
     * Draws the node label.
     * @param g  Graphics
     * @param x  center x location
     * @param y  center y location
     * @param renderingData  Data associated with rendering the node
     * @param c  label color
     * @param rx  x radius of node
     * @param label  the label
     * @param ry  y radius of node
     */
    public  static void paintLabel( Graphics g, int x, int y,
                                    NodeRenderingData renderingData, Color c,
                                    int rx, String label, int ry, VisualizerController controller) {
        // With the rx = 7 and ry = 15 that paintInternal uses, xb = 3 and offset = 15 / 2 + 3 =
        // 10.
        final int xb = rx / 2;
        int lx = 0, ly = 0;
        final int offset = ry / 2 + 3;

        VisualizerController.LabelStyle style = VisualizerController.LabelStyle.Default;
        if(controller != null){
        	style = controller.getLabelStyle();
        }
                
        int fontCenterOffset = 0;
        if (renderingData.font() != null){
            fontCenterOffset = renderingData.font().getSize() / 2;
        }
        // Default places the label to the right when x is greater than xb, and otherwise to the
        // left, ending offset pixels before x.
        if (style == VisualizerController.LabelStyle.Default){
            if (x > xb) {
                lx = x+offset+4;
                ly = y;
            }else {
                lx = x-renderingData.currentTextWidth()-offset;
                ly = y;
            }
        } else if (style == VisualizerController.LabelStyle.Right){
            lx = x+offset+4;
            ly = y;
        } else if (style == VisualizerController.LabelStyle.Left){
            lx = x-renderingData.currentTextWidth()-offset;
            ly = y;
        } else if (style == VisualizerController.LabelStyle.Top){
            lx = x - renderingData.currentTextWidth()/2;
            ly = y - offset;
        } else if (style == VisualizerController.LabelStyle.Bottom){
            lx = x - renderingData.currentTextWidth()/2;
            // Bottom drops the baseline by 1.5 times the offset, for example 10 becomes 15 pixels.
            ly = (int) (y + offset *1.5);
        } else if (style == VisualizerController.LabelStyle.Center){
            lx = x - renderingData.currentTextWidth()/2;
            // The baseline is moved down by half the font size so the text sits roughly centered
            // on y. With no font the offset is 0.
            ly = y + fontCenterOffset;
        }
        // Stuck isolates ignore the chosen style and always go to the right, without the extra 4
        // pixels.
        if (renderingData.isStuckIsolate()){
            lx = x+offset;
            ly = y;
        }
        // The recorded box has its top at the baseline minus the text height plus 3, matching the
        // drawn text rather than the node.
        renderingData.getNode().setLabelBoundingBox(new Rectangle(lx, ly-renderingData.currentTextHeight()+3, renderingData.currentTextWidth(), renderingData.currentTextHeight()));
        g.setFont(renderingData.font());
        g.setColor(c);
        g.drawString(getLabelText(label), lx, ly);
    }
    
    /**
     * Only numeric labels outside [0.01, 100] are reformatted. In Scientific mode "250" goes
     * through scientificFormat. In Decimal mode "0.005" goes through decimalFormat, while whole
     * numbers such as "1000" are returned unchanged. Values in range and non-numeric text are
     * returned as given.
     */
    public static String getLabelText(String label){
       
        if (VisualizerConstants.notation == VisualizerConstants.LabelNotation.None){
            return label;
        }
        try {
            Double val = null;
            val = Double.parseDouble(label);

            if ( (val > 100.0) || (val < 0.01) ){ 
                   if (VisualizerConstants.notation == VisualizerConstants.LabelNotation.Scientific){
                        return VisualizerConstants.scientificFormat.format(val);
                   } if (VisualizerConstants.notation == VisualizerConstants.LabelNotation.Decimal){
                       if ((val % 1) == 0){ // whole number
                            return label;
                       } else { // floating point
                            return VisualizerConstants.decimalFormat.format(val);
                       }
                   }
                
            }

        } catch (NumberFormatException nfe){
        }
        
        return label;
    }
    
    
    /**
     * Draws the node label.
     * @param g  Graphics
     * @param x  center x location
     * @param y  center y location
     * @param renderingData  Data associated with rendering the node
     * @param c  label color
     * @param rx  x radius of node
     * @param label  the label
     * @param ry  y radius of node

     */
    public  static void paintLabel( Graphics g, int x, int y,
                                    NodeRenderingData renderingData, Color c,
                                    int rx, String label, int ry) {
        // A null controller selects LabelStyle.Default.
        paintLabel(g, x, y, renderingData, c, rx, label, ry, null);
    }

    /**
     * Gets node height
     * @return  node height
     */
    public int getHeight() {
        // With scaled entities the scaled width is used, never below minimumNodeSize (1).
        if (this.getNodeData().getScaleEntities()){
            return Math.max(this.minimumNodeSize, this.getNodeData().getScaledWidth());
        }
        int size = 12;
        if (controller != null){
            size = controller.getSpotNodeSize();
            
        }
        float baseSize = (float) size/ 12.0F;
        
        // A node size other than -1 is a multiplier of the spot size. For example, 1.5 × 12 = 18,
        // truncated and floored at minimumNodeSize.
        double imageHeight = this.node.getNodeSize();
        if ( imageHeight != -1) {
                int h = (int) (imageHeight * size);;
                if (h < this.minimumNodeSize){
                    h = this.minimumNodeSize;
                }

                return  h;

        }
        
        if (controller == null){
            return 11+( node.getSizeOffset() * 10);
        }
        // Each size-offset step adds 10 pixels. For example, spot size 12 with offset 2 gives 32.
        return controller.getSpotNodeSize()+(node.getSizeOffset() * 10);
    }

    /**
     * Gets node width
     * @return node width
     */
    public int getWidth() {
        // Nodes are square, so width always equals height.
        return getHeight();
    }

    public MediumNodeShape getShape(){
        return shape;
    }

    /**
     * Draws node onto the given {@link Graphics} instance.
     * @param g  graphics
     * @param arrCount  count
     * @param label  label
     */
    public void paintInternal(Graphics g, int arrCount, String label) {
        this.paintInternal(g, arrCount, label, getNodeData().drawx(), getNodeData().drawy());
    }
    
    

    /**
     * Draws node onto the given {@link Graphics} instance.
     * @param g  graphics
     * @param arrCount  count
     * @param label  label
     * @param draw  x draw position
     * @param ydraw  y draw position
     */
    public void paintInternal(Graphics g, int arrCount, String label, int draw, int ydraw) {
        final int x = draw;
        final int y = ydraw;
        // These fixed radii only drive label placement; the node's drawn size comes from
        // getHeight.
        final int rx = 7; // initial node radius
        final int ry = rx * 2 + 1;

        String lbl = label;
        if (label == null) {
            lbl = getNodeData().lbl();
        }

        // The ring's box is centered on (x, y) and extends 10 pixels past the node on every side.
        // Width 12 gives a 32×32 box at (x-16, y-16).
        if (getNodeData().drawRing()) {                    // Draw a ring
            final int oversize = 10;
            final int nw = getWidth();
            paintRing(g, x - nw / 2 - oversize, y - nw / 2 - oversize,
                      getNodeData(), super.getPaintBorderColor(),
                      nw + 2 * oversize, nw + 2 * oversize);
        }

        // The draw position is stored before painting, so the node data reflects where this node
        // was last drawn.
        getNodeData().setIx(x);
        getNodeData().setIy(y);
        
        if (controller != null && controller.getLabelStyle() == VisualizerController.LabelStyle.Center){
            paintNode(g, x, y, rx, ry);
        } else {
            paintNode(g, x, y, rx, ry);
        }
        
    }

    /**
     * Gets node type
     * @return  medium
     */
    public String getType() {
        return "medium";
    }
}
