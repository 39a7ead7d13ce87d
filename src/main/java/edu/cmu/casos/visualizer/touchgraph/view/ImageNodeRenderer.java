/*
 * Draws a graph node as a picture centred on its position, with an optional label and a selection
 * border. The picture's size comes from getMaxDimension, which either follows the node's scaled
 * width or adds a size adjustment, derived from node size, spot-size preference and size offset,
 * to a base of 30. A full-size copy of the node's original image is kept, and a scaled version is
 * cached in image. That version is rebuilt from the original only when the computed dimension
 * changes between paints.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;

/**
 * This class extends the AbstractNodeRenderer class. It extends the Abstract Node Render to render images on nodes.
 */
public class ImageNodeRenderer extends AbstractNodeRenderer {
    private BufferedImage image, originalImage;
    private VisualizerController controller = null;
    /**
     * Zero until the first paint, so the first paint with any nonzero dimension triggers a
     * rescale.
     */
    private int previousMaxDimension = 0;
    private int minimumNodeSize = 5;

    public ImageNodeRenderer(TGNode tgNode, TouchgraphCanvas tgPanel, String componentName) {
        super(tgNode, tgPanel, componentName);
        if (tgPanel != null)
            controller = tgPanel.getController();
        else
            controller = null;
        originalImage = tgNode.getOriginalImage();
        // Nodes without an original image leave image null, and paintNode then draws nothing for
        // them.
        if (originalImage != null)
            image = originalImage.getSubimage(0, 0, originalImage.getWidth(), originalImage.getHeight());
    }


    @Override
    public int getWidth() {
        return getMaxDimension();
    }

    @Override
    public int getHeight() {
        return getMaxDimension();
    }


    /**
     * Width and height both return this value, so the node's bounds are always square.
     */
    public int getMaxDimension() {
        int maxdim = 0;
        if (getNodeData().getScaleEntities()) {
            // The minimum of 5 keeps very small scaled nodes visible.
            maxdim = Math.max(minimumNodeSize, getNodeData().getScaledWidth()+10);
        } else {
            int spotNodeSize = 30;
            spotNodeSize += getExtraSize();
            return spotNodeSize;
        }
        return maxdim;
    }

    /**
     * Example: node size -1 with no controller gives 11, a difference of 0 and a factor of 1, so a
     * size offset of 2 yields 10 and a spot node size of 40. With a controller spot size of 18,
     * the difference is 7 and the factor is 1.5, so the result is 10 after truncating 10.5.
     */
    private int getExtraSize() {
        int nodeSize = (int)node.getNodeSize();
        if (nodeSize == -1) {
            //Fall back to the default size when there is no controller
            if (controller == null) {
                nodeSize = 11;
            } else {
                //Otherwise use the controller's spot node size
                nodeSize = controller.getSpotNodeSize();
            }
        }
        int difference = nodeSize-11;
        //Set a factor considering the difference of the spot size preference
        float spotSize = 12;
        if (controller != null)
            spotSize = controller.getSpotNodeSize();
        float factor = spotSize/12;

        //Get extra size
        int extraSize = (int)(difference*factor);

        //Add the size offset
        extraSize += node.getSizeOffset()*5;

        return extraSize;
    }

    public BufferedImage scaleImage(BufferedImage input) {
        //designed to scale an image so that its largest dimension fits into the maxdim value.
        int inputWidth = input.getWidth();
        int inputHeight = input.getHeight();
        double scalefactor;

        // The longer side is fitted to the maximum dimension, so a 200x100 image with a dimension
        // of 40 scales by 0.2 to 40x20.
        if (inputWidth > inputHeight)
            scalefactor = (double) getWidth() / (double) inputWidth;
        else
            scalefactor = (double) getHeight() / (double) inputHeight;

        // A zero factor from a zero dimension would produce an empty transform result, so 0.1 is
        // used instead.
        if (scalefactor == 0) scalefactor = .1;
        AffineTransform tx = new AffineTransform();
        tx.scale(scalefactor, scalefactor);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
        return op.filter(input, null);
    }

    public BufferedImage getImage() {
        return image;
    }


    public void paintInternal(Graphics g, int labelpos, String label) {
        paintInternal(g, labelpos, label, getNodeData().drawx(), getNodeData().drawy());
    }

    public void paintInternal(Graphics g, int labelpos, String label, int xpos, int ypos) {
        int circleRadius = 7;
        int circleDiameter = circleRadius * 2 + 1;
        String labelText;
        if (label == null) {
            labelText = getNodeData().lbl();
        } else {
            labelText = label;
        }

        // The label is painted before the picture, so the picture covers any overlap.
        if (getNodeData().drawLabels())
            MediumNodeRenderer.paintLabel(g, xpos, ypos, getNodeData(), super.getFontColor(), labelpos, labelText, getWidth(), controller);

        paintNode(g, xpos, ypos, circleRadius, circleDiameter);
    }


    private void paintNode(Graphics g, int xpos, int ypos, int circleRadius, int circleDiameter) {
        Graphics2D g2 = (Graphics2D) g;

        if (image != null) {
            int max_dim = getMaxDimension();
            //if we need to resize
            if (max_dim != previousMaxDimension) {
                previousMaxDimension = max_dim;
                // Each rescale starts from the original image, so repeated resizes do not compound
                // the quality loss of earlier scalings.
                image = originalImage.getSubimage(0, 0, originalImage.getWidth(), originalImage.getHeight());
                image = scaleImage(image);
            }

            int imgwidth = image.getWidth();
            int imgheight = image.getHeight();

            int xrender = xpos - imgwidth / 2;
            int yrender = ypos - imgheight / 2;
            //draw a highlight for an image
            if (getNodeData().isCurrentlySelected()) drawHighlight(g, xrender, yrender);
            g2.drawImage(image, xrender, yrender, null);
        }
    }

    private void drawHighlight(Graphics g, int xrender, int yrender) {
        int imgwidth = image.getWidth();
        int imgheight = image.getHeight();
        g.setColor(getFontColor());
        g.fillRect(xrender - 2, yrender - 2, imgwidth + 4, imgheight + 4);
    }

    public String getType() {
        return "image";
    }
}
