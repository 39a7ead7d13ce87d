/*
 * Runs the scene selector inside the main application window and shows its result in a new
 * visualizer. The dialog works on the dynamic network's MetaMatrix, keeps the frame's controller
 * for opening visualizers, and is disposed when closed.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.OraFrame;
import edu.cmu.casos.visualizer.VisualizerFactory;

import javax.swing.JDialog;

public class SceneSelectorOraDialog extends SceneSelectorDialog {
	private OraController controller;

	public SceneSelectorOraDialog(OraFrame frame, DynamicMetaNetwork meta) {
		super(frame, meta.getMetaMatrix());
		controller = frame.getController();
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	protected String getInstructions() {
		return "<html>The Scene Selector allows you to describe a series of filters to help show scenes of particular interest." +
				"<br><br>" +
				"Should your data have an over time component, you will also be able to select dates to use in your scene." +
				"<br><br>" +
				"<br><br>" +
				"</html>";
	}

	/**
	 * Deep-copies from orig only the nodes and edges still present in filtered, and the visualizer
	 * opens on that copy. Before that, filtered is given a new, empty DynamicMetaNetwork.
	 */
	protected void handleFilteredMetanetwork(MetaMatrix orig, MetaMatrix filtered) {
		Iterable<Edge> validEdges = filtered.getAllEdges();
		MetaMatrix subMatrix = orig.getDeepCopy(filtered.getAllNodes(), validEdges);
		try {
			DynamicMetaNetwork dynetml = new DynamicMetaNetwork();
			filtered.setDynamicMetaMatrix(dynetml);
			VisualizerFactory.createVisualizer(subMatrix, null, controller, true, true);
		} catch (Exception e) {}
	}
}
