/*
 * Provides a scene filter that keeps only the nodes and links that form a chosen kind of motif,
 * optionally only the motifs that touch nodes the user picked. getPanel builds the controls once:
 * a motif combo, a nodeset combo that refills the node picker, and a checkbox list backed by
 * NodeListModel that holds the picked nodes. applyFilter reads the motif choice and the picked
 * nodes, finds motifs in one network and maps the surviving nodes and links into another by their
 * ids. getPanel must run before applyFilter, getFilterString or updateMetaNetwork, because those
 * methods use controls that it creates.
 */
package edu.cmu.casos.visualizer.dialogs;

import com.jidesoft.swing.CheckBoxList;

import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.Motifs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

public class SceneSelectorMotifsFilter extends SceneSelectorFilter {

    private JComboBox motifsCombo;
    private CheckBoxList checkBoxList;
    /**
     * Created together with the object so the constructor can bind the checkbox list to it; it
     * holds the picked nodes.
     */
    private NodeListModel model = new NodeListModel();
    private JPanel myPanel;
    private FilterComboBox nodeTitle;
    private JComboBox comboBoxA;
    private ActionListener comboListener;

    public SceneSelectorMotifsFilter(MetaMatrix metaMatrix){
        super(metaMatrix);

        checkBoxList = new CheckBoxList(model);
        checkBoxList.setLayoutOrientation(CheckBoxList.VERTICAL);
        // Gives the list the default panel background so it blends into the panel.
        checkBoxList.setBackground(new JPanel().getBackground());
    }

    /**
     * Builds the panel lazily and caches it, so later calls return the same panel and the
     * listeners are wired only once.
     */
    public JPanel getPanel() {
        if(myPanel != null){
            return myPanel;
        }

        myPanel = new JPanel();

        // The first entry, "All Nodesets", is a sentinel that the combo listener matches by its
        // text to list every node.
        List nodesetNames = new ArrayList<String>();
        nodesetNames.add("All Nodesets");
        nodesetNames.addAll(currentMeta.getNodesetIds());
        comboBoxA = new JComboBox(nodesetNames.toArray());

        nodeTitle = new FilterComboBox();
        nodeTitle.setStrict(true);
        TreeSet<SceneSelectorFilter.ComboEntry> titles = getTitles(currentMeta);
        nodeTitle.addItems(titles);
        motifsCombo = new JComboBox(Motif.values());


        // Kept in a field so updateMetaNetwork can detach and reattach it while it rebuilds the
        // nodeset combo.
        comboListener= new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String value = ((JComboBox) e.getSource()).getSelectedItem().toString();
                nodeTitle.removeAllItems();
                TreeSet<SceneSelectorFilter.ComboEntry> titles;

                // The match ignores case, so a nodeset whose id equals the sentinel text in any
                // case also lists every node instead of only its own nodes.
                if(value.equalsIgnoreCase("All Nodesets")){
                    titles = getTitles(currentMeta);
                } else {
                    Nodeset nodesetToGetItemsFor = currentMeta.getNodeset(value);
                    titles = getTitles(nodesetToGetItemsFor);
                }

                nodeTitle.addItems(titles);
            }
        };

        comboBoxA.addActionListener(comboListener);

        JButton addNode = new JButton("Add Node");
        addNode.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The picker is strict, so its selection is taken to be a ComboEntry. addElement
                // ignores a node that is already in the list.
                SceneSelectorFilter.ComboEntry entry = (SceneSelectorFilter.ComboEntry) nodeTitle.getSelectedItem();
                model.addElement(entry.node);
            }
        });

        JButton removeSelected = new JButton("Remove Selected");
        removeSelected.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                // The selected values are the ListEntry objects returned by the model's
                // getElementAt, and removeTheseElement matches them by identity.
                Object[] selectedValues = checkBoxList.getCheckBoxListSelectedValues();
                model.removeTheseElement(selectedValues);
                checkBoxList.selectNone();
            }
        });

        JButton removeAll = new JButton("Remove All");
        removeAll.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                model.removeAllElements();
                checkBoxList.selectNone();
            }
        });

        // Assigned to the inherited field so setParentDialog can attach the delete action to it.
        removeFilterButton = new JButton("Delete Filter");

        JScrollPane listScroller = new JScrollPane(checkBoxList);

        myPanel.add(motifsCombo);
        myPanel.add(comboBoxA);
        myPanel.add(nodeTitle);
        myPanel.add(addNode);
        myPanel.add(listScroller);
        myPanel.add(removeSelected);
        myPanel.add(removeAll);
        myPanel.add(removeFilterButton);

        // The motif combo spans the top row. The nodeset combo, the node picker and Add Node share
        // the next row, with the picker stretched between them. The list sits below at a fixed
        // height, the remove buttons go under it, and Delete Filter is pinned to the bottom-right
        // corner.
        SpringLayout layout = new SpringLayout();
        myPanel.setLayout(layout);

        layout.putConstraint(SpringLayout.NORTH, motifsCombo, 2, SpringLayout.NORTH, myPanel);
        layout.putConstraint(SpringLayout.WEST, motifsCombo, 2, SpringLayout.WEST, myPanel);
        layout.putConstraint(SpringLayout.EAST, motifsCombo, -2, SpringLayout.EAST, myPanel);

        layout.putConstraint(SpringLayout.NORTH, comboBoxA, 5, SpringLayout.SOUTH, motifsCombo);
        layout.putConstraint(SpringLayout.WEST, comboBoxA, 2, SpringLayout.WEST, myPanel);

        layout.putConstraint(SpringLayout.NORTH, addNode, 5, SpringLayout.SOUTH, motifsCombo);
        layout.putConstraint(SpringLayout.EAST, addNode, -2, SpringLayout.EAST, myPanel);

        layout.putConstraint(SpringLayout.NORTH, nodeTitle, 5, SpringLayout.SOUTH, motifsCombo);
        layout.putConstraint(SpringLayout.SOUTH, nodeTitle, 0, SpringLayout.SOUTH, comboBoxA);
        layout.putConstraint(SpringLayout.WEST, nodeTitle, 2, SpringLayout.EAST, comboBoxA);
        layout.putConstraint(SpringLayout.EAST, nodeTitle, -2, SpringLayout.WEST, addNode);

        layout.putConstraint(SpringLayout.NORTH, listScroller, 4, SpringLayout.SOUTH, nodeTitle);
        // Ties the list's bottom edge to its own top plus 100, which fixes its height whatever it
        // holds.
        layout.putConstraint(SpringLayout.SOUTH, listScroller, 100, SpringLayout.NORTH, listScroller);
        layout.putConstraint(SpringLayout.WEST, listScroller, 2, SpringLayout.WEST, myPanel);
        layout.putConstraint(SpringLayout.EAST, listScroller, -2, SpringLayout.EAST, myPanel);

        layout.putConstraint(SpringLayout.NORTH, removeSelected, 2, SpringLayout.SOUTH, listScroller);
        layout.putConstraint(SpringLayout.WEST, removeSelected, 2, SpringLayout.WEST, myPanel);

        layout.putConstraint(SpringLayout.NORTH, removeAll, 2, SpringLayout.SOUTH, listScroller);
        layout.putConstraint(SpringLayout.EAST, removeAll, -2, SpringLayout.EAST, myPanel);

        layout.putConstraint(SpringLayout.EAST, removeFilterButton, -2, SpringLayout.EAST, myPanel);
        layout.putConstraint(SpringLayout.SOUTH, removeFilterButton, -2, SpringLayout.SOUTH, myPanel);


        myPanel.setMinimumSize(new Dimension(400,250));
        // The preferred size equals the minimum size, 400 by 250.
        myPanel.setPreferredSize(myPanel.getMinimumSize());
        myPanel.setBorder(new TitledBorder("Filter: Motifs"));

        return myPanel;
    }

    /**
     * Tests every ordered pair of the motif's nodes, including each node with itself, so links in
     * both directions and self-links are collected. A 3-node motif makes 9 getEdge calls, and any
     * pair for which getEdge returns null is skipped.
     */
    private List<Edge> getValidLinks(MetaMatrix in, OrgNode[] nodes) {
        List<Edge> list = new ArrayList<Edge>();

        for(int i=0;i<nodes.length;i++){
            OrgNode node1 = nodes[i];
            for(int j=0;j<nodes.length;j++){
                Edge link = in.getEdge(node1, nodes[j]);
                if(link != null){
                    list.add(link);
                }
            }
        }

        return list;
    }

    /**
     * Finds motifs in withRespectTo but builds the result from affected, carrying nodes and links
     * across by container id and member ids.
     */
    public MetaMatrix applyFilter(MetaMatrix affected, MetaMatrix withRespectTo) {
        List<OrgNode> requiredNodes = model.getNodes();

        Motif selectedMotif = (Motif) motifsCombo.getSelectedItem();
        // Results are grouped under integer keys. The keys are not used here; every list is
        // scanned.
        Map<Integer, List<OrgNode[]>> motifs = selectedMotif.getMotifs(withRespectTo);

        // Sets, so a node or link shared by several kept motifs is added only once.
        Set<OrgNode> nodesToKeep = new HashSet<OrgNode>();
        Set<Edge> linksToKeep = new HashSet<Edge>();

        for (Map.Entry<Integer, List<OrgNode[]>> nlist : motifs.entrySet()) {
            List<OrgNode[]> list = nlist.getValue();

            for(OrgNode[] n : list){

                boolean keep_node = false;

                // With picked nodes, a motif is kept if any of its nodes is picked. For example,
                // picks {A} keep the triad [A,B,C] and drop [D,E,F]. With no picks, every motif is
                // kept. The contains check uses OrgNode equality, and the picked nodes come from
                // currentMeta.
                if(requiredNodes.size() > 0){
                    for(int i=0;i<n.length;i++){
                        if(requiredNodes.contains(n[i])){
                            keep_node = true;
                        }
                    }
                } else {
                    keep_node = true;
                }


                if(keep_node){
                    nodesToKeep.addAll(Arrays.asList(n));
                    List<Edge> valid = getValidLinks(withRespectTo, n);
                    linksToKeep.addAll(valid);
                }
            }
        }

        List<OrgNode> nodesThatStay = new ArrayList<OrgNode>();
        List<Edge> linksThatStay = new ArrayList<Edge>();

        for(OrgNode n : nodesToKeep){
            // Looks up the node with the same nodeset id and node id in affected, so affected must
            // contain those nodesets.
            nodesThatStay.add(affected.getNodeClass(n.getContainer().getId()).getNode(n.getId()));
        }

        for(Edge l : linksToKeep){
            // In the same way, each link is looked up in affected by its graph id and its endpoint
            // ids.
            linksThatStay.add(affected.getGraph(l.getContainer().getId()).getLink(l.getSourceId(), l.getTargetId()));
        }

        return MetaMatrix.getSubMatrix(affected, nodesThatStay, linksThatStay);
    }

    /**
     * Needs getPanel to have run first, because comboBoxA is built there.
     */
    public void updateMetaNetwork(MetaMatrix currentMeta) {
		this.currentMeta = currentMeta;

		//Update the node class/nodeset drop down
		comboBoxA.removeActionListener(comboListener);

		List nodesetNames = new ArrayList<String>();
		nodesetNames.add("All Nodesets");
		nodesetNames.addAll(this.currentMeta.getNodesetIds());

		comboBoxA.removeAllItems();
		for (Object o : nodesetNames)
			comboBoxA.addItem(o);

		comboBoxA.addActionListener(comboListener);
		// Fires the reattached listener, which refills the node picker with every node of the new
		// network.
		comboBoxA.setSelectedIndex(0);

		//Remove all selected nodes as well
		model.removeAllElements();
	}

    /**
     * Standalone harness that shows the panel in a frame. If the file fails to load, the stack
     * trace is printed and an empty MetaMatrix is used.
     */
    public static void main(String[] args){
        String filename = "C:\\Documents and Settings\\sampleuser\\Desktop\\ORA - Sample Data\\ult_spider_man.xml";
        MetaMatrix metaMatrix = new MetaMatrix();
        try{
            metaMatrix = MetaMatrixFactory.readFile(filename);
        }catch(Exception e){
            e.printStackTrace();
        }

        SceneSelectorMotifsFilter m = new SceneSelectorMotifsFilter(metaMatrix);
        JFrame test = new JFrame();
        test.setLayout(new BorderLayout());
        test.add(m.getPanel(), BorderLayout.CENTER);
        test.setSize(500, 500);
        test.setVisible(true);
        test.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public String getFilterString() {
        Motif cur = (Motif) motifsCombo.getSelectedItem();
        // For example, "Triads filter with 2 selected nodes".
        return cur.toString() + " filter with " + model.getNodes().size() + " selected nodes";
    }

    /**
     * Keeps its entries in its own list and overrides getSize and getElementAt, so
     * DefaultListModel's built-in storage is never filled. Every change fires contentsChanged over
     * the whole range.
     */
    private class NodeListModel extends DefaultListModel {
        private final List<ListEntry> items = new ArrayList<ListEntry>();

        public NodeListModel(){
            super();
        }

        public List<OrgNode> getNodes(){
            List<OrgNode> list = new ArrayList<OrgNode>();
            for(ListEntry e : items){
                list.add(e.node);
            }

            return list;
        }

        public Object getElementAt(int i) {
            // An index at or past the end yields null instead of throwing.
            if(i < items.size()){
                return items.get(i);
            }

            return null;
        }

        public int getSize() {
            return items.size();
        }

        private boolean doesListContain(OrgNode node){
            for(ListEntry entry : items){
                // Duplicates are detected by reference identity, not by equals.
                if(entry.node == node)
                    return true;
            }

            return false;
        }

        public void addElement(Object o){
            // An argument that is not an OrgNode adds nothing but still fires a change event.
            if(o instanceof OrgNode){
                OrgNode node = (OrgNode)o;
                if(doesListContain(node))
                    return;

                items.add(new ListEntry(node));
            }

            fireContentsChanged(this, 0, getSize());
        }

        public void removeAllElements(){
            items.clear();

            fireContentsChanged(this, 0, getSize());
        }

        public void removeTheseElement(Object[] elements){
            List<Object> list = new ArrayList<Object>();
            for(int i=0;i<elements.length;i++){
                Object o = elements[i];
                list.add(o);
            }

            for(Object n : list){
                // Removes the first entry equal to each value, and ListEntry equality is identity.
                // Values that are not in the list are ignored.
                items.remove(n);
            }

            fireContentsChanged(this, 0, getSize());
        }
    }

    /**
     * Wraps a node for display. It does not override equals, so entries compare by identity.
     */
    private class ListEntry{

        public OrgNode node;

        public ListEntry(OrgNode node){
            this.node = node;
        }

        public String toString(){
            return node.toString();
        }
    }

    /**
     * Each constant supplies its combo label through toString and delegates to a Motifs helper
     * with fixed arguments. The result maps integer keys to lists of node arrays, and each array
     * is one motif instance.
     */
    protected enum Motif{
        Triads{
            public String toString() {
                return "Triads";
            }

            public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix metaMatrix) {
                return Motifs.getTriads(metaMatrix);
            }
        },

        Cycles{
            public String toString() {
                return "Cycles";
            }

            public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix metaMatrix) {
                return Motifs.getCycles(metaMatrix, 10);
            }
        },

        LongChains{
            public String toString() {
                return "Long Chains";
            }

            public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix metaMatrix) {
                return Motifs.getChains(metaMatrix, 99);
            }
        },

        Stars{
            public String toString() {
                return "Stars";
            }

            public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix metaMatrix) {
                return Motifs.getStars(metaMatrix, 3, 99);
            }
        },

        AllToAllCliques{
            public String toString() {
                return "All to All Cliques";
            }

            public Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix metaMatrix) {
                return Motifs.getCliques(metaMatrix, 99);
            }
        };

        public abstract String toString();

        public abstract Map<Integer, List<OrgNode[]>> getMotifs(MetaMatrix metaMatrix);
    }
}
