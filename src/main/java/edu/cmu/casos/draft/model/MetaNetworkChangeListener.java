package edu.cmu.casos.draft.model;

import java.util.EventListener;

/**
 * Listener for changes of the meta-network a view shows.
 */
public interface MetaNetworkChangeListener extends EventListener {
	/**
	 * Called with the event whose source is the changed meta-network.
	 */
	public void metaNetworkChanged(MetaNetworkChangeEvent evt);
}
