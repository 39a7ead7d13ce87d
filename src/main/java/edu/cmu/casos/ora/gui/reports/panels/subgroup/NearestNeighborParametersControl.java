/*
 * Builds the nearest-neighbor subgroup settings panel. The user picks one of two inputs: an
 * existing similarity network from a combo box, or node attributes from a
 * NearestNeighborAttributeTable. initialize records whether exactly one nodeset is being
 * clustered. Only in that case does it fill the combo box and table; otherwise it clears them,
 * swaps in a warning and hides the choices. validateValues enforces the single-nodeset rule and
 * then checks only the chosen input. The getters return null for whichever input is not chosen.
 */
package edu.cmu.casos.ora.gui.reports.panels.subgroup;

import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.DefaultReportStyle;
import edu.cmu.casos.ora.gui.reports.panels.SelectDataPage;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

public class NearestNeighborParametersControl extends SubgroupParametersComponent<SubgroupAlgorithm> {
    private JRadioButton similarityButton;
    private JComboBox<Graph> similarityGraphSelector;
    private JRadioButton attributeButton;
    private NearestNeighborAttributeTable attributeSelector;
    private WindowUtils.VerticalBoxPanel center;
    /**
     * Stays false until initialize runs, so validateValues rejects a panel that was never
     * initialized.
     */
    private boolean isSingleClusterNodeset;
    private JLabel instructionLabel;

    private static String InstructionsText =
                 "<html>Select the input data, either an existing similarity network or node attributes to construct a similarity network:";
    private static String InvalidInputText =
            "<html>This requires that a single nodeset be clustered, for example, only Agents. " +
                    "Please return to the previous panel and select a single nodeset to cluster.";


    public NearestNeighborParametersControl() {
        super(SubgroupAlgorithm.NEAREST_NEIGHBOR);
        similarityButton = new JRadioButton("Similarity network:", true);
        similarityGraphSelector = new JComboBox<Graph>();
        attributeButton = new JRadioButton("Nodeset attributes:", false);
        attributeSelector = new NearestNeighborAttributeTable();

        // Groups the two radio buttons that pick the input mode. The similarity-network button
        // starts selected.
        WindowUtils.createButtonGroup(similarityButton, attributeButton);
        this.setLayout(new BorderLayout(10, 10));

        instructionLabel = new JLabel(InstructionsText);
        WindowUtils.VerticalBoxPanel instructionPanel = new WindowUtils.VerticalBoxPanel();
        instructionPanel.alignLeft(instructionLabel);
        add(instructionPanel, BorderLayout.NORTH);

        center = new WindowUtils.VerticalBoxPanel();
        center.alignLeft(similarityButton, similarityGraphSelector);
        center.strut(10);
        center.alignLeft(attributeButton);
        center.alignLeft(attributeSelector);
        ButtonTriggerEnable.Create(similarityButton, similarityGraphSelector);
        ButtonTriggerEnable.Create(attributeButton, attributeSelector);
        add(center, BorderLayout.CENTER);
        WindowUtils.setOpaqueRecursive(this, false);
    }

    public void reset() {
        super.reset();
        attributeSelector.reset();
    }

    public void initialize(SelectDataPage.AnalysisMode mode, List<Nodeset> nodesets, List<Graph> graphs) {

        // Exactly one nodeset is required, so zero nodesets or two nodesets both give false.
        this.isSingleClusterNodeset = (nodesets.size() == 1);

        // fill the selectors only when a single nodeset is being clustered
        if (isSingleClusterNodeset) {
            attributeSelector.initialize(nodesets.get(0));

            // Old entries are removed before refilling, so calling initialize again does not
            // duplicate graphs.
            similarityGraphSelector.removeAllItems();
            for (Graph graph : graphs) {
                // Only graphs that report isSquare are offered as similarity networks.
                if (graph.isSquare()) {
                    similarityGraphSelector.addItem(graph);
                }
            }
        } else {
            // With several nodesets, both selectors are emptied so entries from an earlier
            // initialize cannot be submitted.
            attributeSelector.clear();
            similarityGraphSelector.removeAllItems();
        }

        // The instructions and the visibility of the choices both follow the same flag. With two
        // nodesets the user sees only the warning text.
        instructionLabel.setText(isSingleClusterNodeset ? InstructionsText : InvalidInputText);
        center.setVisible(isSingleClusterNodeset);
    }

    /**
     * The checks run in order: the nodeset count comes first, then only the selected input mode is
     * tested. For example, in attribute mode with every Include box unchecked, the similarity
     * combo box is not examined, the attribute dialog appears, and the method returns false.
     */
    public boolean validateValues()
    {
        if (!isSingleClusterNodeset) {
            JOptionPane.showMessageDialog(this, "Please select only one nodeset to cluster.",
                    "Multiple Cluster Nodesets", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (isSimilarityGraphInput() && getSimilarityGraph() == null) {
            JOptionPane.showMessageDialog(this, "Please select a similarity network.",
                    "No Similarity Network", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        if (isAttributeInput() && attributeSelector.getSelectedAttributes().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Please select at least one attribute.",
                    "No Attributes Selected", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }

    public void setEnabled(boolean enable) {
        super.setEnabled(enable);
    }

    public boolean isAttributeInput() {
        return attributeButton.isSelected();
    }

    /**
     * Returns null in similarity mode. Callers can therefore use a non-null result to tell which
     * input was chosen.
     */
    public DefaultReportStyle.AttributeParameters getAttributeParameters() {
        return isAttributeInput() ? attributeSelector.getSelectedAttributes() : null;
    }

    public boolean isSimilarityGraphInput() {
        return similarityButton.isSelected();
    }

    /**
     * Returns null in attribute mode, and also in similarity mode when the combo box has no items.
     */
    public Graph getSimilarityGraph() {
        return isSimilarityGraphInput() ? (Graph) similarityGraphSelector.getSelectedItem() : null;
    }
}
