/*
 * Decides whether a change list can be applied in the Automap context by running a fixed sequence
 * of checks on its metamatrix and node statistics, returning false at the first failed check. Also
 * exposes a static test for nodes whose entry changes nothing.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collection;
import java.util.List;

/**
 * An extension of {@link ChangeListValidator} that runs the validation checks used in the Automap context.
 */
public class AutomapChangeListValidator extends ChangeListValidator {
	
	@Override
	public boolean isValidated(ChangeList changeList) throws Exception {
		
		// Check against base assumptions
		if (!AutomapUtilities.findDuplicateNodeIds((Collection) changeList.getMetaMatrix().getNodesets()).isEmpty()) {
			return false;
		}
		if(!AutomapUtilities.findDuplicateNodesetTypes(changeList.getMetaMatrix().getNodesets()).isEmpty()) {
			return false;
		}	
		
		// Built once here and shared by the action, conflict and merge checks below.
		NodeStats nodeStats = new NodeStats(changeList);
		if(!validateNodeActions(nodeStats, changeList).isEmpty()){
			return false;
		}
		if(!nodeStats.getMergeConflictedNodes().isEmpty()) {
			return false;
		}
		if(!nodeStats.getSplitConflictedNodes().isEmpty()) {
			return false;
		}		
		List<?> mergeComponents;
		// An exception from computing or validating merge components is printed and treated as a
		// failed validation rather than propagated.
		try {
			mergeComponents = validateNodeMerges(changeList, nodeStats, computeMergeComponents(changeList, true));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		if(!mergeComponents.isEmpty()) {
			return false;
		}
		if(!validateNodeDeletes(changeList).isEmpty()) {
			return false;
		}
		if(!validateNodeTypes(changeList).isEmpty()) {
			return false;
		}
				
		return true;
	}
	
	public static boolean isNullOp(NodeStats nodeStats, OrgNode node) {
	// All four conditions must hold: Unknown nodeset type, isolate status, no action and NONE meta
	// type.
	if ((node.getContainer().getNodesetType() == NodesetType.Unknown)
			&& (nodeStats.getStatus(node) == NodeStatus.ISOLATE) 
			&& (ChangeList.getNodeAction(node) == ChangeListAction.NONE) 
			&& (ChangeList.getNodeType(node) == AutomapConstants.MetaType.NONE)) {
			return true;
		} else {
			return false;
		}
	}
}
