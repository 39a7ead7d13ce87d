/*
 * Provides a hidden toolbar holding one combo box and one check box that mouse-based editing tools
 * read for their input. The toggle methods refill the combo box for node-class, network or eraser
 * mode and relabel the check box. The getters then read the user's choices: the selected node
 * class or network, whether to delete permanently, a link weight, a new node ID. Picking the
 * "create new" entry in the combo opens a dialog that adds a node class or a network to the
 * current meta-matrix and then refills the combo through the matching toggle method. All of these
 * share comboInput, checkInput and the listener al, so the combo must be filled by a toggle method
 * before the getters are used.
 */
package edu.cmu.casos.visualizer.toolbar;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.VisualizerFrame;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphLayoutPanel;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class CreatorInputToolBar extends JToolBar {

    /**
     * Value getNetworkID returns in place of the auto-network label; callers compare against this
     * key, not against the text shown in the combo.
     */
    public static String autoNetworkKey = "Automatically Create Network";

    private final JComboBox comboInput = new JComboBox();
    private final JCheckBox checkInput = new JCheckBox();
    private final String nodesetSelect = "Select a Node Class";
    private final String newNodeset = "Create a new Node Class";
    private final String networkSelect = "Select a Network";
    private final String newNetwork = "Create a new Network";
    private final String autoNetwork = "Automatically select/create Networks";
    /**
     * Kept in a field so populateComboBox can detach and reattach the same listener instance.
     */
    private ActionListener al;

    private final TouchgraphCanvas tgPanel;
    private final TouchgraphLayoutPanel glPanel;
    private final VisualizerController controller;

    /**
     * Suffix used while searching for an unused node ID; getNodeID resets it to 0 on every
     * generated ID.
     */
    private int counter = 0;


    /**
     * The combo box stays empty until one of the toggle methods fills it for a mode.
     */
    public CreatorInputToolBar(VisualizerFrame visFrame, TouchgraphCanvas tgPanel, TouchgraphLayoutPanel glPanel) {
        super("Mouse-Based Tools");
        this.tgPanel = tgPanel;
        this.glPanel = glPanel;

        controller = visFrame.getController();
        addActionListeners();

        add(comboInput);
        add(checkInput);

        setRollover(true);
        setFloatable(true);
        setVisible(false);
    }

    /**
     * The check box is read as the permanent-delete choice, the label toggleEraserMode gives it.
     */
    public boolean getDelete() {
        return checkInput.isSelected();
    }

    /**
     * Returns null after warning the user when the placeholder or the create-new entry is
     * selected; callers must treat null as "no node class chosen".
     */
    public String getNodesetID() {
        String selected = (String) comboInput.getSelectedItem();
        if (selected.equalsIgnoreCase(nodesetSelect) || selected.equalsIgnoreCase(newNodeset)) {
            JOptionPane.showMessageDialog(controller.getFrame(), "Please " +
                    "Select a Node Class", "No Node Class Selected", JOptionPane.WARNING_MESSAGE);
            return null;
        }

        return selected;
    }

    /**
     * Returns null after a warning when the placeholder or the create-new entry is selected. The
     * auto-select entry is mapped to autoNetworkKey, and any other entry is returned as the
     * network ID.
     */
    public String getNetworkID() {
        String selected = (String) comboInput.getSelectedItem();
        if (selected.equalsIgnoreCase(networkSelect) || selected.equalsIgnoreCase(newNetwork)) {
            JOptionPane.showMessageDialog(controller.getFrame(), "Please " +
                    "Select a Network", "No Network Selected", JOptionPane.WARNING_MESSAGE);
            return null;
        } else if(selected.equalsIgnoreCase(autoNetwork)){
            return autoNetworkKey;
        }

        return selected;
    }

    /**
     * With the check box ticked, the user is asked for a weight: cancel or an empty answer gives
     * 0, and text Double.parseDouble cannot read throws NumberFormatException. With it unticked,
     * every new link gets weight 1.
     */
    public double getWeight() {
        if (checkInput.isSelected()) {

            String weight = JOptionPane.showInputDialog(controller.getFrame(),
                    "Enter the weight for the link",
                    "Link Weight Prompt", JOptionPane.QUESTION_MESSAGE);
            if (weight != null && !weight.equalsIgnoreCase("")) {
                return Double.parseDouble(weight);
            }
            else
            	return 0;
        }
        return 1;
    }

    /**
     * With the check box ticked, the ID is typed by the user, and cancel or empty input gives
     * null. Otherwise the lowest free "<nodeClass>_<n>" is generated starting from n = 0. For
     * example, if N_0 and N_1 already exist in node class N, the loop stops at N_2.
     */
    public String getNodeID() {
        if (checkInput.isSelected()) {

            String nodeID = JOptionPane.showInputDialog(controller.getFrame(),
                    "Enter the ID for new Node",
                    "New Node ID Prompt", JOptionPane.QUESTION_MESSAGE);
            if (nodeID != null && !nodeID.equalsIgnoreCase("")) {
                return nodeID;
            }
            return null;

        } else {
            counter = 0;
            // getNodesetID may warn and return null here, in which case no node ID is built.
            String nodesetID = this.getNodesetID();
            if (nodesetID == null) {
                return null;
            }
            String nodeID = nodesetID + "_" + counter;
            // Each candidate ID is looked up in the selected node class of the current
            // meta-matrix; a null lookup means the ID is free.
            OrgNode temp = controller.getCurrentMetaMatrix().getNodeset(nodesetID).getNode(nodeID);

            while (temp != null) {

                counter++;
                nodeID = nodesetID + "_" + counter;
                temp = controller.getCurrentMetaMatrix().getNodeset(nodesetID).getNode(nodeID);
            }
            return nodeID;
        }
    }

    private void addActionListeners() {
        // Selecting one of the two create-new entries opens the matching dialog; every other
        // selection is only read later through the getters.
        al = new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                JComboBox selected = (JComboBox) e.getSource();
                String selection = (String) selected.getSelectedItem();

                if (selection.equalsIgnoreCase(CreatorInputToolBar.this.newNodeset)) {
                    CreatorInputToolBar.this.createNewNodeset();
                } else if (selection.equalsIgnoreCase(CreatorInputToolBar.this.newNetwork)) {
                    CreatorInputToolBar.this.createNewNetwork();
                }
            }
        };

        comboInput.addActionListener(al);
    }

    private void createNewNodeset() {

        List<String> availableTypes = new ArrayList<String>();

        // The type choices come from the factory's canonical node-class types, listed by their
        // toString text.
        OrganizationFactory.NodesetType[] types = OrganizationFactory.NodesetType.getCanonicalTypes();
        for (edu.cmu.casos.metamatrix.OrganizationFactory.NodesetType type : types) {
            availableTypes.add(type.toString());
        }

        final JDialog dialog = new JDialog(controller.getFrame(), "New Node Class");
        JPanel topLevel = new JPanel();

        final JComboBox criteria = new JComboBox(availableTypes.toArray());
        final JTextField newID = new JTextField(13);
        JButton generate = new JButton("Create New Node Class");

        generate.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent arg0) {
                try {

                    String selected = criteria.getSelectedItem().toString();

                    // The new node class is created from the typed ID and the chosen type. A
                    // duplicate name throws before the event is logged, so the dialog stays open
                    // for another name.
                    controller.getCurrentMetaMatrix().createNodeset(newID.getText(), selected);
                    controller.getOraController().addEventString("<Visualizer:Toolbar>" + newID.getText() +
                            " node class was created.");

                    // Refills the combo so the new node class appears in the list; the selection
                    // goes back to the first entry.
                    toggleNodesetMode();

                    dialog.setVisible(false);
                    dialog.dispose();
                } catch (DuplicateNodesetException dne) {
                    JOptionPane.showMessageDialog(dialog, "A Node Class with that name already exists",
                            "Duplicate Node Class", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        topLevel.add(new JLabel("Select Type:"));
        topLevel.add(criteria);

        topLevel.add(Box.createHorizontalStrut(5));

        topLevel.add(new JLabel("New Node Class ID:"));
        topLevel.add(WindowUtils.alignLeft(newID));

        topLevel.add(Box.createHorizontalStrut(5));

        topLevel.add(generate);

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(topLevel, BorderLayout.NORTH);
        dialog.pack();
        dialog.setLocationRelativeTo(controller.getFrame());
        dialog.setVisible(true);
    }

    private void createNewNetwork() {
        // Source and target choices are fixed when the dialog opens, so node classes added while
        // it is open are not listed.
        List<String> nodesets = controller.getCurrentMetaMatrix().getNodesetIds();

        final JDialog dialog = new JDialog(controller.getFrame(), "New Network");
        JPanel topLevel = new JPanel();

        final JComboBox source = new JComboBox(nodesets.toArray());
        final JComboBox target = new JComboBox(nodesets.toArray());
        final JTextField newID = new JTextField(13);
        JButton generate = new JButton("Create New Network");

        generate.addActionListener(new ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent arg0) {
                try {

                    String fromNS = source.getSelectedItem().toString();
                    String toNS = target.getSelectedItem().toString();
                    String netID = newID.getText();

                    Nodeset src = controller.getCurrentMetaMatrix().getNodeset(fromNS);
                    Nodeset tar = controller.getCurrentMetaMatrix().getNodeset(toNS);
                    // A duplicate network name throws here, skipping the log entry and the refill,
                    // and the dialog stays open.
                    controller.getCurrentMetaMatrix().createGraph(netID, src, tar);

                    controller.getOraController().addEventString("<Visualizer:Toolbar>" + newID.getText() +
                            " network was created.");

                    toggleNetworkMode();

                    dialog.setVisible(false);
                    dialog.dispose();
                } catch (DuplicateGraphException dge) {
                    JOptionPane.showMessageDialog(dialog, "A Network with that name already exists",
                            "Duplicate Network", JOptionPane.ERROR_MESSAGE);
                }
            }
        });

        topLevel.add(new JLabel("Source Node Class:"));
        topLevel.add(source);

        topLevel.add(new JLabel("Target Node Class:"));
        topLevel.add(target);

        topLevel.add(Box.createHorizontalStrut(5));

        topLevel.add(new JLabel("New Network ID:"));
        topLevel.add(WindowUtils.alignLeft(newID));

        topLevel.add(Box.createHorizontalStrut(5));

        topLevel.add(generate);

        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(topLevel, BorderLayout.NORTH);
        dialog.pack();
        dialog.setLocationRelativeTo(controller.getFrame());
        dialog.setVisible(true);
    }

    /**
     * Fills the combo with the placeholder, then every node class in the current meta-matrix, then
     * the create-new entry, so getNodesetID can tell the two special entries apart from real IDs.
     */
    public void toggleNodesetMode() {
        List<String> labels = new ArrayList<String>();
        labels.add(nodesetSelect);
        for (String label : controller.getCurrentMetaMatrix().getNodesetIds()) {
            labels.add(label);
        }
        labels.add(newNodeset);

        populateComboBox(comboInput, labels);
        comboInput.setVisible(true);
        checkInput.setText("Ask for new Node ID");
    }


    /**
     * Fills the combo the same way as node-class mode but hides it. The check box becomes the
     * permanent-delete choice and is cleared, so each eraser session starts without permanent
     * deletion.
     */
    public void toggleEraserMode() {
        List<String> labels = new ArrayList<String>();
        labels.add(nodesetSelect);
        for (String label : controller.getCurrentMetaMatrix().getNodesetIds()) {
            labels.add(label);
        }
        labels.add(newNodeset);

        populateComboBox(comboInput, labels);
        comboInput.setVisible(false);
        checkInput.setText("Permantly delete Links/Nodes");
        checkInput.setSelected(false);
    }

    /**
     * The list ends with the auto-select entry and then the create-new entry, so the index of
     * itemCount - 2 selects auto-select. For example, with networks g1 and g2 the list has 5
     * entries and index 3 is auto-select.
     */
    public void toggleNetworkMode() {
        List<String> labels = new ArrayList<String>();
        labels.add(networkSelect);
        for (String label : controller.getCurrentMetaMatrix().getGraphIds()) {
            labels.add(label);
        }
        labels.add(autoNetwork);
        labels.add(newNetwork);

        populateComboBox(comboInput, labels);
        comboInput.setVisible(true);
        comboInput.setSelectedIndex(comboInput.getItemCount() - 2);
        checkInput.setText("Ask for new Link weight");
    }

    //Forces the combobox to the automatic network selection
    public void toggleNetworkModeAutoSelect() {
        List<String> labels = new ArrayList<String>();
        labels.add(networkSelect);
        for (String label : controller.getCurrentMetaMatrix().getGraphIds()) {
            labels.add(label);
        }
        labels.add(autoNetwork);
        labels.add(newNetwork);

        populateComboBox(comboInput, labels);
        comboInput.setVisible(true);
        // Selects the auto-select entry by value rather than by index; the result is the same
        // entry toggleNetworkMode picks.
        comboInput.setSelectedItem(autoNetwork);
        checkInput.setText("Ask for new Link weight");
    }

    /**
     * The listener is detached while the items are removed, so it does not run on the emptied list
     * whose selection is null. It is reattached before the new items are added, and the first item
     * added is the placeholder label, which matches neither create-new entry. The maximum size is
     * fixed to the preferred size after filling, so the combo does not stretch across the toolbar.
     */
    private void populateComboBox(JComboBox box, List<String> list) {

        comboInput.removeActionListener(al);
        box.removeAllItems();
        comboInput.addActionListener(al);
        for (String label : list) {
            box.addItem(label);
        }
        box.setMaximumSize(box.getPreferredSize());
    }

    public JComboBox getComboInput() {
        return comboInput;
    }

    public JCheckBox getCheckInput() {
        return checkInput;
    }

}
