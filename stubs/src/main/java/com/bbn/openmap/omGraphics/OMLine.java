/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.omGraphics;
import com.bbn.openmap.omGraphics.util.ArcCalc;
import com.bbn.openmap.proj.Projection;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
public class OMLine extends OMGraphic {
    protected double[] ll; protected int lineType; protected ArcCalc arc; protected OMArrowHead arrowHead;
    public OMLine(double lat1, double lon1, double lat2, double lon2, int lineType) { ll = new double[] {lat1, lon1, lat2, lon2}; this.lineType = lineType; }
    public double[] getLL() { return ll; }
    public void setArc(ArcCalc arc) { this.arc = arc; }
    public void addArrowHead(int directionType, int location, int tipWidth, int arrowLength) { arrowHead = new OMArrowHead(); }
    public void setArrowHead(OMArrowHead arrowHead) { this.arrowHead = arrowHead; }
    /**
     * Always straight here; OpenMap curves rhumb and great-circle lines and arcs.
     */
    public boolean generate(Projection p) {
        if (p == null) return false; // no map yet: the layer generates again when the projection arrives
        Point2D a = p.forward(ll[0], ll[1]), b = p.forward(ll[2], ll[3]);
        shape = new Line2D.Double(a, b);
        return true;
    }
}
