/*
 * Groups the graph view into meta nodes by the chosen attribute or measure value. Each override
 * first expands every meta node, which undoes any earlier grouping. It then builds a
 * value-to-nodes map through the controller and hands it to the MetaNodeManager.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Upon selecting an attribute or measure from this dialog box, the nodes in the graph view
 * collapse into meta nodes grouped by value.
 */
public class AttributeMeasureViewerDialog extends AttributeMeasureDialog {
	/**
	 * The same controller as the superclass field, kept with its VisualizerController type to
	 * reach the frame and the drawable-node measure values.
	 */
	private VisualizerController trueController;

	public AttributeMeasureViewerDialog(CasosFrame frame, VisualizerController controller) {
		super(frame, controller);
		trueController = controller;
		this.setTitle("Attribute/Measure Viewer");
	}


	protected void propertiesComboBoxItemChanged()
	{
		MetaNodeManager metaNodeManager = trueController.getFrame().getMetaNodeManager();
		metaNodeManager.expandAllMetaNodes();
		String propertyName = (String)propertiesComboBox.getSelectedItem();

		if (controller instanceof VisualizerController) {

		}
		// Choosing SELECT stops after the expansion and leaves the graph ungrouped.
		if (!propertyName.equalsIgnoreCase(AttributeMeasureDialog.SELECT))
		{
			Map map = controller.getPropertyValueMap(propertyName);
			metaNodeManager.expandAllMetaNodes();
			metaNodeManager.createMetaNodesByValuesMap(map);
			super.validate();
			super.repaint();		
		}

	}

	protected void measuresComboBoxItemChanged()
	{
		MetaNodeManager metaNodeManager = trueController.getFrame().getMetaNodeManager();
		metaNodeManager.expandAllMetaNodes();
		// A selected item that is a plain String, such as the no-measures placeholder, is
		// ignored.
		Object selectedItem = measuresComboBox.getSelectedItem();
		if (!(selectedItem instanceof MeasureComboBoxItem))
		{
			return;
		}
		String measureId = ((MeasureComboBoxItem)selectedItem).measureId;
		// computeMeasure is called with null parameters here, so getMeasureParameters is not
		// consulted.
		String[] parameters = null;

		if (!measureId.equalsIgnoreCase(AttributeMeasureDialog.SELECT))
		{
			MetaMatrix currentMetaMatrix = controller.getVisibleMetaMatrix();
			// Grouping runs only when computeMeasure returns true; the measure is computed on the
			// visible MetaMatrix, but the nodes are taken from the current one.
			if (controller.computeMeasure(currentMetaMatrix, measureId, parameters, true))
			{
				List draggableNodes = controller.getCurrentMetaMatrix().getAllNodesList();
				Map<String, List<OrgNode>> map = new HashMap<String, List<OrgNode>>();
				for (Object nodeObject : draggableNodes)
				{
					OrgNode aNode = (OrgNode)nodeObject;
					// The score is turned into text by string concatenation and used as the group
					// key, so nodes with identical text, such as two scoring 0.5, share one meta
					// node.
					String score = trueController.getDrawableNodeMeasureValue(measureId, trueController.getDrawableNode(aNode)) + "";
					List<OrgNode> list = map.get(score);
					if (list==null)
					{
						list = new ArrayList<OrgNode>();
					}
					list.add(aNode);
					map.put(score, list);
				}
				metaNodeManager.expandAllMetaNodes();
				metaNodeManager.createMetaNodesByValuesMap(map);
			}
			super.validate();
			super.repaint();
		}
	}

}
