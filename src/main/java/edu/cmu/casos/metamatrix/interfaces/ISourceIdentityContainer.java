/*
 * Declares a container of source identities keyed by string id, with get-or-create by name,
 * lookup, count, listing, removal and clearing, plus access to a property identity container.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Collection;

public interface ISourceIdentityContainer
{

	public IPropertyIdentityContainer getSourcePropertyIdentityContainer();

	public ISourceIdentity getOrCreateSourceIdentity(String name);

	public int getSourceIdentityCount();

	public ISourceIdentity getSourceIdentity(String id);

	public Collection<ISourceIdentity> getSourceIdentities();

	public boolean removeSourceIdentity(String id);

	public void clearSourceIdentities();

}
