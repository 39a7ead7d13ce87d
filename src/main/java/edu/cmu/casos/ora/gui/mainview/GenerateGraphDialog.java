/*
 * Shows a modal dialog with one input control for each entry of a graph-generation parameter list,
 * and writes the edited values back into that same list. ParameterPanel picks each control from
 * the runtime type of the parameter's default value: a checkbox for Boolean, a text field for
 * String, an integer spinner for Integer and a spinner from 0 to 1 for Double. After the dialog
 * closes, the caller checks isCanceled and reads getGraphParameters, which copies control values
 * into the list by position. OK hides the dialog and writes a trace line.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.dll.GraphGeneration.GenerateGraphParameterList;
import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.util.trace;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class GenerateGraphDialog extends JDialog
{
    private GraphGeneration.GenerateGraphParameterList parameters;
	private ParameterPanel parameterPanel;
	/**
	 * Starts false and is set only by the Cancel button or setCanceled, so pressing OK or closing
	 * the window leaves it false.
	 */
	private boolean canceled;

    public GenerateGraphDialog(OraController controller,
    		GraphGeneration.GenerateGraphParameterList parameters)
	{
        // Passing true makes the dialog modal, so setVisible(true) blocks the caller until OK or
        // Cancel hides it.
        super(controller.getOraFrame(), true);
		init(parameters);
        // pack must run after init so the size fits the parameter rows that init added.
        pack();
        setResizable(false);
		setLocationRelativeTo(null); // Center the frame.

        this.parameters = parameters;
	}

	private void init(GraphGeneration.GenerateGraphParameterList parameters)
	{
		final String name = parameters.getTitle();
		setTitle("Create " + name + " Network");
		Box topPanel = new Box(BoxLayout.Y_AXIS);
		topPanel.setBorder(new EmptyBorder(10,10,10,10));
		JLabel label = new JLabel("<html>Set the options below to create a " + name + " network.");
		topPanel.add(label);
		label.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		topPanel.add(Box.createVerticalStrut(10));

		// Add bottom buttons.
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				okButtonClicked();
			}
		});
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				cancelButtonClicked();
			}
		});

		parameterPanel = new ParameterPanel(parameters);
		topPanel.add(WindowUtils.alignLeft(parameterPanel));
		topPanel.add(Box.createVerticalStrut(15));

		JComponent buttonPanel = WindowUtils.wrapCenter(okButton, cancelButton);
		buttonPanel.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(topPanel, BorderLayout.NORTH);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	protected void cancelButtonClicked()
	{
		setVisible(false);
		setCanceled(true);
	}

	protected void okButtonClicked()
	{
		setVisible(false);
		generateGraph();
	}

	private void generateGraph()
	{
		trace.out("generate graph now");
	}

	protected void nodeSpinnerModelStateChanged()
	{
	}

	protected void setDefaultBounds() {
		final int x = 110;
		final int y = 180;
		final int w = 200;
		final int h = 300;
		this.setBounds(x, y, w, h);
	}

	public GenerateGraphParameterList getGraphParameters()
	{
		return parameterPanel.getGraphParameters();
	}

	public boolean isCanceled() {
		return canceled;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public static class ParameterPanel extends VerticalFormPanel
	{
		private GenerateGraphParameterList parameters;

		public ParameterPanel(GenerateGraphParameterList parameters)
		{
			super(3);
			initialize(parameters);
		}

		public void initialize(GenerateGraphParameterList parameters)
		{
			this.parameters = parameters;
			createControls();
		}

		void createControls()
		{
			super.clear();
			// Rows are added in parameter order, and getGraphParameters relies on each control's
			// index matching its parameter index.
			for (int i = 0; i < parameters.getParameterCount(); i++) {
				add(parameters.getParameterName(i),
						getComponent(parameters.getParameterValue(i)));
			}
		}

		private JComponent getComponent(Object parameterValue)
		{
			if (parameterValue instanceof Boolean) {
				boolean defaultState = ((Boolean) parameterValue).booleanValue();
				JCheckBox checkbox = new JCheckBox();
				checkbox.setSelected(defaultState);
				return checkbox;
			} else if (parameterValue instanceof String) {
				Integer columns = ((String) parameterValue).length();
				columns = Integer.valueOf(30); // TODO How to set default length?
				return new JTextField("", columns.intValue());
			} else if (parameterValue instanceof Integer) {
				final int defaultValue = ((Integer) parameterValue).intValue();
				final int min = 0;
				final int max = 10000000;
				// The step is one twentieth of the default, but at least 1: a default of 100 gives
				// 5, and a default of 10 gives 0, which is raised to 1. SpinnerNumberModel throws
				// IllegalArgumentException if the default lies outside 0 to 10,000,000.
				final int stepSize = Math.max(defaultValue / 20, 1);
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(defaultValue, min, max, stepSize);
				return new JSpinner(spinnerModel);
			} else if (parameterValue instanceof Double) {
				final double defaultValue = ((Double) parameterValue).doubleValue();
				final double min = 0;
				final double max = 1;
				// Doubles are limited to the range 0 to 1, with a step of default/20 but at least
				// 0.01: 0.5 gives 0.025, and 0.1 gives 0.005, which is raised to 0.01.
				final double stepSize = Math.max(defaultValue / 20, 0.01);
				SpinnerNumberModel spinnerModel = new SpinnerNumberModel(defaultValue, min, max, stepSize);
				JSpinner spinner = new JSpinner(spinnerModel);

				// Use a fixed spinner width.
				JComponent component = spinner.getEditor();
				// Keeps the spinner's preferred height but fixes its width at 100 pixels.
				Dimension d = spinner.getPreferredSize();
				spinner.setPreferredSize(new Dimension(100, d.height));

				// Force minimum and maximum fraction digits.
				DecimalFormat format = ((JSpinner.NumberEditor) component).getFormat();
				format.setMinimumFractionDigits(2);
				format.setMaximumFractionDigits(12);
				return spinner;
			} else {
				return null;
			}
		}

		public GenerateGraphParameterList getGraphParameters()
		{
			int i = 0;
			// getControlList returns controls in the order createControls added them. i is
			// incremented for every control, including ones that match no branch, so each write
			// lands on the parameter at the control's own position.
			for (JComponent component : super.getControlList()) {
				if (component instanceof JCheckBox) {
					Boolean b = new Boolean(((JCheckBox)component).isSelected());
					parameters.setParameterValue(i, b);
				} else if (component instanceof JTextField) {
					String s = new String(((JTextField)component).getText());
					parameters.setParameterValue(i, s);
				} else if (component instanceof JSpinner) {
					SpinnerModel spinnerModel = ((JSpinner)component).getModel();
					Object value = spinnerModel.getValue();
					// The value is the model's Number, an Integer or a Double depending on the
					// default that built the spinner.
					parameters.setParameterValue(i, value);
				}
				i++;
			}
			// Returns the list given to initialize, now updated in place.
			return parameters;
		}
	}
}
