/*
 * Keeps the network and nodeset checkbox panels consistent with each other. Checking nodesets
 * selects exactly the networks whose source and target nodesets are both checked. Checking
 * networks checks their endpoint nodesets and unchecks every other nodeset. While one panel is
 * updated, that panel's own listener is detached so the changes do not bounce back. updateMatrix
 * must be called before any checkbox event, because both handlers read matrix, and reset sets it
 * to null.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

public class SelectionPanelSynch {

	private NetworkSelectionPanel networkPanel;
	private NodesetSelectionPanel nodesetPanel;
	private MetaMatrix matrix;

	/**
	 * Kept as fields so the same instances can be removed and added again around programmatic
	 * selection.
	 */
	private ItemListener networkListener, nodesetListener;

	public SelectionPanelSynch(NetworkSelectionPanel network, NodesetSelectionPanel nodeset) {
		this.networkPanel = network;
		this.nodesetPanel = nodeset;

		networkListener = new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				networksSelected();
			}
		};

		nodesetListener = new ItemListener() {

			public void itemStateChanged(ItemEvent event) {
				nodesetsSelected();
			}
		};
	}

	public void reset() {
		networkPanel.reset();
		nodesetPanel.reset();
		this.matrix = null;
	}

	public void updateMatrix(MetaMatrix newMatrix) {
		this.matrix = newMatrix;
		networkPanel.addItemListenerToCheckboxes(networkListener);
		nodesetPanel.addItemListenerToCheckboxes(nodesetListener);
	}

	public void nodesetsSelected() {
		List nodesetsList = nodesetPanel.getSelectedItems();

		List<Graph> graphs = matrix.getGraphs();

		// Without this, each selectItem call below could fire networksSelected and re-sync the
		// nodesets in the middle of the loop.
		networkPanel.removeItemListenerToCheckboxes(networkListener);
		for (Graph graph : graphs) {
			Nodeset sourceNodeset = graph.getSourceNodeset();
			Nodeset targetNodeset = graph.getTargetNodeset();

			// Both endpoints must be checked. For example, an agent-to-task network is selected
			// only when both the agent and the task nodesets are checked.
			if (nodesetsList.contains(sourceNodeset) && nodesetsList.contains(targetNodeset)) {
				networkPanel.selectItem(graph, true);
			} else {
				networkPanel.selectItem(graph, false);
			}

		}
		networkPanel.addItemListenerToCheckboxes(networkListener);
	}

	public void networksSelected() {
		List graphList = networkPanel.getSelectedItems();

		List<Nodeset> selectedNodesets = new ArrayList<Nodeset>();
		// The list starts with every nodeset and drops each endpoint of a checked network;
		// whatever remains is unchecked after the loop.
		selectedNodesets.addAll(matrix.getNodesets());

		nodesetPanel.removeItemListenerToCheckboxes(nodesetListener);

		for (Object obj : graphList) {
			Graph graph = (Graph) obj;
			Nodeset sourceNodeset = graph.getSourceNodeset();
			Nodeset targetNodeset = graph.getTargetNodeset();
			selectedNodesets.remove(sourceNodeset);
			selectedNodesets.remove(targetNodeset);

			nodesetPanel.selectItem(sourceNodeset, true);
			nodesetPanel.selectItem(targetNodeset, true);
		}

		for (Nodeset nodeset : selectedNodesets) {
			nodesetPanel.selectItem(nodeset, false);
		}

		nodesetPanel.addItemListenerToCheckboxes(nodesetListener);
	}
}
