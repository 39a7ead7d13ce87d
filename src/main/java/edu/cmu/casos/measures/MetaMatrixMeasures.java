/*
 * Computes link density over a whole meta-matrix by summing link counts and maximum link counts
 * across all its graphs and dividing once. Graphs are weighted by size, so 2 of 4 links plus 0 of
 * 6 gives 0.2, not 0.25. The second variant takes traits from the TreatAs properties.
 */
package edu.cmu.casos.measures;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.MetaMatrix;

public class MetaMatrixMeasures
{
    public static double density(MetaMatrix mm)
    {
        double edgeCount = 0;
        double maxCount = 0;
        for (Graph g : mm.getGraphs())
        {
            edgeCount += GraphMeasures.edgeCount(g);
            maxCount += GraphMeasures.maximumEdgeCount(g);
        }
        // With no graphs or no possible links this yields 0, unlike GraphMeasures.density, which
        // returns the raw edge count.
        return maxCount > 0 ? edgeCount / maxCount : 0;
    }

    public static double densityUsingTreatAs(MetaMatrix mm)
    {
        double edgeCount = 0;
        double maxCount = 0;
        for (Graph g : mm.getGraphs())
        {
            GraphEdgeTraits treatAs = GraphMeasures.getTreatAsGraphEdgeTraits(g);
            edgeCount += GraphMeasures.edgeCount(treatAs, g);
            maxCount += GraphMeasures.maximumEdgeCount(treatAs, g);
        }
        return maxCount > 0 ? edgeCount / maxCount : 0;
    }
}
