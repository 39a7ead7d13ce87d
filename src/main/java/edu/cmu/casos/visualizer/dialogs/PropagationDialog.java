/*
 * Lets the user pick a graph whose source and target node sets are the same object, choose node
 * attributes, count how often attribute value combinations occur, infer one value per node and
 * attribute from the node and its neighbors, and write those values back onto the nodes. The graph
 * combo box, the two attribute lists and the three buttons form a staged pipeline: each earlier
 * stage clears the result lists of every later stage and disables their buttons. As a result,
 * Infer is enabled only after Count has run, and Transfer only after Infer. Results pass between
 * stages as display strings held in the JLists, and Transfer parses the inferred strings back into
 * node id, attribute and value.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.util.LikelihoodTable;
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

public class PropagationDialog extends CasosDialog {
    VisualizerController controller;

    static final String TITLE = "Attribute Propagation Tool";
    static final String GRAPH_SELECT = "Choose square graph...";
    static final String COUNT_FACTOR_POTENTIALS = "Count Factor Potentials";
    static final String INFER_VALUES = "Infer Values";
    static final String TRANSFER_VALUES = "Transfer Values to MetaMatrix";
    static final String LOCAL_ATTRIBUTES = "<html><b>Local Attributes</b></html>";
    static final String RELATIONAL_ATTRIBUTES = "<html><b>Relational Attributes</b></html>";
    static final String LOCAL_POTENTIALS = "<html><b>Local Potentials</b></html>";
    static final String RELATIONAL_POTENTIALS = "<html><b>Relational Potentials</b></html>";
    static final String INFERRED_VALUES = "<html><b>Inferred Values</b></html>";

    Nodeset selectedNodeset = null;
    String selectedProperty = null;
    Map<String, Color> valueToColor = null;
    Collection<String> selectedLocalProperties = null;

    ArrayList<Graph> squareGraphs;
    Graph selectedGraph = null;
    JComboBox graphComboBox;
    JList localAttributeList;
    JList relationalAttributeList;
    JList localPotentialList;
    JList relationalPotentialList;
    JButton countButton;
    JButton inferButton;
    JButton transferButton;
    JList inferredList;

    private void initializeDialog() {
        setTitle(TITLE);
        setBounds(100, 100, 1000, 700);
        setLayout(new GridBagLayout());
        // One constraints object is reused for every component; GridBagLayout stores a copy at
        // each add, so a field keeps its last assigned value until it is changed again.
        GridBagConstraints all = new GridBagConstraints();
        squareGraphs = new ArrayList<Graph>();
        // Only graphs whose source and target nodesets are the same object are offered, because
        // counting and inference look up neighbors and properties within a single nodeset.
        for (Graph g : controller.getVisibleMetaMatrix().getGraphs()){
            if (g.getSourceNodeset() == g.getTargetNodeset())
                squareGraphs.add(g);
        }
        // The placeholder is appended after the graphs and selected before the item listener is
        // attached below, so no handler runs while the dialog is built and every list starts
        // empty.
        graphComboBox = new JComboBox(squareGraphs.toArray());
        graphComboBox.addItem(GRAPH_SELECT);
        graphComboBox.setSelectedItem(GRAPH_SELECT);
        all.gridx = 0;
        all.gridy = 0;
        add(graphComboBox, all);

        localAttributeList = new JList();
        localAttributeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        localAttributeList.setLayoutOrientation(JList.VERTICAL);
        JScrollPane scroller = new JScrollPane(localAttributeList);
        JLabel localAttributesHeader = new JLabel(LOCAL_ATTRIBUTES);
        scroller.setColumnHeaderView(localAttributesHeader);
        scroller.setPreferredSize(new Dimension(150, 250));
        all.gridx = 0;
        all.gridy = 1;
        add(scroller, all);

        relationalAttributeList = new JList();
        relationalAttributeList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        relationalAttributeList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(relationalAttributeList);
        JLabel relationalAttributesHeader = new JLabel(RELATIONAL_ATTRIBUTES);
        scroller.setColumnHeaderView(relationalAttributesHeader);
        scroller.setPreferredSize(new Dimension(150, 250));
        all.gridx = 0;
        all.gridy = 2;
        add(scroller, all);

        countButton = new JButton(COUNT_FACTOR_POTENTIALS);
        all.gridx = 1;
        all.gridy = 0;
        countButton.setEnabled(false);
        add(countButton, all);

        localPotentialList = new JList();
        all.gridx = 1;
        all.gridy = 1;
        localPotentialList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        localPotentialList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(localPotentialList);
        JLabel localPotentialsHeader = new JLabel(LOCAL_POTENTIALS);
        scroller.setColumnHeaderView(localPotentialsHeader);
        scroller.setPreferredSize(new Dimension(400, 250));
        add(scroller, all);

        relationalPotentialList = new JList();
        all.gridx = 1;
        all.gridy = 2;
        relationalPotentialList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        relationalPotentialList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(relationalPotentialList);
        JLabel relationalPotentialsHeader = new JLabel(RELATIONAL_POTENTIALS);
        scroller.setColumnHeaderView(relationalPotentialsHeader);
        scroller.setPreferredSize(new Dimension(400, 250));
        add(scroller, all);

        inferButton = new JButton(INFER_VALUES);
        all.gridx = 2;
        all.gridy = 0;
        inferButton.setEnabled(false);
        add(inferButton, all);

        inferredList = new JList();
        all.gridx = 2;
        all.gridy = 1;
        // From here on gridheight stays 2, so the transfer button added below also spans two rows,
        // as well as the three columns set for it.
        all.gridheight = 2;
        inferredList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        inferredList.setLayoutOrientation(JList.VERTICAL);
        scroller = new JScrollPane(inferredList);
        JLabel inferredHeader = new JLabel(INFERRED_VALUES);
        scroller.setColumnHeaderView(inferredHeader);
        scroller.setPreferredSize(new Dimension(250, 502));
        add(scroller, all);

        transferButton = new JButton(TRANSFER_VALUES);
        all.gridx = 0;
        all.gridy = 3;
        all.gridwidth = 3;
        transferButton.setEnabled(false);
        add(transferButton, all);

        // add Action listeners

        graphComboBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent itemEvent) {
                // The state change is not checked, so this runs for both the deselection of the
                // old item and the selection of the new one; each call starts by clearing every
                // list.
                onGraphSelected(itemEvent.getItem());
            }
        });

        // A single listener is shared by both attribute lists, so a change in either list discards
        // any counts and inferences already shown.
        ListSelectionListener lsl = new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent listSelectionEvent) {
                onAttributeSelectionChanged();
            }
        };

        localAttributeList.addListSelectionListener(lsl);
        relationalAttributeList.addListSelectionListener(lsl);

        countButton.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                onCount();
            }
        });

        inferButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                onInfer();
            }
        });

        transferButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event) {
                onTransfer();
            }
        });
    }

    private void onTransfer() {
        // The cast holds because Transfer is enabled only after Infer, and selecting the
        // placeholder disables it again.
        Nodeset ns = ((Graph)graphComboBox.getSelectedItem()).getSourceNodeset();
        for (int n=0; n<inferredList.getModel().getSize(); n++){
            String item = (String)inferredList.getModel().getElementAt(n);
            // Each entry has the form "id - attribute - value" built in onInfer, so "n1 - role -
            // leader" sets property role on node n1 to "leader"; an id or value that itself
            // contains " - " would shift the parts.
            String[] components = item.split(" - ");
            OrgNode on = ns.getNode(components[0]);
            // The property is created as category text if the node lacks it, and then its value is
            // overwritten with the inferred one.
            IProperty inferredProperty = on.getOrCreateProperty(components[1], IPropertyIdentity.Type.CATEGORY_TEXT, true);
            inferredProperty.setValue(components[2]);
        }
    }

    private void onInfer() {
        // get selected local attributes
        HashSet<String> selectedAttributes = new HashSet<String>();
        Object[] selections = localAttributeList.getSelectedValues();
        for (Object o : selections) {
            selectedAttributes.add((String)o);
        }
        // get selected relational attributes
        selections = relationalAttributeList.getSelectedValues();
        for (Object o : selections) {
            selectedAttributes.add((String)o);
        }

        Graph hilite = (Graph)graphComboBox.getSelectedItem();
        Nodeset ns = hilite.getSourceNodeset();
        LinkedList inferences = new LinkedList();
        for (OrgNode n : ns.getNodes()){
            for (String attribute : selectedAttributes) {
                // A new table is built for each node and attribute pair, so evidence never carries
                // over between nodes.
                LikelihoodTable<String> lt = new LikelihoodTable<String>();
                if (n.getProperty(attribute) != null){
                    // The node's own known value enters with weight 1.0; a node without the
                    // property starts with an empty table.
                    lt.addLikelihood(n.getPropertyValue(attribute), 1.0);
                }
                // Neighbors along outgoing and incoming edges each add their value for the same
                // attribute; a node linked in both directions is visited in both loops.
                for (OrgNode target : hilite.getOutgoingNeighbors(n)) {
                    if (target.getProperty(attribute) != null){
                        lt.addLikelihood(target.getPropertyValue(attribute), lt.getLikelihood(attribute) + 1.0);
                    }
                }
                for (OrgNode source : hilite.getIncomingNeighbors(n)){
                    if(source.getProperty(attribute) != null){
                        lt.addLikelihood(source.getPropertyValue(attribute), lt.getLikelihood(attribute) + 1.0);
                    }
                }

                //TODO choose the known value if any, else choose randomly based on
                // distribution of events
                String inferredValue = lt.draw();
                // Gives strings such as "n1 - role - leader", the exact format onTransfer splits
                // on.
                String inference = n.getId() + " - " + attribute + " - " + inferredValue;
                inferences.add(inference);
            }
        }
        // Entries are grouped by node in nodeset order, and within a node they follow the set's
        // iteration order of attributes.
        inferredList.setListData(inferences.toArray());
        transferButton.setEnabled(true);
    }


    private void onCount() {
        //zero out potentials lists
        localPotentialList.setListData(new Object[0]);
        relationalPotentialList.setListData(new Object[0]);
        inferredList.setListData(new Object[0]);
        transferButton.setEnabled(false);
        Graph hilite = (Graph)graphComboBox.getSelectedItem();
        Nodeset ns = hilite.getSourceNodeset();
        HashMap<String, Integer> counter = new HashMap<String, Integer>();
        // Local counting looks only at each node's own properties in the graph's source nodeset;
        // edges play no part.
        for (OrgNode n : ns.getNodes()) {
            // count attribute pairs
            for (int index1 = 0; index1 < localAttributeList.getMaxSelectionIndex(); index1++) {
                if (localAttributeList.isSelectedIndex(index1)) {
                    for (int index2 = index1 + 1; index2 <= localAttributeList.getMaxSelectionIndex(); index2++) {
                        if (localAttributeList.isSelectedIndex(index2)) {
                            String p1 = (String) localAttributeList.getModel().getElementAt(index1);
                            String p2 = (String) localAttributeList.getModel().getElementAt(index2);
                            // Nodes missing either property are skipped, so the counts cover only
                            // nodes where both values are known.
                            if (n.getProperty(p1) != null && n.getProperty(p2) != null) {
                                // A key such as "a='x', c='y'" counts how many nodes share that
                                // value combination.
                                String configuration = p1 + "='" + n.getPropertyValue(p1) + "', " + p2 + "='" + n.getPropertyValue(p2) + "'";
                                Integer count = counter.get(configuration);
                                if (count == null) {
                                    count = 0;
                                }
                                count++;
                                counter.put(configuration, count);
                            }
                        }
                    }
                }
            }
        }
        LinkedList potentialList = new LinkedList();
        // HashMap iteration order is used, so the displayed entries are not sorted.
        for (Map.Entry<String, Integer> e : counter.entrySet()) {
            potentialList.add(e.getKey() + " : " + e.getValue());
        }
        localPotentialList.setListData(potentialList.toArray());

        // count relational factors
        HashMap<String, Integer> relationalCounter = new HashMap();
        // Relational counting goes through each edge of the selected graph rather than each node.
        for (Edge l : hilite.getLinks()) {
            OrgNode sourceNode = l.getSourceNode();
            OrgNode targetNode = l.getTargetNode();
            // Both loops here start at 0, so every ordered pair is counted, including an attribute
            // paired with itself: selecting a and b yields (a,a), (a,b), (b,a) and (b,b).
            for (int index1 = 0; index1 <= relationalAttributeList.getMaxSelectionIndex(); index1++) {
                if (relationalAttributeList.isSelectedIndex(index1)) {
                    for (int index2 = 0; index2 <= relationalAttributeList.getMaxSelectionIndex(); index2++) {
                        if (relationalAttributeList.isSelectedIndex(index2)) {
                            String p1 = (String) relationalAttributeList.getModel().getElementAt(index1);
                            String p2 = (String) relationalAttributeList.getModel().getElementAt(index2);
                            // p1 is read on the edge's source and p2 on its target, so direction
                            // matters. An edge from a node with a='x' to one with b='y' adds to
                            // the key "a='x' -> b='y'".
                            if (sourceNode.getProperty(p1) != null && targetNode.getProperty(p2) != null) {
                                //TODO also output missing relational factors
                                String configuration = p1 + "='" + sourceNode.getPropertyValue(p1) + "' -> " + p2 + "='" + targetNode.getPropertyValue(p2) + "'";
                                Integer count = relationalCounter.get(configuration);
                                if (count == null) {
                                    count = 0;
                                }
                                count++;
                                relationalCounter.put(configuration, count);
                            }
                        }
                    }
                }
            }
        }
        LinkedList relationalPotentials = new LinkedList();
        for (Map.Entry<String, Integer> e : relationalCounter.entrySet()) {
            relationalPotentials.add(e.getKey() + " : " + e.getValue());
        }
        relationalPotentialList.setListData(relationalPotentials.toArray());
        // Inference becomes available only once counts exist for the current selection.
        inferButton.setEnabled(true);
    }


    private void onAttributeSelectionChanged() {
        //zero out potentials lists
        localPotentialList.setListData(new Object[0]);
        relationalPotentialList.setListData(new Object[0]);
        inferredList.setListData(new Object[0]);
        inferButton.setEnabled(false);
        transferButton.setEnabled(false);
        // Counting needs at least one selected attribute in either list; any selection change also
        // disables Infer and Transfer until Count runs again.
        countButton.setEnabled(!localAttributeList.isSelectionEmpty() || !relationalAttributeList.isSelectionEmpty());
    }

    private void onGraphSelected(Object selectedItem) {
        //zero out attribute lists
        localAttributeList.setListData(new Object[0]);
        relationalAttributeList.setListData(new Object[0]);
        localPotentialList.setListData(new Object[0]);
        relationalPotentialList.setListData(new Object[0]);
        inferredList.setListData(new Object[0]);
        countButton.setEnabled(false);
        inferButton.setEnabled(false);
        transferButton.setEnabled(false);

        // The reference comparison works because the placeholder item in the combo box is this
        // same constant object.
        if (selectedItem != GRAPH_SELECT) {
            Nodeset ns = ((Graph)selectedItem).getSourceNodeset();
            // The attribute names are collected from the property ids of all nodes. The HashSet
            // drops duplicates but gives no fixed order, and the same set fills both lists.
            HashSet<String> keys = new HashSet();
            for (OrgNode n : ns.getNodes()){
                for (IProperty prop : n.getProperties()){
                    keys.add(prop.getIdentity().getId());
                }
            }
            localAttributeList.setListData(keys.toArray());
            relationalAttributeList.setListData(keys.toArray());
        }
    }

    public PropagationDialog(VisualizerFrame frame, VisualizerController controller) {
        super(frame, controller.getPreferencesModel());
        // The controller must be assigned before initializeDialog, which reads the visible
        // meta-matrix from it.
        this.controller = controller;

        initializeDialog();
    }

    @Override
    protected void setDefaultBounds() {
        setBounds(50, 50, 700, 700);
    }

}
