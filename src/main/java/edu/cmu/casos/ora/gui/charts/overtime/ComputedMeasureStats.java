package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.dll.Measures;

import org.apache.commons.math3.stat.ranking.NaNStrategy;
import org.apache.commons.math3.stat.ranking.NaturalRanking;
import org.apache.commons.math3.stat.ranking.RankingAlgorithm;
import org.apache.commons.math3.stat.ranking.TiesStrategy;

public class ComputedMeasureStats {
  /**
   * Returns one mean per row. Cells equal to -999 are left out of the sum but still counted in the
   * divisor: for example, [2, -999, 4] gives 6/3 = 2.
   */
  public static double[] computeMeanValues(Measures.ComputeMeasuresResult.NodeMeasureValue sliceValue) {
    double[] values = new double[sliceValue.rows()];

    for (int i = 0; i < sliceValue.rows(); i++) {
      float[] rowData = sliceValue.data[i];
      double total = 0;
      for (int j = 0; j < rowData.length; j++) {
        if (rowData[j] != -999) total += rowData[j];
      }
      values[i] = total / rowData.length;
    }
    return values;
  }

  public static int[] computeTopRankedByMeanValue(Measures.ComputeMeasuresResult.NodeMeasureValue sliceValue, int topN) {
    double[] means = computeMeanValues(sliceValue);
    return computeTopIndices(means, topN);
  }

  /** Limit the number of integers returned based on size of vector.
   * If there are fewer than maxToReturn values, all are returned.
   * Get the top N values from the values and return position for each one.
   * Ranking NaN last and using a sequential tie have the effect of giving the earliest values the highest rank.
   * The values array is negated in place.
   *
   * @param values double[] values for ranking
   * @param maxToReturn int number of ranked values to return. This is the topN (highest) and corresponding indices.
   * @return int[] Sorted indices with the top values ranked.
   */
  public static int[] computeTopIndices(double[] values, int maxToReturn) {
    // Values are negated so that the ascending NaturalRanking gives rank 1 to the largest original
    // value.
    for (int i = 0; i < values.length; i++) {
      values[i] = -values[i];
    }
    RankingAlgorithm algorithm = new NaturalRanking(NaNStrategy.MAXIMAL, TiesStrategy.SEQUENTIAL);
    double[] ranks = algorithm.rank(values);
    int numberToReport = Math.min(maxToReturn, ranks.length);
    int[] topValues = new int[numberToReport];
    for (int i = 0; i < ranks.length; i++) {
      // Ranks start at 1, so subtracting 1 turns each rank into a slot in topValues.
      int rank = (int) (ranks[i] - 1);
      // With MAXIMAL, NaN entries rank after every number, so they can only fill the last
      // slots.
      if (rank < numberToReport) topValues[rank] = i;
    }
    return topValues;
  }

  static void print(int[] indices) {
    for (int i = 0; i < indices.length; i++) {
      if (i > 0) System.out.print(',');
      System.out.print(indices[i]);
    }
    System.out.println();
  }

  public static void main(String[] args) {
    print(computeTopIndices(new double[]{1,2,3}, 5));
    // For {3,6,1,1,6,2,9} and topN 3 this prints 6,1,4: the 9 first, then the two 6s in order of
    // position.
    print(computeTopIndices(new double[]{3,6,1,1,6,2,9}, 3));
  }
}
