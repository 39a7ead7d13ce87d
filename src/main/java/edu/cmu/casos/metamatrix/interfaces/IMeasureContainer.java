/*
 * Declares how an element adds, looks up, lists and removes its measures, by identity or by id;
 * the identity container it names is where those identities are held.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Collection;
import java.util.Map;

/**
 * Element that stores measure values keyed by measure identity.
 */
public interface IMeasureContainer {
	public IMeasureIdentityContainer getMeasureIdentityContainer();
	public IMeasure addMeasure(IMeasureIdentity identity, float value);
	public IMeasure addMeasure(String id, float value);
	public IMeasure addMeasure(String id, IDynamicMetaNetworkElement container, Map<String, String> parameters, float value);
	public IMeasure getMeasure(String id);
	public Collection<? extends IMeasure> getMeasures();
	public boolean removeMeasure(IMeasureIdentity identity);
}
