/*
 * Applies a change list to a meta-matrix under Automap rules, finding nodes by id and by the node
 * class stored in the change list rather than by the nodeset they came from. Isolates that have a
 * class go through applyMerge with the node as both source and target; isolates without a class go
 * through applyNodeType. Corresponding nodes are collected by id from every nodeset. New nodes are
 * created in the nodeset named after their class.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType;

import java.util.List;

public class AutomapChangeListApplicator extends ChangeListApplicator {
	
	@Override
	protected void applyIsolates(ChangeList originalChangelist, MetaMatrix metamatrix) throws Exception {
		AllCorrespondingNodes affectedNodesets = new AllCorrespondingNodes(metamatrix);
		// Isolates with a class reuse the merge path with themselves as target; untyped isolates
		// only have their node type applied.
		for (OrgNode isolateNode : originalChangelist.getIsolateNodes()) {
			NodesetType nodeclass = ChangeList.getNodeClass(isolateNode);
			if (null != nodeclass)
				applyMerge(isolateNode, isolateNode, metamatrix, affectedNodesets);
			else
				applyNodeType(isolateNode, metamatrix, affectedNodesets);
		}
	}

	@Override
	protected void getAllCorrespondingNodes(OrgNode changeNode, MetaMatrix metamatrix, List<OrgNode> nodes) {
		// Clearing first means the caller's list holds only this lookup's results. The same id may
		// match in several nodesets, so more than one node can be added.
		nodes.clear();
		for (Nodeset nodeset : metamatrix.getNodesets()) {
			OrgNode matrixNode = nodeset.getNode(changeNode.getId());
			if (null != matrixNode)
				nodes.add(matrixNode);
		}
	}

	@Override
	protected OrgNode getOrCreateCorrespondingNode(OrgNode changeNode, MetaMatrix metamatrix) throws Exception {
		// ignore the original container, get the node type from the changelist
		// node and find the nodeset of this type
		final NodesetType nodeclass = ChangeList.getNodeClass(changeNode);
		if (null == nodeclass)
			throw new Exception("Changelist node has no type: " + changeNode.getId());
		// The class string is passed for both arguments, so which nodeset is found or made depends
		// on the class alone.
		Nodeset correspondingNodeset = metamatrix.getOrCreateNodeClass(nodeclass.toString(), nodeclass.toString());
		if (null == correspondingNodeset)
			throw new Exception("Could not create a nodeset with type = " + nodeclass);
		return  correspondingNodeset.getOrCreateNode(changeNode.getId());
	}

}
