/*
 * When the scene selector produces a filtered metanetwork, the dialog first makes the visualizer
 * show the starting matrix. Then, on the Swing event thread, it hides every node and edge and
 * shows again only those the filter kept. Each filtered element is mapped back to the starter
 * matrix's own node or edge object by its container id and element id.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class SceneSelectorVisDialog extends SceneSelectorDialog {

	private VisualizerController controller;

	public SceneSelectorVisDialog(final VisualizerFrame parent, VisualizerController control) {
		super(parent, control.getCurrentMetaMatrix());
		this.controller = control;
	}

	@Override
	protected String getInstructions() {
		return "<html>The Scene Selector allows you to describe a series of filters to help show scenes of particular interest."
				+ "<br><br>Should your data have an over time component, you will also be able to select dates to use in your scene.<br><br><br><br></html>";
	}

	protected void handleFilteredMetanetwork(final MetaMatrix starterMatrix, final MetaMatrix filteredMatrix) {

		// The check compares references, not contents, so the visualizer is reloaded only when it
		// is showing a different matrix object.
		if (controller.getCurrentMetaMatrix() != starterMatrix) {
			controller.visualizeMetaMatrix(starterMatrix);
		}

		// The rules are added later on the event thread, after any events already queued at this
		// point.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				List<OrgNode> osNodes = new ArrayList<OrgNode>();
				List<Edge> osEdges = new ArrayList<Edge>();
				for (OrgNode node : filteredMatrix.getAllNodes()) {
					// Each filtered node is looked up in the starter matrix by its nodeset id and
					// node id, so the rule lists the displayed matrix's objects.
					osNodes.add(starterMatrix.getNodeset(node.getContainer().getId()).getNode(node.getId()));
				}
				for (Edge edge : filteredMatrix.getAllEdges()) {
					osEdges.add(starterMatrix.getGraph(edge.getContainer().getId()).getLink(edge.getSourceId(),
							edge.getTargetId()));
				}

				// Rules go in a set order: the blanket hide rules first, then the list rules below
				// that show the kept elements again.
				controller.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false),
						ViewProperty.NODE_VISIBILITY);
				// Every edge is hidden as well; the kept edges, if any, are shown again below.
				controller.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false),
						ViewProperty.EDGE_VISIBILITY);

				controller.getViewModel().addRule(GenericRules.createByElementListRule(osNodes, true),
						ViewProperty.NODE_VISIBILITY);
				// The edge list rule is added only when the filter kept edges, so with zero kept
				// edges every edge stays hidden.
				if (filteredMatrix.getEdgeCount() > 0) {
					controller.getViewModel().addRule(GenericRules.createByElementListRule(osEdges, true),
							ViewProperty.EDGE_VISIBILITY);
				}
			}
		});
	}

}
