/*
 * Represents one property under a nodeclass in the template tree, such as those PNodeclassNode's
 * menu items create. Its only menu action deletes the selected property from both the Swing tree
 * model and the AnyNode element tree, without going through the Template. getEditPanel refills the
 * inherited editPanel with an ID row and a table-link drop area and shows it as a card, and
 * getHostEditPanel names the shared templates panel.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.AnyNode;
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

public class PNodeclassProp extends ParserNode {

    /**
     * Passes an empty icon name to ParserNode and records the id under the key
     * "PNodeclassProp.id".
     */
    public PNodeclassProp(String id) {
        super(id, "");
        setVal("PNodeclassProp.id", id);
        rightClickMenu = new JPopupMenu("NodeclassPropNode");

        // delete
        ActionListener deleteListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                System.out.println("PNodesetProp.deleteListener.actionPerformed() Menu item [" + e.getActionCommand() + "] was pressed");
                // Acts on the tree's current selection, not necessarily this object; with nothing
                // selected nothing happens.
                ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
                if (selectedNode != null) {
                    System.out.println("(A) PNodesetProp.deleteListener.actionPerformed()");
                    TreeModelCustom model = (TreeModelCustom) jTree.getModel();
                    System.out.println("(B) PNodesetProp.deleteListener.actionPerformed()");
                    System.out.println("(C) PNodesetProp.deleteListener.actionPerformed()");
                    // The tree node leaves the model first, then its AnyNode partner is detached;
                    // an emptied properties element is left in place.
                    model.removeNodeFromParent(selectedNode);
                    AnyNode thisAnyNode = selectedNode.getPartnerAnyNode();
                    String thisName = thisAnyNode.getAttr("name");
                    // The property element is removed from the "properties" element that holds it,
                    // whether that sits under the nodeclass element (as PNodeclassNode builds it)
                    // or under its node element (as a loaded template has it).
                    System.out.println("(D) PNodesetProp.deleteListener.actionPerformed() thisName:" + thisName);
                    thisAnyNode.getParent().removeChild(thisAnyNode);
                }
            }
        };

        JMenuItem item;
        rightClickMenu.add(item = new JMenuItem("DeleteThis"));
        item.addActionListener(deleteListener);
    }

    @Override
    public void getEditPanel(JPanel ePanel) {

        // The inherited editPanel is cleared before rebuilding because the same instance is reused
        // for each selection.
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

        DropTableLinkIntoTemplate dropTableLink = new DropTableLinkIntoTemplate(this, 3);
        dropTableLink.setupSpecialTemplateAnyNodeAttrTieToTableField(specialTie);

        // ID row, a 30-pixel spacer and the table-link area go in top to bottom.
        editPanel.add(idRow);
        editPanel.add(Box.createRigidArea(new Dimension(0, 30)));
        editPanel.add(dropTableLink);
        // The card name "PNodesetProp" is the same one PNodesetProp uses, and add and show must
        // agree on it; ePanel must use a CardLayout for the cast to succeed.
        ePanel.remove(editPanel);
        ePanel.add("PNodesetProp", editPanel);
        CardLayout cl = (CardLayout) (ePanel.getLayout());
        cl.show(ePanel, "PNodesetProp");
    }

    @Override
    public JPanel getHostEditPanel() {
        // Returns the static templates panel held by PMainFrame, the same one the nodeclass node
        // uses.
        return PMainFrame.templatesPanel;
    }
}
