/*
 * Describes a nodeset by its id, type and size, and finds or creates the matching Nodeset in a
 * MetaMatrix by id. Equality and hashing use only the type and the id, with the id compared
 * ignoring case. The size does not take part. All fields are public and can be changed after
 * construction.
 */
package edu.cmu.casos.metamatrix;

import java.util.Objects;

public class NodesetInfo {

    public String id;
    public NodesetType type;
    /**
     * Boxed, so it stays null after the no-arg or id-only constructor; clone maps a null size to
     * 0.
     */
    public Integer size;

    public NodesetInfo() {

    }

    public NodesetInfo(String id) {
        this.id = id;

    }

    public NodesetInfo(String id, NodesetType type, int size) {
        this.id = id;
        this.type = type;
        this.size = size;
    }

    public NodesetInfo(String id, NodesetType type) {
        this(id, type, 0);
    }

    public NodesetInfo(Nodeset nodeset) {
        this.id = nodeset.getId();
        this.type = nodeset.getNodesetType();
        this.size = nodeset.getSize();
    }

    @Override
    public NodesetInfo clone() {
        return new NodesetInfo(id, type, size == null ? 0 : size.intValue());
    }

    public Nodeset get(MetaMatrix metaMatrix) {
        return metaMatrix.getNodeset(id);
    }

    public Nodeset getOrCreate(MetaMatrix metaMatrix) {
        // The type must be set here, since toString is called on it. The type's display name is
        // passed, e.g. "FOG Groups" for FogGroups.
        return metaMatrix.getOrCreateNodeset(id, type.toString());
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof NodesetInfo) {
            NodesetInfo info = (NodesetInfo) obj;
            // Two infos that differ only in size compare equal.
            return type == info.type &&
                MetaMatrixUtils.equalsIgnoreCase(id, info.id);
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Ids are hashed ignoring case, matching equals.
        return Objects.hash(type,
                MetaMatrixUtils.hashCodeIgnoreCase(String.valueOf(id)));
    }
}
