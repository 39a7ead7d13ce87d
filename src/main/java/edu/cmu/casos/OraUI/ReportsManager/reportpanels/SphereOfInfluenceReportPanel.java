/*
 * Builds the options panel for the sphere-of-influence report: the user picks one or more ego
 * nodes, a link radius, and the node classes to show in the visualization. onMetaMatrixSelection
 * reinitializes the node and node class selectors from the chosen meta-network. The getters read
 * the controls directly rather than caching values. validateUserInput accepts the input once at
 * least one ego node is selected.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.ReportsManager.GenerateReportsDialog;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.NodesetSelectorComponent;
import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.NodeSelectorTabbedPanel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class SphereOfInfluenceReportPanel extends AbstractReportPanel {

    /**
     * All four controls are final and built in the constructor, so no getter ever sees a null
     * control.
     */
    private final LabeledSpinnerComponent radiusSpinner;
    private final NodesetSelectorComponent nodesetSelector;
    private final NodeSelectorTabbedPanel nodeSelector;
    private final JCheckBox returnNetworksCheckbox;

    public SphereOfInfluenceReportPanel(OldWizardMainPanel oldWizardMainPanel, GenerateReportsDialog generateReportsDialog) {
        super(oldWizardMainPanel, generateReportsDialog);

        Box reportOptionsBox = new Box(BoxLayout.Y_AXIS);
        Box optionsBox = new Box(BoxLayout.Y_AXIS);
        optionsBox.add(WindowUtils.alignLeft(new JLabel("<html>Select a node to analyze, the size of the sphere (radius) around the node to analyze, and then the visualization parameters.")));
        optionsBox.add(Box.createVerticalStrut(10));

        nodeSelector = new NodeSelectorTabbedPanel();
        nodeSelector.setBorder(new TitledBorder("Select one or more ego nodes"));
        optionsBox.add(WindowUtils.alignLeft(nodeSelector));
        optionsBox.add(Box.createVerticalStrut(10));


        radiusSpinner = new LabeledSpinnerComponent("Select a network radius:");
        // The number model fixes the radius range: starts at 1, steps by 1, and stays between 1
        // and 5. So getEgonetRadius never needs its own range check.
        radiusSpinner.setModel(new SpinnerNumberModel(1, 1, 5, 1));
        radiusSpinner.setToolTipText("<html>The <b>radius</b> of a sphere of influence is the maximum number of links from the ego node to the other nodes.");
        optionsBox.add(WindowUtils.alignLeft(radiusSpinner));
        optionsBox.add(Box.createVerticalStrut(10));
        returnNetworksCheckbox = new JCheckBox("<html>Click to add the union of the sphere of influence networks to the interface");

        reportOptionsBox.add(WindowUtils.alignLeft(optionsBox));

        // Options pertaining to visualization.
        Box pictureOptionsPanel = new Box(BoxLayout.Y_AXIS);
        pictureOptionsPanel.add(new JLabel("<html>Select the node classes to use in the visualization:"));
        pictureOptionsPanel.add(Box.createVerticalStrut(5));
        // The EAST argument is passed to the component as its layout position; the 10-pixel left
        // inset indents it under its label.
        nodesetSelector = new NodesetSelectorComponent(BorderLayout.EAST);
        nodesetSelector.setBorder(new EmptyBorder(0,10,0,0)); // top, left, bottom, right
        pictureOptionsPanel.add(WindowUtils.alignLeft(nodesetSelector));
        reportOptionsBox.add(WindowUtils.alignLeft(pictureOptionsPanel));

        // The options go into the CENTER of the content panel that AbstractReportPanel provides.
        this.getContentPanel().add(WindowUtils.alignLeft(reportOptionsBox), BorderLayout.CENTER);

    }

    @Override
    public void onMetaMatrixSelection() {
        MetaMatrix metaMatrix = getGenerateReportsDialog().getReportMetaMatrix();
        // No meta-network means the selectors keep their earlier contents.
        if (metaMatrix==null) return;
        updatePanel(metaMatrix);
    }

    public void updatePanel(MetaMatrix metaMatrix) {
        // Both selectors are reset from the same meta-network, so the chosen nodes and the
        // visualization classes come from one source.
        nodeSelector.initialize(metaMatrix);
        nodesetSelector.initialize(metaMatrix);
    }

    public List<OrgNode> getSelectedNodes() {
        return nodeSelector.getSelectedNodes();
    }

    public int getEgonetRadius() {
        // Returns the live spinner value, always within the model's 1 to 5 range.
        return radiusSpinner.getValue();
    }

    public List<Nodeset> getPictureNodesetIds() {
        return nodesetSelector.getSelectedItems();
    }


    @Override
    protected boolean validateUserInput() {
        // Only the ego node selection is checked; the radius is bounded by the spinner model and
        // an empty node class selection passes.
        if (getSelectedNodes().isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "Please select at least one node.",
                    "No Nodes Selected",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public boolean getReturnNetworks() {
        return returnNetworksCheckbox.isSelected();
    }

}
