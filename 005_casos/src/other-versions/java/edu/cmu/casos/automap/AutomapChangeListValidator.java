/*
 * Checks whether a change list is valid under Automap rules, and finds and resolves node-class
 * conflicts inside merge components. isValidated runs its checks in a fixed order and returns
 * false at the first one that fails: node actions, merge and split conflicts, merge edges,
 * deletes, then node types. Sink nodes take the requested class. A component is flagged when
 * isolates carry several classes or when a mixed component holds more than one type.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;
import edu.cmu.casos.props.Clustering;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutomapChangeListValidator extends ChangeListValidator {


	@Override
	public boolean isValidated(ChangeList changelist) throws Exception {
		// One AllNodeInfo is built and shared by the action check, the conflict queries and merge
		// validation.
		AllNodeInfo nodeInfo = new AllNodeInfo(changelist);
		if (!validateNodeActions(nodeInfo, changelist).isEmpty()) {
			return false;
		}
		if (!nodeInfo.getMergeConflictedNodes().isEmpty())
			return false;
		if (!nodeInfo.getSplitConflictedNodes().isEmpty())
			return false;
		List<List<NodePairEdge>> mergeProblemEdges = null;
		// Any exception from computing or validating merge components is printed and the list
		// counts as invalid. It is not rethrown.
		try {
			mergeProblemEdges = validateNodeMerges(changelist, nodeInfo,
					computeMergeComponents(changelist, true));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if (!mergeProblemEdges.isEmpty())
			return false;
		if (!validateNodeDeletes(changelist).isEmpty())
			return false;
		if (!validateNodeTypes(changelist).isEmpty())
			return false;
		return true;
	}

	@Override
	public OrgNode getOrCreateSinkNode(ChangeList changeList, NodesetType nodeClass, String newNodeId, String newNodeType) {
		OrgNode sinkNode = super.getOrCreateSinkNode(changeList, nodeClass, newNodeId, newNodeType);
		// update the node class to be consistent with the node class (which may be different than in the source nodeset)
		ChangeList.setNodeClass(sinkNode, nodeClass);   
		return sinkNode;
	}
	
	@Override
	public List<NodeClassComponentProblem> validateComponentNodeClass(ChangeList changeList,
			AllNodeInfo nodeInfo, Clustering<OrgNode> components) {
		List<NodeClassComponentProblem> componentProblemList = new ArrayList<>();
		// Each cluster is checked on its own, and empty clusters are skipped.
		for (Set<OrgNode> componentSet : components.getClusters()) {
			if (componentSet.isEmpty())
				continue;
			// case 1: all are isolates
			if (nodeInfo.getStatus(componentSet.iterator().next()) == NodeStatus.ISOLATE){
				// The first node's status alone selects this branch. Only nodes with more than one
				// class are reported, with no stats and the flag set to true.
				Set<OrgNode> multiTypeNodes = new HashSet<>();
				for (OrgNode node : componentSet)
					if (ChangeList.hasMultipleNodeClasses(node))
						multiTypeNodes.add(node);
				if (multiTypeNodes.size() > 0)
					componentProblemList.add(new NodeClassComponentProblem(multiTypeNodes, null, true));
				continue;
			}
			// case 2: there are multiple types
			ChangelistUtils.NodeTypeStats report = new ChangelistUtils.NodeTypeStats();
			// More than one entry in the frequency map means the component mixes types. The whole
			// set is then reported with its stats, with the flag set to false.
			report.computeAutomapNonZero(componentSet, true);
			if (report.nodesetTypeFrequencyMap.size() > 1)
				componentProblemList.add(new NodeClassComponentProblem(componentSet, report, false));
		}
		return componentProblemList;
	}

	
	@Override
	public void resolveComponentNodeClass(Collection<OrgNode> component, NodesetType nodeClass) {
		// Every node in the component is given the chosen class, replacing whatever class it had.
		for (OrgNode node : component)
			ChangeList.setNodeClass(node, nodeClass);
	}

	public static boolean isNullOp(AllNodeInfo nodeInfo, OrgNode node) {
		// All four must hold: an Unknown container, isolate status, no action and no new type.
		// Such a node carries no change.
		if (node.getContainer().getNodesetType() == NodesetType.Unknown &&
				nodeInfo.getStatus(node) == NodeStatus.ISOLATE &&
				ChangeList.getNodeAction(node) == ChangeListAction.NONE &&
				ChangeList.getNewNodeType(node) == AutomapConstants.MetaType.NONE)
			return true;
		return false;
	}

}
