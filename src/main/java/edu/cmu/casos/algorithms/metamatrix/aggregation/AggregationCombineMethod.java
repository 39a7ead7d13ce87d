package edu.cmu.casos.algorithms.metamatrix.aggregation;

/**
 * Methods for combining {@link edu.cmu.casos.metamatrix.MetaMatrix} instances during aggregation calculations:
 *   UNION - Compute the aggregate as the union of all nodes and edges present in all instances.
 *   INTERSECT - Compute the aggregate as the intersection of all nodes and edges present in all instances.
 */
public enum AggregationCombineMethod {
  UNION("Union"),
  INTERSECT("Intersect")
  ;

  String label;
  AggregationCombineMethod(String label) {
    // The label is the text shown to users through toString. The enum name is what identifies the
    // constant in code.
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
