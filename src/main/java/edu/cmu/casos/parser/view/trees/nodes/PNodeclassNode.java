/*
 * Represents a nodeclass entry in the parser's template tree and keeps it in step with its AnyNode
 * element tree and its Template. The constructor builds a right-click menu whose listeners act on
 * whichever node the inherited jTree has selected. Three of them append a property both to the
 * Swing tree model and to a "properties" element under the selected node's AnyNode, and one
 * deletes the node from the tree and from the Template. getEditPanel rebuilds the inherited
 * editPanel and shows it as a card in the panel passed in, and getHostEditPanel points callers at
 * the static templates panel.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Template;
import edu.cmu.casos.parser.view.DropLabel;
import edu.cmu.casos.parser.view.DropTableLinkIntoTemplate;
import edu.cmu.casos.parser.view.PMainFrame;
import edu.cmu.casos.parser.view.trees.TreeModelCustom;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PNodeclassNode extends ParserNode {

    /**
     * Passes the nodeclass icon name to ParserNode, records the id under the key
     * "PNodeclassNode.id", then fills the inherited rightClickMenu field.
     */
    public PNodeclassNode(String id) {
        super(id, "nodeclass_icon.gif");
        setVal("PNodeclassNode.id", id);

        rightClickMenu = new JPopupMenu("NodeclassNode");
        ActionListener addNodeclassPropertyListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("PNodesetNode.addNodesetListener.actionPerformed() Menu item [" + e.getActionCommand() + "] was pressed");
                // The action targets the tree's last selected node, which need not be this object;
                // with nothing selected the click does nothing.
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {

                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    AnyNode metaMatrixAnyNode = selectedNode.getPartnerAnyNode();
                    // A cancelled dialog returns null and aborts before anything changes; an empty
                    // name is not rejected and yields a property whose name attribute is empty.
                    String name = JOptionPane.showInputDialog(jTree, "Enter Property Name:");
                    // dialog cancelled
                    if (name == null) {
                        return;
                    }
                    // Reuses the first "properties" child if one exists and creates it otherwise,
                    // so repeated additions share one properties element.
                    AnyNode nodesNode = metaMatrixAnyNode.getFirstChildByTagName("properties");
                    if (nodesNode == null) {
                        nodesNode = (AnyNode) metaMatrixAnyNode.addChild(new AnyNode());
                        nodesNode.setTagName("properties");
                    }
                    PNodeclassProp newNode = new PNodeclassProp(name);
                    // Inserting at index getChildCount() makes the new tree node the last child of
                    // the selected node.
                    model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
                    // Example: entering age yields a property element with name="age",
                    // type="string" and empty value, _TABLE and _NODEID attributes inside the
                    // properties element; those three empty attributes are the ones tied below.
                    AnyNode newTemplateNode = (AnyNode) nodesNode.addChild(new AnyNode());
                    newTemplateNode.setTagName("property");
                    newTemplateNode.setAttr("name", name);
                    newTemplateNode.setAttr("type", "string");
                    newTemplateNode.setAttr("value", "");
                    newTemplateNode.setAttr("_TABLE", "");
                    newTemplateNode.setAttr("_NODEID", "");

                    // The new property shares the selected node's Template partner, while its own
                    // AnyNode partner is the new property element, which PNodeclassProp's delete
                    // later detaches.
                    newNode.setPartnerTemplateNode(selectedNode.getPartnerTemplateNode());
                    newNode.setPartnerAnyNode(newTemplateNode);

                    // One tie object carries all three attribute links (_TABLE, _NODEID, value)
                    // between the tree node and its element, and is stored on the node with
                    // setSpecialTies.
                    SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(newNode, newTemplateNode, "_TABLE");
                    x.addAttrTie(newNode, newTemplateNode, "_NODEID");
                    x.addAttrTie(newNode, newTemplateNode, "value");
                    newNode.setSpecialTies(x);
                }
            }
        };

        ActionListener addLongitudePropertyListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("PNodesetNode.addNodesetListener.actionPerformed() Menu item [" + e.getActionCommand() + "] was pressed");
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {

                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    AnyNode metaMatrixAnyNode = selectedNode.getPartnerAnyNode();
                    // Same steps as Add Property but with a fixed name and no dialog; nothing
                    // checks for an existing longitude property, so each click appends another
                    // one.
                    String name = "longitude";
                    AnyNode nodesNode = metaMatrixAnyNode.getFirstChildByTagName("properties");
                    if (nodesNode == null) {
                        nodesNode = (AnyNode) metaMatrixAnyNode.addChild(new AnyNode());
                        nodesNode.setTagName("properties");
                    }
                    PNodeclassProp newNode = new PNodeclassProp(name);
                    model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
                    AnyNode newTemplateNode = (AnyNode) nodesNode.addChild(new AnyNode());
                    newTemplateNode.setTagName("property");
                    newTemplateNode.setAttr("name", name);
                    newTemplateNode.setAttr("type", "string");
                    newTemplateNode.setAttr("value", "");
                    newTemplateNode.setAttr("_TABLE", "");
                    newTemplateNode.setAttr("_NODEID", "");

                    newNode.setPartnerTemplateNode(selectedNode.getPartnerTemplateNode());
                    newNode.setPartnerAnyNode(newTemplateNode);

                    SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(newNode, newTemplateNode, "_TABLE");
                    x.addAttrTie(newNode, newTemplateNode, "_NODEID");
                    x.addAttrTie(newNode, newTemplateNode, "value");
                    newNode.setSpecialTies(x);
                }
            }
        };

        ActionListener addLatitudePropertyListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("PNodesetNode.addNodesetListener.actionPerformed() Menu item [" + e.getActionCommand() + "] was pressed");
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {

                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    AnyNode metaMatrixAnyNode = selectedNode.getPartnerAnyNode();
                    // Mirrors the longitude listener with the name latitude, again with no check
                    // for an existing property of that name.
                    String name = "latitude";
                    AnyNode nodesNode = metaMatrixAnyNode.getFirstChildByTagName("properties");
                    if (nodesNode == null) {
                        nodesNode = (AnyNode) metaMatrixAnyNode.addChild(new AnyNode());
                        nodesNode.setTagName("properties");
                    }
                    PNodeclassProp newNode = new PNodeclassProp(name);
                    model.insertNodeInto(newNode, selectedNode, selectedNode.getChildCount());
                    AnyNode newTemplateNode = (AnyNode) nodesNode.addChild(new AnyNode());
                    newTemplateNode.setTagName("property");
                    newTemplateNode.setAttr("name", name);
                    newTemplateNode.setAttr("type", "string");
                    newTemplateNode.setAttr("value", "");
                    newTemplateNode.setAttr("_TABLE", "");
                    newTemplateNode.setAttr("_NODEID", "");

                    newNode.setPartnerTemplateNode(selectedNode.getPartnerTemplateNode());
                    newNode.setPartnerAnyNode(newTemplateNode);

                    SpecialTemplateAnyNodeAttrTieToTableField x = new SpecialTemplateAnyNodeAttrTieToTableField(newNode, newTemplateNode, "_TABLE");
                    x.addAttrTie(newNode, newTemplateNode, "_NODEID");
                    x.addAttrTie(newNode, newTemplateNode, "value");
                    newNode.setSpecialTies(x);
                }
            }
        };


        ActionListener deleteListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("PNodesetNode-deleteListener.actionPerformed() item [" + e.getActionCommand() + "] was pressed");
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();

                    // The partner is cast to Template, so a partner of another type throws
                    // ClassCastException here, before the tree is touched.
                    Template templateNode = (Template) selectedNode.getPartnerTemplateNode();

                    model.removeNodeFromParent(selectedNode);
                    String thisId = selectedNode.getPartnerAnyNode().getId();
                    // The Template drops the nodeclass by the id of the selected node's AnyNode
                    // partner, after the node has left the Swing tree.
                    templateNode.removeNodeclassById(thisId);
                }
            }
        };


        JMenuItem item;
        // Menu items appear in the order of these add calls; the chained assignment lets one
        // variable wire each item to its listener.
        rightClickMenu.add(item = new JMenuItem("Add Property"));
        item.addActionListener(addNodeclassPropertyListener);

        rightClickMenu.add(item = new JMenuItem("Add longitude (for GIS nodeclass=location)"));
        item.addActionListener(addLongitudePropertyListener);

        rightClickMenu.add(item = new JMenuItem("Add latitude (for GIS nodeclass=location)"));
        item.addActionListener(addLatitudePropertyListener);

        rightClickMenu.add(item = new JMenuItem("DeleteThis"));
        item.addActionListener(deleteListener);
    }

    @Override
    public void getEditPanel(JPanel ePanel) {

        // editPanel is inherited and reused on every call, so it is emptied first to avoid
        // stacking rows from earlier selections.
        editPanel.removeAll();
        editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.PAGE_AXIS));
        editPanel.setBackground(Color.gray);
        editPanel.setBorder(BorderFactory.createLineBorder(Color.yellow));

        // ID
        JPanel idRow = new JPanel();
        idRow.setLayout(new BoxLayout(idRow, BoxLayout.LINE_AXIS));
        JLabel idLabel = new JLabel("id");
        // Shows the inherited id field as a plain, non-editable label.
        JLabel idValue = new JLabel(id);
        idValue.setOpaque(true);
        idRow.add(idLabel);
        idRow.add(Box.createRigidArea(new Dimension(30, 0)));
        idRow.add(idValue);

        // NodesetId Row
        JPanel nodesetIdRow = new JPanel();
        nodesetIdRow.setLayout(new BoxLayout(nodesetIdRow, BoxLayout.LINE_AXIS));
        JLabel nodesetIdLabel = new JLabel("nodesetId");
        DropLabel nodesetIdValue = new DropLabel("            ");
        String iString = getVal("nodesetId");
        nodesetIdValue.setText(iString);
        nodesetIdValue.setBackground(Color.yellow);
        nodesetIdValue.setOpaque(true);
        nodesetIdRow.add(nodesetIdLabel);
        nodesetIdRow.add(Box.createRigidArea(new Dimension(30, 0)));
        nodesetIdRow.add(nodesetIdValue);

        // nodesetType
        JPanel nodesetTypeRow = new JPanel();
        nodesetTypeRow.setLayout(new BoxLayout(nodesetTypeRow, BoxLayout.LINE_AXIS));
        JLabel nodesetTypeLabel = new JLabel("nodesetType");
        DropLabel nodesetTypeValue = new DropLabel("            ");
        nodesetTypeValue.setText(getVal("nodesetType"));
        nodesetTypeValue.setBackground(Color.yellow);
        nodesetTypeValue.setOpaque(true);
        nodesetTypeRow.add(nodesetTypeLabel);
        nodesetTypeRow.add(Box.createRigidArea(new Dimension(30, 0)));
        nodesetTypeRow.add(nodesetTypeValue);

        // type
        JPanel typeEditPanel = buildTemplateEditField("Entity Type", "type");


        // NODEID
        JPanel nodeIdRow = new JPanel();
        nodeIdRow.setLayout(new BoxLayout(nodeIdRow, BoxLayout.LINE_AXIS));
        JLabel nodeIdLabel = new JLabel("NODEID");
        DropLabel nodeIdValue = new DropLabel("            ");
        nodeIdValue.setText(getVal("NODEID"));
        nodeIdValue.setBackground(Color.yellow);
        nodeIdValue.setOpaque(true);
        nodeIdRow.add(nodeIdLabel);
        nodeIdRow.add(Box.createRigidArea(new Dimension(30, 0)));
        nodeIdRow.add(nodeIdValue);

        // Fetches the tie object stored on this node so the table-link area can work on the tied
        // attributes.
        SpecialTemplateAnyNodeAttrTieToTableField specialTie = getSpecialTemplateAnyNodeAttrTieToTableField();


        DropTableLinkIntoTemplate dropTableLink = new DropTableLinkIntoTemplate(this, 2);
        dropTableLink.setupSpecialTemplateAnyNodeAttrTieToTableField(specialTie);

        // Id row, Entity Type row and table-link area go in top to bottom, separated by 10-pixel
        // vertical spacers.
        editPanel.add(idRow);
        editPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        editPanel.add(typeEditPanel);
        editPanel.add(Box.createRigidArea(new Dimension(0, 10)));
        editPanel.add(dropTableLink);
        // Removing before re-adding keeps one copy of editPanel under the card name, and the name
        // given to add must match the one given to show; the cast requires ePanel to use a
        // CardLayout and throws ClassCastException otherwise.
        ePanel.remove(editPanel);
        ePanel.add("PNodesetNode", editPanel);
        CardLayout cl = (CardLayout) (ePanel.getLayout());
        cl.show(ePanel, "PNodesetNode");
    }

    @Override
    public JPanel getHostEditPanel() {
        // Every instance returns the same static templates panel held by PMainFrame.
        return PMainFrame.templatesPanel;
    }
}
