/*
 * Converts the part of a meta-network that can be reached from one target task into a list of
 * decision-maker links, and writes that list out through OutputCeasarFile. The constructor runs
 * the whole pipeline in a fixed order. It walks the task-to-task graph from the target, then
 * gathers the agents tied to those tasks plus two outside-world nodes. Next it flags agents that
 * need outside input or feed outside tasks, builds typed links, and adds links so that every
 * ordinary agent connects to both outside-world nodes. Each step reads lists and flags that
 * earlier steps filled, so reordering the calls breaks later steps.
 */
package edu.cmu.casos.caesar;

import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.neartermanalysis.util.MetaMatrixUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

// Agent mode 1 marks the outside-world input node, mode 2 the outside-world output node.
public class ConvertToCeasarIII {
	public MetaMatrix mat;
	/**
	 * Task the network grows from; getTaskNetwork reads it, so it must be set before that call.
	 */
	public OrgNode target;
	/**
	 * Filled once in the constructor; getRelatedAgents, setOutsideWorldConnection and
	 * setPrerequisite all iterate it.
	 */
	public List<TaskNetworkNode> relatedTasks;
	public List<AssignedAgentNode> relatedAgents;
	public List<DecisionMakerLink> links;
	public boolean[] fromOutsideWorld;
	public boolean[] toOutsideWorld;
	public OraController controller;

	public static void main(String[] args) {
		MetaMatrix mat = MetaMatrixUtility
				.readDataFile("tanzania_3_bomb_procedure.xml");
		OrgNode target = mat.getNodeset("task").getNode("bomb_preparation");

		// Builds and writes the output as a side effect of construction; the instance is not used
		// afterwards.
		ConvertToCeasarIII convert = new ConvertToCeasarIII(mat, target, "c3",null);
	}

	/**
	 * Opens the generation wizard for the matrix rather than converting directly.
	 */
	public static void execute(MetaMatrix mat,OraController controller){
		CaesarGenerationWizard window = new CaesarGenerationWizard(mat,controller);
	}

	public ConvertToCeasarIII(MetaMatrix mat, OrgNode target, String fileName, OraController controller) {
		this.controller = controller;
		this.mat = mat;
		this.target = target;
		// Only the first task-to-task incident graph is passed on.
		relatedTasks = getTaskNetwork(mat
				.getIncidentGraphs(mat.getNodeset("task"), mat.getNodeset("task"))
				.get(0));
		relatedAgents = getRelatedAgents();
		setOutsideWorldConnection();
		setPrerequisite();
		setCommandHierarchy();
		links = getC2Links();
		// Runs after getC2Links so the reachability walks see the links just built; it appends to
		// the same list that is then written.
		checkAgentValidity2(relatedAgents,links);

		try {
			OutputCeasarFile.output(relatedAgents, links,fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ensures each ordinary agent is reachable from the input node through information-sharing
	 * links and reaches the output node through result-sharing links. For any agent that fails
	 * either check, it adds a direct link from the input node or to the output node.
	 * setupLinkInformation runs on every agent before the walks that read linkedTo and linkedFrom.
	 */
	public void checkAgentValidity2(List<AssignedAgentNode> agentList,List<DecisionMakerLink> links) {
		for (AssignedAgentNode agent : agentList)
			agent.setupLinkInformation(links);
		AssignedAgentNode inN = null, outN = null;
		for (AssignedAgentNode agent : agentList) {
			if (agent.mode == 1)
				inN = agent;
			if (agent.mode == 2)
				outN = agent;
		}
		List<AssignedAgentNode> reachableFromIn = checkReachable(inN,
				DecisionMakerLink.InformationSharing);
		List<AssignedAgentNode> reachableToOut = checkReachable(outN,
				DecisionMakerLink.ResultSharing);
		List<AssignedAgentNode> newNodes = new ArrayList<AssignedAgentNode>();
		for (AssignedAgentNode agent : agentList) {
			if (agent.mode == 1
					|| agent.mode == 2)
				continue;
			if (!reachableFromIn.contains(agent))
				links.add(new DecisionMakerLink(inN, agent,
						DecisionMakerLink.InformationSharing));

			if (!reachableToOut.contains(agent))
				links.add(new DecisionMakerLink(agent, outN,
						DecisionMakerLink.ResultSharing));
		}
	}

	/**
	 * Breadth-first walk from start, using the list as a FIFO queue. The information-sharing index
	 * follows linkedTo, and any other index follows linkedFrom. A neighbor already in the result
	 * is not queued again, and the start node itself is included in the result.
	 */
	public List<AssignedAgentNode> checkReachable(AssignedAgentNode start,
			int index) {
		List<AssignedAgentNode> reachableNodes = new ArrayList<AssignedAgentNode>();
		List<AssignedAgentNode> openSet = new ArrayList<AssignedAgentNode>();
		openSet.add(start);
		while (openSet.size() != 0) {
			AssignedAgentNode current = openSet.remove(0);
			if (current.mode != 1
					|| current.mode != 2)
				reachableNodes.add(current);
			if (index == DecisionMakerLink.InformationSharing) {
				for (AssignedAgentNode neigh : current.linkedTo) {
					if (neigh != null && !reachableNodes.contains(neigh)
							&& (neigh.mode != 1||neigh.mode != 2))
						openSet.add(neigh);
				}
			} else {
				for (AssignedAgentNode neigh : current.linkedFrom) {
					if (neigh != null && !reachableNodes.contains(neigh)
							&& (neigh.mode != 1||neigh.mode != 2))
						openSet.add(neigh);
				}
			}
		}
		return reachableNodes;
	}

	/**
	 * Builds the typed link list in three passes. Agents flagged with outside contact also get a
	 * link from the input node or to the output node. getMatchingLinks keeps one link object per
	 * ordered pair, so several types on one pair set several flags on that single link.
	 */
	public List<DecisionMakerLink> getC2Links() {
		AssignedAgentNode inN = null, outN = null;
		for (AssignedAgentNode agent : relatedAgents) {
			if (agent.mode == 1)
				inN = agent;
			if (agent.mode == 2)
				outN = agent;
		}
		List<DecisionMakerLink> links = new ArrayList<DecisionMakerLink>();
		for (AssignedAgentNode agent : relatedAgents) {
			if (agent == inN || agent == outN)
				continue;
			for (AssignedAgentNode neigh : agent.neighbors) {
				if (neigh != inN && neigh != outN) {
					boolean solved = false;
					// A neighbor that sits in the agent's upperHierarchy gets a command-chain flag
					// on the agent-to-neighbor link.
					if (agent.upperHierarchy.contains(neigh)) {
						getMatchingLinks(links, agent, neigh).linkTypes[DecisionMakerLink.CommandChain] = true;
						solved = true;
					}
				}
			}
			if (agent.hasContactFromOutside)
				links.add(new DecisionMakerLink(inN, agent,
						DecisionMakerLink.InformationSharing));

			if (agent.hasContactToOutside)
				links.add(new DecisionMakerLink(agent, outN,
						DecisionMakerLink.ResultSharing));
		}
		// Tests every ordered pair of ordinary agents, so the cost grows with the square of the
		// agent count.
		for (AssignedAgentNode agent : relatedAgents) {
			if (agent == inN || agent == outN)
				continue;
			for (AssignedAgentNode agent2 : relatedAgents) {
				if (agent2 == inN || agent2 == outN)
					continue;
				if (agent.resultSharing.contains(agent2))
					getMatchingLinks(links, agent, agent2).linkTypes[DecisionMakerLink.ResultSharing] = true;
			}
		}
		for (AssignedAgentNode agent : relatedAgents) {
			if (agent.mode == 1
					|| agent.mode == 2)
				continue;

			// Each agent supplies its own information-sharing links, which are merged by endpoints
			// into the list.
			List<DecisionMakerLink> infolinks = agent
					.getInformationSharingLink(relatedAgents);
			for (DecisionMakerLink link : infolinks) {
				getMatchingLinks(links, link.src, link.tar).linkTypes[DecisionMakerLink.InformationSharing] = true;
			}

		}
		return links;
	}

	/**
	 * Looks a link up by identity of both endpoints, so direction matters. If a link a→b exists, a
	 * call for (a,b) returns it, while (b,a) appends a new link with no type flags set.
	 */
	public DecisionMakerLink getMatchingLinks(List<DecisionMakerLink> links,
			AssignedAgentNode src, AssignedAgentNode tar) {
		for (DecisionMakerLink link : links)
			if (link.src == src && link.tar == tar)
				return link;
		DecisionMakerLink newLink = new DecisionMakerLink(src, tar);
		links.add(newLink);
		return newLink;
	}

	/**
	 * Each task receives the complete related-task list, so this must follow getTaskNetwork.
	 */
	public void setPrerequisite() {
		for (TaskNetworkNode relatedTask : relatedTasks) {
			relatedTask.setupPrerequisite(relatedTasks);
		}
	}

	/**
	 * Runs before getC2Links, which reads each agent's neighbors, upperHierarchy and
	 * resultSharing.
	 */
	public void setCommandHierarchy() {
		for (AssignedAgentNode relatedAgent : relatedAgents) {
			relatedAgent.setupAtoALinks(relatedAgents);
		}
	}

	/**
	 * If a task requires expertise that no related agent holds, every agent assigned to that task
	 * gets hasContactFromOutside. An ordinary agent gets hasContactToOutside when a task following
	 * one of its tasks is tied to an agent outside the related set. For example, agent A on task
	 * T1, where T9 is in T1.nextWorks and T9 is tied to agent Z that no related agent represents,
	 * is flagged.
	 */
	public void setOutsideWorldConnection() {
		for (TaskNetworkNode taskNode : relatedTasks) {
			for (OrgNode needed : taskNode.requiredExpertise) {
				if (!doesRelatedAgentsHasExpertise(needed))
					for (AssignedAgentNode agent : taskNode.assignedAgents)
						agent.hasContactFromOutside = true;
			}
		}
		for (AssignedAgentNode agent : relatedAgents) {
			if (agent.mode == 1
					|| agent.mode == 2)
				continue;

			List<OrgNode> nextTasks = new ArrayList<OrgNode>();
			for (TaskNetworkNode task : agent.assignedTasks)
				nextTasks.addAll(task.nextWorks);
			List<OrgNode> relatedAgentNodes = new ArrayList<OrgNode>();
			for (OrgNode task : nextTasks) {
				for (OrgNode neigh : task.getNeighborNodes()) {
					// Only neighbors whose container id is "agent" count.
					if (neigh.getContainer().getId().equals("agent")) {
						relatedAgentNodes.add(neigh);
					}
				}
			}
			for (OrgNode relatedAgent : relatedAgentNodes) {
				boolean isRelated = false;
				for (AssignedAgentNode relatedNode : relatedAgents) {
					if (relatedAgent.equals(relatedNode.node)) {
						isRelated = true;
						break;
					}
				}
				if (!isRelated) {
					agent.hasContactToOutside = true;
					// One outside agent is enough, so the scan stops at the first one found.
					break;
				}
			}
		}
	}

	/**
	 * Returns true as soon as one group member lists need among its neighbors; an empty group
	 * gives false.
	 */
	public boolean doesAssignedGroupHasExpertise(OrgNode need,
			List<OrgNode> assignedGroup) {
		boolean hasExpertise = false;
		for (OrgNode node : assignedGroup) {
			Collection<OrgNode> expertise = node.getNeighborNodes();
			if (expertise.contains(need)) {
				hasExpertise = true;
				break;
			}
		}
		return hasExpertise;
	}

	public boolean doesRelatedAgentsHasExpertise(OrgNode need) {
		boolean hasExpertise = false;
		for (AssignedAgentNode agent : relatedAgents) {
			// Agents with a null node are skipped.
			if (agent.node != null) {
				Collection<OrgNode> expertiseNodes = agent.node
						.getNeighborNodes();
				if (expertiseNodes.contains(need)) {
					hasExpertise = true;
					break;
				}
			}
		}
		return hasExpertise;
	}

	public List<AssignedAgentNode> getRelatedAgents() {
		List<AssignedAgentNode> agentNodes = new ArrayList<AssignedAgentNode>();
		for (TaskNetworkNode element : relatedTasks) {
			// Adds each agent only once; a task that shares an agent reuses the existing node. For
			// an agent that already exists, the task is also added to its assignedTasks.
			Collection<OrgNode> neigh = element.node.getNeighborNodes();
			for (OrgNode node : neigh) {
				if (node.getContainer().getId().equals("agent")) {
					boolean isExist = false;
					for (AssignedAgentNode existingAgent : agentNodes)
						if (node.equals(existingAgent.node)) {
							isExist = true;
							element.assignedAgents.add(existingAgent);
							existingAgent.assignedTasks.add(element);
							break;
						}
					if (!isExist) {
						AssignedAgentNode newNode = new AssignedAgentNode(node);
						element.assignedAgents.add(newNode);
						newNode.assignedTasks.add(element);
						agentNodes.add(newNode);
					}
				}
			}
		}
		// One input node and one output node are appended after all real agents; later steps
		// locate them by mode, not by position.
		AssignedAgentNode inNode = new AssignedAgentNode(1);
		AssignedAgentNode outNode = new AssignedAgentNode(2);
		agentNodes.add(inNode);
		agentNodes.add(outNode);
		return agentNodes;
	}

	/**
	 * Breadth-first walk over children from the target, with each task's depth kept in a parallel
	 * level list whose entry i belongs to stack entry i. A task reached again is removed and
	 * re-created at its new depth, so its final level is that of its last visit. For example, a
	 * task reached at depth 1 and again at depth 2 ends with level 2.
	 */
	public List<TaskNetworkNode> getTaskNetwork(Graph mat) {
		List<TaskNetworkNode> targetNetwork = new ArrayList<TaskNetworkNode>();
		List<OrgNode> stack = new ArrayList<OrgNode>();
		List<Integer> level = new ArrayList<Integer>();
		stack.add(target);
		level.add(new Integer(0));
		while (!stack.isEmpty()) {
			OrgNode element = stack.remove(0);
			int levelNum = (level.remove(0)).intValue();
			TaskNetworkNode existingElement = null;
			for (TaskNetworkNode task : targetNetwork)
				if (element.equals(task.node)) {
					existingElement = task;
					break;
				}
			// Removing the earlier entry keeps a single node per task in the result.
			if (existingElement != null)
				targetNetwork.remove(existingElement);

			TaskNetworkNode newElement = new TaskNetworkNode(element, levelNum,
					targetNetwork);
			targetNetwork.add(newElement);
			for (Iterator<OrgNode> j = newElement.children.iterator(); j
					.hasNext();) {
				OrgNode child = j.next();
				stack.add(child);
				level.add(new Integer(levelNum + 1));
			}

		}
		return targetNetwork;
	}
}
