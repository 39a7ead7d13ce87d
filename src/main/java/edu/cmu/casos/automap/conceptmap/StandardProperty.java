/*
 * Defines the fixed concept properties as enum constants, each holding the property id used on
 * nodes, its value type and the header names it may appear under. Callers test an input header
 * with isMatchingId, register the property through getOrCreateIdentity, and write a node's value
 * with setValue, all keyed by the same id.
 */
package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

public enum StandardProperty implements IConceptProperty {
    NODE_TYPE   ( "Node Type",  IPropertyIdentity.Type.CATEGORY_TEXT, "nodeType", "Node Type", "metaType", "type", "metaName" ),
    VERIFIED    ( "Verified",   IPropertyIdentity.Type.CATEGORY_TEXT, "verified");

    private String id;
    private IPropertyIdentity.Type type;
    /**
     * Header aliases compared without regard to case; the id itself matches only because each
     * constant also lists it here.
     */
    private String possibleHeaderNames[];


    StandardProperty(String id, IPropertyIdentity.Type type, String... flexIds) {
        this.id = id;
        this.type = type;
        this.possibleHeaderNames = flexIds;
    }


    public String toString() {
        return getId();
    }

    public IPropertyIdentity.Type getType() {
        return type;
    }

    public String getId() {
        return id;
    }


    /**
     * Needs a non-null name; for example "NODETYPE" matches NODE_TYPE through its "nodeType"
     * alias.
     */
    public boolean isMatchingId(String name) {
        for (String possibleHeader: possibleHeaderNames) {
            if (name.equalsIgnoreCase(possibleHeader)) return true;
        }
        return false;
    }

    public IPropertyIdentity getOrCreateIdentity(IPropertyIdentityContainer container) throws Exception {
        return container.getOrCreatePropertyIdentity(getId(), getType(), false);
    }

    /**
     * Replaces any existing values of the property with value, or adds the property to the node
     * when it has none yet.
     */
    public void setValue(OrgNode concept, String value) {
        IProperty prop = concept.getProperty(getId());
        if (prop == null) {
            concept.addProperty(getId(), getType(), value);
        } else {
            prop.clearValues();
            prop.addValue(value);
        }
    }

}
