/*
 * Swing panel that builds one tab per measure level from computed over-time measures and records
 * what the user picks for the window to plot. initialize rebuilds the tabs: a network-level tab
 * when scalar measures exist, then one tab per node class that has node-level measures, each with
 * items sorted by title. The panes call back updateChartPanelGraphLevel or
 * updateChartPanelNodeLevel, which overwrite the shared selection fields and notify the window
 * through fireChange. The window then reads the selection back through the
 * IOverTimeSelectedMeasures getters. The tab change listener is detached in clear and reattached
 * only after all tabs exist, so tab changes made while rebuilding do not reach a pane.
 */
package edu.cmu.casos.OraUI.OverTimeWindow;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.AbstractMeasurePane;
import edu.cmu.casos.OraUI.OverTimeWindow.components.GraphLevelMeasurePane;
import edu.cmu.casos.OraUI.OverTimeWindow.components.MeasureListModel;
import edu.cmu.casos.OraUI.OverTimeWindow.components.NodeLevelMeasurePane;
import edu.cmu.casos.OraUI.OverTimeWindow.interfaces.IOverTimeSelectedMeasures;
import edu.cmu.casos.oradll.Measures;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Select measures to plot.
 */
@SuppressWarnings("rawtypes")
public class OverTimeMeasureSelectorPanel extends JPanel implements IOverTimeSelectedMeasures {

	private final OraMeasuresModel oraMeasuresModel;
	private final OverTimeWindow overTimeWindow;
	private final GraphLevelMeasurePane graphLevelPane;

	private final JTabbedPane tabbedPane;
	private final ChangeListener tabbedPaneChangeListener;

	private final MeasureListModel measureListModel;

	/* Selections */
	private List<MeasureListModel.ListItem> measureList = new ArrayList<>();
	/**
	 * Nodes paired with measureList for a node-level selection; a network-level selection empties
	 * it.
	 */
	private List<Measures.ComputeMeasuresResult.Node> nodeList = new ArrayList<>();
	private boolean networkLevel = false;
	
	/**
	 * Starts selected; toggling it pushes the flag to the manager and then fires a change so the
	 * plot is redrawn.
	 */
	private JCheckBox scaledMeasuresSelector = new JCheckBox("Show scaled measure values", true);
	
	public OverTimeMeasureSelectorPanel(final OverTimeWindow overTimeWindow) {
		super(new BorderLayout());

		this.overTimeWindow = overTimeWindow;
		this.oraMeasuresModel = overTimeWindow.getOraController().getOraMeasuresModel();

		tabbedPane = new JTabbedPane();
		measureListModel = new MeasureListModel(oraMeasuresModel);
		tabbedPaneChangeListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				// Each tab added by initialize is an AbstractMeasurePane; the selected component
				// is null when there are no tabs.
				AbstractMeasurePane a = (AbstractMeasurePane) tabbedPane.getSelectedComponent();
				if (a != null)
					a.OnUpdateMeasureSelection();
			}
		};
		// One graph-level pane is kept and reused across initialize calls, while node-level panes
		// are created fresh each time.
		graphLevelPane = new GraphLevelMeasurePane(this, oraMeasuresModel);
		
		// Select scaling/normalize
		scaledMeasuresSelector.addItemListener(new ItemListener(){

			@Override
			public void itemStateChanged(ItemEvent evt) {
				// The manager gets the new scaling flag before the window is notified.
				overTimeWindow.getManager().setScaledMeasures(scaledMeasuresSelector.isSelected());
				fireChange();
			}
			
		});
		
		add(tabbedPane, BorderLayout.CENTER);
		add(scaledMeasuresSelector, BorderLayout.SOUTH);
	}

	/* Reset the tabbed panes and children components. */
	public void clear() {
		// The listener is removed before removeAll, so emptying the tabs does not make a pane
		// refresh its selection.
		tabbedPane.removeChangeListener(tabbedPaneChangeListener);
		tabbedPane.removeAll();
		
		graphLevelPane.clearMeasures();
	}

	public void initialize(OverTimeManager.ComputedMeasures measures) {
		clear();
		if (measures == null)
			return;
		// The network tab is added only when scalar measures exist, and it always comes before the
		// node-class tabs.
		if (!getScalarLevelMeasures(measures).isEmpty()) {
			graphLevelPane.initialize(getScalarLevelMeasures(measures));
			tabbedPane.addTab("Network Level", graphLevelPane);
		}
		for (Measures.ComputeMeasuresResult.NodeClass nc : measures.getData().getNodeClasses()) {
			String id = nc.id;
			Collection<MeasureListModel.ListItem> nodePanelItems = getNodeLevelMeasures(id, measures);
			if (!nodePanelItems.isEmpty()) {
				NodeLevelMeasurePane nodeLevelPane = new NodeLevelMeasurePane(this, oraMeasuresModel);
				nodeLevelPane.initialize(nodePanelItems, nc);
				// The tab title is the node class id followed by " Level".
				tabbedPane.addTab(id + " Level", nodeLevelPane);
			}
		}
		tabbedPane.addChangeListener(tabbedPaneChangeListener);
	}

	private Collection<MeasureListModel.ListItem> getScalarLevelMeasures(OverTimeManager.ComputedMeasures measures) {
		Collection<MeasureListModel.ListItem> scalarLevelItems = measureListModel.getScalarLevelMeasures(measures.getData());
		return createSortedList(scalarLevelItems);
	}

	/* Get the ListItem for the nodeclass. */
	private Collection<MeasureListModel.ListItem> getNodeLevelMeasures(String nodeClassId, OverTimeManager.ComputedMeasures measures) {
		Collection<MeasureListModel.ListItem> nodeLevelItems = measureListModel.getNodeLevelMeasures(nodeClassId, measures.getData());
		return createSortedList(nodeLevelItems);
	}
	
	private List<MeasureListModel.ListItem> createSortedList(Collection<MeasureListModel.ListItem> c) {
		List<MeasureListModel.ListItem> items = new ArrayList<>(c);
		measureListModel.sortByTitle(items);
		return items;
	}

    /**
     * Network-level selection: the given list becomes measureList as is, and the node list is
     * emptied.
     */
    public void updateChartPanelGraphLevel(List<MeasureListModel.ListItem> items) {
        networkLevel = true;
        measureList = items;
        nodeList.clear();
        fireChange();
    }

    public void updateChartPanelNodeLevel(MeasureListModel.ListItem item, List<Measures.ComputeMeasuresResult.Node> selectedNodes) {

        networkLevel=false;
        // Node-level selection: the current measureList is emptied in place and left holding
        // exactly this one item.
        measureList.clear();
        measureList.add(item);
        nodeList = selectedNodes;
        fireChange();
    }

	/**
	 * Passes this panel as the selection source, which the window reads through the getters below.
	 */
	private void fireChange() {
		overTimeWindow.updateMeasureSelection(this);
	}
	
	/* Start implementation of IOverTimeSelectedMeasures ========================================= */
	@Override
	public List<MeasureListModel.ListItem> getMeasureList() {
		return measureList;
	}

	@Override
	public List<Measures.ComputeMeasuresResult.Node> getNodeList() {
		return nodeList;
	}
	
	@Override
	public boolean isNetworkLevel() {
		return networkLevel;
	}
	/* End Implementation of IOverTimeSelectedMeasures =========================================== */
}
