/*
 * Dialog that gathers the settings for computing a node-level measure and storing it as a numeric
 * attribute. These settings are the input (one network incident to the nodeset, or the whole
 * meta-network), the measure, the attribute id and three option flags. Picking an input refills
 * the measure list with the measures that fit it, and picking a measure copies its name into the
 * id field. The constructor builds, lays out and shows the dialog, and the public getters expose
 * the choices.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.configuration.OraMeasure;
import edu.cmu.casos.ora.gui.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Measure Dialog
 *
 */
public class CreateNodePropertyMeasureDialog extends OkayCancelDialog {

    private final OraController oraController;
    private final Nodeset nodeset;
    private AbstractFormPanel form;
    private WindowUtils.VerticalBoxPanel options;
    private JTextField name;
    private FilterComboBox<OraMeasure> measureSelector = new FilterComboBox<OraMeasure>();
    /**
     * Holds either the ENTIRE_METAMATRIX_INPUT string or Graph items, which is why its element
     * type is Object.
     */
    private JComboBox<Object> graphId;
    private JCheckBox scaled = new JCheckBox("Scale measure values?", true);
    private JCheckBox invertGeodesicMeasures = new JCheckBox("Invert link weights for geodesic measures?", false);
    private JCheckBox saveIntoAllNodesets = new JCheckBox("Save measure values into all nodesets?", false);
    /**
     * The combo box receives this exact instance, and isEntireMetaMatrix matches it by reference.
     */
    private final String ENTIRE_METAMATRIX_INPUT = "Entire Meta-Network";

    public CreateNodePropertyMeasureDialog(final Frame parent, final OraController oraController, final Nodeset nodeset) {
        super(parent, true);
        this.oraController = oraController;
        this.nodeset = nodeset;
        setTitle("Create New Attribute Measure");

        createControls();
        layoutControls();
        // Shown only after createControls and layoutControls have built and packed every control.
        setVisible(true);
    }

    private Nodeset getNodeset() {
        return nodeset;
    }

    protected void createControls() {
        form = new AbstractFormPanel();

        saveIntoAllNodesets.setToolTipText("<html>Measures computed on the entire meta-network as a whole" +
                "<br>can produce values that span multiple nodesets." +
                "<br>Click this to save measure values into each nodeset.");

        scaled.setToolTipText("<html>Click this to create measure values scaled between 0 and 1.");
        invertGeodesicMeasures.setToolTipText("<html>Click this to invert the link values before computing geodesic measures." +
                "<br>This should be done if a higher value link value means higher similarity of nodes." +
                "<br>Geodesic measures assume that higher link values mean higher difference of nodes.");

        this.graphId = form.addComboBox(form, "Network:");
        // Each selection change refills the measure list for the newly chosen input.
        graphId.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                populateMeasureSelector();
            }
        });
        form.addLabeledComponent(form, "Measure:", measureSelector);
        this.name = form.addTextField(form, "Attribute ID:");

        options = new WindowUtils.VerticalBoxPanel();
        options.alignLeft(scaled);
        options.alignLeft(invertGeodesicMeasures);
        options.alignLeft(saveIntoAllNodesets);

        // Adding the first item to the empty combo box selects it and fires the action listener
        // above. As a result, the measure list starts out filled for the entire meta-network.
        graphId.addItem(ENTIRE_METAMATRIX_INPUT);

        // Only networks incident to this nodeset are offered as single-network inputs.
        for (Graph graph : this.getNodeset().getMetaMatrix().getIncidentGraphs(this.getNodeset())) {
            graphId.addItem(graph);
        }

        // Registered after the inputs are added, so the initial fill does not set a name. From
        // then on, each chosen measure replaces whatever id has been typed.
        measureSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                OraMeasure measure = getMeasure();
                if (null != measure) {
                    name.setText(measure.toString());
                }
            }
        });
    }

    private void populateMeasureSelector() {
        // Saving into all nodesets applies only to whole meta-network input, so the option is
        // disabled while a single network is chosen.
        saveIntoAllNodesets.setEnabled(this.isEntireMetaMatrix());
        if (this.isEntireMetaMatrix()) {
            measureSelector.setItems(getGraphMeasures(true));
        }
        else {
            // getGraph is reached only after the entire-meta-network case has been excluded,
            // because that item is a String. A single network allows square-input measures only
            // when the network itself is square.
            measureSelector.setItems(getGraphMeasures(this.getGraph().isSquare()));
        }
    }

    /**
     * Keeps measures that can run on this meta-network, produce node-level output and take exactly
     * one input matrix type. When allowSquare is false, it also drops measures that need square
     * input. For example, a square-input measure is offered for the whole meta-network or a square
     * network, but not for a rectangular one. The result is sorted by formatted name using
     * case-sensitive String ordering.
     */
    private List<OraMeasure> getGraphMeasures(boolean allowSquare) {
        List<OraMeasure> graphMeasures = new ArrayList<OraMeasure>();
        for (OraMeasure oraMeasure : this.oraController.getMeasureManagerModel().getOraMeasuresModel().getAllMeasures()) {
            if (!oraMeasure.canComputeMeasure(this.getNodeset().getMetaMatrix())) {
                continue;
            }

            if (!oraMeasure.getOutputLevels().contains("nodeLevel")) {
                continue;
            }

            if (oraMeasure.getInputMatrixTypes().size() != 1) {
                continue;
            }

            if (oraMeasure.isSquareInput() && !allowSquare) {
                continue;
            }

            graphMeasures.add(oraMeasure);
        }

        graphMeasures.sort(new Comparator<OraMeasure>() {
            @Override
            public int compare(OraMeasure measure, OraMeasure other) {
                return measure.getFormattedName().compareTo(other.getFormattedName());
            }
        });

        return graphMeasures;
    }

    protected void layoutControls() {
        setNorthComponent(WindowUtils.alignLeft("<html>Select the measure and input network to compute, and" +
                "<br>the name of the new attribute to create."));
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.strut(15);
        panel.alignLeft(form);
        panel.strut(5);
        panel.alignLeft(options);
        panel.strut(15);
        setCenterComponent(panel);

        setOkayButtonText("Create");
        // The only check made on Okay is that the attribute id is not empty.
        setValidateListener(new OkayCancelDialog.ValidateListener() {
            @Override
            public boolean validate() {
                if (getPropertyName().isEmpty()) {
                    JOptionPane.showMessageDialog(CreateNodePropertyMeasureDialog.this,
                            "Please enter an attribute name.");
                    return false;
                }

                return true;
            }
        });

        pack();
        setLocationRelativeTo(getParent());
    }

    public String getPropertyName() {
        return this.name.getText();
    }

    public IPropertyIdentity.Type getPropertyType() {
        // Measure results are always stored as numbers, whatever measure is chosen.
        return IPropertyIdentity.Type.NUMBER;
    }

    public OraMeasure getMeasure() {
        return this.measureSelector.getSelectedItem();
    }

    public boolean isEntireMetaMatrix() {
        // Reference comparison against the constant, which is true only while that first item is
        // selected.
        return this.graphId.getSelectedItem() == this.ENTIRE_METAMATRIX_INPUT;
    }

    public boolean isSaveIntoAllNodesets() {
        return this.saveIntoAllNodesets.isSelected();
    }

    /**
     * Callers should check isEntireMetaMatrix first, because the cast fails while the String item
     * is selected.
     */
    public Graph getGraph() {
        return (Graph)this.graphId.getSelectedItem();
    }

    public boolean isScaleMeasureValues() {
        return scaled.isSelected();
    }

    public boolean isInvertGeodesicLinkWeights() {
        return invertGeodesicMeasures.isSelected();
    }
}
