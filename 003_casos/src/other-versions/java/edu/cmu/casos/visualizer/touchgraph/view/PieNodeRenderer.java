/*
 * Draws a node as a filled circle split into equal pie slices, one per color read from the node
 * when the renderer is built. The diameter comes from the controller's spot size, scaled by the
 * node's own size and size offset, or from the scaled width when entity scaling is on.
 * paintInternal draws an enlarged pie on mouse-over or selection (adding an outline when
 * selected), otherwise a regular pie, then optionally a ring, and stores the drawn center back on
 * the node data.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Color;
import java.awt.Graphics;
import java.util.List;

/**
 * A renderer to display spot nodes that have multiple colors.
 */
public class PieNodeRenderer extends AbstractNodeRenderer {
    private VisualizerController controller;
    /**
     * Minimum size of a node
     */
    private int minimumNodeSize = 6;
    /**
     * Collection of colors to be drawn
     */
    private List<Color> colors;


    public PieNodeRenderer(TGNode node, TouchgraphCanvas tc, String l) {
        super(node, tc, l);

        // With no canvas the shape key, controller and color list are left unset.
        if (tc == null) {
            return;
        }
        // By default pie charts are rendered as a spot node.
        node.setShapeKey("spot");
        controller = tc.getController();

        // Colors to render
        colors = node.getPieNodeColors();
    }

    public int getHeight() {
        return getSpotNodeSize();
    }

    /**
     * A node size of -1 means unset and falls back to the controller's spot size, or 10 without a
     * controller. Otherwise the node size is scaled against a base of 12: node size 24 with
     * controller spot 12 gives 24, and a size offset of 2 then adds 10 for 34.
     */
    private int getSpotNodeSize() {
        int spot;
        if (node.getNodeSize() != -1) {
            spot = (int) (node.getNodeSize() * (controller.getSpotNodeSize() / 12f));
        } else {
            if (controller == null) {
                spot = 10;
            } else {
                spot = controller.getSpotNodeSize();
            }
        }
        spot += node.getSizeOffset() * 5;
        return spot;
    }

    /**
     * With scaling on, the scaled width is used but never below 6 pixels.
     */
    public int getWidth() {
        if (getNodeData().getScaleEntities()) {
            return Math.max(minimumNodeSize, (getNodeData().getScaledWidth()));
        } else {
            return getSpotNodeSize();
        }
    }

    /**
     * Hovered and selected pies are 1.6 times the spot size, e.g. spot 10 gives 16.
     */
    private int getBigNodeSize() {
        if (getNodeData().getScaleEntities()) {
            return getNodeData().getScaledWidth();
        } else {
            return (int) (getSpotNodeSize() * 1.6);
        }
    }

    void paintInternal(Graphics g, int nodeID, String label, int draw_x, int draw_y) {
        int size = getWidth();
        int x = draw_x;
        int y = draw_y;

        TouchgraphCanvas.setLineAntiAliasing(true, g);

        if (getNodeData().mouseOverNode()) {
            drawBigSpotNode(g, x, y);
        } else if (getNodeData().isCurrentlySelected()) {
            drawBigSpotNode(g, x, y);
            drawHighlight(g, x, y, getFontColor());
        } else {
            drawRegularSpotNode(g, x, y, size);
        }

        String displayLabel;
        if (label == null) {
            displayLabel = getNodeData().lbl();
        } else {
            displayLabel = label;
        }

        // The ring's square reaches 10 pixels past the node on every side: size 20 gives a
        // 40-pixel box whose corner is 20 pixels left of and above the center.
        if (getNodeData().drawRing()) {
            int border = 10;
            MediumNodeRenderer.paintRing(g, x - size / 2 - border, y - size / 2 - border, getNodeData(), super.getPaintBorderColor(), size + 2 * border, size + 2 * border);
        }
        getNodeData().setIx(x);
        getNodeData().setIy(y);
    }


    void paintInternal(Graphics g, int nodeID, String l) {
        paintInternal(g, nodeID, l, getNodeData().drawx(), getNodeData().drawy());
    }


    private void drawHighlight(Graphics g, int x, int y, Color color) {
        int side = getBigNodeSize();
        g.setColor(color);
        g.drawOval(x - side / 2, y - side / 2, side, side);

    }

    private void drawRegularSpotNode(Graphics g, int x, int y, int size) {
        // Slice angles use integer division, so 3 colors give 120 degrees each, while 7 give 51
        // each and leave a 3-degree gap. Slices start at 12 o'clock (90 degrees) and the negative
        // extent sweeps them clockwise.
        int arcSize = 360 / colors.size();
        int count = 0;

        for (Color color : colors) {
            g.setColor(color);
            g.fillArc(x - size / 2, y - size / 2, size, size, 90 - arcSize * count, -arcSize);
            count++;
        }
        // An outline is added only when the scaled width exceeds the plain spot size.
        if (size > getSpotNodeSize()) {
            drawHighlight(g, x, y, getPaintBorderColor().darker());
        }

    }


    private void drawBigSpotNode(Graphics g, int x, int y) {
        int bigSize = getBigNodeSize();

        int arcSize = 360 / colors.size();
        int count = 0;

        for (Color color : colors) {
            g.setColor(color);
            g.fillArc(x - bigSize / 2, y - bigSize / 2, bigSize, bigSize, 90 - arcSize * count, -arcSize);
            count++;

        }
    }

    public String getType() {
        return "small";
    }
}
