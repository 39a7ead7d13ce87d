/*
 * Static helpers for ranking and degree. getIndicesOfTopValues keeps the indices of the n largest
 * values at or above a threshold in a bounded min-heap, and the int overloads widen to float and
 * delegate to it. getDegree sums edge values per row or column while streaming a graph's edges
 * through forEachEdge.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.largescale.LargeScaleGraph;

import java.util.Comparator;
import java.util.PriorityQueue;

public class LargeScaleMeasures {

  /**
   * Pairs an array index with its value, so the heap can order entries by value and still report
   * the index.
   */
  static class Entry<T> {
    public int index;
    public T value;

    Entry(int index, T value) {
      this.index = index;
      this.value = value;
    }
  }

  public static int[] getIndicesOfTopValues(float[] values, float threshold, int n) {
    // Min-heap on value: its head is the smallest of the current top n and is the one evicted. An
    // n below 1 makes this constructor throw IllegalArgumentException.
    final PriorityQueue<Entry<Float>> queue = new PriorityQueue<>(n, new Comparator<Entry<Float>>() {

      @Override
      public int compare(Entry<Float> o1, Entry<Float> o2) {
        return Float.compare(o1.value, o2.value);
      }
    });

    for (int i = 0; i < values.length; i++) {
      Float f = values[i];
      // Values strictly below the threshold are skipped. A value equal to the current smallest
      // does not replace it, so among ties the earlier index stays.
      if (f < threshold) {
        continue;
      }
      if (queue.size() < n) {
        queue.add(new Entry<>(i, f));
      } else {
        Float lowest = queue.peek().value;
        if (lowest < f) {
          queue.remove();
          queue.add(new Entry<>(i, f));
        }
      }
    }

    // poll yields values in ascending order, so filling from the end gives descending order. For
    // example, values 5, 1, 9, 7 with n 2 keep 9 and 7 and return indices 2, 3.
    int[] result = new int[queue.size()];
    int i = result.length - 1;
    while (!queue.isEmpty()) {
      Entry<Float> entry = queue.poll();
      result[i--] = entry.index;
    }

    return result;
  }

  public static int[] getIndicesOfTopValues(int[] values, int threshold, int k) {
    // Ints larger than 2^24 in magnitude may round when widened to float, so large values that are
    // close together can tie.
    final float[] floats = new float[values.length];
    for (int i = 0; i < values.length; i++) {
      int value = values[i];
      floats[i] = value;
    }
    return getIndicesOfTopValues(floats, threshold, k);
  }

  public static int[] getIndicesOfTopValues(int[] values, int n) {
    return getIndicesOfTopValues(values, Integer.MIN_VALUE, n);
  }

  public static int[] getIndicesOfTopValues(float[] values, int n) {
    // Float.MIN_VALUE is the smallest positive float, so this overload excludes zero and negative
    // values, while the int overload's Integer.MIN_VALUE admits every value.
    return getIndicesOfTopValues(values, Float.MIN_VALUE, n);
  }

  public static float[] getDegree(final LargeScaleGraph graph,
      boolean unimodal,
      GraphEdgeTraits edgeTraits,
      boolean weighted, final DegreeType degreeType) throws Exception {
    // Only OUT is sized by rows; IN and TOTAL use the column count.
    final float[] result = new float[DegreeType.OUT == degreeType ? graph.rows() : graph.cols()];
    GraphEdgeTraits degreeTraits = new GraphEdgeTraits();
    degreeTraits.weighted = weighted;
    degreeTraits.allowSelfLoops = edgeTraits.allowSelfLoops;
    // With symmetric traits or an OUT request, each edge is credited only to its row i.
    if (edgeTraits.isSymmetric() || degreeType == DegreeType.OUT) {
      graph.forEachEdge(degreeTraits, new LargeScaleGraph.IForEachEdge() {
        @Override
        public boolean edge(int i, int j, float value) {
          result[i] += value;
          return true;
        }
      });
    } else if (degreeType == DegreeType.TOTAL) {
      // Directed total degree credits both endpoints in one array, so the row and column index
      // spaces must coincide.
      if (!unimodal || graph.rows() != graph.cols()) {
        throw new Exception("Total degree can only be computed on unimodal networks");
      }
      graph.forEachEdge(degreeTraits, new LargeScaleGraph.IForEachEdge() {
        @Override
        public boolean edge(int i, int j, float value) {
          result[i] += value;
          result[j] += value;
          return true;
        }
      });
    } else if (degreeType == DegreeType.IN) {
      // With degreeTraits, this branch passes on the weighted and self-loop settings the other
      // branches use.
      graph.forEachEdge(degreeTraits, new LargeScaleGraph.IForEachEdge() {
        @Override
        public boolean edge(int i, int j, float value) {
          result[j] += value;
          return true;
        }
      });
    }
    return result;
  }

}
