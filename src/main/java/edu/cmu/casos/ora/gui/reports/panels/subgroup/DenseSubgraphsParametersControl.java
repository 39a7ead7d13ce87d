/*
 * Builds the Dense Subgraphs option panel: a description, a minimum-size spinner and a
 * minimum-density field in a form, and two report checkboxes below. Getters read the current
 * control values, and validateValues accepts any input.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * JPanel for Dense Subgraphs-specific parameters.
 */
public class DenseSubgraphsParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm>  {
	private JSpinner minimumNodeSizeSpinner;

	private JFormattedTextField minimumDensityField;

	/** Whether to print a size and density distribution of the subgraphs. */
	private JCheckBox printSubgraphDistribution;
	private JCheckBox printJoins;

	public DenseSubgraphsParametersControl() {
		super(SubgroupAlgorithm.DENSE_SUBGRAPHS);

		add(WindowUtils.alignLeft("<html>Finds dense subgraphs within the network."), BorderLayout.NORTH);

		minimumNodeSizeSpinner = new JSpinner();
		// Minimum node count starts at 5 and ranges from 3 to 100000 in steps of 1.
		SpinnerNumberModel gridSpinnerModel = new SpinnerNumberModel(5, 3, 100000, 1);
		minimumNodeSizeSpinner.setModel(gridSpinnerModel);

		// The pattern needs no integer digit, so the 0.75 default shows as .75, with at most three
		// decimals displayed.
		DecimalFormat decimalFormat = new java.text.DecimalFormat(".###");
		minimumDensityField = new JFormattedTextField(decimalFormat);
		minimumDensityField.setValue(0.75);

		printSubgraphDistribution = new JCheckBox("Report subgraph size and density distribution", false);
		printSubgraphDistribution.setOpaque(false);

		printJoins = new JCheckBox("Report joins used to create subgraphs (row cosine values)", false);
		printJoins.setOpaque(false);

		WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.FILL);
		form.addRow("Minimum nodes in the subgraph:", minimumNodeSizeSpinner);
		form.addRow("Minimum density of the subgraph:", minimumDensityField);

		WindowUtils.VerticalBoxPanel box = new WindowUtils.VerticalBoxPanel();
		box.strut(10);
		box.alignLeft(form);
		box.strut(3);
		box.alignLeft(printSubgraphDistribution);
		box.strut(3);
		box.alignLeft(printJoins);

		add(WindowUtils.alignLeft(box));
	}

	/**
	 * The cast holds because a SpinnerNumberModel built from int arguments holds Integer values.
	 */
	public Integer getMinimumNodeSize() {
		return (Integer) minimumNodeSizeSpinner.getValue();
	}

	public Double getMinimumDensity() {
		// DecimalFormat parses whole numbers such as "1" to Long
		Object value = minimumDensityField.getValue();
		// Double is itself a Number, so both Long and Double values go through doubleValue; only a
		// null value reaches the cast, which returns null.
		return value instanceof Number ? ((Number) value).doubleValue() : (Double) value;
	}

	public boolean isPrintSubgraphDistribution() {
		return printSubgraphDistribution.isSelected();
	}

	public boolean isPrintJoins() {
		return printJoins.isSelected();
	}

	public boolean validateValues() {
		return true;
	}
}
