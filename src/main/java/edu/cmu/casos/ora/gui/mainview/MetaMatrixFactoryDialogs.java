/*
 * Two modal dialogs gather what is needed to add a nodeset or a network to a meta-network. Each
 * one copies the meta-network's existing IDs in its constructor. It then installs a validator with
 * the base dialog that checks the typed ID against that copy. When the check passes, the validator
 * builds a NodesetInfo or GraphInfo that callers read through a getter. When it fails, the result
 * is cleared to null and focus goes back to the ID field, so a getter returns null until a
 * validation has succeeded.
 */
package edu.cmu.casos.ora.gui.mainview;

import edu.cmu.casos.gui.controls.VerticalFormPanel;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.GraphInfo;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.mainview.graphgeneration.random.NewNodesetControl;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Holds the two dialog classes as static nested classes; it has no state of its own.
 */
public class MetaMatrixFactoryDialogs {

    /**
     * Dialog for the properties (fields) for the nodeset. Used when creating
     * nodeset through factory.
     *
     */
    public static class NodesetInfoDialog extends OkayCancelDialog {

        /**
         * Created in createControls; layoutControls adds it to the panel and the validator reads
         * its ID, type and size.
         */
        private NewNodesetControl nodesetControl;
        /**
         * Null until the validator accepts the input; reset to null on each failed validation.
         */
        private NodesetInfo nodesetData;
        private final List<String> existingIds;

        public NodesetInfoDialog(JFrame owner, MetaMatrix metamatrix) {
            super(owner, true);
            setTitle("Create Nodeset");
            setSize(new Dimension(250, 250));
            // createControls must run before layoutControls, because the layout adds
            // nodesetControl and the validator captures it.
            createControls();
            layoutControls();
            setLocationRelativeTo(owner);
            // Assigned after the validator is installed, but the validator only reads it when the
            // user confirms, which happens after the constructor has returned. The copy means
            // nodesets added to the meta-network later are not checked against.
            existingIds = new ArrayList<String>(metamatrix.getNodesetIds());
        }

        /**
         * Lets a caller react to the Create button, typically by reading getNodesetData.
         */
        public void addOkayListener(ActionListener listener) {
            addOkayButtonListener(listener);
        }

        public NodesetInfo getNodesetData() {
            return nodesetData;
        }

        private void createControls() {
            nodesetControl = new NewNodesetControl();
            nodesetControl.setIdLabel("Nodeset ID:");
            nodesetControl.setTypeLabel("Nodeset Class:");
            nodesetControl.setSizeLabel("Size:");
        }

        private void layoutControls() {
            WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
            panel.alignLeft("<html><b>Nodeset Class</b> determines how this nodeset will be used in measures. The <b>Nodeset ID</b> must be unique for the meta-network.");
            panel.strut(8);
            panel.alignLeft(nodesetControl);
            panel.strut(10);
            setNorthComponent(panel);

            // The validator passes this dialog, the ID snapshot and the typed ID to
            // validateNodesetId, and uses its boolean result to decide whether the result is built
            // or cleared.
            setOkayButtonText("Create");
            OkayCancelDialog.ValidateListener validator = new OkayCancelDialog.ValidateListener() {

                public boolean validate() {
                    boolean valid = MetaMatrixGuiUtils.validateNodesetId(NodesetInfoDialog.this, existingIds, nodesetControl.getId());
                    if (valid) {
                        nodesetData = createNodesetData();
                    } else {
                        // Returns focus to the ID field so the user can correct the rejected ID
                        // straight away.
                        nodesetControl.getIdField().requestFocus();
                        nodesetData = null;
                    }
                    return valid;
                }
            };
            setValidateListener(validator);
        }

        /**
         * Builds the result from the control's current values. The type string must exactly match
         * a NodesetType constant name, because Enum.valueOf throws IllegalArgumentException
         * otherwise.
         */
        private NodesetInfo createNodesetData() {
            NodesetInfo nodesetData = new NodesetInfo();
            nodesetData.id = nodesetControl.getId();
            nodesetData.type = NodesetType.valueOf(nodesetControl.getType());
            nodesetData.size = nodesetControl.getNumberOfNodes();
            return nodesetData;
        }
    }

    /**
     * Displays the graph creation dialog which provides the fields such as the
     * graph title, source nodeset, and the target nodeset. The graph entries
     * are populated via a new GraphInfo data structure.
     *
     */
    public static class GraphInfoDialog extends OkayCancelDialog {

        /**
         * Shown above the form; the HTML prefix makes the label render the line breaks.
         */
        final private String INSTRUCTIONS = "<html>Select the source and target nodesets for your network, and specify a unique Network ID.<br><br>If the nodesets you want are not available, cancel this window and add them to your meta-network, then try again.<br>";
        private JComboBox sourceComboBox;
        private JComboBox targetComboBox;
        private JTextField titleTextField;
        /**
         * Null until validation passes, and set back to null whenever it fails.
         */
        private GraphInfo graphInfo;
        /**
         * A copy of the graph IDs taken at construction, used to reject a network ID that is
         * already in use.
         */
        private final List<String> existingIds;

        public GraphInfoDialog(JFrame owner, MetaMatrix metamatrix) {
            super(owner, true);
            setTitle("Create Network");
            setOkayButtonText("Create");
            setSize(new Dimension(300, 300));
            setLocationRelativeTo(owner);
            existingIds = new ArrayList<String>(metamatrix.getGraphIds());
            initialize(metamatrix);
        }

        /**
         * Sorts the nodesets by their natural order and wraps each one in a NodesetInfo. It offers
         * the same list in both combo boxes, then builds the form and installs the validator.
         */
        private void initialize(MetaMatrix metamatrix) {
            List<Nodeset> nodesets = new ArrayList<Nodeset>(metamatrix.getNodesets());
            Collections.sort(nodesets);

            // Any change to either selection overwrites the Network ID field, so an ID the user
            // typed is lost when a nodeset is reselected.
            ActionListener updateIdListener = new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    titleTextField.setText(createDefaultGraphId());
                }
            };

            // Both combo boxes are built from this one array, but each gets its own model, so the
            // source and target selections are independent.
            NodesetInfo[] nodesetNames = new NodesetInfo[nodesets.size()];
            for (int i = 0; i < nodesets.size(); i++) {
                nodesetNames[i] = new NodesetInfo(nodesets.get(i));
            }

            // A combo box built from a non-empty array starts with its first item selected.
            // Initially, source and target are therefore both the first nodeset in sorted order,
            // and the default ID is built from that nodeset twice.
            sourceComboBox = new JComboBox(nodesetNames);
            // Adding the listener does not fire it, so it works even though titleTextField is only
            // created a few lines below.
            sourceComboBox.addActionListener(updateIdListener);
            targetComboBox = new JComboBox(nodesetNames);
            targetComboBox.addActionListener(updateIdListener);


            // Builds the default from the initial selections. With no nodesets in the
            // meta-network, the getters return null and the default ID is empty.
            titleTextField = new JTextField(createDefaultGraphId());

            VerticalFormPanel formPanel = new VerticalFormPanel(3);
            formPanel.setComponentLayoutStyle(VerticalFormPanel.LayoutStyle.FILL);
            formPanel.add("Source nodeset:", sourceComboBox);
            formPanel.add("Target nodeset:", targetComboBox);
            formPanel.add("Network ID:", titleTextField);

            WindowUtils.VerticalBoxPanel topPanel = new WindowUtils.VerticalBoxPanel();
            topPanel.alignLeft(INSTRUCTIONS);
            topPanel.strut(10);
            topPanel.alignLeft(formPanel);

            // The null checks short-circuit, so an empty nodeset list fails validation without
            // calling validateNetworkId.
            OkayCancelDialog.ValidateListener validator = new OkayCancelDialog.ValidateListener() {

                public boolean validate() {
                    boolean valid = getSourceNodeset() != null && getTargetNodeset() != null
                            && MetaMatrixGuiUtils.validateNetworkId(GraphInfoDialog.this, existingIds, getNetworkId());
                    if (valid) {
                        // The GraphInfo holds the typed ID plus the NodesetInfo wrappers chosen in
                        // the two combo boxes.
                        graphInfo = new GraphInfo(getNetworkId(), ((NodesetInfo) sourceComboBox.getSelectedItem()), ((NodesetInfo) targetComboBox.getSelectedItem()));
                    } else {
                        // Puts focus on the Network ID field, since that is the only input
                        // validateNetworkId judges.
                        titleTextField.requestFocus();
                        graphInfo = null;
                    }
                    return valid;
                }
            };
            setValidateListener(validator);
            setNorthComponent(topPanel);

        }

        // Used in setting the default ID for graphs
        private String createDefaultGraphId() {
            NodesetInfo source = getSourceNodeset();
            NodesetInfo target = getTargetNodeset();
            if (source == null || target == null) {
                return "";
            }
            // Only reached when both selections exist; MetaMatrixUtils derives the ID from the two
            // nodeset IDs.
            return MetaMatrixUtils.createDefaultGraphId(source.id, target.id);
        }

        private NodesetInfo getSourceNodeset() {
            // Null when the combo box is empty; otherwise the item is always one of the
            // NodesetInfo wrappers built in initialize.
            Object selectedItem = sourceComboBox.getSelectedItem();
            return (selectedItem == null) ? null : (NodesetInfo) selectedItem;
        }

        private NodesetInfo getTargetNodeset() {
            Object selectedItem = targetComboBox.getSelectedItem();
            return (selectedItem == null) ? null : (NodesetInfo) selectedItem;
        }

        private String getNetworkId() {
            return titleTextField.getText();
        }

        /**
         * Null before Create is confirmed with valid input, and after any rejected attempt.
         */
        public GraphInfo getGraphInfo() {
            return graphInfo;
        }
    }
}
