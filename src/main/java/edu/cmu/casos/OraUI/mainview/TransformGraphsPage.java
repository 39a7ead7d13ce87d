package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.List;

import javax.swing.JPanel;

/** Allows network-dimension transformations to be run on the Meta Network */
class TransformGraphsPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
	private MetaMatrixTransformDialog dialog;
	private MatrixTransformWindow.GraphPanel contentPanel;

	TransformGraphsPage(MetaMatrixTransformDialog dialog) {
		this.dialog = dialog;

		setTitle("Networks");
		setDescription("Select transformations to apply to individual networks.");
	}

	public void pageOpened() {
		// Refilled each time the page opens from the first meta-network selected in the dialog,
		// whose networks the panel lists.
		List<MetaMatrix> metaMatrices = dialog.getSelectedMetaMatrixList();
		if (!metaMatrices.isEmpty()) contentPanel.populate(metaMatrices.get(0));
	}

	/**
	 * Creates the panel an extending page defines. This panel will be displayed as the main
	 * panel for the wizard page. It need not use a title or description panel.
	 */
	protected JPanel createContentPanel() {
		contentPanel = new MatrixTransformWindow.GraphPanel();
		return contentPanel;
	}

	@Override
	public TransformMetaMatrix.TaskList getTransformTaskList() {
		// Only the network fields are set; the meta-network parameters stay at the TaskList
		// default.
		TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
		taskList.graphParameters = contentPanel.getParameters();
		taskList.selectedGraphIds = contentPanel.getSelectedGraphIds();
		return taskList;
	}
}
