/*
 * Builds weighted in- and out-degree tables from a list of edges once, in the constructor, and
 * then answers degree lookups from them. A node with no recorded edge reads as degree 0.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * Utility for storing quick lookup table for node degrees
 * 
 *
 */
public class NodeDegreeInfo {
	
	final Map<OrgNode,Float> inDegreeMap = new HashMap<OrgNode, Float>();
	final Map<OrgNode,Float> outDegreeMap = new HashMap<OrgNode, Float>();
	
	public NodeDegreeInfo(List<Edge> edges) throws Exception {
		for (Edge edge: edges) {
			float value = edge.getValue();
            // An undirected edge counts half its value at each end, so an edge of weight 4 adds 2
            // to its source's out-degree and 2 to its target's in-degree.
            if (edge.getGraph().isUndirected()) {
                value /= 2;
            }

			OrgNode source = edge.getSourceNode();
			Float outDegree = outDegreeMap.get(source);
			outDegreeMap.put(source, (outDegree == null) ? value : outDegree + value);
			
			OrgNode target = edge.getTargetNode();
			Float inDegree = inDegreeMap.get(target);
			inDegreeMap.put(target, (inDegree == null) ? value : inDegree + value);
		}
	}
	
	public Float getInDegree(OrgNode node) {
		Float degree = inDegreeMap.get(node);
		return (degree == null) ? 0 : degree;
	}
	
	public Float getOutDegree(OrgNode node) {
		Float degree = outDegreeMap.get(node);
		return (degree == null) ? 0 : degree;
	}
	
	public Float getTotalDegree(OrgNode node) {
		return getInDegree(node) + getOutDegree(node);
	}
}
