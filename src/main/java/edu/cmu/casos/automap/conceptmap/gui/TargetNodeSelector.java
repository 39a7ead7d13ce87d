/*
 * A small Swing form that edits one node's target: its node id, nodeset type, nodeset id and a
 * Generic or Specific choice. initialize copies an OrgNode into the fields, and getNodeInfo reads
 * the fields back into a new NodeInfo, so callers load with initialize and read with getNodeInfo
 * or the single-field getters. Choosing a nodeset type overwrites the nodeset id with the type's
 * lowercase name. The two check boxes act as a pair in which at most one is checked by the user,
 * though both may be clear.
 */
package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.AutomapConstants;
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

public class TargetNodeSelector extends JPanel {
    private final JTextField nodeId = new JTextField();
    private final JComboBox<NodesetType> nodesetType;
    private final JCheckBox generic = new JCheckBox("Generic");
    private final JCheckBox specific = new JCheckBox("Specific");
    private final JTextField nodesetId = new JTextField();

    public TargetNodeSelector() {
        super();
        nodesetType = new JComboBox<>(NodesetType.getCanonicalTypes(true));
        nodesetType.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // Runs only for the newly selected item, and replaces any nodeset id typed by
                    // hand; initialize relies on this order by writing the nodeset id after it
                    // selects the type.
                    nodesetId.setText(getNodesetType().name().toLowerCase());
                }
            }
        });

        ActionListener checkBoxListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Checking one box clears the other, while unchecking leaves both clear, which
                // getNodeInfo maps to MetaType.NONE.
                if (e.getSource() == generic && generic.isSelected()) {
                    specific.setSelected(false);
                }
                if (e.getSource() == specific && specific.isSelected()) {
                    generic.setSelected(false);
                }
            }
        };
        generic.addActionListener(checkBoxListener);
        specific.addActionListener(checkBoxListener);
        // TableLayout sizes here are -2 for PREFERRED and -1 for FILL, giving four columns (label,
        // combo box, stretching field, check boxes) and two rows; the node id field spans columns
        // 1 to 2 so it lines up with the combo box and nodeset id below it.
        double[][] size = {{-2, -2, -1, -2}, {-2, -2}};
        TableLayout layout = new TableLayout(size);
        layout.setHGap(5);
        layout.setVGap(5);
        setLayout(layout);

        add(new JLabel("Node ID:"), "0,0");
        add(nodeId, "1,0,2,0");

        add(new JLabel("Nodeset:"), "0,1");
        add(nodesetType, "1,1");
        add(nodesetId, "2,1");

        add(generic, "3,0");
        add(specific, "3,1");
    }

    public void initialize(OrgNode node) {
        nodeId.setText(node.getId());
        nodesetType.setSelectedItem(node.getContainer().getNodesetType());
        nodesetId.setText(node.getContainer().getId());
        generic.setSelected(false);
        specific.setSelected(false);
        // Uses the type from ChangeList.getNodeType first, and falls back to getCurrentNodeType
        // only when that is neither GENERIC nor SPECIFIC; if both miss, the boxes stay cleared by
        // the reset above.
        if (!initializeMetaType(ChangeList.getNodeType(node))) {
            initializeMetaType(ChangeList.getCurrentNodeType(node));
        }
    }

    private boolean initializeMetaType(AutomapConstants.MetaType nodeType) {
        if (nodeType == AutomapConstants.MetaType.GENERIC) {
            generic.setSelected(true);
            return true;
        } else if (nodeType == AutomapConstants.MetaType.SPECIFIC) {
            specific.setSelected(true);
            return true;
        }
        return false;
    }

    public NodeInfo getNodeInfo() {
        NodeInfo node = new NodeInfo();
        node.id = getNodeId();
        node.nodesetId = getNodesetId();
        node.nodesetType = getNodesetType();
        node.metaType = AutomapConstants.MetaType.NONE;
        // Generic is tested first, so it wins should both boxes ever be checked.
        if (generic.isSelected()) {
            node.metaType = AutomapConstants.MetaType.GENERIC;
        } else if (specific.isSelected()) {
            node.metaType = AutomapConstants.MetaType.SPECIFIC;
        }
        return node;
    }

    public String getNodeId() {
        return nodeId.getText();
    }

    public NodesetType getNodesetType() {
        return (NodesetType) nodesetType.getSelectedItem();
    }

    public String getNodesetId() {
        return nodesetId.getText();
    }

}
