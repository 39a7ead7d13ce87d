/*
 * Merges a list of meta-networks into one by a chosen combine method, and defines the parameter
 * types that set up that merge. combineKeyframeList reads the combine method from a Parameters
 * object, wraps the list in a compound series, and sends it to either a union or an intersect
 * routine. Parameters holds defaults that its date-based and size-based subclasses inherit. The
 * two enums give each option a display label through toString.
 */
package edu.cmu.casos.draft.model.iterators;

import edu.cmu.casos.metamatrix.MetaDateUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixCompoundSeries;
import edu.cmu.casos.oradll.Algorithms;

import java.util.List;

public class AggregationAlgorithm 
{
	protected MetaMatrix combineKeyframeList(Parameters parameters, List<MetaMatrix> kfList) 
	{
		// Stays null when the union reports an error, or when the combine method is neither UNION
		// nor INTERSECT (for example null passed to setCombineMethod), so callers must handle a
		// null result.
		MetaMatrix	newMetaMatrix	= null;
		
		MetaMatrixCompoundSeries mmcs = new MetaMatrixCompoundSeries(kfList);
		
		if (parameters.getCombineMethod() == CombineMethod.UNION)
		{
			// Union runs with the "sum" option and returns a result object whose error flag is
			// checked before its matrix is taken.
			Algorithms.UnionResult uresult = Algorithms.computeUnion(mmcs, new Algorithms.UnionParameters("sum"), null);
			if (!uresult.isError())
				newMetaMatrix = uresult.metaMatrix;
		}
		else if (parameters.getCombineMethod() == CombineMethod.INTERSECT)
		{
			// Intersect runs with the "minimum" option and returns the matrix directly, with no
			// error flag to check here.
			newMetaMatrix = Algorithms.computeIntersect(mmcs, "minimum");
		}
		return newMetaMatrix;
	}

	
	/*************** Parameters **********************/
	public static class Parameters 
	{
		private boolean					 includeEmptyPeriods;	/* include null periods in list even when empty */
		private EntryMethod 		 	 entryMethod;			/* method for specifying the structure of the first keyframe */
		private CombineMethod 	 	 combineMethod;			/* the combine method (union or intersect) */
		
		/**
		 * Defaults: empty periods are included, the first keyframe starts from the begin-date
		 * meta-network, and lists are combined by union.
		 */
		public Parameters()
		{
			this.includeEmptyPeriods = true;	
			this.entryMethod         = EntryMethod.START_META_NETWORK;
			this.combineMethod       = CombineMethod.UNION;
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
	
	public static class DateParameters extends Parameters
	{
		
		private MetaDateUtils.DateIncrementOption aggregationOption;			/* the increment for dates */
		/**
		 * The initializer 1 is always replaced, because the only constructor assigns the argument.
		 */
		private int aggregationAmount=1;							/* the number of units of the increment */
		
		/**
		 * The implicit call to the Parameters constructor runs first, so the inherited defaults
		 * still apply.
		 */
		public DateParameters(MetaDateUtils.DateIncrementOption aggregationOption, int aggregationAmount)
		{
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
	

	public static class SizeParameters extends Parameters
	{
		private int size;

		public SizeParameters(int size) 
		{
			this.size = size;
		}
	
		public void setSize(int size) {
			this.size = size;
		}

		public int getSize() {
			return size;
		}
		
		
	}
	
	public static enum EntryMethod
	{
		EMPTY("Empty meta-network"),
		START_META_NETWORK("Begin date meta-network");
		String label;
		private EntryMethod(String label) {this.label=label;}
		public String toString() {return label; }
	}

	public static enum CombineMethod
	{
		UNION("Union"),
		INTERSECT("Intersect");
		String label;
		private CombineMethod(String label) {this.label=label;}
		/**
		 * Returns the label rather than the constant name, so UNION prints as "Union".
		 */
		public String toString() {return label; }
	}
}
