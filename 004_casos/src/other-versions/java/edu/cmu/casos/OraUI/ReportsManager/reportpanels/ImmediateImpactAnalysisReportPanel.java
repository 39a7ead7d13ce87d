/*
 * Shows a wizard panel that chooses between impact analysis and replication analysis, with a combo
 * to add or remove nodes. Any radio button click or combo change asks the dialog to update its
 * panel sequence with false. The combo starts on "Remove Nodes" and is disabled when it is
 * created. The getters read the current choices.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.OraUI.wizard.OldWizardMainPanel;
import edu.cmu.casos.Utils.WindowUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

@SuppressWarnings("serial")
public class ImmediateImpactAnalysisReportPanel extends AbstractReportPanel {

    JRadioButton impactAnalysis, replicationAnalysis;
    JComboBox addOrRemoveNodes;

    /**
     * The order matters: isAddNodes compares against index 0, and createControls selects index 1.
     */
    private static final String[] addOrRemoveOptions = {"Add Nodes", "Remove Nodes"};

    //Constructor
    public ImmediateImpactAnalysisReportPanel(OldWizardMainPanel mainPanel, Window parentWindow) {
        super(mainPanel, parentWindow);
        createControls();
        layoutControls();
    }

    protected void createControls() {
        impactAnalysis = new JRadioButton("Impact analysis", true);
        impactAnalysis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getGenerateReportsDialog().updatePanelSequence(false);
            }
        });
        replicationAnalysis = new JRadioButton("Replication analysis");
        replicationAnalysis.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                getGenerateReportsDialog().updatePanelSequence(false);
            }
        });
        addOrRemoveNodes = new JComboBox(addOrRemoveOptions);
        addOrRemoveNodes.setMaximumSize(new Dimension(300, 20));
        // Starts on "Remove Nodes", so isAddNodes returns false until the selection changes.
        addOrRemoveNodes.setSelectedIndex(1);
        addOrRemoveNodes.setEnabled(false);
        addOrRemoveNodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
            	getGenerateReportsDialog().updatePanelSequence(false);
            }
        });
    }


    protected void layoutControls() {
        Box alignedControls = new Box(BoxLayout.Y_AXIS);
        alignedControls.add(WindowUtils.alignLeft(
            "<html>Choose a type of impact analysis:<br><br>" +
            "<b>Impact analysis</b> lets you specify one or more nodes to add or remove.  " +
            "When adding a node, you may choose specify links to other nodes in a variety of ways. " +
            "The changes in measure values are then reported. " +
            "<br><br>" +
            "<b>Replication analysis</b> lets you specify how many nodes to add or remove from each node class.  All random additions and removals then proceed at random, " + 
            "and the change in measure values is average over many draws."));
        alignedControls.add(Box.createVerticalStrut(30));
        alignedControls.add(WindowUtils.alignLeft(addOrRemoveNodes));
        alignedControls.add(Box.createVerticalStrut(15));
        alignedControls.add(WindowUtils.alignLeft(impactAnalysis));
        alignedControls.add(WindowUtils.alignLeft(replicationAnalysis));
        // The group is built in layoutControls, so the two buttons become exclusive only after
        // layout runs; the constructor calls it after createControls.
        ButtonGroup bg = new ButtonGroup();
        bg.add(impactAnalysis);
        bg.add(replicationAnalysis);
        getContentPanel().add(WindowUtils.alignLeft(alignedControls), BorderLayout.CENTER);
    }

    /**
     * Returns true when the "Impact analysis" button is selected.
     */
    public boolean isIsolationAnalysis(){
        return impactAnalysis.isSelected();
    }

    /**
     * Always accepts; there is no input here that could be invalid.
     */
    @Override
    protected boolean validateUserInput() {
        // Validate the user selections
        return true;
    }

	public boolean isAddNodes() {
		// Compares the selected string with "Add Nodes": selecting index 0 gives true, index 1
		// gives false.
		return addOrRemoveNodes.getSelectedItem().equals(addOrRemoveOptions[0]);
	}
}
