/*
 * Builds a form with one block per node class of a meta-matrix: a count spinner (0 to 10000), plus
 * a name-prefix field and a link selector depending on the panel type chosen at construction.
 * populate must run before any getter, because it sets metaMatrix and rebuilds the three maps,
 * keyed by nodeset ID, that every getter reads. Link queries go to each nodeset's selector. If a
 * selector throws the not-sorted exception, the component ranks all nodes by degree, hands the
 * lists to every selector and retries once. NameCheckFocusListener rejects prefixes whose
 * generated IDs already exist.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.MinMaxPair;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

/**
 * Panel for choosing, per node class, how many nodes to add or remove in a
 * scenario and how new nodes are linked.
 */
public class NodeAndLinkSelectionComponent extends JPanel {
    /**
     * Panel type codes. IMPACT_ADDITION builds a prefix field and a link selector per nodeset,
     * REPLICATION_ADDITION builds only a link selector, and REPLICATION_REMOVAL builds only the
     * spinner.
     */
    public static final int IMPACT_ADDITION = 0;
    public static final int REPLICATION_REMOVAL = 1;
    public static final int REPLICATION_ADDITION = 2;
    /**
     * Joins prefix and index in generated node IDs, so prefix "agent" with count 2 gives "agent-0"
     * and "agent-1". The prefix heading and the name clash check both use this form.
     */
    public static final String NEW_NODE_SUFFIX_SEPERATOR = "-";

    private MetaMatrix metaMatrix;
    /**
     * numberToAddOrRemoveSpinnerMap gets an entry for every nodeset. The other two maps are filled
     * only in the modes that need them, so lookups in them can return null.
     */
    private HashMap<String, JSpinner> numberToAddOrRemoveSpinnerMap;
    private HashMap<String, ImmediateImpactLinkAdditionBase> nodesetLinkSelectorMap;
    private HashMap<String, JTextField> addedNodesNameMap;
    /**
     * These three stay null with the one-argument constructor. The dialog and panel go only to the
     * impact selector, and the window is the parent of the clash error dialog.
     */
    private JDialog selectorDialog = null;
    private JPanel selectorPanel = null;
    private Window parentWindow = null;

    private int bottomPanelType;


    public NodeAndLinkSelectionComponent(int bottomPanelType) {
        initialize(bottomPanelType);
    }

    public NodeAndLinkSelectionComponent(int bottomPanelType, Window parentWindow, JDialog selectorDialog, JPanel selectorPanel) {
        this.selectorDialog = selectorDialog;
        this.selectorPanel = selectorPanel;
        this.parentWindow = parentWindow;
        initialize(bottomPanelType);
    }

    /**
     * The maps are created once here; createControls clears and refills them on each populate
     * rather than replacing them.
     */
    private void initialize(int bottomPanelType) {
        numberToAddOrRemoveSpinnerMap = new HashMap<String, JSpinner>();
        addedNodesNameMap = new HashMap<String, JTextField>();
        nodesetLinkSelectorMap = new HashMap<String, ImmediateImpactLinkAdditionBase>();
        this.bottomPanelType = bottomPanelType;

    }

    /**
     * Layout is set before removeAll, and removeAll drops the rows of any earlier populate so
     * repeated calls don't stack blocks.
     */
    public void populate(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        this.removeAll();
        createControls();
        layoutControls();
    }

    /**
     * Builds two lists in descending degree order: all nodes, and the nodes of each nodeset. Every
     * nodeset's selector receives both lists. It is reached from the retry paths, which return
     * first in REPLICATION_REMOVAL, where no selectors exist.
     */
    public void rankCurrentNodesByDegree() {
        HashMap<String, TreeSet<OrgNode>> nodesetNodeDegreeListMap = new HashMap<String, TreeSet<OrgNode>>();
        for (String nodsetID : metaMatrix.getNodesetIds()) {
            // A set is created for every nodeset up front so the lookup by container ID below
            // always finds one.
            nodesetNodeDegreeListMap.put(nodsetID, new TreeSet<OrgNode>(new HighestDegreeComparator()));
        }
        TreeSet<OrgNode> ntl = new TreeSet<OrgNode>(new HighestDegreeComparator());
        for (OrgNode orgNode : metaMatrix.getAllNodesList()) {
            ntl.add(orgNode);
            // Each node goes into the global set and into the set of the nodeset that contains it.
            nodesetNodeDegreeListMap.get(orgNode.getContainer().getId()).add(orgNode);
        }
        ArrayList<OrgNode> nodeDegreeList = new ArrayList<OrgNode>(ntl);
        for (String nodeSetID : metaMatrix.getNodesetIds()) {
            nodesetLinkSelectorMap.get(nodeSetID).setHighestDegreeContainers(nodeDegreeList, new ArrayList<OrgNode>(nodesetNodeDegreeListMap.get(nodeSetID)));
        }
    }

    /**
     * Only positive counts are kept, so spinners {agent: 3, task: 0} give {agent=3}, and all zeros
     * give an empty map.
     */
    public Map<String, Integer> getNodesetMap() {
        Map<String, Integer> itemCountMap = new HashMap<String, Integer>();
        for (String nodesetId : numberToAddOrRemoveSpinnerMap.keySet()) {
            Integer count = (Integer) numberToAddOrRemoveSpinnerMap.get(nodesetId).getValue();
            if (count > 0)
                itemCountMap.put(nodesetId, count);
        }
        return itemCountMap;
    }

    private void createControls() {
        numberToAddOrRemoveSpinnerMap.clear();
        nodesetLinkSelectorMap.clear();
        addedNodesNameMap.clear();

        for (Nodeset nodeSetItem : metaMatrix.getNodesets()) {

            String currentNodesetID = nodeSetItem.getId();

            // One listener is shared by the spinner's text field and the prefix field, so the
            // clash check reruns when either loses focus.
            NameCheckFocusListener focusListener = new NameCheckFocusListener(currentNodesetID);

            JSpinner number;
            // Starts at 0, steps by 1, and allows at most 10000 nodes per class.
            int lowerBound = 0, maxValue = 10000;
            SpinnerModel spinnerModel =
                    new SpinnerNumberModel(lowerBound, lowerBound, maxValue, 1);
            number = new JSpinner(spinnerModel);
            number.setSize(10, 15);
            number.setMaximumSize(new Dimension(10, 15));
            ((JSpinner.DefaultEditor) number.getEditor()).getTextField().addFocusListener(focusListener);
            numberToAddOrRemoveSpinnerMap.put(currentNodesetID, number);
            // REPLICATION_REMOVAL matches no case, so it gets no link selector and no prefix
            // field.
            switch (this.bottomPanelType) {
                case IMPACT_ADDITION:
                    nodesetLinkSelectorMap.put(currentNodesetID, new ImmediateImpactLinkAdditionSelector(selectorDialog, selectorPanel, metaMatrix, currentNodesetID, nodeSetItem.getSize()));
                    addedNodesNameMap.put(currentNodesetID, createAddNodesNameTextField(focusListener));
                    break;
                case REPLICATION_ADDITION:
                    nodesetLinkSelectorMap.put(currentNodesetID, new ImmediateImpactReplicationLinkAdditionSelector(metaMatrix, currentNodesetID, nodeSetItem.getSize()));
                    break;
            }
        }
    }

    private JTextField createAddNodesNameTextField(NameCheckFocusListener fl) {
        JTextField andnt = new JTextField();

        andnt.addFocusListener(fl);
        andnt.setMaximumSize(new Dimension(125, 20));
        return WindowUtils.alignLeft(andnt);
    }

    private void layoutControls() {
        // Blocks are stacked vertically in the iteration order of the HashMap key set, which need
        // not match the meta-matrix's nodeset order.
        Box hw = new Box(BoxLayout.Y_AXIS);
        boolean firstETime = true;
        JLabel nodeSetTypeLabel;
        Set<String> nodeSetKeys = numberToAddOrRemoveSpinnerMap.keySet();
        for (String nodesetLabel : nodeSetKeys) {

            Box vb = new Box(BoxLayout.Y_AXIS);
            Box hb = new Box(BoxLayout.Y_AXIS);
            Box hs = new Box(BoxLayout.X_AXIS);
            String currentNodeSetLabel = nodesetLabel;
            // The bold HTML label shows the nodeset ID and its current node count.
            nodeSetTypeLabel = new JLabel("<html><b>" + currentNodeSetLabel + " (Size: " + metaMatrix.getNodeset(currentNodeSetLabel).getSize() + ")</b>");
            nodeSetTypeLabel.setMaximumSize(new Dimension(150, 20));
            hs.add(WindowUtils.alignLeft(nodeSetTypeLabel));
            hs.add(Box.createRigidArea(new Dimension(15, 5)));
            hs.add(WindowUtils.alignLeft(numberToAddOrRemoveSpinnerMap.get(currentNodeSetLabel)));
            hs.add(Box.createHorizontalGlue());
            hb.add(WindowUtils.alignLeft(hs));
            if (bottomPanelType == IMPACT_ADDITION) {
                Box ns = new Box(BoxLayout.X_AXIS);
                // Only the first node class gets the full explanation of the naming scheme
                if (firstETime) {
                    // With the separator "-", this reads "Prefix of new nodes (suffix is -0, -1,
                    // ...): ".
                    String addingNodeHeading = "Prefix of new nodes (suffix is " + NEW_NODE_SUFFIX_SEPERATOR + "0, " + NEW_NODE_SUFFIX_SEPERATOR + "1, ...): ";
                    ns.add(WindowUtils.alignLeft(addingNodeHeading));
                    firstETime = false;
                } else
                    ns.add(WindowUtils.alignLeft("Prefix:"));
                ns.add(addedNodesNameMap.get(nodesetLabel));
                hb.add(WindowUtils.alignLeft(ns));
            }

            // vb is a Box, which uses BoxLayout, so children appear in the order they are added
            // and the BorderLayout constraints don't position them.
            vb.add(hb, BorderLayout.NORTH);

            // Removal has no link selector, so a 10-pixel vertical spacer is added in its place.
            if (bottomPanelType != REPLICATION_REMOVAL)
                vb.add(nodesetLinkSelectorMap.get(nodesetLabel), BorderLayout.CENTER);
            else
                vb.add(Box.createRigidArea(new Dimension(0, 10)), BorderLayout.CENTER);

            hw.add((Component) vb);
        }
        hw.setAlignmentY(Component.TOP_ALIGNMENT);
        add(hw);
    }

    public List<Nodeset> getAllNodesets() {
        return metaMatrix.getNodesets();
    }

    /**
     * Uses the same positive-count filter as getNodesetMap, but returns Nodeset objects in the
     * meta-matrix's order.
     */
    public List<Nodeset> getNodesetsToUse() {
        List<Nodeset> nodesets = new ArrayList<Nodeset>();
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            if ((Integer) numberToAddOrRemoveSpinnerMap.get(nodeset.getId()).getValue() > 0)
                nodesets.add(nodeset);
        }
        return nodesets;
    }

    /**
     * Returns an empty map unless in IMPACT_ADDITION. Otherwise it has one entry per nodeset,
     * including those with a zero count, and the text may be empty.
     */
    public HashMap<String, String> getNodeAdditionPrefixesMap() {
        HashMap<String, String> prefixMap = new HashMap<String, String>();
        if (bottomPanelType != IMPACT_ADDITION)
            return prefixMap;
        else {
            for (String nodeSetID : metaMatrix.getNodesetIds()) {
                prefixMap.put(nodeSetID, addedNodesNameMap.get(nodeSetID).getText());
            }
            return prefixMap;
        }
    }


    /**
     * In removal mode it returns an empty list. If the selector reports unsorted degree lists, it
     * ranks and asks once more, and a second failure returns null.
     */
    public List<OrgNode> getNodesToLinkToForRankedMeasureMap(String nodeSetID) {
        if (bottomPanelType == REPLICATION_REMOVAL) {
            return new ArrayList<OrgNode>();
        }
        try {
            return nodesetLinkSelectorMap.get(nodeSetID).getNodesToLinkTo();
        } catch (ImmediateImactDegreeListNotSortedException e) {
            rankCurrentNodesByDegree();
            try {
                return nodesetLinkSelectorMap.get(nodeSetID).getNodesToLinkTo();
            } catch (ImmediateImactDegreeListNotSortedException e1) {
                return null;
            }
        }
    }

    /**
     * Passes the spinner's current count and the prefix field's text to the selector. It uses the
     * same rank-and-retry-once pattern, but a second failure returns an empty list instead of
     * null.
     */
    public List<OrgNode> getNodesandLinksForStochasticMeasureMap(String nodeSetID) {
        List linkMap = new ArrayList<OrgNode>();
        if (bottomPanelType == REPLICATION_REMOVAL) {
            return linkMap;
        }
        try {
            return nodesetLinkSelectorMap.get(nodeSetID).getStochasticMeasureNodes((Integer) numberToAddOrRemoveSpinnerMap.get(nodeSetID).getValue(), addedNodesNameMap.get(nodeSetID).getText());
        } catch (ImmediateImactDegreeListNotSortedException e) {
            rankCurrentNodesByDegree();
            try {
                return nodesetLinkSelectorMap.get(nodeSetID).getStochasticMeasureNodes((Integer) numberToAddOrRemoveSpinnerMap.get(nodeSetID).getValue(), addedNodesNameMap.get(nodeSetID).getText());
            } catch (ImmediateImactDegreeListNotSortedException e1) {
                return linkMap;
            }
        }
    }

    /**
     * Empty in removal mode; otherwise each nodeset maps to its selector's link network type.
     */
    public HashMap<String, String> getLinkNetworkTypesMap() {
        HashMap<String, String> typeMap = new HashMap<String, String>();
        if (bottomPanelType == REPLICATION_REMOVAL)
            return typeMap;
        else {
            for (String nodeSetID : metaMatrix.getNodesetIds()) {
                typeMap.put(nodeSetID, nodesetLinkSelectorMap.get(nodeSetID).getLinkNetworkType());
            }
            return typeMap;
        }
    }

    /**
     * Empty in removal mode; otherwise each nodeset maps to its selector's link addition type.
     */
    public HashMap<String, LinkAdditionType> getLinkAdditionTypesMap() {
        HashMap<String, LinkAdditionType> typeMap = new HashMap<String, LinkAdditionType>();
        if (bottomPanelType == REPLICATION_REMOVAL)
            return typeMap;
        else {
            for (String nodeSetID : metaMatrix.getNodesetIds()) {
                typeMap.put(nodeSetID, nodesetLinkSelectorMap.get(nodeSetID).getLinkAdditionType());
            }
            return typeMap;
        }
    }

    /**
     * Returns entries only in REPLICATION_ADDITION, one min/max pair per nodeset taken from its
     * selector.
     */
    public HashMap<String, MinMaxPair> getMinMaxLinksRangeForReplicationAddition() {
        HashMap<String, MinMaxPair> newLinkCountMap = new HashMap<String, MinMaxPair>();
        if (bottomPanelType != REPLICATION_ADDITION)
            return newLinkCountMap;
        else {
            for (String nodeSetID : metaMatrix.getNodesetIds()) {
                newLinkCountMap.put(nodeSetID, nodesetLinkSelectorMap.get(nodeSetID).getMinMaxLinkRange());
            }
            return newLinkCountMap;
        }
    }

    /**
     * Clears the prefix field if a node that would be created with it already exists.
     */
    class NameCheckFocusListener implements FocusListener {
        String nodesetID = null;

        public NameCheckFocusListener(String nodesetID) {
            this.nodesetID = nodesetID;
        }

        public void focusGained(FocusEvent focusEvent) {
        }

        /**
         * Checks every generated ID from prefix-0 to prefix-(count-1) against the nodeset's
         * existing IDs. For example, with prefix "a" and count 2, an existing node "a-1" shows an
         * error dialog and clears the field. It does nothing when the count is zero or when no
         * prefix field exists for this nodeset.
         */
        public void focusLost(FocusEvent focusEvent) {
            JTextField jtf = addedNodesNameMap.get(this.nodesetID);
            JSpinner numberSpinner = numberToAddOrRemoveSpinnerMap.get(this.nodesetID);

            if (jtf != null && numberSpinner != null) {
                String enteredPrefix = jtf.getText();
                int addNumber = (Integer) numberSpinner.getValue();

                if (addNumber == 0)
                    return;

                Nodeset currentNodeset = metaMatrix.getNodeset(this.nodesetID);

                for (OrgNode currentVertex : currentNodeset.getNodeList()) {
                    String nodeID = currentVertex.getId();
                    // startsWith is a quick filter before the exact comparison with each generated
                    // ID.
                    if (nodeID.startsWith(enteredPrefix)) {
                        for (int i = 0; i < addNumber; i++) {
                            if (nodeID.equals(enteredPrefix + NEW_NODE_SUFFIX_SEPERATOR + String.valueOf(i))) {
                                JOptionPane.showMessageDialog(parentWindow, "The node ID " + nodeID + " is already used. Please enter a different prefix.", "Node ID Exists", JOptionPane.ERROR_MESSAGE);
                                jtf.setText("");
                                // Returns after the first clash so only one dialog appears.
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Orders nodes by descending total degree, ties broken by node ID.
     */
    class HighestDegreeComparator implements Comparator<OrgNode> {
        public HighestDegreeComparator() {
        }

        /**
         * Degree is the incoming plus outgoing edge count. Subtracting the first node's degree
         * from the second's sorts in descending order, so degrees 5 and 3 give 3 - 5 = -2 and the
         * degree-5 node comes first. Ties fall back to ascending ID, so a TreeSet never merges
         * nodes with distinct IDs.
         */
        public int compare(OrgNode o1, OrgNode o2) {
            int connection1 = o1.getIncomingEdges().size() + o1.getOutgoingEdges().size();
            int connection2 = o2.getIncomingEdges().size() + o2.getOutgoingEdges().size();

            int compareResult = connection2 - connection1;

            if (compareResult == 0)
                return o1.getId().compareTo(o2.getId());

            return compareResult;
        }
    }

}
