/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.event;
import com.bbn.openmap.proj.Projection;
public class ProjectionEvent extends java.util.EventObject {
    private final Projection projection;
    public ProjectionEvent(Object source, Projection p) { super(source); projection = p; }
    public Projection getProjection() { return projection; }
}
