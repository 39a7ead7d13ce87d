/*
 * Represents one property under a nodeset in the template tree. Its only menu action removes the
 * selected property node from the Swing tree model and asks the Template to drop the property,
 * identified by its nodeset's id and its name attribute. getEditPanel rebuilds the inherited
 * editPanel with an ID row and a table-link drop area and shows it as a card, and getHostEditPanel
 * names the shared templates panel.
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PNodesetProp extends ParserNode {

    /**
     * Passes an empty icon name to ParserNode and records the id under the key "PNodesetProp.id".
     */
    public PNodesetProp(String id) {
        super(id, "");
        setVal("PNodesetProp.id", id);
        rightClickMenu = new JPopupMenu("NodesetPropNode");

        // delete
        ActionListener deleteListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("PNodesetProp.deleteListener.actionPerformed() Menu item [" + e.getActionCommand() + "] was pressed");
                // Acts on the tree's last selected node rather than on this object; with no
                // selection the click does nothing.
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {
                    System.out.println("(A) PNodesetProp.deleteListener.actionPerformed()");
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    System.out.println("(B) PNodesetProp.deleteListener.actionPerformed()");
                    // The partner is cast to Template, so a partner of another type throws
                    // ClassCastException here, before anything is removed.
                    Template templateNode = (Template) selectedNode.getPartnerTemplateNode();
                    System.out.println("(C) PNodesetProp.deleteListener.actionPerformed()");
                    model.removeNodeFromParent(selectedNode);
                    AnyNode thisAnyNode = selectedNode.getPartnerAnyNode();
                    String thisName = thisAnyNode.getAttr("name");
                    // Climbs three levels from the property element: for a property P held by
                    // element Q, held by R, held by the nodeset element N, the walk is P to Q to R
                    // to N; a property nested at another depth yields the wrong id or a
                    // NullPointerException.
                    AnyNode parentNodesetNode = thisAnyNode.getParent().getParent().getParent();
                    String nodesetId = parentNodesetNode.getId();
                    System.out.println("(D) PNodesetProp.deleteListener.actionPerformed() nodeId,thisName:" + nodesetId + ", " + thisName);
                    // Removal in the Template goes by nodeset id and the property's name
                    // attribute, not by the AnyNode object itself.
                    templateNode.removeNodesetPropertyByName(nodesetId, thisName);
                }
            }
        };

        JMenuItem item;
        rightClickMenu.add(item = new JMenuItem("DeleteThis"));
        item.addActionListener(deleteListener);
    }

    @Override
    public void getEditPanel(JPanel ePanel) {

        // editPanel is inherited and shared across selections, so it is emptied before the rows
        // are rebuilt.
        editPanel.removeAll();
        editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.PAGE_AXIS));
        editPanel.setBackground(Color.gray);
        editPanel.setBorder(BorderFactory.createLineBorder(Color.yellow));

        // ID
        JPanel idRow = new JPanel();
        idRow.setLayout(new BoxLayout(idRow, BoxLayout.LINE_AXIS));
        JLabel idLabel = new JLabel("ID");
        JLabel idValue = new JLabel(id);
        idValue.setOpaque(true);
        idRow.add(idLabel);
        idRow.add(Box.createRigidArea(new Dimension(30, 0)));
        idRow.add(idValue);

        // nodeId
        JPanel nodeIdRow = new JPanel();
        nodeIdRow.setLayout(new BoxLayout(nodeIdRow, BoxLayout.LINE_AXIS));
        JLabel nodeIdLabel = new JLabel("nodeId");
        DropLabel nodeIdValue = new DropLabel("            ");
        nodeIdValue.setText(getVal("nodeId"));
        nodeIdValue.setBackground(Color.yellow);
        nodeIdValue.setOpaque(true);
        nodeIdRow.add(nodeIdLabel);
        nodeIdRow.add(Box.createRigidArea(new Dimension(30, 0)));
        nodeIdRow.add(nodeIdValue);

        // value
        JPanel valueRow = new JPanel();
        valueRow.setLayout(new BoxLayout(valueRow, BoxLayout.LINE_AXIS));
        JLabel valueLabel = new JLabel("value");
        DropLabel valueValue = new DropLabel("          ");
        valueValue.setBackground(Color.yellow);
        valueValue.setText(getVal("value"));
        valueValue.setOpaque(true);
        valueRow.add(valueLabel);
        valueRow.add(Box.createRigidArea(new Dimension(30, 0)));
        valueRow.add(valueValue);

        // now add table space
        SpecialTemplateAnyNodeAttrTieToTableField specialTie = getSpecialTemplateAnyNodeAttrTieToTableField();

        // Hands this node's stored tie object to a new DropTableLinkIntoTemplate built for this
        // node.
        DropTableLinkIntoTemplate dropTableLink = new DropTableLinkIntoTemplate(this, 3);
        dropTableLink.setupSpecialTemplateAnyNodeAttrTieToTableField(specialTie);

        // ID row, a 30-pixel spacer and the table-link area go in top to bottom.
        editPanel.add(idRow);
        editPanel.add(Box.createRigidArea(new Dimension(0, 30)));
        editPanel.add(dropTableLink);
        // Removing first keeps one copy under the card name, and add and show must use the same
        // name; ePanel must use a CardLayout or the cast throws ClassCastException.
        ePanel.remove(editPanel);
        ePanel.add("PNodesetProp", editPanel);
        CardLayout cl = (CardLayout) (ePanel.getLayout());
        cl.show(ePanel, "PNodesetProp");
    }

    @Override
    public JPanel getHostEditPanel() {
        // Returns the static templates panel held by PMainFrame.
        return PMainFrame.templatesPanel;
    }
}
