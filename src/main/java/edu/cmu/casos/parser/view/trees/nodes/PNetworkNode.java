/*
 * Tree node for one network in a meta-matrix; PMetaMatrixNode's Add Network action creates it. Its
 * right-click menu offers deletion, which removes the selected tree node and then asks the partner
 * template to drop the network whose id matches the partner data element. The edit panel shows the
 * id plus a drop panel fed with the node's tie object. That panel is hosted in the main frame's
 * templates panel.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.configuration.Template;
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

public class PNetworkNode extends ParserNode {

	public PNetworkNode(String id) {
		super(id, "networkicon.gif");
		setVal("PNetworkNode.id", id);

		// ----------------------------------------------------------------
		// When right click on the node, these are available:
		// ----------------------------------------------------------------
		rightClickMenu = new JPopupMenu("NetworkNode");

		ActionListener deleteListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("PNetworkNodeMenu-deleteListener.actionPerformed() item [" + e.getActionCommand() + "] was pressed");
				// Deletion acts on the current tree selection, not on this object.
				ParserNode selectedNode = (ParserNode) jTree.getLastSelectedPathComponent();
				if(selectedNode != null) {
					TreeModelCustom model = (TreeModelCustom)jTree.getModel();
					// The partner template is cast to Template, so the node's partner must be a
					// Template for the removal below.
					Template templateNode = (Template)selectedNode.getPartnerTemplateNode();
					// Tree removal comes first. The id is then read from the detached node's
					// partner element and passed to removeNetworkById, so the data side loses the
					// network with that id.
					model.removeNodeFromParent(selectedNode);
					String thisId = selectedNode.getPartnerAnyNode().getId();
					templateNode.removeNetworkById(thisId);
				}
			}
		};
		
		JMenuItem i;
		rightClickMenu.add(i=new JMenuItem("DeleteThis"));
		i.addActionListener(deleteListener);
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
		// The tie object set when the network was created is passed to the drop panel.
		SpecialTemplateAnyNodeAttrTieToTableField specialTie = 
				this.getSpecialTemplateAnyNodeAttrTieToTableField();
		DropTableLinkIntoTemplate jPanel = new DropTableLinkIntoTemplate(this, 3);
		jPanel.setupSpecialTemplateAnyNodeAttrTieToTableField(specialTie);
		editPanel.add(r1);
		editPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		editPanel.add(jPanel);
		
		// Re-adding under "PNetworkNode" registers the card name used by the show call below.
		ePanel.remove(editPanel);
		ePanel.add("PNetworkNode", editPanel);
		((CardLayout)(ePanel.getLayout())).show(ePanel, "PNetworkNode");
	}


	@Override
	public JPanel getHostEditPanel() {
		return PMainFrame.templatesPanel;
	}

}
