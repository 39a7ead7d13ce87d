package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;

import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/** Allows whole matrix and network transformations to run on the Meta Network */
class TransformPage extends MultiplePageCasosDialog.ApplyPage implements ITransformPage {
	private MetaMatrixTransformDialog dialog;
	private MatrixTransformWindow.MetaMatrixPanel metaMatrixPanel;
	private MatrixTransformWindow.GraphPanel graphPanel;
	private JTabbedPane tabbedPane;

	TransformPage(MetaMatrixTransformDialog dialog) {
		this.dialog = dialog;
		setTitle("General");
		setDescription("Select transformations to apply to meta-networks and networks.");
	}

	/**
	 * Signifies that the wizard page has just been opened. this is a good place to
	 * pass in any data to the dialog.
	 */
	public void pageOpened() {
		// The panels list the attributes and networks of the first meta-network selected in the
		// dialog.
		List<MetaMatrix> metaMatrices = dialog.getSelectedMetaMatrixList();
		if (!metaMatrices.isEmpty()) {
			metaMatrixPanel.populate(metaMatrices.get(0));
			graphPanel.populate(metaMatrices.get(0));
		}
	}

	/**
	 * Creates the panel an extending page defines. This panel will be displayed as the main
	 * panel for the wizard page. It need not use a title or description panel.
	 */
	protected JPanel createContentPanel() {
		metaMatrixPanel = new MatrixTransformWindow.MetaMatrixPanel();
		graphPanel = new MatrixTransformWindow.GraphPanel();

		tabbedPane = new JTabbedPane();
		tabbedPane.addTab("Whole Meta-Network", metaMatrixPanel);
		tabbedPane.addTab("Individual Networks", graphPanel);

		// Making the whole tree non-opaque lets the page background show through the tabs.
		return (JPanel) WindowUtils.setOpaqueRecursive(WindowUtils.createCenterPanel(tabbedPane), false);
	}

	@Override
	public TransformMetaMatrix.TaskList getTransformTaskList() {
		TransformMetaMatrix.TaskList taskList = new TransformMetaMatrix.TaskList();
		// Index 0 is the "Whole Meta-Network" tab added first; settings entered on the hidden tab
		// are ignored.
		if (tabbedPane.getSelectedIndex() == 0) {
			taskList.metaMatrixParameters = metaMatrixPanel.getParameters();
		} else {
			taskList.graphParameters = graphPanel.getParameters();
			taskList.selectedGraphIds = graphPanel.getSelectedGraphIds();
		}
		return taskList;
	}
}
