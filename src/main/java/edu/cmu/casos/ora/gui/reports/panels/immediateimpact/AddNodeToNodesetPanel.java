/*
 * Builds the Add Nodes form of an impact analysis, where the user picks a nodeset, types node IDs
 * with a per-ID count, and chooses for each graph how links to the new nodes are made. updatePanel
 * copies the controller's graphs and nodesets into the panel. Each nodeset selection then filters
 * those graphs to the ones touching that nodeset and rebuilds one edge-method row per graph.
 * getAddNodes gathers the typed IDs, the count and the non-manual edge choices into an
 * ImmediateImpactAddNodes, and isEmptyUserInput reports empty when no ID was typed. initialize
 * must run before any other method, since every Swing field is created there.
 */
package edu.cmu.casos.ora.gui.reports.panels.immediateimpact;

import com.jidesoft.swing.TitledSeparator;

import edu.cmu.casos.dataimport.StringUtils;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.IToolTipProvider;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

public class AddNodeToNodesetPanel extends ImmediateImpactPanel {
    private JComboBox<Nodeset> nodesetSelector;
    private CreateNodePanel createNodePanel;
    private CreateEdgePanel createEdgePanel;

    /**
     * Graphs from the controller at the last updatePanel; the nodeset listener filters this list,
     * so it must be filled before the selector is populated.
     */
    private final List<Graph> graphs = new ArrayList<Graph>();

    public AddNodeToNodesetPanel( ImmediateImpactReportPanel controller ) {
        super(controller);
    }

    /**
     * Initialize lazily, with Swing components.
     */
    @Override
    public void initialize() {
        nodesetSelector = new JComboBox<>();
        createNodePanel = new CreateNodePanel();
        createEdgePanel = new CreateEdgePanel();

        // A combo box fires item events for both the deselected and the selected item, so the rows
        // may be rebuilt twice per change; each rebuild clears the old rows first, so the rows
        // shown always match the current selection.
        nodesetSelector.addItemListener( new ItemListener() {
            public void itemStateChanged( ItemEvent evt ) {
                List<Graph> applicableGraphs = new ArrayList<>();

                Nodeset nodeset = getNodeset();
                for ( Graph graph : graphs ) {
                    // A graph is kept when the chosen nodeset is its source or its target; e.g.
                    // with nodesets agent and task, an agent-by-task graph is kept for either
                    // choice, but a task-by-task graph only for task.
                    if ( !graph.getSourceNodeset().equals( nodeset ) && !graph.getTargetNodeset().equals( getNodeset() ) ) continue;
                    applicableGraphs.add( graph );
                }

                createEdgePanel.initialize( applicableGraphs );
            }
        } );

        setLayout( new BorderLayout( 15, 15 ) );
        setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        //---------------------
        // Nodes
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft( "Select a nodeset to add nodes to:" );
        panel.strut( 3 );
        panel.alignLeft( nodesetSelector );
        panel.strut( 10 );
        panel.alignLeft( createNodePanel );
        add( panel, BorderLayout.NORTH );

        //---------------------
        // Edges
        WindowUtils.VerticalBoxPanel edgePanel = new WindowUtils.VerticalBoxPanel();
        edgePanel.alignLeft( new TitledSeparator( "Choose how to create links for the new nodes:") );
        edgePanel.strut( 10 );
        add( WindowUtils.createBorderPanel( edgePanel, WindowUtils.createScrollPane( createEdgePanel ), null ), BorderLayout.CENTER );
    }

    public Nodeset getNodeset() {
        return (Nodeset) nodesetSelector.getSelectedItem();
    }

    /**
     * When the ID field yields no IDs, the freshly built object is returned with none of its
     * fields set here, so edge settings alone never form a request.
     */
    public ImmediateImpactAddNodes getAddNodes() {
        ImmediateImpactAddNodes addNodes = new ImmediateImpactAddNodes();

        if ( createNodePanel.getNodeIds().length > 0 ) {
            addNodes.nodesetId = getNodeset().getId();
            addNodes.nodeIds.addAll( Arrays.asList( createNodePanel.getNodeIds() ) );
            // The count applies to each ID; e.g. IDs "a,b" with count 3 ask for three nodes per
            // ID, which the spinner tooltip says are made unique by adding numbers.
            addNodes.count = createNodePanel.getCount();

            // Only graphs whose method is not MANUAL appear, keyed by graph ID.
            addNodes.createEdgesMap.putAll( createEdgePanel.getCreateEdgesMap() );
        }

        return addNodes;
    }

    @Override
    public void release() {
        nodesetSelector.removeAllItems();
        graphs.clear();
        createEdgePanel.release();
    }

    public void updatePanel() {
        // Clearing first keeps repeated updates from piling up duplicates, and populating the
        // selector last means any selection event it fires filters the fresh graph list.
        graphs.clear();
        graphs.addAll( controller.getGraphsToAnalyze() );

        ComboBoxUtils.populateAndSelect( nodesetSelector, controller.getNodesetsToAnalyze() );
    }

    @Override
    public boolean validateUserInput() {
        // Nothing here can be invalid; an empty form is judged through isEmptyUserInput by the
        // enclosing tabbed panel.
        return true;
    }

    public boolean isEmptyUserInput() {
        return getAddNodes().nodeIds.isEmpty();
    }

    //----------------------------------------
    class CreateEdgePanel extends WindowUtils.VerticalFormPanel {
        /**
         * Parallel lists: index i in both refers to the same row, and initialize keeps them
         * aligned by adding to both together.
         */
        final List<Graph> graphList = new ArrayList<>();
        final List<EdgeMethodControl> edgeMethodList = new ArrayList<>();

        public CreateEdgePanel() {
            super( 5, 5, 0.25, TableLayout.FILL );
        }

        public void initialize( Collection<Graph> graphs ) {
            // Rows and both lists are cleared first, so each call replaces the form instead of
            // appending; revalidate and repaint below are needed because rows change while the
            // panel may already be shown.
            removeAllRows();
            graphList.clear();
            edgeMethodList.clear();

            for ( Graph graph : graphs ) {
                EdgeMethodControl methodControl = new EdgeMethodControl();

                graphList.add( graph );
                edgeMethodList.add( methodControl );
                addRow( graph.getId(), methodControl );
            }

            revalidate();
            repaint();
        }

        public Map<String,ImmediateImpactCreateEdges> getCreateEdgesMap() {
            // A TreeMap returns the entries sorted by graph ID.
            Map<String,ImmediateImpactCreateEdges> methodMap = new TreeMap<>();

            for ( int index = 0; index < graphList.size(); index++ ) {
                if ( edgeMethodList.get( index ).getMethod() == AddNodeEdgeMethod.MANUAL ) continue;
                methodMap.put( graphList.get( index ).getId(), edgeMethodList.get( index ).getImmediateImpactCreateEdges() );
            }

            return methodMap;
        }

        public void release() {}
    };

    //----------------------------------------
    class EdgeMethodControl extends WindowUtils.VerticalBoxPanel {

        JComboBox<AddNodeEdgeMethod> methodSelector = ComboBoxUtils.createToolTipComboBox( AddNodeEdgeMethod.values() );
        /**
         * This starting model is replaced by configureQuantitySpinner in the constructor, so its
         * bounds matter only until then.
         */
        JSpinner quantitySpinner = new JSpinner( new SpinnerNumberModel( 1, 1, 10000, 1 ) );
        JComboBox<EdgeQuantityType> quantityTypeSelector = ComboBoxUtils.createToolTipComboBox( EdgeQuantityType.values() );

        EdgeMethodControl() {
            alignLeft( methodSelector, quantitySpinner, quantityTypeSelector );

            methodSelector.addItemListener( new ItemListener() {
                @Override
                public void itemStateChanged( ItemEvent evt ) {
                    layoutControls();
                }
            } );
            quantityTypeSelector.addItemListener( new ItemListener() {
                @Override
                public void itemStateChanged( ItemEvent e ) {
                    configureQuantitySpinner();
                }
            } );

            // Both are called once so the visibility and spinner range match the initially
            // selected items before any event fires.
            layoutControls();
            configureQuantitySpinner();
        }

        /**
         * A new model is set on each type change, so the value resets: Count starts at 3 within 1
         * to 1000, Percent at 10 within 1 to 100.
         */
        protected void configureQuantitySpinner() {
            if ( quantityTypeSelector.getSelectedItem() == EdgeQuantityType.CONSTANT ) {
                quantitySpinner.setModel( new SpinnerNumberModel( 3, 1, 1000, 1 ) );
            } else {
                quantitySpinner.setModel( new SpinnerNumberModel( 10, 1, 100, 1 ) );
            }
        }

        private void layoutControls() {
            switch ( getMethod() ) {
            case HIGHEST_DEGREE:
            case LOWEST_DEGREE:
            case RANDOM:
                quantitySpinner.setVisible( true );
                quantityTypeSelector.setVisible( true );

                break;
            case MANUAL:
                quantitySpinner.setVisible( false );
                quantityTypeSelector.setVisible( false );

                break;
            }
        }

        AddNodeEdgeMethod getMethod() {
            return (AddNodeEdgeMethod) methodSelector.getSelectedItem();
        }

        /**
         * Enable/disable all the components.
         */
        @Override
        public void setEnabled( boolean enabled ) {
            methodSelector.setEnabled( enabled );
            quantitySpinner.setEnabled( enabled );
            quantityTypeSelector.setEnabled( enabled );
        }

        /**
         * The flag is true only for Percent; e.g. Percent with 10 gives (method, 10, true) meaning
         * ten percent of nodes, while Count with 3 gives (method, 3, false).
         */
        public ImmediateImpactCreateEdges getImmediateImpactCreateEdges() {
            return new ImmediateImpactCreateEdges(
                    (AddNodeEdgeMethod) methodSelector.getSelectedItem(),
                    (Integer) quantitySpinner.getValue(),
                    quantityTypeSelector.getSelectedItem() == EdgeQuantityType.PERCENT );
        }
    }; // end EdgeMethodControl

    //----------------------------------------
    enum EdgeQuantityType implements IToolTipProvider {
        PERCENT( "Percent", "Connect to this percent of nodes" ),
        CONSTANT( "Count", "Connect to a constant number of nodes" );

        final String label;
        final String description;

        EdgeQuantityType( String label, String description ) {
            this.label = label;
            this.description = description;
        }

        @Override
        public String toString() {
            return label;
        }

        public String getToolTipText() {
            return description;
        }
    };

    //----------------------------------------
    class CreateNodePanel extends WindowUtils.VerticalBoxPanel {
        JTextField nodeIds = new JTextField();
        JSpinner countSpinner = new JSpinner( new SpinnerNumberModel( 1, 1, 1000, 1 ) );
        JCheckBox spaceDelimited = new JCheckBox( "space delimited", false );
        JCheckBox commaDelimited = new JCheckBox( "comma delimited", false );
        JCheckBox semicolonDelimited = new JCheckBox( "semi-colon delimited", false );

        CreateNodePanel() {
            alignLeft( "<html>List the Node IDs to create, and the number of nodes to create for each:" );
            strut( 3 );
            alignLeft( nodeIds, countSpinner );
            strut( 3 );
            alignLeft( spaceDelimited, commaDelimited, semicolonDelimited );

            countSpinner.setToolTipText( "<html>Number of each node to create.<br>Node IDs will be made unique by adding numbers." );
        }

        /**
         * The checked delimiters form a regex character class; e.g. comma and semicolon checked
         * give "[,;]", so "a,b;c" yields a, b and c. Spaces are not trimmed, so "a, b" with only
         * comma checked yields "a" and " b", and "a,,b" keeps an empty middle ID since split drops
         * only trailing empties.
         */
        String[] getNodeIds() {
            final String text = nodeIds.getText();

            // Space-, comma- or semicolon-delimited
            if ( StringUtils.isEmpty( text ) ) return new String[0];

            String delimiters = "";
            if ( spaceDelimited.isSelected() ) {
                delimiters += " ";
            }
            if ( commaDelimited.isSelected() ) {
                delimiters += ",";
            }
            if ( semicolonDelimited.isSelected() ) {
                delimiters += ";";
            }

            // With no box checked the whole text is one ID, so "a,b" becomes the single ID "a,b".
            if ( delimiters.isEmpty() ) return new String[] { text };

            return StringUtils.isEmpty( text ) ? new String[0] : text.split( "[" + delimiters + "]" );
        }

        int getCount() {
            return (Integer) countSpinner.getValue();
        }
    }; // end CreateNodePanel
}
