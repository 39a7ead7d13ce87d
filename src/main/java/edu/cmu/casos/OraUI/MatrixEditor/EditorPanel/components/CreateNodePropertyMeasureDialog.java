/*
 * Collects what is needed to compute a node-level measure into a new numeric attribute of one
 * nodeset. The user picks a network from the graphs incident to the nodeset, a measure from those
 * usable on that network, an attribute name, a scaling option and an option to invert link weights
 * for geodesic measures. Picking a network refills the measure list, and picking a measure copies
 * its name into the name field. The constructor builds, lays out and shows the dialog; callers
 * then read the choices through the getters. Validation only checks that the attribute name is not
 * empty.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.ora.gui.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CreateNodePropertyMeasureDialog extends OkayCancelDialog {

    private final OraController oraController;

    private final Nodeset nodeset;

    private AbstractFormPanel form;
    private WindowUtils.VerticalBoxPanel options;
    private JTextField name;
    /**
     * Its items depend on the chosen network and are replaced by populateMeasure whenever the
     * network changes.
     */
    private FilterComboBox<OraMeasure> measureSelector = new FilterComboBox<OraMeasure>();
    private JComboBox graphId;

    /**
     * Scaling starts on and geodesic weight inversion starts off.
     */
    private JCheckBox scaled = new JCheckBox("Scale measure values?", true);
    private JCheckBox invertGeodesicMeasures = new JCheckBox("Invert link weights for geodesic measures?", false);


    public CreateNodePropertyMeasureDialog(Frame parent, OraController oraController, Nodeset nodeset) {
        super(parent, true);
        this.oraController = oraController;
        this.nodeset = nodeset;
        setTitle("Create New Attribute");
        createControls();
        layoutControls();
        setVisible(true);
    }

    private Nodeset getNodeset() {
        return nodeset;
    }

    protected void createControls() {
        form = new AbstractFormPanel();
        graphId = form.addComboBox(form, "Network:");
        // Registered before the graphs are added below, so with a default combo box model the
        // first added graph becomes selected and fires this listener, filling the measure list for
        // it.
        graphId.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populateMeasure();
            }
        });

        form.addLabeledComponent(form, "Measure:", measureSelector);
        name = form.addTextField(form, "Attribute name:");
        options = new WindowUtils.VerticalBoxPanel();
        options.alignLeft(scaled);
        options.alignLeft(invertGeodesicMeasures);

        // Only graphs that the meta-network reports as incident to this nodeset are offered.
        for (Graph graph : getNodeset().getMetaMatrix().getIncidentGraphs(getNodeset())) {
            graphId.addItem(graph);
        }

        measureSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // With no measure selected the name is left as it is; otherwise any name typed
                // earlier is overwritten by the measure's name.
                OraMeasure measure = getMeasure();
                if (measure != null) {
                    name.setText(measure.toString());
                }
            }
        });

    }

    protected void populateMeasure() {
        this.measureSelector.setItems(getMeasures(getGraph()));
    }

    /**
     * Keeps a measure only if it can be computed on the nodeset's meta-network, outputs at node
     * level and takes exactly one input matrix type. A measure that needs square input is kept
     * only for a square graph; for a 10 by 5 graph such a measure is dropped.
     */
    private List<OraMeasure> getMeasures(Graph graph) {
        boolean isGraphSquare = graph.isSquare();
        List<OraMeasure> results = new ArrayList<OraMeasure>();
        for (OraMeasure measure : oraController.getMeasureManagerModel().getOraMeasuresModel().getAllMeasures()) {
            // Checked against the whole meta-network of the nodeset, not against the chosen graph.
            if (!measure.canComputeMeasure(getNodeset().getMetaMatrix())) {
                continue;
            }
            if (!measure.getOutputLevels().contains("nodeLevel")) {
                continue;
            }
            if (measure.getInputMatrixTypes().size() != 1) {
                continue;
            }
            if (measure.isSquareInput()) {
                if (isGraphSquare) {
                    results.add(measure);
                }
            } else {
                results.add(measure);
            }
        }

        // Sorted by formatted name with String.compareTo, which is case-sensitive, so "Zeta" sorts
        // before "alpha".
        Collections.sort(results, new Comparator<OraMeasure>() {
            @Override
            public int compare(OraMeasure measure1, OraMeasure measure2) {
                return measure1.getFormattedName().compareTo(measure2.getFormattedName());
            }
        });

        return results;
    }


    protected void layoutControls() {
        setNorthComponent(WindowUtils.alignLeft("<html>Select the measure and input network to compute, and<br>the name of the new attribute to create."));
        WindowUtils.VerticalBoxPanel mainPanel = new WindowUtils.VerticalBoxPanel();

        mainPanel.strut(15);
        mainPanel.alignLeft(form);
        mainPanel.strut(5);
        mainPanel.alignLeft(options);
        mainPanel.strut(15);
        setCenterComponent(mainPanel);
        setOkayButtonText("Create");
        setValidateListener(new ValidateListener() {
            public boolean validate() {
                // Only emptiness is rejected; a name made of spaces passes this check.
                if (getPropertyName().isEmpty()) {
                    JOptionPane.showMessageDialog(CreateNodePropertyMeasureDialog.this, "Please enter an attribute name.");
                    return false;
                }
                return true;
            }
        });

        // Packed after the content is set, so the dialog fits it, then placed relative to its
        // parent.
        pack();
        setLocationRelativeTo(getParent());
    }


    public String getPropertyName() {
        return name.getText();
    }

    /**
     * Type of the attribute to create.
     *
     * @return always {@link IPropertyIdentity.Type#NUMBER}
     */
    public IPropertyIdentity.Type getPropertyType() {
        return IPropertyIdentity.Type.NUMBER;
    }

    public OraMeasure getMeasure() {
        return measureSelector.getSelectedItem();
    }

    public Graph getGraph() {
        // The combo box is untyped, so the selection is cast back to Graph; it is null when the
        // nodeset has no incident graphs.
        return (Graph) graphId.getSelectedItem();
    }

    public boolean isScaledMeasureValues() {
        return scaled.isSelected();
    }

    public boolean isInvertGeodesicLinkWeights() {
        return invertGeodesicMeasures.isSelected();
    }
}
