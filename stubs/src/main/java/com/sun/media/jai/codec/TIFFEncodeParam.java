// Stand-in for JAI's com.sun.media.jai.codec.TIFFEncodeParam (JAI codecs, not served): the TIFF
// options the callers set, read by ImageCodec's javax.imageio encoder.
package com.sun.media.jai.codec;

public class TIFFEncodeParam implements ImageEncodeParam {
    public static final int COMPRESSION_NONE = 1;

    private int compression = COMPRESSION_NONE;
    private TIFFField[] extraFields;

    /**
     * Stored only; the stub encoder never reads it, unlike JAI.
     */
    public void setCompression(int compression) {
        this.compression = compression;
    }

    public int getCompression() {
        return compression;
    }

    public void setExtraFields(TIFFField[] extraFields) {
        this.extraFields = extraFields;
    }

    public TIFFField[] getExtraFields() {
        return extraFields;
    }
}
