/*
 * Second dialog page, holding a compute panel that is created with the page content and handed a
 * fresh dataset from the dialog's selected meta-networks each time the page opens.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.dialogs.MultiplePageCasosDialog;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeComputePanel;

import javax.swing.JPanel;

class ParametersPage extends MultiplePageCasosDialog.ApplyPage {
	final OverTimeInputDialog dialog;
	MultiplePageCasosDialog parent;

	OverTimeComputePanel computePanel;

	ParametersPage(OverTimeInputDialog dialog) {
		super();
		setTitle("Select Parameters");
		this.dialog = dialog;
	}

	protected JPanel createContentPanel() {
		computePanel = new OverTimeComputePanel(parent, dialog.getOraController());
		return computePanel;
	}

	public void pageOpened() {
		computePanel.setDataset(dialog.getOverTimeDataset());
	}

}
