/*
 * Shows and edits one node class: an ID field, a type combo box, and statistics for node count and
 * node attribute names. loadEditor keeps the node class and its meta-network, and updateEditor
 * copies their values into the controls. ID and type edits are written back to the node class only
 * when they differ from the stored value, and an ID already held by another node class is refused.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Data entry panel for a Nodeset, i.e. a group of Nodes.
 */
public class NodesetComposerPanel extends AbstractComposerPanel {
	private MetaMatrix metaMatrix = null;
	private Nodeset currentNodeset = null;
	/**
	 * Lists the canonical node class types; setType compares the selected item with the stored
	 * type by its string form.
	 */
	private final JComboBox nodesetTypeControl = new JComboBox(OrganizationFactory.NodesetType.getCanonicalTypes(true));
	private final JLabel labelNodeCount;
	private final JLabel labelAttributeNames;
	private final JLabel labelAttributeCount;

	public NodesetComposerPanel(OraController oraController) {
		super(oraController);
		JPanel subPanel = addSubPanel("");
		addLabeledComponent(subPanel, "Node Class ID", idControl);
		addLabeledComponent(subPanel, "Node Class Type", nodesetTypeControl);
		// setSelectedItem in updateEditor can also fire this listener; the comparison in setType
		// keeps an unchanged type from being written back.
		nodesetTypeControl.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setTriggeredEvent(true);
				setType();
				setTriggeredEvent(false);
			}
		});
		// Lets the drop-down show every type at once without a scroll bar.
		nodesetTypeControl.setMaximumRowCount(nodesetTypeControl.getItemCount());

		labelNodeCount = new JLabel();
		labelAttributeNames = new JLabel();
		labelAttributeCount = new JLabel();

		skipRows(2);

		subPanel = addSubPanel("Statistics");
		addLabeledComponent(subPanel, "Node Count: ", labelNodeCount);
		addLabeledComponent(subPanel, "Attribute Count: ", labelAttributeCount);
		addLabeledComponent(subPanel, "Attribute Names: ", labelAttributeNames);

		fillPanel(this);
	}

	public void enableControls(boolean enabled) {
		idControl.setEnabled(enabled);
		nodesetTypeControl.setEnabled(enabled);
	}

	/**
	 * The element must be a Nodeset; its own meta-network is kept for the ID clash check in setId.
	 */
	public void loadEditor(IDynamicMetaNetworkElement element) {
		Nodeset nodeset = (Nodeset) element;
		metaMatrix = nodeset.getMetaMatrix();
		currentNodeset = nodeset;
		updateEditor();
	}

	public IDynamicMetaNetworkElement getEditorElement() {
		return currentNodeset;
	}

	public void updateEditor() {
		if (!preUpdateEditor())
			return;

		idControl.setText(currentNodeset.getId());
		nodesetTypeControl.setSelectedItem(OrganizationFactory.NodesetType.parse(currentNodeset.getType()));
		labelNodeCount.setText(Integer.toString(currentNodeset.getSize()));

		// Names are joined with commas, so ["a","b","c"] gives "a, b, c"; with no names listNames
		// stays null and the label shows no text.
		List<String> names = currentNodeset.getNodePropertyNames();
		labelAttributeCount.setText(Integer.toString(names.size()));
		String listNames = null;
		for (String name : names) {
			if (listNames == null)
				listNames = name;
			else
				listNames += ", " + name;
		}
		labelAttributeNames.setText(listNames);

		postUpdateEditor();
	}

	public void updateEditor(IDynamicMetaNetworkEventSource.EventType type, IDynamicMetaNetworkElement element) {
		updateEditor();
	}

	/**
	 * An ID already used by a different node class in the same meta-network is refused with a
	 * dialog and nothing changes; an unused ID renames the node class. Without a meta-network
	 * nothing happens.
	 */
	protected void setId(String id) {
		if (id.equals(currentNodeset.getId()))
			return;  // No change, don't do anything.

		if (metaMatrix != null) {
			Nodeset nodeset = metaMatrix.getNodeset(id);
			if (nodeset == null || nodeset == currentNodeset) {
				currentNodeset.setId(id);
			} else {
				JOptionPane.showMessageDialog(null, "<html>A node class with ID <b>" + id + "</b> already exists.<br>Please choose another ID.");
			}
		}
	}

	/**
	 * Writes the type only when the selection's string differs from the stored type.
	 */
	private void setType() {
		if (nodesetTypeControl != null) {
			String thisType = nodesetTypeControl.getSelectedItem().toString();
			if (!currentNodeset.getType().equals(thisType))
				currentNodeset.setType((nodesetTypeControl.getSelectedItem().toString()));
		}
	}

}
