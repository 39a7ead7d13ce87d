/*
 * Wizard page where the user picks which networks the optimizer may change. Each time the page is
 * shown it rebuilds one row of controls per network in the report's meta-matrix, shaped by the
 * chosen method: Monte Carlo rows add a target density and a no-isolates option, while simulated
 * annealing rows have only a checkbox. Ticking or unticking a network checkbox re-evaluates the
 * Next button, which stays enabled while at least one network is selected. Pressing Next copies
 * the selected rows into the shared model as Variable objects.
 */
package edu.cmu.casos.ora.gui.reports.panels.optimizer;

import edu.cmu.casos.gui.controls.labeled.ButtonLabeledComponent;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class OptimizerVariablesReportPanel extends OptimizerPanel {

    private VariableControlPanel variableControlPanel;

    public OptimizerVariablesReportPanel(OldWizardMainPanel wizard, Window owner, OptimizerModel model) {
        super(wizard, owner, model);

        this.variableControlPanel = new VariableControlPanel();
        // The listener is registered before any rows exist because addControl attaches it only to
        // checkboxes created afterwards; each rebuild hooks it to the new checkboxes.
        variableControlPanel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                updateNextButton();
            }
        });

        String description = "<html>"
                + "Select one or more networks to be variables. Only selected networks will have links added and removed during the optimization process."
                + "<br><br>"
                ;

        getContentPanel().add(WindowUtils.alignLeft(description), BorderLayout.NORTH);

        JPanel controlWrapper = new JPanel();
        controlWrapper.setLayout(new BorderLayout());
        controlWrapper.add(variableControlPanel, BorderLayout.NORTH);
        JScrollPane sp = new JScrollPane(controlWrapper);
        getContentPanel().add(sp, BorderLayout.CENTER);


    }

    public void onSetCurrentPanel() {
        // Rebuilding here rather than in the constructor picks up the method chosen on an earlier
        // page; it also drops earlier ticks, since all controls are recreated.
        initialize(getOptimizerModel().getOptimizationMethod(), getGenerateReportsDialog().getReportMetaMatrix());
        updateNextButton();
    }

    protected void updateNextButton() {
        getNextButton().setEnabled(variableControlPanel.getSelectedVariables().size() > 0);
    }

    public boolean onNextButtonClicked() {
        // Always returns true, so this page never refuses the Next click; the variable list is
        // built from the ticked rows at this moment.
        getOptimizerModel().setVariables(getVariables());
        return true;
    }


    private void initialize(OptimizerModel.OptimizationMethod optimizationMethod, MetaMatrix metaMatrix) {
        variableControlPanel.initialize(optimizationMethod, metaMatrix);
    }

    private List<OptimizerModel.Variable> getVariables() {
        return variableControlPanel.getSelectedVariables();
    }


    /**
     * Create a list of controls based on the method.
     */
    class VariableControlPanel extends JPanel {


        /**
         * Set by initialize before the headers are built, since createColumnHeaders reads it to
         * pick the layout.
         */
        OptimizerModel.OptimizationMethod method;
        List<VariableControl> variableControls = new ArrayList<>();
        /**
         * Only one listener is kept; a second call to addActionListener replaces the first for
         * rows added later.
         */
        ActionListener actionListener;

        public VariableControlPanel() {

        }
        void clear() {
            this.removeAll();
            variableControls.clear();
        }
        void setMethod(OptimizerModel.OptimizationMethod method) {
            this.method = method;
        }

        void addActionListener(ActionListener actionListener) {
           this.actionListener = actionListener;
        }

        void initialize(OptimizerModel.OptimizationMethod method, MetaMatrix metaMatrix) {
            // clear must run first, or rows from a previous visit would remain in both the panel
            // and the selection list.
            clear();
            setMethod(method);
            createColumnHeaders();
            // The raw cast adapts the graph list; any method other than MonteCarlo gets simulated
            // annealing rows.
            for (Graph graph : (List<Graph>) (List) metaMatrix.getGraphs()) {
                if (method == OptimizerModel.OptimizationMethod.MonteCarlo)
                    addMonteCarlo(graph);
                else
                    addSimulatedAnnealing(graph);

            }
        }

        void createColumnHeaders() {
            if (method ==  OptimizerModel.OptimizationMethod.MonteCarlo) {
                this.setLayout(new GridBagLayout());
                GridBagConstraints constraints = new GridBagConstraints();
                constraints.anchor = GridBagConstraints.CENTER;
                constraints.insets = new Insets(0,0,5,0);
                this.add(new JLabel("<html><b>Network"), constraints);
                constraints.gridx = 1;
                // The options header spans two columns, over the density control in column 1 and
                // the no-isolates checkbox in column 2.
                constraints.gridwidth = 2;
                this.add(new JLabel("<html><b>Network Generation Options"), constraints);
            }
            else {
                this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            }
        }

        void addMonteCarlo(Graph graph) {
            MonteCarloControl control = new MonteCarloControl(graph);
            addControl(control);
            GridBagConstraints constraints = new GridBagConstraints();
            // The row index is read after addControl, so the first network gets row 1, the second
            // row 2, and so on.
            constraints.gridy = variableControls.size();
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.HORIZONTAL;

            // Column 1: the network checkbox
            constraints.gridx = 0;
            this.add(control.graphCheckbox, constraints);

            // Column 2: the specific density spinner.
            constraints.gridx = 1;
            // Only the density column takes extra width when the panel widens; weightx goes back
            // to 0 for the last column.
            constraints.weightx = 0.5;
            this.add(control.specificDensity, constraints);

            // Column 3: the no isolates checkbox
            constraints.gridx = 2;
            constraints.weightx = 0;

            this.add(control.constraintCheckbox, constraints);

        }

        void addSimulatedAnnealing(Graph graph) {
            SimulatedAnnealingControl control = new SimulatedAnnealingControl(graph);
            addControl(control);
            this.add(WindowUtils.alignLeft(control));
        }

        void addControl(VariableControl control) {
            variableControls.add(control);
            if (actionListener != null) {
                control.graphCheckbox.addActionListener(actionListener);
            }
        }

        /**
         * Builds a fresh list in display order and calls getVariable only on ticked rows, so the
         * settings of unticked rows are never read.
         */
        List<OptimizerModel.Variable> getSelectedVariables() {
            List<OptimizerModel.Variable> variables = new ArrayList<>();
            for (VariableControl control : variableControls) {
                if (control.isSelected()) {
                    variables.add(control.getVariable());
                }
            }
            return variables;
        }
    }

    class VariableControl extends WindowUtils.VerticalBoxPanel {
        OptimizerModel.Variable variable;
        JCheckBox graphCheckbox;

        public VariableControl(Graph graph) {
            this.variable = new OptimizerModel.Variable(graph);
            graphCheckbox = new JCheckBox(graph.getId());
        }
        public boolean isSelected() {
            return graphCheckbox.isSelected();
        }

        /**
         * Copies the current widget states into the variable before returning it, so the values
         * reflect the moment of the call; the same Variable object is returned on each call.
         */
        public OptimizerModel.Variable getVariable() {
            populateVariable();
            return variable;
        }

        /**
         * Does nothing by default, so a simulated annealing row keeps the false flags set by the
         * Variable constructor.
         */
        void populateVariable() {

        }
    }

    class MonteCarloControl extends VariableControl {
        ButtonLabeledComponent<JCheckBox, JSpinner>  specificDensity;
        JCheckBox specificDensityCheckbox;
        JSpinner specificDensitySpinner;
        JCheckBox constraintCheckbox;

        public MonteCarloControl(Graph graph) {
            super(graph);
            createControls();
            layoutControls();
        }

        void createControls() {
            // The spinner starts at the network's current density and runs from 0 to 1 in steps of
            // 0.05; SpinnerNumberModel throws IllegalArgumentException if that starting value
            // falls outside 0..1.
            double density =  GraphMeasures.density(variable.graph);
            specificDensityCheckbox = new JCheckBox("Density:");
            specificDensitySpinner = new JSpinner(new SpinnerNumberModel(density, 0.0, 1.0, 0.05));
            specificDensitySpinner.setMaximumSize(new Dimension(75, 22));

            specificDensity = new ButtonLabeledComponent<>(specificDensityCheckbox, specificDensitySpinner);
            constraintCheckbox = new JCheckBox("No isolates");

        }

        void layoutControls(){
            // The density and no-isolates controls are receivers of the network checkbox and start
            // disabled.
            ButtonTriggerEnable buttonTriggerEnable = new ButtonTriggerEnable(graphCheckbox);
            buttonTriggerEnable.addReceiver(specificDensityCheckbox);
            buttonTriggerEnable.addReceiver(specificDensitySpinner);
            buttonTriggerEnable.addReceiver(constraintCheckbox);
            buttonTriggerEnable.enableReceivers(false);

        }

        void populateVariable() {
           variable.isSpecifiedDensity = specificDensityCheckbox.isSelected();
           if (variable.isSpecifiedDensity) {
               // The spinner value is turned into text and parsed back as a double; when the
               // density box is unticked, specifiedDensity keeps its earlier value and the writer
               // omits it.
               variable.specifiedDensity = Double.valueOf(specificDensitySpinner.getModel().getValue().toString());
           }
            variable.isConstrained = constraintCheckbox.isSelected();
        }
    }


    class SimulatedAnnealingControl extends VariableControl {
        public SimulatedAnnealingControl(Graph graph) {
            super(graph);
            // Only the network checkbox is shown, so these variables carry no density or
            // constraint settings.
            alignLeft(graphCheckbox);
        }

    }


}
