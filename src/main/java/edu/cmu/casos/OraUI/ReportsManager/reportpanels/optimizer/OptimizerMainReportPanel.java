/*
 * Builds the wizard page where the user picks Monte Carlo or simulated annealing and sets that
 * method's numeric parameters. The constructor creates the radio buttons and parameter boxes
 * first, then lays them out, and wires each button to enable its own box. When Next is clicked,
 * the chosen method and every parameter value are copied into the shared OptimizerModel, whichever
 * method was picked. The two nested boxes each wrap labeled spinners whose number models bound
 * what the user can enter.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.optimizer;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * The main panel that appears when producing an Optimizer report.
 */
public class OptimizerMainReportPanel extends OptimizerPanel {
    
    private JRadioButton simulatedAnnealingRadioButton;
    private JRadioButton monteCarloRadioButton;

    private SimulatedAnnealingControl simulatedAnnealingControl;
    private MonteCarloControl         monteCarloControl;

	
    //UI control initialization

	public OptimizerMainReportPanel(OldWizardMainPanel fatherDialog, Window frame, OptimizerModel model) {
		// The model is stored by the superclass before any control exists, so getOptimizerModel
		// works later in onNextButtonClicked.
		super(fatherDialog, frame, model);
        // createControls must run before layoutControls, because layout adds these fields to
        // groups and triggers; in the other order they would still be null.
        createControls();
		layoutControls();
	}

    private void createControls() {
        //radio buttons
        monteCarloRadioButton = new JRadioButton(OptimizerModel.OptimizationMethod.MonteCarlo.getName(), true);
        monteCarloRadioButton.setToolTipText(OptimizerModel.OptimizationMethod.MonteCarlo.getDescription());
        simulatedAnnealingRadioButton = new JRadioButton(OptimizerModel.OptimizationMethod.SimulatedAnnealing.getName(), true);
        simulatedAnnealingRadioButton.setToolTipText(OptimizerModel.OptimizationMethod.SimulatedAnnealing.getDescription());

        //control panels
        simulatedAnnealingControl = new SimulatedAnnealingControl();
        // The 25-pixel left inset indents each parameter box under its radio button.
        simulatedAnnealingControl.setBorder(new EmptyBorder(0,25,0,0));

        monteCarloControl = new MonteCarloControl();
        monteCarloControl.setBorder(new EmptyBorder(0,25,0,0));
    }

	void layoutControls() {

		Box mainPanel = new Box(BoxLayout.Y_AXIS);
		mainPanel.add(WindowUtils.alignLeft("<html>The Network Optimizer transforms an existing meta-network by adding and removing links " +
                "in order to maximize or minimize a set of measures."));

        // Grouping the two buttons makes selecting one deselect the other, so
        // getOptimizationMethod can test only the Monte Carlo button.
        ButtonGroup optimizationMethodGroup = new ButtonGroup();
        optimizationMethodGroup.add(monteCarloRadioButton);
        optimizationMethodGroup.add(simulatedAnnealingRadioButton);

        // Each trigger ties a radio button to its parameter box. The boolean passed to
        // enableReceivers sets the box's starting state: true for the Monte Carlo box and false
        // for the simulated annealing box.
        ButtonTriggerEnable mcTrigger = new ButtonTriggerEnable(monteCarloRadioButton);
        mcTrigger.addReceiver(monteCarloControl);
        mcTrigger.enableReceivers(true);

        ButtonTriggerEnable saTrigger = new ButtonTriggerEnable(simulatedAnnealingRadioButton);
        saTrigger.addReceiver(simulatedAnnealingControl);
        saTrigger.enableReceivers(false);

		mainPanel.add(Box.createVerticalStrut(15));
		mainPanel.add(WindowUtils.alignLeft("Choose the optimization method and parameters:"));
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(monteCarloRadioButton);
        mainPanel.add(monteCarloControl);
        mainPanel.add(Box.createVerticalStrut(10));
        mainPanel.add(simulatedAnnealingRadioButton);
        mainPanel.add(simulatedAnnealingControl);

        // Everything goes into one vertical box added to the panel's content area: an intro text,
        // the prompt, then each radio button followed by its parameter box.
        getContentPanel().add(mainPanel);
	}
	
	/*-----------------------------------------------------------------------*/
	//Event handlers


    @Override
	public boolean onNextButtonClicked() {

        OptimizerModel model = getOptimizerModel();

        // Both methods' parameters are stored even though only one method is chosen, so the model
        // always holds a value for each field.
        model.setOptimizationMethod(getOptimizationMethod());

        model.setMonteCarloNumberOfExperiments(monteCarloControl.getNumberOfExperiments());

        model.setSimulatedAnnealingInitialTemperature(simulatedAnnealingControl.getInitialTemperature());
        model.setSimulatedAnnealingTemperatureCoefficient(getSimulatedAnnealingControl().getTemperatureCoefficient());

		// Always returns true; no input is rejected on this page.
		return true;
	}

    private OptimizerModel.OptimizationMethod getOptimizationMethod() {
        // Any state where the Monte Carlo button is not selected maps to SimulatedAnnealing.
        return monteCarloRadioButton.isSelected() ? OptimizerModel.OptimizationMethod.MonteCarlo
                : OptimizerModel.OptimizationMethod.SimulatedAnnealing;
    }

    private MonteCarloControl getMonteCarloControl() {
        return monteCarloControl;
    }

    private SimulatedAnnealingControl getSimulatedAnnealingControl() {
        return simulatedAnnealingControl;
    }

    public class MonteCarloControl extends Box {

        private LabeledSpinnerComponent numberOfExperimentSpinner = new LabeledSpinnerComponent("Number of experiments:");

        public MonteCarloControl() {
            super(BoxLayout.Y_AXIS);

            // Default 1000 experiments, allowed from 1 to 100000, stepping by 100 per spinner
            // click.
            numberOfExperimentSpinner.setModel(new SpinnerNumberModel(1000, 1, 100000, 100));

            add(WindowUtils.alignLeft(numberOfExperimentSpinner));
        }

        /**
         * JComponent.setEnabled does not reach child components, so this pushes the flag down to
         * each child; that greys out the spinner row. super is not called, so the box's own
         * enabled flag stays as it was.
         */
        @Override
        public void setEnabled(boolean enabled) {
            for (int i=0; i<getComponentCount(); ++i) {
               getComponent(i).setEnabled(enabled);
            }
        }

        public int getNumberOfExperiments() {
            // Returns the spinner's value as an int, within the model's 1 to 100000 bounds.
            return numberOfExperimentSpinner.getValue();
        }
    }

    static class SimulatedAnnealingControl extends Box {

        private LabeledSpinnerComponent initialTemperatureSpinner = new LabeledSpinnerComponent("Initial temperature:");
        private LabeledSpinnerComponent temperatureCoefficientSpinner;

        public SimulatedAnnealingControl() {
            super(BoxLayout.Y_AXIS);

            // Initial temperature defaults to 100, bounded 50 to 200, step 1.
            initialTemperatureSpinner.setModel(new SpinnerNumberModel(100, 50, 200, 1));

            temperatureCoefficientSpinner = new LabeledSpinnerComponent("Temperature coefficient:");
            // The coefficient defaults to 0.95 within 0.85 to 0.999999, step 0.01, so it stays
            // below 1.
            temperatureCoefficientSpinner.setModel(new SpinnerNumberModel(0.95, 0.85, 0.999999, 0.01));

            add(WindowUtils.alignLeft(initialTemperatureSpinner));
            add(Box.createVerticalStrut(10));
            add(WindowUtils.alignLeft(temperatureCoefficientSpinner));
        }

        @Override
        public void setEnabled(boolean enabled) {
            for (int i=0; i<getComponentCount(); ++i) {
               getComponent(i).setEnabled(enabled);
            }
        }

        public float getInitialTemperature() {
            // The spinner's double is narrowed to float to match the model's setter, so 0.95
            // becomes the nearest float value.
            return (float) initialTemperatureSpinner.getDoubleValue();
        }

        public float getTemperatureCoefficient() {
            return (float) temperatureCoefficientSpinner.getDoubleValue();
        }

    }

}
