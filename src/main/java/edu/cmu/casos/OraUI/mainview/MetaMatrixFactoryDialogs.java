/*
 * Static helpers and modal dialogs that gather input for building meta-network contents: a network
 * between two node classes, a new node class, or an ID not present in a supplied list. The two
 * validate helpers look up an ID in the meta-network, show an error message and return false when
 * it is taken. The dialogs call them from validate listeners registered with OkayCancelDialog, and
 * store a result object only when validation passes; callers read that result once the dialog has
 * been shown. UniqueIdDialog checks against its own list instead and rebuilds its layout each time
 * it is shown.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.VerticalFormPanel;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.LabeledComponent;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * This class contains a set of Swing dialogs that collaborate with {@link MetaMatrixFactory}
 * to acquire data.
 *
 */
    public class MetaMatrixFactoryDialogs {

// --------------------------------------------------------------------------
// Static Methods
// --------------------------------------------------------------------------

    /**
     * Returns true if the network <code>id</code> does not exist within the
     * specified meta-network. If it exists then false is returned and an error
     * message is displayed to the user.
     *
     * @param id the network id, must not be null.
     */
    public static boolean validateUniqueNetworkId(Component component, MetaMatrix metaNetwork, String id) {
        // A non-null result from getNetwork means the ID is taken, which leads to the error dialog
        // and a false result.
        boolean allOk = true;
        if (metaNetwork.getNetwork(id) != null) {
            String message = "<html>The network <b>" + id + "</b> already exists.<br>Please enter a unique network ID.";
            JOptionPane.showMessageDialog(component, message, "Duplicate Network", JOptionPane.ERROR_MESSAGE);
            allOk = false;
        }

        return allOk;
    }

    /**
     * Same rule as for networks, checked through getNodeClass for node class IDs.
     */
    public static boolean validateUniqueNodeclassId(Component component, MetaMatrix metaNetwork, String id) {
        boolean allOk = true;
        if (metaNetwork.getNodeClass(id) != null) {
            String message = "<html>The node class <b>" + id + "</b> already exists.<br>Please enter a unique node class ID.";
            JOptionPane.showMessageDialog(component, message, "Duplicate Node Class", JOptionPane.ERROR_MESSAGE);
            allOk = false;
        }

        return allOk;
    }

    /**
     * The result is read after setVisible returns; it is null unless the entered ID last passed
     * validation.
     */
    public static MetaMatrixFactory.NodesetData promptForNodesetData(JFrame owner, MetaMatrix metaNetwork) {
        NodesetDataDialog dialog = new NodesetDataDialog(owner, metaNetwork);
        dialog.setVisible(true);
        return dialog.getNodesetData();
    }

// --------------------------------------------------------------------------
// Inner Classes
// --------------------------------------------------------------------------
    public static class GraphDataDialog extends OkayCancelDialog {

        /**
         * Source of the node classes offered in both combo boxes and of the existing network IDs
         * checked on validation.
         */
        private final MetaMatrix targetMetaNetwork;
        private JComboBox sourceComboBox;
        private JComboBox targetComboBox;
        private JTextField titleTextField;
        /**
         * Set only when validation passes and cleared when it fails; callers read it through
         * getGraphData.
         */
        private MetaMatrixFactory.GraphData graphData;
        private final String INSTRUCTIONS =
                "<html>Select the source and target node classes for your network, and specify a unique network ID." +
                "<br><br>If the node classes you want are not available, cancel this window and add them to your meta-network, " +
                "then try again.<br>";

        public GraphDataDialog(JFrame owner, MetaMatrix metaNetwork) {
            super(owner, true);
            targetMetaNetwork = metaNetwork;
            setTitle("Create Network");
            setOkayButtonText("Create");
            setSize(new Dimension(300, 300));
            setLocationRelativeTo(owner);
            initialize();
        }

        private void initialize() {
            // Sorting a copy leaves the meta-network's own nodeset collection in its order;
            // Collections.sort requires Nodeset to be Comparable.
            List<Nodeset> nodesetList = new ArrayList<Nodeset>(targetMetaNetwork.getNodesets());
            Collections.sort(nodesetList);
            // Shared by both combo boxes: any change of source or target overwrites the network ID
            // field with a default built from the current pair, replacing a typed ID.
            ActionListener actionListener = new ActionListener() {
                public void actionPerformed(final ActionEvent e) {
                    titleTextField.setText(createDefaultGraphId());
                }
            };

            // Both boxes offer the same node classes, so source and target may be the same class.
            sourceComboBox = new JComboBox(nodesetList.toArray());
            sourceComboBox.addActionListener(actionListener);
            targetComboBox = new JComboBox(nodesetList.toArray());
            targetComboBox.addActionListener(actionListener);
            // The combo box constructors select their first items before any listener is attached,
            // so no action event reaches the listener before this field exists.
            titleTextField = new JTextField(createDefaultGraphId());

            VerticalFormPanel formPanel = new VerticalFormPanel(3);
            formPanel.setComponentLayoutStyle(VerticalFormPanel.LayoutStyle.FILL);
            formPanel.add("Source node class:", sourceComboBox);
            formPanel.add("Target node class:", targetComboBox);
            formPanel.add("Network ID:", titleTextField);

            Box box = Box.createVerticalBox();
            box.add(WindowUtils.alignLeft(INSTRUCTIONS));
            box.add(Box.createVerticalStrut(10));
            box.add(WindowUtils.alignLeft(formPanel));

            super.setValidateListener(new OkayCancelDialog.ValidateListener() {
                public boolean validate() {
                    // On failure focus goes back to the ID field and any earlier graphData is
                    // dropped, so a stale result cannot be read.
                    boolean isValid = validateUniqueNetworkId(GraphDataDialog.this, targetMetaNetwork, getNetworkId());
                    if (isValid) {
                        graphData = new MetaMatrixFactory.GraphData(getSourceNodeset(), getTargetNodeset(), getNetworkId());
                    }
                    else {
                        titleTextField.requestFocus();
                        graphData = null;
                    }
                    return isValid;
                }
            });
            setNorthComponent(box);
        }

        private String createDefaultGraphId() {
            return MetaMatrixFactory.createDefaultGraphId(getSourceNodeset(), getTargetNodeset());
        }

        private Nodeset getSourceNodeset() {
            Object object = sourceComboBox.getSelectedItem();
            return (object == null) ? null : (Nodeset) object;
        }

        private Nodeset getTargetNodeset() {
            Object object = targetComboBox.getSelectedItem();
            return (object == null) ? null : (Nodeset) object;
        }

        private String getNetworkId() {
            return titleTextField.getText();
        }

        public MetaMatrixFactory.GraphData getGraphData() {
            return graphData;
        }

    }

    public static class NodesetDataDialog extends OkayCancelDialog {

        /**
         * A NewNodesetControl borrowed from RandomGraphDialog provides the ID, type and size
         * inputs.
         */
        private RandomGraphDialog.NewNodesetControl nodesetControl;
        private MetaMatrixFactory.NodesetData nodesetData;
        private final MetaMatrix targetMetaMatrix;


        public NodesetDataDialog(JFrame owner, MetaMatrix targetMetaMatrix) {
            super(owner, true);

            this.targetMetaMatrix = targetMetaMatrix;
            setTitle("Create Node Class");
            setSize(new Dimension(250, 250));
            createControls();

            layoutControls();
            setLocationRelativeTo(owner);
        }

        /**
         * Thin public wrapper around the inherited addOkayButtonListener.
         */
        public void addOkayListener(ActionListener listener) {
            super.addOkayButtonListener(listener);
        }

        public MetaMatrixFactory.NodesetData getNodesetData() {
            return nodesetData;
        }

        private void createControls() {
            nodesetControl = new RandomGraphDialog.NewNodesetControl();
            nodesetControl.setIdLabel("ID:");
            nodesetControl.setTypeLabel("Type:");
            nodesetControl.setSizeLabel("Size:");
        }

        private void layoutControls() {
            String instructionText =
                    "<html>The <b>type</b> determines how this node class will be used in measures. " +
                    "The <b>ID</b> must be unique for the meta-network.";

            Box box = new Box(BoxLayout.Y_AXIS);
            box.add(WindowUtils.alignLeft(instructionText));
            box.add(Box.createVerticalStrut(8));
            box.add(WindowUtils.alignLeft(nodesetControl));
            box.add(Box.createVerticalStrut(10));
            setNorthComponent(box);

            setOkayButtonText("Create");
            super.setValidateListener(new OkayCancelDialog.ValidateListener() {
                public boolean validate() {
                    // Only the ID is checked for uniqueness; type and size are read when the
                    // result is built.
                    boolean isValid =
                            validateUniqueNodeclassId(NodesetDataDialog.this, targetMetaMatrix, nodesetControl.getId());
                    if (isValid) {
                        nodesetData = createNodesetData();
                    }
                    else {
                        nodesetControl.getIdField().requestFocus();
                        nodesetData = null;
                    }
                    return isValid;
                }
            });
        }

        private MetaMatrixFactory.NodesetData createNodesetData() {
            MetaMatrixFactory.NodesetData nodesetData = new MetaMatrixFactory.NodesetData();
            nodesetData.id = nodesetControl.getId();
            // NodesetType.valueOf needs the control's type string to match a constant name
            // exactly, or it throws IllegalArgumentException.
            nodesetData.type = NodesetType.valueOf(nodesetControl.getType());
            nodesetData.size = nodesetControl.getNumberOfNodes();
            return nodesetData;
        }

    }

    /**
     * This control prompts the user for an id that is not in the existing list
     * of IDs, which is provided by a callee. If an ID is chosen which exists
     * in that list then the dialog refuses to close and prompts
     * you to choose another id.
     */
    public static class UniqueIdDialog extends OkayCancelDialog {

        /**
         * The IDs a new entry must not match; a null list given to the constructor becomes an
         * empty list in createControls.
         */
        private List<String> existingIds;

        private String instructions;
        private LabeledComponent<JTextField> labeledTextField;

        public UniqueIdDialog(List<String> existingIds) {
            // No owner window is given, so the dialog is not tied to any frame.
            super(null, true);
            setTitle("Input");
            setExistingIds(existingIds);
            createControls();
        }

        private void createControls() {
            if (this.existingIds == null) {
                this.existingIds = new ArrayList<String>();
            }

            // Default prompt label; setMessage replaces this whole labeled field.
            labeledTextField = new LabeledComponent<JTextField>("Enter an ID:", new JTextField());

            // Wrap up the validate listener for this dialog.
            setValidateListener(new ValidateListener() {
                public boolean validate() {
                    boolean isUniqueId = isUniqueID();

                    if (!isUniqueId) {
                        // Show a message about the ID
                        JOptionPane.showMessageDialog(UniqueIdDialog.this,
                                "The ID already exists. Please enter a different one.",
                                "Invalid ID", JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                    return true;
                }
            });
        }

        /**
         * A null or empty entry never counts as unique, so blank input is rejected with the same
         * "already exists" message.
         */
        private boolean isUniqueID() {
            // Check the ID based on the current contents of the text field
            String id = getUniqueId();
            boolean isUnique = false;

            if (id != null && !id.isEmpty()) {
                // contains compares with equals, so the match is exact and case-sensitive: "Agent"
                // is unique when the list holds only "agent".
                isUnique = !existingIds.contains(id);
            }

            return isUnique;
        }

        public void setExistingIds(List<String> existingIds) {
            this.existingIds = existingIds;
        }

        @Override
        public void setVisible(boolean isVisible) {
            // The layout is built and packed on every show, so setInstructions and setMessage take
            // effect if they are called before setVisible.
            layoutControls();
            pack();
            super.setVisible(isVisible);
        }

        private void layoutControls() {
            // Rebuilt on each showing, so the latest values from setInstructions and setMessage
            // are placed in the layout.
            setNorthComponent(WindowUtils.alignLeft(instructions));

            Box box = Box.createVerticalBox();
            box.add(Box.createVerticalStrut(5));
            box.add(WindowUtils.alignLeft(labeledTextField));
            box.add(Box.createVerticalStrut(5));
            setCenterComponent(box);
        }

        public void setInstructions(String instructions) {
            this.instructions = instructions;
        }

        /**
         * A fresh text field is created, so any text typed before is discarded; the new field
         * appears only once setVisible rebuilds the layout.
         */
        public void setMessage(String message) {
            labeledTextField = new LabeledComponent<JTextField>(message, new JTextField());
        }

        /**
         * Returns the ID that the user has entered.
         */

        public String getUniqueId() {
            // Reads whichever text field was built last, by createControls or by setMessage.
            return labeledTextField.getComponent().getText();
        }
    }
}
