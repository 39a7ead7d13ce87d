/*
 * Static helpers that pick out the neighbors of a task node whose nodeset id matches a fixed name,
 * ignoring case. They select resource, knowledge and agent nodes among all neighbors, and task
 * nodes among predecessors or successors. Each returns a new list in the neighbor set's iteration
 * order, empty when nothing matches.
 */
package edu.cmu.casos.eventinfluencenetwork.beliefstatement;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UtilityForBeliefStatementNetwork{

    public static List<OrgNode> getAssignedResourceToTask(OrgNode targetTask){
        List<OrgNode> alist = new ArrayList<OrgNode>();
        // The double cast treats the raw neighbor set as OrgNodes without a runtime check; an
        // element of another type would throw ClassCastException in the loop.
        Set<OrgNode> neighbors = (Set<OrgNode>) (Set) targetTask.getNeighborNodes();
        for(OrgNode neighbor : neighbors){
            // Matching is on the containing nodeset's id, so RESOURCE, resource and Resource all
            // count.
            if(neighbor.getContainer().getId().equalsIgnoreCase("RESOURCE")){
                alist.add(neighbor);
            }
        }
        return alist;
    }

    public static List<OrgNode> getAssignedInformationToTask(OrgNode targetTask){
        List<OrgNode> alist = new ArrayList<OrgNode>();
        Set<OrgNode> neighbors = (Set<OrgNode>) (Set) targetTask.getNeighborNodes();
        for(OrgNode neighbor : neighbors){
            if(neighbor.getContainer().getId().equalsIgnoreCase("KNOWLEDGE")){
                alist.add(neighbor);
            }
        }
        return alist;
    }

    public static List<OrgNode> getAssignedPersonnelToTask(OrgNode targetTask){
        List<OrgNode> alist = new ArrayList<OrgNode>();
        Set<OrgNode> neighbors = (Set<OrgNode>) (Set) targetTask.getNeighborNodes();
        for(OrgNode neighbor : neighbors){
            if(neighbor.getContainer().getId().equalsIgnoreCase("AGENT")){
                alist.add(neighbor);
            }
        }
        return alist;
    }

    public static List<OrgNode> getPreviousTaskList(OrgNode targetTask){
        List<OrgNode> alist = new ArrayList<OrgNode>();
        // Only incoming edges are followed, so these are the tasks leading into the target task.
        Set<OrgNode> neighborsIncoming = (Set<OrgNode>) (Set) targetTask.getNeighborNodesFromIncomingEdge();
        for(OrgNode neighbor : neighborsIncoming){
            if(neighbor.getContainer().getId().equalsIgnoreCase("TASK")){
                alist.add(neighbor);
            }
        }
        return alist;
    }

    public static List<OrgNode> getNextTaskList(OrgNode targetTask){
        List<OrgNode> alist = new ArrayList<OrgNode>();
        // Outgoing edges give the tasks that the target task leads into.
        Set<OrgNode> neighborsOutgoing = (Set<OrgNode>) (Set) targetTask.getNeighborNodesFromOutgoingEdge();
        for(OrgNode neighbor : neighborsOutgoing){
            if(neighbor.getContainer().getId().equalsIgnoreCase("TASK")){
                alist.add(neighbor);
            }
        }
        return alist;
    }
}
