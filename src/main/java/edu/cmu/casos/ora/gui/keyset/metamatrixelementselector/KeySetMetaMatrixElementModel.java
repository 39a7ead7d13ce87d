/*
 * Adapts meta-matrix elements to a key-set grid, with one column for each property identity in a
 * container, sorted by id. Reading joins a property's values into one string. Writing trims the
 * input and either removes the property or stores it as a single value or as parsed multiple
 * values, and then marks the owning meta-matrix dirty.
 */
package edu.cmu.casos.ora.gui.keyset.metamatrixelementselector;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class KeySetMetaMatrixElementModel<T extends IMetaMatrixPropertyElement> extends KeySetModel<T>
{
	/**
	 * Reused for every multi-valued read instead of being allocated per call.
	 */
	private final StringBuilder stringBuilder = new StringBuilder();

	private IPropertyIdentityContainer propertyIdentityContainer;

	@Override
	public void reset()
	{
		super.reset();
		// Cleared after the base reset, so the model has no columns until a new container is set.
		this.propertyIdentityContainer = null;
	}

	/**
	 * Getter for the property identity container
	 *
	 * @return the property identity container
	 */
	public IPropertyIdentityContainer getPropertyIdentityContainer()
	{
		return propertyIdentityContainer;
	}

	/**
	 * Setter for the property identity container
	 *
	 * @param propertyIdentityContainer
	 *            Update the identityContainer
	 */
	public void setPropertyIdentityContainer(IPropertyIdentityContainer propertyIdentityContainer)
	{
		this.propertyIdentityContainer = propertyIdentityContainer;
	}

	@Override
	public List<IPropertyIdentity> getPropertyNames()
	{
		return getPropertyNames(getPropertyIdentityContainer());
	}

	@Override
	public String getPropertyValue(T element, IPropertyIdentity id)
	{
		IProperty property = element.getProperty(id);
		// A missing property and a property with no values both give null.
		if (property == null) { return null; }

		List<String> values = property.getValues();
		if (values.isEmpty()) { return null; }
		// A single value is returned unchanged; two or more are joined into one delimited string.
		return values.size() == 1 ? values.get(0) : PropertyUtils.createDelimitedString(stringBuilder, values);
	}

	@Override
	public void setPropertyValue(T element, IPropertyIdentity id, Object value)
	{
		// The input is trimmed, and the meta-matrix is flagged dirty on every write, including
		// removals.
		setProperty(element, id, value != null ? (value.toString().trim()) : null);
		element.getMetaMatrix().setDirtyBit();
	}

	public static IProperty setProperty(IMetaMatrixPropertyElement element, IPropertyIdentity id, String string)
	{
		IProperty property = null;
		// Empty input removes the property, and the removed property is returned.
		if (StringUtils.isEmpty(string))
		{
			property = element.removeProperty(id);
		}
		else
		{
			property = element.getOrCreateProperty(id);

			// Single-valued identities store the string whole; otherwise the old values are
			// cleared and each parsed piece is added, so the new list replaces the old one.
			if (id.isSingleValued())
			{
				property.setValue(string);
			}
			else
			{
				property.clearValues();
				Collection<String> values = PropertyUtils.parseDelimitedString(string);
				for (String value : values)
					property.addValue(value);
			}
		}
		return property;
	}

	public static List<IPropertyIdentity> getPropertyNames(IPropertyIdentityContainer identityContainer)
	{
		List<IPropertyIdentity> propertyIdentities = new ArrayList<IPropertyIdentity>();
		// A null container gives an empty column list.
		if (identityContainer != null)
			propertyIdentities.addAll(identityContainer.getPropertyIdentities());

		propertyIdentities.sort(new Comparator<IPropertyIdentity>()
		{
			public int compare(IPropertyIdentity i1, IPropertyIdentity i2)
			{
				// Columns are ordered by comparing identity ids with the ASCII-lowercase
				// comparator.
				return AsciiLowercase.STRING_COMPARATOR.compare(i1.getId(), i2.getId());
			}
		});

		return propertyIdentities;
	}
}
