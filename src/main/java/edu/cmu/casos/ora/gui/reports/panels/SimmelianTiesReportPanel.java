/*
 * Builds the wizard panel that gathers inputs for a Simmelian ties report: which square networks
 * to analyze, which of three link partitions to create, and whether to add the partitions as a new
 * meta-network. The constructor lays out the fixed controls once, updatePanel refills the network
 * checklist from the current analysis set each time the panel is shown, and release clears that
 * list. The report reads the choices through the getters, and validateUserInput stops the wizard
 * until at least one network is checked.
 */
package edu.cmu.casos.ora.gui.reports.panels;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.ora.gui.reports.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;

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
    private final CheckboxItemSelector<Graph> graphsSelector;
    private final CheckboxItemSelector<String> partitionSelector;
    private final JCheckBox returnPartitionGraphs;

    /**
     * These labels are both shown as the partition checkboxes and matched by isSelectedType, so
     * renaming one changes what the matching getter detects.
     */
    private static final String ASYMMETRIC = "Asymmetric";
    private static final String SOLE_SYMMETRIC = "Sole Symmetric";
    private static final String SIMMELIAN = "Simmelian";
    private static final int LINE_SPACE = 10;

    public SimmelianTiesReportPanel(OldWizardMainPanel parent, GenerateReportsDialog dialog) {
        super(parent, dialog);
        // Create the components
        Box innerBox = new Box(BoxLayout.Y_AXIS);
        Box outerBox = new Box(BoxLayout.Y_AXIS);
        outerBox.add(WindowUtils.alignLeft(new JLabel("Select one or more networks to analyze:")));
        outerBox.add(Box.createVerticalStrut(LINE_SPACE));
        // The network checklist starts empty; updatePanel fills it, because the candidate networks
        // depend on the analysis set at display time.
        graphsSelector = new CheckboxItemSelector<>(BorderLayout.EAST);
        outerBox.add(WindowUtils.alignLeft(graphsSelector));
        outerBox.add(Box.createVerticalStrut(LINE_SPACE));
        innerBox.add(outerBox);

        innerBox.add(WindowUtils.alignLeft(new JLabel("<html>Select the link partition networks to create:")));
        innerBox.add(Box.createVerticalStrut(LINE_SPACE));
        partitionSelector = new CheckboxItemSelector<>();
        List<String> partitions = new ArrayList<>();
        partitions.add(ASYMMETRIC);
        partitions.add(SOLE_SYMMETRIC);
        partitions.add(SIMMELIAN);
        partitionSelector.initialize(partitions);
        partitionSelector.setBorder(new EmptyBorder(0, 25, 0, 0));
        innerBox.add(WindowUtils.alignLeft(partitionSelector));

        returnPartitionGraphs = new JCheckBox("Click to add a new meta-network with the partitions");
        innerBox.add(WindowUtils.alignLeft(returnPartitionGraphs));

        // layout the panel
        getContentPanel().add(innerBox, BorderLayout.CENTER);
    }

    /**
     * Don't retain any data from this run
     */
    @Override
    public void release() {
        super.release();
        // Only the network checklist is reset; the partition checkboxes and the meta-network
        // checkbox keep their state.
        if (graphsSelector != null) {
            graphsSelector.reset();
        }
    }

    /**
     * this gets called each time the panel is shown
     */
    @Override
    public void updatePanel() {
        super.updatePanel();
        List<Graph> list = new ArrayList<>();
        for(Graph g: getGraphsToAnalyze()) {
            // Only networks whose isSquare check passes are offered, so other networks in the
            // analysis set never appear in the list.
            if(g.isSquare())
                list.add(g);
        }
        ItemSelector.Parameters parameters = new ItemSelector.Parameters();
        parameters.useScrollPane = true;
        graphsSelector.initialize(parameters, list);
    }

    /**
     * Scans the checked partition labels ignoring case; with nothing checked it returns false, so
     * all three getters then report false.
     */
    private boolean isSelectedType(String type) {
        for(String s: partitionSelector.getSelectedItems()) {
            if(s.equalsIgnoreCase(type))
                return true;
        }
        return false;
    }

    public List<Graph> getSelectedGraphs() {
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
        // Validation requires only a network; a run with no partition checked passes this check.
        if(this.getSelectedGraphs().isEmpty()) {
            showMessageDialog("No Network Selected", "Please select a network.");
            return false;
        }
        return true;
    }
}
