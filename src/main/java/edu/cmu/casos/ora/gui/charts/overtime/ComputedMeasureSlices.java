/*
 * An iterable over an `OverTimeManager`'s computed measure slices; each `iterator()` call returns
 * a new `SliceIterator` on that manager.
 */
package edu.cmu.casos.ora.gui.charts.overtime;

public class ComputedMeasureSlices implements Iterable<OverTimeComputedMeasures.Slice> {
  private final OverTimeManager manager;

  ComputedMeasureSlices(OverTimeManager manager) {
    this.manager = manager;
  }

  @Override
  public SliceIterator iterator() {
    return new SliceIterator(manager);
  }
}
