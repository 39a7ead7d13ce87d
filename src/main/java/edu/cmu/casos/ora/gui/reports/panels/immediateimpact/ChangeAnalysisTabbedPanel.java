/*
 * Groups three change editors, for removing nodes, adding nodes and changing links, into tabs of
 * one panel. initialize, updatePanel, release and validation are forwarded to all three in that
 * same fixed order. Validation lets each editor reject its own input first, then shows an error
 * dialog and fails when no tab holds any change.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class ChangeAnalysisTabbedPanel extends ImmediateImpactPanel {

    private IsolationPanel removeNodePanel;
    private AddNodeToNodesetPanel addNodePanel;
    private ChangeEdgePanel changeEdgePanel;

    private JTabbedPane tabbedPane;

    public ChangeAnalysisTabbedPanel( ImmediateImpactReportPanel controller ) {
        super( controller );
    }

    @Override
    public void initialize() {
        // Each editor is initialized before it becomes a tab, since its Swing fields are created
        // in initialize.
        removeNodePanel = new IsolationPanel( controller );
        removeNodePanel.initialize();

        addNodePanel = new AddNodeToNodesetPanel( controller );
        addNodePanel.initialize();

        changeEdgePanel = new ChangeEdgePanel( controller );
        changeEdgePanel.initialize();

        tabbedPane = new JTabbedPane();
        tabbedPane.addTab( "Remove Nodes", removeNodePanel );
        tabbedPane.addTab( "Add Nodes", addNodePanel );
        tabbedPane.addTab( "Change Links", changeEdgePanel );

        add( tabbedPane, BorderLayout.CENTER );
    }

    @Override
    public void release() {
        removeNodePanel.release();
        addNodePanel.release();
        changeEdgePanel.release();
    }

    @Override
    public void updatePanel() {
        removeNodePanel.updatePanel();
        addNodePanel.updatePanel();
        changeEdgePanel.updatePanel();
    }

    @Override
    public boolean validateUserInput() {
        // Checking stops at the first editor that fails, so later editors are not validated.
        if ( !removeNodePanel.validateUserInput() ) return false;
        if ( !addNodePanel.validateUserInput() ) return false;
        if ( !changeEdgePanel.validateUserInput() ) return false;

        // The emptiness check runs only after all three editors have passed their own checks.
        if ( isEmptyUserInput() ) {
            JOptionPane.showMessageDialog( controller.getGenerateReportsDialog(), "<html>Please select at least one change.", "No Changes", JOptionPane.ERROR_MESSAGE );
            return false;
        }

        return true;
    }

    public IsolationPanel getRemoveNodesPanel() {
        return removeNodePanel;
    }

    public ChangeEdgePanel getChangEdgePanel() {
        return changeEdgePanel;
    }

    public AddNodeToNodesetPanel getAddNodePanel() {
        return addNodePanel;
    }

    @Override
    public boolean isEmptyUserInput() {
        // Input is empty only when all three tabs are empty; one change in any tab is enough to
        // continue.
        return removeNodePanel.isEmptyUserInput() && changeEdgePanel.isEmptyUserInput() && addNodePanel.isEmptyUserInput();
    }

} // end ChangeAnalysisTabbedPanel
