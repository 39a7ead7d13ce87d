/*
 * Gathers a frequency attribute, a part-of-speech attribute and a flag for building networks, on
 * top of the ranked-entities controls from the superclass. The constructor runs createControls and
 * then layoutControls. layoutControls calls the inherited initUI, hides the inherited attribute
 * chooser and adds the two attribute choosers and the checkbox. onMetaMatrixSelection fills both
 * choosers from the whole report series and preselects the "frequency" and "pos" ids.
 * validateUserInput stops the user from moving on without a frequency attribute.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.AbstractMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** Inputs needed for running a part of speech report. */
public class PartOfSpeechReportPanel extends RankedEntitiesReportPanel {
    /**
     * Shown above the part-of-speech chooser; the frequency instructions are written inline in
     * layoutControls.
     */
    private static final String INSTRUCTIONS =
      "<html>Select the attribute that specifies the part of speech for the concept.<br><br>";

    private AttributeComponent frequencyAttributeComponent;
    private AttributeComponent partOfSpeechAttributeComponent;
    private JCheckBox createPartOfSpeechNetworks;

    public PartOfSpeechReportPanel(OldWizardMainPanel mainPanel, Window owner) {
        super(mainPanel, owner);
        createControls();
        layoutControls();
    }

    private void createControls() {
        frequencyAttributeComponent = new AttributeComponent();
        frequencyAttributeComponent.setLabel("Frequency attribute:");
        frequencyAttributeComponent.setDisplayValueCombobox(false);

        partOfSpeechAttributeComponent = new AttributeComponent();
        partOfSpeechAttributeComponent.setLabel("Part of speech attribute:");
        partOfSpeechAttributeComponent.setDisplayValueCombobox(false);

        createPartOfSpeechNetworks = new JCheckBox("Create part of speech networks for each nodeclass");
    }

    private void layoutControls() {
        super.initUI();
        // Hides the superclass attribute chooser, since this page lays out its own choosers.
        setAttributeComponentVisible(false);

        // Create the UI
        JPanel mainPanel = new JPanel(new BorderLayout());
        Box panel = new Box(BoxLayout.Y_AXIS);

        // Frequency instructions
        panel.add(WindowUtils.alignLeft(new JLabel(
          "<html>Select the attribute that specifies the number of times the concept occurred in the text.<br><br>")));

        // The instances assigned here are the ones laid out, populated in onMetaMatrixSelection
        // and read by the getters.
        frequencyAttributeComponent = new AttributeComponent();
        frequencyAttributeComponent.setLabel("Frequency attribute:");
        frequencyAttributeComponent.setDisplayValueCombobox(false);
        panel.add(WindowUtils.alignLeft(frequencyAttributeComponent));
        panel.add(Box.createVerticalStrut(10));

        panel.add(WindowUtils.alignLeft(new JLabel(INSTRUCTIONS)));

        // Like the frequency chooser, this instance is the one shown and later read by
        // getPartOfSpeechAttributeId.
        partOfSpeechAttributeComponent = new AttributeComponent();
        partOfSpeechAttributeComponent.setLabel("Part of speech attribute:");
        partOfSpeechAttributeComponent.setDisplayValueCombobox(false);
        panel.add(WindowUtils.alignLeft(partOfSpeechAttributeComponent));
        panel.add(Box.createVerticalStrut(10));

        // Part of speech network component
        panel.add(WindowUtils.alignLeft(createPartOfSpeechNetworks));

        // NORTH keeps the form at its preferred height at the top of the page.
        mainPanel.add(panel, BorderLayout.NORTH);
        getContentPanel().add(mainPanel, BorderLayout.CENTER);
    }

    @Override
    public void onMetaMatrixSelection() {
        super.onMetaMatrixSelection();
        AbstractMetaMatrixSeries metaMatrixSeries = getGenerateReportsDialog().getReportMetaMatrixSeries();
        // Both choosers list attributes drawn from every meta-matrix in the series, not only the
        // first.
        frequencyAttributeComponent.populateControls(metaMatrixSeries);
        partOfSpeechAttributeComponent.populateControls(metaMatrixSeries);

        // Setup defaults
        frequencyAttributeComponent.setSelectedId("frequency");
        // These defaults are reapplied on every meta-matrix selection, so an earlier user choice
        // is replaced.
        partOfSpeechAttributeComponent.setSelectedId("pos");
    }

    @Override
    protected boolean validateUserInput() {
        // A null or empty id both count as missing, which shows a dialog and returns false. Only
        // the frequency attribute is required; the part-of-speech attribute is not checked.
        if (getFrequencyAttributeId() == null || getFrequencyAttributeId().isEmpty()) {
            showMessageDialog("No Frequency Attribute", "<html>Please select a frequency attribute.");
            return false;
        } else {
            return true;
        }
    }


    public String getFrequencyAttributeId() {
        return this.frequencyAttributeComponent.getId();
    }

    public String getPartOfSpeechAttributeId() {
        return this.partOfSpeechAttributeComponent.getId();
    }

    public boolean getCreatePartOfSpeechNetworks() {
        // Read directly from the checkbox, which starts unchecked.
        return this.createPartOfSpeechNetworks.isSelected();
    }
}
