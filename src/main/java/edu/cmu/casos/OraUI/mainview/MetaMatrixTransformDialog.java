/*
 * Two-step wizard for transforming meta-networks: the first page list chooses meta-networks, the
 * second holds five pages of transforms. Apply takes the task list from whichever transform page
 * is current, asks whether to copy each meta-network first, and hands the selected meta-networks,
 * tasks and an optional copy factory to the dataset controller. The copy factory adds each copy to
 * the dataset model.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.TransformMetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.awt.Component;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Dialog for transforming some or all of the meta-networks in a meta-matrix
 * dataset.
 * 
 */
public class MetaMatrixTransformDialog extends MultiplePagelistCasosDialog {

	private final SelectMetaMatrixPage selectMetaMatrixPage;
	private final TransformMetaMatrixPage transformMetaMatrixPage;
	private final TransformGraphsPage transformGraphsPage;
	private final ReducedFormPage reducedFormPage;
	private final DeltaOperationsPage deltaOperationsPage;
	private final MiscellaneousPage miscellaneousPage;

	/**
	 * @param oraFrame
	 *            Parent of this dialog.
	 */
	public MetaMatrixTransformDialog(final OraFrame oraFrame) {
		super(oraFrame, 2);
		this.setTitle("Meta-Network Transform");

		selectMetaMatrixPage = new SelectMetaMatrixPage(oraFrame.getController());
		transformMetaMatrixPage = new TransformMetaMatrixPage(this);
		transformGraphsPage = new TransformGraphsPage(this);
		reducedFormPage = new ReducedFormPage(this);
		deltaOperationsPage = new DeltaOperationsPage(this);
		miscellaneousPage = new MiscellaneousPage(this);

		super.addPageList("Select Meta-Networks",
				"Select the meta-networks to transform.",
				selectMetaMatrixPage);

		super.addPageList("Transform",
				"Select the transforms to run.",
				transformMetaMatrixPage,
				transformGraphsPage,
				reducedFormPage,
				deltaOperationsPage,
				miscellaneousPage
				);
	}

	/**
	 * @return The metamatrix union file types selected.
	 */
	public UnionMetaMatrix.MetaMatrixUnionTypes getSelectedMetaMatrixTypes() {
		return selectMetaMatrixPage.getSelectedMetaMatrixTypes();
	}

	/**
	 * @return The metamatrices selected in the <code>SelectMetaMatrixPage</code>.
	 */
	public List<MetaMatrix> getSelectedMetaMatrixList() {
		return selectMetaMatrixPage.getSelectedMetaMatrixList();
	}
	

    @Override
	protected void dialogOpened() {
		super.dialogOpened();
		// The selection page is refilled every time the dialog opens rather than once in the
		// constructor.
		selectMetaMatrixPage.populate();
	}
    
    /**
     * Prompt if the transform should make a copy.
     * @param parent - parent component for the dialog.
     */
    public static int promptMakeCopy(Component parent) {
    	return JOptionPane.showConfirmDialog(
    			parent,
    			"<html>Make a copy of each meta-network before transforming?",
    			"Transform Options",
    			JOptionPane.YES_NO_CANCEL_OPTION,
    			JOptionPane.QUESTION_MESSAGE);
    }
    
    /**
     * Create a factory that will copy meta-networks, and add the copies to the
     * oradataset model.
     */
    public static TransformMetaMatrix.MetaMatrixFactory createTransformMetaMatrixFactory(final OraController oraController) {
    	return new TransformMetaMatrix.MetaMatrixFactory() {
    		@Override
    		public MetaMatrix copyMetaMatrix(MetaMatrix mm) {
    			// Each copy is added to the dataset model as soon as it is made, so copies appear
    			// in the dataset alongside the originals.
    			MetaMatrix mm2 = new MetaMatrix(mm);
    			oraController.getDatasetModel().add(mm2);
    			return mm2;
    		}
    	};
    }
    
	@Override
	protected void applyClicked() {
		// Apply assumes the current page implements ITransformPage, which holds for the transform
		// pages but not for the selection page.
		ITransformPage transformPage = (ITransformPage) getCurrentPage();
		apply(getSelectedMetaMatrixList(), transformPage.getTransformTaskList());
	}
	
	/**
	 * Apply the transform tasks to the meta-networks.
	 */
	private void apply(List<MetaMatrix> metaMatrices, TransformMetaMatrix.TaskList transformTasks) {
		int response = promptMakeCopy(this);
		// Cancel or closing the prompt (CLOSED_OPTION) aborts.
		if (response == JOptionPane.CANCEL_OPTION || response == JOptionPane.CLOSED_OPTION) return;
		
		TransformMetaMatrix.MetaMatrixFactory mmFactory = null;
		// A No answer leaves the factory null.
		if (response == JOptionPane.YES_OPTION) {
			mmFactory = createTransformMetaMatrixFactory(super.controller);
		}
		controller.getDatasetController()
				.transformMetaNetworks(this, getSelectedMetaMatrixList(), transformTasks, mmFactory);
	}

	@Override
	protected void closeClicked() {
	}

	@Override
	protected void setDefaultBounds() {
		setBounds(0, 0, 450, 600);
	}
	
	@Override
	public OraController getOraController() {
		return this.controller;
	}
}
