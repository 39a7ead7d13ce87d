/*
 * Collects the Public Health report's settings: an attribute from the "agent" nodeset, whether the
 * input meta-network holds all ties or only the strongest ties, and a decimal precision from 2 to
 * 6. The constructor builds the controls through initUI. updatePanel then fills the attribute
 * choices from the first meta-network, preselects "Division", and infers the tie type from that
 * meta-network's id. validateUserInput blocks progress until a valid attribute is chosen, and the
 * getters read the final choices for report generation.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class PublicHealthReportPanel extends AbstractReportPanel {
    AttributeComponent attributeComponent;
    CheckboxItemSelector<AnalysisType> analysisComponent;
    LabeledSpinnerComponent decimalPrecisionSpinner;

    public PublicHealthReportPanel(final OldWizardMainPanel oldWizardMainPanel, final Window parent) {
        super(oldWizardMainPanel, parent);
        initUI();
    }

    @Override
    public void updatePanel() {
        super.updatePanel();

        final MetaMatrix metaMatrix = getFirstMetaMatrix();
        if (metaMatrix != null) {
            attributeComponent.populateControls(Arrays.asList(metaMatrix), getNodesetIdsToAnalyze());
            // Only a default choice: validateUserInput still checks that a valid attribute ends up
            // selected.
            attributeComponent.setSelectedId("Division");

            // The tie type is guessed from the id, ignoring case. For example, "Dept_Strongest"
            // checks STRONGEST_TIES, while "Dept" checks ALL_TIES.
            final boolean isSingleAnalysis = metaMatrix.getId().toLowerCase().contains("strongest");
            // Both boxes are set explicitly so that one of them is always checked after an update.
            analysisComponent.getItemComponent(AnalysisType.STRONGEST_TIES).setSelected(isSingleAnalysis);
            analysisComponent.getItemComponent(AnalysisType.ALL_TIES).setSelected(!isSingleAnalysis);
        }
    }

    /**
     * Initialize the UI for choosing reports parameters for Public Health report.
     */
    protected void initUI() {
        final WindowUtils.VerticalBoxPanel paramsPanel = new WindowUtils.VerticalBoxPanel();

        attributeComponent = new AttributeComponent();
        attributeComponent.setDisplayValueCombobox(false);
        attributeComponent.setLabel("");
        attributeComponent.setEmptyBorder();
        // Only allow nodeset "agent".
        final List<String> nodesetIds = new ArrayList<>();
        nodesetIds.add("agent");
        attributeComponent.setNodesetIds(nodesetIds);
        paramsPanel.alignLeft("<html>Select an atttribute to use in analyzing the department:");
        paramsPanel.strut(3);
        paramsPanel.alignLeft(attributeComponent);

        paramsPanel.strut(10);
        final ItemSelector.Parameters params = new ItemSelector.Parameters();
        params.sortItems = false;
        params.useScrollPane = false;
        // Neither box starts checked. If there is no meta-network, neither is ever checked, and
        // isStrongestTiesData reports false.
        params.defaultSelectionValue = false;
        analysisComponent = new CheckboxItemSelector<>();
        // With sorting off, the checkboxes follow the enum's declaration order.
        analysisComponent.initialize(params, Arrays.asList(AnalysisType.values()));
        analysisComponent.setBorder(new EmptyBorder(3, 10, 10, 10));
        analysisComponent.setMaximumSize(new Dimension(600, 125));

        // Grouping the checkboxes makes them exclusive, like radio buttons. The cast requires each
        // item's component to be a JCheckBox.
        final ButtonGroup group = new ButtonGroup();
        for (final ItemSelector.ItemComponent itemComp : analysisComponent.getItemComponentList()) {
            group.add((JCheckBox) itemComp.getComponent());
        }

        paramsPanel.alignLeft("<html>Select what type of ties your input meta-network contains:");
        paramsPanel.strut(5);
        paramsPanel.alignLeft(analysisComponent);

        decimalPrecisionSpinner = new LabeledSpinnerComponent("Number of decimal places:");
        // Starts at 2 and steps by 1 between a minimum of 2 and a maximum of 6, so precision can
        // never drop below two places.
        decimalPrecisionSpinner.setModel(new SpinnerNumberModel(2, 2, 6, 1));
        paramsPanel.strut(10);
        paramsPanel.alignLeft(decimalPrecisionSpinner);

        getContentPanel().add(WindowUtils.wrapTop(paramsPanel), BorderLayout.CENTER);
    }

    @Override
    protected boolean validateUserInput() {
        if (!attributeComponent.isValidAttributeSelected()) {
            JOptionPane.showMessageDialog(this,
                    "Please select an attribute.",
                    "No Attribute Selected",
                    JOptionPane.ERROR_MESSAGE);
            attributeComponent.requestFocus();
            return false;
        }
        return true;
    }

    public String getAttributeId() {
        return attributeComponent.getId();
    }

    public boolean isStrongestTiesData() {
        // A false result means all ties, and also covers the case where neither box is checked.
        return analysisComponent.getItemComponent(AnalysisType.STRONGEST_TIES).isSelected();
    }

    public int getDecimalPrecision() {
        return decimalPrecisionSpinner.getValue();
    }

    enum AnalysisType {
        ALL_TIES("All ties"),
        STRONGEST_TIES("Strongest ties only");

        String label;

        AnalysisType(final String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
