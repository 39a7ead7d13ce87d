/*
 * Renders a node as a filled square in the node's background color, centered on its draw position.
 * getHeight sets the size and getWidth reuses it, so the shape is always square; the
 * three-argument paintInternal forwards to the positioned version with the node's stored draw
 * coordinates. When labels are drawn, painting also records the square's top-left corner in the
 * node data.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Graphics;

public class PixelNodeRenderer extends AbstractNodeRenderer {
    private VisualizerController controller;
    private int minimumNodeSize = 4;

    public PixelNodeRenderer(TGNode node, TouchgraphCanvas tgPanel, String label) {
        super(node, tgPanel, label);
        // Without a panel the controller stays null and no shape key is set, so getHeight falls
        // back to 4 pixels.
        if (tgPanel == null) {
            return;
        }
        this.controller = tgPanel.getController();
        node.setShapeKey("spot");
    }

    @Override
    public int getHeight() {

        double readSize  = node.getNodeSize();
        double size =0;
        if (readSize != -1) {
            // The node size is multiplied by the controller spot size and clamped to at least 4
            // pixels. Without a controller the minimum size is used.
            size = controller == null ? minimumNodeSize : (int) (readSize * controller.getSpotNodeSize());
            if (size < minimumNodeSize) {
                size = minimumNodeSize;
            }
        } else {
            // With entity scaling on, the scaled width is used but kept at least 4, so a scaled
            // width of 2 gives 4.
            if (getNodeData().getScaleEntities() == true) {
                System.out.println(getNodeData().getScaledWidth());
                return Math.max(minimumNodeSize, getNodeData().getScaledWidth());
            } else {
                if (controller == null) {
                    size = 4;
                } else {
                    // One third of the spot size, so a spot size of 12 gives a 4-pixel square.
                    size = controller.getSpotNodeSize() / 3;
                }
            }
        }

        return (int) size;
    }

    @Override
    public String getType() {
        return "pixel";
    }

    @Override
    public int getWidth() {
        return getHeight();
    }

    @Override
    public void paintInternal(Graphics g, int style, String lbl) {
        paintInternal(g, style, lbl, this.getNodeData().drawx(), this.getNodeData().drawy());
    }

    @Override
    public void paintInternal(Graphics g, int style, String lbl, int drawx, int drawy) {
        int size = getWidth();
        // Half the size is subtracted to center the square: drawx 100 and size 10 give x 95.
        int x = drawx - size / 2;
        int y = drawy - size / 2;

        g.setColor(super.getBackgroundColor());
        g.fillRect(x, y, size, size);

        if (getNodeData().drawLabels()) {
            if (lbl == null) {
                getNodeData().lbl();
            }
            // This stores the top-left corner, not the center that the spot renderers store.
            getNodeData().setIx(x);
            getNodeData().setIy(y);
        }
    }
}
