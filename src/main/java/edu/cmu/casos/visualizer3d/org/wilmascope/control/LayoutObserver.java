package edu.cmu.casos.visualizer3d.org.wilmascope.control;

import java.util.Observer;

/**
 * Watches the layout of a GraphControl: told after every layout step, and with LAYOUT_FINISHED
 * once the layout has settled.
 */
public interface LayoutObserver extends Observer {
    /**
     * Passed as the update argument and compared by identity; other steps pass null.
     */
    public static final Object LAYOUT_FINISHED = "layout finished";
}
