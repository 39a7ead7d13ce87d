/*
 * Tree node for a meta-matrix inside a template, with a right-click menu that adds node classes,
 * networks and walk sets. Each action reads the selected tree node and asks for names through
 * input dialogs. It then inserts a new child tree node at the end, builds matching elements in the
 * selected node's partner data node, and gives the child the same partner template. Node class and
 * network children also get an inner placeholder element with an empty _TABLE attribute, plus a
 * tie object pointing at it. The edit panel shows the id and a timePeriod field and is hosted in
 * the main frame's templates panel.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.AnyNode;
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
import javax.swing.tree.DefaultTreeModel;

public class PMetaMatrixNode extends ParserNode {

	public PMetaMatrixNode(String id) {
		super(id, "organizationicon.gif");

		// ----------------------------------------------------------------
		// When right click on the node, these are available:
		// ----------------------------------------------------------------
		rightClickMenu = new JPopupMenu("MetaMatrixNode");

		
		// ADD NODECLASS LISTENER
		
		ActionListener addNodeclassListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The action works on the tree's current selection rather than on this object, so
				// it relies on the right-clicked node being the selected one.
				ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
				if(selectedNode != null) {
					DefaultTreeModel model = (DefaultTreeModel)jTree.getModel();

					AnyNode metaMatrixAnyNode = selectedNode.getPartnerAnyNode();
					// A cancelled dialog returns null, and then nothing is added.
					String name = javax.swing.JOptionPane.showInputDialog(jTree, "Enter Nodeclass Name:");
					if(name == null) return;
					
					// The nodes container is reused if present and created on first use, so every
					// node class under this meta-matrix shares one nodes element.
					AnyNode nodesNode = metaMatrixAnyNode.getFirstChildByTagName("nodes");
					if(nodesNode == null) 
						nodesNode = (AnyNode)metaMatrixAnyNode.addChild(new AnyNode(metaMatrixAnyNode, "nodes"));
					PNodeclassNode newNode = new PNodeclassNode(name);
					model.insertNodeInto(newNode, selectedNode, 
							selectedNode.getChildCount());
					// The nodeclass element takes the entered name as its id, and its type
					// attribute starts empty.
					AnyNode newTemplateNode = (AnyNode)nodesNode.addChild(new AnyNode(nodesNode, "nodeclass"));
					newTemplateNode.setId(name);
					newTemplateNode.setAttr("type","");
					newNode.setPartnerTemplateNode(selectedNode.getPartnerTemplateNode());
					newNode.setPartnerAnyNode(newTemplateNode);
					
					// The inner node element starts with an empty id and _TABLE. The tie created
					// below targets its _TABLE attribute and adds a second tie for its id
					// attribute.
					AnyNode newTemplateNode2 = (AnyNode)newTemplateNode.addChild(new AnyNode(newTemplateNode, "node"));
					newTemplateNode2.setId("");
					newTemplateNode2.setAttr("_TABLE", "");

					SpecialTemplateAnyNodeAttrTieToTableField x = 
							new SpecialTemplateAnyNodeAttrTieToTableField(newNode, newTemplateNode2, "_TABLE");
					x.addAttrTie(newNode, newTemplateNode2, "id");
					newNode.setSpecialTies(x);
				}
			}
		};

		
		// ADD NETWORK LISTENER
		
		ActionListener addNetworkListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
				if(selectedNode != null) {
					DefaultTreeModel model = (DefaultTreeModel)jTree.getModel();

					AnyNode metaMatrixAnyNode = selectedNode.getPartnerAnyNode();
					// All three dialogs are shown before any check, so one cancel among them is
					// only acted on afterwards; any null result then aborts with no changes.
					String name = javax.swing.JOptionPane.showInputDialog(jTree, "Enter Network Name:");
					String sName = javax.swing.JOptionPane.showInputDialog(jTree, "Enter source Name:");
					String tName = javax.swing.JOptionPane.showInputDialog(jTree, "Enter target Name:");
					if(name == null || sName == null || tName == null) return;
					
					// Networks share one networks container, created only when the first network
					// is added.
					AnyNode networksNode = metaMatrixAnyNode.getFirstChildByTagName("networks");
					if(networksNode == null) { 
						networksNode = (AnyNode)metaMatrixAnyNode.addChild(new AnyNode(metaMatrixAnyNode, "networks"));
					}
					PNetworkNode newNode = new PNetworkNode(name);
					model.insertNodeInto(newNode, selectedNode, 
							selectedNode.getChildCount());
					AnyNode newTemplateNode = (AnyNode)networksNode.addChild(new AnyNode(networksNode, "network"));
					newTemplateNode.setId(name);
					newTemplateNode.setAttr("source", sName);
					newTemplateNode.setAttr("target", tName);
					// Every new network is marked directed. Its sample link element defaults to
					// type "double" and value "1", with empty source, target and _TABLE.
					newTemplateNode.setAttr("isDirected", "true");
					newNode.setPartnerTemplateNode(selectedNode.getPartnerTemplateNode());
					newNode.setPartnerAnyNode(newTemplateNode);
					
					AnyNode newTemplateNode2 = (AnyNode)newTemplateNode.addChild(new AnyNode(newTemplateNode, "link"));
					newTemplateNode2.setAttr("source", "");
					newTemplateNode2.setAttr("target", "");
					newTemplateNode2.setAttr("type", "double");
					newTemplateNode2.setAttr("value", "1");
					newTemplateNode2.setAttr("_TABLE", "");

					// The primary tie is _TABLE on the link element; ties for its source and
					// target attributes are added on top, giving three in all.
					SpecialTemplateAnyNodeAttrTieToTableField x = 
							new SpecialTemplateAnyNodeAttrTieToTableField(newNode, newTemplateNode2, "_TABLE");
					x.addAttrTie(newNode, newTemplateNode2, "source");
					x.addAttrTie(newNode, newTemplateNode2, "target");
					newNode.setSpecialTies(x);
				}
			}
		};

		
		// ADD WALKSET LISTENER
		
		ActionListener addWalkSetListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("PMetaMatrixNode.addNodesetListener.actionPerformed() Menu item [" + e.getActionCommand() + "] was pressed");
				ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
				if(selectedNode != null) {
					DefaultTreeModel model = (DefaultTreeModel)jTree.getModel();

					AnyNode metaMatrixAnyNode = selectedNode.getPartnerAnyNode();
					String name = javax.swing.JOptionPane.showInputDialog(jTree, "Enter WalkSet Name:");
					String lName = javax.swing.JOptionPane.showInputDialog(jTree, "Enter Location Name:");
					String sName = javax.swing.JOptionPane.showInputDialog(jTree, "Enter Subject Name:");
					if(name == null || lName == null || sName == null) return;
					
					PWalkSetNode newNode = new PWalkSetNode(name);
					model.insertNodeInto(newNode, selectedNode, 
							selectedNode.getChildCount());
					// Unlike node classes and networks, the TrailSet element goes directly under
					// the meta-matrix element, with no container and no tie object.
					AnyNode newWalkSetNode = (AnyNode)metaMatrixAnyNode.addChild(new AnyNode(metaMatrixAnyNode, "TrailSet"));
					newWalkSetNode.setId(name);
					newWalkSetNode.setAttr("locationType", lName);
					newWalkSetNode.setAttr("subjectType", sName);
					newNode.setPartnerTemplateNode(selectedNode.getPartnerTemplateNode());
					newNode.setPartnerAnyNode(newWalkSetNode);
				}
			}
		};
		
		// One variable carries each menu item just long enough to attach its listener. The menu
		// order is Nodeclass, Network, WalkSet.
		JMenuItem i;
		rightClickMenu.add(i=new JMenuItem("Add Nodeclass"));
		i.addActionListener(addNodeclassListener);
		rightClickMenu.add(i=new JMenuItem("Add Network"));
		i.addActionListener(addNetworkListener);
		rightClickMenu.add(i=new JMenuItem("Add WalkSet"));
		i.addActionListener(addWalkSetListener);
	}
	
	@Override
	public void getEditPanel(JPanel ePanel) {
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
		
		// The inherited helper returns a row panel for the timePeriod attribute, which is added
		// under the id row.
		JPanel r2 = buildTemplateEditField("timePeriod","timePeriod");

		editPanel.add(r1);
		editPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		editPanel.add(r2);
		
		ePanel.remove(editPanel);
		ePanel.add("PGraphNode", editPanel);
		((CardLayout)(ePanel.getLayout())).show(ePanel, "PGraphNode");
	}

	/**
	 * Empty, so a meta-matrix generates no children here; its children come only from the menu
	 * actions above.
	 */
	public void buildDecendantTree(TreeModelCustom model) {
	}
	/**
	 * Edits for this node are shown in the main frame's static templatesPanel.
	 */
	@Override
	public JPanel getHostEditPanel() {
		return PMainFrame.templatesPanel;
	}
}
