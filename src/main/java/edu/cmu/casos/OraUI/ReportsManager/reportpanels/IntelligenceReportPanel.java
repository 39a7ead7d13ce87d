package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * A panel for selecting which intelligence analyses to run.
 *
 */
public class IntelligenceReportPanel extends RankedEntitiesReportPanel {

    private static final String INSTRUCTIONS1 = "<html>Select which entity analyses to run:";

    private CheckboxItemSelector<AnalysisType> analysisComponent;

    public IntelligenceReportPanel(OldWizardMainPanel wizardMainPanel, Window window) {
        super(wizardMainPanel, window);

        // initialize the GUI
        initUI();
    }

    /**
     * Recomputes which analyses apply whenever this panel is shown, then restores the previous
     * choices that still apply.
     */
    @Override
    public void onSetCurrentPanel() {
        super.onSetCurrentPanel();

        // get the nodesets that can be ranked
        List<Nodeset> nodesetsToAnalyze = this.getNodesetsToAnalyze();

        // used to preserve current selections
        List<AnalysisType> currentSelections = this.analysisComponent.getSelectedItems();

        // determine proper analysis types
        List<AnalysisType> properAnalysisTypes = new ArrayList<AnalysisType>();

        // The label lets the inner loops jump to the next analysis type as soon as one match is
        // found, so a type matching several nodesets is added once. For example WHO is added if an
        // Agent or an Organization nodeset is present, and not at all if neither is.
        analysisTypes:
        for (AnalysisType analysisType : AnalysisType.values()) {
            for (NodesetType nodesetType : analysisType.getNodesetTypes()) {
                for (Nodeset nodeset : nodesetsToAnalyze) {
                    if (nodeset.getNodesetType() == nodesetType) {
                        properAnalysisTypes.add(analysisType);
                        // each analysis type is listed only once
                        continue analysisTypes;
                    }
                }
            }
        }

        // initialize the checkbox component with proper analysis types
        this.analysisComponent.initialize(properAnalysisTypes);

        // set the preserved current selections
        this.analysisComponent.setSelected(currentSelections, true);
    }

    @Override
    public void initUI() {
        super.initUI();

        // create the content panel
        Box contentPanel = new Box(BoxLayout.Y_AXIS);

        contentPanel.add(Box.createVerticalStrut(10));

        // add instructions label to the content panel
        contentPanel.add(new JLabel(INSTRUCTIONS1));

        contentPanel.add(Box.createVerticalStrut(5));

        // create the analysis checkbox component
        this.analysisComponent = new CheckboxItemSelector<AnalysisType>("East");
        // Limits the checkbox area to 600 by 125 pixels.
        this.analysisComponent.setMaximumSize(new Dimension(600, 125));

        // add the analysis checkbox component to the content panel
        contentPanel.add(WindowUtils.alignLeft(this.analysisComponent));

        // add the content panel to the dialogs content panel
        getContentPanel().add(WindowUtils.alignLeft(contentPanel), BorderLayout.CENTER);
    }

    public List<AnalysisType> getAnalysisTypes(){

        return this.analysisComponent.getSelectedItems();
    }
    public boolean getWhoAnalsysis() {
        return getAnalysisTypes().contains(AnalysisType.WHO);
    }

    public boolean getHowAnalsysis() {
        return getAnalysisTypes().contains(AnalysisType.HOW);
    }

    public boolean getWhatAnalsysis() {
        return getAnalysisTypes().contains(AnalysisType.WHAT);
    }

    public boolean getWhereAnalsysis() {
        return getAnalysisTypes().contains(AnalysisType.WHERE);
    }

    public boolean getWhyAnalsysis() {
        return getAnalysisTypes().contains(AnalysisType.WHY);
    }

    /**
     * Each analysis lists the nodeset types that make it available; toString supplies the label
     * shown beside its checkbox.
     */
    private enum AnalysisType {

        WHO("Who", NodesetType.Agent, NodesetType.Organization),
        HOW("How", NodesetType.Knowledge, NodesetType.Resource),
        WHAT("What", NodesetType.Task),
        WHERE("Where", NodesetType.Location),
        WHY("Why", NodesetType.Belief);

        AnalysisType(final String label, final NodesetType... nodesetTypes) {
            this.label = label;
            this.nodesetTypes = nodesetTypes;
        }

        public NodesetType[] getNodesetTypes() {
            return this.nodesetTypes;
        }

        @Override
        public String toString() {
            return this.label;
        }

        String label;

        NodesetType[] nodesetTypes;

    }
}
