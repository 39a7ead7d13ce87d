/*
 * Runs a propagation workflow on one graph whose source and target nodeset are the same: the user
 * picks the graph, then node attributes, counts how attribute values occur together, infers one
 * value per node and attribute from the node and its neighbours, and writes those values back onto
 * the nodes. Control moves one step at a time. Choosing a graph fills the attribute lists, and a
 * selection enables Count. Count fills the potential lists and enables Infer. Infer fills the
 * inferred list and enables Transfer. Each earlier step clears later outputs and disables later
 * buttons, so results always match the current graph and selection.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.algo.util.LikelihoodTable;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PropagationDialog extends CasosDialog
{
    /**
     * Supplies the visible meta-matrix whose graphs fill the combo box; it must be set before
     * initializeDialog runs.
     */
    VisualizerController controller;
    static final String TITLE = "Attribute Propagation Tool";

    /**
     * This placeholder is appended after the graphs and selected first; onGraphSelected compares
     * by reference against this same constant to detect it.
     */
    static final String GRAPH_SELECT = "Choose square graph...";
    static final String COUNT_FACTOR_POTENTIALS = "Count Factor Potentials";
    static final String INFER_VALUES = "Infer Values";
    static final String TRANSFER_VALUES = "Transfer Values to MetaMatrix";

    static final String LOCAL_ATTRIBUTES = "<html><b>Local Attributes</b></html>";
    static final String RELATIONAL_ATTRIBUTES = "<html><b>Relational Attributes</b></html>";
    static final String LOCAL_POTENTIALS = "<html><b>Local Potentials</b></html>";
    static final String RELATIONAL_POTENTIALS = "<html><b>Relational Potentials</b></html>";
    static final String INFERRED_VALUES = "<html><b>Inferred Values</b></html>";

    // state
    Nodeset selectedNodeset = null;
    String selectedProperty = null;
    Map<String, Color> valueToColor = null;
    Collection<String> selectedLocalProperties = null;

    // gui state
    ArrayList<Graph> squareGraphs;
    Graph selectedGraph = null;
    
    JComboBox   graphComboBox;
    JList       localAttributeList;
    JList       relationalAttributeList;
    JList       localPotentialList;
    JList       relationalPotentialList;
    JButton     countButton;
    JButton     inferButton;
    JButton     transferButton;
    JList       inferredList;
    
    private void initializeDialog()
    {
        setTitle(TITLE);
        setBounds(100, 100, 1000, 700);
        
        setLayout(new GridBagLayout());
        // One constraints object is reused for every component, so settings such as gridheight and
        // gridwidth carry over to later adds. The grid has three columns (attributes, potentials,
        // inferred values) under a row of buttons.
        GridBagConstraints c = new GridBagConstraints();
        
        
        //
        // Graph combo box
        //
        
        squareGraphs = new ArrayList<Graph>();
      
        // Only graphs whose source and target nodeset are the same object qualify, since the later
        // steps look up neighbours, edge endpoints and transferred nodes in that one source
        // nodeset.
        for (Graph g : controller.getVisibleMetaMatrix().getGraphList())
            if (g.getSourceNodeClass() == g.getTargetNodeClass())
                squareGraphs.add(g);
        
        // The placeholder is appended last and selected; the item listener is added only at the
        // end of this method, so this initial selection calls no handler.
        graphComboBox = new JComboBox(squareGraphs.toArray());
        graphComboBox.addItem(GRAPH_SELECT);
        graphComboBox.setSelectedItem(GRAPH_SELECT);
        c.gridx = 0; c.gridy = 0;
        add(graphComboBox, c);
        
        //
        // Local Attribute List
        //
        
        localAttributeList = new JList();
        localAttributeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        localAttributeList.setLayoutOrientation(JList.VERTICAL);
        JScrollPane scroller = new JScrollPane(localAttributeList);
        scroller.setColumnHeaderView(new JLabel(LOCAL_ATTRIBUTES));
        scroller.setPreferredSize(new Dimension(150, 250) );
        c.gridx = 0; c.gridy = 1;
        add(scroller, c);
        
        //
        // Relational Attribute List
        //
        
        relationalAttributeList = new JList();
        relationalAttributeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        relationalAttributeList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(relationalAttributeList);
        scroller.setColumnHeaderView(new JLabel(RELATIONAL_ATTRIBUTES));
        scroller.setPreferredSize(new Dimension(150, 250) );
        c.gridx = 0; c.gridy = 2;
        add(scroller, c);
        
        //
        // Count Button (center 0)
        //
        
        countButton = new JButton(COUNT_FACTOR_POTENTIALS);
        c.gridx = 1; c.gridy = 0;
        // Buttons start disabled and are enabled step by step: Count after an attribute selection,
        // Infer after counting, Transfer after inferring.
        countButton.setEnabled(false);
        add(countButton, c);
        
        //
        // Local Potentials List
        //
        
        localPotentialList = new JList();
        
        c.gridx = 1; c.gridy = 1;
        localPotentialList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        localPotentialList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(localPotentialList);
        scroller.setColumnHeaderView(new JLabel(LOCAL_POTENTIALS));
        scroller.setPreferredSize(new Dimension(400, 250));
        add(scroller, c);
        
        //
        // Relational Potentials List
        //
        
        relationalPotentialList = new JList();
        
        c.gridx = 1; c.gridy = 2;
        relationalPotentialList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        relationalPotentialList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(relationalPotentialList);
        scroller.setColumnHeaderView(new JLabel(RELATIONAL_POTENTIALS));
        scroller.setPreferredSize(new Dimension(400, 250));
        add(scroller, c);
        
        //
        // Infer Button
        //
        
        inferButton = new JButton(INFER_VALUES);
        c.gridx = 2; c.gridy = 0;
        inferButton.setEnabled(false);
        add(inferButton, c);
        
        //
        // Inferred Values list
        //
        
        inferredList = new JList();
        // The inferred list spans both list rows; its 502-pixel height is about that of the two
        // 250-pixel lists stacked beside it.
        c.gridx = 2; c.gridy = 1; c.gridheight = 2;
        inferredList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        inferredList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(inferredList);
        scroller.setColumnHeaderView(new JLabel(INFERRED_VALUES));
        scroller.setPreferredSize(new Dimension(250, 502));
        add(scroller, c);
        
        //
        // Transfer Button
        //
        
        transferButton = new JButton(TRANSFER_VALUES);
        // gridheight is still 2 from the inferred list, so the transfer button takes rows 3 and 4
        // across all three columns.
        c.gridx = 0; c.gridy = 3; c.gridwidth=3;
        transferButton.setEnabled(false);
        add(transferButton, c);
      
        //
        // interaction
        //
        
        graphComboBox.addItemListener(new ItemListener()
        {
            // Swing fires this for the deselected item as well as the newly selected one; each
            // call clears and refills everything, so the final selected event decides the state.
            public void itemStateChanged(ItemEvent e)
            {
                onGraphSelected(e.getItem());
            }
        });
        
        // One listener serves both attribute lists, so a change in either one clears all results.
        ListSelectionListener l = new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                onAttributeSelectionChanged();
            }
        };
        localAttributeList.addListSelectionListener(l);
        relationalAttributeList.addListSelectionListener(l);
        
        countButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onCount();
            }
        });
        
        inferButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onInfer();
            }
        });
        
        transferButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                onTransfer();
            }
        });
    }
    
    /**
     * Writes each inferred row back onto its node. A row is split on " - " into node id, property
     * and value, so an id, property or value that itself contains " - " shifts the fields. An
     * existing property is overwritten, and a missing one is added with type "string".
     */
    private void onTransfer()
    {
        Graph graph = (Graph)graphComboBox.getSelectedItem();
        Nodeset nodeset = graph.getSourceNodeClass();
        
        for (int i = 0; i < inferredList.getModel().getSize(); ++i)
        {
            String nodename_property_value[] = ((String)inferredList.getModel().getElementAt(i)).split(" - ");
            OrgNode node = nodeset.getNode(nodename_property_value[0]);
            
            if (node.hasProperty(nodename_property_value[1]))
                node.getProperty(nodename_property_value[1]).setValue(nodename_property_value[2]);
            else
                node.addProperty(nodename_property_value[1], "string", nodename_property_value[2]);
        }
    }
    
    /**
     * Builds one row per node and selected attribute. The attributes are the union of both lists'
     * selections, so a name selected in both is used once. It reads node properties and the graph
     * directly, not the counted potentials.
     */
    private void onInfer()
    {
        // Determine which attributes to use
        HashSet<String> selectedAttributes = new HashSet<String>();
        
        Object[] selectedValues = localAttributeList.getSelectedValues();
        for (Object o : selectedValues) selectedAttributes.add((String)o);
        selectedValues = relationalAttributeList.getSelectedValues();
        for (Object o : selectedValues) selectedAttributes.add((String)o);
        
        // Start with the Graph
        
        Graph graph = (Graph)graphComboBox.getSelectedItem();
        Nodeset nodeset = graph.getSourceNodeClass();
        LinkedList<String> result_rows = new LinkedList<String>();

        // process nodes
        
        for (OrgNode n : nodeset.getNodeList())
        {
            for (String property : selectedAttributes)
            {
                // A fresh table for each node and attribute keeps evidence from mixing between
                // nodes or attributes.
                LikelihoodTable<String> likelihoods = new LikelihoodTable<String>();
                
                // count up likelihoods from selected properties
                
                if (n.hasProperty(property))
                    likelihoods.addLikelihood(n.getPropertyValue(property), 1.0);
                
                // Each outgoing neighbour that has the attribute adds its value to the table,
                // alongside the node's own value added above with weight 1.0.
                for (OrgNode neighbor : graph.getOutgoingNeighbors(n))
                {
                    if (neighbor.hasProperty(property))
                      likelihoods.addLikelihood(neighbor.getPropertyValue(property),
                                            likelihoods.getLikelihood(property) + 1.0);
                }
                
                // Incoming neighbours contribute as well, so edge direction does not limit which
                // neighbours count.
                for (OrgNode neighbor : graph.getIncomingNeighbors(n))
                {
                    if (neighbor.hasProperty(property))
                      likelihoods.addLikelihood(neighbor.getPropertyValue(property),
                                            likelihoods.getLikelihood(property) + 1.0);
                }
                
                // The "id - property - value" format is what onTransfer splits apart, and the
                // value is whatever draw returns. Example: node a1 with color=red and one
                // neighbour with color=blue gives a row "a1 - color - " followed by the drawn
                // colour.
                String row = n.getId() + " - " + property + " - " + (String)likelihoods.draw();
                result_rows.add(row);
            }
        }
        
        // Rows follow nodeset order, with each node's attributes in HashSet order.
        inferredList.setListData(result_rows.toArray());
        
        transferButton.setEnabled(true);
    }
    
    /**
     * Counts how often attribute values occur together. The local pass counts pairs of selected
     * local attributes on each node. The relational pass counts pairs of selected relational
     * attributes, one on an edge's source and one on its target. Each table is shown as "key :
     * count" rows in HashMap order, and earlier results are cleared first.
     */
    private void onCount()
    {
        // Clear results
        
        localPotentialList.setListData(new Object[0]);
        relationalPotentialList.setListData(new Object[0]);
        inferredList.setListData(new Object[0]);
        transferButton.setEnabled(false);
        
        Graph graph = (Graph)graphComboBox.getSelectedItem();
        Nodeset nodeset = graph.getSourceNodeClass();
        
        // local pass
        
        // For Every Node, examine the attributes of interest
        HashMap<String, Integer> local_potentials = new HashMap<String, Integer>();
        
        // Only pairs with outer < inner are visited, so each pair of selected attributes counts
        // once per node and no attribute is paired with itself. The outer bound stops before the
        // last selected index, which has no later partner anyway. With only one local attribute
        // selected there are no pairs, and the local list stays empty.
        for (OrgNode n : nodeset.getNodeList())
        for (int outer = 0; outer < localAttributeList.getMaxSelectionIndex(); ++outer)
        {
            // if this property is selected, compare it against every later selected property
            if (localAttributeList.isSelectedIndex(outer))
                for (int inner = outer + 1; inner <= localAttributeList.getMaxSelectionIndex(); ++inner)
                    if (localAttributeList.isSelectedIndex(inner))
                    {
                        String outer_property = (String)localAttributeList.getModel().getElementAt(outer);
                        String inner_property = (String)localAttributeList.getModel().getElementAt(inner);
                        
                        // Both values must be present. Example: with color and size selected, a
                        // node with color=red and size=big adds 1 to the key color='red',
                        // size='big'.
                        if (n.hasProperty(outer_property) && n.hasProperty(inner_property))
                        {
                            // key = property+value
                            String key = outer_property + "='" + n.getPropertyValue(outer_property)
                            + "', " + inner_property + "='" + n.getPropertyValue(inner_property) + "'";
                            
                            //update table
                            Integer i = local_potentials.get(key);
                            // A missing key starts at zero, so its first occurrence stores 1.
                            if (i == null) i = 0;
                            local_potentials.put(key, i + 1);
                        }
                    }
        }
        
        LinkedList<Object> rows = new LinkedList<Object>();
        
        for (Map.Entry<String, Integer> entry : local_potentials.entrySet())
            rows.add(entry.getKey() + " : " + entry.getValue().toString());
        
        localPotentialList.setListData(rows.toArray());
        
        // relational pass
        
        HashMap<String, Integer> relational_potentials = new HashMap<String, Integer>();
        
        // Each edge of the graph is visited once and pairs its source's values with its target's
        // values.
        for (Edge e : graph.getLinks())
        {
            OrgNode source = e.getSourceNode();
            OrgNode target = e.getTargetNode();
            
            // for every pair of source X target properties, add to hash table
            
            for (int outer = 0; outer <= relationalAttributeList.getMaxSelectionIndex(); ++outer)
                if (relationalAttributeList.isSelectedIndex(outer))
                    for (int inner = 0; inner <= relationalAttributeList.getMaxSelectionIndex(); ++inner)
                        if (relationalAttributeList.isSelectedIndex(inner))
                        {
                            // Every ordered pair of selected indices is visited here, including an
                            // attribute paired with itself, because source and target are
                            // different nodes. Example: with only color selected, an edge from a
                            // red node to a blue node adds 1 to color='red' -> color='blue'.
                            String outer_property = (String)relationalAttributeList.getModel().getElementAt(outer);
                            String inner_property = (String)relationalAttributeList.getModel().getElementAt(inner);
                            
                            if (source.hasProperty(outer_property) && target.hasProperty(inner_property))
                            {
                                // key = property+value
                                String key = outer_property + "='" + source.getPropertyValue(outer_property)
                                + "' -> " + inner_property + "='" + target.getPropertyValue(inner_property) + "'";
                                
                                //update table
                                Integer i = relational_potentials.get(key);
                                if (i == null) i = 0;
                                relational_potentials.put(key, i + 1);
                            }
                        }
            
        }
        
        rows = new LinkedList<Object>();
        
        for (Map.Entry<String, Integer> entry : relational_potentials.entrySet())
            rows.add(entry.getKey() + " : " + entry.getValue().toString());
        
        relationalPotentialList.setListData(rows.toArray());
        
        // Infer becomes available only after a count, even though it does not read the counts.
        inferButton.setEnabled(true);
    }
    
    /**
     * Any change in attribute selection makes all results stale, so the lists are cleared and
     * Infer and Transfer are disabled. Count needs at least one selection in either list.
     */
    private void onAttributeSelectionChanged()
    
    {
        localPotentialList.setListData(new Object[0]);
        relationalPotentialList.setListData(new Object[0]);
        inferredList.setListData(new Object[0]);
        inferButton.setEnabled(false);
        transferButton.setEnabled(false);
        
        countButton.setEnabled(!localAttributeList.isSelectionEmpty() || !relationalAttributeList.isSelectionEmpty());
    }
    
    /**
     * Resets every list and button, then returns early for the placeholder, so nothing is enabled
     * until a real graph is chosen.
     */
    private void onGraphSelected(Object selected)
    {
        localAttributeList.setListData(new Object[0]);
        relationalAttributeList.setListData(new Object[0]);
        localPotentialList.setListData(new Object[0]);
        relationalPotentialList.setListData(new Object[0]);
        inferredList.setListData(new Object[0]);
        
        countButton.setEnabled(false);
        inferButton.setEnabled(false);
        transferButton.setEnabled(false);
        
        if (selected == GRAPH_SELECT)
            return;
        
        Graph graph = (Graph)selected;
        Nodeset nodeset = graph.getSourceNodeClass();
        
        // populate property list
        HashSet<String> attribute_hashset = new HashSet<String>();
        
        // The attribute names are the union of property names over all nodes of the source
        // nodeset. The HashSet drops duplicates and leaves the order unspecified, and both lists
        // get the same names.
        for (OrgNode n : nodeset.getNodeList())
          for (String a : n.getPropertiesNames())
            attribute_hashset.add(a);
        
        localAttributeList.setListData(attribute_hashset.toArray());
        relationalAttributeList.setListData(attribute_hashset.toArray());
    }
    
    /**
     * controller is stored before initializeDialog runs, because initializeDialog reads its
     * visible meta-matrix.
     */
    public PropagationDialog(VisualizerFrame frame, VisualizerController controller)
    {
        super(frame, controller.getPreferencesModel());
        this.controller = controller;
        initializeDialog();
    }
    
    @Override
    protected void setDefaultBounds()
    {
        setBounds(50, 50, 700, 700);
    }

}
