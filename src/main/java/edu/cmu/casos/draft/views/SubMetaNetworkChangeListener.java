package edu.cmu.casos.draft.views;

import edu.cmu.casos.draft.model.SubMetaNetworkChangeEvent;

import java.util.EventListener;

/**
 * <p>Listener for changes of a SubMetaNetwork.</p>
 *
 */

public interface SubMetaNetworkChangeListener extends EventListener {
	/**
	 * <p>Parents of this network have changed.  Subnetworks have been added or removed.</p>
	 */
	public abstract void subMetaNetworkChanged(SubMetaNetworkChangeEvent evt);
}
