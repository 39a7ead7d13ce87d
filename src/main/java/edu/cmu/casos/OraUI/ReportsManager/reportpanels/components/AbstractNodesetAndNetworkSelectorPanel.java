/*
 * Keeps the full lists of nodesets and graphs shown by a concrete selector panel and derives
 * differences, incident nodesets and available graphs from them. Subclasses supply the layout, the
 * current selections and the refresh of their controls. Each initialize method first lays out the
 * controls, then replaces the stored lists and calls updateAvailableNodesets before
 * updateAvailableGraphs, so graph filtering reads the refreshed nodeset selection. Change
 * listeners are kept in the component's listener list. GraphSelector is a checkbox list of graphs
 * that can be limited to square graphs.
 */
package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides a means for the user to select the nodesets and networks for various network processing operations
 * 
 */
public abstract class AbstractNodesetAndNetworkSelectorPanel extends JPanel implements INodesetAndNetworkSelector {

	protected final List<Nodeset> allNodesets = new ArrayList<Nodeset>();
	protected final List<Graph> allGraphs = new ArrayList<Graph>();
	private boolean updateGraphsBasedOnNodesets = true;	
	/**
	 * A single event object, with this panel as its source, is reused for every notification.
	 */
	private final ChangeEvent changeEvent = new ChangeEvent(this);	

	/**
	 * Constructor
	 */
	public AbstractNodesetAndNetworkSelectorPanel() {		
	}
	
	protected abstract void layoutControls();
	
	/**
	 * @param listener listener to add
	 */
	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}
	
	/**
	 * @param listener listener to remove
	 */
	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * Notifies all listeners that there's been a change
	 */
	protected void fireChangeEvent() {
		Object[] ll = listenerList.getListeners(ChangeListener.class);
		for (Object l : ll) {
			((ChangeListener) l).stateChanged(changeEvent);
		}
	}

	public boolean isUpdateGraphsBasedOnNodesets() {
		return updateGraphsBasedOnNodesets;
	}
	
	public void setUpdateGraphsBasedOnNodesets(boolean updateGraphsBasedOnNodesets) {
		this.updateGraphsBasedOnNodesets = updateGraphsBasedOnNodesets;
		// Refreshes the graph choices at once so the new mode takes effect without reinitializing.
		updateAvailableGraphs();
	}
	
	/**
	 * These three setters do nothing here; a subclass may override them.
	 */
	public void setNodesetSelectorVisible(boolean b) {	
	}
	
	public void setGraphSelectorVisible(boolean b) {
	}

	public void setCreateMetaMatrixVisible(boolean b) {
	}	

	@Override
	public void initialize(MetaMatrix metaMatrix) {
		layoutControls();
		initialize(metaMatrix.getNodesets(), metaMatrix.getGraphList());
	}
	
	@Override
	public boolean initialize(Iterable<MetaMatrix> iterable) {
		layoutControls();
		// Clears the lists first so that, if the union fails and false is returned, no data from
		// earlier input remains.
		initialize(new ArrayList<Nodeset>(), new ArrayList<Graph>());
		UnionMetaMatrix.MetaMatrixUnionTypes types = new UnionMetaMatrix.MetaMatrixUnionTypes();	
		if(!types.addAll(iterable)) {
			return false;
		}
		initialize(types.getNodesets(), types.getGraphs());		
		return true;
	}

	protected void initialize(Collection<Nodeset> nodesets, Collection<Graph> graphs) {
		allNodesets.clear();
		allNodesets.addAll(nodesets);
		allGraphs.clear();
		allGraphs.addAll(graphs);	
		updateAvailableNodesets();
		updateAvailableGraphs();
	}

	@Override
	public abstract boolean isEverythingSelected();
	
	@Override
	public List<Nodeset> getSelectedSourceNodesets() {
		return getSelectedNodesets();
	}
	
	@Override
	public List<Nodeset> getSelectedTargetNodesets() {
		return getSelectedNodesets();
	}
	
	@Override
	public abstract List<Nodeset> getSelectedNodesets();
	
	@Override
	public final List<Nodeset> getNotSelectedNodesets() {
		return difference(allNodesets, getSelectedNodesets());
	}

	@Override
	public abstract List<Graph> getSelectedGraphs();	
	
	public List<Nodeset> getIncidentNodesets() {
		// A set removes duplicates, so a nodeset used by several graphs appears once; the list
		// follows HashSet order, not graph order.
		Set<Nodeset> nodesets = new HashSet<Nodeset>();
		for(Graph graph : getSelectedGraphs()) {
			nodesets.add(graph.getSourceNodeClass());
			nodesets.add(graph.getTargetNodeClass());
		}
		return new ArrayList<Nodeset>(nodesets);
	}

	
	@Override
	public final List<Graph> getNotSelectedGraphs() {
		return difference(allGraphs, getSelectedGraphs());
	}
	
	/**
	 * Removes one equal occurrence per selected item from a copy of all, ignoring items that are
	 * not in all. For example, all [A, B, C] with selected [B, D] gives [A, C].
	 */
	private <T> List<T> difference(List<T> all, List<T> selected) {
		List<T> removeAll = new ArrayList<T>(all);
		for (T nodeset : selected) {
			removeAll.remove(nodeset);
		}
		return removeAll;
	}
	
	@Override
	public abstract boolean isCreateMetaMatrix();

	@Override
	public abstract OrganizationFactory.NodesetType getCreateMetaMatrixNodesetType();

	@Override
	public abstract String getCreateMetaMatrixNodesetId();
	
	protected List<Graph> computeAvailableGraphs() {
		List<Graph> availableGraphs = new ArrayList<Graph>();
		// With filtering on, a graph is offered only when both its source and target nodesets are
		// selected; with only nodeset A selected, an A-by-A graph is kept and an A-by-B graph is
		// dropped.
		if(isUpdateGraphsBasedOnNodesets()) {
			List<Nodeset> selectedNodesets = getSelectedNodesets();
			for(Graph graph : allGraphs) {
				if(selectedNodesets.contains(graph.getSourceNodeClass()) &&
						selectedNodesets.contains(graph.getTargetNodeClass())) {
					availableGraphs.add(graph);
				}
			}
		} else {
			availableGraphs.addAll(allGraphs);
		}
		return availableGraphs;
	}
	
	protected abstract void updateAvailableNodesets();
	
	protected abstract void updateAvailableGraphs();
	
	public static class GraphSelector extends CheckboxItemSelector<Graph> {

		private final Graph ENTIRE_META_NETWORK = Graph.create("Entire meta-network");
		/**
		 * When true, initialize keeps only graphs whose isSquare is true; changing it affects only
		 * later initialize calls.
		 */
		private boolean onlyUnimodal = false;

		public GraphSelector(String title) {
			super(title);
		}
		
		public boolean isOnlyUnimodal() {
			return onlyUnimodal;
		}
		
		public void setOnlyUnimodal(boolean onlyUnimodal) {
			this.onlyUnimodal = onlyUnimodal;
		}
		
		@Override
		public void initialize(List<? extends Graph> graphs) {
			// Items keep their given order and start out selected.
			ItemSelector.Parameters params = new ItemSelector.Parameters();
			params.sortItems = false;
			params.defaultSelectionValue = true;

			List<Graph> acceptableGraphs = new ArrayList<Graph>();
			for(Graph g : graphs) {
				if(isAcceptable(g)){
					acceptableGraphs.add(g);
				}
			}

			initialize(params, acceptableGraphs);	
		}

		private boolean isAcceptable(Graph g) {
			return g.isSquare() || !isOnlyUnimodal();
		}

		public boolean isEntireMetaMatrixSelected() {
			return getSelectedItems().contains(ENTIRE_META_NETWORK);
		}

		/**
		 * Takes the ENTIRE_META_NETWORK item out of getSelectedItems' result so callers get only
		 * real graphs.
		 */
		public List<Graph> getSelectedGraphs() {
			List<Graph> selected = getSelectedItems();
			selected.remove(ENTIRE_META_NETWORK);
			return selected;
		}
	};
	

}
