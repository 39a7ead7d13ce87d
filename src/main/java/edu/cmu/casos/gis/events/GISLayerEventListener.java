/*
 * Callback that receives GISLayerEvent notifications about layer property changes.
 */
package edu.cmu.casos.gis.events;

import java.util.EventListener;

public interface GISLayerEventListener extends EventListener {

    public void LayerEvent(GISLayerEvent event);
}
