/*
 * Shows an AnonymizeControl beneath a meta-network selector in an okay/cancel dialog. The okay
 * button, labelled Anonymize, runs the control, and the cancel button is relabelled Close. One
 * Anonymizer is created per dialog and reused, so its maps and friendly names carry over between
 * runs and between the networks picked. Callers fill the selector with initialize and may
 * preselect a network with setSelectedMetaMatrix. Each selection change passes the chosen network
 * to the control.
 */
package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;

public class AnonymizeDialog extends OkayCancelCasosDialog {

    private OraController oraController;
    private Anonymizer anonymizer;
    private JComboBox metaMatrixSelector;
    private AnonymizeControl control;

    public AnonymizeDialog(Window owner, OraController oraController) {
        super(owner, false, oraController.getPreferencesModel());
        this.oraController = oraController;
        setTitle("Meta-Network Anonymizer");
        createControls();
        layoutControls();
    }

    public void initialize(Iterable<MetaMatrix> metaMatrices) {
        // Clearing the selector empties the selection, which fires the listener with a null
        // selection; the listener skips that case.
        metaMatrixSelector.removeAllItems();
        for (MetaMatrix metaMatrix : metaMatrices) {
            metaMatrixSelector.addItem(metaMatrix);
        }
    }

    public void setSelectedMetaMatrix(MetaMatrix metaMatrix) {
        metaMatrixSelector.setSelectedItem(metaMatrix);
    }

    public MetaMatrix getSelectedMetaMatrix() {
        return (MetaMatrix) metaMatrixSelector.getSelectedItem();
    }

    private void createControls() {
        anonymizer = new Anonymizer();
        metaMatrixSelector = new JComboBox();
        // The listener uses control, which is assigned further down this method. Selection events
        // only arrive once items are added through initialize, after construction.
        metaMatrixSelector.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // the selection is empty while the selector is being cleared
                if (getSelectedMetaMatrix() != null) {
                    control.initialize(getSelectedMetaMatrix());
                }
            }
        });

        control = new AnonymizeControl(oraController, anonymizer);

        setOkayButtonText("Anonymize");
        this.addOkayButtonListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                // Anonymizes the meta-network most recently passed to the control by a selection
                // change.
                control.anonymize();
            }
        });

        setCancelButtonText("Close");
    }

    private void layoutControls() {
        Box northBox = Box.createVerticalBox();
        northBox.add(new LabeledComponent("Select a meta-network", metaMatrixSelector));
        northBox.add(Box.createVerticalStrut(10));
        this.setNorthComponent(northBox);
        this.setCenterComponent(control);
    }

    @Override
    protected void setDefaultBounds() {
        // Default size is a fixed 600 by 600 window at the screen origin.
        this.setBounds(0, 0, 600, 600);
    }
}
