/*
 * Event listener with one callback taking a DateSelectedEvent.
 */
package edu.cmu.casos.Utils.controls;

import java.util.EventListener;

public interface TimelineListener extends EventListener {
	void dateSelected(DateSelectedEvent dateSelectedEvent);
}
