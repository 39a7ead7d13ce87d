/*
 * Tree node for one field of a directory output template, whose edit panel shows the node id and a
 * table-link drop panel. The tie object it needs is built and attached by
 * PDirFieldsNode.buildDecendantTree through setSpecialTies. That tie links _TABLE and _FILENAME on
 * the template's fileName element and _FIELD on the field element. getEditPanel fetches the node's
 * tie object and hands it to the drop panel, so the tie should be set before the panel is shown.
 * The right-click menu holds only the inherited manage-fields item.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.Template;
import edu.cmu.casos.parser.view.DropLabel;
import edu.cmu.casos.parser.view.DropTableLinkIntoTemplate;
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
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PDirFieldNode extends ParserNode {
	public PDirFieldNode(String id) {
		super(id, "");
		// The id is also stored under a class-specific key, separate from the id given to the
		// superclass.
		setVal("PDirFieldNode.id", id);
		
		rightClickMenu=new JPopupMenu("PDirFieldNode");
		
		new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("PGraphNodeMenu-deleteListener.actionPerformed() item [" + e.getActionCommand() + "] was pressed");
				ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
				if(selectedNode != null) {
					TreeModelCustom model = (TreeModelCustom)jTree.getModel();
					Template templateNode = (Template)selectedNode.getPartnerTemplateNode();
					model.removeNodeFromParent(selectedNode);
					String thisId = selectedNode.getPartnerAnyNode().getId();
					// ## Remove Node from datamodel here.
				}
			}
		};
		rightClickMenu.add(manageFieldsMenu);
	}
	@Override
	public void getEditPanel(JPanel ePanel) {
		// editPanel is reused on every call, so it is cleared and restyled first; otherwise rows
		// from earlier calls would pile up.
		editPanel.removeAll();
		editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.PAGE_AXIS));
		editPanel.setBackground(Color.gray);
		editPanel.setBorder(BorderFactory.createLineBorder(Color.yellow));
		JPanel r1 = new JPanel();
		r1.setLayout(new BoxLayout(r1, BoxLayout.LINE_AXIS));
		JLabel r11 = new JLabel("ID");
		JLabel r12 = new JLabel(id);
		r12.setOpaque(true);
		r1.add(r11);
		r1.add(Box.createRigidArea(new Dimension(30, 0)));
		r1.add(r12);
		JPanel r2 = new JPanel();
		r2.setLayout(new BoxLayout(r2, BoxLayout.LINE_AXIS));
		JLabel r21 = new JLabel("FIELD");
		
		DropLabel r22 = new DropLabel("            ");
		r22.setText(getVal("FIELD"));
		r22.setBackground(Color.yellow);
		r22.setOpaque(true);
		r2.add(r21);
		r2.add(Box.createRigidArea(new Dimension(30, 0)));
		r2.add(r22);
		 
		// The tie object is handed to the drop panel, which receives this node as its owner.
		SpecialTemplateAnyNodeAttrTieToTableField specialTie = 
				this.getSpecialTemplateAnyNodeAttrTieToTableField();
		DropTableLinkIntoTemplate jPanel = new DropTableLinkIntoTemplate(this, 2);
		jPanel.setupSpecialTemplateAnyNodeAttrTieToTableField(specialTie);

		editPanel.add(r1);
		editPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		editPanel.add(jPanel);
		
		// Removing and re-adding registers editPanel under the "PGraphNode" card name, so the
		// CardLayout show call below can bring it to the front.
		ePanel.remove(editPanel);
		ePanel.add("PGraphNode", editPanel);
		((CardLayout)(ePanel.getLayout())).show(ePanel, "PGraphNode");
	}

}
