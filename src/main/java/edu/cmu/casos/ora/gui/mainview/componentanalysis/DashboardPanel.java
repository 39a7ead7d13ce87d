/*
 * Builds a one-screen component analysis view: a nodeset and network selector fills the left
 * column, while the right column holds the compute button, the component grid and the action
 * buttons. Each button forwards to the dialog, passing the grid's selected components and, for the
 * meta-network actions, the networks picked in the left selector. The actions other than compute
 * do nothing until populate has stored a Components result. initialize fills the selector from a
 * meta-network, and populate shows computed results in the grid.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork.NodesetAndNetworkSelectorPanel;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Single-screen version: data selection on the left, with the component grid and actions on the
 * right.
 */
public class DashboardPanel extends JPanel
{
    /**
     * Receives every user action; the panel itself only gathers selections and forwards them.
     */
    private final ComponentAnalysisDashboardDialog dialog;
    private NodesetAndNetworkSelectorPanel dataSelectionPanel;
    private JButton computeButton = new JButton( "Compute Components" );
    private ComponentKeySetView keysetView = new ComponentKeySetView();
    private JButton createPartitionMetaNetworksButton = new JButton( "Create meta-networks" );
    private JButton removeSelectedComponentsButton = new JButton( "Remove selected" );
    private JButton retainSelectedComponentsButton = new JButton( "Keep only selected" );
    private JButton removeComponentsSmallerThanButton = new JButton( "Remove smaller than" );
    /**
     * Threshold starts at 2 and stays between 2 and 10000, so components of size 1 are always
     * removable.
     */
    private JSpinner smallerThanSpinner = new JSpinner( new SpinnerNumberModel( 2, 2, 10000, 1 ) );

    /**
     * Stays null until populate runs, and the action listeners use that null to ignore clicks made
     * before any computation.
     */
    private Components components;

    public DashboardPanel( final ComponentAnalysisDashboardDialog dialog )
    {
        // Left column takes 45% of the width and the right column fills the rest; the top row
        // fills, the bottom row uses preferred height.
        double[][] rect = {
                { 0.45, TableLayout.FILL, },
                { TableLayout.FILL, TableLayout.PREFERRED }
        };
        // The layout's gaps are 10 pixels between rows and 25 pixels between columns.
        TableLayout layout = new TableLayout( rect );
        layout.setVGap( 10 );
        layout.setHGap( 25 );
        setLayout( layout );
        this.dialog = dialog;

        dataSelectionPanel = new NodesetAndNetworkSelectorPanel();
        dataSelectionPanel.setCreateMetaMatrixVisible( false );
        // The selector spans both rows of the left column.
        add( dataSelectionPanel, "0,0,0,1" );

        WindowUtils.VerticalBoxPanel buttonPanel = new WindowUtils.VerticalBoxPanel();

        buttonPanel.alignLeft( computeButton );
        buttonPanel.strut( 5 );
        buttonPanel.alignLeft( keysetView );
        // The top-right cell fills the remaining height, so the grid gets most of the vertical
        // space.
        add( buttonPanel, "1,0");

        buttonPanel = new WindowUtils.VerticalBoxPanel();

        ButtonPanel panel = new ButtonPanel( SwingConstants.BOTTOM );

        panel.addButton( createPartitionMetaNetworksButton );
        panel.addButton( removeSelectedComponentsButton );
        panel.addButton( retainSelectedComponentsButton );
        buttonPanel.alignLeft( panel );
        buttonPanel.alignLeft( removeComponentsSmallerThanButton, 5, smallerThanSpinner );
        // The action row sits in the bottom-right cell at its preferred height, below the grid.
        add( buttonPanel, "1,1" );

        computeButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ae )
            {
                dialog.computeComponents();
            }
        } );

        createPartitionMetaNetworksButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent actionEvent )
            {
                // Unlike ComponentViewPanel, the networks used here are the ones chosen in the
                // data selection panel.
                if ( components == null ) {
                    return;
                }
                // The buttons are not enabled or disabled by the selection here, so an empty
                // selection is still forwarded to the dialog.
                dialog.createPartitionMetaNetworks( keysetView.getSelectedItems(), getSelectedGraphs() );
            }
        } );
        removeSelectedComponentsButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent actionEvent )
            {
                // Nothing is done until components have been populated.
                if ( components == null ) {
                    return;
                }
                // The isolates are always passed along with the selection, the same as in
                // ComponentViewPanel; this panel does not recompute the components after the call.
                dialog.removeComponents( keysetView.getSelectedItems(), components.getIsolates() );
            }
        } );
        retainSelectedComponentsButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent actionEvent )
            {
                if ( components == null ) {
                    return;
                }
                // The same selected networks serve both to create and to retain, so the adjacent
                // nodes come from the left-hand choice.
                dialog.retainOnlyComponents( keysetView.getSelectedItems(), getSelectedGraphs() );
            }
        } );
        removeComponentsSmallerThanButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent actionEvent )
            {
                // The spinner model holds integers, which makes this cast hold; the whole
                // Components object goes along so the dialog can check every size.
                if ( components == null ) {
                    return;
                }
                // With the spinner at its lowest value of 2, the threshold targets components of
                // size 1.
                dialog.removeComponentsSmallerThan( components, ( Integer ) smallerThanSpinner.getValue() );
            }
        } );
    }

    public void initialize( MetaMatrix mm )
    {
        // Loads the meta-network's nodesets and networks into the selector, which
        // getSelectedNodesets and getSelectedGraphs later read.
        dataSelectionPanel.initialize( mm );
    }

    public void populate( Components components )
    {
        // Unlike ComponentViewPanel.populate, this refreshes no button state and offers no extra
        // graph choices; it only stores the result and redraws the grid.
        this.components = components;
        keysetView.setDataModel( components );
        keysetView.updateGrid();
    }

    public Collection<Nodeset> getSelectedNodesets()
    {
        return dataSelectionPanel.getSelectedNodesets();
    }

    public Collection<edu.cmu.casos.metamatrix.Graph> getSelectedGraphs()
    {
        return dataSelectionPanel.getSelectedGraphs();
    }
}
