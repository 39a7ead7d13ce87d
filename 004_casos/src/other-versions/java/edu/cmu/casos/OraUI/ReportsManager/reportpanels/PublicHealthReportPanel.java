/*
 * Collects an agent attribute, a choice between all ties and strongest ties, and a decimal
 * precision for a public health report. initUI builds the controls once, from the constructor.
 * onMetaMatrixSelection fills the attribute chooser from the report meta-matrix, disables Next and
 * guesses the tie type from the meta-matrix id. The attribute chooser's listener re-enables Next
 * only when a non-empty attribute id is selected, so an attribute must be picked before the user
 * can continue.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.AttributeComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

public class PublicHealthReportPanel extends AbstractReportPanel {

    /**
     * Attribute chooser restricted to the "agent" nodeset in initUI; it gates the Next button.
     */
    AttributeComponent attributeComponent;
    CheckboxItemSelector<AnalysisType> analysisComponent;
    LabeledSpinnerComponent decimalPrecisionSpinner;

    public PublicHealthReportPanel(OldWizardMainPanel mainPanel, Window owner) {
        super(mainPanel, owner);
        initUI();
    }

    /**
     * toString returns the label, which is the text the checkbox selector shows for each option.
     */
    enum AnalysisType {
        ALL_TIES("All ties"),
        STRONGEST_TIES("Strongest ties only");

        String label;

        private AnalysisType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    @Override
    public void onMetaMatrixSelection() {
        super.onMetaMatrixSelection();
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        // With no meta-matrix, nothing changes, including the state of the Next button.
        if (metaMatrix != null) {
            attributeComponent.populateControls(metaMatrix);
            // Next stays disabled until the id listener sees a non-empty attribute selected.
            getNextButton().setEnabled(false);
            // A case-insensitive substring test: an id such as "Dept_STRONGEST" selects strongest
            // ties, while "Dept_all" selects all ties.
            boolean strongestTiesOnly = metaMatrix.getId().toLowerCase().contains("strongest");
            analysisComponent.getItemComponent(AnalysisType.STRONGEST_TIES).setSelected(strongestTiesOnly);
            analysisComponent.getItemComponent(AnalysisType.ALL_TIES).setSelected(!strongestTiesOnly);
        }
    }

    protected void initUI() {
        Box vbox = new Box(BoxLayout.Y_AXIS);

        attributeComponent = new AttributeComponent();
        attributeComponent.setDisplayValueCombobox(false);
        attributeComponent.setLabel("Attribute:");
        attributeComponent.setBorder(new EmptyBorder(5, 15, 5, 5));
        attributeComponent.getIdControl().addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent event) {
                // Only SELECTED events are handled, so the DESELECTED event that accompanies each
                // change is ignored. An empty id keeps Next disabled.
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    getNextButton().setEnabled(!attributeComponent.getId().isEmpty());
                }
            }
        });

        List<String> nodesets = new ArrayList<String>();
        nodesets.add("agent");
        // Limits the chooser to attributes of the "agent" nodeset.
        attributeComponent.setNodesetIds(nodesets);

        vbox.add(WindowUtils.alignLeft(
                "<html>Select an atttribute to use in analyzing the department:"));
        vbox.add(WindowUtils.alignLeft(attributeComponent));
        vbox.add(Box.createVerticalStrut(10));

        ItemSelector.Parameters parameters = new ItemSelector.Parameters();
        parameters.sortItems = false;
        parameters.useScrollPane = false;
        // Neither option is preselected, and onMetaMatrixSelection picks one later; sortItems
        // false keeps the enum's order.
        parameters.defaultSelectionValue = false;
        analysisComponent = new CheckboxItemSelector<AnalysisType>();
        analysisComponent.initialize(parameters, Arrays.asList(AnalysisType.values()));
        analysisComponent.setBorder(new EmptyBorder(3, 10, 10, 10));
        analysisComponent.setMaximumSize(new Dimension(600, 125));
        // The ButtonGroup makes the two checkboxes mutually exclusive. The cast relies on each
        // item component being a JCheckBox.
        ButtonGroup buttonGroup = new ButtonGroup();
        for (ItemSelector.ItemComponent itemComponent : analysisComponent.getItemComponentList()) {
            buttonGroup.add((JCheckBox) itemComponent.getComponent());
        }
        vbox.add(WindowUtils.alignLeft(
                "<html>Select what type of ties your input meta-network contains:"));
        vbox.add(Box.createVerticalStrut(5));
        vbox.add(WindowUtils.alignLeft(analysisComponent));

        decimalPrecisionSpinner = new LabeledSpinnerComponent("Number of decimal places:");
        // Defaults to 2 decimal places and allows 2 through 6.
        decimalPrecisionSpinner.setModel(new SpinnerNumberModel(2, 2, 6, 1));
        vbox.add(Box.createVerticalStrut(10));
        vbox.add(WindowUtils.alignLeft(decimalPrecisionSpinner));

        getContentPanel().add(WindowUtils.wrapTop(vbox), BorderLayout.CENTER);
    }

    public String getAttributeId() {
        return attributeComponent.getId();
    }

    public boolean isStrongestTiesData() {
        // There is no separate all-ties getter: all ties is taken to be chosen whenever this
        // returns false.
        return analysisComponent.getItemComponent(AnalysisType.STRONGEST_TIES).isSelected();
    }

    public int getDecimalPrecision() {
        return decimalPrecisionSpinner.getValue();
    }
}
