package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

/**
 * An extension of {@link ChangeListApplicator} for the Automap context.
 */
public class AutomapChangeListApplicator extends ChangeListApplicator {

	/**
	 * Each isolate is merged with itself, so it goes through the same merge path as any other
	 * node.
	 */
	@Override
	protected void applyIsolates(ChangeList changeList, MetaMatrix metaMatrix) throws Exception {
		for (OrgNode isolate : changeList.getIsolateNodes()) {
			applyMerge(isolate, isolate, metaMatrix);
		}
	}

	/**
	 * {@inheritDoc} In the Automap context, the corresponding nodes are the nodes with the same id,
	 * taken from the single source nodeset if one is set, otherwise from every nodeset.
	 */
	@Override
	protected List<OrgNode> getAllCorrespondingNodes(MetaMatrix metaMatrix, OrgNode node) {
		List<OrgNode> correspondingNodes = new ArrayList<OrgNode>();

		// With a single source nodeset set, at most one node is returned; otherwise there can be
		// one match per nodeset holding that id.
		if (getSingleSourceNodeset() != null) {
			OrgNode correspondingNode = getSingleSourceNodeset().get(metaMatrix).getNode(node.getId());
			if (correspondingNode != null) {
				correspondingNodes.add(correspondingNode);
			}
		} else {
			for (Nodeset nodeset : (List<Nodeset>) (List) metaMatrix.getNodesets()) {
				OrgNode correspondingNode = nodeset.getNode(node.getId());
				if (correspondingNode != null) {
					correspondingNodes.add(correspondingNode);
				}
			}
		}

		return correspondingNodes;
	}
}
