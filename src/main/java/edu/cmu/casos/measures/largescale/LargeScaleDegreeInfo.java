/*
 * Holds per-node out- and in-degree counts that add fills one edge at a time. The source and
 * target arrays are sized separately, so bimodal data fits.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.metamatrix.GraphEdgeTraits;

public class LargeScaleDegreeInfo {
  public final int[] out;
  public final int[] in;

  public LargeScaleDegreeInfo(int size) {
    this(size, size);
  }

  public LargeScaleDegreeInfo(int sourceSize, int targetSize) {
    this.out = new int[sourceSize];
    this.in = new int[targetSize];
  }

  public void add(int source, int target) {
    out[source]++;
    in[target]++;
  }

  public int[] getTotalDegree() {
    int[] result = null;
    // Returns null unless both arrays have the same length; otherwise each entry is in plus out,
    // so in 1 and out 3 give 4.
    if (out.length == in.length) {
      result = new int[in.length];
      for (int i = 0; i < result.length; i++) {
        result[i] = in[i] + out[i];
      }
    }
    return result;
  }

  public int[] getDegree(DegreeType degreeType, GraphEdgeTraits edgeTraits) {
    switch (degreeType) {
      case IN:
        return in;
      case OUT:
        return out;
      case TOTAL:
        // For undirected traits the out array itself is returned, not a copy.
        return edgeTraits.directed ? getTotalDegree() : out;
    }
    return null;
  }


}
