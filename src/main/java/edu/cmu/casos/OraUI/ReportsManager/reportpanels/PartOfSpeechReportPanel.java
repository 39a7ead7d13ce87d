package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The Part of Speech reports lets the user select the attributes to be used for creating Part of Speech reports.
 */
public class PartOfSpeechReportPanel extends RankedEntitiesReportPanel {
    private static final String INSTRUCTIONS = "<html>Select the attribute that specifies the " +
            "part of speech for the concept.<br><br>";
    private AttributeComponent frequencyAttributeComponent;
    private AttributeComponent partOfSpeechAttributeComponent;
    private JCheckBox createPartOfSpeechNetworks;

    public PartOfSpeechReportPanel(OldWizardMainPanel wizard, Window windowParent) {
        super(wizard, windowParent);
        // Creates the components once here; layoutControls then replaces the attribute components.
        createControls();
        layoutControls();
    }
    /**
     *  Creates the control widgets
     */
    private void createControls() {
        // Frequency attribute
        frequencyAttributeComponent = new AttributeComponent();
        frequencyAttributeComponent.setLabel("Frequency attribute:");
        frequencyAttributeComponent.setDisplayValueCombobox(false);
        // Part of speech attribute
        partOfSpeechAttributeComponent = new AttributeComponent();
        partOfSpeechAttributeComponent.setLabel("Part of speech attribute:");
        partOfSpeechAttributeComponent.setDisplayValueCombobox(false);
        // Create part of speech networks check box
        createPartOfSpeechNetworks = new JCheckBox("Create part of speech networks for each nodeset");
    }

    /**
     * Lays out the controls using the parent class layout, adding the attribute selectors and the
     * check box on separate lines
     */
    private void layoutControls(){
        // let parent define the layout
        super.initUI();
        // but override who is visible
        setAttributeComponentVisible(false);

        JPanel panel = new JPanel(new BorderLayout());
        Box box = new Box(BoxLayout.Y_AXIS);
        // Frequency attribute instructions
        final String FREQUENCY_INSTRUCTION =
                "<html>Select the attribute that specifies " +
                        "the number of times the concept occurred in the text.<br><br>";
        box.add(WindowUtils.alignLeft(new JLabel(FREQUENCY_INSTRUCTION)));
        // Frequency attribute
        frequencyAttributeComponent = new AttributeComponent();
        frequencyAttributeComponent.setLabel("Frequency attribute:");
        frequencyAttributeComponent.setDisplayValueCombobox(false);
        box.add(WindowUtils.alignLeft(frequencyAttributeComponent));
        // Part of speech instructions
        box.add(Box.createVerticalStrut(10));
        final String POS_INSTRUCTION =
                "<html>Select the attribute that specifies " +
                        "the part of speech for the concept.<br><br>";
        box.add(WindowUtils.alignLeft(new JLabel(POS_INSTRUCTION)));
        // Part of speech attribute
        partOfSpeechAttributeComponent = new AttributeComponent();
        partOfSpeechAttributeComponent.setLabel("Part of speech attribute:");
        partOfSpeechAttributeComponent.setDisplayValueCombobox(false);
        box.add(WindowUtils.alignLeft(partOfSpeechAttributeComponent));
        // Check box for creating part of speech networks
        box.add(Box.createVerticalStrut(10));
        box.add( WindowUtils.alignLeft(createPartOfSpeechNetworks ) );

        panel.add(box, BorderLayout.NORTH);
        getContentPanel().add(panel, BorderLayout.CENTER);
    }

    @Override
    public void updatePanel() {
        super.updatePanel();
        IMetaMatrixSeries metaMatrixSeries = getMetaMatrixSeries();
        frequencyAttributeComponent.populateControls(metaMatrixSeries, getNodesetIdsToAnalyze());
        partOfSpeechAttributeComponent.populateControls(metaMatrixSeries, getNodesetIdsToAnalyze());
        // Preselects the attributes with these ids when the data has them.
        frequencyAttributeComponent.setSelectedId("frequency");
        partOfSpeechAttributeComponent.setSelectedId("pos");
    }

    @Override
    protected boolean validateUserInput() {
        // Only the frequency attribute is required; an empty part of speech attribute is accepted.
        if (getFrequencyAttributeId() == null || getFrequencyAttributeId().isEmpty()) {
            showMessageDialog("No Frequency Attribute", "<html>Please select a frequency attribute.");
            return false;
        }
        return true;
    }

    /**
     *  Getter for the id of the frequency attribute selected by the user
     *
     *  @return  id of the frequency attribute
     */
    public String getFrequencyAttributeId() {
        return frequencyAttributeComponent.getId();
    }

    /**
     *  Getter for the id of the part of speech attribute selected by the user
     *
     *  @return  id of the part of speech attribute
     */
    public String getPartOfSpeechAttributeId() {
        return partOfSpeechAttributeComponent.getId();
    }

    /**
     *  Getter for whether the user has opted to create part of speech networks from the PoS report panel
     *
     *  @return  true if the user requested the creation of part of speech networks
     */
    public boolean getCreatePartOfSpeechNetworks() {
        return createPartOfSpeechNetworks.isSelected();
    }
}
