/*
 * Lazily builds one meta-matrix per date interval by replaying a DynamicMetaNetwork. For each
 * interval it can start from the network as it stands at the interval start. It then walks the
 * keyframes and deltas in the range, applying each delta to a running aggregate and merging each
 * run of keyframes with it by union or intersect. startMetaMatrix and types live on the outer
 * object, so they carry over between next() calls and are shared by every iterator of one
 * instance. A failed step returns null instead of a meta-matrix.
 */
package edu.cmu.casos.algorithms.metamatrix.aggregation;

import edu.cmu.casos.algorithms.metamatrix.union.UnionMetaMatrix;
import edu.cmu.casos.metamatrix.DynamicMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IDeltaMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixTimeSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Aggregates the {@link edu.cmu.casos.metamatrix.MetaMatrix} instances in a {@link DynamicMetaNetwork} by {@link Date}.
 */
public class DynamicMetaMatrixAggregatedTimeSeries extends AbstractDateAggregationAlgorithm implements IMetaMatrixTimeSeries {
  /**
   * This is the source that next() reads. The wrapped DynamicMetaMatrixTimeSeries handed to the
   * superclass only drives the interval list.
   */
  private DynamicMetaNetwork parent;
  /**
   * Kept between intervals and passed back into createMetaMatrix for the next start date. Each
   * aggregate is built from a new MetaMatrix made from it, not from the held instance.
   */
  private MetaMatrix startMetaMatrix;
  /**
   * Accumulates every keyframe combined by any iterator of this object. A false result from add
   * stops next() and records types' error message.
   */
  private UnionMetaMatrix.MetaMatrixUnionTypes types = new UnionMetaMatrix.MetaMatrixUnionTypes();

  public DynamicMetaMatrixAggregatedTimeSeries(DynamicMetaNetwork metaNetwork, AggregationParametersByDate parameters)
      throws Exception {
    super(new DynamicMetaMatrixTimeSeries(metaNetwork), parameters);
    this.parent = metaNetwork;
  }

  /**
   * The extra dates are applied after the full interval list is built, dropping intervals that
   * contain none of them.
   */
  public DynamicMetaMatrixAggregatedTimeSeries(DynamicMetaNetwork metaNetwork, AggregationParametersByDate parameters,
                                               Collection<Date> dates) throws Exception {
    super(new DynamicMetaMatrixTimeSeries(metaNetwork), parameters, dates);
    this.parent = metaNetwork;
  }

  @Override
  public Iterator<MetaMatrix> iterator() {
    return new SeriesIterator();
  }

  private class SeriesIterator implements Iterator<MetaMatrix> {
    // which dates are we combining?
    private final Iterator<DateInterval> dateIntervalIterator;
    private final KeyframeFactory keyframeFactory = new KeyframeFactory();

    SeriesIterator() {
      // Resets the message so that isErrorMessage reflects only this iteration.
      clearError();

      if (parameters.getCombineMethod() == AggregationCombineMethod.UNION) {
        keyframeFactory.setUnionAggregate(true);
      } else if (parameters.getCombineMethod() == AggregationCombineMethod.INTERSECT) {
        keyframeFactory.setIntersectAggregate(true);
      }

      this.dateIntervalIterator = dateIntervalList.iterator();
    }

    @Override
    public boolean hasNext() {
      return dateIntervalIterator.hasNext();
    }

    @Override
    public MetaMatrix next() {
      DateInterval di = dateIntervalIterator.next();
      Date startDate = di.first;
      Date endDate = di.last;

      MetaMatrix aggregate = null;

      // Optionally start from the meta-network as of the interval start.
      if (parameters.getEntryMethod() == AggregationEntryMethod.START_META_NETWORK) {
        startMetaMatrix = parent.createMetaMatrix(startMetaMatrix, startDate, true);
        aggregate = new MetaMatrix(startMetaMatrix);
      }

      // Gather all MetaMatrix and DeltaMetaNetwork instances for this date range.
      boolean deliverEmpties = parameters.getEntryMethod() == AggregationEntryMethod.EMPTY;
      // The list mixes keyframes and deltas in processing order. For example, delta, keyframe,
      // keyframe, delta means: apply the delta, combine the aggregate with both keyframes, then
      // apply the last delta to that result.
      List<IMetaNetwork> instances = parent.getKeyframeDeltaList(startDate, deliverEmpties, endDate, false);

      // Process instances in the range.
      int i = 0;
      while (i < instances.size()) {
        IMetaNetwork network = instances.get(i);

        if (network instanceof IDeltaMetaNetwork) {
          try {
            // Apply Delta to aggregate.
            if (aggregate == null) {
              // Created here when the entry method is EMPTY and a delta comes first.
              aggregate = new MetaMatrix();
            }
            keyframeFactory.applyDelta(aggregate, (IDeltaMetaNetwork) network);
            i++;
          } catch (Exception e) {
            // A delta that cannot be applied ends this aggregate without an error message.
            return null;
          }
        } else if (network instanceof MetaMatrix) {
          // Multiple MetaMatrix objects.  Verify consistency and combine.
          List<MetaMatrix> keyframesToCombine = new ArrayList<>();
          // The running aggregate joins the run so that the start network and earlier deltas
          // survive the combine.
          if (aggregate != null) {
            keyframesToCombine.add(aggregate);
          }

          // Gathers the whole run of consecutive keyframes so they are combined in one call.
          do {
            keyframesToCombine.add((MetaMatrix) instances.get(i));
            i++;
          } while (i < instances.size() && instances.get(i) instanceof MetaMatrix);

          for (MetaMatrix keyframe : keyframesToCombine) {
            if (!types.add(keyframe)) {
              setErrorMessage("There was a problem with meta-network: " + keyframe.getId() + ".<br>" +
                  types.getErrorMessage());
              return null;
            }
          }

          // A failed union or intersect has already recorded its message in combineKeyframeList.
          aggregate = combineKeyframeList(parameters, keyframesToCombine);
          if (aggregate == null) {
            return null;
          }
        }
      }

      // Reached when the entry method is EMPTY and the range held no instances.
      if (aggregate == null) {
        // If there was nothing, create an empty aggregate
        aggregate = new MetaMatrix();
      }

      setDateAndId(aggregate, di);

      return aggregate;
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }
}
