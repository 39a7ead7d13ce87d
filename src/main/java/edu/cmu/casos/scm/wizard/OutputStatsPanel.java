/*
 * Shows the figures of the best chi-square result of one selected worker cell as formatted label
 * text, and blanks every label first so that a null cell leaves all of them empty.
 */
package edu.cmu.casos.scm.wizard;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.scm.SCMController;
import edu.cmu.casos.scm.SCMInputParameters;
import edu.cmu.casos.scm.worker.WorkerCellOutput;

import javax.swing.JLabel;

/**
 * Regular panel to report statistical info about the model data.
 */
public class OutputStatsPanel extends WindowUtils.VerticalFormPanel {
	
	private JLabel minkowski = new JLabel();
	private JLabel attenuation = new JLabel();
	private JLabel degreesOfFreedom = new JLabel();
	private JLabel bestChiSquare = new JLabel();
	private JLabel zScoreTransform = new JLabel();
	private JLabel dispersion = new JLabel();
	
	public OutputStatsPanel() {
		super(5, 5, -2.0d, -2.0d, -1.0d, -2.0d, -2.0d);
		addRow("Degrees of freedom:", degreesOfFreedom);
	}
	
	public void setParameters(SCMInputParameters parameters) {
	
	}

	/**
	 * Resets all labels, then fills each one from the cell's best chi-square result when the cell
	 * is not null; a null cell leaves the panel blank rather than showing the previous cell's
	 * values.
	 */
	public void initialize(final WorkerCellOutput currentOutput) {
		clear();
		
		if (null == currentOutput) {
			return;
		}
		
		SCMController.CalculationResult bestChi = currentOutput.bestChiSquareResult;
		minkowski.setText(safeString(bestChi.minkowski));
		attenuation.setText(safeString(bestChi.attenuation));
		bestChiSquare.setText(safeString(bestChi.chiSquare));
		degreesOfFreedom.setText(safeString(bestChi.degreesOfFreedom));
		zScoreTransform.setText(safeString(bestChi.zScore));
		dispersion.setText(safeString(bestChi.dispersion));
	}

	private void clear() {
		minkowski.setText(safeString(null));
		attenuation.setText(safeString(null));
		bestChiSquare.setText(safeString(null));
		degreesOfFreedom.setText(safeString(null));
		zScoreTransform.setText(safeString(null));
		dispersion.setText(safeString(null));
	}
	
	/**
	 * Maps a missing value to an empty string, so clear() can blank a label with the same call
	 * that fills it; any other value goes through the shared number format.
	 */
	private String safeString(Float f) {
		return (null == f) ? "" : CasosNumberFormat.format(f);
	}
}
