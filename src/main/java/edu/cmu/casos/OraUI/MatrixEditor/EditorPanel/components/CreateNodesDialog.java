/*
 * Builds a dialog that turns a typed or chosen node ID and a count into a list of new node IDs.
 * When Create is pressed, the okay listener stores the generated list in nodeIdsToCreate, and
 * getNodeIdsToCreate then hands it to callers. isValidControlState checks the typed ID against the
 * nodeset before a create is accepted. Closing after okay is turned off in the constructor.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.OraUI.ReportsManager.reportpanels.components.LabeledSpinnerComponent;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.parser.ora.Utils.controls.LabeledComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

public class CreateNodesDialog extends OkayCancelDialog {
    private final Nodeset nodeset;
    private LabeledSpinnerComponent numberToAddSpinner;
    private FilterComboBox<String> commonNodeIdField;
    /**
     * Starts empty and is replaced by the okay button listener with the IDs built from the current
     * inputs.
     */
    List<String> nodeIdsToCreate = new ArrayList<String>();
    boolean canceled;

    public CreateNodesDialog(JFrame owner, Nodeset nodeset) {
        super(owner, true);
        setTitle("Create Nodes");
        setCloseAfterOkay(false);
        this.nodeset = nodeset;
        createControls();
        layoutControls();
        setLocationRelativeTo(owner);
    }

    public List<String> getNodeIdsToCreate() {
        return nodeIdsToCreate;
    }

    public void setNodeIdsToCreate(List<String> nodeIdsToCreate) {
        this.nodeIdsToCreate = nodeIdsToCreate;
    }

    private void createControls() {
        numberToAddSpinner = new LabeledSpinnerComponent("Number of nodes to create:");
        // Lets the user pick a count from 1 to 1000 in steps of 1, starting at 1.
        numberToAddSpinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));
        // Offers the nodeset's existing IDs as suggestions. The ID is read from the editor text,
        // so a new typed ID is used as it stands.
        commonNodeIdField = new FilterComboBox<String>(nodeset.getNodeIds());
        commonNodeIdField.setStrict(false);
        setOkayButtonText("Create");
        addOkayButtonListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setNodeIdsToCreate(getNodeIds());
            }
        });
    }

    private void layoutControls() {
        Box box = Box.createVerticalBox();

        box.add(WindowUtils.alignLeft(new LabeledComponent("New node ID:", commonNodeIdField)));
        box.add(Box.createVerticalStrut(5));
        box.add(WindowUtils.alignLeft(numberToAddSpinner));
        box.add(Box.createVerticalStrut(3));
        box.add(WindowUtils.alignLeft("<html><i>If multiple nodes are created, then a number is appended.</i>"));

        setNorthComponent(box);
        pack();
    }

    /**
     * One node uses the base ID unchanged. For more than one, a counter is appended: base "agent"
     * with a count of 3 gives agent1, agent2, agent3.
     */
    private List<String> getNodeIds() {
        int numberOfNodes = getNumberOfNodesToCreate();
        String baseId = getCommonNodeId();
        List<String> stringList = new ArrayList<String>();
        if (numberOfNodes == 1)
            stringList.add(baseId);
        else {
            for (int i = 1; i <= numberOfNodes; i++) {
                stringList.add(baseId + String.valueOf(i));
            }
        }
        return stringList;
    }

    private int getNumberOfNodesToCreate() {
        return numberToAddSpinner.getValue();
    }

    private String getCommonNodeId() {
        // Reads the editor's current item rather than the selection, so text the user typed is
        // picked up.
        return commonNodeIdField.getEditor().getItem().toString();
    }

    protected boolean isValidControlState() {
        // Focuses the field and selects its text first, so that after a warning the user can type
        // over the rejected ID at once.
        commonNodeIdField.requestFocus();
        commonNodeIdField.getEditor().selectAll();
        String nodeId = getCommonNodeId();
        if (nodeId.isEmpty()) {
            JOptionPane.showMessageDialog(this,
                    "<html>Please specify a node ID.",
                    "No Node ID",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        } else if (nodeset.getNode(nodeId) != null && getNumberOfNodesToCreate() == 1) {
            JOptionPane.showMessageDialog(this,
                    "<html>A node with ID " + nodeId + " already exists.<br>" +
                            "Please specify a different ID.",
                    "Node Already Exists",
                    JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }
}
