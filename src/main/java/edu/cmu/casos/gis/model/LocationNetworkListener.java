package edu.cmu.casos.gis.model;

import java.util.EventListener;

/**
 * A listener that gets notified when a LocationNetwork changes.
 */
public interface LocationNetworkListener extends EventListener {
    void networkChanged(LocationNetworkEvent e);
}
