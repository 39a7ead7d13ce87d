/*
 * Sets up the Simmelian ties report page. The user picks square networks from every meta-network
 * in the report's series, picks which link partitions to compute (Asymmetric, Sole Symmetric,
 * Simmelian), and chooses whether to add the partitions as a new meta-network. The partition list
 * is fixed in the constructor, while the network list is rebuilt each time onMetaMatrixSelection
 * runs. The getDo* getters each test whether their label is among the checked partitions.
 * validateUserInput requires at least one network but no partition.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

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
     * These strings are both the labels shown in the partition list and the keys the getDo*
     * methods match against, so changing one changes both.
     */
    final static private String ASYMMETRIC = "Asymmetric";
    final static private String SOLE_SYMMETRIC = "Sole Symmetric";
    final static private String SIMMELIAN = "Simmelian";


    final static private int LINE_SPACE = 10;

    public SimmelianTiesReportPanel(OldWizardMainPanel ownerPanel, GenerateReportsDialog generateReportsDialog)  {
        super(ownerPanel, generateReportsDialog);

        Box rootBox = new Box(BoxLayout.Y_AXIS);

        // ************************************************************************************************
        //  Graph selection
        // ************************************************************************************************
        Box graphBox = new Box(BoxLayout.Y_AXIS);
        graphBox.add(WindowUtils.alignLeft(new JLabel("Select one or more networks to analyze:")));
        graphBox.add(Box.createVerticalStrut(LINE_SPACE));
        // Created empty here. It is filled only when onMetaMatrixSelection runs.
        graphsSelector = new CheckboxItemSelector<>(BorderLayout.EAST);
        graphBox.add(WindowUtils.alignLeft(graphsSelector));

        graphBox.add(Box.createVerticalStrut(LINE_SPACE));

        // ************************************************************************************************
        //  Partition selection
        // ************************************************************************************************
        rootBox.add(graphBox);
        rootBox.add(WindowUtils.alignLeft( new JLabel("<html>Select the link partition networks to create:")));
        rootBox.add(Box.createVerticalStrut(LINE_SPACE));
        partitionSelector = new CheckboxItemSelector<String>();
        List<String> selections = new ArrayList<String>();
        selections.add(ASYMMETRIC);
        selections.add(SOLE_SYMMETRIC);
        selections.add(SIMMELIAN);
        partitionSelector.initialize(selections);
        // The 25-pixel left inset indents the partition checkboxes under their label.
        partitionSelector.setBorder(new EmptyBorder(0,25,0,0));
        rootBox.add(WindowUtils.alignLeft(partitionSelector));

        // ************************************************************************************************
        //  results
        // ************************************************************************************************
        returnPartitionGraphs = new JCheckBox("Click to add a new meta-network with the partitions");
        rootBox.add(WindowUtils.alignLeft(returnPartitionGraphs));

        getContentPanel().add(rootBox, BorderLayout.CENTER);

    }


    /** Offer the square networks of all report meta-networks for selection.
     */
    @Override
    public void onMetaMatrixSelection() {
        // Gathers graphs from every meta-network in the series, not just one, and keeps only those
        // whose isSquare is true. Networks from several meta-networks can therefore appear side by
        // side in one list.
        Iterable<MetaMatrix> metaMatrices = getGenerateReportsDialog().getReportMetaMatrixSeries();
        List<Graph> graphList = new ArrayList<>();
        for (MetaMatrix metaMatrix : metaMatrices) {
            for (Graph g : metaMatrix.getGraphList()) {
                if (g.isSquare()) {
                    graphList.add(g);
                }
            }
        }
        ItemSelector.Parameters params = new ItemSelector.Parameters();
        params.useScrollPane = true;
        // Turning the scroll pane on keeps a long combined network list from growing the page.
        graphsSelector.initialize(params, graphList);

    }

    /** Check if we selected the given partition type.
     */
    private boolean isSelectedType(String selectedType) {
        // Scans the checked labels and compares them case-insensitively. It returns false when
        // nothing is checked.
        for (String partition : partitionSelector.getSelectedItems()) {
            if (partition.equalsIgnoreCase(selectedType)) {
                return true;
            }
        }
        return false;

    }

    /** Get all graphs selected by the user.
     */
    public List<Graph> getSelectedGraphs() {
        return graphsSelector.getSelectedItems();
    }


    /** Check if user wanted to do asymmetric partition.
     *
     * @return True if do asymmetric partition.
     */
    public boolean getDoAsymmetric() {
        return isSelectedType(ASYMMETRIC);
    }

    /** Check if user wanted to do sole symmetric partition.
     *
     * @return True if do sole symmetric partition.
     */
    public boolean getDoSymmetric() {
        return isSelectedType(SOLE_SYMMETRIC);
    }

    /** Check if user wanted to do Simmelian partition.
     *
     * @return True if do Simmelian partition.
     */
    public boolean getDoSimmelian() {
        return isSelectedType(SIMMELIAN);
    }



    /** Check if user selected an option to return all partitions in a new meta-network.
     *
     * @return True to generate new graphs.
     */
    public boolean getReturnPartitionGraphs() {
        return returnPartitionGraphs.isSelected();
    }


    @Override
    protected boolean validateUserInput() {
        // Only the network choice is enforced. With no partition type checked, all three getDo*
        // methods return false and the page is still accepted.
        if (getSelectedGraphs().isEmpty()) {
            showMessageDialog("No Network Selected", "Please select a network.");
            return false;
        }
        return true;
    }
}
