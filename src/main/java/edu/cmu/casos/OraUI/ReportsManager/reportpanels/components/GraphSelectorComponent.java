package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;

import java.util.ArrayList;
import java.util.List;

/**
 * Component for selecting graphs from a meta matrix.
 *
 */
public class GraphSelectorComponent extends CheckboxItemSelector<Graph> {
    private boolean onlySquareGraphs = false;
    private Graph graphType = null; // Graph whose source and target node classes filter the listed graphs.

    public GraphSelectorComponent() {
        super();
    }

    public GraphSelectorComponent(String label) {
        super(label);
    }

    public List<Graph> getSelectedGraphs() {
        return this.getSelectedItems();
    }

    public List<String> getSelectedGraphIds() {
        List<String> graphIds = new ArrayList<String>();

        for (Graph graph : this.getSelectedGraphs()) {
            graphIds.add(graph.getId());
        }

        return graphIds;
    }

    /**
     * A null meta matrix leaves the current items unchanged. Both filters are read here, so set
     * them before calling this.
     */
    public void initialize(MetaMatrix metaMatrix) {
        if (metaMatrix == null) return;

        List<Graph> items = new ArrayList<Graph>();
        for (Graph graph : metaMatrix.getGraphList()) {  // Loop to get matching graphs
            // If this demands a square graph, but we got a non-square graph, skip it.
            if (this.isOnlySquareGraphs() && !graph.isSquare()) continue;

            if (isMatchingGraph(graph)) items.add(graph);
        }

        super.initialize(items);
    }

    private boolean isMatchingGraph(Graph graph) {
        if (graphType == null) return true;     // No graph type set, so every graph matches.
        // Node classes are compared by reference, so a match needs the same node class objects as
        // the type graph.
        return graphType.getSourceNodeClass() == graph.getSourceNodeClass() && graphType.getTargetNodeClass() == graph.getTargetNodeClass();
    }

    /**
     * Get whether this component may only select square graphs. By default, this is <code>false</code>.
     *
     */
    public boolean isOnlySquareGraphs() {
        return onlySquareGraphs;
    }

    /**
     * Set whether this component may only select square graphs.
     *
     */
    public void setOnlySquareGraphs(boolean onlySquareGraphs) {
        this.onlySquareGraphs = onlySquareGraphs;
    }

    /**
     * When specified, this control will filter out any graphs whose source and target node classes differ from it.
     *
     */
    public void setGraphType(Graph graph) {
        graphType = graph;
    }
}
