/*
 * Shows the loaded meta-networks in a tree selector and reports which ones the user picked. The
 * tree is built in createContentPanel, so populate and the getters need that to have run. populate
 * loads all dynamic meta-networks and preselects those already selected in the dataset model.
 * getSelectedMetaMatrixTypes derives the combined type information of the picked meta-networks.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.Utils.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Page for selecting the meta-networks to transform.
 */
public class SelectMetaMatrixPage extends MultiplePageCasosDialog.Page {
	private OraController controller;
	private MetaNetworkTreeSelector tree;

	public SelectMetaMatrixPage(OraController controller) {
		this.controller = controller;
		setTitle("Select Data");
		setDescription("The meta-networks selected will each be transformed.");
	}

	public void populate() {
		tree.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());
		tree.select(controller.getDatasetModel().getSelectedDynamicMetaMatrixList(),
				controller.getDatasetModel().getSelectedMetaMatrixList());
	}

	public List<MetaMatrix> getSelectedMetaMatrixList() {
		return tree.getSelectedMetaMatrixList();
	}

	public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
		UnionMetaMatrix.MetaMatrixUnionTypes selectedGroup;

		try {
			// If the picked meta-networks cannot be combined the constructor throws; the user sees
			// its message and an empty types object is returned instead, so callers get no null.
			selectedGroup = new UnionMetaMatrix.MetaMatrixUnionTypes(getSelectedMetaMatrixList());
		}
		catch (Exception e) {
			// The meta-networks are not compatible.
			JOptionPane.showMessageDialog(this, "<html>The meta-networks are not compatible:<br>" + e.getMessage(), "Incompatible Meta-Networks", JOptionPane.ERROR_MESSAGE);
			selectedGroup = new UnionMetaMatrix.MetaMatrixUnionTypes();
		}

		return selectedGroup;
	}

	@Override
	protected JPanel createContentPanel() {
		tree = new MetaNetworkTreeSelector();
		return WindowUtils.createBorderPanel(null, tree, null);
	}
}
