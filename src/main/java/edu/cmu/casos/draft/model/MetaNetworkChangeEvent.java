package edu.cmu.casos.draft.model;

import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.EventObject;

/**
 * Tells listeners that the meta-network a view shows has changed; the source is that meta-network.
 */
public class MetaNetworkChangeEvent extends EventObject {

	public MetaNetworkChangeEvent(MetaMatrix source) {
		super(source);
	}

	@Override
	public MetaMatrix getSource() {
		// The constructor takes only a MetaMatrix, so the source is one here.
		return (MetaMatrix) super.getSource();
	}
}
