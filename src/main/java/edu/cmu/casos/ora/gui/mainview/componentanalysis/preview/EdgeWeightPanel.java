/*
 * Page that chooses how links are filtered by value on load. The choices are: keep all links; keep
 * links at or above the mean plus one standard deviation pooled over the selected networks; or
 * apply per-network filters set in a table. A dirty refresh recomputes the pooled statistics and
 * rebuilds the table. save clears the data model's link filters and then writes the filters for
 * the chosen mode.
 */
package edu.cmu.casos.ora.gui.mainview.componentanalysis.preview;

import edu.cmu.casos.dataimport.filter.EdgeWeightFilterFactory;
import edu.cmu.casos.gui.util.ButtonTriggerEnable;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.incremental.IncrementalGraphStatistics;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;

import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

public class EdgeWeightPanel extends IncrementalAnalysisPanel {
    /**
     * Pooled link-value statistics of the selected networks, replaced on each dirty refresh and
     * read by save for the overall threshold.
     */
    private IncrementalStatistics overallEdgeWeightStatistics = new IncrementalStatistics();
    private JRadioButton loadAllEdges;
    private JRadioButton loadOnlyStrongEdgesOverall;
    private JRadioButton loadOnlyStrongEdgesPerGraph;
    private GraphFilterTable graphFilterTable;

    public EdgeWeightPanel(IncrementalAnalysisController controller) {
        super(controller);
    }

    @Override
    public void create() {
        setInstructionPanel(WindowUtils.alignLeft("<html>Select how to load the links from each network based on link value:"));

        loadAllEdges = new JRadioButton("Load all links", true);
        loadOnlyStrongEdgesOverall = new JRadioButton("Load only strong links overall (greater than mean + stddev)", false);
        loadOnlyStrongEdgesOverall.setToolTipText("<html>Check to load only links across all networks that have<br>" +
                "value greater than the (mean + stddev) for the overall meta-network.<br>" +
                "The mean and stddev are listed on the Summary panel.");
        loadOnlyStrongEdgesPerGraph = new JRadioButton("Load links from each network separately:", false);
        loadOnlyStrongEdgesPerGraph.setToolTipText("<html>Check to load only links from each network that have<br>" +
                "values matching the filters set in the table below.");

        graphFilterTable = new GraphFilterTable();

        // Grouping makes the three modes mutually exclusive.
        WindowUtils.createButtonGroup(loadAllEdges, loadOnlyStrongEdgesOverall, loadOnlyStrongEdgesPerGraph);

        WindowUtils.VerticalBoxPanel controlPanel = new WindowUtils.VerticalBoxPanel();
        controlPanel.alignLeft(loadAllEdges);
        controlPanel.strut(5);
        controlPanel.alignLeft(loadOnlyStrongEdgesOverall);
        controlPanel.strut(5);
        controlPanel.alignLeft(loadOnlyStrongEdgesPerGraph);
        controlPanel.strut(3);
        controlPanel.indentLeft(new JScrollPane(graphFilterTable), 25);

        // Ties the table's enabled state to the per-network radio button.
        ButtonTriggerEnable.Create(loadOnlyStrongEdgesPerGraph, graphFilterTable);

        setControlPanel(controlPanel);
    }

    @Override
    public void refresh() {
        if (isDirty()) {
            overallEdgeWeightStatistics = computeMetaMatrixEdgeStatistics();
            graphFilterTable.intialize(getDataModel().getSelectedGraphs());
        }
        setDirty(false);
    }

    @Override
    public void save() {
        // Filters are cleared first, so "load all" just returns with none set, and each other mode
        // starts from an empty set.
        getDataModel().clearEdgeFilters();
        if (loadAllEdges.isSelected()) {
            return;
        }
        else if (loadOnlyStrongEdgesOverall.isSelected()) {
            EdgeWeightFilterFactory.Criteria criteria = EdgeWeightFilterFactory.Criteria.GREATER_THAN_EQUALS;
            // Example: a pooled mean of 2.0 and stddev of 0.5 give 2.5, and with
            // GREATER_THAN_EQUALS a link of value exactly 2.5 is kept.
            float threshold = (float)(overallEdgeWeightStatistics.getAverage() + overallEdgeWeightStatistics.getStandardDev());
            for (IncrementalGraphStatistics graph : getDataModel().getSelectedGraphs()) {
                // Only weighted networks get the overall filter; the others get none and load all
                // their links.
                if (graph.getEdgeValueStatistics().getAll().isWeighted()) {
                    getDataModel().setEdgeFilter(graph.getId(), criteria, threshold);
                }
            }
        }
        else {
            // Each row with its Filter? box checked gets a filter using that row's criteria and
            // value; unchecked rows get none.
            for (GraphFilterTableModel.Item item : graphFilterTable.getItemList()) {
                if (item.selected) {
                    getDataModel().setEdgeFilter(item.stats.getId(), item.criteria, item.criteriaValue);
                }
            }
        }
    }

    private IncrementalStatistics computeMetaMatrixEdgeStatistics() {
        // Merges every selected network's all-links statistics into one accumulator, so the mean
        // and stddev describe the networks together.
        IncrementalStatistics stats = new IncrementalStatistics();
        for (IncrementalGraphStatistics graphStats : getDataModel().getSelectedGraphs()) {
            stats.add(graphStats.getEdgeValueStatistics().getAll());
        }
        return stats;
    }
}
