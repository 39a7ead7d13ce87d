/* Stand-in for EventGraphJ (net.sf.eventgraphj, time-stamped event graphs and snapshot statistics; not served): called members only. */
package net.sf.eventgraphj.tools;
import java.io.IOException;
import net.sf.eventgraphj.comparable.NavigableGraph;
public class SnapshotStatistics {
    /** Writes no statistics files: the snapshot statistics library is not available. */
    public static void computeStatistics(NavigableGraph graph, String outputPrefix, long binSize, int levels) throws IOException {
        throw new IOException("Snapshot statistics are not available: nothing written to " + outputPrefix);
    }
}
