/* Stand-in for Xuggler (com.xuggle.xuggler, video encoder on native ffmpeg codecs; not served): called members only; writes no video, every container refuses to open. */
package com.xuggle.xuggler;
public class IRational {
    private final int numerator, denominator;
    private IRational(int numerator, int denominator) { this.numerator = numerator; this.denominator = denominator; }
    public static IRational make(int numerator, int denominator) { return new IRational(numerator, denominator); }
    public int getNumerator() { return numerator; }
    public int getDenominator() { return denominator; }
}
