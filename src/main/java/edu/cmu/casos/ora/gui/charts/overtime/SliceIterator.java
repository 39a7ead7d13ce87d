/*
 * Walks the manager's computed slices and yields copies of only those inside the restrictor's
 * range, further thinned by its skip setting. It looks one slice ahead: advance finds the next
 * passing slice in the constructor and after each next, so hasNext only checks whether a slice is
 * waiting. The range test uses dates or slice indexes, as the manager chooses, and the restrictor
 * values are read again for every slice.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

import edu.cmu.casos.metamatrix.MetaDateUtils;

import java.util.Date;
import java.util.Iterator;

class SliceIterator implements Iterator<OverTimeComputedMeasures.Slice>
{
  private final OverTimeManager manager;
  private final Iterator<OverTimeComputedMeasures.Slice> sliceIterator;
  private OverTimeComputedMeasures.Slice nextSlice = null;
  /**
   * Counts only slices that passed the range test, because isSkipped is called only after that
   * test.
   */
  int counter = 0;

  public SliceIterator(final OverTimeManager mgr) {
    this.manager = mgr;
    final OverTimeComputedMeasures ctm = manager.getComputedMeasures();
    this.sliceIterator = ctm.sliceList.iterator();
    advance();
  }

  @Override
  public boolean hasNext() {
    return nextSlice != null;
  }

  @Override
  public OverTimeComputedMeasures.Slice next() {
    OverTimeComputedMeasures.Slice ret = null;
    if (hasNext()) {
      // Hands out a copy of the slice rather than the stored slice itself.
      ret = new OverTimeComputedMeasures.Slice(nextSlice);
      advance();
    }
    // At the end of the sequence this returns null instead of throwing NoSuchElementException.
    return ret;
  }

  @Override
  public void remove() {
    throw new UnsupportedOperationException();
  }

  /**
   * Finds the next item in the sequence that passes the filters. nextSlice will be null at the end of the sequence, and
   * not null if there are more items.
   */
  private void advance() {
    // Set default
    nextSlice = null;
    while (sliceIterator.hasNext()) {
      nextSlice = sliceIterator.next();
      if (isRangeRestricted(nextSlice)) {
        nextSlice = null;
        continue;
      }
      if (!isSkipped()) {
        break;
      } else {
        nextSlice = null;
      }
    }
  }

  private boolean isRangeRestricted(OverTimeComputedMeasures.Slice aSlice) {
    boolean result;

    if (manager.isUseDates()) {
      Date dateToTest = aSlice.getDate();
      Date startDate = manager.getRestrictorParameters().getStartDate();
      Date endDate = manager.getRestrictorParameters().getEndDate();
      // Both bounds are inclusive: a slice dated exactly on the start or end date is kept.
      result = (isBefore(dateToTest, startDate) || isAfter(dateToTest, endDate));
    } else {
      Integer indexToTest = aSlice.getIndex();
      Integer startIndex = manager.getRestrictorParameters().getStartIndex();
      Integer endIndex = manager.getRestrictorParameters().getEndIndex();
      // Also inclusive: with start 2 and end 5, indexes 2 through 5 pass.
      result = (indexToTest < startIndex || indexToTest > endIndex);
    }
    return result;
  }

  private boolean isBefore(Date dateToTest, Date startDate) {
    return MetaDateUtils.METADATE_COMPARATOR.compare(dateToTest, startDate) < 0;
  }

  private boolean isAfter(Date dateToTest, Date endDate) {
    return MetaDateUtils.METADATE_COMPARATOR.compare(dateToTest, endDate) > 0;
  }

  private boolean isSkipped() {
    boolean result;
    // A skip of 0 keeps every slice. A skip of 2 gives a divisor of 3, so counters 0 and 3 pass
    // while 1, 2, 4 and 5 are dropped: the first in-range slice is kept, then every third one
    // after it.
    int skipValue = manager.getRestrictorParameters().getSkip() + 1;
    result = (counter++ % skipValue != 0);
    return result;
  }
}
