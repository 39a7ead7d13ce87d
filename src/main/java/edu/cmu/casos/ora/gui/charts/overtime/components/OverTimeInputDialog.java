/*
 * Modal two-page dialog that first asks for the meta-networks to compute measures over, then for
 * the computation parameters. Each time the parameters page opens, it rebuilds its dataset from
 * the first page's current selection through getOverTimeDataset. After the dialog closes, callers
 * check isCancelled and then read the dataset and compute parameters. An initialization dataset
 * can be stored and read back, and release clears it.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.dialogs.MultiplePagelistCasosDialog;
import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrixTimeSeries;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeDataset;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeComputeParameters;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeDataset;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.util.List;

import javax.swing.JFrame;

public class OverTimeInputDialog extends MultiplePagelistCasosDialog {

	// cancelled?:
	private boolean cancelled;

	private IOverTimeDataset initializationDataset;

	// page components:
	private final SelectMetaMatrixPage selectMetaMatrixPage;
	private final ParametersPage parametersPage;

	public OverTimeInputDialog(JFrame f, OraController oraController) {
		super (f, oraController.getPreferencesModel());
		super.setModal(true);
		super.setOraController(oraController);
		super.setVisibleAfterApply(false);

		// basic setup:
		setTitle ("Measures Over Time");

		selectMetaMatrixPage = new SelectMetaMatrixPage (this);
		selectMetaMatrixPage.initialize();

		parametersPage = new ParametersPage (this);

		addPageList ("Select Meta-Networks", "Select the meta-networks in which to compute measures.", selectMetaMatrixPage);
		addPageList ("Select Parameters", "Select the measure calculation parameters.", parametersPage);
	}

	@Override
	public void release() {
		super.release();
		initializationDataset = null;
	}


	public void initialize (IOverTimeDataset initializationDataset) {
		this.initializationDataset = initializationDataset;
	}

	public IOverTimeDataset getInitializationDataset() {
		return initializationDataset;
	}

	/**
	 * Apply and close only record the outcome; cancelled starts false, so isCancelled reports
	 * false if neither was clicked.
	 */
	@Override
	protected void applyClicked() {
		cancelled = false;
	}

	@Override
	protected void closeClicked() {
		cancelled = true;
	}


	@Override
	protected void setDefaultBounds() {
		setBounds(0,0, 400, 500);
	}

	// results:
	public boolean isCancelled () {
		return this.cancelled;
	}


	/**
	 * Builds a new dataset from the current selection on every call. It is shown by index instead
	 * of by date when any selected meta-network has a time period or when the dates are not in
	 * ascending order.
	 */
	public OverTimeDataset getOverTimeDataset() {
		List selectedMetaMatrixList = selectMetaMatrixPage.getSelectedMetaMatrixList();
		OverTimeDataset dataset = new OverTimeDataset(new MetaMatrixTimeSeries(selectedMetaMatrixList));
		dataset.setShowByIndex(MetaDateUtils.hasTimePeriod(selectedMetaMatrixList) || !MetaDateUtils.isSortedAscending(selectedMetaMatrixList));
		return dataset;
	}

	/**
	 * Returns the page's panel itself, which exists only after the page has built its content
	 * panel, so this returns null before then.
	 */
	public IOverTimeComputeParameters getOverTimeComputeParameters() {
		return parametersPage.computePanel;
	}

}
