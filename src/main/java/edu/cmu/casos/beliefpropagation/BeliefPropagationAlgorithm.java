/*
 * Reads ranked slices of results, taken as ordered low to high, for one nodeset: walking from the
 * end yields the highest levels, from the start the lowest. It also indexes trend records by node.
 */
package edu.cmu.casos.beliefpropagation;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * The superclass of all belief propagation algorithm implementations.
 */
public class BeliefPropagationAlgorithm {
    /**
     * The results of the belief propagation algorithm sorted by belief level from LOW to HIGH.
     */
    protected List<NodeBeliefLevel> results = new ArrayList<NodeBeliefLevel>();

    public Vector<NodeBeliefLevel> getTopBeliefNode(int topN, Nodeset agentNodeset) {
        int listSize = results.size();
        // The cap only bounds the count; fewer entries come back when fewer results belong to
        // agentNodeset.
        if (topN > listSize) {
            topN = listSize;
        }

        Vector<NodeBeliefLevel> topList = new Vector<NodeBeliefLevel>();
        int count = 0;
        // Levels 0.1, 0.5, 0.9 in one nodeset with topN 2 give 0.9 then 0.5.
        for (int i = results.size() - 1; i >= 0; --i) {
            NodeBeliefLevel tmpNode = results.get(i);
            OrgNode node = tmpNode.node;
            Nodeset nodeset = node.getContainer();

            // Containers are compared by identity, so only nodes held by this exact Nodeset object
            // count.
            if (nodeset == agentNodeset) {
                topList.add(tmpNode);
                ++count;
                // A topN of zero or less still returns the first match, since this check follows
                // the add.
                if (count >= topN) {
                    break;
                }
            }
        }

        return topList;
    }

    public Vector<NodeBeliefLevel> getBottomBeliefNode(int topN, Nodeset agentNodeset) {
        int listSize = results.size();
        if (topN > listSize) {
            topN = listSize;
        }

        Vector<NodeBeliefLevel> bottomList = new Vector<NodeBeliefLevel>();
        int count = 0;
        // Mirrors getTopBeliefNode from the other end, so the lowest levels come first.
        for (int i = 0; i < results.size(); ++i) {
            NodeBeliefLevel tmpNode = results.get(i);
            OrgNode node = tmpNode.node;
            Nodeset nodeset = node.getContainer();
            if (nodeset == agentNodeset) {
                bottomList.add(tmpNode);
                ++count;
                if (count >= topN) {
                    break;
                }
            }
        }

        return bottomList;
    }

    public static HashMap<OrgNode, BeliefPropagationReport.NodeBeliefTrend> createNodeBeliefTrendMap(List<BeliefPropagationReport.NodeBeliefTrend> nodeBeliefTrendList) {
        HashMap<OrgNode, BeliefPropagationReport.NodeBeliefTrend> nodeBeliefTrendMap = new HashMap<OrgNode, BeliefPropagationReport.NodeBeliefTrend>();
        for (BeliefPropagationReport.NodeBeliefTrend nodeBeliefTrend : nodeBeliefTrendList) {
            // A node listed twice keeps only its later trend, because put replaces the earlier
            // entry.
            nodeBeliefTrendMap.put(nodeBeliefTrend.getNode(), nodeBeliefTrend);
        }

        return nodeBeliefTrendMap;
    }
}
