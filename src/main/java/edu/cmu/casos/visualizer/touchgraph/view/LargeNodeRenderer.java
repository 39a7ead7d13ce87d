/*
 * Draws a graph node in large format as a gradient-filled circle, ellipse, rectangle, rounded
 * rectangle or hexagon, with the label centred inside. The constructor fixes the shape from the
 * node's own large shape or else from its type. getWidth and getHeight then size it from that
 * shape and the current label size. paintInternal measures the label, sets the transparency and
 * gradient, and draws ring, body, edge and selection highlight. It then restores paint and
 * composite and draws the label last. The private draw methods receive the sizes and hexagon
 * points computed in paintInternal.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.touchgraph.RoundGradientPaint;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.geom.Point2D;

/**
 * Draws a node in large format.
 */
public class LargeNodeRenderer extends AbstractNodeRenderer {

    /**
     * Set once in the constructor; it picks the sizing rule and the branch in every draw method.
     */
    private Shape nodeShape;

    public static final Shape SHAPE_DEFAULT = Shape.SHAPE_RECTANGLE;

    public LargeNodeRenderer(final TGNode node, final TouchgraphCanvas cv, final String agentType) {
        super(node, cv, agentType);
        // The node's own shape wins. Otherwise the type name, compared ignoring case, picks it:
        // "task" gives a hexagon and any unlisted type a rectangle. Only this fallback sets the
        // node's shape key.
        final Shape ns = node.getLargeNodeShape();
        if (ns != null) {
            nodeShape = ns;
        } else {
            if (agentType.equalsIgnoreCase("agent")) {
                nodeShape = Shape.SHAPE_CIRCLE;
            } else if (agentType.equalsIgnoreCase("knowledge")) {
                nodeShape = Shape.SHAPE_RECTANGLE;
            } else if (agentType.equalsIgnoreCase("resource")) {
                nodeShape = Shape.SHAPE_ELLIPSE;
            } else if (agentType.equalsIgnoreCase("task")) {
                nodeShape = Shape.SHAPE_HEXAGON;
            } else if (agentType.equalsIgnoreCase("MetaNode")) {
                nodeShape = Shape.SHAPE_CIRCLE;
            } else {
                nodeShape = Shape.SHAPE_RECTANGLE;
            }
            node.setShapeKey(Defaults.getLShapeKey(agentType));
        }

    }

    public Shape getShape() {
        return this.nodeShape;
    }

    /**
     * Returns black in both black-and-white and color mode.
     */
    public Color getFontColor(TouchgraphCanvas cv) {
        if (getNodeData().blackAndWhiteOnly()) {
            return Color.BLACK;
        } else {
            return Color.BLACK;
        }
    }

    /**
     * A circle is fixed at 40 pixels high; other shapes take the text height plus 10 when labels
     * are drawn and 30 otherwise.
     */
    @Override
    public int getHeight() {
        if (nodeShape == Shape.SHAPE_CIRCLE) {
            return 40;
        }
        if (getNodeData().drawLabels()) {
            return getNodeData().currentTextHeight() + 10;
        } else {
            return 30;
        }
    }

    /**
     * A circle is 40 wide; other shapes take the text width plus 12 when labels show (text 60 wide
     * gives 72) and 30 otherwise.
     */
    @Override
    public int getWidth() {
        if (nodeShape == Shape.SHAPE_CIRCLE) {
            return 40;
        }

        if (getNodeData().drawLabels() && nodeShape != Shape.SHAPE_CIRCLE) {
            return getNodeData().currentTextWidth() + 12;
        } else {
            return 30;
        }
    }

    @Override
    public void paintInternal(Graphics g, int draft, String label) {
        paintInternal(g, draft, label, getNodeData().drawx(), getNodeData().drawy());
    }

    @Override
    void paintInternal(Graphics g, int draft, String label, int xPos, int yPos) {
    	int x= xPos;
    	int y = yPos;
        // Measures the node's own label with the current font metrics and stores the size on the
        // node data, where getHeight, getWidth and drawLabel read it afterwards.
        getNodeData().currentTextWidth = g.getFontMetrics().stringWidth(getNodeData().lbl());
        getNodeData().currentTextHeight = g.getFontMetrics().getHeight();

        // Nodes are 60% opaque and 80% under the mouse. Grayscale is checked last, so it always
        // forces full opacity.
        float nodeAlphaLevel = 0.6f;
        if (getNodeData().mouseOverNode()) {
            nodeAlphaLevel = 0.8f;
        }
        if (getNodeData().grayScale()) {
            nodeAlphaLevel = 1.0f;
        }
        final Graphics2D g2 = (Graphics2D) g;

        // Saved so the caller's composite can be put back before the label is drawn.
        final Composite c = g2.getComposite();
        if (getNodeData().transparencyEffectsEnabled() && !getNodeData().blackAndWhiteOnly()) {
            g2.setComposite(makeComposite(nodeAlphaLevel));
        }


        if (node.getTgPanel() != null) {
            g2.setFont(getNodeData().font());
        }
        int x1 = x;
        int y1 = y;
        int height = getHeight();
        int width = getWidth();
        // The radius comes from the height before padding; ellipses then grow by 4 in height and 6
        // in width.
        int radius = height / 2;
        if (nodeShape == Shape.SHAPE_ELLIPSE) {
            height += 4;
            width += 6;
        }
        final Color nodeColor = getBackgroundColor();
        final Paint oldPaint = g2.getPaint();

        // A node marked for removal takes the smaller of the alpha above and massfade, so fading
        // can only make it more transparent.
        if (getNodeData().markedForRemoval() && getNodeData().transparencyEffectsEnabled()) {
            float nodealph = Math.min(nodeAlphaLevel, new Float(getNodeData().massfade()).floatValue());
            if (!getNodeData().blackAndWhiteOnly()) {
                g2.setComposite(makeComposite(nodealph));
            }
        }
        Paint nodePaint;
        Color midColor;
        // Under the mouse the gradient starts from a brighter color. In both branches it runs from
        // midColor to that color darkened twice, or to the same color in grayscale, anchored a
        // quarter width left of and half the height above (x1, y1).
        if ( getNodeData().mouseOverNode() ) {
            midColor = new Color(nodeColor.brighter().getRed(), nodeColor.brighter().getGreen(), nodeColor.brighter().getBlue(), 255).brighter();
            final Color brighter = new Color(midColor.getRed(), midColor.getGreen(), midColor.getBlue(), 255 );
            final Color darker;
            if (getNodeData().grayScale()) {
                darker = brighter;
            } else {
                darker = brighter.darker().darker();
            }
            nodePaint = new RoundGradientPaint( x1 - width/4 ,y1 - height/2, midColor,
                    new Point2D.Double( width/2, height), darker );
        } else {
            midColor = new Color(nodeColor.getRed(), nodeColor.getGreen(), nodeColor.getBlue(), 255 ).brighter();
            final Color brighter = new Color(midColor.getRed(), midColor.getGreen(), midColor.getBlue(), 255 );
            final Color darker;
            if (getNodeData().grayScale()) {
                darker = brighter;
            } else {
                darker = brighter.darker().darker();
            }
            nodePaint = new RoundGradientPaint( x1 - width/4, y1 - height/2, midColor,
                    new Point2D.Double( width/2, height), darker );
        }

        g2.setPaint(nodePaint);
        // Black-and-white mode drops the gradient for a flat midColor.
        if (getNodeData().blackAndWhiteOnly()) {
            g2.setPaint(oldPaint);
            g2.setColor(midColor);
        }


        Stroke saveStroke;
        int d = 0;

        // The hexagon's flat top and bottom run from x1 - width/2 + 6 to x1 + width/2 - 6, with
        // side points 12 pixels further out. With x1 = 100 and width 72, the edges span 70 to 130
        // and the points sit at 58 and 142. Its top and bottom lie 2 pixels beyond half the
        // height.
        int arrowWidth = 12;
        int hiboffset = arrowWidth / 2;
        int shift = 2;

        //shift for arrow base and construct arrow
        int arrowShift = width / 2;
        int[] xCoOrd = {x1 + hiboffset - arrowShift, x1 + hiboffset - arrowShift - arrowWidth, x1 + hiboffset - arrowShift, x1 - hiboffset + arrowShift, x1 - hiboffset + arrowShift + arrowWidth, x1 - hiboffset + arrowShift};
        int[] yCoOrd = {y1 + height / 2 + shift, y1, y1 - height / 2 - shift, y1 - height / 2 - shift, y1, y1 + height / 2 + shift};

        // The ring uses the unpadded size and extends 10 pixels beyond it on every side.
        if (getNodeData().drawRing()) {
            int ringOffset = 10;
            int ringWidth = getWidth();
            int ringHeight = getHeight();
            MediumNodeRenderer.paintRing(g, x1 - ringWidth / 2 - ringOffset, y1 - ringHeight / 2 - ringOffset, getNodeData(), super.getPaintBorderColor(), ringWidth + 2 * ringOffset, ringHeight + 2 * ringOffset);
        }
        // Body, edge and highlight are drawn in that order so each outline lies over the fill.
        drawNodeBody(g2, x1, y1, width, height, radius, d, arrowShift, xCoOrd, yCoOrd);

        // Only a selected node has its stroke changed by the edge and highlight, so only then is
        // this saved stroke put back.
        saveStroke = g2.getStroke();

        drawNodeEdge(g2, x1, y1, width, height, radius, arrowShift, xCoOrd, yCoOrd);

        drawNodeSelectionHighlight(g2, x1, y1, width, height, radius, arrowShift, xCoOrd, yCoOrd);

        if (getNodeData().isCurrentlySelected()) {
            g2.setStroke(saveStroke);
        }

        // Paint and the saved composite are restored before the label, so the text is drawn with
        // the caller's composite instead of the node's alpha.
        g2.setPaint(oldPaint);

        //reset previous composite
        g2.setComposite(c);

        if (getNodeData().drawLabels()) {
            drawLabel(g, g2, x1, y1, label);
        }
    }


    /**
     * The label takes the renderer's font color. In grayscale it is black when the node color's
     * weighted brightness exceeds 128 and white otherwise; pure red gives 0.30 * 255 = 76, so
     * white.
     */
    private void drawLabel(Graphics g, Graphics2D g2, int x, int y, String label) {
        final double colorBrightness = Math.pow(getBackgroundColor().getRed() / 256.0, 2.0)
                + Math.pow(getBackgroundColor().getGreen() / 256.0, 2.0)
                + Math.pow(getBackgroundColor().getBlue() / 256.0, 2.0);

        Color l_color = Color.white;
        if (colorBrightness > 0.5) {
            l_color = Color.black;
        } else {
            l_color = Color.white;
        }
        // use the set font color
        l_color = super.getFontColor();
        if (getNodeData().grayScale()) {
            // compute brightness and set color to make it readable
            final Color bg_color = node.getColor();
            final int brightness = (int) (
                    0.30 * bg_color.getRed() + 0.59 * bg_color.getGreen() + 0.11 * bg_color.getBlue());
            if (brightness > 128) {
                l_color = Color.black;
            } else {
                l_color = Color.white;
            }
        }
        g2.setColor(l_color);
        // The font comes from the panel's controller; without a panel the current font stays, as
        // with the guarded setFont in paintInternal.
        if (node.getTgPanel() != null) {
            g.setFont(node.tgPanel.getController().font);
        }
        FontMetrics metrics = g.getFontMetrics();
        final String label1;
        if (label == null) {
            label1 = getNodeData().lbl();
        } else {
            label1 = label;
        }
        // Horizontal centring uses the width stored in paintInternal, which was measured from the
        // node's own label.
        g.drawString(label1,
                x - getNodeData().currentTextWidth() / 2,
                y + (metrics.getAscent() - metrics.getDescent()) / 2); // vertical centering
    }


    /**
     * Draw a highlight around the node to show that it has been selected by the user.
     */
    private void drawNodeSelectionHighlight(final Graphics2D g2, final int x1, final int y1, final int width, final int height, final int radius, final int d, final int[] xCoOrd, final int[] yCoOrd) {
        // Acts only on a selected node, drawing a 2-pixel black outline over the 4-pixel white one
        // from drawNodeEdge. paintInternal passes arrowShift, half the width, as d, so x1 - d is
        // the left side, and for a circle y1 - d is the top.
        if (getNodeData().isCurrentlySelected()) {
            g2.setStroke(new BasicStroke(2.0f));
            g2.setColor(Color.black);
            if (nodeShape == Shape.SHAPE_ROUNDRECT) {
                g2.drawRoundRect(x1 - d, y1 - height / 2, width, height, radius, radius);
            } else if (nodeShape == Shape.SHAPE_ELLIPSE) {
                trace.out("draw oval");
                g2.drawOval(x1 - d, y1 - height / 2, width, height);
            } else if (nodeShape == Shape.SHAPE_CIRCLE) {
                g2.drawOval(x1 - d, y1 - d, width, width);
            } else if (nodeShape == Shape.SHAPE_HEXAGON) {
                g2.drawPolygon(xCoOrd, yCoOrd, xCoOrd.length);
            } else {
                g2.drawRect(x1 - d, y1 - height / 2, width, height);
            }
        }
    }


    /**
     * Draw the edge around the node to ensure that it is visibly delimited from the background.
     */
    private void drawNodeEdge(Graphics2D g2, int x1, int y1, int width, int height, int radius, int d, int[] xCoOrd, int[] yCoOrd) {
        // Uses the border color normally. A selected node gets a 4-pixel white outline, and that
        // stroke stays on g2 for the highlight to draw over.
        g2.setColor(getPaintBorderColor());
        if (getNodeData().isCurrentlySelected()) {
            g2.setColor(Color.white);
            g2.setStroke(new BasicStroke(4.0f));
        }
        if (nodeShape == Shape.SHAPE_ROUNDRECT) {
            g2.drawRoundRect(x1 - d, y1 - height / 2, width, height, radius, radius);
        } else if (nodeShape == Shape.SHAPE_ELLIPSE) {
            g2.drawOval(x1 - d, y1 - height / 2, width, height);
        } else if (nodeShape == Shape.SHAPE_CIRCLE) {
            g2.drawOval(x1 - d, y1 - d, width, width);
        } else if (nodeShape == Shape.SHAPE_HEXAGON) {
            g2.drawPolygon(xCoOrd, yCoOrd, xCoOrd.length);
        } else {
            g2.drawRect(x1 - d, y1 - height / 2, width, height);
        }
    }


    /**
     * Fill the body of the node with the current paint.
     */
    private void drawNodeBody(Graphics2D g2, int x1, int y1, int width, int height, int radius, int d, int arrowShift, int[] xCoOrd, int[] yCoOrd) {
        // The left side is x1 - arrowShift and the top is half the height above y1, which centres
        // the shape on the node point. d is 0 from paintInternal, and the circle uses the width
        // for both sides.
        final int width_offset = 0;
        if (nodeShape == Shape.SHAPE_ROUNDRECT) {
            g2.fillRoundRect(x1 - arrowShift + d, y1 - height / 2 + d, width - width_offset, height - width_offset, radius, radius);
        } else if (nodeShape == Shape.SHAPE_ELLIPSE) {
            g2.fillOval(x1 - arrowShift + d, y1 - height / 2 + d, width - width_offset, height - width_offset);
        } else if (nodeShape == Shape.SHAPE_CIRCLE) {
            g2.fillOval(x1 - arrowShift + d, y1 - arrowShift + d, width - width_offset, width - width_offset);
        } else if (nodeShape == Shape.SHAPE_HEXAGON) {
            g2.fillPolygon(xCoOrd, yCoOrd, xCoOrd.length);
        } else {
            g2.fillRect(x1 - arrowShift + d, y1 - height / 2 + d, width - width_offset, height - width_offset);
        }
    }


    @Override
    public String getType() {
        return "large";
    }

    /**
     * SRC_OVER blends the node over what is already drawn, at the given alpha.
     */
    public Composite makeComposite(float alpha) {
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                alpha);
    }

    public enum Shape {SHAPE_ELLIPSE, SHAPE_CIRCLE, SHAPE_RECTANGLE, SHAPE_ROUNDRECT, SHAPE_HEXAGON}

    ;
}
