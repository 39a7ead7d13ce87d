package edu.cmu.casos.visualizer.touchgraph.interaction;

/**
 * A mouse mode of the graph canvas: it adds its listeners when activated and removes them when
 * deactivated.
 */
public abstract class TGUserInterface {
    public abstract void activate();

    /**
     * Called on the old mode before the next one is activated.
     */
    public abstract void deactivate();
}
