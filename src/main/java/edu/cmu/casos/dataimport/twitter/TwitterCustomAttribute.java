/*
 * Pairs a nodeset with the property identity to import into it, in a holder whose two fields are
 * fixed by the constructor.
 */
package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/** Class describing the attributes to import when custom-specified. */
public class TwitterCustomAttribute {
    public final IEnumNodeset nodeset;
    public final IPropertyIdentity attributeInfo;

    public TwitterCustomAttribute(final IEnumNodeset nodeset, final IPropertyIdentity attributeInfo) {
        this.nodeset = nodeset;
        this.attributeInfo = attributeInfo;
    }
}
