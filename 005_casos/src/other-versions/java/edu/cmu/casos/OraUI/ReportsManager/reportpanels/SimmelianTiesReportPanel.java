/*
 * Collects options for a Simmelian ties report: which square networks to analyze, which of three
 * link partitions to build, and whether to add a meta-network holding the partitions. The
 * constructor lays out two checkbox selectors and a checkbox. The network selector gets its items
 * only when updatePanel fills it from the graphs to analyze. Callers read the choices through the
 * getters, and validateUserInput refuses to go on while no network is checked.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.border.EmptyBorder;

public class SimmelianTiesReportPanel extends AbstractReportPanel implements ActionListener {

    private final CheckboxItemSelector< Graph> graphsSelector;
    private final CheckboxItemSelector < String> partitionSelector;
    private final JCheckBox returnPartitionGraphs;
    
    /**
     * These three strings are both the labels shown in the partition selector and the keys
     * isSelectedType compares against, so changing one changes both the display and the lookup.
     */
    private static final String ASYMMETRIC = "Asymmetric";
    private static final String SOLE_SYMMETRIC = "Sole Symmetric";
    private static final String SIMMELIAN = "Simmelian";

    private static final int LINE_SPACE = 10;

    @SuppressWarnings(value = { "unchecked" })
    public SimmelianTiesReportPanel(OldWizardMainPanel aWizardPanel, GenerateReportsDialog aParentDialog) {
        super(aWizardPanel, aParentDialog);

        Box vBox = new Box(BoxLayout.Y_AXIS);
        Box selectNetBox = new Box(BoxLayout.Y_AXIS);
        selectNetBox.add(WindowUtils.alignLeft(new JLabel("Select one or more networks to analyze:")));
        selectNetBox.add(Box.createVerticalStrut(LINE_SPACE));
        // Built empty here; updatePanel supplies its items and places them in a scroll pane.
        graphsSelector = new CheckboxItemSelector<Graph>(BorderLayout.EAST);
        selectNetBox.add(WindowUtils.alignLeft(graphsSelector));
        selectNetBox.add(Box.createVerticalStrut(LINE_SPACE));
        vBox.add(selectNetBox);
        vBox.add(WindowUtils.alignLeft(new JLabel("<html>Select the link partition networks to create:")));
        vBox.add(Box.createVerticalStrut(LINE_SPACE));

        partitionSelector = new CheckboxItemSelector<String>();
        final List<String> partitionTypes = new ArrayList<String>();
        partitionTypes.add(ASYMMETRIC);
        partitionTypes.add(SOLE_SYMMETRIC);
        partitionTypes.add(SIMMELIAN);
        partitionSelector.initialize(partitionTypes);
        // Indents the partition checkboxes 25 pixels so they sit under their label.
        partitionSelector.setBorder(new EmptyBorder(0, 25, 0, 0));
        vBox.add(WindowUtils.alignLeft(partitionSelector));
        returnPartitionGraphs = new JCheckBox("Click to add a new meta-network with the partitions");

        vBox.add(WindowUtils.alignLeft(returnPartitionGraphs));

        getContentPanel().add(vBox, BorderLayout.CENTER);
    }

    /**
     * Repopulate the network selector with the square networks to analyze.
     */
    @Override
    public void updatePanel() {
        super.updatePanel();

        final List<Graph> squareGraphs = new ArrayList<Graph>();
        // Graphs for which isSquare() is false are dropped, so a list of three graphs with one
        // non-square graph yields two selectable networks.
        for (Graph graph : getGraphsToAnalyze()) {
            if (graph.isSquare()) {
                squareGraphs.add(graph);
            }
        }

        ItemSelector.Parameters params = new ItemSelector.Parameters();
        params.useScrollPane = true;
        // Re-initialized on every refresh from the filtered list, wrapped in a scroll pane.
        graphsSelector.initialize(params, squareGraphs);
    }

    /**
     * Matches a label against the checked partition items ignoring case; for example, with only
     * "Simmelian" checked, getDoSimmelian returns true while getDoAsymmetric and getDoSymmetric
     * return false.
     */
    private boolean isSelectedType(String selectedType) {
        List<String> selectedTypes = partitionSelector.getSelectedItems();
        for (String type : selectedTypes) {
            if (type.equalsIgnoreCase(selectedType)) {
                return true;
            }
        }
        return false;
    }

    public List< Graph> getSelectedGraphs() {
        return graphsSelector.getSelectedItems();
    }

    public boolean getDoAsymmetric() {
        return isSelectedType(ASYMMETRIC);
    }

    public boolean getDoSymmetric() {
        return isSelectedType(SOLE_SYMMETRIC);
    }

    public boolean getDoSimmelian() {
        return isSelectedType(SIMMELIAN);
    }

    public boolean getReturnPartitionGraphs() {
        return returnPartitionGraphs.isSelected();
    }

    @Override
    protected boolean validateUserInput() {
        List<Graph> selectedGraphs = getSelectedGraphs();
        // Only the network choice is checked here; leaving every partition type unchecked still
        // passes.
        if (selectedGraphs.isEmpty()) {
            showMessageDialog("No Network Selected", "Please select a network.");
            return false;
        }

        return true;
    }
}
