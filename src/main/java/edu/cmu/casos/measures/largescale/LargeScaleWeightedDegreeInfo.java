/*
 * Sums edge weights per node, adding each edge value to out at its source x and to in at its
 * target y.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.metamatrix.GraphEdgeTraits;

public class LargeScaleWeightedDegreeInfo {

    // Member Data *********************************************************************

    public final float[] out;
    public final float[] in;

    // Constructor *********************************************************************

    public LargeScaleWeightedDegreeInfo(int size) {
        this(size, size);
    }

    public LargeScaleWeightedDegreeInfo(int nodesetXCount, int nodesetYCount) {
        out = new float[nodesetXCount];
        in  = new float[nodesetYCount];
    }

    // Public Methods ******************************************************************

    public void add(int x, int y, float value) {
        out[x] += value;
        in[y] += value;
    }

    /**
     * Returns null when the two nodesets differ in size, since in and out then cannot be added per
     * node.
     */
    public float[] getTotalDegree() {
        float[] total = null;
        if (out.length == in.length) {
            total = new float[in.length];
            for (int i = 0; i < total.length; i++) {
                total[i] = in[i] + out[i];
            }
        }
        return total;
    }

    /**
     * IN and OUT return the live internal arrays. For undirected graphs TOTAL is out alone, while
     * directed graphs get a new in+out array.
     */
    public float[] getDegree(DegreeType degreeType, GraphEdgeTraits graphEdgeTraits) {
        switch (degreeType) {
            case IN:
                return in;
            case OUT:
                return out;
            case TOTAL:
                return graphEdgeTraits.directed ? getTotalDegree() : out;
        }
        return null;
    }
}
