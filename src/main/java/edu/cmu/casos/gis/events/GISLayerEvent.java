/*
 * An event whose source is the GIS file layer that changed, with a type naming which display
 * property changed: outline color, fill color or opacity.
 */
package edu.cmu.casos.gis.events;

import edu.cmu.casos.gis.layers.GISFileLayer;

import java.util.EventObject;

public class GISLayerEvent extends EventObject {

    private EventType eventType;

    public GISLayerEvent(GISFileLayer source, EventType eventType) {
        super(source);
        this.eventType = eventType;
    }

    public EventType getEventType() {
        return eventType;
    }

    public enum EventType {
        OutlineColorChanged,
        FillColorChanged,
        OpacityChanged
    }
}
