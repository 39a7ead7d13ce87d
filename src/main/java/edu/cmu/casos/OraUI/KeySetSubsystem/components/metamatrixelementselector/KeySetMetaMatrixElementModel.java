/*
 * Table model that maps metamatrix elements to string cells through their properties. Column
 * identities come from a settable identity container, sorted by id. Cell reads join multi-valued
 * properties with ';', and writes go through setProperty, which removes, replaces or splits the
 * values before the element's metamatrix is marked as changed. The static helpers setProperty,
 * getPropertyNames and parseDelimitedString need no instance.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.AsciiLowercase;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

public class KeySetMetaMatrixElementModel<T extends MetaMatrixElement> extends KeySetModel<T> {
    public IPropertyIdentityContainer getPropertyIdentityContainer() {
        return propertyIdentityContainer;
    }

    public void setPropertyIdentityContainer(IPropertyIdentityContainer propertyIdentityContainer) {
        this.propertyIdentityContainer = propertyIdentityContainer;
    }

    @Override
    public List<IPropertyIdentity> getPropertyNames() {
        // With no container set, the list of columns is empty.
        return getPropertyNames (getPropertyIdentityContainer());
    }

    @Override
    public String getPropertyValue (T metaMatrixElement, IPropertyIdentity propertyId) {
        // The element must also be an IPropertyContainer, or the cast throws.
        IProperty property = ((IPropertyContainer) metaMatrixElement).getProperty (propertyId);
        // A missing property and a property with no values both read as null.
        if (property == null) {
            return null;
        }
        List<String> values = property.getValues();
        if (values.isEmpty()) {
            return null;
        }

        String value;
        if (values.size() == 1) {
            value = values.get (0);
        } else {
            // Several values are joined with ';', e.g. [red, blue] gives red;blue.
            value = createDelimitedString (values);
        }
        return value;
    }

    @Override
    public void setPropertyValue (T metaMatrixElement, IPropertyIdentity propertyId, Object value) {
        // The text is trimmed before storing, so a cell of only spaces becomes empty and removes
        // the property; the dirty bit is set on every write, even when nothing changed.
        setProperty ((IPropertyContainer) metaMatrixElement, propertyId, value.toString().trim());
        metaMatrixElement.getMetaMatrix().setDirtyBit();
    }

    public static IProperty setProperty (IPropertyContainer metaMatrixElement, IPropertyIdentity propertyId, String value) {
        IProperty property = null;
        // Null or empty text deletes the property and returns whatever removeProperty gave back.
        if (value == null || value.isEmpty()) {
            property = metaMatrixElement.removeProperty (propertyId);
        } else {
            property = metaMatrixElement.getOrCreateProperty (propertyId);
            // Old values are cleared first, so the new text replaces rather than adds to them.
            property.clearValues();
            // A single-valued identity keeps the whole text, semicolons included; otherwise the
            // text is split, e.g. "a; b;a" stores a and b.
            if (propertyId.isSingleValued()) {
                property.addValue (value);
            } else {
                for (String next : parseDelimitedString (value)) {
                    property.addValue (next);
                }
            }
        }
        return property;
    }

    protected String createDelimitedString (List<String> values) {
        // The builder is a per-instance field reset on each call, so calls on one instance must
        // not overlap.
        stringBuilder.setLength (0);

        // A null list yields an empty string.
        if (values != null) {
            int valueIndex = 0;
            for (String next : values) {
                if (valueIndex++ > 0) {
                    stringBuilder.append (DELIMITER);
                }
                stringBuilder.append (next);
            }
        }

        return stringBuilder.toString();
    }

    public static List<IPropertyIdentity> getPropertyNames (IPropertyIdentityContainer propertyIdentityContainer) {
        List<IPropertyIdentity> propertyIdentities = new ArrayList<>();
        if (propertyIdentityContainer != null) {
            propertyIdentities.addAll (propertyIdentityContainer.getPropertyIdentities());
        }
        // Sorting by id through AsciiLowercase.STRING_COMPARATOR gives the columns a fixed order
        // whatever order the container returns.
        Collections.sort (propertyIdentities, new Comparator<IPropertyIdentity>() {
            @Override
            public int compare (IPropertyIdentity o1, IPropertyIdentity o2) {
                return AsciiLowercase.STRING_COMPARATOR.compare (o1.getId(), o2.getId());
            }
        });
        return propertyIdentities;
    }

    public static Set<String> parseDelimitedString (final String delimitedString) {
        // A LinkedHashSet drops repeated values while keeping first-seen order; StringTokenizer
        // skips empty pieces, so "a;;b" yields a and b.
        Set<String> result = new LinkedHashSet<>();
        StringTokenizer tokenizer = new StringTokenizer (delimitedString, DELIMITER_STRING, false);
        while (tokenizer.hasMoreElements()) {
            result.add (tokenizer.nextToken().trim());
        }
        return result;
    }

    protected static final char DELIMITER = ';';
    protected final List<String> EMPTY_LIST = new ArrayList<>();

    private final StringBuilder stringBuilder = new StringBuilder();
    private IPropertyIdentityContainer propertyIdentityContainer;
    /**
     * The delimiter as a String, in the form StringTokenizer takes.
     */
    protected static final String DELIMITER_STRING = new String (new char[]{DELIMITER});
}
