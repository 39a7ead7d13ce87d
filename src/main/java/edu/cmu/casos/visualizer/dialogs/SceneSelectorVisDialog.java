/*
 * Applies a scene selector result to the 2D visualizer without rebuilding the network. It first
 * makes sure the starting network is the one displayed. It then hides every node and edge through
 * view rules and shows only those that survived filtering, matched back to the displayed network's
 * own objects by ids.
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

public class SceneSelectorVisDialog extends SceneSelectorDialog
{

	private VisualizerController controller;

	/**
	 * The base dialog starts from the network the controller is showing now.
	 */
	public SceneSelectorVisDialog(VisualizerFrame parent, VisualizerController controller)
	{
		super(parent, controller.getCurrentMetaMatrix());

		this.controller = controller;

	}

	@Override
	protected String getInstructions()
	{
		return "<html>"
				+ "The Scene Selector allows you to describe a series of filters to help show scenes of particular interest."
				+ "<br><br>Should your data have an over time component, you will also be able to select dates to use in your scene."
				+ "<br><br><br><br>"
				+ "</html>";
	}

	@Override
	protected void handleFilteredMetanetwork(final MetaMatrix starterMatrix, final MetaMatrix filteredMatrix)
	{

		// Compared by identity; a different network is loaded into the visualizer first, so the
		// rules below act on starterMatrix.
		if (controller.getCurrentMetaMatrix() != starterMatrix)
		{
			controller.visualizeMetaMatrix(starterMatrix);
		}

		// The rule changes are queued on the Swing event thread and run after the events already
		// pending there.
		SwingUtilities.invokeLater(new Runnable()
		{

			public void run()
			{

				List<OrgNode> nodeKeysToShow = new ArrayList<OrgNode>();
				List<Edge> edgeKeysToShow = new ArrayList<Edge>();

				for (OrgNode n : filteredMatrix.getAllNodesList())
				{
					// Looked up by nodeset id and node id, since the rules need starterMatrix's
					// node objects rather than the filtered copies.
					nodeKeysToShow.add(starterMatrix.getNodeClass(n.getContainer().getId()).getNode(n.getId()));
				}
				for (Edge e : filteredMatrix.getAllEdgesList())
				{
					edgeKeysToShow.add(starterMatrix.getGraph(e.getContainer().getId()).getLink(e.getSourceId(), e.getTargetId()));
				}
				controller.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false), ViewProperty.NODE_VISIBILITY);
				// Every edge is hidden as well; the kept edges, if any, are shown again below.
				controller.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false), ViewProperty.EDGE_VISIBILITY);
				controller.getViewModel().addRule(GenericRules.createByElementListRule(nodeKeysToShow,
						true), ViewProperty.NODE_VISIBILITY);
				// With no kept edges the list rule is skipped, so every edge stays hidden.
				if (filteredMatrix.getAllEdgesList().size() > 0)
				{
					controller.getViewModel().addRule(GenericRules.createByElementListRule(edgeKeysToShow,
							true), ViewProperty.EDGE_VISIBILITY);
				}
			}

		});
	}
}
