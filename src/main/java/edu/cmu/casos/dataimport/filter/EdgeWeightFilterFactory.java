/*
 * Builds weight predicates: createAcceptFilter picks one comparison by criteria and returns a
 * filter that compares each incoming weight, on the left, with the threshold captured when the
 * filter was made.
 */
package edu.cmu.casos.dataimport.filter;

public class EdgeWeightFilterFactory {
  public enum Criteria {
    EQUALS, NOT_EQUALS, LESS_THAN, LESS_THAN_EQUALS, GREATER_THAN, GREATER_THAN_EQUALS;
  }

  public interface IEdgeWeightFilter {
    public boolean accept(float weight);
  }

  /**
   * Example: GREATER_THAN with 0.5 rejects 0.5 and accepts 0.6, while GREATER_THAN_EQUALS accepts
   * both. A null criteria throws from the switch.
   */
  public static IEdgeWeightFilter createAcceptFilter(Criteria criteria, final float criteriaWeight) {
    switch (criteria) {

    case EQUALS:
      return new IEdgeWeightFilter() {
        @Override
        public boolean accept(float weight) {
          return weight == criteriaWeight;
        }
      };

    case NOT_EQUALS:
      return new IEdgeWeightFilter() {
        @Override
        public boolean accept(float weight) {
          // With NaN on either side every comparison in this factory is false except this one, so
          // NOT_EQUALS alone accepts NaN weights.
          return weight != criteriaWeight;
        }
      };

    case LESS_THAN:
      return new IEdgeWeightFilter() {
        @Override
        public boolean accept(float weight) {
          return weight < criteriaWeight;
        }
      };

    case LESS_THAN_EQUALS:
      return new IEdgeWeightFilter() {
        @Override
        public boolean accept(float weight) {
          return weight <= criteriaWeight;
        }
      };

    case GREATER_THAN:
      return new IEdgeWeightFilter() {
        @Override
        public boolean accept(float weight) {
          return weight > criteriaWeight;
        }
      };

    case GREATER_THAN_EQUALS:
      return new IEdgeWeightFilter() {
        @Override
        public boolean accept(float weight) {
          return weight >= criteriaWeight;
        }
      };

    default:
      return null;
    }
  }
}
