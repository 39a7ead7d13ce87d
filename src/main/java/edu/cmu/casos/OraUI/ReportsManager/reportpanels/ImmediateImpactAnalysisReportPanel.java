package edu.cmu.casos.OraUI.ReportsManager.reportpanels;

import edu.cmu.casos.ora.gui.wizard.OldWizardMainPanel;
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

/**
 * The UI Panel displayed for the Immediate Impact Analysis Report.
 */
public class ImmediateImpactAnalysisReportPanel extends AbstractReportPanel 
{
    /**
     * Selected when the user wants impact analysis, where the nodes to add or remove are chosen
     * explicitly. Grouped with replicationAnalysis so exactly one is selected.
     */
    private JRadioButton impactAnalysis;
    
    private JRadioButton replicationAnalysis;
    
    private JComboBox addOrRemoveNodes;

    /**
     * Index 0 means add and index 1 means remove; isAddNodes compares against index 0, so the
     * order matters.
     */
    private static final String[] addOrRemoveOptions = new String[] {"Add Nodes", "Remove Nodes"};

    /**
     * Creates an instance of the Immediate Impact Report Selection panel.
     * 
     * @param wizardMainPanel the wizard panel this options panel belongs to.
     * @param parentWindow the window that will serve as this panel's parent.
     */
    public ImmediateImpactAnalysisReportPanel(OldWizardMainPanel wizardMainPanel, Window parentWindow) {
        super(wizardMainPanel, parentWindow);

        // create the UI components
        createControls();
        
        // layout the controls
        layoutControls();
    }

    /**
     * Creates all controls used by this panel.
     */
    protected void createControls() {
        impactAnalysis = new JRadioButton("Impact analysis", true);
        impactAnalysis.addActionListener(new ActionListener() {           
            public void actionPerformed(ActionEvent e) { // update the visibility of the wizard panels
                // Switching the analysis type changes which wizard panels follow, so the panel
                // sequence is recomputed.
                getGenerateReportsDialog().updatePanelSequence(false);                
            }        	
        });
        replicationAnalysis = new JRadioButton("Replication analysis");
        replicationAnalysis.addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent e) { // update the visibility of the wizard panels
                getGenerateReportsDialog().updatePanelSequence(false);                
            }            
        });
        
        addOrRemoveNodes = new JComboBox(addOrRemoveOptions);
        addOrRemoveNodes.setMaximumSize(new Dimension(300,20));
        // Defaults to "Remove Nodes". The combo box starts disabled and nothing in this class
        // enables it, so the remove choice applies unless it is enabled from elsewhere.
        addOrRemoveNodes.setSelectedIndex(1);
        addOrRemoveNodes.setEnabled(false);
        addOrRemoveNodes.addActionListener(new ActionListener() {            
            public void actionPerformed(ActionEvent e) { // update the visibility of the wizard panels
                getGenerateReportsDialog().updatePanelSequence(false);                
            }            
        });        
    }

    /**
     * Lays out the panel with all its controls.
     */
    protected void layoutControls() {
        // create the main label
        Box allControls = new Box(BoxLayout.Y_AXIS);
        allControls.add(WindowUtils.alignLeft("<html>Choose a type of impact analysis:" + 
                "<br><br>" +
                "<b>Impact analysis</b> lets you specify one or more nodes to add or remove.  When adding a node, you may choose specify links to other nodes in a variety of ways. The changes in measure values are then reported. " +
                "<br><br>" +
                "<b>Replication analysis</b> lets you specify how many nodes to add or remove from each nodeset.  All random additions and removals then proceed at random, and the change in measure values is average over many draws."));
        allControls.add(Box.createVerticalStrut(30));
        allControls.add(WindowUtils.alignLeft(addOrRemoveNodes));
        allControls.add(Box.createVerticalStrut(15));
        allControls.add(WindowUtils.alignLeft(impactAnalysis));
        allControls.add(WindowUtils.alignLeft(replicationAnalysis));
        
        // radio button group
        ButtonGroup analysisTypeGroup = new ButtonGroup();
        analysisTypeGroup.add(impactAnalysis);
        analysisTypeGroup.add(replicationAnalysis);
        
        // The layout relies on the content panel already using BorderLayout, since no layout is
        // set here.
        getContentPanel().add(WindowUtils.alignLeft(allControls), BorderLayout.CENTER);
    }
    
    /**
     * @return true if this is an isolation analysis.
     */
    public boolean isIsolationAnalysis() {
        // The impact-analysis radio button is what "isolation analysis" refers to.
        return impactAnalysis.isSelected();
    }
    
    @Override
    protected boolean validateUserInput() {
        return true;
    }

    /**
     * @return true if the user wants to add nodes to the network.
     */
    public boolean isAddNodes() {
        // Compares with equals against the shared array entry, so the option text must stay
        // identical to the array element.
        return addOrRemoveNodes.getSelectedItem().equals(addOrRemoveOptions[0]);
    }
}
