/*
 * Provides the control for one path column, where the user names the nodeset of the column's
 * values and two networks made from it. initialize builds these fields with defaults taken from
 * the header name, links them to headerCheckbox and replaces the inherited layout. setEnabled, the
 * getters and setEgoNodesetId use fields that are null until initialize has run.
 */
package edu.cmu.casos.ora.gui.dataimport.wizard.egotransition;

import edu.cmu.casos.dataimport.table.header.Header;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.ora.gui.dataimport.header.HeaderControl;
import edu.cmu.casos.ora.gui.dataimport.wizard.table.view.NodesetIdControl;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * A path column: the nodeset of its values, the Path x Path transition network and the Ego x Path
 * visit network made from it.
 */
public class ColumnControl extends HeaderControl {
    private NodesetIdControl nodeset;
    private JTextField pathNetworkId;
    private JTextField egoPathNetworkId;

    public ColumnControl(Header header) {
        super(header);
    }

    @Override
    public void initialize() {
        super.initialize();
        nodeset = new NodesetIdControl(NodesetType.getCanonicalTypes());
        nodeset.setType(NodesetType.Location);
        nodeset.setId(header.getName());
        pathNetworkId = new JTextField(header.getName() + " x " + header.getName());
        // Uses the string form of NodesetType.Agent; setEgoNodesetId later replaces this name with
        // one based on the real ego nodeset.
        egoPathNetworkId = new JTextField(NodesetType.Agent + " x " + header.getName());
        ButtonTriggerEnable.Create(headerCheckbox, nodeset, pathNetworkId, egoPathNetworkId);

        // Drops whatever super.initialize laid out; the checkbox is added again inside the new
        // panel.
        removeAll();
        WindowUtils.VerticalBoxPanel panel = new WindowUtils.VerticalBoxPanel();
        panel.alignLeft(headerCheckbox);
        panel.strut(3);
        panel.alignLeft(nodeset);
        WindowUtils.VerticalFormPanel networkPanel = new WindowUtils.VerticalFormPanel(3, 3, TableLayout.PREFERRED, TableLayout.FILL);
        networkPanel.addRow("Transition network:", pathNetworkId);
        networkPanel.addRow("Ego network:", egoPathNetworkId);
        panel.alignLeft(networkPanel);
        add(panel, BorderLayout.NORTH);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        nodeset.setEnabled(enabled);
        pathNetworkId.setEnabled(enabled);
        egoPathNetworkId.setEnabled(enabled);
    }

    public String getSelectedNodesetId() {
        return nodeset.getId();
    }

    public NodesetType getSelectedNodesetType() {
        return nodeset.getNodesetType();
    }

    public String getPathNetworkId() {
        return pathNetworkId.getText();
    }

    public String getEgoPathNetworkId() {
        return egoPathNetworkId.getText();
    }

    /**
     * Names the visit network after the ego nodeset.
     */
    public void setEgoNodesetId(String egoNodesetId) {
        // Uses the nodeset ID at call time: ego "E" with nodeset "City" gives "E x City", and
        // later edits to the nodeset ID do not update it.
        egoPathNetworkId.setText(egoNodesetId + " x " + getSelectedNodesetId());
    }

    @Override
    public boolean validateControlState(Window owner) {
        // Whitespace-only IDs count as missing, and the check runs whether or not the column's
        // checkbox is selected.
        if (getSelectedNodesetId().trim().isEmpty() || getPathNetworkId().trim().isEmpty() || getEgoPathNetworkId().trim().isEmpty()) {
            JOptionPane.showMessageDialog(owner, "Please enter the nodeset and network IDs of column " + header.getName() + ".",
                    "Missing ID", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
