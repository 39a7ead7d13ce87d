/*
 * Supplies a concept property's identifier and value type for property lookup and creation.
 */
package edu.cmu.casos.automap.conceptmap;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * Interface for concept properties.
 *
 */
public interface IConceptProperty {
    IPropertyIdentity.Type getType();
    String getId();
}
