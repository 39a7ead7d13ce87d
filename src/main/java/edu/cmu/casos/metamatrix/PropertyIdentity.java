package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * PropertyIdentity stores identity information about a property.
 *
 */
public class PropertyIdentity implements IPropertyIdentity {

    private String id;
    private Type type;
    private boolean singleValued = false;

    /**
     * Construct an PropertyIdentity with the specified id, TEXT type,
     * and single-valued.
     * @param id The id of the property
     */
    public PropertyIdentity( String id ) {
        // Only this shortcut constructor defaults to single-valued; the others default to
        // multi-valued.
        this(id, IPropertyIdentity.Type.TEXT, true);
    }

    /**
     * Construct an PropertyIdentity with the given id and type, but not
     * single-valued.
     * @param id The id of the property
     * @param type The type of the property
     */
    public PropertyIdentity( String id, String type ) {
        this(id, IPropertyIdentity.Type.fromString(type), false);
    }

    /**
     * Construct an PropertyIdentity with the given id and type, but not
     * single-valued.
     * @param id The id of the property
     * @param type The type of the property
     */
    public PropertyIdentity( String id, IPropertyIdentity.Type type ) {
        this(id, type, false);
    }

    /**
     * Construct an PropertyIdentity with the given id and type.
     * @param id The id of the property
     * @param type the type of the property
     * @param singleValued for the property identity
     */
    public PropertyIdentity( String id, IPropertyIdentity.Type type, boolean singleValued ) {
        this.id = id;
        this.type = type;
        this.singleValued = singleValued;
    }

    /**
     * Copy constructor
     * @param source The property identity to be copied
     */
    public PropertyIdentity(IPropertyIdentity source) {
        this(source.getId(), source.getType(), source.isSingleValued());
    }

    /**
     * Gets the identifier for the property identity.
     * @return The identifier for the property
     */
    @Override
    public String getId( ) {
        return this.id;
    }

    /**
     * Method to set the identifier for the property identity.
     * @param id identifier for the property identity
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Gets the type for the property identity.
     * @return Type for the property
     */
    @Override
    public Type getType( ) {
        return this.type;
    }

    /**
     * Method to set the type for the property identity.
     * @param type type for the property identity
     */
    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Return whether the property identity is single-valued.
     * @return true if the property identity is single-valued, or false
     */
    @Override
    public boolean isSingleValued() {
        return singleValued;
    }

    /**
     * Set whether the property identity is single-valued.
     * @param singleValued the boolean
     */
    public void setSingleValued(boolean singleValued) {
        this.singleValued = singleValued;
    }

    @Override
    public boolean equals(Object obj) {
        // Consistent with compareTo
        if (obj instanceof IPropertyIdentity) {
            // Equality ignores case, and hashCode below also ignores case, so ids
            // differing only in case are equal and hash alike.
            return compareTo((IPropertyIdentity)obj) == 0;
        }
        return false;
    }

    @Override
    public int hashCode( ) {
        // Throws NullPointerException when the id is null.
        return MetaMatrixUtils.hashCodeIgnoreCase(this.id);
    }

    @Override
    public int compareTo( IPropertyIdentity that ) {
        // Type and single-valued flag take no part in ordering or equality.
        return MetaMatrixUtils.compareIgnoreCase(getId(), that.getId());
    }

    @Override
    public String toString( ) {
        return getId();
    }
}
