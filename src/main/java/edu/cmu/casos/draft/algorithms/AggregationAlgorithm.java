/*
 * Holds the shared pieces of the aggregation algorithms. combineKeyframeList merges a list of
 * meta-networks into one by union or intersection. Parameters carries the common options, and
 * SizeParameters and DateParameters add the step size for aggregation by count or by date. The
 * enum labels are returned by toString for display.
 */
package edu.cmu.casos.draft.algorithms;

import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.oradll.UnionAlgorithms;

import java.util.List;

public class AggregationAlgorithm {
	/**
	 * Combines a list of metamatrices into one metamatrix according to the given parameters. This 
	 * method will union or intersect nodesets and links, depending on the combine method.<br>
	 * <br>
	 * The date is never touched.<br>
	 * <br>
	 * @param aggregateParameters parameters that define how to join the list of metamatrices.
	 * @param keyframeList is the list of metamatrices to combine.
	 * @return the combined metamatrix, or null if it could not be computed
	 */
	protected MetaMatrix combineKeyframeList(Parameters aggregateParameters, List<MetaMatrix> keyframeList) {
		MetaMatrix answer = null;
		// Wraps the list so the union and intersect routines can take it as one series.
		MetaMatrixCompoundSeries metaMatrices = new MetaMatrixCompoundSeries(keyframeList);
		if (aggregateParameters.getCombineMethod() == CombineMethod.UNION) {
			UnionAlgorithms.UnionParameters unionParameters = new UnionAlgorithms.UnionParameters();
			unionParameters.propertiesAndSources = aggregateParameters.isPropertiesAndSources();
			UnionAlgorithms.UnionResult unionResult = UnionAlgorithms.computeUnion(metaMatrices, unionParameters, null);
			// If the union reports an error, answer stays null.
			if (!unionResult.isError()) {
				answer = unionResult.metaMatrix;
			}
		} else if (aggregateParameters.getCombineMethod() == CombineMethod.INTERSECT) {
			// Intersection uses the minimum link value. A combine method other than UNION or
			// INTERSECT leaves the result null.
			answer = Algorithms.computeIntersect(metaMatrices, "minimum");
		}
		return answer;
	}
	
	public static class Parameters {
		/**
		 * The defaults are: include empty periods, start from the begin-date meta-network, union,
		 * and keep properties and sources.
		 */
		private boolean includeEmptyPeriods = true;
		private EntryMethod entryMethod = EntryMethod.START_META_NETWORK;
		private CombineMethod combineMethod = CombineMethod.UNION;
		private boolean propertiesAndSources = true; // by default, include properties and sources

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
		
		public boolean isPropertiesAndSources() {
			return propertiesAndSources;
		}

		public void setPropertiesAndSources(boolean propertiesAndSources) {
			this.propertiesAndSources = propertiesAndSources;
		}

	}

	public static class SizeParameters extends Parameters {
		private int size;
		
		public SizeParameters(int size) {
			this.size = size;
		}

		public void setSize(int size) {
			this.size = size;
		}
		
		public int getSize() {
			return size;
		}
	}

	public static class DateParameters extends Parameters {
		/**
		 * Together with aggregationAmount, this sets how far each interval advances, as passed to
		 * the date increment.
		 */
		private MetaDateUtils.DateIncrementOption aggregationOption;
		/**
		 * The constructor always overwrites this default of 1.
		 */
		private int aggregationAmount = 1;
		
		public DateParameters(MetaDateUtils.DateIncrementOption aggregationOption, int aggregationAmount) {
			this.aggregationOption = aggregationOption;
			this.aggregationAmount = aggregationAmount;
		}
		
		public MetaDateUtils.DateIncrementOption getAggregationOption() {
			return aggregationOption;
		}
		
		public void setAggregationOption(MetaDateUtils.DateIncrementOption aggregationOption) {
			this.aggregationOption = aggregationOption;
		}
		
		public int getAggregationAmount() {
			return aggregationAmount;
		}
		
		public void setAggregationAmount(int aggregationAmount) {
			this.aggregationAmount = aggregationAmount;
		}
	}
	
	public enum EntryMethod {
		EMPTY("Empty meta-network"),
		START_META_NETWORK("Begin date meta-network");
		
		/**
		 * Display text returned by toString.
		 */
		String label;
		
		private EntryMethod(String label) {
			this.label = label;
		}
		
		public String toString() {
			return label;
		}
	}	

	public enum CombineMethod {
		UNION("Union"),
		INTERSECT("Intersect");

		String label;
		
		private CombineMethod(String label) {
			this.label = label;
		}
		
		public String toString() {
			return label;
		}
	}
}
