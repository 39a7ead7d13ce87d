/*
 * A non-modal Swing dialog adds one node to the visualizer's current meta-matrix, optionally with
 * attributes and links to existing nodes. The user enters a node ID and picks or types a node
 * class, and queues attribute ID/value pairs with Add. Two node selectors pick the nodes that link
 * to and from the new node, and a third tab sets a network and weight for each selected link.
 * Create Node runs create(), which reuses or creates the node class, creates the node, applies the
 * queued attributes, then finds or creates graphs and adds edges, and finally reloads the combo
 * box lists from the meta-matrix. The queued attributes and the two per-node LinkInfo maps are
 * shared between the Add button, the third tab and create(), and they persist until Clear Input
 * replaces them.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetItem;
import edu.cmu.casos.Utils.CasosDialog;
import edu.cmu.casos.Utils.PreferencesModel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.keyset.KeySetVisualizerController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Holds the dialog's widgets and pending input; nothing is written to the meta-matrix until
 * create() runs.
 */
public class AddNodeSpecialDialog extends CasosDialog {

    private final VisualizerController controller;
    private final PreferencesModel model;

    /**
     * The placeholder strings are always the first and last entries of their combo boxes, and they
     * are compared against selections to tell "nothing chosen" or "new entry" apart from real IDs.
     */
    private final String selectANodeset = "<Select a Node Class>";
    private final String enterNewNodeset = "<Enter new Node Class ID>";
    private final String selectANodesetType = "<Select a Node Class Type>";
    private final String selectAnAttribute = "<Select an Attribute ID>";
    private final String enterNewAttribute = "<Enter new Attribute ID>";
    private final String selectAnAttributeType = "<Select an Attribute Type>";
    private final String enterNewNetwork = "<Enter new Network ID>";
    /**
     * Editable, so any typed text that is not in nodesetIDs is treated as the ID of a new node
     * class.
     */
    private JComboBox nodesetID;
    private JComboBox nodesetType;
    private LabeledComponent<JTextField> nodeID;
    private JComboBox attributeID;
    private JComboBox attributeType;
    private LabeledComponent<JTextField> attributeValue;
    /**
     * Attributes queued by the Add button; they are applied to the node only in create(), and
     * their IDs are unique ignoring case.
     */
    private List<TemporaryAttribute> tempAttributes;

    private final Box bigBox = Box.createVerticalBox();
    /**
     * The first two panels each wrap one node selector; assignNetworkPanel is rebuilt by
     * updateNetworks() whenever the third tab is selected.
     */
    private JPanel linksToPanel, linksFromPanel, assignNetworkPanel;
    private NodeTabbedPane tabbedPane;

    /**
     * Selector A chooses sources of links into the new node, and selector B chooses targets of
     * links out of it.
     */
    private KeySetVisualizerController keySetControllerA, keySetControllerB;
    private NodeSelectorTabbedComponent nodeSelectorA, nodeSelectorB;
    /**
     * Keyed by selected node, these keep each row's weight field, so a typed weight survives
     * rebuilds of the third tab; a node with no entry gets weight "1.0" and a default graph in
     * create().
     */
    private HashMap<OrgNode, LinkInfo> nodesToThis = new HashMap<OrgNode, LinkInfo>(), nodesFromThis = new HashMap<OrgNode, LinkInfo>();
    /**
     * Null until update() first runs; update() creates it, which is why setupBoxC calls update()
     * before adding the label.
     */
    JLabel linkStatus;
    private final JPanel attributeBox = new JPanel();

    /**
     * Besides filling the combo boxes, these lists decide in the action listeners whether a
     * selection is new; refresh() replaces them with fresh lists.
     */
    private List<String> nodesetIDs = new ArrayList<String>();
    private List<String> attributeIDs = new ArrayList<String>();

    /**
     * Passes false to the base dialog for a non-modal window; controller must be set before
     * setup() because the box builders read the current meta-matrix.
     */
    public AddNodeSpecialDialog(VisualizerFrame frame, PreferencesModel model) {
        super(frame, false, model);

        controller = frame.getController();
        this.model = model;
        setTitle("Add Node(s)");
        setup();
    }

    /**
     * Builds the four stacked sections: node data, attributes, links and buttons.
     */
    private void setup() {
        tempAttributes = new ArrayList<TemporaryAttribute>();

        Box boxA = setupBoxA();
        Box boxB = setupBoxB();
        Box boxC = setupBoxC();
        Box boxD = setupBoxD();

        // Capping the heights of rows A, B and D leaves the extra vertical space to the links
        // section.
        boxA.setMaximumSize(new Dimension(1000, 50));
        boxB.setMaximumSize(new Dimension(1000, 125));
        boxB.setMinimumSize(new Dimension(1, 125));
        boxD.setMaximumSize(new Dimension(1000, 50));

        bigBox.add(boxA);
        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(boxB);
        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(boxC);
        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(boxD);

        add(bigBox);
    }


    /**
     * Builds the node class combo as placeholder, existing class IDs, then the new-entry
     * placeholder; for example classes agent and task give ["<Select a Node Class>", "agent",
     * "task", "<Enter new Node Class ID>"].
     */
    private Box setupBoxA() {
        nodesetIDs.add(selectANodeset);
        nodesetIDs.addAll(controller.getCurrentMetaMatrix().getNodesetIds());
        nodesetIDs.add(enterNewNodeset);

        List<String> nodesetTypes = new ArrayList<String>();
        nodesetTypes.add(selectANodesetType);
        // Only canonical node class types are offered, each as its toString() text, which create()
        // later passes as the type of a new class.
        for (OrganizationFactory.NodesetType type : OrganizationFactory.NodesetType.getCanonicalTypes()) {
            nodesetTypes.add(type.toString());
        }

        nodesetID = new JComboBox();
        populateComboBox(nodesetID, nodesetIDs);
        nodesetID.setEditable(true);
        // Pinning the maximum to the preferred size stops the horizontal box from stretching the
        // combo box.
        nodesetID.setMaximumSize(nodesetID.getPreferredSize());

        nodesetType = new JComboBox();
        populateComboBox(nodesetType, nodesetTypes);
        nodesetType.setMaximumSize(nodesetType.getPreferredSize());

        nodesetID.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JComboBox jcb = (JComboBox) e.getSource();

                String selection = (String) jcb.getSelectedItem();
                // For example, typing "resource" while the list holds agent and task shows the
                // type box, while picking "agent" or the select placeholder hides it, because both
                // are in nodesetIDs.
                if (selection != null) {
                    // A type is only needed when the node class does not exist yet
                    boolean needed = selection.compareToIgnoreCase(enterNewNodeset)==0 || !nodesetIDs.contains(selection);
                    if (needed)
                        nodesetType.setVisible(true);
                    else
                        nodesetType.setVisible(false);
                }

            }
        });

        // Hidden at first, since the initial selection is the select placeholder.
        nodesetType.setVisible(false);

        nodeID = new LabeledComponent<JTextField>("Node ID:", new JTextField(12));
        nodeID.setMaximumSize(nodeID.getPreferredSize());

        Box box = Box.createHorizontalBox();
        box.add(nodeID);
        box.add(Box.createHorizontalStrut(3));
        box.add(nodesetID);
        box.add(Box.createHorizontalStrut(3));
        box.add(nodesetType);
        box.add(Box.createHorizontalGlue());
        box.setBorder(new TitledBorder("Node Data"));

        return box;
    }

    /**
     * Builds the attribute entry row and the scrolling list of queued attributes; the attribute
     * IDs come from the meta-matrix's node class property names.
     */
    private Box setupBoxB() {
        attributeIDs.add(selectAnAttribute);
        attributeIDs.addAll(controller.getCurrentMetaMatrix().getNodesetPropertyNames());
        attributeIDs.add(enterNewAttribute);

        List<String> attributeTypes = new ArrayList<String>();
        attributeTypes.add(selectAnAttributeType);
        // Offers every property type by display name; create() uses the chosen name only when no
        // node class already defines the attribute.
        for (IPropertyIdentity.Type type : IPropertyIdentity.Type.values()) {
            attributeTypes.add(type.getDisplayName());
        }

        attributeType = new JComboBox();
        populateComboBox(attributeType, attributeTypes);
        attributeType.setMaximumSize(attributeType.getPreferredSize());
        // Hidden until a new attribute ID is typed or the new-entry placeholder is picked, as in
        // the node class row.
        attributeType.setVisible(false);

        attributeID = new JComboBox();
        populateComboBox(attributeID, attributeIDs);
        attributeID.setEditable(true);
        attributeID.setMaximumSize(attributeID.getPreferredSize());

        attributeID.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JComboBox jcb = (JComboBox) e.getSource();

                String selection = (String) jcb.getSelectedItem();
                if (selection != null) {
                    // A type is only needed when the attribute does not exist yet
                    boolean needed = selection.compareToIgnoreCase(enterNewAttribute)==0 || !attributeIDs.contains(selection);
                    if (needed)
                        attributeType.setVisible(true);
                    else
                        attributeType.setVisible(false);
                }

            }
        });

        attributeValue = new LabeledComponent<JTextField>("Value:", new JTextField(7));
        attributeValue.setMaximumSize(attributeValue.getPreferredSize());

        JButton buttonAdd = new JButton("Add");

        // Zero rows with three columns lets any number of queued attributes flow three per row.
        attributeBox.setLayout(new GridLayout(0,3));

        // Reads the value, type and ID as they stand when Add is pressed; a second "Age" after
        // "age" is rejected with an error dialog, and an accepted one is shown as a label "ID =
        // value".
        buttonAdd.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TemporaryAttribute ta = new TemporaryAttribute();
                ta.value = attributeValue.getComponent().getText();
                ta.attributeType = (String)attributeType.getSelectedItem();
                ta.attributeID = (String) attributeID.getSelectedItem();

                if (allowedToAddAttribute(ta)) {
                    tempAttributes.add(ta);

                    String attrStr = ta.attributeID + " = " + ta.value;

                    Box box = Box.createHorizontalBox();
                    box.add(new JLabel(attrStr));
                    box.add(Box.createHorizontalGlue());

                    attributeBox.add(box);

                    // Reloads only the attribute ID list from the meta-matrix and resets both node
                    // selectors; node class choices are left alone.
                    refresh(true, false);
                } else {
                    JOptionPane.showMessageDialog(AddNodeSpecialDialog.this, "Attribute of ID " + ta.attributeID + " already exists.",
                            "Attribute Already Exists", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        JScrollPane scrollPane = new JScrollPane(attributeBox);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        // The queued attribute list is kept short and scrolls vertically only.
        scrollPane.setPreferredSize(new Dimension(600, 50));
        scrollPane.setMinimumSize(new Dimension(1,50));

        Box topBox = Box.createHorizontalBox();
        topBox.add(attributeValue);
        topBox.add(Box.createHorizontalStrut(3));
        topBox.add(attributeID);
        topBox.add(Box.createHorizontalStrut(3));
        topBox.add(attributeType);
        topBox.add(Box.createHorizontalStrut(3));
        topBox.add(Box.createHorizontalGlue());
        topBox.add(buttonAdd);

        Box box = Box.createVerticalBox();

        box.add(topBox);
        box.add(Box.createVerticalStrut(3));
        box.add(scrollPane);

          box.add(Box.createVerticalGlue());
        box.setBorder(new TitledBorder("Attributes"));

        return box;
    }

    /**
     * Builds two independent node selectors for the visualizer, one per link direction, with their
     * south panels removed, and puts them in tabs with the network assignment panel.
     */
    private Box setupBoxC() {

        nodeSelectorA = KeySetVisualizerController.createSelectorComponentForVisualizer(controller, this);
        keySetControllerA = (KeySetVisualizerController)nodeSelectorA.getKeySetController();
        ((NodeSelectorDialogComponent) nodeSelectorA).removeSouthPanel();

        nodeSelectorB = KeySetVisualizerController.createSelectorComponentForVisualizer(controller, this);
        keySetControllerB = (KeySetVisualizerController)nodeSelectorB.getKeySetController();
        ((NodeSelectorDialogComponent) nodeSelectorB).removeSouthPanel();

        // Either selector's selection change recomputes the link counts shown in linkStatus.
        keySetControllerA.getKeySetModel().addKeySetSelectionListener(new IKeySetSelectionListener() {
            @Override
            public void keySetSelectionPerformed(KeySetItem item) {
                update();
            }
        });

        keySetControllerB.getKeySetModel().addKeySetSelectionListener(new IKeySetSelectionListener() {
            @Override
            public void keySetSelectionPerformed(KeySetItem item) {
                update();
            }
        });

        // Must run before linkStatus is added below, because update() is what creates the label.
        update();

        linksToPanel = new JPanel();
        linksToPanel.setLayout(new GridLayout(1,1));
        linksToPanel.add(nodeSelectorA);

        linksFromPanel = new JPanel();
        linksFromPanel.setLayout(new GridLayout(1,1));
        linksFromPanel.add(nodeSelectorB);

        assignNetworkPanel = new JPanel() {
            @Override
            public void setVisible(boolean visible) {
                super.setVisible(visible);
                System.out.println(visible);
            }
        };
        assignNetworkPanel.setLayout(new GridLayout(1,1));

        // Must come after the three panels are built, since the NodeTabbedPane constructor adds
        // them as its tabs.
        tabbedPane = new NodeTabbedPane();

        tabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                JTabbedPane pane = (JTabbedPane)e.getSource();

                // Index 2 is the third tab, because NodeTabbedPane adds its tabs in that order.
                int selectedIndex = pane.getSelectedIndex();

                // Rebuild the network/weight rows when the third tab is shown
                if (selectedIndex == 2)
                    updateNetworks();
            }
        });

        Box box = Box.createVerticalBox();

        box.setBorder(new TitledBorder("Links"));
        box.add(tabbedPane);
        box.add(Box.createVerticalStrut(4));
        box.add(linkStatus);

        // The links section keeps a 500-pixel minimum height.
        box.setMinimumSize(new Dimension(1,500));

        return box;
    }

    /**
     * Leading glue pushes the Create Node, Clear Input and Close buttons to the right edge.
     */
    private Box setupBoxD() {
        JButton buttonClose = new JButton("Close");
        JButton buttonCreate = new JButton("Create Node");
        JButton buttonClear = new JButton("Clear Input");

        buttonCreate.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                create();
            }
        });

        buttonClose.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        buttonClear.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearInputs();
            }
        });

        Box box = Box.createHorizontalBox();

        box.add(Box.createHorizontalGlue());
        box.add(buttonCreate);
        box.add(Box.createHorizontalStrut(3));
        box.add(buttonClear);
        box.add(Box.createHorizontalStrut(3));
        box.add(buttonClose);

        return box;
    }

    /**
     * Reads the selection sizes of both selectors; for example 2 nodes in A and 1 in B give "Links
     * to this node: 2.  Links from this node: 1".
     */
    private void update() {
        int selectedCountFromThis = keySetControllerB.getSelectedItems().size();
        int selectedCountToThis = keySetControllerA.getSelectedItems().size();

        String strToThis = "Links to this node: " + selectedCountToThis + ".  Links from this node: " + selectedCountFromThis;
        if (linkStatus == null)
            linkStatus = new JLabel(strToThis);
        linkStatus.setText(strToThis);
    }

    /**
     * Rebuilds the third tab with one row per selected node: incoming rows for selector A first,
     * then outgoing rows for selector B. Each row has a network combo and a weight field.
     */
    private void updateNetworks() {
        List<OrgNode> nodesToThisList = keySetControllerA.getSelectedItems();
        List<OrgNode> nodesFromThisList = keySetControllerB.getSelectedItems();

        Box box = Box.createVerticalBox();

        for (OrgNode n : nodesToThisList) {

            LinkInfo linkInfo = nodesToThis.get(n);
            // A LinkInfo is created once per node with weight "1.0" and kept in the map, so
            // weights persist, while the network combo below is recreated on every rebuild.
            if (linkInfo == null) {
                linkInfo = new LinkInfo();
                linkInfo.weight = new LabeledComponent<JTextField>("Weight:", new JTextField(5));
                linkInfo.weight.setMaximumSize(linkInfo.weight.getPreferredSize());
                linkInfo.weight.getComponent().setText("1.0");
                nodesToThis.put(n, linkInfo);
            }

            String str = n.getTitle() + " to This Node";

            List<String> values = new ArrayList<String>();
            // Looks up the currently selected node class, which is null when a new ID has been
            // typed.
            Nodeset ns = controller.getCurrentMetaMatrix().getNodeset((String)nodesetID.getSelectedItem());
            if (ns != null) {
                // Offers only graphs between the two classes whose source is the selected node's
                // class, because that node links into the new node.
                List<Graph> graphs = controller.getCurrentMetaMatrix().getGraphs(n.getContainer(), ns);
                for (Graph g : graphs) {
                    if (g.getSourceNodeClass() == n.getContainer())
                        values.add(g.getId());
                }

                // With no matching graph, it suggests "<source class>x<this class>"; for example a
                // node of class agent and class task give "agentxtask".
                if (values.size() == 0) {
                    String appendID = ns.getId();
                    values.add(n.getContainer().getId() + "x" + appendID);
                }
            } else {
                // For a class that does not exist yet, the suggested name is built from the typed
                // ID, so agent and a typed resource give "agentxresource".
                String appendID = (String) nodesetID.getSelectedItem();
                values.add(n.getContainer().getId() + "x" + appendID);
            }

            values.add(enterNewNetwork);

            linkInfo.jcb = new JComboBox();
            linkInfo.jcb.setEditable(true);
            populateComboBox(linkInfo.jcb, values);
            linkInfo.jcb.setMaximumSize(linkInfo.jcb.getPreferredSize());

            Box rowBox = Box.createHorizontalBox();
            rowBox.add(Box.createHorizontalStrut(3));
            rowBox.add(new JLabel(str));
            rowBox.add(Box.createHorizontalStrut(10));
            rowBox.add(linkInfo.jcb);
            rowBox.add(Box.createHorizontalStrut(10));
            rowBox.add(linkInfo.weight);
            rowBox.add(Box.createHorizontalGlue());

            box.add(rowBox);
            box.add(Box.createVerticalStrut(3));
        }

        // Mirrors the loop above for outgoing links: graphs must have the selected node's class as
        // target, and the default name puts this node's class first, such as "taskxagent".
        for (OrgNode n : nodesFromThisList) {

            LinkInfo linkInfo = nodesFromThis.get(n);
            if (linkInfo == null) {
                linkInfo = new LinkInfo();
                linkInfo.weight = new LabeledComponent<JTextField>("Weight:", new JTextField(5));
                linkInfo.weight.setMaximumSize(linkInfo.weight.getPreferredSize());
                linkInfo.weight.getComponent().setText("1.0");
                nodesFromThis.put(n, linkInfo);
            }

            String str = "This Node to " + n.getTitle();

            List<String> values = new ArrayList<String>();
            Nodeset ns = controller.getCurrentMetaMatrix().getNodeset((String)nodesetID.getSelectedItem());
            if (ns != null) {
                List<Graph> graphs = controller.getCurrentMetaMatrix().getGraphs(n.getContainer(), ns);
                for (Graph g : graphs) {
                    if (g.getTargetNodeClass() == n.getContainer())
                        values.add(g.getId());
                }

                if (values.size() == 0) {
                    String appendID = (String)nodesetID.getSelectedItem();
                    values.add(appendID + "x" + n.getContainer().getId());
                }
            } else {
                String appendID = (String)nodesetID.getSelectedItem();
                values.add(appendID + "x" + n.getContainer().getId());
            }

            values.add(enterNewNetwork);

            linkInfo.jcb = new JComboBox();
            linkInfo.jcb.setEditable(true);
            populateComboBox(linkInfo.jcb, values);
            linkInfo.jcb.setMaximumSize(linkInfo.jcb.getPreferredSize());

            Box rowBox = Box.createHorizontalBox();
            rowBox.add(Box.createHorizontalStrut(3));
            rowBox.add(new JLabel(str));
            rowBox.add(Box.createHorizontalStrut(10));
            rowBox.add(linkInfo.jcb);
            rowBox.add(Box.createHorizontalStrut(10));
            rowBox.add(linkInfo.weight);
            rowBox.add(Box.createHorizontalGlue());

            box.add(rowBox);
            box.add(Box.createVerticalStrut(3));
        }

        box.add(Box.createVerticalGlue());

        // Replaces the rows from the previous rebuild instead of appending to them.
        assignNetworkPanel.removeAll();
        assignNetworkPanel.add(box);

    }

    /**
     * Clears the combo and adds the items in list order, so index 0 is always the select
     * placeholder, which clearInputs relies on.
     */
    private void populateComboBox(JComboBox comboBox, List<String> items) {
        comboBox.removeAllItems();
        for (String s : items) {
            comboBox.addItem(s);
        }
    }

    private void close() {
        toggle(false);
    }

    /**
     * Creates at most one node. The nodes list stays empty only when createNodeset throws
     * DuplicateNodesetException, in which case the error is printed.
     */
    private void create() {
        List<OrgNode> nodes = new ArrayList<OrgNode>();

        Nodeset ns;

        String ID = (String) nodesetID.getSelectedItem();

        // An existing class ID is reused; any other text is passed to createNodeset as a new class
        // with the chosen type, while the placeholder strings are rejected.
        if (controller.getCurrentMetaMatrix().getNodesetIds().contains(ID)) {
            ns = controller.getCurrentMetaMatrix().getNodeset(ID);
            String text = nodeID.getComponent().getText();
            // The node ID text is passed unchecked to createNode.
            OrgNode node = ns.createNode(text);
            nodes.add(node);

            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + text + " created in the " + ns.getId() + " node class");
        } else {
            String type = (String) nodesetType.getSelectedItem();
            if (ID == null || ID.equals(selectANodeset) || ID.equals(enterNewNodeset) || selectANodesetType.equals(type)) {
                JOptionPane.showMessageDialog(this, "Select a node class, or enter a new node class ID and choose its type.",
                        "No Node Class", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                ns = controller.getCurrentMetaMatrix().createNodeset(ID, type);
                String text = nodeID.getComponent().getText();
                OrgNode node = ns.createNode(text);
                nodes.add(node);
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + text + " created in the " + ns.getId() + " node class");
            } catch (DuplicateNodesetException dne) {
                dne.printStackTrace();
            }
        }

        // The type of each queued attribute is resolved in this order: the new node's own class,
        // then any node class in the meta-matrix, then the type chosen in the dialog, and finally
        // "string".
        for (OrgNode n : nodes) {
            for (TemporaryAttribute ta : tempAttributes) {

                // Determine the type for this property
                String type = null;

                IPropertyIdentity pi = n.getContainer().getNodePropertyIdentityContainer().getPropertyIdentity(ta.attributeID);
                if (pi != null) {
                    type = pi.getType().getTagName();
                } else {
                    // There is no break, so if several classes define the attribute, the last
                    // matching nodeset in iteration order sets the type.
                    for (Nodeset tempNodeset : controller.getCurrentMetaMatrix().getNodesets()) {
                        pi = tempNodeset.getNodePropertyIdentityContainer().getPropertyIdentity(ta.attributeID);
                        if (pi != null) {
                            type = pi.getType().getTagName();
                        }
                    }
                }

                // For example, an attribute "age" unknown to every class, queued with the type
                // left at the placeholder, is added with type "string".
                if (type == null) {
                    if (ta.attributeType.compareToIgnoreCase(selectAnAttributeType) != 0) {
                        type = ta.attributeType;
                    } else {
                        type = "string";
                    }
                }

                // Create the property
                n.addProperty(ta.attributeID, type, ta.value);

            }
        }

        // Nodes chosen in selector A become link sources pointing to the new node, and nodes in
        // selector B become link targets.
        List<OrgNode> fromNodeList = keySetControllerA.getSelectedItems();
        List<OrgNode> toNodeList = keySetControllerB.getSelectedItems();

        for (OrgNode f : fromNodeList) {
            // Null when the third tab was never opened while this node was selected, so the weight
            // defaults to "1.0" and getGraph(OrgNode, OrgNode) picks the graph.
            LinkInfo linkInfo = nodesToThis.get(f);

            Graph g;
            String weight;

            if (linkInfo != null) {
                weight = linkInfo.weight.getComponent().getText();
                // The network name may be one typed into the editable combo; getGraph looks it up
                // or creates it with f's class as source.
                g = getGraph((String) linkInfo.jcb.getSelectedItem(), f.getContainer(), nodes.get(0).getContainer());
            } else {
                weight = "1.0";
                g = getGraph(f, nodes.get(0));
            }

            for (OrgNode n : nodes) {
                // Because of short-circuiting, createEdge runs only when no link exists yet; the
                // error dialog shows when a link already exists or createEdge returns null.
                if (!(g.getLink(f, n) == null && g.createEdge(f, n, weight) != null))
                    JOptionPane.showMessageDialog(controller.getFrame(),
                            "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
                            "Could Not Create Link", JOptionPane.ERROR_MESSAGE);
            }

        }

        for (OrgNode t : toNodeList) {

            LinkInfo linkInfo = nodesFromThis.get(t);

            Graph g;
            String weight;

            if (linkInfo != null) {
                weight = linkInfo.weight.getComponent().getText();
                // Outgoing direction: the new node's class is the graph source and t's class is
                // the target.
                g = getGraph((String) linkInfo.jcb.getSelectedItem(), nodes.get(0).getContainer(), t.getContainer());
            } else {
                weight = "1.0";
                g = getGraph(nodes.get(0), t);
            }

            for (OrgNode n : nodes) {
                if (!(g.getLink(n, t) == null && g.createEdge(n, t, weight) != null))
                    JOptionPane.showMessageDialog(controller.getFrame(), "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
                            "Could Not Create Link", JOptionPane.ERROR_MESSAGE);
            }

        }

        // Reloads both lists so a newly created class or attribute appears and is no longer
        // treated as new, and resets both selectors.
        refresh(true, true);

    }

    /**
     * Collects the IDs of graphs between the two classes whose source is n0's class, then appends
     * "<n0 class>x<n1 class>", and uses the first entry. For example, an existing agent-to-task
     * graph "assign" wins over "agentxtask".
     */
    private Graph getGraph(OrgNode n0, OrgNode n1) {
        List<String> graphIDs = new ArrayList<String>();

        List<Graph> graphs = controller.getCurrentMetaMatrix().getGraphs(n0.getContainer(), n1.getContainer());
        for (Graph g : graphs) {
            if (g.getSourceNodeClass() == n0.getContainer()) {
                graphIDs.add(g.getId());
            }
        }

        if (graphs.size() == 0) {
            graphIDs.add(n0.getContainer().getId() + "x" + n1.getContainer().getId());
        } else {
            graphIDs.add(n0.getContainer().getId() + "x" + n1.getContainer().getId());
        }

        return getGraph(graphIDs.get(0), n0.getContainer(), n1.getContainer());
    }

    /**
     * Looks a graph up by ID and creates it with ns0 as source class and ns1 as target class when
     * it is absent. It returns null if creation throws DuplicateGraphException.
     */
    private Graph getGraph(String graphId, Nodeset ns0, Nodeset ns1) {
        Graph g = controller.getCurrentMetaMatrix().getGraph(graphId);
        if (g == null) {
            try {
                g = controller.getCurrentMetaMatrix().createGraph(graphId, ns0,
                        ns1);
            } catch (DuplicateGraphException e) {
                e.printStackTrace();
            }
        }

        return g;
    }

    /**
     * Deselecting before update() and updateNetworks() makes the counts show zero and empties the
     * third tab. Selecting index 0 picks each select placeholder, whose action event hides the
     * type boxes.
     */
    private void clearInputs() {
        nodeSelectorA.resetGrid();
        nodeSelectorB.resetGrid();

        keySetControllerA.deselectAllItems();
        keySetControllerB.deselectAllItems();

        update();
        updateNetworks();

        nodesetID.setSelectedIndex(0);
        nodesetType.setSelectedIndex(0);
        nodeID.getComponent().setText("");
        attributeID.setSelectedIndex(0);
        attributeType.setSelectedIndex(0);
        attributeValue.getComponent().setText("");

        // Fresh collections drop the queued attributes and the remembered weights, and the
        // attribute labels are removed to match.
        tempAttributes = new ArrayList<TemporaryAttribute>();
        nodesToThis = new HashMap<OrgNode, LinkInfo>();
        nodesFromThis = new HashMap<OrgNode, LinkInfo>();
        attributeBox.removeAll();

        validate();
        repaint();
    }

    /**
     * Places the dialog at (120, 130) with a size of 550 by 800.
     */
    @Override
    protected void setDefaultBounds() {
        setBounds(120,130,550,800);
    }
    
    /**
     * Rebuilds the chosen ID lists from the meta-matrix as new list objects. The combo listeners
     * read the fields on each event, so they judge "new" against the reloaded lists.
     */
    public void refresh(boolean refreshAttributes, boolean refreshNodesets) {
        if (refreshAttributes) {
            attributeIDs = new ArrayList<String>();
            attributeIDs.add(this.selectAnAttribute);
            attributeIDs.addAll(controller.getCurrentMetaMatrix().getNodesetPropertyNames());
            attributeIDs.add(enterNewAttribute);

            populateComboBox(attributeID,attributeIDs);
        }
        if (refreshNodesets){
           nodesetIDs = new ArrayList<String>();
            nodesetIDs.add(this.selectANodeset);
            nodesetIDs.addAll(controller.getCurrentMetaMatrix().getNodesetIds());
            nodesetIDs.add(enterNewNodeset);
            
            populateComboBox(nodesetID,nodesetIDs);
        }    
        
        nodeSelectorA.resetGrid();
        nodeSelectorB.resetGrid();
        
        validate();
        repaint();
    }

    /**
     * Resets both selector grids each time the dialog is shown, and logs every show or hide as an
     * event string through the ORA controller.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        
        if (visible){
            nodeSelectorA.resetGrid();
            nodeSelectorB.resetGrid();
        }
        if (visible)
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>AddNodeSpecialDialog opened.");
        else
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>AddNodeSpecialDialog closed.");
    }

    /**
     * Scans the queue linearly and compares IDs ignoring case; an empty queue always allows the
     * attribute.
     */
    private boolean allowedToAddAttribute(TemporaryAttribute ta) {
        for (TemporaryAttribute attr : tempAttributes) {
            if (attr.attributeID.compareToIgnoreCase(ta.attributeID) == 0)
                return false;
        }
        return true;
        
        
    }

    /**
     * An inner class that reads the outer panels at construction, so they must exist first. Its
     * tab order fixes the index-2 check in setupBoxC.
     */
    public class NodeTabbedPane extends JTabbedPane {
        public NodeTabbedPane() {
            addTab("Links To this Node", linksToPanel);
            addTab("Links From this Node", linksFromPanel);
            addTab("Assign Networks/Weights", buildScrollPane(assignNetworkPanel));
        }
        /**
         * The network panel scrolls vertically as needed inside a gray line border.
         */
        private JScrollPane buildScrollPane(JPanel panel) {
        	final JScrollPane jsp = WindowUtils.alignLeft(new JScrollPane(panel));
			jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			jsp.setBorder(new LineBorder(Color.gray));
			return jsp;
        }
    }

    /**
     * Raw strings read from the controls at Add time; attributeType may still be the select
     * placeholder, which create() treats as unset.
     */
    private class TemporaryAttribute {
        public String value;
        public String attributeType;
        public String attributeID;
    }

    /**
     * Per-node widgets for one link row. The weight text is passed to createEdge as a string, and
     * the combo is rebuilt on each visit to the third tab.
     */
    private class LinkInfo {
        public LabeledComponent<JTextField> weight;
        public JComboBox jcb;
    }
}
