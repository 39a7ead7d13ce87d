/*
 * Builds the CONCOR option panel: checkboxes for out-links and in-links plus a levels spinner,
 * read back by the getters. initialize picks a layout by analysis mode. Each layout resets the
 * checkbox state and rebuilds the children, so it can run again when the mode changes.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.SpinnerNumberModel;

/**
 * JPanel for CONCOR-specific parameters.
 */
public class ConcorParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
	private JCheckBox concorUseRows = new JCheckBox("Use out-links (matrix rows)?");
	private JCheckBox concorUseCols;
	private LabeledSpinnerComponent concorLevelsSpinner;

	public ConcorParametersControl() {
		super(SubgroupAlgorithm.CONCOR);

		concorUseRows.setOpaque(false);

		concorUseCols = new JCheckBox("Use in-links (matrix columns)?");
		concorUseCols.setOpaque(false);

		concorLevelsSpinner = new LabeledSpinnerComponent("Number of levels:");
		// Levels run from 1 to 20 and start at 1; by the tooltip's doubling rule that is 2 up to
		// 1,048,576 groups.
		concorLevelsSpinner.setModel(new SpinnerNumberModel(1, 1, 20, 1));
		concorLevelsSpinner.setToolTipText("<html>Each level doubles the number of groups found.<br>"
			+ "For example, a level of 3 finds 8 groups.");

		layoutUnimodal();
	}

	public void initialize(SelectDataPage.AnalysisMode mode, List<Nodeset> nodesets, List<Graph> graphs) {
		// Two-mode data gets the rows-only layout, and one-mode and multi-mode data get the full
		// one; any other mode keeps whatever layout is current.
		switch (mode) {
			case TWO_MODE:
			case TWO_MODE_ATTRIBUTES_ONLY:
				layoutBimodal();
				break;
			case MULTI_MODE:
			case ONE_MODE:
				layoutUnimodal();
				break;
			default:
				break;
		}
	}

	private void layoutUnimodal() {
		concorUseRows.setEnabled(true);
		concorUseRows.setSelected(true);

		concorUseCols.setEnabled(true);
		concorUseCols.setSelected(true);

		removeAll();
		Box box = Box.createVerticalBox();
		box.add(WindowUtils.alignLeft(concorUseRows));
		box.add(WindowUtils.alignLeft(concorUseCols));
		box.add(WindowUtils.alignLeft(concorLevelsSpinner));

		add(box, BorderLayout.NORTH);
	}

	private void layoutBimodal() {
		concorUseRows.setEnabled(true);
		concorUseRows.setSelected(true);

		// Deselecting before disabling makes isUseCols return false; this layout does not show
		// either checkbox, so only the rows choice, forced on, remains.
		concorUseCols.setSelected(false);
		concorUseCols.setEnabled(false);

		removeAll();
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("Only rows will be used in the analysis.");
		panel.strut(5);
		panel.alignLeft(concorLevelsSpinner);
		add(panel, BorderLayout.NORTH);
	}

	public boolean isUseRows() {
		return concorUseRows.isSelected();
	}

	public boolean isUseCols() {
		return concorUseCols.isSelected();
	}

	public int getLevels() {
		return concorLevelsSpinner.getValue();
	}

	/**
	 * Fails only when neither direction is selected, which can happen only in the unimodal layout,
	 * since the bimodal one forces rows on.
	 */
	public boolean validateValues() {
		if (!concorUseRows.isSelected()
			&& !concorUseCols.isSelected()) {
			return false;
		}
		return true;
	}

	/**
	 * Hiding the spinner keeps its value, so getLevels still returns it.
	 */
	public void setLevelsVisible(boolean visible) {
		concorLevelsSpinner.setVisible(visible);
	}
}
