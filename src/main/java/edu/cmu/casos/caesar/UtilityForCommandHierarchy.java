/*
 * Returns, in input order, the agents whose org node has no outgoing edges; an empty input gives
 * an empty list.
 */
package edu.cmu.casos.caesar;

import java.util.ArrayList;
import java.util.List;

public class UtilityForCommandHierarchy {
    public static List<AssignedAgentNode> getNodeWithoutOutgoingEdge(List<AssignedAgentNode> allAgents){
        List<AssignedAgentNode> results = new ArrayList<AssignedAgentNode>();
        
        for(AssignedAgentNode aan : allAgents){
            if(aan.node.getNeighborNodesFromOutgoingEdge().size() == 0){
                results.add(aan);
            }
        }
        
        return results;
    }
}
