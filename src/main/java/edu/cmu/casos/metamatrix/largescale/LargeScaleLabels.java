/*
 * Pairs two label maps, source for rows and target for columns. When unimodal, every target call
 * goes to the source map and targetMap stays uninitialized, so rows and columns count the same
 * labels. initialize must run before labels are added, because both maps start with no data type.
 */
package edu.cmu.casos.metamatrix.largescale;

public class LargeScaleLabels
{
	private final LargeScaleLabelMap sourceMap;
	private final LargeScaleLabelMap targetMap;
	private boolean unimodal;

	public LargeScaleLabels(boolean isUnimodal)
	{
		this.unimodal = isUnimodal;
		this.sourceMap = new LargeScaleLabelMap();
		this.targetMap = new LargeScaleLabelMap();
	}

	/**
	 * Clears both maps, then sets them up from the column info. A unimodal pairing needs matching
	 * data types and throws otherwise.
	 */
	public void initialize(LargeScaleColumnInfo sourceColumnInfo,
	                       LargeScaleColumnInfo targetColumnInfo, boolean isUnimodal) throws Exception
	{
		this.sourceMap.clear();
		this.targetMap.clear();

		this.unimodal = isUnimodal;

		if (this.unimodal)
		{
			if (sourceColumnInfo.dataType != targetColumnInfo.dataType)
				throw new Exception("Source and Target columns must have the same data type.");

			sourceMap.initialize(sourceColumnInfo);
		}
		else
		{
			sourceMap.initialize(sourceColumnInfo);
			targetMap.initialize(targetColumnInfo);
		}
	}

	public void addSourceLabel(Object sourceLabel)
	{
		this.sourceMap.set(sourceLabel);
	}

	public int getSourceIndex(Object sourceLabel)
	{
		return this.sourceMap.get(sourceLabel);
	}

	public void addTargetLabel(Object targetLabel)
	{
		if (unimodal)
			addSourceLabel(targetLabel);
		else
			this.targetMap.set(targetLabel);
	}

	public int getTargetIndex(Object targetLabel)
	{
		if (unimodal)
			return getSourceIndex(targetLabel);
		else
			return this.targetMap.get(targetLabel);
	}

	public int getSourceSize()
	{
		return this.sourceMap.size();
	}

	public int getTargetSize()
	{
		return this.unimodal ? getSourceSize() : this.targetMap.size();
	}

	/**
	 * Equal to either size when unimodal; otherwise the larger of the two.
	 */
	public int getUnimodalSize()
	{
		return Math.max(getSourceSize(), getTargetSize());
	}

	public int rows()
	{
		return getSourceSize();
	}

	public int cols()
	{
		return getTargetSize();
	}

	public String[] getSourceLabels()
	{
		return this.sourceMap.getIndexToLabelArray();
	}

	public String[] getTargetLabels()
	{
		return this.unimodal ? getSourceLabels() : this.targetMap.getIndexToLabelArray();
	}

	public LargeScaleLabelMap getSourceMap()
	{
		return this.sourceMap;
	}

	public LargeScaleLabelMap getTargetMap()
	{
		return this.targetMap;
	}
}
