package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;

import java.util.List;

import javax.swing.JPanel;

/** Allows network-level transformations to be run on the Meta Network */
class TransformMetaMatrixPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
	private MetaMatrixTransformDialog dialog;
	private MatrixTransformWindow.MetaMatrixPanel contentPanel;

	TransformMetaMatrixPage(MetaMatrixTransformDialog dialog) {
		this.dialog = dialog;
		setTitle("General");
		setDescription("Select transformations to apply to the meta-networks as a whole.");
	}

	/**
	 * Signifies that the wizard page has just been opened. this is a good place to
	 * pass in any data to the dialog.
	 */
	public void pageOpened() {
		// The panel lists the attributes of the first meta-network selected in the dialog.
		List<MetaMatrix> metaMatrices = dialog.getSelectedMetaMatrixList();
		if (!metaMatrices.isEmpty()) contentPanel.populate(metaMatrices.get(0));
	}

	/**
	 * Creates the panel an extending page defines. This panel will be displayed as the main
	 * panel for the wizard page. It need not use a title or description panel.
	 */
	protected JPanel createContentPanel() {
		contentPanel = new MatrixTransformWindow.MetaMatrixPanel();
		return contentPanel;
	}

	@Override
	public TransformMetaMatrix.TaskList getTransformTaskList() {
		// Only metaMatrixParameters is set; the network fields keep their TaskList defaults.
		TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
		taskList.metaMatrixParameters = contentPanel.getParameters();
		return taskList;
	}
}
