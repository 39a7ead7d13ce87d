/*
 * Models a range of float link values with optional lower and upper end points, each open or
 * closed; a null end means unbounded on that side. The panels pair an Interval with a RecodeValue
 * to form a rule. contains tests single values, and isLessThan and isDisjoint let callers check
 * that ranges do not overlap.
 */
package edu.cmu.casos.ora.gui.mainview.recode;

public class Interval {
  private IntervalEndPoint lowerbound;
  private IntervalEndPoint upperbound;

  /**
   * No bounds are set and setBounds is skipped, so both ends stay null and contains accepts every
   * value. This is the only way to get an interval unbounded on both sides.
   */
  public Interval() {
  }

  public Interval(float value) throws Exception {
    IntervalEndPoint endPoint = new IntervalEndPoint(value, false);
    setBounds(endPoint, endPoint);
  }

  public Interval(IntervalEndPoint lower, IntervalEndPoint upper) throws Exception {
    setBounds(lower, upper);
  }

  /**
   * Rejects two null ends and a lower value above the upper. Equal values are allowed only if both
   * ends are closed: [3,3] matches only 3, while [3,3) is refused.
   */
  public void setBounds(IntervalEndPoint lowerbound, IntervalEndPoint upperbound) throws Exception {
    if (lowerbound == null && upperbound == null)
      throw new Exception("Lowerbound and upperbound cannot both be null.");
    if (lowerbound != null && upperbound != null) {
      if (lowerbound.getValue() > upperbound.getValue()) {
        throw new Exception("Lowerbound value is greater than the upperbound value.");
      } else if (lowerbound.getValue() == upperbound.getValue() && (lowerbound.isOpen() || upperbound.isOpen())) {
        throw new Exception("Lowerbound value must be less than upperbound value.");
      }
    }
    this.lowerbound = lowerbound;
    this.upperbound = upperbound;
  }

  public IntervalEndPoint getLowerbound() {
    return lowerbound;
  }

  public boolean isUnboundedBelow() {
    return lowerbound == null;
  }

  public IntervalEndPoint getUpperbound() {
    return upperbound;
  }

  public boolean isUnboundedAbove() {
    return upperbound == null;
  }

  public boolean contains(float value) {
    // A null bound always passes on its side; otherwise the value must lie strictly beyond the
    // bound, or equal it with a closed end point.
    boolean aboveLower = lowerbound == null || (value > lowerbound.getValue() || (value == lowerbound.getValue() && lowerbound.isClosed()));
    if (!aboveLower) return false;
    return upperbound == null || value < upperbound.getValue() || (value == upperbound.getValue() && upperbound.isClosed());
  }

  /**
   * True when every value of this interval lies below every value of i2. For example, [1,3) and
   * [3,5] touch at 3 but only one includes it, giving true; [1,3] and [3,5] both include 3, giving
   * false.
   */
  public boolean isLessThan(Interval i2) {
    if (isUnboundedAbove() || i2.isUnboundedBelow()) return false;
    if (upperbound.getValue() < i2.lowerbound.getValue()) return true;
    if (upperbound.getValue() > i2.lowerbound.getValue()) return false;
    if (upperbound.isClosed() && i2.lowerbound.isClosed()) return false;
    return true;
  }

  public boolean isDisjoint(Interval i2) {
    return isLessThan(i2) || i2.isLessThan(this);
  }

  public boolean equals(Object o) {
    if (o instanceof Interval) {
      Interval i2 = (Interval) o;
      // End points are compared by reference, not with IntervalEndPoint.equals, so intervals built
      // from separate but equal end points are unequal.
      return lowerbound == i2.lowerbound && upperbound == i2.upperbound;
    } else {
      return false;
    }
  }
}
