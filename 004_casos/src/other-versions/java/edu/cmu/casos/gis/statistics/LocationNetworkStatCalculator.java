/*
 * Aggregates node-level values per location, where each LocationInformation supplies a group of
 * nodes. Every method returns one double per location, in the same order as the locations list.
 * The values come from belief edges in the MetaMatrix, from group sizes, or from measures that
 * Measures computes over the whole matrix and that are matched to group members by node id.
 * getAggregatedNetworkMetric is the entry point for measures and routes one special name to the
 * normalized betweenness-minus-degree score.
 */
package edu.cmu.casos.gis.statistics;

import edu.cmu.casos.gis.util.LocationInformation;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.Measures;

import java.util.ArrayList;

public class LocationNetworkStatCalculator {

    public MetaMatrix mat;
    public ArrayList<LocationInformation> locations;

    public LocationNetworkStatCalculator(MetaMatrix mat, ArrayList<LocationInformation> locations) {
        this.mat = mat;
        this.locations = locations;
    }

    /**
     * Sums, per location, the values of edges between belief node b and each member node in both
     * directions. b indexes the belief nodeset, and a location with no such edges stays 0.
     */
    public double[] getAggregatedBeliefLevel(int b) {
        double[] aggregated = new double[locations.size()];
        // Without a belief nodeset, an array of zeros is returned.
        if (mat.getNodeset("belief") == null)
            return aggregated;
        OrgNode belief = mat.getNodeset("belief").getNode(b);
        for (int i = 0; i < locations.size(); i++) {
            ArrayList group = locations.get(i).getAllNodes();
            for (int j = 0; j < group.size(); j++) {
                OrgNode node = (OrgNode) group.get(j);
                ArrayList<Graph> graph1 = null;
                ArrayList<Graph> graph2 = null;

                try {
                    // Only the first graph listed for each direction is used. When that list is
                    // empty, get(0) throws IndexOutOfBoundsException and the member is skipped.
                    Graph g1 = (Graph) mat.getGraphs(belief.getContainer(), node.getContainer()).get(0);
                    Graph g2 = (Graph) mat.getGraphs(node.getContainer(), belief.getContainer()).get(0);
                    Edge e1 = null;
                    Edge e2 = null;
                    if (g1 != null)
                        e1 = g1.getLink(belief, node);
                    if (g1 != null)
                        e2 = g2.getLink(node, belief);
                    // Both directions add to the total, so a pair linked both ways counts twice.
                    if (e1 != null) {
                        aggregated[i] = aggregated[i] + e1.getValue();
                    }

                    if (e2 != null) {
                        aggregated[i] = aggregated[i] + e2.getValue();
                    }
                } catch (IndexOutOfBoundsException e) {
                    // no graph connects the two nodesets
                }
            }
        }

        return aggregated;

    }

    /**
     * Member count per location, stored as doubles to match the other methods.
     */
    public double[] getAggregatedNumberOfNodes() {
        double[] aggregated = new double[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            ArrayList group = locations.get(i).getAllNodes();
            aggregated[i] = (double) group.size();
        }
        return aggregated;
    }

    public double[] getHighBetweennessLowDegree() {
        double[] aggregated = new double[locations.size()];
        double[] counter = new double[locations.size()];
        Algorithms.MeasureValue betweennessStat = Measures.computeMeasure(mat, "betweennessCentrality");
        Algorithms.MeasureValue degreeStat = Measures.computeMeasure(mat, "totalDegreeCentrality");
        for (int i = 0; i < locations.size(); i++) {
            ArrayList group = locations.get(i).getAllNodes();
            for (int j = 0; j < group.size(); j++) {
                OrgNode node = (OrgNode) group.get(j);
                double betweenness = 0;
                double degree = 0;
                // Looks up the node's score by id in every node-level block. A later match
                // overwrites an earlier one, and a missing id leaves the score at 0.
                for (int k = 0; k < betweennessStat.nodeLevel.length; k++)
                    for (int m = 0; m < betweennessStat.nodeLevel[k].ids.length; m++) {
                        if (betweennessStat.nodeLevel[k].ids[m].equals(node.getId()))
                            betweenness = betweennessStat.nodeLevel[k].values[m];
                    }
                for (int k = 0; k < degreeStat.nodeLevel.length; k++)
                    for (int m = 0; m < degreeStat.nodeLevel[k].ids.length; m++) {
                        if (degreeStat.nodeLevel[k].ids[m].equals(node.getId()))
                            degree = degreeStat.nodeLevel[k].values[m];
                    }

                // Each member adds the difference of its two scores, and the sum is averaged over
                // the members below.
                aggregated[i] = aggregated[i] + (betweenness - degree);
                counter[i] = counter[i] + 1;
            }
        }
        for (int i = 0; i < locations.size(); i++) {
            // A location with no members gives 0/0, which is NaN.
            aggregated[i] = aggregated[i] / counter[i];

        }
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < locations.size(); i++) {
            if (min > aggregated[i])
                min = aggregated[i];
            if (max < aggregated[i])
                max = aggregated[i];
        }
        // normalize to [0, 1]
        for (int i = 0; i < locations.size(); i++) {
            // Min-max scaling turns means of 2, 4 and 6 into 0, 0.5 and 1. If all the means are
            // equal, every result is 0.
            if (max - min == 0)
                aggregated[i] = 0.0;
            else
                aggregated[i] = (aggregated[i] - min) / (max - min);
        }

        return aggregated;
    }

    public double[] getAggregatedNetworkMetric(String stat) {

        // This name is not passed to Measures; the combined score serves it instead.
        if (stat.equals("highBetweennessLowDegree"))
            return this.getHighBetweennessLowDegree();
        double[] aggregated = new double[locations.size()];
        double[] counter = new double[locations.size()];
        // The measure is computed over the whole matrix once per call and then matched to group
        // members by id.
        Algorithms.MeasureValue statistic = Measures.computeMeasure(mat, stat);

        for (int i = 0; i < locations.size(); i++) {
            ArrayList group = locations.get(i).getAllNodes();
            for (int j = 0; j < group.size(); j++) {
                OrgNode node = (OrgNode) group.get(j);
                for (int k = 0; k < statistic.nodeLevel.length; k++)
                    for (int m = 0; m < statistic.nodeLevel[k].ids.length; m++) {
                        // Unlike in getHighBetweennessLowDegree, every matching entry adds to both
                        // the sum and the count, and a member with no match adds nothing.
                        if (statistic.nodeLevel[k].ids[m].equals(node.getId())) {
                            aggregated[i] = aggregated[i] + statistic.nodeLevel[k].values[m];
                            counter[i] = counter[i] + 1;
                        }
                    }
            }
        }
        for (int i = 0; i < locations.size(); i++) {
            // Takes the mean over matched entries, so values 0.2 and 0.4 give 0.3. A location with
            // no match gives NaN.
            aggregated[i] = aggregated[i] / counter[i];

        }
        return aggregated;
    }
}
