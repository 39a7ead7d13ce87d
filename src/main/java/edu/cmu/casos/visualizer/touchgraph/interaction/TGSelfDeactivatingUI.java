/*
 * Holds a self-deactivate flag, true by default, that subclasses and callers can change.
 */
package edu.cmu.casos.visualizer.touchgraph.interaction;

public abstract class TGSelfDeactivatingUI extends TGUserInterface {

    boolean selfDeactivate = true;

    public void setSelfDeactivate(boolean bool) {
        selfDeactivate = bool;
    }
}
