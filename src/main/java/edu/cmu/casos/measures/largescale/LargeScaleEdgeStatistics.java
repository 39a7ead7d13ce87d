/*
 * Pairs a column's data type with IncrementalStatistics built from the edge values passed to add,
 * one value per call. clear resets only the statistics, so the data type survives, and
 * getStatistics returns the live object rather than a snapshot.
 */
package edu.cmu.casos.measures.largescale;

import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.largescale.LargeScaleDataType;

public class LargeScaleEdgeStatistics {
  private LargeScaleDataType dataType;
  private IncrementalStatistics statistics;

  public LargeScaleEdgeStatistics(LargeScaleDataType dataType) {

    this.dataType = dataType;
    statistics = new IncrementalStatistics();
  }

  public LargeScaleDataType getDataType() {
    return dataType;
  }

  public void setDataType(LargeScaleDataType dataType) {
    this.dataType = dataType;
  }

  public void clear() {
    statistics.clear();
  }

  public void add(float value) {
    statistics.add(value);
  }

  public IncrementalStatistics getStatistics() {
    return statistics;
  }
}
