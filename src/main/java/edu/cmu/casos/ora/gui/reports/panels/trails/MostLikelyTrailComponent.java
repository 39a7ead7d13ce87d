/*
 * Form row for one Most Likely Trail analysis: a start node, a direction and a step count.
 * initialize fills the start node choices from node IDs, and getMostLikelyTrailParameters copies
 * the three current selections into a new MostLikelyTrailParameters object.
 */
package edu.cmu.casos.ora.gui.reports.panels.trails;

import edu.cmu.casos.dataimport.trails.MostLikelyTrailParameters;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Allow the user to specify the parameters of a Most Likely Trail analysis
 */
public class MostLikelyTrailComponent extends WindowUtils.VerticalFormPanel {
    private JComboBox<String> startNodeSelector = new JComboBox<String>();
    private JComboBox<Direction> directionSelector = new JComboBox<Direction>(Direction.values());
    /**
     * Defaults to 5 steps, limited to 1 through 100 in steps of 1.
     */
    private JSpinner stepSelector = new JSpinner(new SpinnerNumberModel(5, 1, 100, 1));

    public MostLikelyTrailComponent() {
        // Three column sizes match the three cells added in each row; the start node column takes
        // the remaining width.
        super(5, 5, TableLayout.FILL, TableLayout.PREFERRED, TableLayout.PREFERRED);

        addRow("Start node:", "Movement:", "Steps:");
        addRow(startNodeSelector, directionSelector, stepSelector);
    }

    public void initialize(Iterable<String> nodeIds) {
        ComboBoxUtils.populate(startNodeSelector, nodeIds);
    }

    public MostLikelyTrailParameters getMostLikelyTrailParameters() {
        final MostLikelyTrailParameters parameters = new MostLikelyTrailParameters();
        // Needs a selected start node, so initialize must have been called with at least one ID.
        parameters.startNodeId = startNodeSelector.getSelectedItem().toString();
        // True only for FORWARD; BACKWARD gives false.
        parameters.forwardSteps = directionSelector.getSelectedItem() == Direction.FORWARD;
        // The cast holds because the spinner uses an integer SpinnerNumberModel.
        parameters.steps = (Integer) stepSelector.getValue();
        return parameters;
    }

    /**
     * toString returns the label, which is what the direction combo box displays.
     */
    enum Direction {
        FORWARD("Foward from start node"),
        BACKWARD("Backward from start node");

        final String label;
        Direction(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }
}
