/*
 * Two linked combo boxes pick one node: the first lists a MetaMatrix's non-empty nodesets, sorted,
 * and the second lists the sorted nodes of the selected nodeset. An internal listener on the
 * nodeset combo refills the node combo whenever the nodeset combo fires. populate must run before
 * the getters return anything, and setSelectedNode relies on that link to load the right node list
 * before choosing the node.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.FilterComboBox;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class SingleEntitySelectorComponent extends JPanel {

	private static final String ENTITY_CLASS_LABEL = "Node class:"; //$NON-NLS-1$
	private static final String ENTITY_LABEL = "Node:"; //$NON-NLS-1$

	private JComboBox nodesetComboBox;
	private FilterComboBox<OrgNode> nodeComboBox;
	/**
	 * Kept in a field so populate can detach and re-attach it.
	 */
	private ActionListener nodesetActionListener;

	public SingleEntitySelectorComponent() {
		createControls();
		layoutControls();
	}

	private void createControls() {
		nodesetComboBox = new JComboBox();

		nodesetActionListener = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				updateNodeComboBox();
			}
		};

		nodeComboBox = new FilterComboBox<OrgNode>();
	}

	private void layoutControls() {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		Box box = new Box(BoxLayout.Y_AXIS);
		box.add(WindowUtils.wrapRight(ENTITY_CLASS_LABEL));
		box.add(Box.createVerticalStrut(8));
		box.add(WindowUtils.wrapRight(ENTITY_LABEL));
		// Caps the label column at 75 pixels wide so extra width goes to the combo column.
		box.setMaximumSize(new Dimension(75, 400));

		Box box2 = new Box(BoxLayout.Y_AXIS);
		box2.add(nodesetComboBox);
		box2.add(Box.createVerticalStrut(5));
		box2.add(nodeComboBox);
		add(box);
		add(Box.createHorizontalStrut(5));
		add(box2);
	}

	public void addNodesetChangeListener(ActionListener actionListener) {
		// These extra listeners stay attached during populate, so they also receive the events
		// from refilling the nodeset combo.
		nodesetComboBox.addActionListener(actionListener);
	}

	private void updateNodeComboBox() {
		// Emptied first; with no nodeset selected the node combo stays empty.
		nodeComboBox.removeAllItems();

		Nodeset nodeset = getSelectedNodeset();
		if (nodeset != null) {
			List<OrgNode> nodeList = new ArrayList<OrgNode>(nodeset.getNodeList());
			Collections.sort(nodeList);
			nodeComboBox.addItems(nodeList);
			nodeComboBox.setMaximumRowCount(25);
			// Selects the first node in sorted order.
			nodeComboBox.setSelectedIndex(0);
		}
	}

	public Nodeset getSelectedNodeset() {
		return (Nodeset) nodesetComboBox.getSelectedItem();
	}

	public OrgNode getSelectedNode() {
		return nodeComboBox.getSelectedItem();
	}

	public void setSelectedNode(OrgNode node) {
		// JComboBox.setSelectedItem fires an action event, so selecting the container first makes
		// the listener reload the node list; in the other order the reload would reset the node
		// choice to the first node.
		nodesetComboBox.setSelectedItem(node.getContainer());
		nodeComboBox.setSelectedItem(node);
	}

	public void populate(MetaMatrix metaMatrix) {
		// Detached while the combo is refilled so removeAllItems, addItem and setSelectedIndex do
		// not each reload the node combo; the explicit updateNodeComboBox call at the end does it
		// once.
		nodesetComboBox.removeActionListener(nodesetActionListener);

		// Load nodesets
		List<Nodeset> nodesets = new ArrayList<Nodeset>(metaMatrix.getNodesets());
		Collections.sort(nodesets);

		nodesetComboBox.removeAllItems();
		for (Nodeset nodeset : nodesets) {
			// Nodesets with size 0 are left out of the combo.
			if (nodeset.getSize() > 0)
				nodesetComboBox.addItem(nodeset);
		}
		if (nodesetComboBox.getItemCount() > 0) {
			nodesetComboBox.setSelectedIndex(0);
		}
		nodesetComboBox.addActionListener(nodesetActionListener);
		updateNodeComboBox();
	}

}
