/*
 * A titled panel where the user opts into measure means testing, then picks a perturbation method
 * and an iteration count. initialize enables the panel only when the series holds exactly two
 * meta-networks. The getters read the controls directly: the run flag needs the checkbox to be
 * both enabled and selected, and the method is reported by its display label.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;

/**
 * A panel used to specify run measure means testing
 */
public class MeasureMeansTestPanel extends WindowUtils.VerticalBoxPanel {
    private final JCheckBox checkbox = new JCheckBox("Click to do measure means testing", false);
    /**
     * The count starts at 100 and steps by 100, within the range 100 to 50000.
     */
    private LabeledSpinnerComponent iterations = new LabeledSpinnerComponent("Pertubation iterations:",
            new SpinnerNumberModel(100, 100, 50000, 100));
    /**
     * Built from the enum values, so its items are Method constants displayed through their
     * labels.
     */
    private JComboBox method = new JComboBox<Method>(Method.values());

    public MeasureMeansTestPanel() {
        super();
        setBorder(new TitledBorder("Measure Means Testing"));
        alignLeft(checkbox);
        strut(5);
        indentLeft(new LabeledComponent("Perturbation method:", method), 25);
        strut(5);
        indentLeft(iterations, 25);
        ButtonTriggerEnable.Create(checkbox, iterations, method);
    }

    public boolean isRunMeasureMeansTesting() {
        // A checkbox left ticked in a disabled panel still counts as not running the test.
        return checkbox.isEnabled() && checkbox.isSelected();
    }

    public int getIterations() {
        return iterations.getValue();
    }

    public String getMethod() {
        // Returns the label from toString, such as "Bootstrap", not the constant name BOOTSTRAP.
        return method.getSelectedItem().toString();
    }

    public void initialize(IMetaMatrixSeries series) {
        //  Enable this panel only if the series holds exactly two meta-networks
        boolean enabled = (series.size() == 2);
        super.setEnabled(enabled);
        checkbox.setEnabled(enabled);
    }

    /**
     * Internal enumeration of allowed perturbation methods
     */
    enum Method {
        /**
         * Each constant pairs a display label with a longer description of how the network is
         * perturbed.
         */
        BOOTSTRAP("Bootstrap", "Remove a small percentage of the nodes from the network, but keep all links the same for" +
                " nodes not removed."),
        RANDOM_REASSIGNMENT("Random re-assignment", "Maintain network density by keeping the same number of links, but" +
                " randomly place links between nodes (reshuffle).");

        String label;
        String description;

        Method(String label, String description) {
            this.label = label;
            this.description = description;
        }

        public String toString() {
            return label;
        }

        public String getDescription() {
            return description;
        }
    }
}
