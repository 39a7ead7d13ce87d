/*
 * Marks edges to exclude by graph and by weight: ruleApplies is true when the edge's container
 * graph is disabled, or when the edge's value passes the comparison set by operation and weight.
 * applyRule always gives false. updateLinkFilter changes the comparison, the disable and enable
 * methods change the graph set, and writeContents writes out the graph ids, the weight and the
 * operation.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.toolbar.EdgeFilterToolbar;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperLinkRule implements LocalRule<Edge, Boolean> {
    Set<Graph> disabledGraphs;
    public boolean dirtyBit = false;

    /**
     * With these defaults of LessThan and -99, only edges whose value is below -99 match on
     * weight.
     */
    EdgeFilterToolbar.EdgeCull operation = EdgeFilterToolbar.EdgeCull.LessThan;
    double weight = -99;

    /**
     * Replaces both settings together, with no check on their values.
     */
    public void updateLinkFilter(EdgeFilterToolbar.EdgeCull op,
                            double wt) {

        weight = wt;
        operation = op;
    }

    @Override
    public boolean isDirtyBitTriggered() {
        return dirtyBit;
    }

    public void resetDirtyBit() {
        dirtyBit = false;
    }
    public SuperLinkRule() {
        disabledGraphs = new HashSet<Graph>();
    }

    @Override
    public void startElement(Writer writer) throws IOException {
        writer.write("<ruleclass id=\"SuperByLink\">");
    }

    @Override
    public void endElement(Writer writer) throws IOException {
        writer.write("</ruleclass>");
    }

    @Override
    public void writeContents(Writer writer) throws IOException{
        // Have to write out the ids of the disabled graphs and the link filter settings
        writer.write("<list id=\"disablegraphs\" >");
        for (Graph graph : disabledGraphs)
        {
            writer.write("<entry value=\"" + graph.getId() + "\"/>");
        }
        writer.write("</list>");
        // The weight is turned into text by string concatenation, so -99 is written as "-99.0".
        writer.write("<property id=\"weight\" value=\"" + weight + "\"/>");
        // Any operation other than GreaterThan or LessThan is written as EqualTo.
        if (operation == EdgeFilterToolbar.EdgeCull.GreaterThan)
            writer.write("<property id=\"operation\" value=\"GreaterThan\"/>");
        else if (operation == EdgeFilterToolbar.EdgeCull.LessThan)
            writer.write("<property id=\"operation\" value=\"LessThan\"/>");
        else
            writer.write("<property id=\"operation\" value=\"EqualTo\"/>");
    }

    public void disableGraph(Graph graph) {
        disabledGraphs.add(graph);
    }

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
        return false;
    }

    public boolean isGraphDisabled(Graph graph) {
        return disabledGraphs.contains(graph);
    }

    @Override
    public boolean ruleApplies(Edge element) {
        // A disabled graph matches whatever the edge's weight. Otherwise, GreaterThan and EqualTo
        // get their own comparisons, and any other operation falls to the less-than test. Example:
        // with GreaterThan and weight 0.5, a value of 0.7 matches and 0.5 does not.
        if (disabledGraphs.contains(element.getContainer()))
            return true;
        else if (operation == EdgeFilterToolbar.EdgeCull.GreaterThan) {
            if (element.getValue() > weight)
                return true;
        } else if (operation == EdgeFilterToolbar.EdgeCull.EqualTo) {
            // Exact equality with no tolerance, so only a value exactly equal to weight matches.
            if (element.getValue() == weight)
                return true;
        } else {
            if (element.getValue() < weight)
                return true;
        }
        return false;
    }
}
