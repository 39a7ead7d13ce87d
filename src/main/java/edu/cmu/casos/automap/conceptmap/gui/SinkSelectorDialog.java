package edu.cmu.casos.automap.conceptmap.gui;

import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.automap.conceptmap.ConceptMapValidator;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.OrgNode;

import java.awt.Dialog;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A dialog that allows the user to select a sink node from a list to can be
 * modified and used as a sink node.
 *
 */
public class SinkSelectorDialog extends OkayCancelDialog
{
	/**
	 * Our single ctor.
	 * @param parent  The parent.
	 */
	SinkSelectorDialog(ConceptMapDialog parent)
	{
		// Application modal, so the caller blocks until the user picks or cancels.
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		this.parent = parent;
		// Taken once here, so the dialog keeps using this validator for its whole life.
		this.validator = parent.getValidator();
		sinkSelector.setBorder(BorderFactory.createTitledBorder("Sink node:"));
		setTitle("Select Sink Node");
		configureList();
		// Runs when the user confirms; returning false keeps the dialog open.
		super.setValidateListener(new OkayCancelDialog.ValidateListener() {
			public boolean validate() { return validateCurrentSinkNode(); }
		});
		setNorthComponent(new JLabel("<html>Choose an existing sink node from the list. It can be used directly, or modified below. An existing non-sink node cannot be used."));
		setCenterComponent(new JScrollPane(sinkList));
		setSouthComponent(sinkSelector);
		setBounds(0,0,350, 500);
	}

	/**
	 * Create the list.
	 */
	private void configureList()
	{
		sinkList.setModel(sinkListModel);
		sinkList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		sinkList.getSelectionModel().addListSelectionListener(new ListSelectionListener()
			{
				public void valueChanged(ListSelectionEvent e)
					{ if (sinkList.getSelectedIndex() >= 0) sinkSelector.initialize((OrgNode)sinkList.getSelectedValue()); }
			});
	}

	/**
	 * Compute the list of sink nodes to populate the list.
	 */
	public void populate()
	{
		// Node info is recomputed so the list matches the current concept map.
		parent.computeAllNodeInfo();
		List<OrgNode> sinkNodes = parent.getAllNodeInfo().getSinkNodes();
		populate(sinkNodes);
	}

	/**
	 * Populate the list with the specified sink nodes.
	 */
	public void populate(List<OrgNode> sinkNodes)
	{
		// Sorts the caller's list in place.
		sinkNodes.sort(null);					// sort by natural order

		// clear the model and initialize with our list of sink nodes
		sinkListModel.clear();
		for (OrgNode n : sinkNodes)
			sinkListModel.addElement(n);
		// select the first one if there is one
		if (sinkListModel.getSize() > 0)
			sinkList.setSelectedIndex(0);
	}

	/**
	 * Validate the current sink node. Show error dialog if there is a problem.
	 * @return True if the current sink node is valid as a validate sink node.
	 */
	protected boolean validateCurrentSinkNode()
	{
		ConceptMap cm = parent.getConceptMap();
		// The selector may hold an edited value that no longer matches a list entry, so it is
		// checked again here.
		if (!validator.isPotentialSinkNode(cm, sinkSelector.getNodeInfo()))
		{
			JOptionPane.showMessageDialog(this, "<html>The node specified cannot be a sink node<br>because it does already exists as a non-sink node.", "Node Exists As Non-Sink Node", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		return true;
	}

	/**
	 * Return the selected node as a valid sink node in the conceptmap.
	 *
	 * @return The selected node as a valid sink node in the conceptmap.
	 */
	public OrgNode getSelectedSinkNode()
	{
		ConceptMap cm = parent.getConceptMap();
		// May add a new node to the concept map when the entered one does not exist yet.
		return validator.getOrCreateSinkNode(cm, sinkSelector.getNodeInfo());
	}


	/**
	 * Members.
	 */
	private final ConceptMapDialog parent;
	private final ConceptMapValidator validator;
	private final JList sinkList = new JList();
	private final DefaultListModel sinkListModel = new DefaultListModel();
	private final TargetNodeSelector sinkSelector = new TargetNodeSelector();



}
