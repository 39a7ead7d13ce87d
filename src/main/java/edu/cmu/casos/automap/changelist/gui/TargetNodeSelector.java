/*
 * A Swing panel that collects a node ID, a nodeset type, a nodeset ID and a generic-or-specific
 * choice, and returns them together as a NodeInfo. The constructor wires two listeners. Picking a
 * nodeset type overwrites the nodeset ID text with that type's name in lower case, and checking
 * one of the two boxes unchecks the other. The constructor then lays the fields out in a two-row
 * table. initialize fills every field from an existing node, and getNodeInfo reads the current
 * field values back.
 */
package edu.cmu.casos.automap.changelist.gui;

import edu.cmu.casos.automap.AutomapConstants.MetaType;
import edu.cmu.casos.automap.ChangeList;
import edu.cmu.casos.automap.NodeInfo;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A component for the user to specify the new node's attributes. Attributes include:
 * <ul>
 *  <li>Node ID</li>
 *  <li>Nodeset Type</li>
 *  <li>Nodeset ID</li>
 *  <li>Generic vs. Specific</li>
 * </ul>
 */
public class TargetNodeSelector extends JPanel {

    private final JTextField nodeId = new JTextField();
    private final JComboBox<NodesetType> nodesetType = new JComboBox<NodesetType>(NodesetType.getCanonicalTypes(true));
    private final JCheckBox generic = new JCheckBox("Generic");
    private final JCheckBox specific = new JCheckBox("Specific");
    private final JTextField nodesetId = new JTextField();

    public TargetNodeSelector () {

        // when the user changes the nodeset type update the nodeset to match, more or less.
        nodesetType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A selection change fires one event for the item losing selection and one for the
                // new item; reacting only to SELECTED writes the new type's name once.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    nodesetId.setText(getNodesetType().name().toLowerCase());
                }
            }
        });
        
        // if the user selects generic, then make sure specific is de-selected.
        // and vice versa
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Action events come from user clicks, not from setSelected, so the calls in
                // initialize do not pass through here. The user can have at most one box checked,
                // or none.
                if (e.getSource() == generic && generic.isSelected()) {
                    specific.setSelected(false);
                }
                if (e.getSource() == specific && specific.isSelected()) {
                    generic.setSelected(false);
                }
            }
        };
        generic.addActionListener(l);
        specific.addActionListener(l);

        // Column 2 is FILL, so the nodeset ID field takes any extra width. The node ID field spans
        // columns 1 to 2 ("1,0,2,0") to line up with it.
        double[][] rows = new double[][] {
                /*                 0       1       2   3    */
                /* columns */ {TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.FILL, TableLayout.PREFERRED},
                /* rows    */ {TableLayout.PREFERRED, TableLayout.PREFERRED}
        };
        TableLayout gridbag = new TableLayout(rows);
        gridbag.setHGap(5);
        gridbag.setVGap(5);
        setLayout(gridbag);

        add(new JLabel("Node ID:"), "0,0");
        add(nodeId, "1,0,2,0");

        add(new JLabel("Nodeset:"), "0,1");
        add(nodesetType, "1,1");
        add(nodesetId, "2,1");

        add(generic, "3,0");
        add(specific, "3,1");
    }

    /** Initialize with the supplied changelist node. */
    public void initialize(OrgNode node) {
        nodeId.setText(node.getId());
        // Order matters here: selecting a different type fires the item listener, which overwrites
        // nodesetId with the type name. The next line then restores the container's real ID.
        nodesetType.setSelectedItem(node.getContainer().getNodesetType());
        nodesetId.setText(node.getContainer().getId());
        generic.setSelected(false);
        specific.setSelected(false);
        
        // The type from getNodeType is tried first. Only when it is neither GENERIC nor SPECIFIC
        // is getCurrentNodeType used instead.
        if (!initializeMetaType(ChangeList.getNodeType(node))) {
        	initializeMetaType(ChangeList.getCurrentNodeType(node));
        }
    }
    
    /**
     * Returns true only when it checks a box. Any other value, including null, leaves both boxes
     * clear and returns false, so the caller can fall back.
     */
    private boolean initializeMetaType(MetaType metaType) {
    	if (metaType == MetaType.GENERIC) {
    		generic.setSelected(true);
    		return true;
    	} else if (metaType == MetaType.SPECIFIC) {
    		specific.setSelected(true);
    		return true;
    	}
    	return false;
    }

    /** Get the new node's information. */
    public NodeInfo getNodeInfo() {
        NodeInfo info = new NodeInfo();
        info.id = getNodeId();
        info.nodesetId = getNodesetId();
        info.nodesetType = getNodesetType();
        // NONE stands when neither box is checked. Generic is tested first, although user clicks
        // never leave both boxes checked.
        info.metaType = MetaType.NONE;
        if (generic.isSelected()) {
            info.metaType = MetaType.GENERIC;
        } else if (specific.isSelected()) {
            info.metaType = MetaType.SPECIFIC;
        }
        return info;
    }

    /** Getters for the values entered by the user. */
    public String getNodeId() {
        return nodeId.getText();
    }
    public NodesetType getNodesetType() {
        // The combo holds only NodesetType items, so the cast holds. The result is null when
        // nothing is selected.
        return (NodesetType) nodesetType.getSelectedItem();
    }
    public String getNodesetId() {
        return nodesetId.getText();
    }

}
