/*
 * Modal dialog that collects a range of link values, given by lower and upper bounds that each
 * have an include checkbox, plus a new value for links in that range. A validate listener checks
 * the range, and callers then read the choices through the float getters, which unwrap the
 * spinners' Double values.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Dialog;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * CollapseEdge Dialog
 *
 */
public class CollapseEdgeDialog extends OkayCancelDialog {
    /**
     * The spinners start with default models, which the constructor replaces with numeric ones;
     * the getters' Double casts depend on that replacement.
     */
    private final JSpinner lowerSpinner = new JSpinner();
    private final JCheckBox includeLower = new JCheckBox("Include lower", true);
    private final JSpinner upperSpinner = new JSpinner();
    private final JCheckBox includeUpper = new JCheckBox("Include upper", true);
    private final JSpinner newValueSpinner = new JSpinner();

    public CollapseEdgeDialog() {
        // A null owner with application modality blocks input to every other window of the
        // application while the dialog is open.
        super(null, Dialog.ModalityType.APPLICATION_MODAL);

        setTitle("Collapse Link Values");
        setOkayButtonText("Collapse");

        super.setValidateListener(new OkayCancelDialog.ValidateListener() {
            @Override
            public boolean validate() {
                // Rejects lower > upper. Equal bounds are accepted only when both ends are
                // inclusive, since otherwise the range would match no value.
                if (getLowerBound() > getUpperBound() || (getLowerBound() == getUpperBound() && !(isIncludeLower() && isIncludeUpper()))) {
                    // For example, lower 2.0 and upper 2.0 with Include upper unchecked is
                    // rejected, while lower 1.0 and upper 2.0 passes whatever the checkboxes say.
                    JOptionPane.showMessageDialog(CollapseEdgeDialog.this,
                            "Specify a lower bound less than the upper bound.",
                            "Invalid Lower and Upper",
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            }
        });

        lowerSpinner.setToolTipText("<html>Lower bound of the range of link values to convert.");
        includeLower.setToolTipText("<html>Whether to convert links that equal the lower bound value.");
        upperSpinner.setToolTipText("<html>Upper bound of the range of link values to convert.");
        includeUpper.setToolTipText("<html>Whether to convert links that equal the upper bound value.");
        newValueSpinner.setToolTipText("<html>New value of the links.<br>Use zero to delete links.");

        // The models start as Double values, which the getters below cast back and narrow to
        // float.
        lowerSpinner.setModel(new SpinnerNumberModel(1.0, -999999, 999999, 0.1));
        // Each spinner takes -999999 to 999999 in steps of 0.1 and starts at 1.0, so the default
        // equal bounds with both boxes checked pass validation.
        upperSpinner.setModel(new SpinnerNumberModel(1.0, -999999, 999999, 0.1));
        newValueSpinner.setModel(new SpinnerNumberModel(1.0, -999999, 999999, 0.1));

        WindowUtils.VerticalBoxPanel northPanel = new WindowUtils.VerticalBoxPanel();
        northPanel.alignLeft("<html>Convert link values between lower and upper to a new value."
                + "<br>Use a zero new value to delete links.");
        northPanel.strut(5);

        // The three preferred-width columns hold the label, the spinner and the checkbox, and the
        // new-value row fills only the first two.
        WindowUtils.VerticalFormPanel form = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED);
        form.addRow("Lower value:", lowerSpinner, includeLower);
        form.addRow("Upper value:", upperSpinner, includeUpper);
        form.addRow("New value:", newValueSpinner);

        super.setNorthComponent(northPanel);
        super.setCenterComponent(form);

        // Sizing must come after the panels are set, because it uses their preferred sizes.
        pack();
    }

    public float getLowerBound() {
        // Narrowing to float can round spinner values, so the bounds compared here are float, not
        // double.
        return ((Double)this.lowerSpinner.getValue()).floatValue();
    }

    public boolean isIncludeLower() {
        return this.includeLower.isSelected();
    }

    /**
     * The upper bound is narrowed the same way, so validate compares float with float.
     */
    public float getUpperBound() {
        return ((Double)this.upperSpinner.getValue()).floatValue();
    }

    public boolean isIncludeUpper() {
        return this.includeUpper.isSelected();
    }

    public float getNewValue() {
        return ((Double)this.newValueSpinner.getValue()).floatValue();
    }
}
