/*
 * Lets the user find nodes by matching a wildcard search string against node names, titles and
 * attribute values. The search can be limited to chosen meta-networks and nodesets, and matches
 * are listed in a table; selecting a row shows that node in the dataset view. `initialize` must
 * run first, because it loads the meta-network tree, selects every meta-network and fills the
 * nodeset list from them. Switching to the nodeset tab rebuilds that list from the meta-networks
 * selected at that moment. The Search button validates the inputs, runs `search` and passes its
 * matches to `showResults`, and the dialog stays open between searches.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.filter.WildcardGridFilter;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.BusyCursor;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.gui.controls.MetaNetworkTreeSelector;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.Utils.dialogs.OkayCancelCasosDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

public class SearchNodesDialog extends OkayCancelCasosDialog {

    private final JTextField searchField = new JTextField();
    private final JCheckBox searchNodeIdsCheckbox = new JCheckBox("Search node names", true);
    private final JCheckBox searchNodeTitlesCheckbox = new JCheckBox("Search node titles", true);
    private final JCheckBox searchAttributesCheckbox = new JCheckBox("Search attributes", false);
    private final JLabel statusComponent = new JLabel();
    private final JTabbedPane selectorTabbedPane = new JTabbedPane();
    private final MetaNetworkTreeSelector metaNetworkSelector = new MetaNetworkTreeSelector();
    /**
     * Holds the union of nodeset ids found in the selected meta-networks; only nodesets whose id
     * is checked here are searched.
     */
    private final CheckboxItemSelector<String> nodesetIdSelector = new CheckboxItemSelector<String>( "East" );
    private final JTable resultsTable = new JTable();
    /**
     * Taken from the owning frame and used only to reach the dataset view when a result row is
     * selected.
     */
    private final OraController oraController;

    public SearchNodesDialog( OraFrame owner, PreferencesModel preferencesModel )
    {
        super( owner, preferencesModel );
        oraController = owner.getController();

        setTitle( "Find Nodes" );
        layoutControls();

        // Populate nodeset sets when necessary.
        selectorTabbedPane.addChangeListener( new ChangeListener()
        {
            @Override
            public void stateChanged( ChangeEvent event )
            {
                // Index 1 is the "Select Nodesets" tab, the second tab added in `layoutControls`,
                // so the nodeset list is rebuilt each time that tab is shown.
                if ( selectorTabbedPane.getSelectedIndex() == 1 ) {
                    // Passing false keeps the user's earlier nodeset choices instead of resetting
                    // them to the default selection.
                    populateNodesetIds( false );
                }
            }
        } );

        super.setOkayButtonText( "Search" );
        super.setOkayButtonListener( BusyCursor.createListener( this, new ActionListener()
        {
            @Override
            public void actionPerformed( ActionEvent e )
            {
                // The true flag makes an empty result pop up a "no nodes found" message, unlike
                // the silent empty table built at construction.
                showResults( search(), true );
            }
        } ) );

        super.setValidateListener( new ValidateListener()
        {

            @Override
            public boolean validate()
            {
                // Checks run in order and stop at the first failure after telling the user, so
                // only one error dialog appears per attempt.
                if ( searchField.getText().isEmpty() ) {
                    JOptionPane.showMessageDialog(
                            SearchNodesDialog.this,
                            "<html>Please enter a search string.",
                            "Invalid Search Criteria",
                            JOptionPane.ERROR_MESSAGE );
                    searchField.requestFocusInWindow();
                    return false;
                }

                // Must have at least one meta-network selected.
                if ( metaNetworkSelector.getSelectedCount() == 0 ) {
                    JOptionPane.showMessageDialog(
                            SearchNodesDialog.this,
                            "<html>Please select at least one meta-network to search.",
                            "No Meta-Networks Selected",
                            JOptionPane.ERROR_MESSAGE );
                    return false;
                }

                // Must have at least one nodeset selected.
                if ( nodesetIdSelector.getSelectedCount() == 0 ) {
                    JOptionPane.showMessageDialog(
                            SearchNodesDialog.this,
                            "<html>Please select at least one nodeset to search.",
                            "No Nodeset Selected",
                            JOptionPane.ERROR_MESSAGE );
                    return false;
                }

                // Must have at least one search criteria, the node, title or attribute.
                if ( !isSearchNodeIds() && !isSearchNodeTitles() && !isSearchNodeAttributes() ) {
                    JOptionPane.showMessageDialog(
                            SearchNodesDialog.this,
                            "<html>Please specify at least one:<br><br>Search node names<br>Search node titles<br>Search node attributes.",
                            "Invalid Search Criteria",
                            JOptionPane.ERROR_MESSAGE );
                    searchNodeIdsCheckbox.requestFocusInWindow();
                    return false;
                }
                return true;
            }
        } );

        // Keep the window open.
        super.setCloseAfterOkay( false );

        // Set smart defaults.
        resultsTable.setAutoCreateRowSorter( true );
        // Only whole single rows can be selected, so `getSelectedRow` identifies exactly one
        // result for `openSearchResult`.
        resultsTable.setCellSelectionEnabled( false );
        resultsTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        resultsTable.setRowSelectionAllowed( true );
        resultsTable.setColumnSelectionAllowed( false );

        // Open search result when row is selected.
        resultsTable.getSelectionModel().addListSelectionListener( new ListSelectionListener()
        {

            @Override
            public void valueChanged( ListSelectionEvent e )
            {
                // Waits until the selection has settled, so one click opens the node once rather
                // than once per intermediate event.
                if ( !e.getValueIsAdjusting() ) {
                    openSearchResult( resultsTable.getSelectedRow() );
                }
            }
        } );

        metaNetworkSelector.setRootLabel( "<html><b>Select the meta-networks to search:" );

        // Empty results table by default.
        showResults( new ArrayList<OrgNode>(), false );
    }

    private void populateNodesetIds( boolean fullList )
    {
        // A set, so a nodeset id that occurs in several selected meta-networks is listed only
        // once.
        Set<String> nodesetIds = new HashSet<String>();
        for ( MetaMatrix metaMatrix : getMetaMatricesToSearch() ) {
            nodesetIds.addAll( metaMatrix.getNodesetIds() );
        }
        // Unless a full list of nodesets was asked for, preserve what was
        // selected prior to adding the ids.
        List<String> selectedNodesets = nodesetIdSelector.getSelectedItems();
        ItemSelector.Parameters parameters = new ItemSelector.Parameters();
        // With true, every rebuilt entry starts with the default selection value true; with false,
        // entries start unselected and are then re-checked from the earlier selection.
        parameters.defaultSelectionValue = fullList;
        nodesetIdSelector.initialize( parameters, new ArrayList<String>( nodesetIds ) );
        if ( !fullList ) {
            // Restores the ids that were checked before the rebuild, captured above before
            // `initialize` replaced the items.
            nodesetIdSelector.setSelected( selectedNodesets, true );
        }
    }

    private void showResults( List<OrgNode> filteredNodes, boolean notifyUserIfEmpty )
    {
        // Display meta-network, nodeset and nodename.
        Vector<String> columnNames = new Vector<String>();
        columnNames.add( "Meta-Network" );
        columnNames.add( "Node" );
        columnNames.add( "Class" );

        // Add the meta-network, nodeset and node.
        Vector<Vector> data = new Vector<Vector>();
        for ( OrgNode node : filteredNodes ) {
            Vector row = new Vector();
            MetaMatrix metaMatrix = node.getMetaMatrix();
            // For an emulated meta-network the cell holds the `MetaMatrix` itself; otherwise it
            // shows both ids, for example dynamic id "D" and meta-network id "M" give "D (M)".
            if ( ( metaMatrix.getDynamicMetaMatrix().isMetaMatrixEmulation() ) ) {
                row.add( metaMatrix );
            } else {
                row.add( metaMatrix.getDynamicMetaMatrix().getId() + " (" + metaMatrix.getId() + ")" );
            }
            // Column 1 holds the `OrgNode` object itself, which `openSearchResult` reads back and
            // casts.
            row.add( node );
            row.add( node.getContainer() );
            data.add( row );
        }

        // Create the model.
        DefaultTableModel model = new DefaultTableModel( data, columnNames )
        {

            @Override
            public boolean isCellEditable( int row, int column )
            {
                // Results are read-only, so a click only selects a row and never starts an edit.
                return false;
            }
        };
        resultsTable.setModel( model );

        // No results found, message user.
        if ( filteredNodes.isEmpty() && notifyUserIfEmpty ) {
            JOptionPane.showMessageDialog(
                    this,
                    "<html>No nodes were found that match:<br>" + searchField.getText(),
                    "No Matching Nodes",
                    JOptionPane.INFORMATION_MESSAGE );
            searchField.requestFocusInWindow();
            statusComponent.setText( "0 Matching nodes." );
        } else {
            statusComponent.setText( filteredNodes.size() + " Matching nodes." );
        }
    }

    private boolean isSearchNodeIds()
    {
        return searchNodeIdsCheckbox.isSelected();
    }

    private boolean isSearchNodeTitles()
    {
        return searchNodeTitlesCheckbox.isSelected();
    }

    private boolean isSearchNodeAttributes()
    {
        return searchAttributesCheckbox.isSelected();
    }

    private List<OrgNode> search()
    {
        List<OrgNode> filteredNodes = new ArrayList<OrgNode>();
        // Null when the search text cannot be turned into a valid regular expression.
        Pattern pattern = getSearchPattern();

        if ( pattern == null ) {
            JOptionPane.showMessageDialog(
                    this,
                    "<html>The search string is not valid",
                    "Invalid Search String",
                    JOptionPane.ERROR_MESSAGE );
        } else {
            // Pre-calculate a nodeset id with the nodeset id selector
            // so that it can be checked in O(1) time.
            Set<String> nodesetIds = getNodesetIdsToSearch();
            for ( MetaMatrix metaMatrix : getMetaMatricesToSearch() ) {
                for ( Nodeset nodeset : metaMatrix.getNodesets() ) {
                    // Nodesets whose id was not checked in the nodeset tab are skipped before any
                    // of their nodes are visited.
                    if ( !nodesetIds.contains( nodeset.getId() ) ) {
                        continue;
                    }
                    for ( OrgNode orgNode : nodeset.getNodeList() ) {
                        // Criteria are tried as an else-if chain, so a node is added at most once
                        // per nodeset even if its name, title and attributes all match, and
                        // attributes are scanned only when the earlier enabled checks fail.
                        if ( isSearchNodeIds() && WildcardGridFilter.isMatch( pattern, orgNode.getId() ) ) {
                            filteredNodes.add( orgNode );
                        }
                        else if ( isSearchNodeTitles() && WildcardGridFilter.isMatch( pattern, orgNode.getTitle() ) ) {
                            filteredNodes.add( orgNode );
                        }
                        else if ( isSearchNodeAttributes() ) {
                            // Loop over this node's properties/attributes. Stop the search
                            // as soon as one is matched.
                            propertyLoop:
                            for ( IProperty property : orgNode.getProperties() ) {
                                // A property may carry several values, and the node matches if any
                                // one of them matches the pattern.
                                for ( String propertyValue : property.getValues() ) {
                                    if ( WildcardGridFilter.isMatch( pattern, propertyValue ) ) {
                                        filteredNodes.add( orgNode );
                                        break propertyLoop;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return filteredNodes;
    }

    private Pattern getSearchPattern()
    {
        String pattern = searchField.getText();
        Pattern compiledPattern = null;
        try {
            String regex = WildcardGridFilter.convertToRegex( pattern );
            // The wildcard text is converted to a regex and compiled ignoring case, so "ab*" finds
            // both "Abc" and "abd".
            compiledPattern = Pattern.compile( regex, Pattern.CASE_INSENSITIVE );
        }
        catch ( Exception exception ) {
            // ignore
        }
        // Any exception from conversion or compilation is swallowed here, and `search` reports the
        // null as an invalid search string.
        return compiledPattern;
    }

    private List<MetaMatrix> getMetaMatricesToSearch()
    {
        return metaNetworkSelector.getSelectedMetaMatrixList();
    }

    private Set<String> getNodesetIdsToSearch()
    {
        Set<String> nodesetIds = new HashSet<String>();

        // Copied into a hash set so the membership test in `search` does not scan a list for each
        // nodeset.
        nodesetIds.addAll( nodesetIdSelector.getSelectedItems() );
        return nodesetIds;
    }

    public void initialize( OraController oraController )
    {
        // The meta-network tree must be filled and fully selected before
        // `populateNodesetIds(true)`, which reads the selected meta-networks to collect nodeset
        // ids.
        metaNetworkSelector.initialize( oraController.getDatasetModel().getDynamicMetaMatrixList() );
        metaNetworkSelector.selectAll();
        populateNodesetIds( true );
        searchField.requestFocusInWindow();
    }

    private void layoutControls()
    {
        setNorthComponent( new JLabel( "Enter a search criteria to match (? and * are wildcards):" ) );

        // Table layout for the center component.
        double rows[] = new double[]{
            TableLayout.PREFERRED, // Criteria selections
            .5f, // Nodeset prompt for searching + nodeset selector.
            .5f // Results
        };
        // One column fills the width; the criteria row takes its preferred height, and the two 0.5
        // rows split the remaining height equally between the selector tabs and the results.
        double columns[] = new double[]{ TableLayout.FILL };
        TableLayout layout = new TableLayout( columns, rows );
        layout.setVGap( 5 );

        // Layout center panel.
        JPanel centerContainer = new JPanel( layout );

        // Search criteria (the search string, node names, titles, etc.)
        WindowUtils.VerticalBoxPanel criteriaPanel = new WindowUtils.VerticalBoxPanel();
        criteriaPanel.alignLeft( searchField );
        criteriaPanel.alignLeft(
                WindowUtils.wrapLeft(
                        searchNodeIdsCheckbox,
                        5,
                        searchNodeTitlesCheckbox,
                        5,
                        searchAttributesCheckbox ) );
        // TableLayout constraints are "column,row", so "0,0", "0,1" and "0,2" stack the three
        // sections top to bottom.
        centerContainer.add( criteriaPanel, "0,0" );

        // Nodesets to search selection.
        selectorTabbedPane.addTab( "Select Meta-Networks", metaNetworkSelector );
        // Added second, so this tab is index 1, the index the tab change listener checks.
        selectorTabbedPane.addTab( "Select Nodesets", nodesetIdSelector );
        centerContainer.add( selectorTabbedPane, "0,1" );

        // Results of the search
        centerContainer.add( new JScrollPane( resultsTable ), "0,2" );
        setCenterComponent( centerContainer );

        super.setSouthStatusComponent( statusComponent );
    }

    @Override
    protected void setDefaultBounds()
    {
        // Default size of 400 by 600 pixels, placed at the screen origin.
        setBounds( 0, 0, 400, 600 );
    }

    private void openSearchResult( int selectedRow )
    {
        if ( selectedRow >= 0 ) {
            // The table sorts its rows, so the view row index is converted to the model index
            // before reading data; otherwise a sorted table would open the wrong node.
            int model = resultsTable.convertRowIndexToModel( selectedRow );
            if ( model >= 0 ) {
                // Reads column 1, where `showResults` stores the `OrgNode`.
                OrgNode orgNode = (OrgNode) resultsTable.getModel().getValueAt( model, 1 );

                // Show the selected node in the dataset view panel.
                oraController.getOraFrame().getDatasetViewPanel().makeVisible( orgNode );
            }
        }
    }
}
