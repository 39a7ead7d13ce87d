/*
 * Splits an IMetaMatrixSeries into consecutive blocks of a fixed count and combines each block
 * into one meta-matrix by union or intersect. Each result is labelled with the id and date of its
 * block's first member. The constructor validates the block size, size() reports the block count,
 * and each iterator makes one pass over the source, tracking block bounds.
 */
package edu.cmu.casos.algorithms.metamatrix.aggregation;

import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Aggregates the {@link MetaMatrix} instances in an {@link IMetaMatrixSeries} by
 * index interval.  For example, if the {@link AggregationParametersBySize}
 * specifies an interval size of 50, then aggregates all {@link MetaMatrix} instances
 * at positions [0,50), [50,100), ...
 */
public class MetaMatrixTimeSeriesAggregatedBySize extends AggregationAlgorithm {
  private final IMetaMatrixSeries series;
  private final AggregationParametersBySize parameters;

  public MetaMatrixTimeSeriesAggregatedBySize(IMetaMatrixSeries series, AggregationParametersBySize parameters)
      throws Exception {
    this.series = series;
    this.parameters = parameters;

    // Rejecting sizes below 1 or above the series length guarantees every block holds at least one
    // element.
    if (parameters.getSize() < 1) {
      throw new Exception("Aggregation size must be positive.");
    }

    if (parameters.getSize() > series.size()) {
      throw new Exception("Aggregation size exceeds the number of elements in the input series.");
    }
  }

  public MetaMatrixTimeSeriesAggregatedBySize(DynamicMetaNetwork metaNetwork, AggregationParametersBySize parameters)
      throws Exception {
    this(new DynamicMetaMatrixTimeSeries(metaNetwork), parameters);
  }

  @Override
  public boolean isEmpty() {
    return size() == 0;
  }

  @Override
  public int size() {
    // Rounds up so that a short final block counts; 120 elements with size 50 give ceil(2.4) = 3.
    return (int)Math.ceil((float)series.size()/parameters.getSize());
  }

  @Override
  public Iterator<MetaMatrix> iterator() {
    return new SeriesIterator();
  }

  private class SeriesIterator implements Iterator<MetaMatrix> {
    private int start = 0;
    private int end = 0;
    // which keyframes are we combining?
    private final Iterator<MetaMatrix> seriesIterator;

    public SeriesIterator() {
      seriesIterator = series.iterator();
    }

    @Override
    public boolean hasNext() {
      // Agrees with size() because each next() consumes exactly end - start source elements.
      return seriesIterator.hasNext();
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }

    @Override
    public MetaMatrix next() {
      start = end;
      // Clamped to the series length, which makes the last block partial; with 120 and 50, the
      // third call gives start 100 and end 120.
      end = Math.min(start + parameters.getSize(), series.size());

      List<MetaMatrix> list = new ArrayList<>();
      for (int i = start; i < end; ++i) {
        list.add(seriesIterator.next());
      }

      // A null result is returned as is, leaving the message set by combineKeyframeList.
      MetaMatrix result = combineKeyframeList(parameters, list);
      setDateAndLabel(result, list);

      return result;
    }

    private void setDateAndLabel(MetaMatrix matrix, List<MetaMatrix> list) {
      if (matrix != null && !list.isEmpty()) {
        matrix.setId(list.get(0).getId());
        matrix.setDate(list.get(0).getDate());
      }
    }
  }
}
