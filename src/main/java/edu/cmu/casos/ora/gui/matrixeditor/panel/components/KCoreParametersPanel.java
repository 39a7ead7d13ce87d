/*
 * Swing panel that collects the settings for a k-core computation (starting k, k step, link
 * direction and whether to use link weights) and hands them out as one KCoreParameters object. The
 * constructor builds and lays out the widgets. setGraph adapts the direction control to the graph.
 * getParameters reads whatever the widgets show at the time of the call.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.largescale.DegreeType;
import edu.cmu.casos.metamatrix.Graph;

import info.clearthought.layout.TableLayout;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class KCoreParametersPanel extends WindowUtils.VerticalBoxPanel {

    private JSpinner initialKSpinner, incrementKSpinner;
    private JComboBox<DegreeType> degreeTypeComboBox;
    private JCheckBox useEdgeWeightsCheckbox;
    private JButton computeButton;

    /**
     * The button may be null. It is stored before initialize runs because the layout of the last
     * row depends on it.
     */
    public KCoreParametersPanel(JButton button) {
        this.computeButton = button;
        initialize();
    }

    public void initialize() {
        // Both spinners share the range 1 to 100000; defaults are initial 2 and increment 5.
        int maxSpinnerValue = 100000;
        initialKSpinner = new JSpinner(new SpinnerNumberModel(2,1, maxSpinnerValue, 1));
        incrementKSpinner = new JSpinner(new SpinnerNumberModel(5, 1, maxSpinnerValue, 1));
        degreeTypeComboBox = new JComboBox<DegreeType>(DegreeType.values());
        useEdgeWeightsCheckbox = new JCheckBox("Use link weights", false);

        alignLeft("Choose how to compute the K-cores:");
        strut(5);
        WindowUtils.VerticalFormPanel kcoreFormPanel = new WindowUtils.VerticalFormPanel(5, 5, 0.33, 0.33, TableLayout.FILL);
        kcoreFormPanel.addRow("K initial:", "K increment:", "Link direction:");
        // Each control sits under the label of the same column in the row above.
        kcoreFormPanel.addRow(initialKSpinner, incrementKSpinner, degreeTypeComboBox);
        alignLeft(kcoreFormPanel);
        strut(5);
        // The compute button is optional; when it is null only the checkbox is shown.
        if (computeButton == null) {
            alignLeft(useEdgeWeightsCheckbox);
        } else {
            // The glue takes the spare width, pushing the button to the right edge while the
            // checkbox stays at the left.
            alignLeft(useEdgeWeightsCheckbox, Box.createGlue(), computeButton);
        }
        strut(10);
    }

    public void setGraph(Graph graph) {
        // A null graph is treated as undirected.
        boolean directed = graph == null ? false: graph.getEdgeTraits().directed;
        // Undirected graphs are fixed to OUT and the combo box is disabled, since the direction
        // then has no effect.
        if (!directed)
            degreeTypeComboBox.setSelectedItem(DegreeType.OUT);
        // Because enablement simply follows the flag, a later directed graph re-enables the box,
        // keeping OUT selected until the user changes it.
        degreeTypeComboBox.setEnabled(directed);
    }

    /**
     * Builds a new object per call, so edits made afterwards do not alter a parameters object
     * already returned.
     */
    public KCoreParameters getParameters() {
        KCoreParameters parameters = new KCoreParameters();
        parameters.initialK = getInitialK();
        parameters.incrementK = getIncrementK();
        parameters.degreeType = getDegreeType();
        parameters.useEdgeWeights = useEdgeWeights();
        return parameters;
    }

    public int getInitialK() {
        // The model was built from int values, so its value is an Integer and the cast holds.
        return ((Integer) initialKSpinner.getValue()).intValue();
    }
    public int getIncrementK() {
        return ((Integer) incrementKSpinner.getValue()).intValue();
    }

    public boolean useEdgeWeights() {
        return useEdgeWeightsCheckbox.isSelected();
    }

    public DegreeType getDegreeType() {
        // The box is filled only with DegreeType values, so the cast holds.
        return (DegreeType) degreeTypeComboBox.getSelectedItem();
    }

}
