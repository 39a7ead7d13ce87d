/*
 * Parameters panel for the part of speech report, built on the ranked entities report panel with
 * one page. On that page the user picks a frequency attribute and a part of speech attribute and
 * can ask for part of speech networks per nodeset. updatePanel fills both attribute pickers from
 * the current meta-matrix series and the nodesets being analyzed, validateUserInput blocks the run
 * until both are chosen, and the outer getters hand the choices to the report. The controls are
 * created in lazyInitialize, so the getters and release depend on that having run.
 */
package edu.cmu.casos.ora.gui.reports.panels.semantic;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.gui.reports.panels.RankedEntitiesReportPanel;
import edu.cmu.casos.ora.gui.reports.panels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JCheckBox;

/**
 * Panel content for the Part Of Speech report.
 */
public class PartOfSpeechReportPanel extends RankedEntitiesReportPanel {
    private static final String INSTRUCTIONS = "<html>Select the attribute that specifies the part of speech for the concept.<br><br>";

    private AttributeComponent frequencyAttributeComponent;
    private AttributeComponent partOfSpeechAttributeComponent;
    private JCheckBox createPartOfSpeechNetworks;

    public PartOfSpeechReportPanel(OldWizardMainPanel mainPanel, Window parent) {
        super(mainPanel, parent);
        // The page passed here is the only page this panel sets up itself.
        initializePages(new ParametersPage());
    }

    /**
     * Valid only after the page's lazyInitialize has created the component.
     */
    public String getFrequencyAttributeId() {
        return frequencyAttributeComponent.getId();
    }

    public String getPartOfSpeechAttributeId() {
        return partOfSpeechAttributeComponent.getId();
    }

    /**
     * True when the user ticked the per-nodeset networks checkbox, which starts unticked.
     */
    public boolean getCreatePartOfSpeechNetworks() {
        return createPartOfSpeechNetworks.isSelected();
    }

    class ParametersPage extends PageListPanel.Page {

        ParametersPage() {
            super("Parameters");
        }

        @Override
        public void lazyInitialize() {
            super.lazyInitialize();
            setAttributeComponentVisible(false);
            // A border layout is set so the vertical box can be anchored at the top of the page.
            setLayout(new BorderLayout());

            WindowUtils.VerticalBoxPanel vbox = new WindowUtils.VerticalBoxPanel();

            frequencyAttributeComponent = new AttributeComponent();
            frequencyAttributeComponent.setLabel("Frequency attribute:");
            frequencyAttributeComponent.setDisplayValueCombobox(false);
            vbox.alignLeft("<html>Select the attribute that determines the number of times a concept occurs in a document:");
            vbox.alignLeft(frequencyAttributeComponent);
            vbox.strut(30);

            partOfSpeechAttributeComponent = new AttributeComponent();
            partOfSpeechAttributeComponent.setLabel("Part of speech attribute:");
            partOfSpeechAttributeComponent.setDisplayValueCombobox(false);
            vbox.alignLeft(INSTRUCTIONS);
            vbox.alignLeft(partOfSpeechAttributeComponent);
            vbox.strut(30);

            createPartOfSpeechNetworks = new JCheckBox("Create part of speech networks for each nodeset");
            vbox.alignLeft(createPartOfSpeechNetworks);

            add(vbox, BorderLayout.NORTH);
        }

        /**
         * The frequency attribute is checked first, and the method stops at the first missing
         * choice, so the user sees at most one dialog per attempt.
         */
        public boolean validateUserInput() {
            if (!frequencyAttributeComponent.isValidAttributeSelected()) {
                showMessageDialog("No Frequency Attribute", "<html>Please select a frequency attribute.");
                return false;
            }

            if (!partOfSpeechAttributeComponent.isValidAttributeSelected()) {
                showMessageDialog("No Part of Speech Attribute", "<html>Please select a part of speech attribute.");
                return false;
            }

            return true;
        }

        /**
         * The pickers are filled from the same series and nodeset ids before any default is
         * selected, so each preset id can only match an attribute present in that list.
         */
        public void updatePanel() {
            IMetaMatrixSeries metaMatrixSeries = getMetaMatrixSeries();
            frequencyAttributeComponent.populateControls(metaMatrixSeries, getNodesetIdsToAnalyze());
            partOfSpeechAttributeComponent.populateControls(metaMatrixSeries, getNodesetIdsToAnalyze());

            // automatically select the frequency and the pos attributes
            frequencyAttributeComponent.setSelectedId("frequency");
            partOfSpeechAttributeComponent.setSelectedId("pos");
        }

        /**
         * Both components are created together in lazyInitialize, so checking one for null covers
         * release being called before the page was ever built.
         */
        public void release() {
            if (frequencyAttributeComponent != null) {
                frequencyAttributeComponent.reset();
                partOfSpeechAttributeComponent.reset();
            }
        }
    }
}
