/* Stand-in for Xuggler (com.xuggle.xuggler, video encoder on native ffmpeg codecs; not served): called members only; writes no video, every container refuses to open. */
package com.xuggle.xuggler.video;
public class ConverterFactory {
    /**
     * Always throws here; Xuggler returns a converter.
     */
    public static IConverter createConverter(java.awt.image.BufferedImage image, com.xuggle.xuggler.IPixelFormat.Type type) { throw new UnsupportedOperationException("No video encoder available"); }
}
