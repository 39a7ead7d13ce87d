/*
 * Feeds each edge into three running summaries of a graph at once: unweighted in/out degree,
 * weighted in/out degree and statistics over the edge values. Each call to add must name an x
 * within the first nodeset size and a y within the second.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.metamatrix.largescale.LargeScaleDataType;

public class LargeScaleSummaryInfo {
    public LargeScaleDegreeInfo degreeInfo;
    public LargeScaleWeightedDegreeInfo weightedDegreeInfo;
    public LargeScaleEdgeStatistics edgeStatistics;

    LargeScaleSummaryInfo(int size) {
        this(size, size);
    }

    LargeScaleSummaryInfo(int nodesetXCount, int nodesetYCount) {
        degreeInfo = new LargeScaleDegreeInfo(nodesetXCount, nodesetYCount);
        weightedDegreeInfo = new LargeScaleWeightedDegreeInfo(nodesetXCount, nodesetYCount);
        edgeStatistics = new LargeScaleEdgeStatistics(LargeScaleDataType.NUMBER);
    }

    /**
     * One edge updates all three summaries together, so they always describe the same set of
     * edges.
     */
    public void add(int x, int y, float value) {
        degreeInfo.add(x, y);
        weightedDegreeInfo.add(x, y, value);
        edgeStatistics.add(value);
    }
}
