/*
 * Base for panels that choose nodesets and graphs from meta-matrices, where each graph links a
 * source nodeset to a target nodeset. Each initialize overload ends in initialize(Collection,
 * Collection), which copies the inputs and asks the subclass to lay out and fill its selectors.
 * Subclasses own the controls and the selection state. This class supplies filtering, set
 * differences and change notification. A flag chooses whether graphs are filtered by the nodeset
 * selection or all offered.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetInfo;
import edu.cmu.casos.ora.gui.reports.panels.components.INodesetAndNetworkSelector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractNodesetAndNetworkSelectorPanel extends JPanel implements INodesetAndNetworkSelector {

	protected final List<Nodeset> allNodesets = new ArrayList<Nodeset>();
	protected final List<Graph> allGraphs = new ArrayList<Graph>();
	/**
	 * When true, graphs are filtered by the selected nodesets; when false, every graph is offered.
	 */
	private boolean updateGraphsBasedOnNodesets = true;
	private final ChangeEvent changeEvent = new ChangeEvent(this);

	public void reset() {

		allNodesets.clear();
		allGraphs.clear();
	}

	protected abstract void layoutControls();

	/**
	 * Adds a ChangeListener to the NodesetAndNetworkSelectorPanel.
	 *
	 * @param l  The ChangeListener to add.
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Removes a ChangeListener from the NodesetAndNetworkSelectorPanel.
	 *
	 * @param l  The ChangeListener to remove.
	 */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Fires the ChangeEvent on all registered ChangeListeners.
	 */
	protected void fireChangeEvent() {
		ChangeListener[] listeners = listenerList.getListeners(ChangeListener.class);
		for (ChangeListener listener : listeners) {
			listener.stateChanged(changeEvent);
		}
	}

	public boolean isUpdateGraphsBasedOnNodesets() {

		return updateGraphsBasedOnNodesets;
	}

	/**
	 * Recomputes the offered graphs at once; before initialize the backing list is empty, so the
	 * selector then gets no graphs.
	 */
	public void setUpdateGraphsBasedOnNodesets(boolean updateGraphsBasedOnNodesets) {

		this.updateGraphsBasedOnNodesets = updateGraphsBasedOnNodesets;
		updateAvailableGraphs();
	}


	/**
	 * These three setters do nothing here, so callers can use them on any implementation without
	 * effect.
	 */
	public void setNodesetSelectorVisible(boolean b) {
		// Ignore
	}

	public void setGraphSelectorVisible(boolean b) {
		// Ignore
	}

	public void setCreateMetaMatrixVisible(boolean b) {
		// Ignore
	}

	/**
	 * A null meta-matrix is ignored and the current contents stay as they are.
	 */
	public void initialize(MetaMatrix mm) {
		if (mm != null) initialize(mm.getNodesets(), mm.getGraphs());
	}

	/**
	 * Clears the panel with empty lists first, so a union that fails returns false and leaves the
	 * panel empty rather than showing old data.
	 */
	public boolean initialize(Iterable<MetaMatrix> meta_matrices) {
		initialize(new ArrayList<Nodeset>(), new ArrayList<Graph>());
		UnionMetaMatrix.MetaMatrixUnionTypes unionTypes = new UnionMetaMatrix.MetaMatrixUnionTypes();
		if (!unionTypes.addAll(meta_matrices)) return false;
		initialize(unionTypes.getNodesets(), unionTypes.getGraphs());
		return true;
	}


	public void initialize(Collection<Nodeset> nodesets, Collection<Graph> graphs) {
		layoutControls();

		allNodesets.clear();
		allNodesets.addAll(nodesets);
		allGraphs.clear();
		allGraphs.addAll(graphs);

		updateAvailableNodesets();
		updateAvailableGraphs();
	}

	public abstract boolean isEverythingSelected();

	/**
	 * Without separate source and target choices, both roles return the same nodeset selection;
	 * subclasses with two lists override these.
	 */
	public List<Nodeset> getSelectedSourceNodesets() {

		return getSelectedNodesets();
	}

	public List<Nodeset> getSelectedTargetNodesets() {

		return getSelectedNodesets();
	}

	public abstract List<Nodeset> getSelectedNodesets();

	public final List<Nodeset> getNotSelectedNodesets() {

		return difference(allNodesets, getSelectedNodesets());
	}

	public abstract List<Graph> getSelectedGraphs();

	/**
	 * Collects the source and target nodeset of each selected graph into a set, so a nodeset
	 * shared by several graphs appears once.
	 */
	public List<Nodeset> getIncidentNodesets() {

		Set<Nodeset> nodesets = new HashSet<Nodeset>();
		for (Graph g : getSelectedGraphs()) {
			nodesets.add(g.getSourceNodeset());
			nodesets.add(g.getTargetNodeset());
		}
		return new ArrayList<Nodeset>(nodesets);
	}

	public final List<Graph> getNotSelectedGraphs() {

		return difference(allGraphs, getSelectedGraphs());
	}

	/**
	 * Removes one equal element of a per element of b and returns a new list.
	 */
	private <T> List<T> difference(List<T> a, List<T> b) {
		List<T> result = new ArrayList<T>(a);
		for (T x : b) result.remove(x);
		return result;
	}

	public abstract boolean isCreateMetaMatrix();

	public abstract NodesetInfo getCreateMetaMatrixNodesetData();

	/**
	 * With filtering on, a graph is kept only if both its source and target nodesets are selected.
	 * Example: graph A→B with only A selected is left out.
	 */
	protected List<Graph> computeAvailableGraphs() {
		List<Graph> availableGraphs = new ArrayList<Graph>();
		if (isUpdateGraphsBasedOnNodesets()) {
			List<Nodeset> selectedNodesets = getSelectedNodesets();
			for (Graph g : allGraphs) {
				if (selectedNodesets.contains(g.getSourceNodeset()) &&
						selectedNodesets.contains(g.getTargetNodeset())) {
					availableGraphs.add(g);
				}
			}
		} else {
			availableGraphs.addAll(allGraphs);
		}
		return availableGraphs;
	}

	protected abstract void updateAvailableNodesets();

	protected abstract void updateAvailableGraphs();

	/**
	 * Graph list that keeps items in the given order and starts them selected. With onlyUnimodal
	 * set, it keeps only square graphs. The per-instance sentinel graph is excluded from
	 * getSelectedGraphs.
	 */
	public static class GraphSelector extends CheckboxItemSelector<Graph> {
		private final Graph ENTIRE_META_NETWORK = Graph.create("Entire meta-network");
		private boolean onlyUnimodal = false;

		public GraphSelector(String position) {
			super(position);
		}

		public boolean isOnlyUnimodal() {
			return onlyUnimodal;
		}

		/**
		 * Takes effect only at the next initialize, which is where graphs are filtered.
		 */
		public void setOnlyUnimodal(boolean onlyUnimodal) {
			this.onlyUnimodal = onlyUnimodal;
		}

		public void initialize(Collection<? extends Graph> items) {
			ItemSelector.Parameters params = new ItemSelector.Parameters();
			params.sortItems = false;
			params.defaultSelectionValue = true;
			List<Graph> graphs = new ArrayList<Graph>();
			for (Graph graph : items) {
				if (isAcceptable(graph)) graphs.add(graph);
			}

			initialize(params, graphs);
		}

		private boolean isAcceptable(Graph graph) {
			// Square graphs always pass; other graphs pass only when onlyUnimodal is off.
			return graph.isSquare() || !isOnlyUnimodal();
		}

		public boolean isEntireMetaMatrixSelected() {
			return getSelectedItems().contains(ENTIRE_META_NETWORK);
		}

		/**
		 * Strips the sentinel so callers receive only graphs from the data.
		 */
		public List<Graph> getSelectedGraphs() {
			List<Graph> graphs = getSelectedItems();
			graphs.remove(ENTIRE_META_NETWORK);
			return graphs;
		}
	}
}
