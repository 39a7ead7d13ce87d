/*
 * Feeds the Automap columns to the change list writer. Both the nodeset name and the node class
 * come from the class stored in the change list, and isolates are reported as possible merges.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

public class AutomapChangelistFileWriter extends ChangelistFileWriter {


	@Override
	protected String getNodesetName(OrgNode node) {
		return getNodeClass(node);
	}

	@Override
	protected String getNodeClass(OrgNode node) {
		NodesetType type = ChangeList.getNodeClass(node);
		// Returns null when the node has no class set.
		return type == null ? null : type.getName();
	}

	@Override 
	protected boolean isolateNodePossibleMerge() {
		return true;
	}
	
	@Override
	protected String getIsolateNewNodeClass(OrgNode isolateNode) {
		return getNodeClass(isolateNode);
	}

	@Override
	protected String getIsolateCurrentNodeClass(OrgNode isolateNode) {
		String currentNodeClass = ChangeList.getCurrentNodeClassString(isolateNode);
		// When no current class is recorded, the new class is used, so the current and new columns
		// show the same value.
		if (currentNodeClass == null)
			currentNodeClass = getNodeClass(isolateNode);
		return currentNodeClass;
	}

}
