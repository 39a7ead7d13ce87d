/*
 * Wraps one task node for building a task network and splits its neighbors into required
 * expertise, follow-on tasks and prerequisite tasks. The constructor reads the graph against all,
 * the nodes already in the network: same-nodeset outgoing neighbors not yet in it become
 * nextWorks, and incoming ones become children. setupPrerequisite later resolves children into
 * network nodes, and toString needs it to have run first.
 */
package edu.cmu.casos.caesar;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class TaskNetworkNode {

    public OrgNode node;
    
    /**
     * Incoming same-nodeset neighbors that had no network node when this one was built.
     */
    public List<OrgNode> children;
    public List<OrgNode> requiredExpertise;

    public List<AssignedAgentNode> assignedAgents;
    public List<OrgNode> assignedAgentsOrgNode;

    public List<OrgNode> coveredExpertise;
    public List<TaskNetworkNode> prerequisite;
    public List<OrgNode> nextWorks;
    
    public int depth;
    
    /**
     * Produces two lines, the task id and then each prerequisite id followed by a space.
     * prerequisite stays null until setupPrerequisite runs, so calling this earlier throws
     * NullPointerException.
     */
    @Override
    public String toString(){
        String s = "";
        
        s += "Task name : " + node.getId() + "\n";
        
        for(TaskNetworkNode t : prerequisite){
            s += t.node.getId() + " ";
        }
        
        s += "\n";
        
        return s;
    }
    
    /**
     * Resolves children into their TaskNetworkNode objects by node equality. Children without a node in
     * all are left out.
     */
    public void setupPrerequisite(List<TaskNetworkNode> all){
        prerequisite = new ArrayList<TaskNetworkNode>();
        
        // For each child only the first network node with an equal node is taken, so repeats in
        // all cannot add the same child twice. Children missing at construction must have been
        // added to all by now to resolve.
        for(OrgNode o : children){
            for(TaskNetworkNode tnn : all){
                if(o.equals(tnn.node)){
                    prerequisite.add(tnn);
                    break;
                }
            }
        }
    }

    /**
     * all is only read here, and membership in it is tested by equals on node.
     */
    public TaskNetworkNode(OrgNode n, int d, List<TaskNetworkNode> all){
        depth = d;
        node = n;
        
        children = new ArrayList<OrgNode>();
        assignedAgents = new ArrayList<AssignedAgentNode>();
        assignedAgentsOrgNode = new ArrayList<OrgNode>();
        requiredExpertise = new ArrayList<OrgNode>();
        nextWorks = new ArrayList<OrgNode>();
        
        // Expertise is any neighbor in the resource or knowledge nodeset, matched by exact,
        // case-sensitive container id.
        for(OrgNode o : n.getNeighborNodes()){
            if(o.getContainer().getId().equals("resource") || o.getContainer().getId().equals("knowledge")){
                requiredExpertise.add(o);
            }
        }
        
        // tasks in the same nodeset that are not yet in the network
        for(OrgNode o : n.getNeighborNodesFromOutgoingEdge()){
            if(o.getContainer().getId().equals(n.getContainer().getId())){
                boolean founded = false;
                for(TaskNetworkNode t : all){
                    if(o.equals(t.node)){
                        founded = true;
                        break;
                    }
                }
                
                if(founded){
                    continue;
                }

                nextWorks.add(o);
            }
        }
        
        // Incoming same-nodeset neighbors get the same membership filter as above but go into
        // children instead of nextWorks.
        for(OrgNode o : n.getNeighborNodesFromIncomingEdge()){
            if(o.getContainer().getId().equals(n.getContainer().getId())){
                boolean founded = false;
                for(TaskNetworkNode t : all){
                    if(o.equals(t.node)){
                        founded = true;
                        break;
                    }
                }
                
                if(founded){
                    continue;
                }
                
                children.add(o);
            }
        }
        
    }

}
