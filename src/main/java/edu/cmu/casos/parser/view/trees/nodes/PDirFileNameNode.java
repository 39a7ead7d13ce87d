/*
 * Tree node for the output file name of a directory template. Its right-click menu is built lazily
 * on first request and holds only the inherited manage-fields item. The edit panel shows the node
 * id on the shared editPanel under the "PNodesetNode" card.
 */
package edu.cmu.casos.parser.view.trees.nodes;

import edu.cmu.casos.parser.view.DropLabel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class PDirFileNameNode extends ParserNode {
	public PDirFileNameNode(String id) {
		super(id, "");
		setVal("PDirFileNameNode.id", id);
	}

	@Override
	public JPopupMenu getRightClickMenu() {
		// The menu is created once and cached in the inherited field, so later right-clicks reuse
		// the same popup.
		if(rightClickMenu == null) {
			rightClickMenu = new JPopupMenu("PDirFileNameNode");
			rightClickMenu.add(manageFieldsMenu);
		}
		return rightClickMenu;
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
		JPanel r2 = new JPanel();
		r2.setLayout(new BoxLayout(r2, BoxLayout.LINE_AXIS));
		JLabel r21 = new JLabel("VALUE");
		
		// The placeholder spaces are overwritten at once by the stored FILENAME value.
		DropLabel r22 = new DropLabel("            ");
		r22.setText(getVal("FILENAME"));
		r22.setBackground(Color.yellow);
		r22.setOpaque(true);
		r2.add(r21);
		r2.add(Box.createRigidArea(new Dimension(30, 0)));
		r2.add(r22);

		editPanel.add(r1);
		editPanel.add(Box.createRigidArea(new Dimension(0, 30)));
		
		// Re-adding under "PNodesetNode" registers the card name that the show call below looks
		// up.
		ePanel.remove(editPanel);
		ePanel.add("PNodesetNode", editPanel);
		((CardLayout)(ePanel.getLayout())).show(ePanel, "PNodesetNode");
	}

}
