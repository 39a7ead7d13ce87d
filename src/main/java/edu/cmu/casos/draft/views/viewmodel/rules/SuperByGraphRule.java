/*
 * Marks edges from disabled graphs: ruleApplies is true when an edge's container graph is in the
 * disabled set, and applyRule then always gives false. The disabled set changes through the
 * disable and enable methods and is written out as a list of graph ids.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperByGraphRule implements LocalRule<Edge, Boolean> {
    /**
     * Kept in a HashSet, so membership depends on Graph equals/hashCode, and adding a graph twice
     * has no effect.
     */
    Set<Graph> disabledGraphs;
    public boolean dirtyBit = false;
    @Override
    public boolean isDirtyBitTriggered() {
        return dirtyBit;
    }

    public void resetDirtyBit() {
        dirtyBit = false;
    }
    public SuperByGraphRule() {
        disabledGraphs = new HashSet<Graph>();
    }

    @Override
    public void startElement(Writer writer) throws IOException {
        writer.write("<ruleclass id=\"SuperByGraph\">");
    }

    @Override
    public void endElement(Writer writer) throws IOException {
        writer.write("</ruleclass>");
    }

    @Override
    public void writeContents(Writer writer) throws IOException{
        // Have to write out the ids of the disabled graphs
        writer.write("<list id=\"disablegraphs\" >");
        for (Graph graph : disabledGraphs)
        {
            // Writes one entry per disabled graph, in HashSet iteration order, so the order of the
            // entries is not fixed.
            writer.write("<entry value=\"" + graph.getId() + "\"/>");
        }
        writer.write("</list>");
    }

    public void disableGraph(Graph graph) {
        disabledGraphs.add(graph);
    }

    /**
     * Adds to the set that is already there; graphs disabled earlier stay disabled.
     */
    public void disableAll(List<Graph> graphs) {
        disabledGraphs.addAll(graphs);
    }

    public void enableGraph(Graph graph) {
        disabledGraphs.remove(graph);
    }

    public void enableAll() {
        disabledGraphs.clear();
    }

    @Override
    public Boolean applyRule(Edge element) {
        // The answer is the same for every edge, so which edges get it depends only on
        // ruleApplies.
        return false;
    }

    public boolean isGraphDisabled(Graph graph) {
        return disabledGraphs.contains(graph);
    }

    @Override
    public boolean ruleApplies(Edge element) {
        // Passes the edge's container straight to the set lookup; an edge whose container is not
        // in the set does not match.
        return (disabledGraphs.contains(element.getContainer()));
    }
}
