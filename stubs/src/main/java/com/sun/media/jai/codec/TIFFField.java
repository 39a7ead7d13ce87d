// Stand-in for JAI's com.sun.media.jai.codec.TIFFField (JAI codecs, not served): one TIFF tag and
// its value, handed on to javax.imageio.plugins.tiff.TIFFField when the image is written.
package com.sun.media.jai.codec;

public class TIFFField {
    public static final int TIFF_RATIONAL = 5;

    final int tag;
    final int type;
    final int count;
    final Object data;

    public TIFFField(int tag, int type, int count, Object data) {
        this.tag = tag;
        this.type = type;
        this.count = count;
        this.data = data;
    }
}
