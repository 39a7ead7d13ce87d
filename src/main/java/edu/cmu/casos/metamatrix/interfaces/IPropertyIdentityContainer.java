/*
 * Declares a store of property identities keyed by string id, with lookup, add, get-or-create,
 * rename through changePropertyIdentity, removal, listing and clearing.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.Collection;

/**
 * Container utility to manage property identifications.
 */
public interface IPropertyIdentityContainer {
	public IPropertyIdentity getPropertyIdentity(String id);

	public IPropertyIdentity addPropertyIdentity(IPropertyIdentity pi);

	/**
	 * This method and changePropertyIdentity declare a checked Exception, so every caller must
	 * catch it or rethrow it.
	 */
	public IPropertyIdentity getOrCreatePropertyIdentity(String id, IPropertyIdentity.Type t, boolean singleValued) throws Exception;
	public IPropertyIdentity changePropertyIdentity(String oldId, String newId, IPropertyIdentity.Type t, boolean singleValued) throws Exception;

	public IPropertyIdentity removePropertyIdentity(String id);

	public Collection<IPropertyIdentity> getPropertyIdentities();

	public void clearPropertyIdentities();
}
