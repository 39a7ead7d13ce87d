/*
 * Runs a dialog that splits a chosen meta-network into new meta-networks by attribute values. The
 * combo box lists every meta-network in the dataset and preselects the controller's selected
 * parent, and each selection repopulates the partition component. Pressing Partition computes the
 * split under a busy cursor, adds every result to the dataset model and reports the count. The
 * dialog stays open for further runs. The partition component calls update back to enable the
 * button.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.Updatable;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.AttributePartitionComponent;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

public class AttributePartitionDialog extends OkayCancelCasosDialog
        implements Updatable {
    private OraController oraController = null;
    private LabeledComponent<JComboBox> metaMatrixSelector;
    private AttributePartitionComponent attributePartitionComponent;

    public AttributePartitionDialog(OraController oraController) {
        super(oraController.getOraFrame(), false, oraController.getPreferencesModel());
        this.oraController = oraController;
        init();
    }

    private void init() {
        setTitle("Attribute Partition Tool");

        // Keep the dialog open after the OK button is pressed.
        setCloseAfterOkay(false);

        Box topPanel = Box.createVerticalBox();

        topPanel.add(WindowUtils.alignLeft("<html>This tool splits a meta-network into new meta-networks based on attribute values."));
        topPanel.add(Box.createVerticalStrut(10));

        // The listener fires on every selection change, including those made while
        // populateOrganizations fills the box.
        metaMatrixSelector = new LabeledComponent<JComboBox>("Select a meta-network: ", new JComboBox());
        metaMatrixSelector.getComponent().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                metaMatrixSelected();
            }
        });
        topPanel.add(WindowUtils.alignLeft(metaMatrixSelector));

        topPanel.add(Box.createVerticalStrut(10));

        setNorthComponent(topPanel);

        attributePartitionComponent = new AttributePartitionComponent(this);

        setCenterComponent(attributePartitionComponent);

        setOkayButtonText("Partition");
        addOkayButtonListener(BusyCursor.createListener(AttributePartitionDialog.this, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                computeButtonClicked();
            }
        }));

        // Runs last because filling and preselecting the combo box fires its action listener,
        // which calls into attributePartitionComponent, so that component must already exist.
        populateOrganizations();
    }

    private Iterable<MetaMatrix> getMetaMatrixList() {
        return oraController.getDatasetModel().getMetaMatrixSeries();
    }

    private void populateOrganizations() {
        Iterable<MetaMatrix> metaMatrixList = getMetaMatrixList();

        // Clearing first keeps repeated calls from listing a meta-network twice.
        metaMatrixSelector.getComponent().removeAllItems();
        for (MetaMatrix metaMatrix: metaMatrixList) {
            metaMatrixSelector.getComponent().addItem(metaMatrix);
        }

        MetaMatrix selectedOrganization = oraController.getDatasetController().getSelectedParentMetaMatrix();
        // With no selected parent, the default Swing combo box model keeps the first item added to
        // the empty list selected.
        if (selectedOrganization != null)
            metaMatrixSelector.getComponent().setSelectedItem(selectedOrganization);
    }

    private MetaMatrix getSelectedOrganization() {
        return (MetaMatrix) metaMatrixSelector.getComponent().getSelectedItem();
    }

    protected void computeButtonClicked() {
        // compute receives the current combo box item. Every returned meta-network is added to the
        // dataset, and a returned list of three yields the message "3 new meta-networks were
        // created."
        List<MetaMatrix> newMetaMatrixList =
                attributePartitionComponent.compute(getSelectedOrganization());

        for (MetaMatrix metaMatrix: newMetaMatrixList) {
            oraController.getDatasetModel().add(metaMatrix);
        }

        JOptionPane.showMessageDialog(AttributePartitionDialog.this,
                newMetaMatrixList.size() + " new meta-networks were created.",
                "New Meta-Networks Created",
                JOptionPane.INFORMATION_MESSAGE);
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(0, 0, 400, 700);
    }

    private void metaMatrixSelected() {
        // Nodesets are repopulated for the new meta-network before nodesetSelected runs, in that
        // order.
        attributePartitionComponent.populateNodesets(getSelectedOrganization());
        attributePartitionComponent.nodesetSelected();
    }

    @Override
    public void update() {
        // All three choices are required: at least one nodeset, a non-empty attribute name and at
        // least one value. If any is missing, the Partition button is disabled.
        setEnabledOkayButton(!attributePartitionComponent.getSelectedNodesetIds().isEmpty() &&
                attributePartitionComponent.getSelectedAttributeName().length() != 0 &&
                !attributePartitionComponent.getSelectedAttributeValues().isEmpty());

        validate();
        repaint();
    }
}
