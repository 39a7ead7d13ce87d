/*
 * Carries the LocationNetwork that changed as its event source, which getLocationNetwork casts
 * back; three integer constants name network, selection and grouping changes.
 */
package edu.cmu.casos.gis.model;

import java.util.EventObject;

/**
 * An event which indicates that a network has changed.
 */
public class LocationNetworkEvent extends EventObject {
	public final static int NETWORK_CHANGED = 1;
	public final static int SELECTION_CHANGED = 2;
	public final static int GROUPING_CHANGED = 3;

	private int eventType;

	private static final long serialVersionUID = 1L;

	public LocationNetworkEvent(LocationNetwork source) {
		super(source);
	}

	public LocationNetwork getLocationNetwork() {
		return (LocationNetwork) getSource();
	}

}
