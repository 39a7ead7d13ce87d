/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics.util;
public class ArcCalc {
    protected final double arcAngle; protected final boolean arcUp;
    public ArcCalc(double arcAngle, boolean arcUp) { this.arcAngle = arcAngle; this.arcUp = arcUp; }
}
