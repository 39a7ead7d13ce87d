/*
 * Shows the first optimizer wizard page, where the user picks Monte Carlo or simulated annealing
 * and sets that method's parameters. The constructor creates the controls and then lays them out;
 * the two radio buttons share a group, and each is tied through a ButtonTriggerEnable to the
 * parameter box beneath it. When Next is clicked the chosen method, together with both methods'
 * parameters, is written into the shared OptimizerModel, whichever method is selected.
 */
package edu.cmu.casos.ora.gui.reports.panels.optimizer;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.reports.panels.optimizer.OptimizerModel.OptimizationMethod;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class OptimizerMainReportPanel extends OptimizerPanel {

	/**
	 * Both radio buttons are created selected; the ButtonGroup in layoutControls leaves only one
	 * of them on.
	 */
	private JRadioButton						simulatedAnnealingRadioButton;
	private JRadioButton						monteCarloRadioButton;

	private SimulatedAnnealingControl			simulatedAnnealingControl;
	private MonteCarloControl					monteCarloControl;
	
	/**
	 * createControls must run before layoutControls, which groups and places the widgets it
	 * creates.
	 */
	public OptimizerMainReportPanel(OldWizardMainPanel generateReportsDialog, Window window, OptimizerModel reportGeneratorModel) {
		super(generateReportsDialog, window, reportGeneratorModel);
		createControls();
		layoutControls();
	}
	
	private void createControls() {
		monteCarloRadioButton = new JRadioButton(OptimizationMethod.MonteCarlo.getName(), true);
		monteCarloRadioButton.setToolTipText(OptimizationMethod.MonteCarlo.getDescription());
		simulatedAnnealingRadioButton = new JRadioButton(OptimizationMethod.SimulatedAnnealing.getName(), true);
		simulatedAnnealingRadioButton.setToolTipText(OptimizationMethod.SimulatedAnnealing.getDescription());
		simulatedAnnealingControl = new OptimizerMainReportPanel.SimulatedAnnealingControl();
		// The 25-pixel left inset indents each parameter box under its radio button.
		simulatedAnnealingControl.setBorder(new EmptyBorder(0, 25, 0, 0));
		monteCarloControl = new OptimizerMainReportPanel.MonteCarloControl();
		monteCarloControl.setBorder(new EmptyBorder(0, 25, 0, 0));
	}
	
	void layoutControls() {
		WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
		panel.alignLeft("<html>The Network Optimizer transforms an existing meta-network by adding and removing links in order to maximize or minimize a set of measures.");
		
		// Swing clears a button that is already selected when it joins a group that has a
		// selection, so adding Monte Carlo first keeps it selected and turns simulated annealing
		// off.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(monteCarloRadioButton);
		buttonGroup.add(simulatedAnnealingRadioButton);
		
		ButtonTriggerEnable monteCarloEnable = new ButtonTriggerEnable(monteCarloRadioButton);
		monteCarloEnable.addReceiver(monteCarloControl);
		// The true and false arguments match the starting state, in which Monte Carlo is the
		// selected method.
		monteCarloEnable.enableReceivers(true);

		ButtonTriggerEnable simulatedAnnealingEnable = new ButtonTriggerEnable(simulatedAnnealingRadioButton);
		simulatedAnnealingEnable.addReceiver(simulatedAnnealingControl);
		simulatedAnnealingEnable.enableReceivers(false);
		
		panel.strut(15);
		panel.alignLeft("Choose the optimization method and parameters:");
		panel.strut(10);
		
		panel.alignLeft(monteCarloRadioButton);
		panel.alignLeft(monteCarloControl);
		
		panel.strut(10);
		
		panel.alignLeft(simulatedAnnealingRadioButton);
		panel.alignLeft(simulatedAnnealingControl);
		
		getContentPanel().add(panel, BorderLayout.NORTH);
	}

	@Override
	public boolean onNextButtonClicked() {
		// Every parameter is copied regardless of the chosen method; the model receives simulated
		// annealing settings even when Monte Carlo is selected, and the reverse.
		getOptimizerModel().setOptimizationMethod(getOptimizationMethod());
		getOptimizerModel().setMonteCarloNumberOfExperiments(getMonteCarloControl().getNumberOfExperiments());
		getOptimizerModel().setSimulatedAnnealingInitialTemperature(getSimulatedAnnealingControl().getInitialTemperature());
		getOptimizerModel().setSimulatedAnnealingTemperatureCoefficient(getSimulatedAnnealingControl().getTemperatureCoefficient());
		return true;
	}
	
	private OptimizationMethod getOptimizationMethod() {
		// Any state in which the Monte Carlo button is not selected maps to simulated annealing.
		return monteCarloRadioButton.isSelected() ? OptimizationMethod.MonteCarlo : OptimizationMethod.SimulatedAnnealing;
	}
	
	private MonteCarloControl getMonteCarloControl() {
		return monteCarloControl;
	}
	
	private SimulatedAnnealingControl getSimulatedAnnealingControl() {
		return simulatedAnnealingControl;
	}

	/**
	 * Parameter box for Monte Carlo, holding a single spinner for the experiment count.
	 */
	public class MonteCarloControl extends Box {
		private LabeledSpinnerComponent numberOfExperimentSpinner = new LabeledSpinnerComponent("Number of experiments:");
		
		public MonteCarloControl() {
			super(BoxLayout.Y_AXIS);
			// Defaults to 1000 experiments, allowing 1 to 100000 in steps of 100.
			this.numberOfExperimentSpinner.setModel(new SpinnerNumberModel(1000, 1, 100000, 100));		
			add(WindowUtils.alignLeft(this.numberOfExperimentSpinner));
		}

		/**
		 * Swing does not disable the children of a disabled container, so the enabled state is
		 * pushed down to each direct child instead.
		 */
		@Override
		public void setEnabled(boolean enabled) {
			for (int i = 0; i < this.getComponentCount(); i++) {
				this.getComponent(i).setEnabled(enabled);
			}				
		}
		
		public int getNumberOfExperiments() {
			return this.numberOfExperimentSpinner.getValue();
		}

	}
	
	/**
	 * Parameter box for simulated annealing, with spinners for the starting temperature and the
	 * cooling coefficient.
	 */
	class SimulatedAnnealingControl extends WindowUtils.VerticalBoxPanel {
		private LabeledSpinnerComponent	initialTemperatureSpinner = new LabeledSpinnerComponent("Initial temperature:");
		private LabeledSpinnerComponent temperatureCoefficientSpinner;
		
		public SimulatedAnnealingControl() {
			// Starts at 100, limited to 50 through 200 in steps of 1.
			this.initialTemperatureSpinner.setModel(new SpinnerNumberModel(100, 50, 200, 1));		
			temperatureCoefficientSpinner = new LabeledSpinnerComponent("Temperature coefficient:");		
			// This model uses double arguments, so the coefficient is fractional: it starts at
			// 0.95, ranges from 0.85 to 0.999999 and steps by 0.01.
			temperatureCoefficientSpinner.setModel(new SpinnerNumberModel(.95, .85, .999999, .01));		
			this.alignLeft(this.initialTemperatureSpinner);
			this.strut(10);
			this.alignLeft(this.temperatureCoefficientSpinner);
		}

		public float getInitialTemperature() {
			// The double is narrowed to float, so a value such as 0.95 is stored as the nearest
			// float.
			return (float) this.initialTemperatureSpinner.getDoubleValue();
		}

		public float getTemperatureCoefficient() {
			return (float)this.temperatureCoefficientSpinner.getDoubleValue();
		}

		@Override
		public void setEnabled(boolean enabled) {
			for (int i = 0; i < this.getComponentCount(); i++) {
				this.getComponent(i).setEnabled(enabled);
			}				
		}
		
	}
}
