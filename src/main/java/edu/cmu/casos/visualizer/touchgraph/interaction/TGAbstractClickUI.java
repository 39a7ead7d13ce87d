package edu.cmu.casos.visualizer.touchgraph.interaction;

import java.awt.event.MouseEvent;

/**
 * A mouse mode that acts on a single click.
 */
public abstract class TGAbstractClickUI extends TGUserInterface {
    /**
     * These do nothing, so a click mode adds no listeners through this class.
     */
    public void activate() {
    }

    public void deactivate() {
    }

    public abstract void mouseClicked(MouseEvent e);
}
