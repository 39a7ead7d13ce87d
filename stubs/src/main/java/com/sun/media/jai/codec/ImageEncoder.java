// Stand-in for JAI's com.sun.media.jai.codec.ImageEncoder (JAI codecs, not served).
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;

public interface ImageEncoder {
    void encode(RenderedImage image) throws IOException;
}
