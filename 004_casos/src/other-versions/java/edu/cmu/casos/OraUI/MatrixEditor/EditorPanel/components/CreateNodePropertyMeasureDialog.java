/*
 * Builds a dialog that collects the settings for a new numeric node attribute computed by a
 * measure: an input network, a measure and an attribute name, plus a scaling choice. The
 * constructor creates the controls, lays them out and shows the dialog. The network combo drives
 * the measure combo, which is refilled with node-level measures that suit the chosen network. The
 * measure combo in turn fills the name field. Callers read the choices back through the public
 * getters.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.OraUI.OraMeasure;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.mainview.datasets.view.composer.AbstractFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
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

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class CreateNodePropertyMeasureDialog extends OkayCancelDialog {

    private final OraController oraController;
    private final Nodeset nodeset;

    private AbstractFormPanel form;
    private JTextField name;
    private JComboBox measureId;
    private JComboBox graphId;
    private JCheckBox scaled = new JCheckBox("Scale measure values?", true);

    /**
     * Shows the dialog as its last step, so the controls must already be built and laid out when
     * it appears.
     */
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

        // This listener is registered before the networks are added. Adding the first item to an
        // empty Swing combo box selects it and fires an action event, so the measure list is
        // filled for the first network.
        graphId = form.addComboBox(form, "Network:");
        graphId.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                populateMeasureIds();
            }
        });
        measureId = form.addComboBox(form, "Measure:");
        name = form.addTextField(form, "Attribute name:");
        form.addLabeledComponent(form, "", scaled);

        for (Graph graph : getNodeset().getMetaMatrix().getGraphsAssociatedWithNodeset(getNodeset())) {
            graphId.addItem(graph);
        }

        // This listener is registered only after the networks are added, so the initial measure
        // fill does not set the name. Clearing the combo can leave no selection, which is why the
        // measure is checked for null.
        measureId.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                OraMeasure measure = getMeasure();
                if (measure != null) {
                    name.setText(measure.toString());
                }
            }
        });
    }

    /**
     * Clears and refills the measure combo each time the network selection changes.
     */
    protected void populateMeasureIds() {
        measureId.removeAllItems();
        for (OraMeasure measure : getMeasures(getGraph())) {
            measureId.addItem(measure);
        }
    }

    /**
     * Keeps a measure only if all four checks pass: it can be computed on the nodeset's
     * meta-matrix, it gives node-level output, it takes exactly one input matrix type, and it
     * either accepts non-square input or the graph is square.
     */
    private List<OraMeasure> getMeasures(Graph graph) {
        final boolean isGraphSquare = graph.isSquare();

        List<OraMeasure> measures = new ArrayList<OraMeasure>();
        for (OraMeasure measure : oraController.getMeasureManagerModel().
                getOraMeasuresModel().getAllMeasures()) {
            if (measure.canComputeMeasure(getNodeset().getMetaMatrix()) &&
                    measure.getOutputLevels().contains("nodeLevel") &&
                    measure.getInputMatrixTypes().size()==1 &&
                    (!measure.isSquareInput() || isGraphSquare))
                measures.add(measure);
        }
        // Sorts the kept measures by formatted name so the combo shows them alphabetically.
        Collections.sort(measures, new Comparator<OraMeasure>()
        {
            @Override
            public int compare(OraMeasure measure1, OraMeasure measure2)
            {
                return measure1.getFormattedName().compareTo(measure2.getFormattedName());
            }
        });
        return measures;
    }

    protected void layoutControls() {
        setNorthComponent(WindowUtils.alignLeft("<html>Select the measure and input network to compute, and<br>" +
                "the name of the new attribute to create."));
        Box box = Box.createVerticalBox();

        box.add(Box.createVerticalStrut(15));
        box.add(form);

        box.add(Box.createVerticalStrut(15));

        setCenterComponent(box);

        setOkayButtonText("Create");
        setValidateListener(new ValidateListener() {
            @Override
            public boolean validate() {
                // Blocks the Create action while the attribute name field is empty.
                if (getName().isEmpty()) {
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

    /**
     * Returns the text of the attribute name field, not the component's own name.
     */
    public String getName() {
        return name.getText();
    }

    /**
     * Always NUMBER, because measure values are numeric.
     */
    public IPropertyIdentity.Type getType_2() {
        return IPropertyIdentity.Type.NUMBER;
    }

    public OraMeasure getMeasure() {
        return (OraMeasure) measureId.getSelectedItem();
    }

    public Graph getGraph() {
        return (Graph) graphId.getSelectedItem();
    }

    /**
     * Starts out true because the checkbox is created selected.
     */
    public boolean isScaledMeasureValues() {
        return scaled.isSelected();
    }

}
