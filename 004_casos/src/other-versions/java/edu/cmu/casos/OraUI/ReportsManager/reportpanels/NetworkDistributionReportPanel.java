/*
 * Adds symmetric-difference options to the ranked-entities controls inherited from
 * RankedEntitiesReportPanel, plus a lossy-percentage spinner when the series is large. The
 * constructor builds the controls and calls initUI. It then wires the two output checkboxes to a
 * trigger on the compute checkbox and places everything in the content panel's center. Getters
 * report the checkbox states and the spinner value to the report code.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.ButtonTriggerEnable;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.SpinnerNumberModel;

/** Report UI for the NetworkDistributionReport */
public class NetworkDistributionReportPanel extends RankedEntitiesReportPanel {
    private final LabeledSpinnerComponent lossyPercentageSpinner;
    private final JCheckBox computeSymmetricDifferencesCheckbox;
    private final JCheckBox returnSymmetricDifferencesCheckbox;
    private final JCheckBox saveSymmetricDifferencesCheckbox;

    public NetworkDistributionReportPanel(OldWizardMainPanel mainPanel, Window owner) {
        super(mainPanel, owner);
        // Starts at 0 and ranges from 0 to 100 in steps of 5.
        lossyPercentageSpinner = new LabeledSpinnerComponent("Specify the lossy percentage: ",
          new SpinnerNumberModel(0, 0, 100, 5));
        computeSymmetricDifferencesCheckbox = new JCheckBox("Compute symmetric differences", false);
        returnSymmetricDifferencesCheckbox = new JCheckBox("Add symmetric difference meta-networks to ORA", false);
        saveSymmetricDifferencesCheckbox = new JCheckBox("Save symmetric difference meta-networks to disk", false);

        initUI();

        // Set up a trigger for the Symmetric Difference checkboxes
        ButtonTriggerEnable enableTrigger = new ButtonTriggerEnable(computeSymmetricDifferencesCheckbox);
        // Registers the add and save checkboxes as receivers of the compute checkbox's trigger.
        enableTrigger.addReceiver(returnSymmetricDifferencesCheckbox);
        enableTrigger.addReceiver(saveSymmetricDifferencesCheckbox);

        // Layout the controls;
        Box optionsBox = Box.createVerticalBox();
        // The series size is checked once, at construction. The spinner is shown only with more
        // than two meta-matrices, for example three, and otherwise stays hidden at its default.
        if (super.getGenerateReportsDialog().getReportMetaMatrixSeries().size() > 2) {
            optionsBox.add(WindowUtils.alignLeft(lossyPercentageSpinner));
        }

        optionsBox.add(WindowUtils.alignLeft(computeSymmetricDifferencesCheckbox));
        optionsBox.add(WindowUtils.alignLeft(returnSymmetricDifferencesCheckbox));
        optionsBox.add(WindowUtils.alignLeft(saveSymmetricDifferencesCheckbox));
        // initUI has already run, so this options box is added after the inherited controls.
        getContentPanel().add(WindowUtils.alignLeft(optionsBox), BorderLayout.CENTER);

    }

    /** Returns true if we are computing symmetric differences */
    public boolean isComputeSymmetricDifferences() {
        return this.computeSymmetricDifferencesCheckbox.isSelected();
    }

    /** Returns true if we are adding the symmetric difference meta-networks back to ORA */
    public boolean isReturnSymmetricDifferences() {
        return this.returnSymmetricDifferencesCheckbox.isSelected();
    }

    /** Returns true if we are saving symmetric difference meta-networks to disk */
    public boolean isSaveSymmetricDifferences() {
        return this.saveSymmetricDifferencesCheckbox.isSelected();
    }

    /** Returns the lossy percentage as a double */
    public double getLossyPercentage() {
        // Returns the spinner value even when the spinner is hidden, in which case it is the
        // default of 0.
        return this.lossyPercentageSpinner.getDoubleValue();
    }
}
