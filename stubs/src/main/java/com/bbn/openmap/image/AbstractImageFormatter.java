/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.image;
public abstract class AbstractImageFormatter {
    public byte[] getImageFromMapBean(com.bbn.openmap.MapBean map) {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, map.getWidth()), Math.max(1, map.getHeight()), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics(); map.paint(g); g.dispose();
        return formatImage(img);
    }
    public abstract byte[] formatImage(java.awt.image.BufferedImage img);
}
