/*
 * Shows the Parameters page where the user picks an impact-analysis type and edits that type's
 * settings. lazyInitialize builds one ImmediateImpactPanel per offered type, stores them in a map
 * keyed by type, and the selector swaps the matching panel into the centre. updatePanel and
 * release go to every panel, while validation asks only the panel of the selected type. The
 * getters dereference fields created in lazyInitialize, so it must run first.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.ora.gui.reports.panels.components.PageListPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Page for choosing the type of impact analysis and its parameters.
 */
class AnalysisPage extends PageListPanel.Page {

    private JComboBox<AnalysisType> analysisTypeSelector;
    private JLabel analysisTypeDescription;
    private JPanel analysisControlPanel;

    private ChangeAnalysisTabbedPanel changeAnalysisPanel;
    private ReplicationPanel replicationPanel;

    /**
     * A TreeMap keyed by an enum iterates in declaration order, so panels are updated and released
     * change analysis first, then replication.
     */
    private Map<AnalysisType, ImmediateImpactPanel> analysisTypePanels;
    private final ImmediateImpactReportPanel immediateImpactReportPanel;

    public AnalysisPage( ImmediateImpactReportPanel panel ) {
        super( "Parameters" );
        this.immediateImpactReportPanel = panel;
        this.analysisTypePanels = new TreeMap<AnalysisType, ImmediateImpactPanel>();
    }

    public IsolationPanel getRemoveNodesPanel() {
        return changeAnalysisPanel.getRemoveNodesPanel();
    }

    public ChangeEdgePanel getChangeEdgePanel() {
        return changeAnalysisPanel.getChangEdgePanel();
    }

    public AddNodeToNodesetPanel getAddNodePanel() {
        return changeAnalysisPanel.getAddNodePanel();
    }

    public ReplicationPanel getReplicationPanel() {
        return replicationPanel;
    }

    /**
     * On opening the page for the first time, initialize.
     */
    @Override
    public void lazyInitialize() {
        super.lazyInitialize();

        analysisTypeSelector = new JComboBox<AnalysisType>();
        // Only two of the three AnalysisType constants are offered here; REPLICATION_ADDITION gets
        // no entry and no panel.
        analysisTypeSelector.addItem( AnalysisType.ADD_OR_REMOVE );
        analysisTypeSelector.addItem( AnalysisType.REPLICATION_REMOVAL );
        analysisTypeDescription = new JLabel();
        // The first addItem already selected ADD_OR_REMOVE before this listener existed, so no
        // event fired; the explicit call at the end of this method sets up the first view.
        analysisTypeSelector.addActionListener( new ActionListener() {
            public void actionPerformed( ActionEvent evt ) {
                initializeByAnalysisType();
            }
        } );

        analysisControlPanel = new JPanel( new BorderLayout() );

        //--------------------------------------------
        // Panels to add/change nodes/links
        changeAnalysisPanel = new ChangeAnalysisTabbedPanel( immediateImpactReportPanel );
        replicationPanel = new ReplicationPanel( immediateImpactReportPanel );

        analysisTypePanels.put( AnalysisType.ADD_OR_REMOVE, changeAnalysisPanel );
        analysisTypePanels.put( AnalysisType.REPLICATION_REMOVAL, replicationPanel );

        // Each panel is initialized before it can be shown or updated.
        for ( ImmediateImpactPanel panel : analysisTypePanels.values() ) {
            panel.initialize();
        }

        //--------------------------------------------
        setLayout( new BorderLayout( 0, 10 ) );

        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft( WindowUtils.wrapLeft( "<html>Choose a type of impact analysis:", analysisTypeSelector ) );
        panel.strut( 10 );
        panel.alignLeft( analysisTypeDescription );

        add( panel, BorderLayout.NORTH );
        add( analysisControlPanel, BorderLayout.CENTER );

        initializeByAnalysisType();
    }

    /**
     * Respond to the selector change event.
     * Show the panel for the selected analysis type.
     */
    private void initializeByAnalysisType() {
        AnalysisType analysisType = getAnalysisType();

        // The replication panel is told the type on every change, even when the change-analysis
        // panel is the one shown.
        replicationPanel.setAnalysisType( analysisType );

        analysisTypeDescription.setText( analysisType.getDescription() );

        // Removing first keeps exactly one panel in the control area; validate and repaint are
        // needed because the swap happens while the page is visible.
        analysisControlPanel.removeAll();
        analysisControlPanel.add( analysisTypePanels.get( analysisType ), BorderLayout.CENTER );

        validate();
        repaint();
    }

    public AnalysisType getAnalysisType() {
        return (AnalysisType) analysisTypeSelector.getSelectedItem();
    }

    @Override
    public void updatePanel() {
        for ( ImmediateImpactPanel panel : analysisTypePanels.values() ) {
            panel.updatePanel();
        }
    }

    @Override
    public void release() {
        for ( ImmediateImpactPanel panel : analysisTypePanels.values() ) {
            panel.release();
        }
    }

    @Override
    public boolean validateUserInput() {
        // A type with no registered panel yields null here and fails validation.
        ImmediateImpactPanel tabbedPanel = analysisTypePanels.get( getAnalysisType() );
        if ( tabbedPanel != null ) {
            return tabbedPanel.validateUserInput();
        }

        return false;
    }

} // end AnalysisPage
