/*
 * A modal dialog with a "Compute" button whose center shows an OverTimeComputePanel supplied
 * through setPanel. Resetting, setting the dataset and reading the parameters are all passed to
 * that panel, so setPanel must be called before them. getComputeParameters returns the panel
 * itself as the parameters object.
 */
package edu.cmu.casos.ora.gui.charts.overtime.components;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.ora.gui.charts.overtime.OverTimeComputePanel;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeComputeParameters;
import edu.cmu.casos.ora.gui.charts.overtime.model.IOverTimeDataset;
import edu.cmu.casos.ora.gui.controller.OraController;

import java.awt.Dialog;
import java.awt.Window;

/**
 * Implements a dialog for entering computation parameters and running the
 * measure analysis.
 * 
 */
public class ComputeParametersDialog extends OkayCancelDialog {
	private OverTimeComputePanel panel;

	public ComputeParametersDialog(Window parent, OraController controller) {
		// Application modality blocks input to every other window of the application while the
		// dialog is open.
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		setSize(400, 500);
		setLocationRelativeTo(parent);
		setTitle("Computation Parameters");
		setOkayButtonText("Compute");
	}

	@Override
	public void reset() {
		panel.reset();
	}

	public void setPanel(OverTimeComputePanel panel) {
		this.panel = panel;
		setCenterComponent(panel);
	}

	public boolean setDataset(IOverTimeDataset dataset) {
		return panel.setDataset(dataset);
	}

	public IOverTimeComputeParameters getComputeParameters() {
		return panel;
	}
}
