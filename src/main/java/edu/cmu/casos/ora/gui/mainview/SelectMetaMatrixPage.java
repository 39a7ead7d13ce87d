/*
 * One page of a multi-page dialog that holds a meta-network tree. The tree is created only in
 * createContentPanel, so the listener, select, populate and release calls all need that method to
 * have run first. populate loads every dynamic meta-network from the dataset model and restores
 * the model's current selection. The selected meta-matrices then feed getSelectedMetaMatrixList
 * and the union-type check.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.TreeSelectionListener;

/**
 * Page that allows the user to select which meta-networks to transform.
 */
@SuppressWarnings("serial")
public class SelectMetaMatrixPage
				extends MultiplePageCasosDialog.Page
{
	protected OraController controller;

	/**
	 * Null until createContentPanel builds it.
	 */
	protected MetaNetworkTreeSelector tree;

	/**
	 * Create a new page
	 * 
	 * @param controller the ora controller
	 */
	public SelectMetaMatrixPage(OraController controller)
	{
		this.controller = controller;

		setTitle("Meta-Networks");
		setDescription("The meta-networks selected will each be transformed.");
	}

	public void addSelectionListener(TreeSelectionListener listener)
	{
		tree.addTreeSelectionListener(listener);
	}

	public void removeSelectionListener(TreeSelectionListener listener)
	{
		tree.removeTreeSelectionListener(listener);
	}

	public void select(List<? extends IDynamicMetaNetworkElement> selections)
	{
		tree.select(selections);
	}

	@Override
	public void release()
	{
		// Clear out the selections from memory
		tree.reset();
	}

	/**
	 * Restores both the selected dynamic meta-networks and the selected individual meta-matrices
	 * from the dataset model.
	 */
	public void populate()
	{
		// Add the dynamic meta-matrices (or underlying ones)
		tree.initialize(controller.getDatasetModel().getDynamicMetaMatrixList());

		// Select the previously selected meta-networks.
		tree.select(controller.getDatasetModel().getSelectedDynamicMetaMatrixList(), controller.getDatasetModel().getSelectedMetaMatrixList());
	}

	/**
	 * @return the selected meta-matrices to transform
	 */
	public List<MetaMatrix> getSelectedMetaMatrixList()
	{
		return tree.getSelectedMetaMatrixList();
	}

	/**
	 * If the selected meta-networks cannot be combined, the constructor's exception text is shown
	 * and an empty types object is returned, so callers never receive null.
	 */
	public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes()
	{
		UnionMetaMatrix.MetaMatrixUnionTypes types = null;
		try
		{
			types = new UnionMetaMatrix.MetaMatrixUnionTypes(getSelectedMetaMatrixList());
		}
		catch (Exception e)
		{
			JOptionPane.showMessageDialog(SelectMetaMatrixPage.this, "<html>The meta-networks are not compatible:<br>" + e.getMessage(), "Incompatible Meta-Networks",
									JOptionPane.ERROR_MESSAGE);
			types = new UnionMetaMatrix.MetaMatrixUnionTypes();
		}

		return types;
	}

	@Override
	protected JPanel createContentPanel()
	{
		tree = new MetaNetworkTreeSelector();
		return WindowUtils.createBorderPanel(null, tree, null);
	}

}
