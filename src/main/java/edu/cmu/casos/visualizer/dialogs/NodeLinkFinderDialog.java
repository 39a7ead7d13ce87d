/*
 * Builds a dialog for locating nodes of the current meta-matrix in the visualizer and for looking
 * up the links between two chosen nodes. Construction creates a NodeLocatorDialog and shows its
 * content pane, wrapped in a scroll pane, as the single "by Tree" tab. Building that tab pane also
 * builds a panel with two filterable node-title combo boxes and a link combo box. Choosing a title
 * resolves it to a drawn TGNode and stores it as node A or B. The link combo is then refilled with
 * the drawable edges joining the two nodes across the graphs of the meta-matrix.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer3d.org.wilmascope.gui.NodeLocatorDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class NodeLinkFinderDialog extends CasosDialog {
    private VisualizerFrame parentFrame;
    private VisualizerController controller;

    /**
     * Its content pane is embedded in the tree tab by createTreePane, so it must exist before the
     * tab pane is reset.
     */
    private NodeLocatorDialog subDialog;

    private FinderTabbedPane tabbedPane;

    /**
     * Each box lists every distinct node title in sorted order, and a selection triggers the
     * lookup of node A or B.
     */
    private FilterComboBox<String> nodeTitleA;
    private FilterComboBox<String> nodeTitleB;

    /**
     * Hold the last status text written to the matching label; they start as blank spaces until
     * the first selection.
     */
    private String statusA = "    ";
    private String statusB = "    ";

    private JLabel nodeStatusA;
    private JLabel nodeStatusB;

    /**
     * Created in createIDHelper, so it is null until the ID panel is built; updateLinkComboBox
     * fills it with the edges between node A and node B.
     */
    private JComboBox linkCombo;

    /**
     * Null until a selected title resolves to a drawn node, and reset to null when a title matches
     * none; findLinks returns an empty list while either is null.
     */
    private TGNode nodeA = null;
    private TGNode nodeB = null;

    /**
     * Class constructor.
     *
     * @param parentFrame  parent
     * @param prefs        preferences model
     * @param controller   controller
     */
    public NodeLinkFinderDialog(VisualizerFrame parentFrame,
                                    PreferencesModel prefs,
                                    VisualizerController controller) {
        super(parentFrame, false, prefs);
        this.parentFrame = parentFrame;
        this.controller = parentFrame.getController();

        setTitle("Node Locator");

        // Runs only after the controller field is set, because building the sub-dialog and the
        // node lists reads from it.
        initialize();
    }

    private void initialize() {
        subDialog = new NodeLocatorDialog(parentFrame, controller.getPreferencesModel(), controller);
        // The sub-dialog is created and reset before the tab pane because FinderTabbedPane.reset
        // calls createTreePane, which reads subDialog's content pane; the reverse order would
        // dereference a null field.
        subDialog.reset(controller);
        tabbedPane = new FinderTabbedPane();
        tabbedPane.reset();

        add(tabbedPane);
    }

    @Override
    protected void setDefaultBounds() {
        // Default placement is 120 by 130 from the origin, 300 pixels wide and 500 tall.
        setBounds(120, 130, 300, 500);
    }

    protected JScrollPane createTreePane() {
        // Wrapping the sub-dialog's content pane lets the tree view scroll; both scroll bars
        // appear only when needed, and the empty border removes the scroll pane's frame.
        JScrollPane treeScrollPan = WindowUtils.alignLeft(new JScrollPane(subDialog.getContentPane()));
        treeScrollPan.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        treeScrollPan.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        treeScrollPan.setBorder(new EmptyBorder(0, 0, 0, 0));

        return treeScrollPan;
    }

    private List<TGEdge> findLinks(OrgNode nodeA, OrgNode nodeB) {
        return new ArrayList<TGEdge>();
    }

    /**
     * Scans all drawn nodes in order, compares titles ignoring case, and returns the first match,
     * so typing "alice" finds a node titled "Alice". It returns null when nothing matches,
     * including for a null title, since equalsIgnoreCase(null) is false.
     */
    private TGNode getNode(String title) {
        for(TGNode tgNode : controller.getAllNodesAsList()) {
            if(tgNode.getOrgNode().getTitle().equalsIgnoreCase(title)) {
                return tgNode;
            }
        }

        return null;
    }

    /**
     * Setting either node recomputes the link list at once, so the link combo always reflects the
     * current pair.
     */
    private void setNodeA(TGNode node) {
        nodeA = node;

        updateLinkComboBox();
    }

    private void setNodeB(TGNode node) {
        nodeB = node;

        updateLinkComboBox();
    }

    /**
     * linkCombo must already exist here; this is safe because setNodeA and setNodeB are called
     * only from listeners created after linkCombo in createIDHelper.
     */
    private void updateLinkComboBox() {
        List linkList = findLinks();
        ComboBoxUtils.populate(linkCombo, linkList);
    }

    /**
     * Asks each graph of the current meta-matrix for its link from node A to node B and maps every
     * non-null edge to its drawable TGEdge. This yields at most one edge per graph; for example,
     * three graphs with a link in two of them give a two-element list.
     */
    private List<TGEdge> findLinks() {
        List<TGEdge> links = new ArrayList<TGEdge>();

        // With either node unset the result is empty, which leaves the link combo with nothing to
        // choose.
        if(!(nodeA != null && nodeB != null)) {
            return links;
        }

        OrgNode orgNodeA = nodeA.getOrgNode();
        OrgNode orgNodeB = nodeB.getOrgNode();
        for(Graph graph : controller.getCurrentMetaMatrix().getGraphs()) {
            Edge edge = graph.getLink(orgNodeA, orgNodeB);
            if(edge != null) {
                TGEdge tgEdge = controller.getDrawableEdge(edge);
                links.add(tgEdge);
            }
        }

        return links;

    }

    private JPanel createIDHelper() {

        JPanel pan = new JPanel();
        linkCombo = new JComboBox();

        // The TreeSet sorts titles and drops duplicates, so two nodes sharing a title appear once
        // and getNode resolves that title to whichever drawn node it meets first.
        TreeSet<String> sortedNodeTitles = new TreeSet<String>();
        for(OrgNode node : controller.getCurrentMetaMatrix().getAllNodes()) {
            sortedNodeTitles.add(node.getTitle());
        }

        List<String> elems = new ArrayList<String>();
        elems.addAll(sortedNodeTitles);

        nodeStatusA = new JLabel("Status: Node not found.");

        nodeTitleA = new FilterComboBox<String>();
        nodeTitleA.setStrict(false);
        nodeTitleA.addItems(elems);
        nodeTitleA.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Each action re-resolves the current text, so typed titles as well as picked ones
                // are checked against the drawn nodes.
                String nodeTitle = nodeTitleA.getSelectedItem();
                TGNode node = getNode(nodeTitle);
                if(node == null)
                    statusA = "Status: Node does not exist.";
                else
                    statusA = "Status: Node found.";
                nodeStatusA.setText(statusA);
                // Called after the label update; a null node clears node A and so empties the link
                // list.
                setNodeA(node);
            }
        });
        // The listener is attached first so that this initial selection can run it. This needs at
        // least one node, because TreeSet.first() throws NoSuchElementException on an empty set,
        // so it is skipped when there are no nodes.
        if(!sortedNodeTitles.isEmpty())
            nodeTitleA.setSelectedItem(sortedNodeTitles.first());

        nodeStatusB = new JLabel("Status: Node not found.");

        nodeTitleB = new FilterComboBox<String>();
        nodeTitleB.setStrict(false);
        nodeTitleB.addItems(elems);
        nodeTitleB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                String nodeTitle = nodeTitleB.getSelectedItem();
                TGNode node = getNode(nodeTitle);
                if(node == null)
                    statusB = "Status: Node does not exist.";
                else
                    statusB = "Status: Node found.";
                nodeStatusB.setText(statusB);
                setNodeB(node);
            }
        });
        // B also starts on the first title, so initially both selections name the same node and
        // the first link search is from that node to itself.
        if(!sortedNodeTitles.isEmpty())
            nodeTitleB.setSelectedItem(sortedNodeTitles.first());

        // Panels A, B and C share one layout: the combo box sits at the top left, a disabled blank
        // button starts 10 pixels to its right and stretches to the right edge, and the status
        // label sits 5 pixels below the combo.
        JPanel panA = new JPanel();
        TitledBorder border = new TitledBorder("Node A");
        panA.setBorder(border);
        JButton deriventWarning = new JButton("     ");
        deriventWarning.setEnabled(false);
        panA.add(nodeTitleA);
        panA.add(deriventWarning);
        panA.add(nodeStatusA);

        SpringLayout panALayout = new SpringLayout();
        panALayout.putConstraint(SpringLayout.NORTH, nodeTitleA, 2, SpringLayout.NORTH, panA);
        panALayout.putConstraint(SpringLayout.WEST, nodeTitleA, 2, SpringLayout.WEST, panA);
        // Anchoring the east edge 150 pixels from the combo's own west edge fixes its width at 150
        // pixels, where the link combo gets 200.
        panALayout.putConstraint(SpringLayout.EAST, nodeTitleA, 150, SpringLayout.WEST, nodeTitleA);
        panALayout.putConstraint(SpringLayout.NORTH, deriventWarning, 2, SpringLayout.NORTH, panA);
        panALayout.putConstraint(SpringLayout.WEST, deriventWarning, 10, SpringLayout.EAST, nodeTitleA);
        panALayout.putConstraint(SpringLayout.EAST, deriventWarning, -2, SpringLayout.EAST, panA);
        panALayout.putConstraint(SpringLayout.NORTH, nodeStatusA, 5, SpringLayout.SOUTH, nodeTitleA);
        panALayout.putConstraint(SpringLayout.WEST, nodeStatusA, 2, SpringLayout.WEST, panA);
        panALayout.putConstraint(SpringLayout.EAST, nodeStatusA, -2, SpringLayout.EAST, panA);
        panA.setLayout(panALayout);

        JPanel panB = new JPanel();
        border = new TitledBorder("Node B");
        panB.setBorder(border);
        deriventWarning = new JButton("     ");
        deriventWarning.setEnabled(false);
        panB.add(nodeTitleB);
        panB.add(deriventWarning);
        panB.add(nodeStatusB);

        SpringLayout panBLayout = new SpringLayout();
        panBLayout.putConstraint(SpringLayout.NORTH, nodeTitleB, 2, SpringLayout.NORTH, panB);
        panBLayout.putConstraint(SpringLayout.WEST, nodeTitleB, 2, SpringLayout.WEST, panB);
        panBLayout.putConstraint(SpringLayout.EAST, nodeTitleB, 150, SpringLayout.WEST, nodeTitleB);
        panBLayout.putConstraint(SpringLayout.NORTH, deriventWarning, 2, SpringLayout.NORTH, panB);
        panBLayout.putConstraint(SpringLayout.WEST, deriventWarning, 10, SpringLayout.EAST, nodeTitleB);
        panBLayout.putConstraint(SpringLayout.EAST, deriventWarning, -2, SpringLayout.EAST, panB);
        panBLayout.putConstraint(SpringLayout.NORTH, nodeStatusB, 5, SpringLayout.SOUTH, nodeTitleB);
        panBLayout.putConstraint(SpringLayout.WEST, nodeStatusB, 2, SpringLayout.WEST, panB);
        panBLayout.putConstraint(SpringLayout.EAST, nodeStatusB, -2, SpringLayout.EAST, panB);
        panB.setLayout(panBLayout);

        JPanel panC = new JPanel();
        border = new TitledBorder("Links");
        panC.setBorder(border);
        deriventWarning = new JButton("     ");
        deriventWarning.setEnabled(false);
        // This label keeps its initial text, since nothing in this class updates it.
        JLabel panCStatus = new JLabel("Status: No Links Found.");
        panC.add(linkCombo);
        panC.add(deriventWarning);
        panC.add(panCStatus);

        SpringLayout panCLayout = new SpringLayout();
        panCLayout.putConstraint(SpringLayout.NORTH, linkCombo, 2, SpringLayout.NORTH, panC);
        panCLayout.putConstraint(SpringLayout.WEST, linkCombo, 2, SpringLayout.WEST, panC);
        panCLayout.putConstraint(SpringLayout.EAST, linkCombo, 200, SpringLayout.WEST, linkCombo);
        panCLayout.putConstraint(SpringLayout.NORTH, deriventWarning, 2, SpringLayout.NORTH, panC);
        panCLayout.putConstraint(SpringLayout.WEST, deriventWarning, 10, SpringLayout.EAST, linkCombo);
        panCLayout.putConstraint(SpringLayout.EAST, deriventWarning, -2, SpringLayout.EAST, panC);
        panCLayout.putConstraint(SpringLayout.NORTH, panCStatus, 5, SpringLayout.SOUTH, linkCombo);
        panCLayout.putConstraint(SpringLayout.WEST, panCStatus, 2, SpringLayout.WEST, panC);
        panCLayout.putConstraint(SpringLayout.EAST, panCStatus, -2, SpringLayout.EAST, panC);
        panC.setLayout(panCLayout);

        pan.add(panA);
        pan.add(panB);
        pan.add(panC);

        // Stacks A, B and C vertically with 5-pixel insets and gaps; each south edge is 75 pixels
        // below its north edge, giving every panel a fixed height of 75.
        SpringLayout layout = new SpringLayout();
        layout.putConstraint(SpringLayout.NORTH, panA, 5, SpringLayout.NORTH, pan);
        layout.putConstraint(SpringLayout.WEST, panA, 5, SpringLayout.WEST, pan);
        layout.putConstraint(SpringLayout.EAST, panA, -5, SpringLayout.EAST, pan);
        layout.putConstraint(SpringLayout.SOUTH, panA, 75, SpringLayout.NORTH, panA);
        layout.putConstraint(SpringLayout.NORTH, panB, 5, SpringLayout.SOUTH, panA);
        layout.putConstraint(SpringLayout.WEST, panB, 5, SpringLayout.WEST, pan);
        layout.putConstraint(SpringLayout.EAST, panB, -5, SpringLayout.EAST, pan);
        layout.putConstraint(SpringLayout.SOUTH, panB, 75, SpringLayout.NORTH, panB);
        layout.putConstraint(SpringLayout.NORTH, panC, 5, SpringLayout.SOUTH, panB);
        layout.putConstraint(SpringLayout.WEST, panC, 5, SpringLayout.WEST, pan);
        layout.putConstraint(SpringLayout.EAST, panC, -5, SpringLayout.EAST, pan);
        layout.putConstraint(SpringLayout.SOUTH, panC, 75, SpringLayout.NORTH, panC);
        pan.setLayout(layout);

        return pan;
    }

    protected JScrollPane createIDPane() {
        // Building the panel also creates the combo boxes and runs their initial selections, which
        // set node A and node B.
        JPanel pan = createIDHelper();
        JScrollPane idScrollPan = WindowUtils.alignLeft(new JScrollPane(pan));
        idScrollPan.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        idScrollPan.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        idScrollPan.setBorder(new EmptyBorder(0, 0, 0, 0));

        return idScrollPan;
    }

    /**
     * Inner class, so reset can call the outer dialog's pane builders, which read the sub-dialog
     * and the controller.
     */
    private class FinderTabbedPane extends JTabbedPane {

        /**
         * Remove current tree settings, if any, and create and set a new tree component.
         *
         */
        public void reset() {
            // Clearing first lets reset run more than once without stacking duplicate tabs.
            removeAll();

            JScrollPane treePan = createTreePane();
            // The ID pane is built (which sets up the node and link combo boxes) but is not shown as a tab.
            createIDPane();
            addTab("by Tree", treePan);
        }
    }
}
