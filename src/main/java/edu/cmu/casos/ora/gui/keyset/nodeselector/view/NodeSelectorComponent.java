package edu.cmu.casos.ora.gui.keyset.nodeselector.view;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.GridUtilities;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.keyset.view.KeySetSimpleFilterPanel;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A data grid component that allows users to see nodes in a nodeset. Each row in the
 * grid represents a node. The first columns consists of the node's entity id, but additional
 * columns represent its attributes. By default the grid allow multiple nodes to be selected.
 */
public class NodeSelectorComponent extends KeySetGridView<String> {

	public NodeSelectorComponent() {
		super();
	}

	private Nodeset nodeset;
	
	/**
	 * Sets the nodeset displayed by this view. This nodeset is not used until {@link #initialize()} is 
	 * called. This method can be called more than once. It will reset all selection state and clear all prior 
	 * state.
	 */
	public void setNodeset(Nodeset nodeset) {
		this.nodeset = nodeset;
		// Any cell edit still in progress is stopped before the model is cleared, so the edit is
		// not applied to rows that are being removed.
		GridUtilities.stopCurrentCellEditing(keySetGrid);
		GridUtilities.stopCurrentCellEditing(keySetColumnHeader);
		// The model is emptied first so no selection from the previous nodeset carries over to the
		// new one.
		getKeySetModel().removeAll();
		getKeySetModel().setNodeset(nodeset);
	}
	
	/**
	 * This is the nodeset that is currently viewable.
	 * @return the nodeset
	 */
	public Nodeset getNodeset() {
		return nodeset;
	}
	
	/**
	 * The grid's columns are the column names provided by the superclass.
	 */
	@Override
	public List<IPropertyIdentity> getColumnNames() {
		List<IPropertyIdentity> columns = new ArrayList<IPropertyIdentity>();
		// The list is copied so callers can change the returned list without altering the
		// superclass list.
		columns.addAll(super.getColumnNames());	
		return columns;
	}
	
	@Override
	protected KeySetModel<String> createKeySetModel() {
		return new KeySetNodeModel();
	}

	/**
	 * {@inheritDoc} The key set model used by this view and its subclasses, if any, should be non-null (should 
	 * not return null). If the model is null, then some screens may be blank. 
	 */
	@Override
	public KeySetNodeModel getKeySetModel() {
		return (KeySetNodeModel) super.getKeySetModel();
	}
	
	/**
	 * Populates the model using the current nodeset by adding an item for each node id.
	 */
	@Override
	public void populateKeySetModel(KeySetModel<String> keySetModel) {
		// When there is no nodeset, the model is left unpopulated and the grid stays empty.
		if (nodeset != null) {
			keySetModel.initialize(nodeset.getNodeIds());
		}
	}
	
	@Override
	public boolean isEditableIdentity(IPropertyIdentity identity) {
		// These checks compare by reference against the model's shared constants, so only those
		// exact instances are treated as read-only.
		if (identity == KeySetNodeModel.ENTITY_ID) {
			return false;
		}
		if (identity == KeySetNodeModel.CLASS_ID) {
			return false;
		}
		if (identity == KeySetNodeModel.CLASS_TYPE) {
			return false;
		}
		return super.isEditableIdentity(identity);
	}

	// Test method
	public static void main( String[] args ) throws Exception {
		final JFrame frame = new JFrame("NodeSelectorComponent Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		WindowUtils.setNativeLookAndFeel();

		final JPanel panel = new JPanel(new BorderLayout());

		MetaMatrix metamatrix;

		metamatrix = DynetmlImporter.readFileAsMetaMatrix("sample data/dynetml/embassy.xml");
		final NodeSelectorComponent view = new NodeSelectorComponent();
		view.setNodeset(metamatrix.getNodeset(0));
		view.setGridFilterViewControl(new KeySetSimpleFilterPanel<String>());
		view.setGridFilterViewControl(new KeySetToggleableFilterPanel<String>(true));
		
		
		view.initialize();
		
		panel.add(view, BorderLayout.CENTER);

		frame.add(panel, BorderLayout.CENTER);

		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
