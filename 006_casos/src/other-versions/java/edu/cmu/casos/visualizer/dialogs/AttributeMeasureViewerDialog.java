/*
 * A dialog that groups the visualizer's nodes into meta nodes by the value of a chosen attribute
 * or measure. On each combo box change it first expands every meta node, so grouping starts from a
 * flat graph. It then builds a map from value to nodes and hands it to the frame's meta node
 * manager. Finally it revalidates and repaints the dialog.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.CasosFrame;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.MetaNodeManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttributeMeasureViewerDialog extends AttributeMeasureDialog {
	/**
	 * Kept as a VisualizerController to reach the frame's meta node manager and drawable-node
	 * measure values; the inherited controller supplies property maps and computes measures.
	 */
	private VisualizerController trueController;

	public AttributeMeasureViewerDialog(CasosFrame parent, VisualizerController controller
	) {
		super(parent, controller);
		trueController = controller;
		setTitle("Attribute/Measure Viewer");
	}

	protected void propertiesComboBoxItemChanged() {

		MetaNodeManager metaNodeManager = trueController.getFrame()
				.getMetaNodeManager();
		metaNodeManager.expandAllMetaNodes();
		String propertyName = (String) propertiesComboBox.getSelectedItem();
		// The SELECT placeholder means nothing is chosen, so nodes stay expanded and ungrouped.
		if (!propertyName.equalsIgnoreCase(SELECT)) {
			Map<Object, List<OrgNode>> propertyValueMap = controller
					.getPropertyValueMap(propertyName);

			metaNodeManager.expandAllMetaNodes();
			metaNodeManager.createMetaNodesByValuesMap(propertyValueMap);

			super.validate();
			super.repaint();
		}
	}

	protected void measuresComboBoxItemChanged() {

		MetaNodeManager metaNodeManager = trueController.getFrame()
				.getMetaNodeManager();
		metaNodeManager.expandAllMetaNodes();
		String measureName = ((MeasureComboBoxItem)  measuresComboBox.getSelectedItem()).measureId;

		// The measure is computed with no parameters.
		String[] measureParameters = null;
		if (!measureName.equalsIgnoreCase(SELECT)) {

			boolean computingState = controller.computeMeasure(controller
					.getVisibleMetaMatrix(), measureName, measureParameters,
					true);
			// Nodes are regrouped only when computation reports success; otherwise the dialog just
			// repaints with every meta node expanded.
			if (computingState) {
				Iterable<OrgNode> nodeIds = controller.getCurrentMetaMatrix().getAllNodes();

				// Group the nodes by their measure value.
				Map<Object, List<OrgNode>> propertyValueMap2 = new HashMap<Object, List<OrgNode>>();
				for (OrgNode nodeId : nodeIds) {
					Object propValue = trueController
							.getDrawableNodeMeasureValue(measureName,
									trueController.getDrawableNode(nodeId));
					// Keys are the string form of each value, so a value of 0.5 groups under "0.5"
					// and a null value under "null".
					List<OrgNode> values = propertyValueMap2
							.get(propValue + "");
					if (values == null) {
						values = new ArrayList<OrgNode>();
					}
					values.add(nodeId);
					propertyValueMap2.put(propValue + "",
							values);
				}

				metaNodeManager.expandAllMetaNodes();

				metaNodeManager.createMetaNodesByValuesMap(propertyValueMap2);

			}
			super.validate();
			super.repaint();
		}

	}
}
