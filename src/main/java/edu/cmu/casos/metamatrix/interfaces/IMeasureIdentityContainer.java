/*
 * Declares a pool of measure identities: one is fetched or made from an id, elements and
 * parameters, and identities can be listed, removed or cleared.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Holds the measure identities its measure containers share.
 */
public interface IMeasureIdentityContainer {
	public IMeasureIdentity getOrCreateMeasureIdentity(String id, List<IDynamicMetaNetworkElement> elements, Map<String, String> parameters);
	public boolean removeMeasureIdentity(IMeasureIdentity identity);
	public Collection<IMeasureIdentity> getMeasureIdentities();
	public void clearMeasureIdentities();
}
