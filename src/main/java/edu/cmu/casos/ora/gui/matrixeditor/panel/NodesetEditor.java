/*
 * Shows a Nodeset's nodes and their properties in an editable key-set grid and writes grid edits
 * back to the model. The listener registered in the constructor turns each new grid item into a
 * node, and it records node ID edits and type edits with the parent panel's change list manager.
 * load points the component at a nodeset, rebuilds it and notifies the column header model. The
 * grid built by createKeySetGrid sends right clicks to the parent panel and builds an HTML tooltip
 * for each cell.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel;

import edu.cmu.casos.gui.keyset.model.IKeySetModelListener;
import edu.cmu.casos.gui.keyset.view.IKeySetToolTipProvider;
import edu.cmu.casos.gui.keyset.view.KeySetColumnHeader;
import edu.cmu.casos.gui.keyset.view.KeySetGrid;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorComponent;
import edu.cmu.casos.ora.gui.matrixeditor.grid.NodesetGrid;
import edu.cmu.casos.ora.gui.matrixeditor.header.NodesetColumnHeader;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import net.sf.jeppers.grid.JScrollGrid;

/**
 * Editor for a Nodeset; it can be relinked to another Nodeset through load.
 */
public class NodesetEditor extends NodeSelectorComponent {
	/**
	 * Owning panel; it supplies the nodeset the listener reads, the change list manager and the
	 * context menu.
	 */
	protected final NodesetEditorPanel parent;

	protected NodesetEditor(NodesetEditorPanel parent) {
		super();
		this.parent = parent;
		addKeySetModelListener(new IKeySetModelListener<String>() {
			@Override
			public void createdNewItem(Object item) {
				// The new item's string form becomes the id of a node created in this component's
				// own nodeset.
				NodesetEditor.this.getNodeset().createNode(item.toString());
			}

			@Override
			public void changedPropertyValue(String element, IPropertyIdentity identity, Object oldValue, Object newValue) {
				// A null new value stays null instead of turning into the string "null".
				String newString = newValue == null ? null : newValue.toString();

				Nodeset nodeset = parent.getNodeset();
				// With no nodeset in the parent panel, the edit is not recorded.
				if (nodeset != null) {
					// Identities are compared by reference to the model's constants. An ID edit is
					// recorded as a merge of the old id into the new id within the same nodeset.
					if (identity == KeySetNodeModel.ENTITY_ID) {
						// add to change list manager
						parent.oraController.getChangeListManager().addMerge(nodeset, oldValue.toString(), nodeset, newString);
					}
					if (identity == KeySetNodeModel.ENTITY_TYPE) {
						parent.oraController.getChangeListManager().addNodeTypeChange(nodeset, element, newString);
					}
				}
			}
		});

	}

	/**
	 * Sets the nodeset first, then clears filters and reinitializes, and last notifies the column
	 * header model's listeners.
	 */
	void load(Nodeset nodeset) {
		setNodeset(nodeset);
		resetFilters();
		initialize();
		getKeySetColumnHeaderModel().fireGridModelChanged();
	}

	@Override
	public KeySetNodeModel getKeySetModel() {
		return super.getKeySetModel();
	}

	@Override
	public JScrollGrid getScrollGrid() {
		return keySetScrollGrid;
	}


	/**
	 * Every cell reports itself editable; identity editing is limited separately by
	 * isEditableIdentity.
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	/**
	 * The comparison ignores case, so "node id" is also protected.
	 */
	@Override
	public boolean isEditableIdentity(IPropertyIdentity identity) {
		// the node id is not editable
		return !identity.getId().equalsIgnoreCase("Node ID");
	}

	/**
	 * Returns true at once when the id matches ignoring case and the type and single-valued flag
	 * are equal, so renaming "age" to "Age" changes nothing. Otherwise validation may refuse
	 * (false); then the change is applied to the model's nodeset and the properties are refreshed.
	 * Any exception is shown in a dialog and returns false.
	 */
	@Override
	public boolean changeIdentity(IPropertyIdentity identity, String newId, IPropertyIdentity.Type newType, boolean newSingleValued) {
		if (identity.getId().equalsIgnoreCase(newId) && identity.getType() == newType && identity.isSingleValued() == newSingleValued) {
			return true;
		}
		if (!(MetaMatrixGuiUtils.validateChangePropertyIdentity(getRootPane(), getNodeset(), identity, new PropertyIdentity(newId, newType, newSingleValued)))) {
			return false;
		}
		try {
			getKeySetModel().getNodeset().changePropertyIdentity(identity.getId(), newId, newType, newSingleValued);
			updateProperties();
			return true;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(getRootPane(), "<html>There was an error changing the identity:<br>" + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	@Override
	protected KeySetColumnHeader<String> createKeySetColumnHeader() {
		return new NodesetColumnHeader(this);
	}

	@Override
	protected KeySetGrid<String> createKeySetGrid() {
		// The grid is sized from the grid model's current row and column counts.
		NodesetGrid grid = new NodesetGrid(parent, keySetGridModel.getRowCount(), keySetGridModel.getColumnCount());
		grid.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON3) { // right click
					parent.showSelectedCellContextMenu(e);
				}
			}
		});
		// tool tip handler
		grid.setToolTipProvider(new IKeySetToolTipProvider() {
			// One builder is reused by every tooltip request; setLength(0) clears the previous
			// text.
			final StringBuilder builder = new StringBuilder();

			@Override
			public String getToolTipText(int row, int column) {
				builder.setLength(0);
				String id = getKeySetModel().getVisibleElementAt(row);
				IPropertyIdentity propId = getKeySetModel().getPropertyNames().get(column);
				boolean isNumeric = propId.getType().isNumerical();
				String value = getKeySetModel().getPropertyValue(id, propId);
				
				// The ID column shows no tooltip.
				if (propId == KeySetNodeModel.ENTITY_ID) {
					return null;
				} else {

					builder.append("<html><table cellpadding=0 cellspacing=0>");
					builder.append("<tr><td><b>Node </b><td>" + id);
					if (value != null) {
						int count = 0;
						// Each parsed part gets its own row, and only the first is labelled with
						// the property id. A value split into three parts gives the Node row, one
						// labelled row and two rows with an empty label cell; a null value gives
						// only the Node row.
						for (String text : PropertyUtils.parseDelimitedString(value)) {
							if (isNumeric) {
								// Numerical properties are reformatted for the locale before
								// display.
								text = PropertyUtils.createLocaleNumberString(text);
							}
							if (count == 0) {
								builder.append("<tr><td><b>" + propId.getId() + " </b><td>" + text);
							} else {
								builder.append("<tr><td/><td>" + text);
							}
							count++;
						}
					}
					return builder.toString();
				}
			}

		});
		return grid;
	}

}
