/* Stand-in for Xuggler (com.xuggle.xuggler, video encoder on native ffmpeg codecs; not served): called members only; writes no video, every container refuses to open. */
package com.xuggle.xuggler;
public class IStreamCoder {
    public enum Flags { FLAG_QSCALE }
    public void setNumPicturesInGroupOfPictures(int n) { }
    public void setCodec(ICodec codec) { }
    public void setBitRate(int rate) { }
    public void setBitRateTolerance(int tolerance) { }
    public void setPixelType(IPixelFormat.Type type) { }
    public void setHeight(int height) { }
    public void setWidth(int width) { }
    public void setFlag(Flags flag, boolean value) { }
    public void setGlobalQuality(int quality) { }
    public void setFrameRate(IRational rate) { }
    public void setTimeBase(IRational timeBase) { }
    /**
     * Always fails (-1), and the setters above are ignored, unlike Xuggler.
     */
    public int open(Object options, Object unsetOptions) { return -1; }
    public int encodeVideo(IPacket packet, IVideoPicture picture, int suggestedBufferSize) { return -1; }
    public int close() { return 0; }
}
