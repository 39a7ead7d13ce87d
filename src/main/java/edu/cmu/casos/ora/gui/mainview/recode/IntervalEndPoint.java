/*
 * Immutable boundary of an Interval: a float value plus whether that value itself is excluded
 * (open) or included (closed).
 */
package edu.cmu.casos.ora.gui.mainview.recode;

public class IntervalEndPoint {
  private final float value;
  private final boolean open;

  public IntervalEndPoint(float value, boolean open) {
    this.value = value;
    this.open = open;
  }

  public float getValue() {
    return value;
  }

  public boolean isOpen() {
    return open;
  }

  public boolean isClosed() {
    return !isOpen();
  }

  public boolean equals(Object o) {
    if (o instanceof IntervalEndPoint) {
      IntervalEndPoint i2 = (IntervalEndPoint) o;
      // Float == means NaN never equals itself and 0.0 equals -0.0.
      return value == i2.value && open == i2.open;
    } else {
      return false;
    }
  }

}
