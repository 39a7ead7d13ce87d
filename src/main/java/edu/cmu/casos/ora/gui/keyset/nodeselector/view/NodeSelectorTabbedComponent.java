package edu.cmu.casos.ora.gui.keyset.nodeselector.view;

import edu.cmu.casos.gui.keyset.model.IKeySetSelectionListener;
import edu.cmu.casos.gui.keyset.view.IKeySetFilterViewControl;
import edu.cmu.casos.gui.keyset.view.KeySetToggleableFilterPanel;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.dynetml.DynetmlImporter;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * This GUI component displays a set of nodeset in individual tabs. The first tab contains a grid
 * with all nodes present in all nodesets of this component. Each of the other tabs contains
 * grid with all rows from a single nodeset.
 * <p>Two types of grids are used in the component depending on the tab selected: a {@link AnyNodeSelectorComponent}
 * and {@link ReadOnlyNodeSelectorComponent}. The {@link AnyNodeSelectorComponent} displays all
 * nodes in all the component's nodesets, while {@link ReadOnlyNodeSelectorComponent} displays all
 * nodes in a single nodeset. The selection state of the displayed nodes is maintained
 * by the {@link AnyNodeSelectorComponent#getKeySetModel}.
 * <p>For the {@link ReadOnlyNodeSelectorComponent}s, their key set models are kept in sync with the
 * selection state of the all node grid.
 * <p> 
 * The following example shows how to create the component.</p>
 * 
 * <pre>
 * <code>
 * MetaMatrix metamatrix = DynetmlImporter.readFileAsMetaMatrix("embassy.xml");
 * NodeSelectorTabbedComponent component = new NodeSelectorTabbedComponent();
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
 */
public class NodeSelectorTabbedComponent extends NodeSelectorBasicTabbedComponent {

	/**
	 * A filter that is used on the all nodes grid. The gridFilter
	 * is not used on individual nodeset grids, which have their own filters.
	 */
	private final IKeySetFilterViewControl<Integer> gridFilter = new KeySetToggleableFilterPanel<Integer>(true);
	
	/** The all node grid is used to display and unify selection state for all nodes in all nodesets */
	private final AnyNodeSelectorComponent anyNodeGridView = new AnyNodeSelectorComponent();

	public NodeSelectorTabbedComponent() {
		// Selection changes in the all-nodes grid are copied into the per-nodeset grids by this
		// listener.
		anyNodeGridView.addKeySetSelectionListener(anyNodeSelectionListener);

		// Change the component layout slightly to allow for a filter
		this.removeAll();
		add(gridFilter.getPanel(), BorderLayout.NORTH);
		add(tabbedPane, BorderLayout.CENTER);
	}
	
	@Override
	public void reset() {
		super.reset();
		anyNodeGridView.reset();
	}

	public void resetFilters() {
		anyNodeGridView.resetFilters();
		gridFilter.resetFilters();
	}
	
	/**
	 * The AnyNodeGrid KeySetModel is a logical union of all nodesets in the component. It is the
	 * combined key set. However, its data row indexes will be different than since they represent
	 * a combined, not local keyset.
	 */
	public KeySetAnyNodeModel getKeySetModel() {
		return anyNodeGridView.getKeySetModel();
	}
	
	
	/**
	 * Creates a one grid to show the union of all nodes in the component, and creates a
	 * grid for each nodeset in the component. By default each grid can be used to select multiple nodes, and
	 * by default each grid allows items to filtered. By default each nodeset grid is initialized lazily:
	 * its load is delayed until it is needed (when its tab is selected). The all nodeset grid
	 * is opened initially in both cases since it is the default tab shown.
	 */
	@Override
	public void initialize() {
		tabbedPane.removeAll();
		nodesetViewMap.clear();
		nodesetGridViews.clear();
		if (getNodesets().isEmpty()) {
			return;
		}

		// The all-nodes grid is always initialized eagerly, because it is the first tab and is
		// selected right away.
		anyNodeGridView.setNodesets(getNodesets());
		anyNodeGridView.setGridFilterViewControl(gridFilter);
		anyNodeGridView.initialize();

		// If there is only one nodeset, then skip the composite all node panel
		if (getNodesets().size() == 1) {
			Nodeset onlyNodeset = getNodesets().get(0);
			anyNodeGridView.getKeySetModel().setNodeset(onlyNodeset);
			tabbedPane.addTab(onlyNodeset.getId(), anyNodeGridView);
		} else {

			// Always add show the all panel first since at least one nodeset exists
			tabbedPane.addTab("<html>All Nodes", anyNodeGridView);			


			// Add a tabs for each nodeset
			for (Nodeset nodeset : getNodesets()) {
				final ReadOnlyNodeSelectorComponent nodesetView = 
					new ReadOnlyNodeSelectorComponent();
				nodesetView.setNodeset(nodeset);
				nodesetView.setGridFilterViewControl(new KeySetToggleableFilterPanel<String>(true));
				nodesetView.addKeySetSelectionListener(new KeySetTabSelectionListener(nodeset));
				
				nodesetGridViews.add(nodesetView);
				nodesetViewMap.put(nodeset, nodesetView);
				// The grid is initialized eagerly only after it has been registered. In lazy mode
				// it is synchronized with the all-nodes selection when its tab is first selected.
				if (!isLazyInitialize()) {
					nodesetView.initialize();
				}
				tabbedPane.addTab(nodeset.getId(), nodesetView);
			}
		}

		// Select the first tab
		tabbedPane.setSelectedIndex(0);
	}
	
	/**
	 * Gets all nodes currently selected from any node data grid.
	 * @return list of all selected node
	 */
	public List<OrgNode> getSelectedNodes() {
		List<OrgNode> orgnodes = new ArrayList<OrgNode>();
		KeySetAnyNodeModel anyNodeKeySetModel = anyNodeGridView.getKeySetModel();
		// The selection is read from the all-nodes model alone, which holds the combined selection
		// of every tab.
		for (Integer item : anyNodeKeySetModel.getSelectedItems()) {
			// Ask key set for data at given row
			Nodeset nodeset = anyNodeKeySetModel.getNodeset(item);
			String nodeId = anyNodeKeySetModel.getNodeId(item);
			orgnodes.add(new OrgNode(nodeId, nodeset));
		}
		return orgnodes;
	}
	
	/* (non-Javadoc)
	 * @see edu.cmu.casos.ora.gui.keyset.nodeselector.view.NodeSelectorBasicTabbedComponent#lazyInitialize()
	 */
	@Override
	protected void lazyInitialize() {
		// The all-nodes tab is subtracted, so tab 2 maps to grid index 1. Selecting tab 0 gives -1
		// and returns early.
		int index = tabbedPane.getSelectedIndex() - 1 /* Number of tabs in this class (but not superclass) */;
		if (index < 0 || index >= nodesetGridViews.size()) {
			return;
		}
		NodeSelectorComponent view = nodesetGridViews.get(index);
		if (!view.isInitialized()) {
			view.initialize();
			// A grid created lazily never received earlier selection events, so it copies the
			// current selection from the all-nodes model.
			synchronizeSelectionState(view);
		}
	}
	
	private void synchronizeSelectionState(NodeSelectorComponent view) {
		Nodeset nodeset = view.getNodeset();
		KeySetAnyNodeModel anyNodeKeySetModel = anyNodeGridView.getKeySetModel();
		// Update selected status of newly initialized grid
		for (Integer item : anyNodeKeySetModel.getSelectedItems()) {
			// The anyNodeGrid indexes do not map to the index of individual nodeset grids.
			// Thus we have to ask the keyset model for the nodeset and nodeId at the selected index.
			// We obtain the individual grid's keyset and set each nodeId in the selected all
			// node grid view to selected.
			Nodeset originalNodeset = anyNodeKeySetModel.getNodeset(item);
			String nodeId = anyNodeKeySetModel.getNodeId(item);
			// Nodesets are compared by reference against the nodeset of the grid being
			// synchronized.
			if (originalNodeset == nodeset) {
				// The false flag is passed through to the model, which is consistent with avoiding
				// the model-to-model echo loop between these listeners.
				view.getKeySetModel().setSelected(nodeId, true, false);
			}
		}
	}
	
	private void selectNodeInTabKeysetModel(Nodeset nodeset, String nodeId, boolean isSelected) {
		NodeSelectorComponent tabGridView = nodesetViewMap.get(nodeset);
		// Nodesets without a grid are skipped, including the single-nodeset layout and before
		// initialize has run.
		if (tabGridView != null) {
			// This passes false, while the tab listener below passes true to the all-nodes model.
			// The flag therefore appears to control whether listeners are notified, which keeps
			// the two models from updating each other in a loop.
			tabGridView.getKeySetModel().setSelected(nodeId, isSelected, false);
		}
		
	}

	/**
	 * Listens for changes in the all node grid model. Each grid model is updated of row changes 
	 * in the all node grid.
	 */
	private final IKeySetSelectionListener<Integer> anyNodeSelectionListener = 
		new IKeySetSelectionListener<Integer>() {

		@Override
		public void keySetSelectionPerformed(Integer item, boolean isSelected) {
			KeySetAnyNodeModel anyNodeKeySetModel = anyNodeGridView.getKeySetModel();
			// Ask key set for data at given row
			Nodeset nodeset = anyNodeKeySetModel.getNodeset(item);
			String nodeId = anyNodeKeySetModel.getNodeId(item);
			selectNodeInTabKeysetModel(nodeset, nodeId, isSelected);
		}

		@Override
		public void keySetSelectionPerformed(
				Collection<Integer> items, boolean isSelected) {
			KeySetAnyNodeModel anyNodeKeySetModel = anyNodeGridView.getKeySetModel();
			for (Integer item : items) {
				// Ask key set for data at given row
				Nodeset nodeset = anyNodeKeySetModel.getNodeset(item);
				String nodeId = anyNodeKeySetModel.getNodeId(item);
				selectNodeInTabKeysetModel(nodeset, nodeId, isSelected);
			}
		}
	};	
	

	public static void main( String[] args ) throws Exception {
		final JFrame frame = new JFrame("NodeSelectorTabbedComponent Test");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		WindowUtils.setNativeLookAndFeel();

		final JPanel panel = new JPanel(new BorderLayout());

		MetaMatrix metamatrix;

		metamatrix = DynetmlImporter.readFileAsMetaMatrix("sample data/dynetml/embassy.xml");
		final NodeSelectorTabbedComponent view = new NodeSelectorTabbedComponent();
		view.setNodesets(metamatrix.getNodesets());
		
		view.initialize();
		
		panel.add(view, BorderLayout.CENTER);

		frame.add(panel, BorderLayout.CENTER);

		frame.setSize(400, 600);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}
	
	/**
	 * Listens for changes in the node tab grids and feeds them to the all node grid.
	 */
	class KeySetTabSelectionListener implements IKeySetSelectionListener<String> {

		final Nodeset nodeset;

		public KeySetTabSelectionListener(Nodeset nodeset) {
			this.nodeset = nodeset;
		}
		
		@Override
		public void keySetSelectionPerformed(String nodeId, boolean isSelected) {
			KeySetAnyNodeModel anyNodeKeySetModel = anyNodeGridView.getKeySetModel();
			// The node is translated from its local id to its combined all-nodes key before the
			// selection is updated.
			anyNodeKeySetModel.setSelected(anyNodeKeySetModel.getItem(nodeset, nodeId), isSelected, true);
		}

		@Override
		public void keySetSelectionPerformed(Collection<String> items,
				boolean isSelected) {
			KeySetAnyNodeModel anyNodeKeySetModel = anyNodeGridView.getKeySetModel();
			List<Integer> anyNodeRows = new ArrayList<Integer>();
			for (String nodeId : items) {
				anyNodeRows.add(anyNodeKeySetModel.getItem(nodeset, nodeId));
			}
			// The whole batch is applied to the all-nodes model in one call rather than one call
			// per node.
			anyNodeGridView.getKeySetModel().setSelected(anyNodeRows, isSelected);
		}
	}
}
