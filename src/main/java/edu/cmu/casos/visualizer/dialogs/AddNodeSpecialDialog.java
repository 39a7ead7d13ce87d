/*
 * A dialog that builds one new node, optionally in a new nodeset, together with attributes and
 * links, and adds it to the controller's current meta-matrix. The user fills in four stacked
 * sections: node data, pending attributes, two node selectors for incoming and outgoing links plus
 * a tab that picks a network and weight per link, and the action buttons. Attributes and per-link
 * choices are held in dialog state (tempAttributes, nodesToThis, nodesFromThis) until create()
 * runs. create() makes the node first, then applies the attributes, then creates the links, and
 * finally reloads the combo lists. The combo lists begin and end with prompt strings, and the code
 * compares against these prompts to decide whether an entry is new or is no choice at all.
 */
package edu.cmu.casos.visualizer.dialogs;

import edu.cmu.casos.gui.controls.labeled.LabeledComponent;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.util.ComboBoxUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorDialogComponent;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorTabbedComponent;
import edu.cmu.casos.util.PreferencesModel;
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
 * This provides a wizard like environment to assist in the creation of nodes.
 */
public class AddNodeSpecialDialog extends CasosDialog {

    /**
     * Source of the current meta-matrix, the frame used for error dialogs, and the event log that
     * this dialog writes to.
     */
    private final VisualizerController controller;

    /**
     * Prompt entries placed around the real IDs in the combos. The action listeners compare them
     * ignoring case. create() compares them with equals, so a prompt is never taken as a real ID.
     */
    private final String selectANodeset = "<Select a Nodeset>";
    private final String enterNewNodeset = "<Enter new +Nodeset ID>";
    private final String selectANodesetType = "<Select a Nodeset Class>";

    private final String selectAnAttribute = "<Select an Attribute ID>";
    private final String enterNewAttribute = "<Enter new Attribute ID>";
    private final String selectAnAttributeType = "<Select an Attribute Type>";

    private final String enterNewNetwork = "<Enter new Network ID>";

    /**
     * Editable combos, so the selected item can also be text typed by the user that is not in the
     * list.
     */
    private JComboBox nodesetID;
    private JComboBox nodesetType;

    private LabeledComponent<JTextField> nodeID;

    private JComboBox attributeID;
    private JComboBox attributeType;
    private LabeledComponent<JTextField> attributeValue;
    /**
     * Attributes queued with the Add button. Each is applied to the node only inside create(), and
     * clearInputs() discards them.
     */
    private List<TemporaryAttribute> tempAttributes;

    // Main container box.
    private final Box bigBox = Box.createVerticalBox();

    /**
     * Panels that become the three tabs. They must exist before the NodeTabbedPane is built,
     * because its constructor reads these fields.
     */
    private JPanel linksToPanel;
    private JPanel linksFromPanel;
    private JPanel assignNetworkPanel;

    private NodeTabbedPane tabbedPane;

    /**
     * Selector A lists the nodes that link into the new node, so they become link sources.
     * Selector B lists the nodes the new node links out to, so they become targets.
     */
    private KeySetVisualizerController keySetControllerA;
    private NodeSelectorTabbedComponent nodeSelectorA;

    private KeySetVisualizerController keySetControllerB;
    private NodeSelectorTabbedComponent nodeSelectorB;

    /**
     * Per selected node, the weight field and network combo shown on the assign tab. Entries are
     * created only when that tab is opened, and they persist across visits so typed weights
     * survive until clearInputs() replaces the maps.
     */
    private HashMap<OrgNode, LinkInfo> nodesToThis = new HashMap<OrgNode, LinkInfo>();
    private HashMap<OrgNode, LinkInfo> nodesFromThis = new HashMap<OrgNode, LinkInfo>();

    /**
     * Created lazily by update(), which setupBoxC() calls before adding the label to its box.
     */
    JLabel linkStatus;

    private final JPanel attributeBox = new JPanel();

    /**
     * Mirrors of the combo contents, used by the listeners to tell existing IDs from new ones.
     * refresh() rebuilds both the combos and these lists together.
     */
    private List<String> nodesetIDs = new ArrayList<String>();
    private List<String> attributeIDs = new ArrayList<String>();

    public AddNodeSpecialDialog(VisualizerFrame frame, PreferencesModel model) {
        super(frame, false, model);
        this.controller = frame.getController();
        setTitle("Add Node(s)");

        setup();
    }

    /**
     * Builds the four sections in order. setupBoxC() relies on nothing from A, B or D, but the
     * sections are stacked in the order they are created.
     */
    private void setup() {

        tempAttributes = new ArrayList<TemporaryAttribute>();

        Box A = setupBoxA();
        Box B = setupBoxB();
        Box C = setupBoxC();
        Box D = setupBoxD();

        // Caps the heights of A, B and D so that BoxLayout gives the spare vertical space to C,
        // the links section, which has no maximum set.
        A.setMaximumSize(new Dimension(1000, 50));
        B.setMaximumSize(new Dimension(1000, 125));
        B.setMinimumSize(new Dimension(1, 125));
        D.setMaximumSize(new Dimension(1000, 50));

        bigBox.add(A);
        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(B);

        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(C);

        bigBox.add(Box.createVerticalStrut(3));
        bigBox.add(D);

        add(bigBox);
    }

    /**
     * The nodeset combo holds the prompt, the existing nodeset IDs, and then the enter-new prompt.
     * The type combo holds a prompt followed by each canonical nodeset type name.
     */
    private Box setupBoxA() {
        nodesetIDs.add(selectANodeset);
        nodesetIDs.addAll(controller.getCurrentMetaMatrix().getNodesetIds());
        nodesetIDs.add(enterNewNodeset);

        List<String> nodesetTypes = new ArrayList<String>();
        nodesetTypes.add(selectANodesetType);
        NodesetType[] canonicalTypes = NodesetType.getCanonicalTypes();
        for(NodesetType nt : canonicalTypes) {
            nodesetTypes.add(nt.toString());
        }

        nodesetID = new JComboBox();
        ComboBoxUtils.populate(nodesetID, nodesetIDs);
        nodesetID.setEditable(true);
        // Pinning the maximum size to the preferred size keeps the combo from stretching across
        // the horizontal box.
        nodesetID.setMaximumSize(nodesetID.getPreferredSize());

        nodesetType = new JComboBox();
        ComboBoxUtils.populate(nodesetType, nodesetTypes);
        nodesetType.setMaximumSize(nodesetType.getPreferredSize());

        // Shows the nodeset class combo only when the choice means a new nodeset. For example, an
        // existing ID such as "agent" hides it, while a typed "newset" or the enter-new prompt
        // shows it. The select prompt is in the list, so it also hides the combo.
        nodesetID.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                JComboBox A = (JComboBox) e.getSource();
                String c = (String) A.getSelectedItem();

                // This is actually possible, apparently.
                if(c != null) {

                    boolean isNew = true;
                    if((c.compareToIgnoreCase(enterNewNodeset) == 0) || (!nodesetIDs.contains(c))) {
                        isNew = true;
                    } else {
                        isNew = false;
                    }
                    if(isNew) {
                        nodesetType.setVisible(true);
                    } else {
                        nodesetType.setVisible(false);
                    }

                }

            }
        });
        // Hidden until the listener above sees a new nodeset ID.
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
     * Same layout as the node section. The attribute combo lists every nodeset property name in
     * the meta-matrix between two prompts, and the type combo lists the display names of the
     * property types.
     */
    private Box setupBoxB() {
        attributeIDs.add(selectAnAttribute);
        attributeIDs.addAll(controller.getCurrentMetaMatrix().getNodesetPropertyNames());
        attributeIDs.add(enterNewAttribute);

        List<String> types = new ArrayList<String>();
        types.add(selectAnAttributeType);
        IPropertyIdentity.Type[] ptypes = IPropertyIdentity.Type.values();
        for(IPropertyIdentity.Type t : ptypes) {
            types.add(t.getDisplayName());
        }

        attributeType = new JComboBox();
        ComboBoxUtils.populate(attributeType, types);
        attributeType.setMaximumSize(attributeType.getPreferredSize());
        attributeType.setVisible(false);

        attributeID = new JComboBox();
        ComboBoxUtils.populate(attributeID, attributeIDs);
        attributeID.setEditable(true);
        attributeID.setMaximumSize(attributeID.getPreferredSize());

        // Shows the type combo only for an attribute ID that is not in attributeIDs, or for the
        // enter-new prompt. A known property keeps the type it already has.
        attributeID.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {

                JComboBox A = (JComboBox) e.getSource();
                String c = (String) A.getSelectedItem();

                // This is actually possible, apparently.
                if(c != null) {

                    boolean isNew = true;
                    if((c.compareToIgnoreCase(enterNewAttribute) == 0) || (!attributeIDs.contains(c))) {
                        isNew = true;
                    } else {
                        isNew = false;
                    }
                    if(isNew) {
                        attributeType.setVisible(true);
                    } else {
                        attributeType.setVisible(false);
                    }

                }

            }
        });

        attributeValue = new LabeledComponent<JTextField>("Value:", new JTextField(7));
        attributeValue.setMaximumSize(attributeValue.getPreferredSize());

        JButton add = new JButton("Add");

        // Zero rows with three columns, so queued attribute labels fill the grid three per row.
        attributeBox.setLayout(new GridLayout(0, 3));
        // Queues the attribute as raw strings without validating the value. A duplicate ID,
        // matched ignoring case, is refused with a message.
        add.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                TemporaryAttribute t = new TemporaryAttribute();
                t.value = attributeValue.getComponent().getText();
                t.attributeType = (String) attributeType.getSelectedItem();
                t.attributeID = (String) attributeID.getSelectedItem();

                // If no conflicts.
                if(allowedToAddAttribute(t)) {
                    tempAttributes.add(t);

                    String fullDescription = t.attributeID + " = " + t.value;
                    Box descriptionBox = Box.createHorizontalBox();
                    descriptionBox.add(new JLabel(fullDescription));
                    descriptionBox.add(Box.createHorizontalGlue());

                    attributeBox.add(descriptionBox);
                    // Reloads only the attribute list from the meta-matrix. The nodeset combo is
                    // left untouched.
                    refresh(true, false);
                } else {
                    JOptionPane.showMessageDialog(AddNodeSpecialDialog.this,
                            "Attribute of ID " + t.attributeID + " already exists.", "Attribute Already Exists",
                            JOptionPane.ERROR_MESSAGE);
                }

            }
        });

        JScrollPane A = new JScrollPane(attributeBox);
        A.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        A.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        A.setPreferredSize(new Dimension(600, 50));
        A.setMinimumSize(new Dimension(1, 50));

        Box C = Box.createHorizontalBox();
        C.add(attributeValue);
        C.add(Box.createHorizontalStrut(3));
        C.add(attributeID);
        C.add(Box.createHorizontalStrut(3));
        C.add(attributeType);
        C.add(Box.createHorizontalStrut(3));
        C.add(Box.createHorizontalGlue());
        C.add(add);

        Box newBox = Box.createVerticalBox();

        newBox.add(C);
        newBox.add(Box.createVerticalStrut(3));
        newBox.add(A);

        newBox.add(Box.createVerticalGlue());

        newBox.setBorder(new TitledBorder("Attributes"));

        return newBox;
    }

    /**
     * Builds the two node selectors and wires both of them to update(). It then builds the tab
     * panels and finally the tabbed pane, which needs those panels. Each selector gets its own
     * key-set controller, and those controllers answer getSelectedItems() everywhere else in the
     * dialog.
     */
    private Box setupBoxC() {

        // -------------------------------------------------------------------------------
        // A
        nodeSelectorA = KeySetVisualizerController.createSelectorComponentForVisualizer(controller, this);
        keySetControllerA = new KeySetVisualizerController(nodeSelectorA.getKeySetModel(), controller);
        ((NodeSelectorDialogComponent) nodeSelectorA).removeSouthPanel();

        // -------------------------------------------------------------------------------
        // B
        nodeSelectorB = KeySetVisualizerController.createSelectorComponentForVisualizer(controller, this);
        keySetControllerB = new KeySetVisualizerController(nodeSelectorB.getKeySetModel(), controller);
        ((NodeSelectorDialogComponent) nodeSelectorB).removeSouthPanel();

        // -------------------------------------------------------------------------------
        // A & B
        keySetControllerA.getKeySetModel().addKeySetSelectionListener(new IKeySetSelectionListener<Integer>() {

            public void keySetSelectionPerformed(Integer t, boolean set) {
                update();
            }

            public void keySetSelectionPerformed(Collection<Integer> t, boolean set) {
                update();
            }

        });
        keySetControllerB.getKeySetModel().addKeySetSelectionListener(new IKeySetSelectionListener<Integer>() {

            public void keySetSelectionPerformed(Integer t, boolean set) {
                update();
            }

            public void keySetSelectionPerformed(Collection<Integer> t, boolean set) {
                update();
            }

        });
        // This first call creates linkStatus. Without it the label would still be null when it is
        // added to the box below.
        update();

        // -------------------------------------------------------------------------------
        // C
        linksToPanel = new JPanel();
        linksToPanel.setLayout(new GridLayout(1, 1));
        linksToPanel.add(nodeSelectorA);

        linksFromPanel = new JPanel();
        linksFromPanel.setLayout(new GridLayout(1, 1));
        linksFromPanel.add(nodeSelectorB);

        // Prints each change of visibility to standard output.
        assignNetworkPanel = new JPanel() {
            @Override
            public void setVisible(boolean aFlag) {
                super.setVisible(aFlag);
                System.out.println(aFlag);
            }
        };
        assignNetworkPanel.setLayout(new GridLayout(1, 1));

        // Add the tabs.
        tabbedPane = new NodeTabbedPane();

        tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JTabbedPane A = (JTabbedPane) e.getSource();
                // Index 2 is the third tab added by NodeTabbedPane, "Assign Networks/Values". Its
                // rows are rebuilt each time it is selected, so they reflect the current
                // selections.
                if(A.getSelectedIndex() == 2) {
                    updateNetworks();
                }
            }
        });

        Box newBox = Box.createVerticalBox();
        newBox.setBorder(new TitledBorder("Links"));
        newBox.add(tabbedPane);
        newBox.add(Box.createVerticalStrut(4));
        newBox.add(linkStatus);
        newBox.setMinimumSize(new Dimension(1, 500));

        return newBox;
    }

    private Box setupBoxD() {

        JButton closeButton = new JButton("Close");
        JButton createButton = new JButton("Create Node");
        JButton clearInputsButton = new JButton("Clear Input");

        createButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                create();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });
        clearInputsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                clearInputs();
            }
        });

        Box box = Box.createHorizontalBox();
        box.add(Box.createHorizontalGlue());
        box.add(createButton);
        box.add(Box.createHorizontalStrut(3));
        box.add(clearInputsButton);
        box.add(Box.createHorizontalStrut(3));
        box.add(closeButton);

        return box;
    }

    /**
     * Counts from B are links out of the new node, and counts from A are links into it. For
     * example, 2 nodes chosen in A and 1 in B gives "Links to this node: 2.  Links from this node:
     * 1".
     */
    private void update() {
        int countLinksFromThisNode = keySetControllerB.getSelectedItems().size();
        int countLinksToThisNode = keySetControllerA.getSelectedItems().size();

        String newLinkStatus = "Links to this node: " + countLinksToThisNode + ".  Links from this node: " + countLinksFromThisNode;
        if(linkStatus == null) {
            linkStatus = new JLabel(newLinkStatus);
        }
        linkStatus.setText(newLinkStatus);
    }

    /**
     * Rebuilds the assign tab with one row per selected node: a label, a network combo, and a
     * weight field. The weight field is reused from the map, but a new network combo is built on
     * every call. Rows for A come first and rows for B follow.
     */
    private void updateNetworks() {

        List<OrgNode> A = keySetControllerA.getSelectedItems();
        List<OrgNode> B = keySetControllerB.getSelectedItems();

        Box newBox = Box.createVerticalBox();

        for(OrgNode node : A) {
            LinkInfo link = nodesToThis.get(node);
            // Default weight "1.0" is the same value create() uses for a node whose row was never
            // built.
            if(link == null) {
                link = new LinkInfo();
                link.weight = new LabeledComponent<JTextField>("Weight:", new JTextField(5));
                link.weight.setMaximumSize(link.weight.getPreferredSize());
                link.weight.getComponent().setText("1.0");

                nodesToThis.put(node, link);
            }

            String labelText = node.getTitle() + " to This Node";
            List<String> A1 = new ArrayList<String>();

            // This is null when the selected text is not an existing nodeset ID, for example a
            // newly typed one.
            Nodeset nodeset = controller.getCurrentMetaMatrix().getNodeset((String) nodesetID.getSelectedItem());
            if( nodeset != null ) {

                // Were there any networks linking this one to the one we're creating?
                List<Graph> graphs = (List<Graph>) (List) controller.getCurrentMetaMatrix().getIncidentGraphs(node.getContainer(), nodeset);
                for(Graph g : graphs) {
                    if(g.getSourceNodeset() == node.getContainer()) {
                        A1.add(g.getId());
                    }
                }
                // If no graph fits, a name is proposed as source ID, "x", target ID. For example,
                // a node in "agent" and the nodeset "task" gives "agentxtask".
                if(A1.size() == 0) {
                    // If there aren't any existing, generate a good one to go with.
                    String newNodesetID = nodeset.getId();
                    A1.add(node.getContainer().getId() + "x" + newNodesetID);
                }

            } else {

                String newNodesetID = (String) nodesetID.getSelectedItem();
                A1.add(node.getContainer().getId() + "x" + newNodesetID);

            }
            

            // The enter-new prompt is always last. Because the combo is editable, the user can
            // also type any network ID.
            A1.add(enterNewNetwork);
            link.jcb = new JComboBox();
            link.jcb.setEditable(true);
            ComboBoxUtils.populate(link.jcb, A1);
            link.jcb.setMaximumSize(link.jcb.getPreferredSize());

            Box box = Box.createHorizontalBox();
            box.add(Box.createHorizontalStrut(3));
            box.add(new JLabel(labelText));
            box.add(Box.createHorizontalStrut(10));
            box.add(link.jcb);
            box.add(Box.createHorizontalStrut(10));
            box.add(link.weight);
            box.add(Box.createHorizontalGlue());

            newBox.add(box);
            newBox.add(Box.createVerticalStrut(3));
        }

        // Mirror of the loop above for outgoing links. Matching graphs must have the node's
        // nodeset as their target, and the proposed name puts the new nodeset first, for example
        // "taskxagent".
        for(OrgNode node : B) {
            LinkInfo link = nodesFromThis.get(node);
            if(link == null) {
                link = new LinkInfo();
                link.weight = new LabeledComponent<JTextField>("Weight:", new JTextField(5));
                link.weight.setMaximumSize(link.weight.getPreferredSize());
                link.weight.getComponent().setText("1.0");

                nodesFromThis.put(node, link);
            }

            String labelText = "This Node to " + node.getTitle();

            List<String> A1 = new ArrayList<String>();

            Nodeset nodeset = controller.getCurrentMetaMatrix().getNodeset((String) nodesetID.getSelectedItem());
            if(nodeset != null) {

                // Were there any networks linking this one to the one we're creating?
                List<Graph> graphs = (List<Graph>) (List) controller.getCurrentMetaMatrix().getIncidentGraphs(node.getContainer(), nodeset);
                for(Graph g : graphs) {
                    if(g.getTargetNodeset() == node.getContainer()) {
                        A1.add(g.getId());
                    }
                }
                if(A1.size() == 0) {
                    // If there aren't any existing, generate a good one to go with.
                    String newNodesetID = (String) nodesetID.getSelectedItem();
                    A1.add(newNodesetID + "x" + node.getContainer().getId());
                }



            } else {

                String newNodesetID = (String) nodesetID.getSelectedItem();
                A1.add(newNodesetID + "x" + node.getContainer().getId());

            }

            

            A1.add(enterNewNetwork);

            link.jcb = new JComboBox();
            link.jcb.setEditable(true);
            ComboBoxUtils.populate(link.jcb, A1);
            link.jcb.setMaximumSize(link.jcb.getPreferredSize());

            Box box = Box.createHorizontalBox();
            box.add(Box.createHorizontalStrut(3));
            box.add(new JLabel(labelText));
            box.add(Box.createHorizontalStrut(10));
            box.add(link.jcb);
            box.add(Box.createHorizontalStrut(10));
            box.add(link.weight);
            box.add(Box.createHorizontalGlue());

            newBox.add(box);
            newBox.add(Box.createVerticalStrut(3));
        }

        newBox.add(Box.createVerticalGlue());

        // Replaces the previous rows wholesale, so nodes that are no longer selected lose their
        // row. Their map entries are kept.
        assignNetworkPanel.removeAll();
        assignNetworkPanel.add(newBox);
    }

    /**
     * Exactly one node is created, and it is either created or the method returns early. This is
     * why the later uses of nodesCreated.get(0) are reached only with one element present.
     */
    private void create() {

        List<OrgNode> nodesCreated = new ArrayList<OrgNode>();
        Nodeset nodeset = null;

        
        String nodesetIDString = (String) nodesetID.getSelectedItem();
        // An existing nodeset ID is used directly. Its class combo is ignored, and no check is
        // made on the node ID text.
        if(controller.getCurrentMetaMatrix().getNodesetIds().contains(nodesetIDString)) {
            // Nodeset exists yet.
            nodeset = controller.getCurrentMetaMatrix().getNodeset(nodesetIDString);
            String userSpecifiedNodeID = nodeID.getComponent().getText();
            OrgNode createdNode = nodeset.createNode(userSpecifiedNodeID);
            nodesCreated.add(createdNode);
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + userSpecifiedNodeID + " created in the " + nodeset.getId() + " nodeset");

        } else {
            // Nodeset needs to be created, as well as the node; the prompt entries are refused.
            String nodesetTypeString = (String) nodesetType.getSelectedItem();
            // Refuses a missing ID, either nodeset prompt, or an unchosen class before anything is
            // created.
            if (nodesetIDString == null || nodesetIDString.equals(selectANodeset) || nodesetIDString.equals(enterNewNodeset) || selectANodesetType.equals(nodesetTypeString)) {
                JOptionPane.showMessageDialog(this, "Select a nodeset, or enter a new nodeset ID and choose its class.", "No Nodeset", JOptionPane.ERROR_MESSAGE);
                return;
            }
            try {
                nodeset = controller.getCurrentMetaMatrix().createNodeset(nodesetIDString, nodesetTypeString);
                String userSpecifiedNodeID = nodeID.getComponent().getText();
                OrgNode createdNode = nodeset.createNode(userSpecifiedNodeID);
                nodesCreated.add(createdNode);
                controller.getOraController().addEventString("<Visualizer:AddNodeDialog>" + userSpecifiedNodeID + " created in the " + nodeset.getId() + " nodeset");
            } catch (DuplicateNodesetException ex) {
                // On a duplicate nodeset no node is created, so nothing further is done.
                ex.printStackTrace();
                JOptionPane.showMessageDialog(controller.getFrame(), "Nodeset " + nodesetIDString + " could not be created.", "Could Not Create Node", JOptionPane.ERROR_MESSAGE);
                return;
            }

        }

        // Properties
        for (OrgNode node : nodesCreated) {
            for(TemporaryAttribute t : tempAttributes) {

                // The attribute type is resolved in a fixed order. First comes the new node's own
                // nodeset. Next comes any nodeset with that ID, where the loop does not stop, so
                // the last match wins. Then comes the type chosen in the dialog, and finally
                // category text.
                IPropertyIdentity i = node.getContainer().getPropertyIdentity(t.attributeID);
                
                IPropertyIdentity.Type type = null;
                if(i != null) {
                    type = i.getType();
                } else {
                    // Now we have to check if the property identity exists in any of the nodesets.  I think we need the metamatrix object to do this.
                    List<Nodeset> allNodesets = (List<Nodeset>) (List) controller.getCurrentMetaMatrix().getNodesets();
                    for(Nodeset n : allNodesets) {
                        IPropertyIdentity temp = n.getPropertyIdentity(t.attributeID);
                        if(temp != null) {
                            type = temp.getType();
                        }
                    }
                }

                // If we still haven't found it we'll have to create it.
                if(type == null) {

                    // The type combo's prompt means nothing was chosen, so it cannot be parsed
                    // into a type.
                    if(t.attributeType.compareToIgnoreCase(selectAnAttributeType) != 0) {
                        type = IPropertyIdentity.Type.fromString(t.attributeType);
                    } else {
                        // Default to text.
                        type = IPropertyIdentity.Type.CATEGORY_TEXT;
                    }

                }

                node.addProperty(t.attributeID, type, t.value);

            }
        }

        List<OrgNode> sourceNodes;
        List<OrgNode> targetNodes;

        // Selector A nodes become link sources into the new node, and selector B nodes become link
        // targets out of it.
        sourceNodes = keySetControllerA.getSelectedItems();
        targetNodes = keySetControllerB.getSelectedItems();

        for (OrgNode source : sourceNodes) {

            LinkInfo info = nodesToThis.get(source);
            Graph networkToLinkTo;

            String weightString;
            // info is null when the assign tab was never opened while this node was selected. In
            // that case the weight defaults and the network is picked by getGraph(OrgNode,
            // OrgNode).
            if(info != null) {
                weightString = info.weight.getComponent().getText();
                networkToLinkTo = getGraph((String) info.jcb.getSelectedItem(), source.getContainer(), nodesCreated.get(0).getContainer());
            } else {
                weightString = "1.0";
                networkToLinkTo = getGraph(source, nodesCreated.get(0));
            }

            for (OrgNode target : nodesCreated) {

                // The checks short-circuit, so createEdge is tried only when a graph exists and
                // holds no link from source to target. Any failure shows its own error dialog and
                // the loop goes on to the remaining nodes.
                if((networkToLinkTo == null) || (networkToLinkTo.getLink(source, target) != null) ||
                        (DynamicOperation.ADD != networkToLinkTo.createEdge(source, target, weightString)) ) {
                    
                    // Error if either of these is true, as these would suggest a failure of the createLink operation.
                    JOptionPane.showMessageDialog(controller.getFrame(), "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.", "Could Not Create Link", JOptionPane.ERROR_MESSAGE);

                }

            }
        }

        // Here "source" is the selected node, which acts as the link target. The new node is
        // passed first to getLink and createEdge.
        for (OrgNode source : targetNodes) {

            LinkInfo info = nodesFromThis.get(source);
            Graph networkToLinkTo;

            String weightString;
            if(info != null) {
                weightString = info.weight.getComponent().getText();
                networkToLinkTo = getGraph((String) info.jcb.getSelectedItem(), nodesCreated.get(0).getContainer(), source.getContainer());
            } else {
                weightString = "1.0";
                networkToLinkTo = getGraph(nodesCreated.get(0), source);
            }

            for (OrgNode target : nodesCreated) {

                if((networkToLinkTo == null) || (networkToLinkTo.getLink(target, source) != null) ||
                        (DynamicOperation.ADD != networkToLinkTo.createEdge(target, source, weightString)) ) {

                    // Error if either of these is true, as these would suggest a failure of the createLink operation.
                    JOptionPane.showMessageDialog(controller.getFrame(), "Error creating link.  Source/Target nodes could be of wrong type or the link could already exist.", "Could Not Create Link", JOptionPane.ERROR_MESSAGE);

                }

            }
        }

        // Reloads both lists, because create() may have added a nodeset and new property names.
        refresh(true, true);

    }

    /**
     * Returns the first incident graph whose source nodeset is A's nodeset. If there is none, it
     * returns a graph named A's nodeset ID, "x", B's nodeset ID, which the three-argument overload
     * creates when it is missing. The two branches of the size test add the same generated name,
     * and that name is used only when no matching graph was listed before it.
     */
    private Graph getGraph(OrgNode A, OrgNode B) {
        
        List<String> networks = new ArrayList<String>();
        List<Graph> incidentGraphs = (List<Graph>) (List) controller.getCurrentMetaMatrix().getIncidentGraphs(A.getContainer(), B.getContainer());

        for(Graph g : incidentGraphs) {
            if(g.getSourceNodeset() == A.getContainer()) {
                networks.add(g.getId());
            }
        }

        if(incidentGraphs.size() == 0) {
            networks.add(A.getContainer().getId() + "x" + B.getContainer().getId());
        } else {
            networks.add(A.getContainer().getId() + "x" + B.getContainer().getId());
        }

        return getGraph(networks.get(0), A.getContainer(), B.getContainer());

    }

    /**
     * Looks the graph up by ID and creates it between A and B if absent. Returns null if creation
     * reports a duplicate, which create() then reports as a failed link.
     */
    private Graph getGraph(String id, Nodeset A, Nodeset B) {

        // A graph found by ID is returned without checking its nodesets against A and B. A
        // mismatch then shows up as a createEdge failure in create().
        Graph graph = controller.getCurrentMetaMatrix().getGraph(id);
        if(graph == null) {
            try {
                graph = controller.getCurrentMetaMatrix().createGraph(id, A, B);
            } catch (DuplicateGraphException ex) {
                ex.printStackTrace();
            }
        }
        return graph;

    }

    /**
     * Resets the selectors and selections first, so that updateNetworks() rebuilds an empty assign
     * tab. It then returns every combo to its first (prompt) entry and drops the queued attributes
     * and per-link state.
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
        tempAttributes = new ArrayList<TemporaryAttribute>();

        nodesToThis = new HashMap<OrgNode, LinkInfo>();
        nodesFromThis = new HashMap<OrgNode, LinkInfo>();

        attributeBox.removeAll();
        validate();
        repaint();
    }

    @Override
    protected void setDefaultBounds() {
        // Fixed position and size in pixels: x 120, y 130, 550 wide and 800 tall.
        setBounds(120, 130, 550, 800);
    }

    /**
     * attr reloads the attribute IDs and nodesets reloads the nodeset IDs, each rebuilt between
     * its two prompts. Both node selectors are re-initialized in every case.
     */
    public void refresh(boolean attr, boolean nodesets) {

        if(attr) {
            // Retrieve attributes.
            attributeIDs = new ArrayList<String>();
            attributeIDs.add(selectAnAttribute);
            attributeIDs.addAll(controller.getCurrentMetaMatrix().getNodesetPropertyNames());
            attributeIDs.add(enterNewAttribute);
            ComboBoxUtils.populate(attributeID, attributeIDs);
        }

        if(nodesets) {
            // Retrieve nodeset IDs.
            nodesetIDs = new ArrayList<String>();
            nodesetIDs.add(selectANodeset);
            nodesetIDs.addAll(controller.getCurrentMetaMatrix().getNodesetIds());
            nodesetIDs.add(enterNewNodeset);
            ComboBoxUtils.populate(nodesetID, nodesetIDs);
        }

        nodeSelectorA.initialize();
        nodeSelectorB.initialize();

        validate();
        repaint();
    }

    @Override
    public void setVisible(boolean vis) {
        super.setVisible(vis);

        if(vis) {
            nodeSelectorA.initialize();
            nodeSelectorB.initialize();
        }

        if(vis) {
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>AddNodeSpecialDialog opened.");
        } else {
            controller.getOraController().addEventString("<Visualizer:AddNodeDialog>AddNodeSpecialDialog closed.");
        }

    }

    /**
     * Matching ignores case, so "Age" is refused once "age" is queued. Attributes already on nodes
     * in the meta-matrix are not checked here.
     */
    private boolean allowedToAddAttribute(TemporaryAttribute t) {

        for(TemporaryAttribute t2 : tempAttributes) {
            if(t2.attributeID.compareToIgnoreCase(t.attributeID) == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Raw user input for one attribute. attributeType may still be the type prompt, which create()
     * treats as unchosen.
     */
    private class TemporaryAttribute {

        public String value;
        public String attributeType;
        public String attributeID;

    }

    /**
     * weight is the per-link weight text, passed unparsed to createEdge. jcb holds the chosen or
     * typed network ID.
     */
    private class LinkInfo {

        public LabeledComponent<JTextField> weight;
        public JComboBox jcb;

    }

    /**
     * Tab order fixes the indexes that the change listener in setupBoxC() relies on: the assign
     * tab is index 2.
     */
    public class NodeTabbedPane extends JTabbedPane {

        public NodeTabbedPane() {

            this.addTab("Links To this Node", linksToPanel);
            this.addTab("Links From this Node", linksFromPanel);

            this.addTab("Assign Networks/Values", buildScrollPane(assignNetworkPanel));

        }

        /**
         * Wraps the assign panel so that a long list of link rows scrolls vertically.
         */
        private JScrollPane buildScrollPane(JPanel A) {

            JScrollPane scrollPane;

            scrollPane = WindowUtils.alignLeft(new JScrollPane(A));
            scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
            scrollPane.setBorder(new LineBorder(Color.gray));
            return scrollPane;

        }

    }

}
