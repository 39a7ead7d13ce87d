package edu.cmu.casos.automap.reltypes;

/**
 * A named entity: its concept name (after the thesaurus), the words it was found as, and its type.
 */
public class Entity {
    private final String name, originalName, type;

    public Entity(String name, String originalName, String type) {
	this.name = name;
	this.originalName = originalName;
	this.type = type;
    }

    public String getName() {
	return name;
    }

    public String getOriginalName() {
	return originalName;
    }

    public String getType() {
	return type;
    }

    @Override
    public boolean equals(Object o) {
	// Only name and type count, so words the thesaurus maps to one concept give equal entities.
	// hashCode uses the same two fields.
	return o instanceof Entity && name.equals(((Entity) o).name) && type.equals(((Entity) o).type);
    }

    @Override
    public int hashCode() {
	return name.hashCode() * 31 + type.hashCode();
    }
}
