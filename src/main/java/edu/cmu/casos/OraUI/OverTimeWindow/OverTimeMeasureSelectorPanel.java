/*
 * Builds a tabbed panel of measure selectors for the over-time window, with one network-level tab
 * plus one tab per node class in the computed measures. initialize rebuilds every tab from a
 * ComputedMeasures result, and each tab's list is sorted by title through the shared
 * MeasureListModel. The panes call back into updateChartPanelGraphLevel or
 * updateChartPanelNodeLevel, which record the selection and hand this panel to the window as the
 * source of that selection. The tab listener is detached while the tabs are rebuilt, so switching
 * tabs afterwards asks the newly shown pane to report its selection again.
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * MeasureSelectorPanel holds the measure selectors in tabs:
 * Network Level Measure Selection Selector
 * Node Level Measure Selection Selector for each Nodeclass.
 *
 */
public class OverTimeMeasureSelectorPanel extends JPanel implements IOverTimeSelectedMeasures {
    private final OraMeasuresModel oraMeasuresModel;
    private final OverTimeWindow overTimeWindow;

    // Measures Tab
    private final GraphLevelMeasurePane graphLevelPane;
    private final JTabbedPane tabbedPane;
    private final ChangeListener tabbedPaneChangeListener;
    private final MeasureListModel measureListModel;

    /**
     * Until a pane reports a selection, both lists are empty and networkLevel is false.
     */
    private List<MeasureListModel.ListItem> measureList = new ArrayList(); //Measure selected in list panel
    private List<Measures.ComputeMeasuresResult.Node> nodeList = new ArrayList();// Nodes selected for the node level chart
    private boolean networkLevel = false; // true when network level measures are selected


    public OverTimeMeasureSelectorPanel(OverTimeWindow overTimeWindow) {
        super(new BorderLayout());
        this.overTimeWindow = overTimeWindow;
        this.oraMeasuresModel = overTimeWindow.getOraController().getOraMeasuresModel();
        this.tabbedPane = new JTabbedPane();
        this.measureListModel = new MeasureListModel(oraMeasuresModel);
        // Runs on each tab switch; with no tabs the selected component is null, so nothing is
        // reported.
        tabbedPaneChangeListener = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final AbstractMeasurePane measurePane = (AbstractMeasurePane) tabbedPane.getSelectedComponent();
                if (null != measurePane) measurePane.OnUpdateMeasureSelection();
            }
        };
        // Created once and reused by every initialize call; clear empties its measures instead of
        // replacing the pane.
        this.graphLevelPane = new GraphLevelMeasurePane(this, oraMeasuresModel);
        add(tabbedPane);
    }

    public void clear() {
        // The listener comes off first so that removing the tabs does not make discarded panes
        // report selections.
        tabbedPane.removeChangeListener(tabbedPaneChangeListener);
        tabbedPane.removeAll();
        graphLevelPane.clearMeasures();
    }

    public void initialize(OverTimeManager.ComputedMeasures computedMeasures) {
        clear();
        graphLevelPane.addMeasures(getScalarLevelMeasures(computedMeasures));
        tabbedPane.addTab("Network Level", graphLevelPane);
        // A new NodeLevelMeasurePane is built for each node class on every rebuild, titled with
        // the class id followed by " Level".
        for (Measures.ComputeMeasuresResult.NodeClass nodeClass : computedMeasures.getData().getNodeClasses()) {
            final String nodeClassName = nodeClass.id;
            final NodeLevelMeasurePane nodeLevelMeasurePane = new NodeLevelMeasurePane(this, oraMeasuresModel);
            nodeLevelMeasurePane.initialize(getNodeLevelMeasures(nodeClassName, computedMeasures), nodeClass);
            tabbedPane.addTab(nodeClassName + " Level", nodeLevelMeasurePane);
        }
        // Added only after all tabs exist, because the first addTab selects tab 0 and would
        // otherwise fire before the remaining tabs are present.
        tabbedPane.addChangeListener(tabbedPaneChangeListener);
    }

    private Collection<MeasureListModel.ListItem> getScalarLevelMeasures(OverTimeManager.ComputedMeasures computedMeasures) {
        return createSortedList(measureListModel.getScalarLevelMeasures(computedMeasures.getData()));
    }

    private Collection<MeasureListModel.ListItem> getNodeLevelMeasures(final String nodeClassName, final OverTimeManager.ComputedMeasures computedMeasures) {
        return createSortedList(measureListModel.getNodeLevelMeasures(nodeClassName, computedMeasures.getData()));
    }

    /**
     * Sorting a copy leaves the order of the collection returned by the model untouched.
     */
    private List<MeasureListModel.ListItem> createSortedList(final Collection<MeasureListModel.ListItem> unsorted) {
        final List<MeasureListModel.ListItem> sorted = new ArrayList(unsorted);
        measureListModel.sortByTitle(sorted);
        return sorted;
    }

    public void updateChartPanelGraphLevel(List<MeasureListModel.ListItem> list) {
        // The caller's list is kept by reference, and the nodes are cleared because a
        // network-level chart uses none.
        networkLevel = true;
        measureList = list;
        nodeList.clear();
        fireChange();
    }

    public void updateChartPanelNodeLevel(MeasureListModel.ListItem item, List<Measures.ComputeMeasuresResult.Node> list) {
        networkLevel = false;
        // A node-level chart shows exactly one measure, so the list is emptied and refilled with
        // the chosen item.
        measureList.clear();
        measureList.add(item);
        nodeList = list;
        fireChange();
    }

    private void fireChange(){
        // The window reads the new selection back through the three getters below.
        overTimeWindow.updateMeasureSelection(this);
    }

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
}
