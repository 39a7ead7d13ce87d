/*
 * Holds the shared settings and the merge step for algorithms that collapse several meta-network
 * time steps into one. combineKeyframeList wraps the given list in a compound series. By the
 * combine method in Parameters it either asks the native Algorithms library for a union with the
 * "sum" option or an intersection with the "minimum" option. DateParameters and SizeParameters
 * extend the common settings with how each aggregation period is defined. The two enums carry
 * display labels that their toString returns.
 */
package edu.cmu.casos.draft.algorithms;

import edu.cmu.casos.draft.model.DynamicMetaMatrixFactory;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.oradll.Algorithms;

import java.util.List;

public class AggregationAlgorithm {

  /**
   * Returns null if the combine method is null or matches neither branch, or if the union reports
   * an error; callers must therefore handle a null meta-network.
   */
  protected MetaMatrix combineKeyframeList(final Parameters parameters,
          final List<MetaMatrix> timeStepList) {
    MetaMatrix result = null;
    MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(timeStepList);

    if (parameters.getCombineMethod() == CombineMethod.UNION) {
      Algorithms.UnionResult unionResult = edu.cmu.casos.oradll.Algorithms.computeUnion(series,
              new edu.cmu.casos.oradll.Algorithms.UnionParameters("sum"), null);
      // An error result is discarded without its details, so the only sign of failure is the null
      // return.
      if (!unionResult.isError()) {
        result = unionResult.metaMatrix;
      }
    } else if (parameters.getCombineMethod() == CombineMethod.INTERSECT) {
      result = Algorithms.computeIntersect(series, "minimum");
    }
    return result;
  }

  public static class Parameters {

    /**
     * Defaults: empty periods are included, each period starts from the begin-date meta-network,
     * and time steps are merged by union.
     */
    private boolean includeEmptyPeriods = true;
    private EntryMethod entryMethod = EntryMethod.START_META_NETWORK;
    private CombineMethod combineMethod = CombineMethod.UNION;

    public Parameters() {
    }

    public boolean isIncludeEmptyPeriods() {
      return includeEmptyPeriods;
    }

    public void setIncludeEmptyPeriods(boolean includeEmptyPeriods) {
      this.includeEmptyPeriods = includeEmptyPeriods;
    }

    public EntryMethod getEntryMethod() {
      return entryMethod;
    }

    public void setEntryMethod(EntryMethod entryMethod) {
      this.entryMethod = entryMethod;
    }

    public CombineMethod getCombineMethod() {
      return combineMethod;
    }

    public void setCombineMethod(CombineMethod combineMethod) {
      this.combineMethod = combineMethod;
    }
  }

  public static class DateParameters extends Parameters {

    private DynamicMetaMatrixFactory.DateIncrementOption aggregationOption;
    /**
     * The default of 1 is always replaced by the constructor argument; it matters only as
     * documentation of the usual step.
     */
    private int aggregationAmount = 1;

    public DateParameters(DynamicMetaMatrixFactory.DateIncrementOption aggregationOption, int aggregationAmount) {
      this.aggregationOption = aggregationOption;
      this.aggregationAmount = aggregationAmount;
    }

    public DynamicMetaMatrixFactory.DateIncrementOption getAggregationOption() {
      return aggregationOption;
    }

    public void setAggregationOption(DynamicMetaMatrixFactory.DateIncrementOption aggregationOption) {
      this.aggregationOption = aggregationOption;
    }

    public int getAggregationAmount() {
      return aggregationAmount;
    }

    public void setAggregationAmount(int aggregationAmount) {
      this.aggregationAmount = aggregationAmount;
    }
  }

  public static class SizeParameters extends Parameters {

    private int size;

    public SizeParameters(int size) {
      super();
      this.size = size;
    }

    public void setSize(int size) {
      this.size = size;
    }

    public int getSize() {
      return size;
    }
  }

  /**
   * Combine methods for KeyFrame
   */
  public static enum CombineMethod {
    UNION("Union"),
    INTERSECT("Intersect");
    /**
     * This label is what toString returns, so lists and combo boxes show "Union" or "Intersect"
     * rather than the constant name.
     */
    String label;

    CombineMethod(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  };

  /**
   * Enumeration of meta-network entry methods.
   */
  public static enum EntryMethod {
    EMPTY("Empty meta-network"),
    START_META_NETWORK("Begin date meta-network");
    String label;

    EntryMethod(String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  };
}
