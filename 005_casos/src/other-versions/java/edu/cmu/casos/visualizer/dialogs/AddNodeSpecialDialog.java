/*
 * Builds a non-modal dialog in which the user names one new node, picks or types its nodeset,
 * queues attribute name and value pairs, chooses existing nodes to link into and out of it, and
 * can set a network and weight for each of those links. setup stacks four sections. Two node
 * selector components, each with its own key set controller, hold the link choices, and their
 * selection listeners keep a status label current. The third tab rebuilds one row per selected
 * node each time it is shown, and keeps the weight field and network combo for each node in two
 * maps. The Create Node button hands all of this state to create, which makes the node, adds its
 * properties, finds or creates graphs, adds edges and then reloads the combo lists through
 * refresh.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.IKeySetSelectionListener;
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
import java.util.Collection;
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
import javax.swing.ScrollPaneConstants;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This dialog allows users to create an organization node, link it to other nodes
 * and assign it an ID and value(s).
 */
public class AddNodeSpecialDialog extends CasosDialog {

    /**
     * Supplies the current meta-matrix, the frame and the event log used throughout the dialog.
     */
    private final VisualizerController controller;
    /**
     * These placeholder strings are the first and last entries of the combo lists; selections are
     * compared to them case-insensitively to tell "nothing chosen" from "new name wanted".
     */
    private final String selectANodeset = "<Select a Nodeset>";
    private final String enterNewNodeset = "<Enter new Nodeset Name>";
    private final String selectANodesetType = "<Select a Node Class>";
    private final String selectAnAttribute = "<Select an Attribute Name>";
    private final String enterNewAttribute = "<Enter new Attribute Name>";
    private final String selectAnAttributeType = "<Select an Attribute Class>";
    private final String enterNewNetwork = "<Enter new Network Name>";
    /**
     * Editable, so any typed text that is not in nodesetIDs is treated as the name of a nodeset to
     * create.
     */
    private JComboBox nodesetID;
    private JComboBox nodesetType;
    private LabeledComponent<JTextField> nodeID;
    private JComboBox attributeID;
    private JComboBox attributeType;
    private LabeledComponent<JTextField> attributeValue;
    /**
     * Attributes queued by the Add button; they are applied to the node only in create, and
     * clearInputs replaces the list.
     */
    private List<TemporaryAttribute> tempAttributes;
    private final Box bigBox = Box.createVerticalBox();
    private JPanel linksToPanel;
    private JPanel linksFromPanel;
    private JPanel assignNetworkPanel;
    private NodeTabbedPane tabbedPane;
    /**
     * Controller A and selector A hold the nodes that will link to the new node; controller B and
     * selector B hold the nodes the new node will link to.
     */
    private KeySetVisualizerController keySetControllerA;
    private NodeSelectorTabbedComponent nodeSelectorA;
    private KeySetVisualizerController keySetControllerB;
    private NodeSelectorTabbedComponent nodeSelectorB;
    /**
     * Maps each selected node to the weight field and network combo built for it on the assignment
     * tab. An entry survives later rebuilds, so a typed weight is kept. A node with no entry gets
     * a default network in create.
     */
    private HashMap<OrgNode, LinkInfo> nodesToThis = new HashMap<OrgNode, LinkInfo>();
    private HashMap<OrgNode, LinkInfo> nodesFromThis = new HashMap<OrgNode, LinkInfo>();
    /**
     * Created lazily by update, which setupBoxC calls before it adds this label to the layout.
     */
    JLabel linkStatus;
    private final JPanel attributeBox = new JPanel();
    /**
     * Snapshot of the nodeset combo entries that the combo listener checks for membership; refresh
     * replaces it with a new list.
     */
    private List<String> nodesetIDs = new ArrayList<String>();
    private List<String> attributeIDs = new ArrayList<String>();

    /**
     * Passes false to the superclass, so the dialog is not modal and the visualizer stays usable
     * while it is open.
     */
    public AddNodeSpecialDialog(VisualizerFrame frame, PreferencesModel prefs) {
        super(frame, false, prefs);
        this.controller = frame.getController();
        setTitle("Add Node(s)");
        setup();
    }

    /**
     * The list is created before the sections because the Add button in section B writes to it.
     */
    private void setup() {
        tempAttributes = new ArrayList<TemporaryAttribute>();

        Box sectionA = setupBoxA();
        Box sectionB = setupBoxB();
        Box sectionC = setupBoxC();
        Box sectionD = setupBoxD();

        // Caps the heights of sections A, B and D so that extra vertical space goes to the links
        // section C.
        sectionA.setMaximumSize(new Dimension(1000, 50));
        sectionB.setMaximumSize(new Dimension(1000, 125));
        sectionB.setMinimumSize(new Dimension(1, 125));
        sectionD.setMaximumSize(new Dimension(1000, 50));


        bigBox.add(sectionA);
        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(sectionB);
        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(sectionC);
        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(sectionD);

        this.add(bigBox);

    }

    /**
     * Builds the node name field, the nodeset combo and the node class combo. The class combo is
     * hidden until a new nodeset is named.
     */
    private Box setupBoxA() {
        nodesetIDs.add(selectANodeset);
        nodesetIDs.addAll(controller.getCurrentMetaMatrix().getNodesetIds());
        nodesetIDs.add(enterNewNodeset);
        ArrayList<String> nodesetTypes = new ArrayList<String>();
        nodesetTypes.add(selectANodesetType);
        // The class names come from the canonical types' toString values; create passes the chosen
        // string to createNodeset.
        OrganizationFactory.NodesetType[] types = OrganizationFactory.NodesetType.getCanonicalTypes();
        for (OrganizationFactory.NodesetType type : types) {
            nodesetTypes.add(type.toString());
        }

        nodesetID = new JComboBox();
        populateComboBox(nodesetID, nodesetIDs);
        nodesetID.setEditable(true);
        nodesetID.setMaximumSize(nodesetID.getPreferredSize());

        nodesetType = new JComboBox();
        populateComboBox(nodesetType, nodesetTypes);
        nodesetType.setMaximumSize(nodesetType.getPreferredSize());

        // Shows the class combo for the "enter new" entry or for any text not in nodesetIDs. For
        // example, typing "places" when only "agent" exists shows it, while picking "agent" or the
        // leading placeholder hides it.
        nodesetID.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String newNodeset = (String) ((JComboBox) e.getSource()).getSelectedItem();
                // getSelectedItem returns null when the combo has no items, so a null selection
                // leaves visibility unchanged.
                if (newNodeset != null) {
                    if (newNodeset.compareToIgnoreCase(enterNewNodeset) == 0 || !nodesetIDs.contains(newNodeset)) {
                        nodesetType.setVisible(true);
                    } else {
                        nodesetType.setVisible(false);
                    }
                }
            }
        });
        // Starts hidden because the initial selection is the placeholder, and the listener was
        // added only after the combo was filled.
        nodesetType.setVisible(false);

        nodeID = new LabeledComponent("Node Name:", new JTextField(12));

        nodeID.setMaximumSize(nodeID.getPreferredSize());

        Box tBox = Box.createHorizontalBox();
        tBox.add(nodeID);
        tBox.add(Box.createHorizontalStrut(3));
        tBox.add(nodesetID);
        tBox.add(Box.createHorizontalStrut(3));
        tBox.add(nodesetType);
        tBox.add(Box.createHorizontalGlue());
        tBox.setBorder(new TitledBorder("Node Data"));
        return tBox;
    }

    /**
     * Builds the attribute entry row and the grid of queued attributes. Names come from the
     * meta-matrix's nodeset property names, and classes from the display names of
     * IPropertyIdentity.Type.
     */
    private Box setupBoxB() {
        attributeIDs.add(selectAnAttribute);
        attributeIDs.addAll(controller.getCurrentMetaMatrix().getNodesetPropertyNames());
        attributeIDs.add(enterNewAttribute);
        ArrayList<String> attributeTypes = new ArrayList<String>();
        attributeTypes.add(selectAnAttributeType);
        IPropertyIdentity.Type[] types = IPropertyIdentity.Type.values();
        for (IPropertyIdentity.Type type : types) {
            attributeTypes.add(type.getDisplayName());
        }

        attributeType = new JComboBox();
        populateComboBox(attributeType, attributeTypes);
        attributeType.setMaximumSize(attributeType.getPreferredSize());
        attributeType.setVisible(false);

        attributeID = new JComboBox();
        populateComboBox(attributeID, attributeIDs);
        attributeID.setEditable(true);
        attributeID.setMaximumSize(attributeID.getPreferredSize());
        // Applies the same show and hide rule as the nodeset combo: the attribute class is only
        // asked for when the name is new.
        attributeID.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                String newNodeset = (String) ((JComboBox) e.getSource()).getSelectedItem();
                if (newNodeset != null) {
                    if (newNodeset.compareToIgnoreCase(enterNewAttribute) == 0 || !attributeIDs.contains(newNodeset)) {
                        attributeType.setVisible(true);
                    } else {
                        attributeType.setVisible(false);
                    }
                }
            }
        });


        attributeValue = new LabeledComponent("Value:", new JTextField(7));
        attributeValue.setMaximumSize(attributeValue.getPreferredSize());
        JButton add = new JButton("Add");


        // Zero rows with three columns lets the grid grow by rows, so queued labels fill left to
        // right three per row.
        attributeBox.setLayout(new GridLayout(0, 3));

        // Copies the current value, class and name into a TemporaryAttribute. A name already
        // queued is rejected with a message. An accepted one is shown as a "name = value" label.
        // Then refresh(true, false) reloads the attribute names, which also resets the name combo
        // to its placeholder.
        add.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                TemporaryAttribute tempAttribute = new TemporaryAttribute();
                tempAttribute.value = ((JTextField) attributeValue.getComponent()).getText();
                tempAttribute.attributeType = (String) attributeType.getSelectedItem();
                tempAttribute.attributeID = (String) attributeID.getSelectedItem();

                if (allowedToAddAttribute(tempAttribute)) {
                    tempAttributes.add(tempAttribute);
                    String tag = tempAttribute.attributeID + " = " + tempAttribute.value;
                    Box tBox = Box.createHorizontalBox();
                    tBox.add(new JLabel(tag));
                    tBox.add(Box.createHorizontalGlue());
                    attributeBox.add(tBox);

                    refresh(true, false);
                } else {

                    JOptionPane.showMessageDialog(AddNodeSpecialDialog.this, "Attribute of ID " + tempAttribute.attributeID + " already exists.", "Attribute Already Exists", JOptionPane.ERROR_MESSAGE);

                }

            }
        });

        // The horizontal bar is disabled, so the three-column grid is squeezed to the pane's width
        // and only vertical scrolling appears.
        JScrollPane jsp = new JScrollPane(attributeBox);
        jsp.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        jsp.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jsp.setPreferredSize(new Dimension(600, 50));

        jsp.setMinimumSize(new Dimension(1, 50));
        Box obox = Box.createHorizontalBox();
        obox.add(attributeValue);
        obox.add(Box.createHorizontalStrut(3));
        obox.add(attributeID);
        obox.add(Box.createHorizontalStrut(3));
        obox.add(attributeType);
        obox.add(Box.createHorizontalStrut(3));
        obox.add(Box.createHorizontalGlue());
        obox.add(add);

        Box sideBox = Box.createVerticalBox();
        sideBox.add(obox);
        sideBox.add(Box.createVerticalStrut(3));
        sideBox.add(jsp);
        sideBox.add(Box.createVerticalGlue());
        sideBox.setBorder(new TitledBorder("Attributes"));
        return sideBox;
    }

    /**
     * Holds the raw strings from the entry row. attributeType may still be the class placeholder;
     * create resolves it to a real type.
     */
    private class TemporaryAttribute {

        public String value;
        public String attributeType;
        public String attributeID;
    }

    /**
     * Creates two selector components, each with its own key set controller, and removes their
     * south panels. Their listeners call update on any single or bulk selection change.
     */
    private Box setupBoxC() {
        nodeSelectorA = KeySetVisualizerController.createSelectorComponentForVisualizer(controller, this);
        keySetControllerA = new KeySetVisualizerController(nodeSelectorA.getKeySetModel(), controller);
        ((NodeSelectorDialogComponent) nodeSelectorA).removeSouthPanel();

        nodeSelectorB = KeySetVisualizerController.createSelectorComponentForVisualizer(controller, this);
        keySetControllerB = new KeySetVisualizerController(nodeSelectorB.getKeySetModel(), controller);
        ((NodeSelectorDialogComponent) nodeSelectorB).removeSouthPanel();

        keySetControllerA.getKeySetModel().addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>() {

            public void keySetSelectionPerformed(OrgNode object, boolean status) {
                update();

            }

            public void keySetSelectionPerformed(Collection<OrgNode> items, boolean status) {
                update();
            }
        });

        keySetControllerB.getKeySetModel().addKeySetSelectionListener(new IKeySetSelectionListener<OrgNode>() {

            public void keySetSelectionPerformed(OrgNode object, boolean status) {
                update();

            }

            public void keySetSelectionPerformed(Collection<OrgNode> items, boolean status) {
                update();
            }
        });

        // Must run before linkStatus is added to sideBox, because update is what creates the
        // label.
        update();

        linksToPanel = new JPanel();
        linksToPanel.setLayout(new GridLayout(1, 1));
        linksToPanel.add(nodeSelectorA);

        linksFromPanel = new JPanel();
        linksFromPanel.setLayout(new GridLayout(1, 1));
        linksFromPanel.add(nodeSelectorB);

        // Its contents are replaced by updateNetworks each time the assignment tab is shown.
        assignNetworkPanel = new JPanel() {

            @Override
            public void setVisible(boolean vis) {
                super.setVisible(vis);
                System.out.println(vis);
            }
        };
        assignNetworkPanel.setLayout(new GridLayout(1, 1));

        // The tab pane's constructor adds linksToPanel, linksFromPanel and assignNetworkPanel, so
        // it has to be created after all three.
        tabbedPane = new NodeTabbedPane();

        // listens to changes on the tab panel
        tabbedPane.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                // if the 3rd tab is selected, update the assignment tab.
                JTabbedPane sourceTabbedPane = (JTabbedPane) e.getSource();
                int index = sourceTabbedPane.getSelectedIndex();
                // Index 2 is the "Assign Networks/Values" tab. The rows are rebuilt only here and
                // in clearInputs, so selection changes made on the first two tabs appear the next
                // time this tab is opened.
                if (index == 2) {
                    updateNetworks();
                }
            }
        });

        Box sideBox = Box.createVerticalBox();
        sideBox.setBorder(new TitledBorder("Links"));
        sideBox.add(tabbedPane);
        sideBox.add(Box.createVerticalStrut(4));
        sideBox.add(linkStatus);

        sideBox.setMinimumSize(new Dimension(1, 500));

        return sideBox;
    }

    /**
     * Wires the Create Node, Clear Input and Close buttons to create, clearInputs and close,
     * right-aligned by the leading glue.
     */
    private Box setupBoxD() {
        JButton close = new JButton("Close");
        JButton createNode = new JButton("Create Node");
        JButton clearData = new JButton("Clear Input");
        createNode.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                create();
            }
        });

        close.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        clearData.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                clearInputs();
            }
        });

        Box sideBox = Box.createHorizontalBox();
        sideBox.add(Box.createHorizontalGlue());
        sideBox.add(createNode);
        sideBox.add(Box.createHorizontalStrut(3));
        sideBox.add(clearData);
        sideBox.add(Box.createHorizontalStrut(3));
        sideBox.add(close);
        return sideBox;
    }

    /**
     * Counts selections in both controllers for the status label. For example, three nodes in A
     * and two in B give "Links to this node: 3.  Links from this node: 2".
     */
    private void update() {

        int aLinksOut = keySetControllerB.getSelectedItems().size();
        int aLinksIn = keySetControllerA.getSelectedItems().size();

        String fromLabel = "Links to this node: " + aLinksIn + ".  Links from this node: " + (aLinksOut);

        if (linkStatus == null) {
            linkStatus = new JLabel(fromLabel);
        }
        linkStatus.setText(fromLabel);


    }

    /**
     * Builds one row per selected node, source nodes first and then target nodes. Each row has a
     * label, an editable network combo and a weight field. The weight field is reused from the
     * maps, but the combo is rebuilt each time, so an earlier network choice goes back to the
     * first listed item.
     */
    private void updateNetworks() {
        List<OrgNode> from = keySetControllerA.getSelectedItems();
        List<OrgNode> to = keySetControllerB.getSelectedItems();

        Box box = Box.createVerticalBox();

        for (OrgNode node : from) {
            LinkInfo info = nodesToThis.get(node);
            if (info == null) {
                info = new LinkInfo();
                info.weight = new LabeledComponent("Weight:", new JTextField(5));
                info.weight.setMaximumSize(info.weight.getPreferredSize());
                info.weight.getComponent().setText("1.0");
                nodesToThis.put(node, info);
            }
            String text = node.getTitle() + " to This Node";

            ArrayList<String> items = new ArrayList<String>();

            // The nodeset is looked up by the nodeset combo's current text, so the offered
            // networks follow whatever nodeset is chosen when the tab opens.
            Nodeset ns = controller.getCurrentMetaMatrix().getNodeset((String) nodesetID.getSelectedItem());

            if (ns != null) {

                // Offers the graphs between the two nodesets whose source class is the selected
                // node's nodeset. With a node in "agent" and the chosen nodeset "task", a graph
                // from agent qualifies; if none does, the default "agentxtask" is listed.
                Collection<Graph> graphs = controller.getCurrentMetaMatrix().getGraphs(node.getContainer(), ns);
                for (Graph graph : graphs) {
                    if (graph.getSourceNodeClass() == node.getContainer()) {
                        items.add(graph.getId());
                    }
                }
                if (items.size() == 0) {
                    String nsID = ns.getId();
                    items.add(node.getContainer().getId() + "x" + nsID);
                }
            } else { // ns is null
                String newNetwork = (String) nodesetID.getSelectedItem();
                items.add(node.getContainer().getId() + "x" + newNetwork);
            }
            // The new-network placeholder is listed last, so the first item, which a rebuilt combo
            // selects, is always a real network name.
            items.add(enterNewNetwork);

            info.jcb = new JComboBox();
            info.jcb.setEditable(true);
            populateComboBox(info.jcb, items);
            info.jcb.setMaximumSize(info.jcb.getPreferredSize());

            Box box2 = Box.createHorizontalBox();
            box2.add(Box.createHorizontalStrut(3));
            box2.add(new JLabel(text));
            box2.add(Box.createHorizontalStrut(10));
            box2.add(info.jcb);
            box2.add(Box.createHorizontalStrut(10));
            box2.add(info.weight);
            box2.add(Box.createHorizontalGlue());
            box.add(box2);
            box.add(Box.createVerticalStrut(3));
        }


        for (OrgNode node : to) {
            LinkInfo info = nodesFromThis.get(node);
            if (info == null) {
                info = new LinkInfo();
                info.weight = new LabeledComponent("Weight:", new JTextField(5));
                info.weight.setMaximumSize(info.weight.getPreferredSize());
                info.weight.getComponent().setText("1.0");
                nodesFromThis.put(node, info);
            }


            String text = "This Node to " + node.getTitle();

            ArrayList<String> items = new ArrayList<String>();

            Nodeset ns = controller.getCurrentMetaMatrix().getNodeset((String) nodesetID.getSelectedItem());

            if (ns != null) {

                Collection<Graph> graphs = controller.getCurrentMetaMatrix().getGraphs(node.getContainer(), ns);
                for (Graph graph : graphs) {
                    // For outgoing links the graph's target class must be the selected node's
                    // nodeset. The default name puts the new node's nodeset first, for example
                    // "taskxagent".
                    if (graph.getTargetNodeClass() == node.getContainer()) {
                        items.add(graph.getId());
                    }
                }
                if (items.size() == 0) {
                    String newNetwork = (String) nodesetID.getSelectedItem();
                    items.add(newNetwork + "x" + node.getContainer().getId());
                }
            } else { // ns is null
                String newNetwork = (String) nodesetID.getSelectedItem();
                items.add(newNetwork + "x" + node.getContainer().getId());
            }


            items.add(enterNewNetwork);

            info.jcb = new JComboBox();
            info.jcb.setEditable(true);
            populateComboBox(info.jcb, items);
            info.jcb.setMaximumSize(info.jcb.getPreferredSize());

            Box box2 = Box.createHorizontalBox();
            box2.add(Box.createHorizontalStrut(3));
            box2.add(new JLabel(text));
            box2.add(Box.createHorizontalStrut(10));
            box2.add(info.jcb);
            box2.add(Box.createHorizontalStrut(10));
            box2.add(info.weight);
            box2.add(Box.createHorizontalGlue());
            box.add(box2);
            box.add(Box.createVerticalStrut(3));
        }

        box.add(Box.createVerticalGlue());

        // Removing all children first keeps rows from earlier rebuilds from piling up in the
        // panel.
        assignNetworkPanel.removeAll();
        assignNetworkPanel.add(box);


    }

    /**
     * Clears the combo, then adds items in list order; the default combo model selects the first
     * item added, so every refill resets the selection to the list's head.
     */
    private void populateComboBox(JComboBox comboBox, List<String> items) {
        comboBox.removeAllItems();
        for (String item : items) {
            comboBox.addItem(item);
        }
    }

    /**
     * Hides the dialog by calling toggle with false instead of disposing it, so its state is kept
     * for the next time it opens.
     */
    private void close() {
        toggle(false);
    }

    /**
     * Runs in three phases: make the node (and its nodeset if needed), apply the queued
     * attributes, then create the incoming and outgoing links. newNodes lets the later phases loop
     * over the created nodes.
     */
    private void create() {
        List<OrgNode> newNodes = new ArrayList<OrgNode>();
        Nodeset nodeset = null;
        
        String newNodesetIDTEmp = (String)nodesetID.getSelectedItem();
        // An existing nodeset id gets the node directly, named by the node name field, and the
        // creation is logged.
        if (controller.getCurrentMetaMatrix().getNodesetIds().contains(newNodesetIDTEmp)) {
            nodeset = controller.getCurrentMetaMatrix().getNodeset(newNodesetIDTEmp);

            String newNode = nodeID.getComponent().getText();
            OrgNode node = nodeset.createNode(newNode);
            newNodes.add(node);


            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + newNode + " created in the " + nodeset.getId() + " nodeset");

        } else {

            // For a new nodeset name a node class is required. A null or placeholder class stops
            // with a message before anything is created. A DuplicateNodesetException is printed
            // and no node is made.
            try {
                String newNodesetType = (String) nodesetType.getSelectedItem();
                if (newNodesetType == null || newNodesetType.compareToIgnoreCase(selectANodesetType) == 0) {
                    JOptionPane.showMessageDialog(AddNodeSpecialDialog.this, "Please select a node class for the new nodeset.", "No Node Class Selected", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                nodeset = controller.getCurrentMetaMatrix().createNodeset(newNodesetIDTEmp, newNodesetType);
                String newNode = nodeID.getComponent().getText();
                OrgNode node = nodeset.createNode(newNode);
                newNodes.add(node);

                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + newNode + " created in the " + nodeset.getId() + " nodeset");
            } catch (DuplicateNodesetException ex) {
                ex.printStackTrace();
            }

        }

        /*
         * Starts with nodes that will be added when the create button is pressed.  The newNodes array contains a 
         * single node at this time, if more functionality is required, make change here
        */
        for (OrgNode node : newNodes) {
           // Resolves each attribute's type in order. First the new node's own nodeset definition
           // is used, then a definition found on any nodeset, then the class chosen in the row,
           // and finally "string". For example, an undefined "age" left at the class placeholder
           // is added as a string property.
           for (TemporaryAttribute tempAttribute : tempAttributes) {
            IPropertyIdentity id = node.getContainer().getPropertyIdentity(tempAttribute.attributeID);
            
                String idType = null;
            
                if (id != null) {
                    idType = id.getType().getTagName();
                }
                else {
                    // The loop does not stop at a match, so when several nodesets define the name,
                    // the last one in getNodesets order decides the type.
                    for(Nodeset n : controller.getCurrentMetaMatrix().getNodesets()) {
                        IPropertyIdentity n_id = null;
                        n_id = n.getPropertyIdentity(tempAttribute.attributeID);
                        if(n_id != null) {
                            idType = n_id.getType().getTagName();
                        }
                    }
                }
            
                if  (idType == null) {
                    if (tempAttribute.attributeType.compareToIgnoreCase(selectAnAttributeType) != 0) {
                        idType = tempAttribute.attributeType;
                    } else {
                        idType = "string";
                    }
                }
                
                node.addProperty(tempAttribute.attributeID, idType, tempAttribute.value);
            }
        }


        // Links use the selections as they stand when the button is pressed, whether or not the
        // assignment tab was ever opened.
        List<OrgNode> nodesA = keySetControllerA.getSelectedItems();
        List<OrgNode> nodesB = keySetControllerB.getSelectedItems();
        
        Graph graph = null;
        // networkID carries the text passed to createEdge as the edge value; it is set again for
        // every selected node.
        String networkID = "1.0";

        for (OrgNode node : nodesA) {
            LinkInfo info = nodesToThis.get(node);
            // A node with a cached row uses its weight text and the network named in its combo,
            // with the graph running from the selected node's nodeset to the new node's nodeset.
            // Otherwise the default network chosen by getGraph(node, newNode) is used.
            if (info != null) { // links were setup in the assign network pane
                networkID = info.weight.getComponent().getText();
                graph = getGraph((String) info.jcb.getSelectedItem(), node.getContainer(), newNodes.get(0).getContainer());
            } else { // links were not setup in the assign network pane.
                networkID = "1.0";
                graph = getGraph(node, newNodes.get(0));
            }
            for (OrgNode nodeID: newNodes) {
                // report an error if the link already exists or could not be created
                if(graph.getLink(node, nodeID) != null || graph.createEdge(node, nodeID, networkID) == null) {
                    JOptionPane.showMessageDialog(controller.getFrame(),
                        "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
                        "Could Not Create Link", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // Mirrors the loop above with the new node as source, using the nodesFromThis cache.
        for (OrgNode node : nodesB) {
            LinkInfo info = nodesFromThis.get(node);
            if (info != null) { // links were setup in the assignment tab
                networkID = info.weight.getComponent().getText();
                graph = getGraph((String) info.jcb.getSelectedItem(), newNodes.get(0).getContainer(), node.getContainer());
            } else { // links were not setup in the assignment tab, so we will assign undefined networks
                networkID = "1.0";
                graph = getGraph(newNodes.get(0), node);
            }
            for (OrgNode nodeID: newNodes) {
                if(graph.getLink(nodeID, node) != null || graph.createEdge(nodeID, node, networkID) == null) {
                    JOptionPane.showMessageDialog(controller.getFrame(),
                        "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.",
                        "Could Not Create Link", JOptionPane.ERROR_MESSAGE);
                }
            }
        }

        // Reloads both the attribute and the nodeset lists so that a nodeset or property just
        // created is offered. This also resets both combos to their placeholders, while the node
        // name field keeps its text.
        refresh(true, true);  // updates the attribute and nodeset combo boxes
    }

    /**
     * Lists the ids of matching graphs whose source class is the node's nodeset, then appends the
     * default name, and resolves the first entry. An existing match therefore wins. For example,
     * ["commands", "agentxtask"] gives "commands", and an empty match list gives "agentxtask",
     * found or created.
     */
    private Graph getGraph(OrgNode node, OrgNode newNode) { // finds the correct network if any
        ArrayList<String> retVal = new ArrayList<String>();
        Collection<Graph> graphs = controller.getCurrentMetaMatrix().getGraphs(node.getContainer(), newNode.getContainer());

        for (Graph graph : graphs) {
            if (graph.getSourceNodeClass() == node.getContainer()) {
                retVal.add(graph.getId());
            }
        }
        // default network name, used when no matching network was found
        if (graphs.size() == 0) {
            String enterNewNetwork = node.getContainer().getId() + "x" + newNode.getContainer().getId();
            retVal.add(enterNewNetwork);
        } else {
            String enterNewNetwork = node.getContainer().getId() + "x" + newNode.getContainer().getId();
            retVal.add(enterNewNetwork);
        }

        return getGraph(retVal.get(0), node.getContainer(), newNode.getContainer());


    }

    /**
     * Returns the graph with this id if one exists, whatever its source and target classes. Only a
     * missing id creates a graph from source to target. A DuplicateGraphException is printed and
     * null is returned.
     */
    private Graph getGraph(String networkID, Nodeset source, Nodeset target) {
        Graph retVal = controller.getCurrentMetaMatrix().getGraph(networkID);
        if (retVal == null) {
            try {
                retVal = controller.getCurrentMetaMatrix().createGraph(networkID, source, target);
            } catch (DuplicateGraphException ex) {
                ex.printStackTrace();
            }
        }
        return retVal;

    }

    /**
     * Deselects first so that update shows zero counts and updateNetworks leaves the assignment
     * tab empty. It then resets every combo to index 0, its placeholder, clears the text fields,
     * drops the queued attributes and both link caches, and removes the attribute labels.
     */
    private void clearInputs() {
        nodeSelectorA.initialize();
        nodeSelectorB.initialize();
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


        // Replacing the maps discards cached weight fields, so the next assignment tab starts
        // every weight at 1.0 again.
        tempAttributes = new ArrayList<TemporaryAttribute>();
        nodesToThis = new HashMap<OrgNode, LinkInfo>();  // links to this node added through assignment tab
        nodesFromThis = new HashMap<OrgNode, LinkInfo>();  // links from this node added through assignment tab

        attributeBox.removeAll();

        // validate and repaint are needed because children were removed from visible panels.
        validate();
        repaint();
    }

    /**
     * Fixed default position and size (550 by 800), tall enough for the links section's 500-pixel
     * minimum.
     */
    @Override
    protected void setDefaultBounds() {
        setBounds(120, 130, 550, 800);
    }

    /**
     * Inner class that reads the outer panels at construction. Its tab order sets index 2 as the
     * assignment tab, which the change listener relies on.
     */
    public class NodeTabbedPane extends JTabbedPane {

        public NodeTabbedPane() {
            super();
            addTab("Links To this Node", linksToPanel);
            addTab("Links From this Node", linksFromPanel);
            // Only the assignment tab is wrapped in a scroll pane with a gray border, since its
            // row count grows with the selections.
            addTab("Assign Networks/Values", buildScrollPane(assignNetworkPanel));
        }

        private JScrollPane buildScrollPane(JPanel component) {
            JScrollPane pane = WindowUtils.alignLeft(new JScrollPane(component));
            pane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            pane.setBorder(new LineBorder(Color.gray));
            return pane;

        }
    }

    /**
     * idCombo reloads the attribute names and setIDs reloads the nodeset ids. Fresh lists are
     * built so the combo listeners check against current membership. Both selectors are
     * re-initialized in every case.
     */
    public void refresh(boolean idCombo, boolean setIDs) {  // update the list of attributes/nodeset IDs
        if (idCombo) {
            attributeIDs = new ArrayList<String>();
            attributeIDs.add(selectAnAttribute);
            attributeIDs.addAll(controller.getCurrentMetaMatrix().getNodesetPropertyNames());
            attributeIDs.add(enterNewAttribute);
            populateComboBox(attributeID, attributeIDs);
        }
        if (setIDs) {
            nodesetIDs = new ArrayList<String>();
            nodesetIDs.add(selectANodeset);
            nodesetIDs.addAll(controller.getCurrentMetaMatrix().getNodesetIds());
            nodesetIDs.add(enterNewNodeset);
            populateComboBox(nodesetID, nodesetIDs);
        }

        nodeSelectorA.initialize();
        nodeSelectorB.initialize();

        validate();
        repaint();
    }

    /**
     * Re-initializes both selectors whenever the dialog is shown, so they reflect the current
     * data, and logs every open and close to the event log.
     */
    @Override
    public void setVisible(boolean state) {
        super.setVisible(state);
        if (state) {
            nodeSelectorA.initialize();
            nodeSelectorB.initialize();
        }

        if (state) {
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + "AddNodeSpecialDialog opened.");
        } else {
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + "AddNodeSpecialDialog closed.");
        }
    }

    /**
     * Compares names case-insensitively, so "Age" and "age" clash. Only the queued list is
     * checked, not properties already on nodesets; an empty queue always allows the add.
     */
    private boolean allowedToAddAttribute(TemporaryAttribute tempAttribute) {
        // check if our temp attribute list contains this attribute id.
        for (TemporaryAttribute attr : tempAttributes) {
            if (attr.attributeID.compareToIgnoreCase(tempAttribute.attributeID) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Per-node state for one link row: the weight field is created once and kept, while jcb is
     * replaced on every rebuild and read by create.
     */
    private class LinkInfo {

        public LabeledComponent<JTextField> weight;
        public JComboBox jcb;
    }
}
