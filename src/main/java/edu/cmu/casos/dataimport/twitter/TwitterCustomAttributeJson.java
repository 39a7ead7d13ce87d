package edu.cmu.casos.dataimport.twitter;

import edu.cmu.casos.dataimport.EnumUtility.IEnumNodeset;
import edu.cmu.casos.dataimport.json.JsonField;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/** Class describing additional details of the attributes to import when custom-specified in JSON files. */
public class TwitterCustomAttributeJson extends TwitterCustomAttribute {
    /**
     * Left null by the constructor and filled in by the caller after construction.
     */
    public JsonField jsonField;
    /**
     * Defaults to false unless the caller sets it.
     */
    public boolean keyValueIsAttributeIdAndValue = false;

    public TwitterCustomAttributeJson(final IEnumNodeset nodeset, final IPropertyIdentity attributeInfo) {
        super(nodeset, attributeInfo);
    }
}
