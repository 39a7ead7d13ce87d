/*
 * A panel with two mutually exclusive options for marking high and low measure values: a top and
 * bottom percentile, or the mean plus or minus a number of standard deviations. Each option has
 * its own spinner, and getTailsMethodParameters packs the selected method and the matching spinner
 * value into one parameters object.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;

import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class CommunicativePowerTailMethod extends WindowUtils.VerticalBoxPanel {
	private JRadioButton meansButton = new JRadioButton("Mean plus or minus", false);
	/**
	 * Double model starting at 1.0, from 0.0 to 50.0 in steps of 1.0, so its value comes back as a
	 * Double.
	 */
	private JSpinner meansSpinner = new JSpinner(new SpinnerNumberModel(1.0, 0.0, 50.0, 1.0));

	private JRadioButton percentilesButton = new JRadioButton("Top and bottom", true);
	/**
	 * Integer model starting at 25, from 1 to 50 in steps of 5, so its value comes back as an
	 * Integer.
	 */
	private JSpinner percentilesSpinner = new JSpinner(new SpinnerNumberModel(25, 1, 50, 5));
	
	CommunicativePowerTailMethod() {
		layoutControls();
	}
	
	private void layoutControls() {
		String s = "<html>Select how to define high and low measures values:";
		alignLeft(s);
		strut(10);
		alignLeft(WindowUtils.wrapLeft(10, percentilesButton, percentilesSpinner, "-th percentiles"));
		strut(3);
		alignLeft(WindowUtils.wrapLeft(10, meansButton, meansSpinner, "standard deviations"));
		// The button group lets only one of the two options be selected at a time; percentiles
		// starts selected.
		WindowUtils.createButtonGroup(meansButton, percentilesButton);
		ButtonTriggerEnable.Create(meansButton, meansSpinner);
		ButtonTriggerEnable.Create(percentilesButton, percentilesSpinner);
	}
	
	public DefaultReportStyle.DistributionTailMethod getMethod() {
		if (meansButton.isSelected()) {
			return DefaultReportStyle.DistributionTailMethod.MULTIPLE_STDDEV;
		}
		if (percentilesButton.isSelected()) {
			return DefaultReportStyle.DistributionTailMethod.PERCENTILE;
		}
		return null;
	}
	
	public double getParameterValue() {
		double value = 0;
		switch (getMethod()) {
		case MULTIPLE_STDDEV:
			// The spinner's model was built from double values, so the value unboxes directly to
			// double.
			value = (double)meansSpinner.getValue();
			break;
		case PERCENTILE:
			// The model holds an Integer, so it is unboxed to int and then widened, for example 25
			// becomes 25.0.
			value = (double)(int)percentilesSpinner.getValue();
			break;
		}
		return value;
	}
	
	public DefaultReportStyle.DistributionTailParameters getTailsMethodParameters() {
		DefaultReportStyle.DistributionTailParameters params = new DefaultReportStyle.DistributionTailParameters();
		params.method = getMethod();
		params.value = getParameterValue();
		return params;
	}
}
