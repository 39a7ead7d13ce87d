/*
 * Pairs two entities in order; mentions serve as Counter keys in RelationType and RelationCluster.
 */
package edu.cmu.casos.automap.reltypes;

/**
 * A relation found between entity A and entity B.
 */
public class RelationMention {
    private final Entity entityA, entityB;

    public RelationMention(Entity entityA, Entity entityB) {
	this.entityA = entityA;
	this.entityB = entityB;
    }

    public Entity getEntityA() {
	return entityA;
    }

    public Entity getEntityB() {
	return entityB;
    }

    /**
     * Equality is ordered: a mention of A then B differs from one of B then A, so each direction
     * is counted separately.
     */
    @Override
    public boolean equals(Object o) {
	return o instanceof RelationMention && entityA.equals(((RelationMention) o).entityA)
		&& entityB.equals(((RelationMention) o).entityB);
    }

    @Override
    public int hashCode() {
	return entityA.hashCode() * 31 + entityB.hashCode();
    }
}
