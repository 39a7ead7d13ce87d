/*
 * Stores one LargeScaleProperty per property identity, next to an identity container that it keeps
 * in step with the stored values. Lookups go by id through the container and then into a TreeMap
 * whose comparator compares ids case-insensitively, so ids differing only in case share one entry.
 * Bulk operations such as incrementSize, removeIndices and trimToSize reach every stored property,
 * keeping them aligned by index.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class LargeScalePropertyMap {

	/**
	 * Keys are ordered only by id, ignoring case; type and the single-valued flag play no part in
	 * lookups or replacement.
	 */
	private final Map<IPropertyIdentity, LargeScaleProperty> map = new TreeMap<IPropertyIdentity, LargeScaleProperty>(new Comparator<IPropertyIdentity>() {
		@Override
		public int compare(final IPropertyIdentity lhs, final IPropertyIdentity rhs) {
			return String.CASE_INSENSITIVE_ORDER.compare(lhs.getId(), rhs.getId());
		}
	});
	private final LargeScalePropertyIdentityContainer identityContainer;

	public LargeScalePropertyMap() {
		this(new LargeScalePropertyIdentityContainer());
	}

	public LargeScalePropertyMap(LargeScalePropertyIdentityContainer container) {
		identityContainer = container;
		// Registering this map as parent lets identity changes made through the container reach
		// the stored properties.
		identityContainer.setParent(this);
	}

	public LargeScalePropertyMap(LargeScalePropertyMap other) {
		// The container is duplicated first so each clone binds to the copy's identity with the
		// same id; an exception is printed and stops the loop, keeping entries made so far.
		this(new LargeScalePropertyIdentityContainer(other.identityContainer));
		try {
			for (Map.Entry<IPropertyIdentity, LargeScaleProperty> entry : other.map.entrySet()) {
				IPropertyIdentity otherIdentity = entry.getKey();
				IPropertyIdentity identity = getPropertyIdentityContainer().getPropertyIdentity(otherIdentity.getId());
				LargeScaleProperty property = entry.getValue().clone(identity);
				map.put(identity, property);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public IPropertyIdentityContainer getPropertyIdentityContainer() {
		return identityContainer;
	}

	public LargeScaleProperty getOrCreateProperty(IPropertyIdentity identity, int minimumSize) throws Exception {
		return getOrCreateProperty(identity.getId(), identity.getType(), identity.isSingleValued(), minimumSize);
	}

	public LargeScaleProperty getOrCreateProperty(String propertyName, IPropertyIdentity.Type propertyType, boolean isSingleValued, int size) throws Exception {
		IPropertyIdentity identity = identityContainer.getOrCreatePropertyIdentity(propertyName, propertyType, isSingleValued);
		LargeScaleProperty property = map.get(identity);
		if (property == null) {
			property = new LargeScaleProperty(identity, size);
			map.put(identity, property);
		} else if (isSingleValued != identity.isSingleValued()) {
			identity = new PropertyIdentity(propertyName, propertyType, isSingleValued);
			property = property.clone(identity);
			map.put(identity, property);
		}
		return property;
	}

	public LargeScaleProperty copyProperty(LargeScaleProperty property) {
		IPropertyIdentity identity = property.getIdentity();
		// A name already defined yields null and leaves the map as is; otherwise the source
		// property's own identity object is registered here and handed to the clone.
		if (getProperty(identity.getId()) != null) {
			// property with given name is already defined
			return null;
		}
		identityContainer.addPropertyIdentity(identity);
		LargeScaleProperty newProperty = property.clone(identity);
		map.put(identity, newProperty);
		return newProperty;
	}

	public LargeScaleProperty getProperty(String propertyName) {
		IPropertyIdentity identity = identityContainer.getPropertyIdentity(propertyName);
		if (identity == null) {
			return null;
		}
		return map.get(identity);
	}

	/**
	 * Creates with a minimum size of zero and turns any exception into a null result.
	 */
	public LargeScaleProperty getOrCreateProperty(IPropertyIdentity identity) {
		try {
			return getOrCreateProperty(identity, 0);
		} catch (Exception e) {
			return null;
		}
	}

	public Collection<IPropertyIdentity> getPropertyIdentities() {
		return identityContainer.getCollection();
	}

	public Collection<LargeScaleProperty> getProperties() {
		return map.values();
	}

	public void clear() {
		identityContainer.clearPropertyIdentities();
		map.clear();
	}

	/**
	 * Unlike clear, the identity container keeps its identities, so names stay defined with no
	 * stored values.
	 */
	public void clearProperties() {
		map.clear();
	}

	public void incrementSize(int amount) {
		for (LargeScaleProperty property : map.values()) {
			property.incrementSize(amount);
		}
	}

	public void removeIndices(int[] indices) {
		for (LargeScaleProperty property : map.values()) {
			property.removeIndices(indices);
		}
	}

	public IPropertyIdentity removePropertyIdentity(String id) {
		IPropertyIdentity propertyIdentity = identityContainer.removePropertyIdentity(id);
		if (propertyIdentity != null) {
			map.remove(propertyIdentity);
		}
		return propertyIdentity;
	}

	/**
	 * An unknown oldId just creates newId with size zero. A newId that differs from oldId beyond
	 * case and is already taken gives null. Otherwise the old entry is removed, the new identity
	 * created and the old values cloned under it; if no new identity results, the old identity and
	 * property are put back.
	 */
	public IPropertyIdentity changePropertyIdentity(String oldId, String newId, IPropertyIdentity.Type newType, boolean newChange) {
		IPropertyIdentity oldIdentity = getPropertyIdentityContainer().getPropertyIdentity(oldId);
		if (oldIdentity == null) {
			LargeScaleProperty property = null;
			try {
				property = getOrCreateProperty(newId, newType, newChange, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return (property == null ? null : property.getIdentity());
		} else {
			if (!MetaMatrixUtils.equalsIgnoreCase(oldId, newId)
					&& getPropertyIdentityContainer().getPropertyIdentity(newId) != null) {
				return null;
			}
			LargeScaleProperty oldProperty = map.get(oldIdentity);
			IPropertyIdentity newIdentity = null;
			try {
				removePropertyIdentity(oldId);
				newIdentity = getPropertyIdentityContainer().getOrCreatePropertyIdentity(newId, newType, newChange);
				if (oldProperty != null) {
					map.put(newIdentity, oldProperty.clone(newIdentity));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (newIdentity == null) {
				getPropertyIdentityContainer().addPropertyIdentity(oldIdentity);
				if (oldProperty != null) {
					map.put(oldIdentity, oldProperty);
				}
			}
			return newIdentity;
		}
	}

	public void trimToSize() {
		for (LargeScaleProperty property : map.values()) {
			property.trimToSize();
		}
	}
}
