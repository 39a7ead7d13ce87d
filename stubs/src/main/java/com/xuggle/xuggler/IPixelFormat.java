/* Stand-in for Xuggler (com.xuggle.xuggler, video encoder on native ffmpeg codecs; not served): called members only; writes no video, every container refuses to open. */
package com.xuggle.xuggler;
public class IPixelFormat {
    public enum Type { YUV420P }
}
