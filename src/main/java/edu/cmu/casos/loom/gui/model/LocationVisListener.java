/*
 * Callback for location models' visibility and color change events.
 */
package edu.cmu.casos.loom.gui.model;

public interface LocationVisListener {
    public void locationVisChanged(LocationVisModel.LocationVisEvent event);
}
