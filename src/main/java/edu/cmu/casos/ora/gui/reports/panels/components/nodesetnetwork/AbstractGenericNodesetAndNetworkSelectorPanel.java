/*
 * Shows two checkbox lists, one of nodesets and one of graphs, plus an optional control that asks
 * for one merged network and nodeset. The graph list is filtered from the nodeset list: the
 * nodeset selection drives which graphs are offered, and a graph is offered only when each nodeset
 * that the subclass reports for it is selected. Nodeset and graph selection changes both reach
 * registered ChangeListeners, and a nodeset change refreshes the graph list first. Callers must
 * call initialize before the panel shows anything, because layout and filling both happen there.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.ora.gui.mainview.transform.TransformParametersControl;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class AbstractGenericNodesetAndNetworkSelectorPanel<NodesetType extends Comparable<NodesetType>, GraphType extends Comparable<GraphType>> extends JPanel {

	protected final List<NodesetType> allNodesets = new ArrayList<NodesetType>();
	protected final List<GraphType> allGraphs = new ArrayList<GraphType>();

	/**
	 * One event object is built once and reused for every notification, with this panel as its
	 * source.
	 */
	private final ChangeEvent changeEvent = new ChangeEvent(this);

	protected final CheckboxItemSelector<NodesetType> nodesetSelector =
			new CheckboxItemSelector<NodesetType>(BorderLayout.SOUTH);

	protected final CheckboxItemSelector<GraphType> graphSelector =
			new CheckboxItemSelector<GraphType>(BorderLayout.SOUTH);

	protected final TransformParametersControl.CreateMetaMatrixControl createMetaMatrixSelector =
			new TransformParametersControl.CreateMetaMatrixControl();

	/**
	 * Kept as a field so the same listener instance stays reachable after it is registered on the
	 * nodeset selector.
	 */
	protected final ItemSelector.SelectionListener<NodesetType> nodesetSelectionListener;

	private String nodesetSelectorTitle = "Nodesets to analyze:";
	private String graphSelectorTitle = "Networks to analyze:";

	public AbstractGenericNodesetAndNetworkSelectorPanel() {
		// The graph list is rebuilt before listeners hear of the change, so a listener that reads
		// the selected graphs sees the filtered list.
		nodesetSelectionListener = new ItemSelector.SelectionListener<NodesetType>() {
			public void selectionChanged(NodesetType item) {
				updateAvailableGraphs();
				fireChangeEvent();
			}
		};
		nodesetSelector.addSelectionListener(nodesetSelectionListener);

		graphSelector.addSelectionListener(new ItemSelector.SelectionListener<GraphType>() {
			public void selectionChanged(GraphType item) {
				fireChangeEvent();
			}
		});
		createMetaMatrixSelector.setToolTipText("<html>Create one network and one nodeset from the selected items");
	}

	/**
	 * Lays out first, then copies both collections into the backing lists, then fills nodesets
	 * before graphs, because computeAvailableGraphs reads the nodeset selection that
	 * updateAvailableNodesets has just set up.
	 */
	public void initialize(Collection<NodesetType> nodesets, Collection<GraphType> graphs) {
		layoutControls();

		allNodesets.clear();
		allNodesets.addAll(nodesets);
		allGraphs.clear();
		allGraphs.addAll(graphs);

		updateAvailableNodesets();
		updateAvailableGraphs();
	}

	/**
	 * Clears only the backing lists; the two selectors keep whatever items they were last given.
	 */
	public void reset() {
		allNodesets.clear();
		allGraphs.clear();
	}

	/**
	 * Returns the nodesets a graph touches; computeAvailableGraphs requires every one of them to
	 * be selected before the graph is offered.
	 */
	protected abstract List<NodesetType> getIncidentNodesets(GraphType g);

	/**
	 * Adds a ChangeListener to the NodesetAndNetworkSelectorPanel.
	 *
	 * @param l The ChangeListener to add.
	 */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/**
	 * Removes a ChangeListener from the NodesetAndNetworkSelectorPanel.
	 *
	 * @param l The ChangeListener to remove.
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

	/**
	 * Merges the incident nodesets of every selected graph through a HashSet, so each nodeset
	 * appears once and the result order is not fixed.
	 */
	public List<NodesetType> getIncidentNodesets() {
		Set<NodesetType> nodesets = new HashSet<NodesetType>();
		for (GraphType g : getSelectedGraphs()) {
			nodesets.addAll(getIncidentNodesets(g));
		}
		return new ArrayList<NodesetType>(nodesets);
	}

	public final List<NodesetType> getNotSelectedNodesets() {
		return difference(allNodesets, getSelectedNodesets());
	}

	public final List<GraphType> getNotSelectedGraphs() {
		return difference(allGraphs, getSelectedGraphs());
	}

	/**
	 * Removes one equal element of a for each element of b, so duplicates survive partly:
	 * a=[x,x,y], b=[x] gives [x,y]. The input lists are left unchanged.
	 */
	private <T> List<T> difference(List<T> a, List<T> b) {
		List<T> result = new ArrayList<T>(a);
		for (T x : b) result.remove(x);
		return result;
	}

	/**
	 * A graph is offered only if all of its incident nodesets are selected; a graph with no
	 * incident nodesets is always offered. Example: graph g touching {A,B} with only A selected is
	 * dropped at B.
	 */
	protected List<GraphType> computeAvailableGraphs() {
		List<GraphType> availableGraphs = new ArrayList<GraphType>();
		List<NodesetType> selectedNodesets = getSelectedNodesets();
		for (GraphType g : allGraphs) {
			boolean isAvailableGraph = true;
			for (NodesetType nodeset : getIncidentNodesets(g)) {
				if (!selectedNodesets.contains(nodeset)) {
					isAvailableGraph = false;
					break;
				}
			}
			if (isAvailableGraph) availableGraphs.add(g);
		}
		return availableGraphs;
	}

	/**
	 * The new title is only shown at the next layoutControls, which runs from initialize or
	 * setCreateMetaMatrixVisible.
	 */
	public void setNodesetSelectorTitle(String nodesetSelectorTitle) {
		this.nodesetSelectorTitle = nodesetSelectorTitle;
	}

	public void setGraphSelectorTitle(String graphSelectorTitle) {
		this.graphSelectorTitle = graphSelectorTitle;
	}

	/**
	 * Clears all children and rebuilds them, so this can run repeatedly without adding duplicate
	 * components.
	 */
	protected void layoutControls() {
		super.removeAll();

		Border b = BorderFactory.createEmptyBorder(3, 1, 0, 1);

		nodesetSelector.setPanelBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(nodesetSelectorTitle), b));
		graphSelector.setPanelBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createTitledBorder(graphSelectorTitle), b));

		nodesetSelector.setScrollBorder(null);
		graphSelector.setScrollBorder(null);

		// With the extra control, the two lists split the height equally and a third row takes the
		// control's preferred height; otherwise the two lists share all the height.
		if (createMetaMatrixSelector.isVisible()) {
			final double[][] size = {
					{TableLayout.FILL},
					{0.5, 0.5, TableLayout.PREFERRED},
			};

			TableLayout layout = new TableLayout(size);
			layout.setVGap(5);
			setLayout(layout);
			add(nodesetSelector, "0,0");
			add(graphSelector, "0,1");
			add(createMetaMatrixSelector, "0,2");
		} else {
			final double[][] size = {
					{TableLayout.FILL},
					{0.5, 0.5},
			};

			TableLayout layout = new TableLayout(size);
			layout.setVGap(5);
			setLayout(layout);
			add(nodesetSelector, "0,0");
			add(graphSelector, "0,1");
		}
	}

	/**
	 * Unlike setCreateMetaMatrixVisible, this does not rebuild the layout.
	 */
	public void setNodesetSelectorVisible(boolean visible) {
		nodesetSelector.setVisible(visible);
	}

	public void setGraphSelectorVisible(boolean visible) {
		graphSelector.setVisible(visible);
	}

	/**
	 * Layout is rebuilt because the number of table rows depends on this control's visibility.
	 */
	public void setCreateMetaMatrixVisible(boolean visible) {
		createMetaMatrixSelector.setVisible(visible);
		layoutControls();
	}

	/**
	 * Compares counts only. The graph selector holds only the offered graphs, so if the nodeset
	 * filter drops any graph this stays false.
	 */
	public boolean isEverythingSelected() {
		return nodesetSelector.getSelectedCount() == allNodesets.size()
				&& graphSelector.getSelectedCount() == allGraphs.size();
	}

	public List<NodesetType> getSelectedNodesets() {
		return nodesetSelector.getSelectedItems();
	}

	public List<GraphType> getSelectedGraphs() {
		return graphSelector.getSelectedItems();
	}

	/**
	 * The nodeset selector is always given the full list; only graphs are filtered.
	 */
	protected void updateAvailableNodesets() {

		nodesetSelector.initialize(allNodesets);
	}

	/**
	 * Reloads the graph selector with the filtered list, then validate and repaint refresh the
	 * display after the contents change.
	 */
	protected void updateAvailableGraphs() {

		graphSelector.initialize(computeAvailableGraphs());
		validate();
		repaint();
	}

}
