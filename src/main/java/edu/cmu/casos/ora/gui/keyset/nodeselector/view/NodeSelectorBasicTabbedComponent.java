package edu.cmu.casos.ora.gui.keyset.nodeselector.view;

import com.jidesoft.swing.JideTabbedPane;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.gui.keyset.view.KeySetGrid;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This GUI component displays a set of nodeset in individual tabs. A tab contains a grid for individual node 
 * in the nodeset. Each row in grid represents a node. The grid's columns consists of a node enitity id and
 * attributes of the node in the node's nodeset. By default the grid allow multiple nodes to be selected.
 * <p> 
 * The following example shows how to create the component.</p>
 * 
 * <pre>
 * <code>
 * MetaMatrix metamatrix = DynetmlImporter.readFileAsMetaMatrix("embassy.xml");
 * NodeSelectorBasicTabbedComponent component = new NodeSelectorBasicTabbedComponent();
 * component.setNodesets(metamatrix.getNodesets());
 * component.initialize();
 * displayInHappyPlace(component); 
 * </code>
 * </pre>
 * 
 * <p>Initializing a grid may be expensive computationally since all data must be parsed. All grids
 * can be initialized when at the same time or individually when needed. Individual lazy initialization
 * is the default, but can be overridden with a call to {@link #setLazyInitialize(boolean)}. Grids
 * are initialized lazily by default to 
 * minimize the amount of parsing. It is assumed that only a small number of tabs of a set of nodesets
 * will be selected by a user.</p>
 * <p>Each grid has a different {@link KeySetModel} which stores selection state.
 */
public class NodeSelectorBasicTabbedComponent extends JPanel {
 
	public NodeSelectorBasicTabbedComponent() {
		super(new BorderLayout());
		// The tab strip is hidden when there is a single tab.
		tabbedPane.setHideOneTab(true);
		tabChangedListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Every tab change, including the selection made by initialize, initializes the
				// newly selected grid if it is not yet initialized.
				lazyInitialize();
			}
		};
		tabbedPane.addChangeListener(tabChangedListener);
		add(tabbedPane, BorderLayout.CENTER);
	}

	/**
	 * List of nodesets displayed by this view. The nodesets must be set using 
	 * {@link #setNodesets(Collection)}.
	 */
	protected final List<Nodeset> nodesets = new ArrayList<Nodeset>();

	/**
	 * The list is in the same order as the tabs, so a tab index maps directly to a grid.
	 * lazyInitialize relies on this order.
	 */
	protected final List<ReadOnlyNodeSelectorComponent> nodesetGridViews = new ArrayList<ReadOnlyNodeSelectorComponent>();
	/**
	 * The map is keyed by nodeset so selection calls can find the grid for a given nodeset.
	 * Nodesets missing from the map return a null model.
	 */
	protected final Map<Nodeset, ReadOnlyNodeSelectorComponent> nodesetViewMap = new HashMap<Nodeset, ReadOnlyNodeSelectorComponent>();
	protected final JideTabbedPane tabbedPane = new JideTabbedPane();
	protected final ChangeListener tabChangedListener;
	protected boolean lazyInitialize = true;
	
	public boolean isLazyInitialize() {
		return lazyInitialize;
	}

	/** 
	 * Sets whether nodeset grids should be initialized lazily, individually when needed
	 * or all together when {@link #initialize()} is called.  By default grids are initialized
	 * lazily (individually when needed). 
	 */
	public void setLazyInitialize(boolean lazyLoad) {
		this.lazyInitialize = lazyLoad;
	}

	/**
	 * Resets the component by clearing the set of nodesets and all 
	 * each nodeset's grid will be reset. 
	 */
    public void reset() {
    	// The grids and tabs stay in place until initialize rebuilds them. Only the nodeset list
    	// and the grids' own state are cleared here.
    	nodesets.clear();
    	for (ReadOnlyNodeSelectorComponent view : nodesetGridViews) {
    		view.reset();
    	}
    }
    
    /**
     * Clears the component.
     */
	public void clear() {
    	nodesets.clear();
    	// Because the nodeset list is now empty, initialize removes all tabs and grids and then
    	// returns early.
    	initialize();
    }

	/**
	 * Sets the set of nodesets supported by this view.  In its current implementation, 
	 * this method must be called before {@link #initialize()} is called the first time.
	 * After the state is reset, this can be called again, but {@link #initialize()} 
	 * will need to be called before the UI will be updated. 
	 */
	public void setNodesets(Collection<Nodeset> theNodesets) {
		nodesets.clear();
		// A null collection is treated as empty.
		if (theNodesets != null) {
			nodesets.addAll(theNodesets);
		}
	}

	public List<Nodeset> getNodesets() {
		return nodesets;
	}

	/**
	 * Returns the key set model for the specified nodeset.
	 * @param nodeset nodeset for which key set model is desired
	 * @return the key set model
	 */
	public KeySetModel<String> getKeySetModel(Nodeset nodeset) {
		ReadOnlyNodeSelectorComponent view = nodesetViewMap.get(nodeset);
		// The result is null when the nodeset has no grid, either because initialize has not run
		// or because the nodeset was not in the list.
		return view == null ? null : view.getKeySetModel();
	}

	/**
	 * Creates a separate grid and tab for each nodeset in the set of nodesets displayed by this
	 * view. These nodesets are not used until this method is 
	 * called.
	 * <p>
	 * By default each grid does not allow multiple nodes in a grid to be selected. By
	 * default each grid does not allow nodes to be committed.
	 * By default each grid allows nodes to filtered. 
	 * By default each grid is initialized lazily.
	 */
	public void initialize() {
		// Every initialize rebuilds the tabs and grids from scratch, so the previous grids and
		// their selection state are discarded.
		tabbedPane.removeAll();
		nodesetViewMap.clear();
		nodesetGridViews.clear();
		// With no nodesets no tab exists, so selecting index 0 below would be invalid.
		if (getNodesets().isEmpty()) {
			return;
		}	
        
			
		// Add a tab for each nodeset
		for (Nodeset nodeset : getNodesets()) {
			final ReadOnlyNodeSelectorComponent nodesetView = 
				new ReadOnlyNodeSelectorComponent();
			nodesetView.setNodeset(nodeset);
			nodesetView.setGridFilterViewControl(new KeySetToggleableFilterPanel<String>(true));
			// In lazy mode the grid is initialized later by the tab change listener when its tab
			// is selected.
			if (!isLazyInitialize()) {
				nodesetView.initialize();
			}
			
			nodesetGridViews.add(nodesetView);
			nodesetViewMap.put(nodeset, nodesetView);
			tabbedPane.addTab(nodeset.getId(), nodesetView);
		}
		
		// Select the first tab
		tabbedPane.setSelectedIndex(0);
	}

	
	/**
	 * Selects or deselects all items of a nodeset.
	 * @param nodeset nodeset whose items are to be selected or unselected
	 * @param selected true if items are to be selected, false if deselected
	 */
	public void setAllItemsSelected(Nodeset nodeset, boolean selected) {
		KeySetModel<String> keySetModel = getKeySetModel(nodeset);
		if (keySetModel != null) {
			keySetModel.setAllItemsSelected(selected);
		}
	}
	
	/**
	 * Gets allNodes currently selected from the grid for the specified nodeset.
	 * @param nodeset nodeset whose selected items are desired
	 * @return ids of the selected nodes
	 */
	public List<String> getSelectedNodes(Nodeset nodeset) {
		KeySetModel<String> keySetModel = getKeySetModel(nodeset);
		// An unknown nodeset yields an empty list rather than null.
		return keySetModel == null ? new ArrayList<String>() : keySetModel.getSelectedItems();
	}
	
	protected void lazyInitialize() {
		int index = tabbedPane.getSelectedIndex();
		// The index is -1 when no tab is selected, and it is out of range while tabs are being
		// rebuilt.
		if (index < 0 || index >= nodesetGridViews.size()) {
			return;
		}
		NodeSelectorComponent view = nodesetGridViews.get(index);
		if (!view.isInitialized()) {
			view.initialize();
		}
	}
	
	public static void main( String[] args ) throws Exception {
		final JFrame frame = new JFrame("NodeSelectorTabbedComponent Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		WindowUtils.setNativeLookAndFeel();

		final JPanel panel = new JPanel(new BorderLayout());

		MetaMatrix metamatrix;

		metamatrix = DynetmlImporter.readFileAsMetaMatrix("sample data/dynetml/embassy.xml");
		final NodeSelectorBasicTabbedComponent view = new NodeSelectorBasicTabbedComponent();
		view.setNodesets(metamatrix.getNodesets());
		
		
		view.initialize();
		
		panel.add(view, BorderLayout.CENTER);

		frame.add(panel, BorderLayout.CENTER);

		frame.setSize(400, 600);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
	/**
	 * A nodeset grid that can be used to view nodes but not edit them.
	 */
	protected class ReadOnlyNodeSelectorComponent extends NodeSelectorComponent {

		public ReadOnlyNodeSelectorComponent() {
			super();
		}
		
	    @Override
		public boolean initialize() {
	    	boolean performed = super.initialize();
	    	if (performed) {
				// Need to make it so a single mouse click can select entire row without corresponding selecting 
				// drag
		        getGrid().setToggleSelectionWithMouseClickAnywhereOnRow(true);
	    	}
	    	return performed;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// No cell in these grids can be edited. They are only used for viewing and selecting
			// nodes.
			return false;
		}

		@Override
		protected KeySetGrid<String> createKeySetGrid() {
			// The grid size comes from the current grid model, so this is only valid once that
			// model has been populated.
			return new KeySetGrid<String>(keySetGridModel.getRowCount(),	keySetGridModel.getColumnCount());
		}	
	}
}
