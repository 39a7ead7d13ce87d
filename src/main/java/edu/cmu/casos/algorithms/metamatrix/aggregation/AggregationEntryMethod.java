package edu.cmu.casos.algorithms.metamatrix.aggregation;

/**
 * Methods for computing 'entry' {@link edu.cmu.casos.metamatrix.MetaMatrix} instances during aggregation calculations:
 *   EMPTY - Entry instance is the empty meta-network
 *   START_META_NETWORK - Entry instance is the meta-network at the beginning of the aggregation period.
 */
public enum AggregationEntryMethod {
  EMPTY("Empty meta-network"),
  START_META_NETWORK("Begin date meta-network")
  ;

  String label;
  AggregationEntryMethod(String label) {
    // The label is the text shown to users through toString. The enum name stays the stable
    // identifier in code.
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
