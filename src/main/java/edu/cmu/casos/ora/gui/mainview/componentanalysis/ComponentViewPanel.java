/*
 * Panel where the user views computed components, selects some, and acts on them through the
 * owning ComponentAnalysisDialog. The dialog computes the components and hands them to populate,
 * which fills the grid, refreshes button states and builds the list of extra networks for adjacent
 * nodes. Each action button passes the grid's current selection to the dialog. Remove and
 * keep-only then ask the dialog to recompute, so the grid reflects the edited meta-network. reset
 * clears the grid, the graph selector and the stored components together.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis;

import com.jidesoft.dialog.ButtonPanel;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.components.GraphSelectorComponent;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ComponentViewPanel extends JPanel
{
    private final ComponentAnalysisDialog dialog;
    private JButton computeButton = new JButton( "Compute Components" );
    private ComponentKeySetView keysetView = new ComponentKeySetView();
    private GraphSelectorComponent graphSelector = new GraphSelectorComponent();
    private JButton createPartitionMetaNetworksButton = new JButton( "Create meta-networks" );
    private JButton removeSelectedComponentsButton = new JButton( "Remove selected" );
    private JButton retainSelectedComponentsButton = new JButton( "Keep only selected" );
    /**
     * Stays null until populate is called and again after reset; every action listener returns
     * early while it is null.
     */
    private Components components;

    public ComponentViewPanel( final ComponentAnalysisDialog dialog )
    {
        super( new BorderLayout( 5, 10 ) );

        setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );
        this.dialog = dialog;

        computeButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent ae )
            {
                dialog.computeComponents();
            }
        } );

        createPartitionMetaNetworksButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if ( components == null ) {
                    return;
                }
                // The dialog receives the selected components together with the graphs it used to
                // compute them and the extra graphs chosen for adjacent nodes.
                dialog.createPartitionMetaNetworks( keysetView.getSelectedItems(), dialog.getComponentGraphs(), graphSelector.getSelectedGraphs() );
            }
        });
        createPartitionMetaNetworksButton.setToolTipText( "<html>This will create a separate meta-network for each select component.<br>The input meta-network is not changed." );
        removeSelectedComponentsButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                // Isolates are always passed along, so they are removed together with any
                // selection; nothing is done until components have been populated.
                if ( components == null ) {
                    return;
                }
                dialog.removeComponents( keysetView.getSelectedItems(), components.getIsolates() );
                // Recomputing right after the removal refreshes the grid, since the shown
                // components no longer match the edited meta-network.
                dialog.computeComponents();
            }
        } );
        removeSelectedComponentsButton.setToolTipText( "<html>This will remove all of the selected component nodes from the input meta-network." );
        retainSelectedComponentsButton.addActionListener( new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                if ( components == null ) {
                    return;
                }
                // Same arguments as meta-network creation, but this edits the input and is
                // followed by a recompute to refresh the grid.
                dialog.retainOnlyComponents( keysetView.getSelectedItems(), dialog.getComponentGraphs(), graphSelector.getSelectedGraphs() );
                dialog.computeComponents();
            }
        } );
        retainSelectedComponentsButton.setToolTipText( "<html>This will retain only the selected component nodes from the input meta-network.<br>Only the component nodes will remain.");
        // Both single-item and collection selection events re-evaluate the buttons, so they track
        // every selection change in the grid.
        keysetView.getKeySetModel().addKeySetSelectionListener( new IKeySetSelectionListener<List<OrgNode>>(){
            @Override
            public void keySetSelectionPerformed(List<OrgNode> orgNodes, boolean b) {
                enableButtonsBySelectedCount();
            }

            @Override
            public void keySetSelectionPerformed(Collection<List<OrgNode>> lists, boolean b) {
                enableButtonsBySelectedCount();
            }
        } );

        add( new JLabel ( "<html>Below are the computed components and their sizes:" ), BorderLayout.NORTH);
        add( keysetView, BorderLayout.CENTER );

        WindowUtils.VerticalBoxPanel buttonPanel = new WindowUtils.VerticalBoxPanel();

        ButtonPanel panel = new ButtonPanel();

        panel.addButton( createPartitionMetaNetworksButton );
        panel.addButton( removeSelectedComponentsButton );
        panel.addButton( retainSelectedComponentsButton );

        buttonPanel.strut( 10 );
        buttonPanel.alignLeft( "<html>Select the networks to define adjacent nodes (any network node connected to one of the connected component nodes will be included in the components):");
        buttonPanel.strut( 10 );
        buttonPanel.alignLeft( graphSelector );
        buttonPanel.strut( 10 );
        buttonPanel.alignLeft( panel );
        add( buttonPanel, BorderLayout.SOUTH );
    }

    public void reset()
    {
        keysetView.reset();
        graphSelector.reset();
        this.components = null;
    }

    /**
     * With zero selected components all three action buttons are disabled; any selection of one or
     * more enables all three together.
     */
    public void enableButtonsBySelectedCount()
    {
        int count = keysetView.getSelectedItems().size();
        createPartitionMetaNetworksButton.setEnabled( count > 0 );
        retainSelectedComponentsButton.setEnabled( count > 0 );
        removeSelectedComponentsButton.setEnabled( count > 0 );
    }

    /**
     * Components are stored before the grid refresh so the action guards see them; button states
     * are set only after the grid has been rebuilt, and validate relayouts the panel with the new
     * content.
     */
    public void populate( Components components )
    {
        this.components = components;
        keysetView.setDataModel( components );
        keysetView.updateGrid();
        enableButtonsBySelectedCount();
        populateGraphSelector( components );
        validate();
    }

    /**
     * Offers only graphs touching the analysed nodesets. A graph for which isSquare is true needs
     * both source and target nodeset in the set; any other graph needs just one. For example, with
     * only an agent nodeset chosen, an agent-to-task graph is offered, while a square graph must
     * have both its nodesets in the set.
     */
    private void populateGraphSelector( Components components )
    {
        List<Graph> graphs = new ArrayList<Graph>();
        for ( Graph nw : components.getMetaMatrix().getGraphs() ) {
            boolean sourceInSet = components.getNodesets().contains( nw.getSourceNodeset() );
            boolean targetInSet = components.getNodesets().contains( nw.getTargetNodeset() );
            if ( nw.isSquare() ) {
                if ( sourceInSet && targetInSet ) {
                    graphs.add( nw );
                }
            } else {
                if ( sourceInSet || targetInSet ) {
                    graphs.add( nw );
                }
            }
        }
        // Graphs already used to compute the components are dropped, so the selector lists only
        // additional networks for adding adjacent nodes.
        graphs.removeAll( dialog.getComponentGraphs() );
        graphSelector.initialize( graphs );
    }
}
