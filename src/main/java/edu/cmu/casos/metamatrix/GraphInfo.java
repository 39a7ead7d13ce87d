/*
 * Describes a graph by its id and the NodesetInfo of its source and target, apart from any
 * MetaMatrix, so it can be compared, cloned and later resolved against one. getOrCreate first
 * resolves or creates both nodesets and then the network between them, while get looks the graph
 * up by id alone. Equality needs both nodeset infos equal and the ids equal ignoring case.
 */
package edu.cmu.casos.metamatrix;

import java.util.Objects;

/**
 * Encapsulation of nodeset info and matrix id.
 */
public class GraphInfo {
    public NodesetInfo sourceNodeset;
    public NodesetInfo targetNodeset;
    public String id;

    public GraphInfo() {}

    public GraphInfo(Graph graph) {
        this(graph.getId(), new NodesetInfo(graph.getSourceNodeset()), new NodesetInfo(graph.getTargetNodeset()));
    }

    public GraphInfo(String id, NodesetInfo sourceNodeset, NodesetInfo targetNodeset) {
        this.sourceNodeset = sourceNodeset;
        this.targetNodeset = targetNodeset;
        this.id = id;
    }

    @Override
    public GraphInfo clone() {
        // The nodeset infos are cloned as well, so both must be non-null here.
        return new GraphInfo(id, sourceNodeset.clone(), targetNodeset.clone());
    }

    public Graph getOrCreate(MetaMatrix metaMatrix) {
        Nodeset sourceNodeset = this.sourceNodeset.getOrCreate(metaMatrix);
        Nodeset targetNodeset = this.targetNodeset.getOrCreate(metaMatrix);
        return metaMatrix.getOrCreateNetwork(id, sourceNodeset, targetNodeset);
    }

    public Graph get(MetaMatrix metaMatrix) {
        // Only the id is used; the nodeset infos play no part in this lookup.
        return metaMatrix.getGraph(id);
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof GraphInfo) {
            GraphInfo otherInfo = (GraphInfo) other;
            return otherInfo.sourceNodeset.equals(sourceNodeset) &&
                       otherInfo.targetNodeset.equals(targetNodeset) &&
                       MetaMatrixUtils.equalsIgnoreCase(otherInfo.id, id);
        } else {
            return false;
        }
    }

    /**
     * String.valueOf turns a null id into the text "null", so hashing never fails on a missing id.
     */
    @Override
    public int hashCode() {
        // Ids are hashed ignoring case, matching equals.
        return Objects.hash(sourceNodeset, targetNodeset,
                MetaMatrixUtils.hashCodeIgnoreCase(String.valueOf(id)));
    }
}
