/*
 * Drives a sphere-of-influence display in a 3D frame: each key set selection event, for one node
 * or for many, reruns the same query. That query reads the dialog's current controls and hands
 * them to the visualization controller.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;

import java.util.Collection;
import java.util.List;

public class SphereOfInfluence3dDialog extends SphereOfInfluenceDialog
{

	protected VisualizationController visController;

	/**
	 * The parent dialog gets the ORA controller and its preferences from the visualization
	 * controller; initialize(modal) is called only after visController has been stored.
	 */
	public SphereOfInfluence3dDialog(ThreeDeeFrame parent, VisualizationController controller, boolean modal,
			MetaMatrix metaMatrix)
	{
		super(controller.getOraController(), parent,
				controller.getOraController().getPreferencesModel(),
				metaMatrix);
		visController = controller;
		initialize(modal);
	}

	public void keySetSelectionPerformed(OrgNode node, boolean modifier)
	{
		run();
	}

	public void keySetSelectionPerformed(Collection<OrgNode> elements, boolean modifier)
	{
		run();
	}

	private void run()
	{
        // The seeds come from the key set controller's current selection, not from the event
        // arguments, which both handlers ignore.
        List<OrgNode> items = oraKeySetController.getSelectedItems();
        OrgNode[] seedNodes = items.toArray(new OrgNode[items.size()]);
        int lengthValue = pathLengthSpinner.getValue();
        List nodesets = entitySetSelectionPanel.getSelectedNodesets();

        boolean autoZoom = autoZoomCheckBox.isSelected();
        boolean autoCenter = autoCenterBox.isSelected();
        boolean getAltersConnections = altersConnectionsCheckBox.isSelected();

		// Sizing by page rank or by degree and view adjustment are always off; zoom, centering and
		// alter connections follow the check boxes.
		boolean sizeByPageRank = false;
        boolean sizeByDegree = false;
        boolean adjustView = false;
        visController.showSphereOfInfluence(lengthValue, nodesets, autoZoom, autoCenter, adjustView, getAltersConnections,
                sizeByDegree, sizeByPageRank, seedNodes);
	}
}
