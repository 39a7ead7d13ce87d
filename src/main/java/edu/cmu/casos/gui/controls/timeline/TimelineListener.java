/*
 * Callback interface for receiving DateSelectedEvent notifications.
 */
package edu.cmu.casos.gui.controls.timeline;

import java.util.EventListener;

public interface TimelineListener extends EventListener {
    void dateSelected(DateSelectedEvent evt);
}
