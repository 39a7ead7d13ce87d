/*
 * Collects options for a public-health report on a single meta-network: an attribute of agent
 * nodes, whether the input holds all ties or only the strongest ties, and a number of decimal
 * places. The constructor builds the controls once through initUI. updatePanel refills the
 * attribute choices from the first meta-network and preselects defaults. validateUserInput refuses
 * to go on without a valid attribute, and the getters pass the choices on to the code that builds
 * the report.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.ora.gui.reports.panels.components.AttributeComponent;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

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

    private AttributeComponent attributeComponent;
    private CheckboxItemSelector<AnalysisType> analysisComponent;
    private LabeledSpinnerComponent decimalPrecisionSpinner;

    public PublicHealthReportPanel(OldWizardMainPanel oldWizardMainPanel, Window window) {
        super(oldWizardMainPanel, window);
        initUI();
    }

    public void release() {
        super.release();
        // Clears the attribute selection when the panel is released.
        if (attributeComponent != null) {
            attributeComponent.reset();
        }

    }

    public void updatePanel() {
        super.updatePanel();

        MetaMatrix mm = getFirstMetaMatrix();
        // Only the first meta-network is read; if there is none, the earlier selections stay as
        // they were.
        if (mm != null) {
            attributeComponent.populateControls(Arrays.asList(mm), getNodesetIdsToAnalyze());
            // Tries to preselect the attribute whose id is "Division".
            attributeComponent.setSelectedId("Division");

            // Guesses the tie type from the network id: an id containing "strongest" in any case
            // preselects "Strongest ties only", and any other id preselects "All ties".
            boolean isStrongest = mm.getId().toLowerCase().contains("strongest");
            analysisComponent.getItemComponent(AnalysisType.STRONGEST_TIES).setSelected(isStrongest);
            analysisComponent.getItemComponent(AnalysisType.ALL_TIES).setSelected(!isStrongest);
        }
    }
    protected void initUI() {
        WindowUtils.VerticalBoxPanel bpPanel = new WindowUtils.VerticalBoxPanel();

        attributeComponent = new AttributeComponent();
        attributeComponent.setDisplayValueCombobox(false);
        attributeComponent.setLabel("");
        attributeComponent.setEmptyBorder();
        List<String> nodeClasses = new ArrayList<String>();
        nodeClasses.add("agent");
        // Only the "agent" nodeset is offered as a source of attributes.
        attributeComponent.setNodesetIds(nodeClasses);
        bpPanel.alignLeft("<html>Select an atttribute to use in analyzing the department:");
        bpPanel.strut(3);
        bpPanel.alignLeft(attributeComponent);

        ItemSelector.Parameters params = new ItemSelector.Parameters();
        // Keeps the enum order (All ties first), draws the items without a scroll pane and leaves
        // both unchecked until updatePanel sets one.
        params.sortItems = false;
        params.useScrollPane = false;
        params.defaultSelectionValue = false;
        analysisComponent = new CheckboxItemSelector<AnalysisType>();
        analysisComponent.initialize(params, Arrays.asList(AnalysisType.values()));
        analysisComponent.setBorder(new EmptyBorder(3, 10, 10, 10));
        analysisComponent.setMaximumSize(new Dimension(600, 125));

        // Group the checkboxes so only one tie type can be selected
        ButtonGroup buttonGroup = new ButtonGroup();
        List<? extends ItemSelector.ItemComponent> itemComponents = analysisComponent.getItemComponentList();
        for (ItemSelector.ItemComponent itemComponent : itemComponents) {
            // The cast relies on CheckboxItemSelector rendering each item as a JCheckBox.
            JCheckBox comp = (JCheckBox) itemComponent.getComponent();
            buttonGroup.add(comp);
        }

        bpPanel.strut(10);
        bpPanel.alignLeft("<html>Select what type of ties your input meta-network contains:");
        bpPanel.strut(5);
        bpPanel.alignLeft(analysisComponent);

        decimalPrecisionSpinner = new LabeledSpinnerComponent("Number of decimal places:");
        // Precision starts at 2 and can range from 2 to 6 in steps of 1.
        decimalPrecisionSpinner.setModel(new SpinnerNumberModel(2, 2, 6, 1));
        bpPanel.strut(10);
        bpPanel.alignLeft(decimalPrecisionSpinner);

        getContentPanel().add(WindowUtils.wrapTop(bpPanel), BorderLayout.CENTER);
    }

    protected boolean validateUserInput() {
        // On failure, shows an error dialog and moves focus to the attribute control so the user
        // can pick one.
        if (!attributeComponent.isValidAttributeSelected()) {
            JOptionPane.showMessageDialog(this, "Please select an attribute.",
                    "No Attribute Selected", JOptionPane.ERROR_MESSAGE);
            attributeComponent.requestFocus();
            return false;
        }

        return true;
    }

    public String getAttributeId() {
        return attributeComponent.getId();
    }

    public boolean isStrongestTiesData() {
        // Because the two checkboxes share a ButtonGroup, choosing "All ties" makes this false.
        return analysisComponent.getItemComponent(AnalysisType.STRONGEST_TIES).isSelected();
    }

    public int getDecimalPrecision() {
        return decimalPrecisionSpinner.getValue();
    }

    /**
     * Its toString returns the label, so the selector shows readable text instead of the constant
     * name.
     */
    enum AnalysisType {
        ALL_TIES("All ties"),
        STRONGEST_TIES("Strongest ties only");

        String label;
        AnalysisType(String label) {
            this.label = label;
        }

        public String toString() {
            return label;
        }
    }
}
