/* Stand-in for Xuggler (com.xuggle.xuggler, video encoder on native ffmpeg codecs; not served): called members only; writes no video, every container refuses to open. */
package com.xuggle.xuggler;
public class ICodec {
    public enum Type { CODEC_TYPE_VIDEO }
    /**
     * Always null here; Xuggler returns a codec for the format.
     */
    public static ICodec guessEncodingCodec(Object format, String shortName, String url, String mimeType, Type type) { return null; }
}
