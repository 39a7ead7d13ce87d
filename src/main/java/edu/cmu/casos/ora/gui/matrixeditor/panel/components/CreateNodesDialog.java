/*
 * Collects a base node ID and a count for a nodeset and turns them into the list of node IDs to
 * create, which a caller reads through getNodeIdsToCreate once the modal dialog is done. Pressing
 * Create runs a listener that builds the IDs from the two controls and stores them in
 * nodeIdsToCreate. isValidControlState rejects an empty ID, and it rejects an ID that already
 * exists when only one node is asked for. When several nodes are asked for, numbering starts after
 * the highest number already used with that base.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.controls.filtered.FilterComboBox;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.reports.panels.components.LabeledSpinnerComponent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SpinnerNumberModel;

public class CreateNodesDialog extends OkayCancelDialog
{

    private final Nodeset nodeset;
    private LabeledSpinnerComponent numberToAddSpinner;
    private FilterComboBox<String> commonNodeIdField;
    /**
     * Starts as an empty list, so a caller that reads it before Create is pressed gets an empty
     * list rather than null.
     */
    List<String> nodeIdsToCreate = new ArrayList<String>();
    boolean canceled;

    public CreateNodesDialog(JFrame parent, Nodeset nodeset)
    {
        super(parent, true /*modal*/);
        setTitle("Create Nodes");
        setCloseAfterOkay(false);
        this.nodeset = nodeset;
        // The controls must exist before layoutControls places them. Positioning comes last
        // because the pack call in layoutControls sets the size used for centering.
        createControls();
        layoutControls();
        setLocationRelativeTo(parent);
    }

    public List<String> getNodeIdsToCreate()
    {
        return nodeIdsToCreate;
    }

    public void setNodeIdsToCreate(List<String> nodeIdsToCreate)
    {
        this.nodeIdsToCreate = nodeIdsToCreate;
    }

    private void createControls()
    {
        numberToAddSpinner = new LabeledSpinnerComponent("Number of nodes to create:");
        // The count starts at 1 and steps by 1 within 1 to 1000, so getNodeIds never sees zero or
        // a negative count.
        numberToAddSpinner.setModel(new SpinnerNumberModel(1, 1, 1000, 1));

        // The IDs are copied into a new list before sorting, so the null comparator sorts the copy
        // in natural String order and leaves the nodeset's collection unchanged.
        List<String> ids = new ArrayList<String>(nodeset.getNodeIds());
        ids.sort(null);

        commonNodeIdField = new FilterComboBox<String>(ids);
        commonNodeIdField.setStrict(false); // allow new ids

        setOkayButtonText("Create");
        addOkayButtonListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                // The IDs are computed at click time from the current ID text and count.
                setNodeIdsToCreate(getNodeIds());
            }
        });
    }

    private void layoutControls()
    {
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft("New Node ID:", commonNodeIdField);
        panel.strut(5);
        panel.alignLeft(numberToAddSpinner);
        panel.strut(5);
        panel.alignLeft("<html><i>A number is appended (e.g. A1, A2, A3) when creating multiple nodes.</i>");
        panel.alignLeft("<html><i>Numbers start after any existing nodes.</i>");

        setNorthComponent(panel);
        pack();
    }

    private List<String> getNodeIds()
    {
        int nodeCount = getNumberOfNodesToCreate();
        String nodeIdBase = getCommonNodeId();

        List<String> nodeIds = new ArrayList<String>();
        if (nodeCount == 1)
        {
            // A single node takes the base ID unchanged, with no number appended.
            nodeIds.add(nodeIdBase);
        }
        else
        {
            // Finds the highest integer suffix among existing IDs that start with the base. For
            // example, with base "A" and existing "A", "A2", "A7" and "Ab", the empty suffix and
            // "b" fail to parse, so maxNumber is 7 and a count of 3 yields A8, A9 and A10.
            int maxNumber = 0;
            for (OrgNode node : nodeset.getNodes())
            {
                String id = node.getId();
                if (id.startsWith(nodeIdBase))
                {
                    String numberString = id.substring(nodeIdBase.length());
                    try
                    {
                        int number = Integer.parseInt(numberString.toString());
                        maxNumber = Math.max(maxNumber, number);
                    }
                    catch (NumberFormatException nfe)
                    {
                        // ignore, we only care about parsed numbers
                    }
                }
            }
            // If no existing ID has a numeric suffix, maxNumber stays 0 and numbering starts at 1.
            for (int nodeNum = maxNumber + 1; nodeNum <= maxNumber + nodeCount; nodeNum++)
            {
                String nodeId = nodeIdBase + String.valueOf(nodeNum);
                nodeIds.add(nodeId);
            }
        }
        return nodeIds;
    }

    private int getNumberOfNodesToCreate()
    {
        return numberToAddSpinner.getValue();
    }

    private String getCommonNodeId()
    {
        // Reads the editor's current item rather than the selected list entry, so a newly typed ID
        // is returned.
        return commonNodeIdField.getEditor().getItem().toString();
    }

    @Override
    protected boolean isValidControlState()
    {
        // The ID text is focused and selected before the checks, so after an error message the
        // user can type over it directly.
        commonNodeIdField.requestFocus();
        commonNodeIdField.getEditor().selectAll();

        String commonNodeId = getCommonNodeId();
        if (commonNodeId.isEmpty())
        {
            JOptionPane.showMessageDialog(this,
                "<html>Please specify a Node ID.",
                "No Node ID", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }

        // An existing ID is rejected only for a single node. For several nodes, the base may match
        // an existing node because a number is appended to each new ID.
        if (nodeset.getNode(commonNodeId) != null && getNumberOfNodesToCreate() == 1)
        {
            JOptionPane.showMessageDialog(this,
                "<html>A node " + commonNodeId +
                " already exists.<br>Please specify a new " + "Node ID" + ".",
                "Node Already Exists", JOptionPane.INFORMATION_MESSAGE);
            return false;
        }
        return true;
    }
}
