package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.oradll.GraphGeneration.GenerateGraphParameterList;

import java.awt.Dimension;
import java.text.DecimalFormat;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Holds the panel whose input controls are generated from a graph generation parameter list.
 */
public class GenerateGraphDialog {

	public static class ParameterPanel extends VerticalFormPanel {
		private GenerateGraphParameterList parameters;

		public ParameterPanel(GenerateGraphParameterList parameters) {
			super(3);
			this.parameters = parameters;
			// Rows are added in parameter index order; getGraphParameters relies on control
			// position matching that index.
			for (int i = 0; i < parameters.getParameterCount(); i++) {
				add(parameters.getParameterName(i), getComponent(parameters.getParameterValue(i)));
			}
		}

		private JComponent getComponent(Object parameterValue) {
			if (parameterValue instanceof Boolean) {
				JCheckBox checkbox = new JCheckBox();
				checkbox.setSelected(((Boolean) parameterValue).booleanValue());
				return checkbox;
			} else if (parameterValue instanceof String) {
				return new JTextField("", 30);
			} else if (parameterValue instanceof Integer) {
				final int defaultValue = ((Integer) parameterValue).intValue();
				// The step is one twentieth of the default, at least 1.
				return new JSpinner(new SpinnerNumberModel(defaultValue, 0, 10000000, Math.max(defaultValue / 20, 1)));
			} else if (parameterValue instanceof Double) {
				final double defaultValue = ((Double) parameterValue).doubleValue();
				// The step is one twentieth of the default, at least 0.01.
				JSpinner spinner = new JSpinner(new SpinnerNumberModel(defaultValue, 0, 1, Math.max(defaultValue / 20, 0.01)));
				spinner.setPreferredSize(new Dimension(100, spinner.getPreferredSize().height));
				DecimalFormat format = ((JSpinner.NumberEditor) spinner.getEditor()).getFormat();
				format.setMinimumFractionDigits(2);
				format.setMaximumFractionDigits(12);
				return spinner;
			}
			return null;
		}

		/**
		 * Writes the values of the controls back into the parameter list given at construction,
		 * and returns it.
		 */
		public GenerateGraphParameterList getGraphParameters() {
			int i = 0;
			for (JComponent component : getControlList()) {
				if (component instanceof JCheckBox) {
					parameters.setParameterValue(i, Boolean.valueOf(((JCheckBox) component).isSelected()));
				} else if (component instanceof JTextField) {
					parameters.setParameterValue(i, ((JTextField) component).getText());
				} else if (component instanceof JSpinner) {
					SpinnerModel spinnerModel = ((JSpinner) component).getModel();
					parameters.setParameterValue(i, spinnerModel.getValue());
				}
				i++;
			}
			return parameters;
		}
	}
}
