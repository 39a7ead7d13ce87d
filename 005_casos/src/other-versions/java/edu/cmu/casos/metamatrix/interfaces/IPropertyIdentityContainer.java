/*
 * Declares a store of property identities keyed by string id, with lookup, add, get-or-create,
 * remove, rename, listing and clearing; IMetaNetwork extends it, so every meta-network offers
 * these operations.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Collection;

public interface IPropertyIdentityContainer {
	public IPropertyIdentity getPropertyIdentity(String id);
	public IPropertyIdentity addPropertyIdentity(IPropertyIdentity identity);
	public IPropertyIdentity getOrCreateIdentity(String type, IPropertyIdentity.Type identityType, boolean singleValued) throws Exception;
	public IPropertyIdentity removePropertyIdentity(String id);
	public Collection<IPropertyIdentity> getPropertyIdentities();
	public void clearPropertyIdentities();
	/**
	 * Declared to throw, so callers must handle a rename that fails.
	 */
	public IPropertyIdentity renamePropertyIdentity(String oldId, String newId) throws Exception;
}
