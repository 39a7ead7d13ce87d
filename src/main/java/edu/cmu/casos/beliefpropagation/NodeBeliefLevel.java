/*
 * Pairs an OrgNode with an index and a belief value and orders instances by that value ascending,
 * so sorting a list of them puts the lowest belief first.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.metamatrix.OrgNode;

public class NodeBeliefLevel implements Comparable<NodeBeliefLevel> {

    public OrgNode node;
    public int nodeIndex;
    public double beliefLevel; // this is only probability


    public NodeBeliefLevel(OrgNode node, int index, double beliefLevel) {
        this.node = node;
        this.nodeIndex = index;
        this.beliefLevel = beliefLevel;

    }

    /**
     * NaN is neither less nor greater than anything, so it compares as equal to every value.
     */
    @Override
    public int compareTo(NodeBeliefLevel nodeBeliefLevel) {
        if (this.beliefLevel < nodeBeliefLevel.beliefLevel)
            return -1;
        else if (this.beliefLevel > nodeBeliefLevel.beliefLevel)
            return 1;
        return 0;
    }
}
