/*
 * Holds one measure's float values, one per internal index, with Float.MAX_VALUE marking a missing
 * value. LargeScaleMeasureMap grows and shrinks these lists together so they stay the same length.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.interfaces.IMeasureIdentity;

import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LargeScaleMeasure
{
	public static final float MISSING_FLOAT_VALUE = Float.MAX_VALUE;

	private final IMeasureIdentity identity;
	private TFloatArrayList floatValues;

	/**
	 * Starts with size slots, each set to the missing marker.
	 */
	public LargeScaleMeasure(IMeasureIdentity identity, int size)
	{
		this.identity = identity;
		this.floatValues = new TFloatArrayList(size);
		LargeScaleUtils.addValueToAchieveSize(floatValues, size, MISSING_FLOAT_VALUE);
	}

	public LargeScaleMeasure(IMeasureIdentity identity)
	{
		this(identity, 0);
	}

	/**
	 * Copies the other measure's values under a new identity.
	 */
	public LargeScaleMeasure(LargeScaleMeasure other, IMeasureIdentity identity)
	{
		this.identity = identity;
		this.floatValues = new TFloatArrayList(other.floatValues);
	}

	public IMeasureIdentity getIdentity()
	{
		return this.identity;
	}

	public void setValue(int index, float value)
	{
		this.floatValues.set(index, value);
	}

	public float getValue(int index)
	{
		return this.floatValues.get(index);
	}

	/**
	 * Returns the value the slot held before it was cleared.
	 */
	public float clearValue(int index)
	{
		return this.floatValues.set(index, MISSING_FLOAT_VALUE);
	}

	public int size()
	{
		return this.floatValues.size();
	}

	/**
	 * With more than one value it prints an error and gives null; an empty measure also gives
	 * null, through getStringValues(0).
	 */
	public List<String> getStringValues()
	{
		if (size() > 1)
		{
			System.err.println("getStringValues() should only be called when " +
					"there is one object.");
			return null;
		}

		return getStringValues(0);
	}

	/**
	 * Returns null for an index past the end or for a missing value; otherwise returns a
	 * one-element list holding the value as text.
	 */
	public List<String> getStringValues(int index)
	{
		if (index >= size())
			return null;
		List<String> values = null;
		float value = this.floatValues.get(index);
		if (value != MISSING_FLOAT_VALUE)
		{
			values = new ArrayList<String>();
			values.add(String.valueOf(value));
		}
		return values;
	}

	public void incrementSize(int increment)
	{
		int newSize = this.size() + increment;
		LargeScaleUtils.addValueToAchieveSize(this.floatValues, newSize,
				MISSING_FLOAT_VALUE);
	}

	/**
	 * Sorts the caller's array in place before removing those positions.
	 */
	public void removeValues(int[] indices)
	{
		Arrays.sort(indices);
		LargeScaleUtils.removePositions(this.floatValues, indices);
	}

	public void trimToSize()
	{
		this.floatValues.trimToSize();
	}
}
