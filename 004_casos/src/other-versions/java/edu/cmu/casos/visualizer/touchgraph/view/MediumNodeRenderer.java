/*
 * Draws a graph node in medium format by handing the shape to a MediumNodeShape and placing the
 * label beside, above, below or over it. The shape is chosen in the constructor and chosen again
 * on every paint: the node's own medium shape wins, otherwise a default for the node type is used,
 * sized from getHeight. paintInternal draws an optional ring first, then the shape, then the
 * label, so the label ends up on top. paintRing and paintLabel are static so LargeNodeRenderer can
 * share them, and paintLabel also stores the label's bounding box on the node.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.MediumNodeShape;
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
 * Draws a node in medium format.
 *
 */

public class MediumNodeRenderer extends AbstractNodeRenderer {

    /**
     * Shape that drawShape paints; paintNode replaces it before each draw.
     */
    private MediumNodeShape shape;
    /**
     * Null when no canvas was given; getHeight and paintLabel then fall back to default sizes and
     * the Default label style.
     */
    private VisualizerController controller;
    private TGNode node;
    String nodeType;
    /**
     * Floor on the height returned while entity scaling is on, so a scaled width of 0 still yields
     * 1.
     */
    private int minimumNodeSize = 1;

    /**
     * The fallback shape here is built with a size delta of 0; paintNode rebuilds it from the real
     * height. The node's shape key is set only when the node has no medium shape of its own.
     */
    public MediumNodeRenderer(final TGNode node, final TouchgraphCanvas cv, final String agentType) {
        super(node, cv, agentType);
        if (cv != null) {
            this.controller = cv.getController();
        }
        this.node = node;
        this.nodeType = agentType;
        final MediumNodeShape ns = node.getMediumNodeShape();
        if (ns != null) {
            shape = ns;
        } else {
            shape = Defaults.getShapeForType(agentType, 0);
            node.setShapeKey(Defaults.getMShapeKey(agentType));
        }
    }

    /**
     * Treats the node as an agent.
     */
    public MediumNodeRenderer(final TGNode node, final TouchgraphCanvas cv) {
        this(node, cv, "agent");
    }

    /**
     * Reads the node's medium shape again on each call, so a shape set after construction takes
     * effect. Without one, the delta given to Defaults is the height minus 11: a height of 15
     * gives 4, and the default height of 11 gives 0.
     */
    private void paintNode(Graphics g, int x, int y, int s, int d) {
        final MediumNodeShape ns = node.getMediumNodeShape();
        if (ns != null) {
            shape = ns;
        } else {
            final int delta = getHeight() - 11;
            shape = Defaults.getShapeForType(nodeType, delta);
            node.setShapeKey(Defaults.getMShapeKey(nodeType));
        }
        drawShape(g, x, y, s, d);
    }

    /**
     * Passes the background and border colors and the selection flag, leaving the fill, outline
     * and selection look to the shape.
     */
    private void drawShape(Graphics g, int x, int y, int s, int d) {
        Graphics2D g2 = (Graphics2D) g;
        shape.draw(g2, x, y, getBackgroundColor(), getPaintBorderColor(), getNodeData().isCurrentlySelected());
    }


    /**
     * Saves stroke, color and paint, draws a full 360-degree arc 3 pixels wide inside the dia_x by
     * dia_y box whose corner is (x, y), then restores all three so later drawing is unaffected.
     */
    public static void paintRing(Graphics g, int x, int y, NodeRenderingData nrd, Color color, int dia_x, int dia_y) {
        Graphics2D g2 = (Graphics2D) g;
        Stroke ost = g2.getStroke();
        Color ocl = g2.getColor();
        Paint op = g2.getPaint();

        g2.setColor(color);
        g2.setStroke(new BasicStroke(3f));
        g2.drawArc(x, y, dia_x, dia_y, 0, 360);

        g2.setStroke(ost);
        g2.setColor(ocl);
        g2.setPaint(op);
    }

    // There's got to be a more elegant way to do this
    public static void paintLabel(Graphics g, int x, int y, NodeRenderingData nrd, Color fc, int dia_x, String label, int nodeWidth, VisualizerController controller)
    {
        // x and y are the node centre. xoffset is half the node width plus 3; for example, a width
        // of 11 gives 5 + 3 = 8.
        int label_x = 0;
        int label_y = 0;
        g.setFont(nrd.font());
        int xoffset = (nodeWidth / 2) + 3;

        VisualizerController.LabelStyle style = VisualizerController.LabelStyle.Default;
        if (controller != null) {
            style = controller.getLabelStyle();
        }

        // Default puts the label right of the node when x exceeds half of dia_x and left of it
        // otherwise. With x = 100, dia_x = 150 and xoffset 8, 100 > 75, so the text starts at 100
        // + 8 + 4 = 112.
        if (style == VisualizerController.LabelStyle.Default)
        {
            if (x > dia_x / 2) {
                label_x = x + xoffset + 4;
                label_y = y;
            } else {
                // Left placement ends the text xoffset pixels left of the centre, so it needs the
                // current text width from nrd.
                label_x = x - nrd.currentTextWidth() - xoffset;
                label_y = y;
            }
        }
        else if (style == VisualizerController.LabelStyle.Right)
        {
            label_x = x + xoffset + 4;
            label_y = y;
        }
        else if (style == VisualizerController.LabelStyle.Left)
        {
            label_x = x - nrd.currentTextWidth() - xoffset;
            label_y = y;
        }
        else if (style == VisualizerController.LabelStyle.Top)
        {
            // Top centres the text horizontally and puts its baseline xoffset above the node
            // centre.
            label_x = x - nrd.currentTextWidth()/2;
            label_y = y - xoffset;
        }
        else if (style == VisualizerController.LabelStyle.Bottom)
        {
            label_x = x - nrd.currentTextWidth()/2;
            // Bottom puts the baseline 1.5 times xoffset below the centre, truncated: an xoffset
            // of 8 gives y + 12.
            label_y = (int) (y + xoffset*1.5);
        }
        else if (style == VisualizerController.LabelStyle.Center)
        {
            label_x = x - nrd.currentTextWidth()/2;
            label_y = y + xoffset/2;
        }


        // A stuck isolate always gets its label just right of the node, whatever the style.
        if(nrd.isStuckIsolate()){
            label_x = x + xoffset;
            label_y = y;
        }

        // The stored box spans the current text width and height; its top is the baseline minus
        // the text height plus 3.
        nrd.getNode().setLabelBoundingBox(new Rectangle(label_x, label_y-nrd.currentTextHeight()+3, nrd.currentTextWidth(), nrd.currentTextHeight()));

        g.setColor(fc);
        g.drawString(label, label_x, label_y);
    }
    /**
     * With no controller the label always uses the Default style.
     */
    public static void paintLabel(Graphics g, int x, int y, NodeRenderingData nrd, Color fc, int dia_x, String label, int nodeWidth)
    {
        paintLabel(g, x, y, nrd, fc, dia_x, label, nodeWidth, null);
    }

    /**
     * With scaling on, the scaled width serves as the height, never below minimumNodeSize.
     */
    public int getHeight() {

        if (getNodeData().getScaleEntities()) {
            // with scaling, return the size we got
            return Math.max(minimumNodeSize, getNodeData().getScaledWidth());
        }

        // without a controller, fall back to the default spot size of 11
        float scale = (controller != null ? controller.getSpotNodeSize() : 11) / 12.0f;
        // A node size other than -1 is multiplied by spot size / 12, and each size-offset step
        // adds 10 pixels: size 24, spot size 18 and offset 1 give 24 * 1.5 + 10 = 46.
        int node_size = node.getNodeSize();
        if (node_size != -1) {
            return (int)(node_size*scale) + node.getSizeOffset()*10;
        }
        // With a node size of -1 the spot size is used directly, or 11 when there is no
        // controller.
        if (controller == null) {
            return 11 + node.getSizeOffset()*10;
        }

        return controller.getSpotNodeSize()+node.getSizeOffset()*10;
    }

    /**
     * Nodes are square, so the width equals the height.
     */
    public int getWidth() {
        return getHeight();

    }

    public MediumNodeShape getShape() {
        return shape;
    }


    /**
     * Draws at the node's current draw position.
     */
    @Override
    public void paintInternal(Graphics draft, int textHeight, String label) {
        paintInternal(draft, textHeight, label, getNodeData().drawx(), getNodeData().drawy());
    }

    @Override
    public void paintInternal(Graphics g, int draft, String label, int xPos, int yPos) {
        int x = xPos;
        int y = yPos;
        int size = 7;
        int diameter = 2 * size + 1;

        // select the label to write; if param is empty, use the node label
        String labelToWrite;
        if (label == null) {
            labelToWrite = getNodeData().lbl();
        } else {
            labelToWrite = label;
        }
        // The ring box extends 10 pixels past the node on every side and is centred on (x, y): a
        // width of 11 gives a 31-pixel box with its corner at (x - 15, y - 15).
        if (getNodeData().drawRing()) {
            int dia_offset = 10;
            int nodediameter = getWidth();
            MediumNodeRenderer.paintRing(g, x - nodediameter/2 - dia_offset, y - nodediameter/2 - dia_offset, getNodeData(),
                    super.getPaintBorderColor(), nodediameter + 2*dia_offset, nodediameter + 2*dia_offset);
        }


        // Center and all other styles take the same steps, shape first and then the label over it,
        // with draft passed as paintLabel's dia_x.
        if (controller != null && controller.getLabelStyle() == VisualizerController.LabelStyle.Center) {
            paintNode(g, x, y, size, diameter);
            if (getNodeData().drawLabels())
            {
                paintLabel(g, x, y, getNodeData(), getFontColor(), draft, labelToWrite, getWidth(), controller);
            }
        } else  {
            paintNode(g, x,y,size, diameter);

            if (getNodeData().drawLabels())
            {
                paintLabel(g, x, y, getNodeData(), getFontColor(), draft, labelToWrite, getWidth(), controller );
            }
        }
    }

    public String getType() {
        return "medium";
    }

}
