/* Stand-in for EventGraphJ (net.sf.eventgraphj, time-stamped event graphs and snapshot statistics; not served): called members only. */
package net.sf.eventgraphj.comparable;
import edu.uci.ics.jung.graph.util.EdgeType;
import java.util.ArrayList;
import java.util.List;
/** Event graph: each edge carries the time it happened at. */
public class NavigableGraph {
    private final List<Object[]> edges = new ArrayList<Object[]>();
    public boolean addEdge(Comparable<?> time, Object source, Object target, EdgeType type) { return edges.add(new Object[] {time, source, target, type}); }
}
