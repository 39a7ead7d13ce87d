/*
 * Describes a keyset property by an id and a type, both fixed at construction; the id is the
 * display text and the only sort key, and the property always reports itself single-valued.
 */
package edu.cmu.casos.gui.keyset.model;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * Simple single-valued property class for keyset.
 */
public class KeySetProperty implements IPropertyIdentity
{
    final private String id;
    final private Type type;


    /**
     * A property built without a type gets TEXT.
     */
    public KeySetProperty(String id) {
        this(id, Type.TEXT);
    }

    public KeySetProperty(String id, Type type) {
        this.id = id;
        this.type = type;
    }

	@Override
	public String getId() {
		return id;
	}
	
	public String toString() {
		return id;
	}

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public boolean isSingleValued() {
        return true;
    }

    /**
     * The id, type and single-valued flag are fixed at construction; the setters do nothing.
     */
    @Override
    public void setId(String id) {
    }

    @Override
    public void setType(Type type) {
    }

    @Override
    public void setSingleValued(boolean singleValued) {
    }

    @Override
    public int compareTo(IPropertyIdentity identity) {
        // Compares by id alone, so two properties with the same id but different types compare as
        // equal (0).
        return getId().compareTo(identity.getId());
    }

}
