/*
 * Shows a walk-set entry of a template as a tree node with no icon. Its only menu item deletes it
 * from both the tree model and the partner Template's networks. Its edit panel shows the node id
 * in a grey, yellow-bordered column and is displayed as the "PNetworkNode" card of the templates
 * panel.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.Template;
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

public class PWalkSetNode extends ParserNode {
	public PWalkSetNode(String id) {
		// An empty icon name makes setIcon skip loading, so the icon stays null.
		super(id, "");
		setVal("PWalkSetNode.id", id);
		rightClickMenu = new JPopupMenu("WalkSetNode");

		// Delete This
		ActionListener deleteListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				System.out
						.println("PNetworkNodeMenu-deleteListener.actionPerformed() item ["
								+ event.getActionCommand() + "] was pressed");
				// get the last selected node - make sure it's not null (no selection)
				ParserNode selectedNode = (ParserNode)jTree.getLastSelectedPathComponent();
				if(selectedNode != null) {
					TreeModelCustom model = (TreeModelCustom)jTree.getModel();
					// Both partner links must be set: the template is cast to Template, and the
					// partner AnyNode supplies the id passed to removeNetworkById.
					Template templateNode = (Template)selectedNode.getPartnerTemplateNode();
					model.removeNodeFromParent(selectedNode);
					String thisId = selectedNode.getPartnerAnyNode().getId();
					templateNode.removeNetworkById(thisId);
				}
			}
		};
		JMenuItem i;
		rightClickMenu.add(i = new JMenuItem("DeleteThis"));
		i.addActionListener(deleteListener);
	}

	@Override
	public void getEditPanel(JPanel ePanel) {
		// Clearing first stops the ID row from being added again each time the node is selected.
		editPanel.removeAll();
		editPanel.setLayout(new BoxLayout(editPanel, BoxLayout.PAGE_AXIS));
		editPanel.setBackground(Color.gray);
		editPanel.setBorder(BorderFactory.createLineBorder(Color.yellow));

		// Node ID
		JPanel r1 = new JPanel();
		r1.setLayout(new BoxLayout(r1,BoxLayout.LINE_AXIS));
		JLabel r11 = new JLabel("ID");
		JLabel r12 = new JLabel(id);
		r12.setOpaque(true);
		r1.add(r11);
		// A 30-pixel gap separates the label from the id value, and a 30-pixel vertical gap
		// follows the row.
		r1.add(Box.createRigidArea(new Dimension(30,0)));
		r1.add(r12);
		editPanel.add(r1);
		editPanel.add(Box.createRigidArea(new Dimension(0,30)));

		// add the new edit panel to the panel of edit panels - which will then select and become visible
		ePanel.remove(editPanel);
		// Registered under the card name "PNetworkNode" and then shown, so ePanel must use a
		// CardLayout.
		ePanel.add("PNetworkNode", editPanel);
		CardLayout card = (CardLayout)ePanel.getLayout();
		card.show(ePanel, "PNetworkNode");
	}

	@Override
	public JPanel getHostEditPanel(){
		return PMainFrame.templatesPanel;
	}
}
