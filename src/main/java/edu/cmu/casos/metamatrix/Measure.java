/*
 * Holds one float value for a measure identity. Measures order by identity alone, so two measures
 * with equal identities compare as equal whatever their values.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.IMeasure;
import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;

class Measure implements IMeasure {

  private final IMeasureIdentity identity;
  private float value;

  /**
   * The value starts at 0.0 until set.
   */
  public Measure(IMeasureIdentity identity) {
    this.identity = identity;
  }

  public Measure(IMeasureIdentity identity, float value) {
    this(identity);
    this.value = value;
  }

  public Measure(String id) {
    this.identity = new MeasureIdentity(id);
  }

  /**
   * Float.parseFloat throws NumberFormatException for non-numeric text and NullPointerException
   * for null.
   */
  public Measure(String id, String value) {
    this(id);
    this.value = Float.parseFloat(value);
  }

  @Override
  public IMeasureIdentity getIdentity() {
    return identity;
  }

  @Override
  public int compareTo(IMeasure o) {
    return this.getIdentity().compareTo(o.getIdentity());
  }

  public void setValue(float value) {
    this.value = value;
  }

  @Override
  public Float getValue() {
    return this.value;
  }

  @Override
  public String toString() {
    return Float.toString(value);
  }
}
