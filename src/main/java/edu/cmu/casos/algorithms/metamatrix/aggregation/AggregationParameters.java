/*
 * Holds the mutable settings read by the aggregation algorithms, with these defaults: combining by
 * union, entry from the start-date meta-network, empty periods included, and properties and
 * sources kept. combineKeyframeList reads the combine method to choose union or intersect and
 * copies the properties-and-sources flag into the union parameters. The dynamic iterator reads the
 * entry method.
 */
package edu.cmu.casos.algorithms.metamatrix.aggregation;

public class AggregationParameters {
  private boolean includeEmptyPeriods = true;
  private AggregationEntryMethod entryMethod = AggregationEntryMethod.START_META_NETWORK;
  private AggregationCombineMethod combineMethod = AggregationCombineMethod.UNION;
  private boolean propertiesAndSources = true;

  public boolean isIncludeEmptyPeriods() {
    return includeEmptyPeriods;
  }

  public void setIncludeEmptyPeriods(boolean b) {
    includeEmptyPeriods = b;
  }

  public AggregationEntryMethod getEntryMethod() {
    return entryMethod;
  }

  public void setEntryMethod(AggregationEntryMethod entryMethod) {
    this.entryMethod = entryMethod;
  }
  public AggregationCombineMethod getCombineMethod() {
    return combineMethod;
  }

  public void setCombineMethod(AggregationCombineMethod combineMethod) {
    this.combineMethod = combineMethod;
  }

  public boolean isPropertiesAndSources() {
    return propertiesAndSources;
  }

  public void setPropertiesAndSources(boolean propertiesAndSources) {
    this.propertiesAndSources = propertiesAndSources;
  }
}
