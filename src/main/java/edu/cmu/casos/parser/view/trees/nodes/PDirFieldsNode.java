/*
 * Tree node for the list of fields in a directory output template, whose edit panel shows only its
 * id. buildDecendantTree appends an empty field element to the partner data node and adds a
 * matching PDirFieldNode as the last tree child. It then wires that child's tie object to the
 * template's outFile/fileName element and to the new field element. The partner template and
 * partner data node must be set before buildDecendantTree runs, because both are read without null
 * checks.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.AnyNode;
import edu.cmu.casos.parser.configuration.Template;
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

public class PDirFieldsNode extends ParserNode {
	public PDirFieldsNode(String id) {
		super(id, "");
		setVal("PDirFieldsNode.id", id);
		
		rightClickMenu=new JPopupMenu("PDirFieldsNode");
		
		new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("PDirFieldsNode-deleteListener.actionPerformed() item [" + e.getActionCommand() + "] was pressed");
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
		// editPanel is reused across calls, so it is emptied and restyled each time before the id
		// row is added.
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
		editPanel.add(r1);
		
		// Re-adding under the "PGraphNode" name is what lets the CardLayout show call find this
		// panel.
		ePanel.remove(editPanel);
		ePanel.add("PGraphNode", editPanel);
		((CardLayout)(ePanel.getLayout())).show(ePanel, "PGraphNode");
	}
	/**
	 * Each call adds exactly one field. The tree child goes at index getChildCount(), after every
	 * current child: with two children already present, the new one lands at index 2.
	 */
	public void buildDecendantTree(TreeModelCustom model) {
		AnyNode thisNode = getPartnerAnyNode();
		// The new field element starts with an empty _FIELD attribute, which the tie set below
		// then covers.
		AnyNode fieldNode = (AnyNode)thisNode.addChild(new AnyNode());
		fieldNode.setTagName("field");
		fieldNode.setAttr("_FIELD" ,"");
		PDirFieldNode newFieldNode = new PDirFieldNode("Field");
		newFieldNode.setPartnerTemplateNode(this.getPartnerTemplateNode());
		newFieldNode.setPartnerAnyNode(fieldNode);
		model.insertNodeInto(newFieldNode, this, this.getChildCount());
		Template parentTemplate = (Template)this.getPartnerTemplateNode();
		// Assumes the template has an outFile child; if it is missing, the next line throws
		// NullPointerException.
		AnyNode outFile = parentTemplate.getFirstChildByTagName("outFile");
		AnyNode fileName = outFile.getFirstChildByTagName("fileName");
		// The tie's first target is _TABLE on the fileName element. _FILENAME on that same element
		// and _FIELD on the new field element are added as further ties.
		SpecialTemplateAnyNodeAttrTieToTableField x = 
				new SpecialTemplateAnyNodeAttrTieToTableField(newFieldNode, fileName, "_TABLE");
		x.addAttrTie(newFieldNode, fileName, "_FILENAME");
		x.addAttrTie(newFieldNode, fieldNode, "_FIELD");
		newFieldNode.setSpecialTies(x);
	}

}
