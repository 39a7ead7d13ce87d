/*
 * A node selector whose listed ids are either every node of its nodeset or only the nodes at a
 * given array of indices; populateKeySetModel builds the id list from whichever applies.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;

import java.util.ArrayList;
import java.util.List;

public class TopicGroupNodeSelector extends NodeSelectorComponent {
	/**
	 * Null means every node in the nodeset is listed.
	 */
	private int[] nodeIndices;

	public TopicGroupNodeSelector() {

	}

	public void setNodeset(Nodeset nodeset, int[] nodeIndices) {
		super.setNodeset(nodeset);
		this.nodeIndices = nodeIndices;
	}

	/**
	 * Ids follow the order of nodeIndices. Without a nodeset, the model is initialized with an
	 * empty list.
	 */
	public void populateKeySetModel(KeySetModel<String> keySetModel) {
		List<String> nodeIds = new ArrayList<>();
		Nodeset nodeset = getNodeset();
		if (nodeset != null) {
			if (this.nodeIndices == null) {
				nodeIds.addAll(nodeset.getNodeIds());
			} else {
				for(int index : this.nodeIndices) {
					nodeIds.add(nodeset.getNodeId(index));
				}
			}
		}

		keySetModel.initialize(nodeIds);
	}
}
