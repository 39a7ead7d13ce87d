package edu.cmu.casos.caesar;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AssignedAgentNode {
	public OrgNode node; //Original node
	public List<TaskNetworkNode> assignedTasks; //original links
	public boolean hasContactFromOutside = false; //for choose IN/ OUT nodes
	public boolean hasContactToOutside = false;
	public List<AssignedAgentNode> neighbors; //directed links
	public List<AssignedAgentNode> upperHierarchy; //directed links
	public List<AssignedAgentNode> lowerHierarchy; //directed links (inverse of above)
	public List<AssignedAgentNode> resultSharing; //directed links
	public int hierarchyRank; 
	public List<OrgNode> requiredForTask; //for link creation
	public List<AssignedAgentNode> linkedTo; //for DecisionMakerLink creation
	public List<AssignedAgentNode> linkedFrom; //for DecisionMakerLink creation
	
	/**
	 * Mode codes: DM is a regular agent node; IN and OUT are the boundary nodes and have no
	 * OrgNode.
	 */
	public final static int DM = 0;
	public final static int IN = 1;
	public final static int OUT = 2;
	public int mode; //DM, IN or OUT
	
	/**
	 * Construct a decision maker node for pre-defined node (IN/OUT)
	 * @param typeID
	 */
	public AssignedAgentNode(int typeID) {
		if (typeID == IN) {
			node = null; //IN node
		}
		if (typeID == OUT) {
			node = null; //OUT node
		}		
		mode = typeID;	
	}
	
	/**
	 * Builds the link information from already defined links of the first two link types
	 * @param infoLinks
	 */
	public void setupLinkInformation(List<DecisionMakerLink> infoLinks) {
		// Runs only once; later calls keep the first lists even if different links are passed in.
		if (linkedTo != null) return;
		linkedTo = new ArrayList<AssignedAgentNode>();
		linkedFrom = new ArrayList<AssignedAgentNode>();		
		for (DecisionMakerLink link : infoLinks) {
			// Only links whose first or second type flag is set are counted.
			if (link.linkTypes[0] ||
				link.linkTypes[1]) {
				if (link.src == this) linkedTo.add(link.tar);
				if (link.tar == this) linkedFrom.add(link.src);
			}
		}
	}	
	
	/**
	 * Construct a decision maker node for given node
	 * @param node
	 */
	public AssignedAgentNode (OrgNode node) {
		this.node = node;
		assignedTasks = new ArrayList<TaskNetworkNode>(); 
		upperHierarchy = new ArrayList<AssignedAgentNode>(); //directed links
		lowerHierarchy = new ArrayList<AssignedAgentNode>(); //directed links (inverse of above)
		requiredForTask = new ArrayList<OrgNode>(); //for link creation
		
		// Collects the resource or knowledge nodes that the agent's tasks use but the agent itself
		// is not linked to, with no duplicates.
		for (OrgNode tn : node.getNeighborNodes()) {
			if (tn.getContainer().getId().equalsIgnoreCase("task")) {
				// neighbor nodes of task
				Set<OrgNode> neighborOfTask = tn.getNeighborNodes();
				for (OrgNode taskNeighbor : neighborOfTask) {
					String nsName = taskNeighbor.getContainer().getId();
					if (nsName.equalsIgnoreCase("resource") ||
						nsName.equalsIgnoreCase("knowledge")) {
						// a resource or knowledge the agent is not linked to itself is a required node
						if (!requiredForTask.contains(taskNeighbor) && !node.getNeighborNodes().contains(taskNeighbor) ) {
							requiredForTask.add(taskNeighbor);
						}
					}	
				}
			}
		}		
	}
	
	/**
	 * Get the information sharing links towards the nodes this agent requires for its tasks.
	 * @param agentList
	 * @return
	 */
	public List<DecisionMakerLink> getInformationSharingLink (List<AssignedAgentNode> agentList) {
		List<DecisionMakerLink> runLinks = new ArrayList <DecisionMakerLink>  ();
		// Path search starts at this agent and is limited to the "agent" nodeset.
		ShortestPathFinder finder = new ShortestPathFinder(node,"agent");
		
		for (OrgNode node : requiredForTask) {
			List<Link> links = finder.getInformationSharingLink(node);
			for (Link link : links) {
				AssignedAgentNode src=null, tar=null;
				
				for (AssignedAgentNode m : agentList) {
					// If no entry in agentList matches an endpoint, that side of the link stays
					// null.
					if (link.src.equals(m.node)) src = m;
					if (link.tar.equals(m.node)) tar = m;
				}
				
				DecisionMakerLink newLink = new DecisionMakerLink (src,tar,0);
				// Duplicate removal relies on DecisionMakerLink.equals.
				if (!runLinks.contains(newLink)) {				
					runLinks.add(newLink);
				}
			}
		}
		
		return runLinks;
	}
	
	/**
	 * Check if this node interacts with other agents in given set of agents
	 * @param linkList list of information sharing links
	 * @return
	 */
	public boolean doInteractWithOtherDMs(List<DecisionMakerLink> linkList) {
		boolean interact = false;
		for (DecisionMakerLink link : linkList) {
			//We don't care for IN/OUT nodes
			if (link.src.mode == IN || link.tar.mode == OUT) continue;
			if ( (link.src == this) || (link.tar == this)) {
				interact = true;
				break;
			}
		}		
		return interact;
	}
	
	/**
	 * Setup the links of this agent to other agents: information sharing neighbors,
	 * upper/lower hierarchy and result sharing.
	 *  
	 * @param agentList the list of all agents in the org network
	 */
	public void setupAtoALinks(List<AssignedAgentNode> agentList) {
		// IN and OUT nodes have no OrgNode, so they get no agent-to-agent links.
		if (mode == IN) return;
		if (mode == OUT) return;
		// By neighbour relation: For this agent node, if the neighbor is agent node, choose it!
		neighbors = getMatchList(agentList, node.getNeighborNodes());
		
		// Hierarchy: an agent linked from this node without a link back, without a common
		// agent target and without a path back to this node becomes a superior
		Set<OrgNode> incomingAgentSet = node.getNeighborNodesFromOutgoingEdge();
		Set<OrgNode> outgoingAgentSet = node.getNeighborNodesFromIncomingEdge();
		for (OrgNode inAgent : incomingAgentSet) {
			// Agents with links in both directions are treated as peers, not as part of a
			// hierarchy.
			if (outgoingAgentSet.contains(inAgent)) continue; //We ignore this because there is edge between two
			if (!inAgent.getContainer().getId().equalsIgnoreCase("agent")) continue; //not agent node
			// Check if these nodes have mutual agent node
			boolean haveCommonSubordinate = false;
			
			// check if the agent node is linked to an agent this node is also linked to
			for (OrgNode outAgent : inAgent.getNeighborNodesFromOutgoingEdge()) {
				if (!outAgent.getContainer().getId().equalsIgnoreCase("agent")) continue;
				if (incomingAgentSet.contains(outAgent)) {
					haveCommonSubordinate = true;
					break;
				}
			}
			
			// Check if there is a path from the agent node back to this node
			if (!haveCommonSubordinate && new ShortestPathFinder(inAgent,"agent").getPathToTarget(node) == null) {
				for (AssignedAgentNode sub : agentList) {
					if (inAgent.equals(sub.node)) {
						upperHierarchy.add(sub);
						sub.lowerHierarchy.add(this);
						break;
					}
				}
			}
		}
		
		// By result sharing relation: agents assigned to prerequisite tasks of this agent's tasks
		resultSharing = new ArrayList<AssignedAgentNode>();
		for (TaskNetworkNode myTask : assignedTasks) {
			for (TaskNetworkNode preTask : myTask.prerequisite) {
				for (AssignedAgentNode preAgent : preTask.assignedAgents) {
					if (preAgent != this && !resultSharing.contains(preAgent)) {
						resultSharing.add(preAgent);
					}
				}
			}
		}		
	}
	
	/**
	 * Get the list of agent that is listed in the given agentList and corresponding node is in the given node set
	 * @param agentList
	 * @param set
	 * @return
	 */
	public List<AssignedAgentNode> getMatchList (List<AssignedAgentNode> agentList, Set<OrgNode> set) {
		List<AssignedAgentNode> matchList = new ArrayList<AssignedAgentNode>  ();
		for (AssignedAgentNode m : agentList) {
			if (set.contains(m.node)) {
				matchList.add(m);
			}
		}
		return matchList;
	}

	@Override
	public String toString () {
		String str = "";
		if (mode == IN) {
			str += "Name : IN\n";
		} else if (mode == OUT) {
			str += "Name : OUT\n";
		} else {
			// Needs setupAtoALinks to have run first; otherwise neighbors and resultSharing are
			// null.
			str += "Name : " + node.getId() + "\n";
			str += "Information Sharing : ";
			for (AssignedAgentNode n : neighbors) {
				str += n.node.getId() + " ";
			}
			str += "\n";
			str += "Upper Hierarchy : ";
			for (AssignedAgentNode n : upperHierarchy) {
				str += n.node.getId() + " ";
			}
			str += "\n";		
			str += "Lower Hierarchy : ";
			for (AssignedAgentNode n : lowerHierarchy) {
				str += n.node.getId() + " ";
			}
			str += "\n";
			str += "Result Sharing : ";
			for (AssignedAgentNode n : resultSharing) {
				str += n.node.getId() + " ";
			}
			str += "\n";
		}
		return str;
	}
	
	public String getSLTTagStupidWay(int index, int left, int top, int width, int height) {
		String str = "";
		
		String type = "dmNode";
	    String shape = "Card";
	    String orientation = "so_0";
	    // The color is written as a signed decimal ARGB integer.
	    String shadowColor = "-8355712"; //ff808080
	    int shadowWidth = 4;
	    int shadowHeight = 4;
	    String shadowStyle = "RightBottom";
	    String align = "CenterBOTTOM";
	    String label = node.getId();
	    
		
		// The XML is built with no escaping, so node ids are written as they are.
		str += "<Node Index=\"" + index + "\" Left=\"" + left + "\" Top=\"" + top + "\" Width=\"" + width + "\" Height=\"" + height + "\">";
		
		str += "<Shadow Style = \"" + shadowStyle + "\" Color=\"" + shadowColor + "\" Width=\"" + shadowWidth 
			+ "\" Height=\"" + shadowHeight + "\"/>"; //rgb is decimal here
		str += "<Shape Style = \"" + shape + "\" Orientation=\"" + orientation + "\"/>";		
		str += "<Alignment>" + align + "</Alignment>";		
		str += "<Text>" + label + "</Text>";
		str += "<ID>" + index + "</ID>";
		str += "<Type>" + type + "</Type>";
		str += "</Node>";
			
		return str;
	}	
}
