/*
 * Sums edge values into weighted in-degrees and out-degrees per node, in one pass over the given
 * edges.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;
import java.util.Map;

public class NodeDegreeInfo {
    /**
     * Maps each node to their degree information
     */
    final Map<OrgNode, Float> inDegreeMap = new HashMap<OrgNode, Float>();
    final Map<OrgNode, Float> outDegreeMap = new HashMap<OrgNode, Float>();

    public NodeDegreeInfo(Iterable<Edge> edgeSet) throws Exception {
        for (Edge edge : edgeSet) {
            float value = edge.getValue();

            // An undirected edge adds half its value to each side. Example: a value of 4 on an
            // undirected graph adds 2 to the source's out-degree and 2 to the target's in-degree.
            if (edge.getGraph().isUndirected()) {
                value /= 2;
            }

            {
                OrgNode node = edge.getSourceNode();
                Float entry = outDegreeMap.get(node);
                if (entry == null) {
                    entry = value;
                } else {
                    entry += value;
                }
                outDegreeMap.put(node, entry);
            }

            {
                OrgNode node = edge.getTargetNode();
                Float entry = inDegreeMap.get(node);
                if (entry == null) {
                    entry = value;
                } else {
                    entry += value;
                }
                inDegreeMap.put(node, entry);
            }
        }
    }

    /**
     * A node that appeared in no edge reports 0 rather than null.
     */
    public Float getInDegree(OrgNode node) {
        Float degree = inDegreeMap.get(node);
        return degree == null ? 0F : degree;
    }


    public Float getOutDegree(OrgNode node) {
        Float degree = outDegreeMap.get(node);
        return degree == null ? 0F : degree;
    }


    /**
     * The total is in plus out. For a node that is the source of one undirected edge of value 4
     * and the target of another, it is 2 + 2 = 4.
     */
    public Float getTotalDegree(OrgNode node) {
        return getInDegree(node) + getOutDegree(node);
    }
}
