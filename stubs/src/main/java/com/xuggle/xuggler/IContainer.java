/* Stand-in for Xuggler (com.xuggle.xuggler, video encoder on native ffmpeg codecs; not served): called members only; writes no video, every container refuses to open. */
package com.xuggle.xuggler;
public class IContainer {
    public enum Type { WRITE }
    public static IContainer make() { return new IContainer(); }
    /** Always fails (-1): no video encoder is available. */
    public int open(String url, Type type, Object format) { System.err.println("No video encoder available: cannot write " + url); return -1; }
    public IStream addNewStream(ICodec codec) { return new IStream(); }
    /**
     * Header, packet and trailer writes all fail with -1 here.
     */
    public int writeHeader() { return -1; }
    public int writePacket(IPacket packet) { return -1; }
    public int writeTrailer() { return -1; }
    public int close() { return 0; }
}
