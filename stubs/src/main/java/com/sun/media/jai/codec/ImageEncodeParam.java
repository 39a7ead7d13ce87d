// Stand-in for JAI's com.sun.media.jai.codec.ImageEncodeParam (JAI codecs, not served).
package com.sun.media.jai.codec;

public interface ImageEncodeParam {
}
