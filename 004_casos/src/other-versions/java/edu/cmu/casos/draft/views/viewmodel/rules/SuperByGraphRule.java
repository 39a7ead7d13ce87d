/*
 * A mutable local rule over edges that keeps a set of disabled graphs. ruleApplies is true for any
 * edge whose containing graph is in that set, and the rule's value is always false. The enable and
 * disable methods edit the set in place, so answers change as soon as they are called.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperByGraphRule implements LocalRule<Edge, Boolean> {

    /**
     * Graphs are matched through HashSet, using equals and hashCode, and adding the same graph
     * twice keeps one entry.
     */
    Set<Graph> disabledGraphs = new HashSet<Graph>();

    public void disableGraph(Graph graph){
        disabledGraphs.add(graph);
    }

    public void disableAll(List<Graph> graphList){
        disabledGraphs.addAll(graphList);
    }

    public void enableGraph(Graph graph){
        disabledGraphs.remove(graph);
    }

    public void enableAll(){
        disabledGraphs.clear();
    }

    /**
     * Returns false for every edge, even edges in enabled graphs. ruleApplies decides which edges
     * this value is for.
     */
    public Boolean applyRule(Edge object) {
        return false;
    }

    public boolean isGraphDisabled(Graph graph) {
        return disabledGraphs.contains(graph);
    }

    public boolean ruleApplies(Edge object) {
        if (disabledGraphs.contains(object.getContainer())) {
            return true;
        }
        return false;
    }
}
