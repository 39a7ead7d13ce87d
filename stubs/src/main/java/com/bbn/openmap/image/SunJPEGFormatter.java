/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.image;
public class SunJPEGFormatter extends AbstractImageFormatter {
    public byte[] formatImage(java.awt.image.BufferedImage img) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(img, "jpg", out); } catch (java.io.IOException e) { return null; }
        return out.toByteArray();
    }
}
