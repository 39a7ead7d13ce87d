package edu.cmu.casos.ora.gui.keyset.nodeselector.view;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGridView;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.keyset.metamatrixelementselector.KeySetMetaMatrixElementModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetNodeModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A data grid component that allows users to see nodes in a set of metamatrix nodesets. Each row in the
 * grid represents a node. Columns includes attributes of the node (when there is only one nodeset) or
 * the node's entity id, class id, and class type. By default the grid allow multiple nodes to be selected.
 */
public class AnyNodeSelectorComponent extends KeySetGridView<Integer> {

	public AnyNodeSelectorComponent() {
		super();
	}
	
	/**
	 * The view reads this list only in getColumnNames and populateKeySetModel, so changes take
	 * effect on the next initialize.
	 */
	private final List<Nodeset> nodesets = new ArrayList<Nodeset>();
	
	/**
	 * Clear the set of nodesets displayed by this view.
	 */
	@Override
	public void reset() {
		nodesets.clear();
	}
	
	/**
	 * Set the nodesets  displayed by this view. These nodesets are not used until {@link #initialize()} is 
	 * called. In its current implementation, this method should be called only once after the view
	 * is created. 
	 */
	public void setNodesets(List<Nodeset> nodesets) {
		this.nodesets.clear();
		this.nodesets.addAll(nodesets);
		// The model receives the caller's list, while this view keeps its own copy. Later changes
		// to the caller's list can reach the model but not this view.
		getKeySetModel().setNodesets(nodesets);
	}

	/**
	 * Add a nodeset to the set of nodesets displayed by this view. The nodeset is not added until {@link #initialize()} is 
	 * called. In its current implementation, this method should be called only once after the view
	 * is created. 
	 */
	public void addNodeset(Nodeset nodeset) {
		nodesets.add(nodeset);
		getKeySetModel().setNodesets(new ArrayList<Nodeset>(nodesets));
	}
	
	/**
	 * The nodesets displayed by this view.
	 * @return the nodesets
	 */
	public List<Nodeset> getNodesets() {
		return nodesets;
	}
	
	@Override
	public KeySetAnyNodeModel createKeySetModel() {
		return new KeySetAnyNodeModel();
	}

	/**
	 * Populates the model using the current set of nodesets by adding an item for each index from 0 to the 
	 * total number of nodes in all nodesets.
	 */
	@Override
	public void populateKeySetModel(KeySetModel<Integer> keySetModel) {
		// Each node across all nodesets gets one integer key, so with nodesets of sizes 3 and 4
		// the keys are 0 through 6. Mapping a key back to its nodeset and node id is left to the
		// model.
		int maxItems = 0;
		for(Nodeset nodeset : nodesets) {
			maxItems += nodeset.size();
		}
		// The list is presized to the total count. With no nodesets, or only empty ones, the model
		// is initialized with an empty list.
		List<Integer> indexes = new ArrayList<Integer>(maxItems);
		for (int i = 0; i < maxItems; i++) {
			indexes.add(i);
		}
		keySetModel.initialize(indexes);
	}

	@Override
	public KeySetAnyNodeModel getKeySetModel() {
		return (KeySetAnyNodeModel) keySetModel;
	}

	/**
	 * The grid's column will consist of entityId, class id, and class type if there are multiple
	 * nodesets. If there is only one nodeset, then the grid's columns will consist of an entityid
	 * and all property names of the nodeset.
	 */
	@Override
	public List<IPropertyIdentity> getColumnNames() {
		List<IPropertyIdentity> columns = new ArrayList<IPropertyIdentity>();
		columns.add(KeySetNodeModel.ENTITY_ID);	
		// Exactly one nodeset shows that nodeset's own properties. Zero or several nodesets show
		// only the generic class id and class type columns.
		if (nodesets.size() == 1) {
			List<IPropertyIdentity>	nodeAttributes =
				KeySetMetaMatrixElementModel.getPropertyNames(nodesets.get(0));
			columns.addAll(nodeAttributes);
		} else {
			// Show Class ID and type
			columns.add(KeySetNodeModel.CLASS_ID);	
			columns.add(KeySetNodeModel.CLASS_TYPE);	
		}
		
		return columns;
	}
	

	/**
	 * This initializes the grid. Some additional initialization is performed to make it easier
	 * to select items using mouse clicks. Any mouse click on a row should select that row.
	 */
	@Override
	public boolean initialize() {
		boolean performed = super.initialize();
		// The row-click behavior is only set when the superclass actually performed
		// initialization, because the grid is needed for it.
		if (performed) {
			// Need to make it so a single mouse click can select entire row without corresponding selecting 
			// drag
	        getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
		}
		return performed;
	}

	// Test method
	public static void main( String[] args ) throws Exception {
		final JFrame frame = new JFrame("AnyNodeSelectorComponent Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		WindowUtils.setNativeLookAndFeel();

		final JPanel panel = new JPanel(new BorderLayout());

		MetaMatrix metamatrix;

		metamatrix = DynetmlImporter.readFileAsMetaMatrix("sample data/dynetml/embassy.xml");
		final AnyNodeSelectorComponent view = new AnyNodeSelectorComponent();
		view.setNodesets(metamatrix.getNodesets());
		
		
		view.initialize();
		
		panel.add(view, BorderLayout.CENTER);

		frame.add(panel, BorderLayout.CENTER);

		frame.setSize(300, 200);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
}
