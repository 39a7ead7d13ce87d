/*
 * Offers an opt-in measure means test with a perturbation method and an iteration count, and
 * enables its checkbox only when the series holds exactly two members. Callers read the checkbox
 * state, the chosen method's label and the iteration count through the getters.
 */
package edu.cmu.casos.ora.gui.reports.panels.components;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class MeasureMeansTestPanel extends WindowUtils.VerticalBoxPanel {

    private final JCheckBox checkbox = new JCheckBox("Run measure means testing:", false);
    
    /**
     * The count starts at 100 and steps by 100, within the range 100 to 50000.
     */
    private JSpinner iterations = new JSpinner(new SpinnerNumberModel(100, 100, 50000, 100));
    private JComboBox<Method> method = new JComboBox<>(Method.values());

    public MeasureMeansTestPanel() {
        this.alignLeft(checkbox);
        this.strut(5);
        {
            WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.PREFERRED);
            form.addRow("Perturbation method:", method);
            form.addRow("Pertubation iterations:", iterations);
            this.alignLeft(Integer.valueOf(25), form);
        }

        ButtonTriggerEnable.Create(checkbox, iterations, method);
    }

    public boolean isRunMeasureMeansTesting() {
        // The checkbox must be enabled as well as ticked, so a box ticked for a two-member series
        // reads false once initialize disables it.
        return checkbox.isEnabled() && checkbox.isSelected();
    }

    public int getIterations() {
        return (Integer) iterations.getValue();
    }

    public String getMethod() {
        // Returns the display label, e.g. "Random re-assignment" rather than the constant name,
        // because Method overrides toString.
        return method.getSelectedItem().toString();
    }

    public void initialize(IMetaMatrixSeries series) {
        // For a series of 3 members, for instance, both the panel and the checkbox become
        // disabled.
        boolean enabled = series.size() == 2;
        super.setEnabled(enabled);
        this.checkbox.setEnabled(enabled);
    }

    enum Method {
        BOOTSTRAP("Bootstrap", "Remove a small percentage of the nodes from the network, but keep all links the same for nodes not removed."),
        RANDOM_REASSIGNMENT("Random re-assignment", "Maintain network density by keeping the same number of links, but randomly place links between nodes (reshuffle).");

        String label, description;

        Method(String label, String description) {
            this.label = label;
            this.description = description;
        }

        @Override
        public String toString() {
            return label;
        }

        public String getDescription() {
            return this.description;
        }

    }

}
