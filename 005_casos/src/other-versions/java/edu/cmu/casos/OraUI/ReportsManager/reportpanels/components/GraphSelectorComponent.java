package edu.cmu.casos.OraUI.ReportsManager.reportpanels.components;

import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.algorithms.UnionMetaMatrix;

import java.util.ArrayList;
import java.util.List;

/** A checkbox selector for graphs. */
public class GraphSelectorComponent extends CheckboxItemSelector<Graph> {
    private boolean onlySquareGraphs = false;
    private UnionMetaMatrix.GraphType graphType = null;

    public GraphSelectorComponent() {
        super();
    }

    public GraphSelectorComponent(String cbDisableMessageText) {
        super(cbDisableMessageText);
    }

    /**
     * @return List of selected Graphs.
     */
    public List<Graph> getSelectedGraphs() {
        return getSelectedItems();
    }

    /**
     * Gets a list of selected Graph ids.
     */
    public List<String> getSelectedGraphIds() {
        List<String> ids = new ArrayList<String>();
        for (Graph g : getSelectedGraphs()) {
            ids.add(g.getId());
        }
        return ids;
    }

    /**
     * Initialize the panel with the given meta matrix.
     * Calls {@link #initialize(UnionMetaMatrix.MetaMatrixUnionTypes)}.
     */
    public void initialize(MetaMatrix mm) {
        initialize(new UnionMetaMatrix.MetaMatrixUnionTypes(mm));
    }

    public void initialize(UnionMetaMatrix.MetaMatrixUnionTypes mmUnion) {
        List<Graph> displayedGraphs = new ArrayList<Graph>();
        for (Graph g : mmUnion.getGraphs()) {
            // && binds tighter than ||, so a graph is skipped if it is non-square while
            // square-only is on, or if it fails the type match.
            if (isOnlySquareGraphs() && !g.isSquare() || !isMatchingGraph(g)) {
                continue;
            }
            displayedGraphs.add(g);
        }
        // The filter reads onlySquareGraphs and graphType at this moment, so set them before
        // calling initialize.
        super.initialize(displayedGraphs);
    }

    /** @return true if no graph type is set or the graph matches it. */
    private boolean isMatchingGraph(Graph g) {
        return graphType == null || graphType.matches(g);
    }

    public boolean isOnlySquareGraphs() {
        return onlySquareGraphs;
    }

    public void setOnlySquareGraphs(boolean onlySquareGraphs) {
        this.onlySquareGraphs = onlySquareGraphs;
    }

    /** Restrict graphs to this type of graph. */
    public void setGraphType(Graph graph) {
        this.graphType = new UnionMetaMatrix.GraphType(graph);
    }

}
