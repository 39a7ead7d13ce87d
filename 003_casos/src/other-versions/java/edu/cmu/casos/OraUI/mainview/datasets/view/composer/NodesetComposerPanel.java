/*
 * Shows and edits one Nodeset in a form: its name, its class, the attribute that labels its nodes,
 * and read-only counts and names of its attributes. loadEditor stores the nodeset and its owning
 * MetaMatrix, and updateEditor copies their values into the controls. Edits flow back through
 * setId, setType and the display-attribute listener. The nested selector raises an editing flag
 * while it fills or selects its own combo box, so those programmatic changes never reach its
 * listeners or write back to the nodeset. The write-back paths use currentNodeset, which is set in
 * loadEditor.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view.composer;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.Utility;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventSource;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A Panel that displays the properties of a Nodeset, allowing them to be edited.
 * 
 */
public class NodesetComposerPanel extends AbstractComposerPanel {

	/** controls the nodeset type */
	private final JComboBox nodesetTypeControl = new JComboBox(OrganizationFactory.NodesetType.getCanonicalTypes(true));
	
	/** shows the number of nodes */
	private final JLabel labelNodeCount;
	
	/** shows the count of node properties */
	private final JLabel labelAttributeCount;
	
	/** shows the names of node properties */
	private final JLabel labelAttributeNames;
	
    /**
     * Its selection is written to the current nodeset as the node display attribute.
     */
    private final DisplayAttributeSelector displayAttribute;	
	
	/**
	 * A combo box listing node ID first, node title when the nodeset has titles, then each
	 * property identity, with user selections forwarded to its own listeners.
	 */
	class DisplayAttributeSelector extends JPanel implements ItemListener {
		private final JComboBox combobox;
		/**
		 * True while the selector is changing its own combo box; itemStateChanged drops events
		 * during that time.
		 */
		private boolean editing;
		public DisplayAttributeSelector() {
			combobox = new JComboBox();
	        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	        combobox.setToolTipText("<html>Choose how to label the nodes in reports and measure tables.<br>This can be either the node title or an attribute value.");
	        this.add(combobox);
	        combobox.addItemListener(this);			
		}
		/**
		 * ENTITY_ID is always added first, at index 0, which is why the scan in
		 * setSelectedAttribute starts at index 1.
		 */
		public void populate(Nodeset nodeset) {
			editing = true;
			combobox.removeAllItems();
			combobox.addItem(KeySetNodeModel.ENTITY_ID);
			if (Utility.hasNonNullTitle(nodeset)) {
				combobox.addItem(KeySetNodeModel.ENTITY_TITLE);
			}
			for (IPropertyIdentity pd : nodeset.getPropertyIdentities()) {
				combobox.addItem(pd);
			}
			combobox.setEnabled(combobox.getItemCount() > 0);
			editing = false;
		}
		
		/**
		 * Registers on this panel's listener list rather than on the combo box, so outside
		 * listeners get only the events that itemStateChanged forwards.
		 */
		public void addItemListener(final ItemListener listener) {
			listenerList.add(ItemListener.class, listener);
		}
		/**
		 * Compares by identity with the model constants, the same objects that populate adds.
		 */
		public boolean isNodeTitleSelected()  {
			return combobox.getSelectedItem() == KeySetNodeModel.ENTITY_TITLE;
		}
		public boolean isNodeIdSelected() {
			return combobox.getSelectedItem() == KeySetNodeModel.ENTITY_ID;
		}
		/**
		 * Maps the two special entries to their stored strings and any other item to its toString
		 * text.
		 */
		public String getSelectedAttribute() {
			if(isNodeIdSelected()) {
				return "Node ID";
			}
			if(isNodeTitleSelected()) {
				return Nodeset.DISPLAY_ATTRIBUTE_VALUE_NODE_TITLE;
			}
			return combobox.getSelectedItem().toString();
		}
		/**
		 * @return true if the specified attribute is in the list and has been selected.
		 */
		public boolean setSelectedAttribute(String att) {
			// Null selects the title entry and "Node ID" selects the ID entry; any other name is
			// matched against items from index 1 on, ignoring case. Example: "AGE" selects an item
			// whose text is "age"; a name with no match changes nothing and returns false.
			editing = true;
			boolean done = false; 
			if (att == null) {
				combobox.setSelectedItem(KeySetNodeModel.ENTITY_TITLE);
				done = true;
			} else if ("Node ID".equals(att)) {
				combobox.setSelectedItem(KeySetNodeModel.ENTITY_ID);
				done = true;
			} else {
				for(int i = 1; i < combobox.getItemCount(); i++) {
					if (combobox.getItemAt(i).toString().equalsIgnoreCase(att)) {
						combobox.setSelectedIndex(i);
						done = true;
						break;
					}
				}
			}
			editing = false;
			return done;
		}
		/**
		 * Forwards the itemlistener events.
		 */
		public void itemStateChanged(ItemEvent event) {
			// Skips the events caused by populate or setSelectedAttribute.
			if (editing) {
				return;
			}
			ItemListener listeners[] = listenerList.getListeners(ItemListener.class);
			for(ItemListener listener : listeners) {
				listener.itemStateChanged(event);
			}
		}		
	}
	
	/** the metamatrix owner */
	private MetaMatrix metaMatrix;

	/** the current nodeset */
	private Nodeset currentNodeset;

	//
	//
	// Constructor
	//
	//

	/**
	 * Constructor
	 * 
	 * @param controller
	 *            OraController
	 * 
	 */
	public NodesetComposerPanel(OraController controller) {

		super(controller);

		JPanel panel = addSubPanel("");
		addLabeledComponent(panel, "Nodeset Name", idControl);
		addLabeledComponent(panel, "Nodeset Class", nodesetTypeControl);
		
		displayAttribute = new DisplayAttributeSelector();
		
		addLabeledComponent(panel, "Display nodes by ", displayAttribute);
		// The new type is written to the nodeset while the triggered-event flag is held true.
		nodesetTypeControl.addActionListener(new ActionListener() {

			public void actionPerformed(final ActionEvent e) {
				setTriggeredEvent(true);
				setType();
				setTriggeredEvent(false);
			}
		});
		// show all nodeset types without scrolling
		nodesetTypeControl.setMaximumRowCount(nodesetTypeControl.getItemCount());
		
		displayAttribute.addItemListener(new ItemListener() {

			public void itemStateChanged(final ItemEvent e) {
				// A change fires DESELECTED for the old item and SELECTED for the new one; only
				// the latter is written, so the nodeset is updated once per change.
				if (e.getStateChange() != ItemEvent.SELECTED) {
					return;
				}
				currentNodeset.setNodeDisplayAttribute(displayAttribute.getSelectedAttribute());
			}
		});
		labelNodeCount = new JLabel();
		labelAttributeNames = new JLabel();
		labelAttributeCount = new JLabel();
		
		skipRows(2);
		JPanel statPanel =addSubPanel("Statistics:");
		addLabeledComponent(statPanel, "Node count: ", labelNodeCount);
		addLabeledComponent(statPanel, "Node attribute count: ", labelAttributeCount);
		addLabeledComponent(statPanel, "Node attribute names: ", labelAttributeNames);
		configureCopyPasteContextMenu(statPanel, "Statistics computed on the nodeset.");
		fillPanel(this);
	}

	/**
	 * Enables or disables the name and type controls.
	 */
	public void enableControls(final boolean b) {
		idControl.setEnabled(b);
		nodesetTypeControl.setEnabled(b);
	}

	//
	//
	// Control property life-cycle
	//
	//

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void loadEditor(final IDynamicMetaNetworkElement element) {

		// The element is cast to Nodeset, so only nodesets can be loaded into this panel.
		final Nodeset nodeset = (Nodeset) element;
		metaMatrix = nodeset.getMetaMatrix();
		currentNodeset = nodeset;
		updateEditor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDynamicMetaNetworkElement getEditorElement() {
		return currentNodeset;
	}

	/**
	 * Update the node properties editor
	 */
	@Override
	public void updateEditor() {
		// preUpdateEditor can cancel the refresh, in which case postUpdateEditor is not called.
		if (!preUpdateEditor()) {
			return;
		}
		idControl.setText(currentNodeset.getId());
		// The stored type string is parsed to its canonical type so it matches an entry in the
		// combo box.
		nodesetTypeControl.setSelectedItem(OrganizationFactory.NodesetType.parse(currentNodeset.getType()));
		labelNodeCount.setText(Integer.toString( currentNodeset.getSize()));
		// The list is refilled before selecting, so the stored attribute can be found among the
		// current items.
		displayAttribute.populate(currentNodeset);
		if (!displayAttribute.setSelectedAttribute(currentNodeset.getNodeDisplayAttribute())) {
			// the stored display attribute is not available: fall back to the node title
			currentNodeset.setNodeDisplayAttribute(Nodeset.DISPLAY_ATTRIBUTE_VALUE_NODE_TITLE);
		}
		
		List<String> attributes = currentNodeset.getPropertyNames();
		labelAttributeCount.setText(Integer.toString( attributes.size()));
		// Joins the names with commas into HTML label text; for example, a, b and c give "<html>a,
		// b, c", and no names leave just "<html>".
		String sAtts = "<html>";
		for(int i = 0; i < attributes.size(); ++i) {
			if (i  > 0) {
				sAtts += ", ";
			}
			sAtts += attributes.get(i);
		}
		labelAttributeNames.setText(sAtts);
		
		postUpdateEditor();
	}
	


	/**
	 * Any model event leads to a full refresh, whatever its type or element.
	 */
	@Override
	public void updateEditor(IDynamicMetaNetworkEventSource.EventType event,IDynamicMetaNetworkElement element) {
		updateEditor();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setId(final String newId) {

		// An unchanged name is ignored. A name already used by another nodeset in the same
		// MetaMatrix is refused with a dialog, and without an owning matrix the name is not
		// applied.
		if (newId.equals(currentNodeset.getId())) {
			return;
		}
		if (null != metaMatrix) {
			final Nodeset nodesetNewName = metaMatrix.getNodeset(newId);
			if (null != nodesetNewName) {
				// The identity check lets a lookup that returns this same nodeset pass through to
				// the rename.
				if (nodesetNewName != currentNodeset) {
					JOptionPane.showMessageDialog(
							null,
							"<html>A nodeset with Name <b>" + newId + "</b> already exists.<br>"
									+ "Please choose another Name.");
					return;
				}
			}
			currentNodeset.setId(newId);
		}
	}

	/**
	 * Writes the selected type's text only when it differs from the stored type, so choosing the
	 * current class again changes nothing.
	 */
	private void setType() {
		if (nodesetTypeControl != null) { 
			String typeText = nodesetTypeControl.getSelectedItem().toString();
			if (!currentNodeset.getType().equals(typeText)) {
				currentNodeset.setType(nodesetTypeControl.getSelectedItem().toString());
			}
		}
	}

}
