package edu.cmu.casos.sorascs.events;

import java.util.Map;

/**
 * Receives one event message per call as property/value string pairs.
 */
public interface ISORASCSEventListener {

	/**
	 * Call back for event handling
	 * @param message map containing property / value pairs for the new message
	 */
	public void received(Map<String, String> message);
		
}
