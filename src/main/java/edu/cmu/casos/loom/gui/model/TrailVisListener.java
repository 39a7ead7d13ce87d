/*
 * Callback for trail models' visibility and color change events.
 */
package edu.cmu.casos.loom.gui.model;

public interface TrailVisListener {
    public void trailVisChanged(TrailVisModel.TrailVisEvent event);
}
