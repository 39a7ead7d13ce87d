/* Stand-in for OpenMap (com.bbn.openmap, map renderer; not served): called members only, plain Swing. */
package com.bbn.openmap.event;
public interface ProjectionListener extends java.util.EventListener {
    void projectionChanged(ProjectionEvent e);
}
