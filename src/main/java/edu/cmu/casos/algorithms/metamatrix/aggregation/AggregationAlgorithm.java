package edu.cmu.casos.algorithms.metamatrix.aggregation;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.UnionAlgorithms;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Helper class for algorithms on {@link IMetaMatrixSeries}s.
 */
public abstract class AggregationAlgorithm implements IMetaMatrixSeries {
  // non-null message if there was an error
  protected String errorMessage;

  public boolean isErrorMessage() {
    return StringUtils.isNotEmpty(errorMessage);
  }

  protected void clearError() {
    errorMessage = null;
  }

  protected void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }
  public String getErrorMessage() {
    return errorMessage;
  }

  /**
   * Combine a list of {@link MetaMatrix} instances into a single instance using either union or intersect.
   * The resulting {@link MetaMatrix} label and date are determined by the {@link AggregationAlgorithm} subclass.
   */
  protected MetaMatrix combineKeyframeList(AggregationParameters parameters, List<MetaMatrix> list) {
    // result of aggregation.
    MetaMatrix result = null;

    // wrap the list as a compound series so we can reuse algorithms.
    MetaMatrixCompoundSeries series = new MetaMatrixCompoundSeries(list);

    // Any other combine method, including null, leaves the result null without setting an error
    // message.
    if (parameters.getCombineMethod() == AggregationCombineMethod.UNION) {
      UnionAlgorithms.UnionParameters unionParameters = new UnionAlgorithms.UnionParameters();
      unionParameters.propertiesAndSources = parameters.isPropertiesAndSources();
      UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(series, unionParameters, null);
      if (!unionResult.isError()) {
        result = unionResult.metaMatrix;
      } else {
        // After a failure the error message is kept, and later successful calls do not clear it,
        // so callers must reset it with clearError.
        setErrorMessage(unionResult.errorMessage);
        result = null;
      }
    } else if (parameters.getCombineMethod() == AggregationCombineMethod.INTERSECT) {
      // A null result is the only failure signal from the intersection, so it is reported here as
      // an error.
      result = Algorithms.computeIntersect(series, "minimum");
      if (result == null) {
        setErrorMessage("Could not compute intersection of the meta-networks.");
      }
    }
    return result;
  }
 }
