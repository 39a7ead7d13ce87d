/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.image;
import java.awt.image.BufferedImage;
public abstract class AbstractImageFormatter {
    private BufferedImage bufferedImage;
    /** Draws the map into an image of the given size and returns it in this formatter's format. */
    public byte[] getImageFromMapBean(com.bbn.openmap.MapBean map, int width, int height) {
        bufferedImage = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = bufferedImage.createGraphics(); map.paint(g); g.dispose();
        return formatImage(bufferedImage);
    }
    /** The image last drawn by getImageFromMapBean. */
    public BufferedImage getBufferedImage() { return bufferedImage; }
    public abstract byte[] formatImage(BufferedImage img);
}
