/*
 * Stores one property's values over a run of positions, such as one per node, in at most one of
 * four backing lists, chosen at construction from the identity's type and single-valued flag.
 * Numeric types use float storage, and text, category text, URI and date use string storage.
 * Missing entries are MISSING_FLOAT_VALUE for numbers or null otherwise. The typed accessors
 * assume the caller picks the form that matches the storage. clone reads the values into a
 * property with another identity, converting between number and text and between single and multi
 * forms.
 */
package edu.cmu.casos.metamatrix.largescale;

import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import gnu.trove.iterator.TFloatIterator;
import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.List;

/**
 * A data storage class for a list of values for a particular property, like "AGE" or "GENDER". Each structure will contain
 * the same number of elements. A node without a value for a particular
 * property is allowed; missing numbers are stored as MISSING_FLOAT_VALUE and missing text as null.
 *
 * @see LargeScaleGraph
 *
 */
public class LargeScaleProperty {
	//===== STATIC =====
	public static final List<String> EMPTY_STRING_LIST = new ArrayList<String>();
	/**
	 * Float.MAX_VALUE marks an absent number, so a real value equal to it is treated as missing
	 * everywhere.
	 */
	public static final float MISSING_FLOAT_VALUE = Float.MAX_VALUE;

	//===== DATA ======
	private final IPropertyIdentity identity;
	/**
	 * Only createDataStorage assigns these four lists, and it sets at most one; many methods
	 * choose their branch by testing them in this order.
	 */
	private TFloatArrayList floatValues;
	/**
	 * Each slot holds its own list, or null when that position has no values.
	 */
	private ArrayList<TFloatArrayList> floatArrayValues;
	private ArrayList<String> stringValues;
	private ArrayList<ArrayList<String>> stringArrayValues;


	//===== LIFECYLE =====
	public LargeScaleProperty(IPropertyIdentity identity, int size) {
		this.identity = identity;
		// All size positions start out as missing.
		createDataStorage(identity, size);
	}

	public LargeScaleProperty(IPropertyIdentity identity) {
		// Starts with zero positions; incrementSize must grow it before any index is used.
		this(identity, 0);
	}


	//===== API =====
	public IPropertyIdentity getIdentity() {  return identity;  }

	/** Convert to a new data type and copy the information present over safely */
	public LargeScaleProperty clone(IPropertyIdentity identity) {
		// The result has this property's size and starts all missing, and only present source
		// values are written over it. For example, single-valued number 3.0 cloned to
		// single-valued text becomes "3.0", and multi-valued text ["7","x"] cloned to multi-valued
		// numbers keeps only 7.0.
		final LargeScaleProperty result = new LargeScaleProperty(identity, size());
		if (floatValues!=null) convertFloatValues(floatValues, result);
		else if (floatArrayValues!=null) convertFloatValuesArray(floatArrayValues, result);
		else if (stringValues!=null) convertStringValues(stringValues, result);
		else if (stringArrayValues!=null) convertStringValuesArray(stringArrayValues, result);
		return result;
	}


	/**  @return the size of this vector   */
	public int size() {
		if (floatValues!=null) return floatValues.size();
		else if (floatArrayValues!=null) return floatArrayValues.size();
		else if (stringValues!=null) return stringValues.size();
		else if (stringArrayValues!=null) return stringArrayValues.size();
		// No storage exists, which happens when the identity type matched none of the
		// createDataStorage cases.
		return -1;
	}

	public boolean hasValue(int index)	{
		if (floatValues!=null) {
			return floatValues.get(index) != LargeScaleProperty.MISSING_FLOAT_VALUE;
		} else if (floatArrayValues!=null) {
			final TFloatArrayList values = floatArrayValues.get(index);
			// A cleared but non-null list counts as having no value.
			return values!=null && values.size()>0;
		} else if (stringValues!=null) {
			return stringValues.get(index)!=null;
		} else if (stringArrayValues!=null) {
			final List<String> values = stringArrayValues.get(index);
			return values!=null && values.size()>0;
		} else {
			return false;
		}
	}

	private void addString(List<String> list, float value) {
		// Whole numbers are written without a decimal part, so 4.0 gives "4" and 4.5 gives "4.5".
		if (value==(int)value) list.add(Integer.toString((int) value));
		else list.add(Float.toString(value));
	}

	public List<String> getStringValues(int index) {
		// Present values come back in a new list; otherwise the caller gets EMPTY_STRING_LIST, a
		// single instance shared by every property.
		List<String> result = EMPTY_STRING_LIST;

		final boolean isSingleValued = identity.isSingleValued();
		switch (identity.getType()) {

			case NUMBER:
			case CATEGORY_NUMBER:
				if (isSingleValued) {
					final float value = floatValues.get(index);
					if (value!=LargeScaleProperty.MISSING_FLOAT_VALUE) {
						result = new ArrayList<String>();
						addString(result, value);
					}
				} else {
					// A null list means no values, but an empty non-null list yields a new empty
					// result rather than the shared one.
					final TFloatArrayList values = floatArrayValues.get(index);
					if (values!=null) {
						result = new ArrayList<String>();
						for (int i=0; i<values.size(); i++) {
							addString(result, values.get(i));
						}
					}
				}
				break;

			case CATEGORY_TEXT:
			case TEXT:
			case URI:
			case DATE:
				if (isSingleValued) {
					final String value = stringValues.get(index);
					if (value!=null) {
						result = new ArrayList<String>();
						result.add(value);
					}
				} else {
					final List<String> values = stringArrayValues.get(index);
					if (values!=null) {
						result = new ArrayList<String>();
						result.addAll(values);
					}
				}
				break;
		}

		//Safety check
		if (result==null) result = EMPTY_STRING_LIST;

		return result;
	}

	void incrementSize(int increment) {
		// Zero or negative increments leave the size unchanged.
		if (increment<=0) return;

		final int newSize = size() + increment;
		// Reserves about 20% headroom; for newSize 100 the capacity is 120, and Math.max keeps it
		// at least newSize when rounding would fall below.
		final int reserveSpace = Math.max(newSize, (int) (1.2*(float)newSize));
		if (floatValues != null) floatValues.ensureCapacity(reserveSpace);
		else if (floatArrayValues != null) floatArrayValues.ensureCapacity(reserveSpace);
		else if (stringValues != null) stringValues.ensureCapacity(reserveSpace);
		else if (stringArrayValues != null) stringArrayValues.ensureCapacity(reserveSpace);

		//Set new values to the missing value
		addEmptyValuesToAchieveSize(newSize);
	}

	private void addEmptyValuesToAchieveSize(int newSize) {
		// Passes the active list, the target size and the matching missing marker to
		// LargeScaleUtils.
		if (floatValues != null) LargeScaleUtils.addValueToAchieveSize(floatValues, newSize, LargeScaleProperty.MISSING_FLOAT_VALUE);
		else if (floatArrayValues != null) LargeScaleUtils.addNullToAchieveSize(floatArrayValues, newSize);
		else if (stringValues != null) LargeScaleUtils.addNullToAchieveSize(stringValues, newSize);
		else if (stringArrayValues != null) LargeScaleUtils.addNullToAchieveSize(stringArrayValues, newSize);
	}

	/**
	 * When called with the same ascending positions removed from the owning structure, this keeps
	 * the vector aligned with it.
	 */
	public void removeIndices(int[] removedNodeIndices) {
		//Shift over to compact the list
		final boolean isSingleValued = identity.isSingleValued();
		switch (identity.getType()) {

			case NUMBER:
			case CATEGORY_NUMBER:
				if (isSingleValued) {
					LargeScaleUtils.removePositions(floatValues, removedNodeIndices);
				} else {
					LargeScaleUtils.removePositions(floatArrayValues, removedNodeIndices);
				}
				break;
			case CATEGORY_TEXT:
			case TEXT:
			case URI:
			case DATE:
				if (isSingleValued) {
					LargeScaleUtils.removePositions(stringValues, removedNodeIndices);
				} else {
					LargeScaleUtils.removePositions(stringArrayValues, removedNodeIndices);
				}

		}
	}


	/**
	 * Single values become missing, while multi-valued lists are emptied but kept, and hasValue
	 * then reports no value.
	 */
	public void clearValues(int index) {
		final boolean isSingleValued = identity.isSingleValued();
		switch (identity.getType()) {

			case NUMBER:
			case CATEGORY_NUMBER:
				if (isSingleValued) {
					floatValues.set(index, LargeScaleProperty.MISSING_FLOAT_VALUE);
				} else {
					final TFloatArrayList values = floatArrayValues.get(index);
					if (values!=null) values.clear();
				}
				break;

			case CATEGORY_TEXT:
			case TEXT:
			case URI:
			case DATE:
				if (isSingleValued) {
					stringValues.set(index, null);
				} else {
					final List<String> values = stringArrayValues.get(index);
					if (values!=null) values.clear();
				}
				break;
		}
	}

	public void addValue(int row, String value) {
		switch (this.getIdentity().getType()) {

			case NUMBER:
			case CATEGORY_NUMBER:
				// A string that cannot be parsed becomes MISSING_FLOAT_VALUE, which addNumberValue
				// ignores, so the row is left unchanged.
				final float numberValue = asFloat(value);
				addNumberValue(row, numberValue);
				break;

			case CATEGORY_TEXT:
			case TEXT:
			case URI:
				addTextValue(row, value);
				break;

			case DATE:
				addDateValue(row, value);

		}
	}

	/**
	 * A single value is cleared only when it matches: numbers by exact float equality, text
	 * ignoring case. Multi-valued text removal goes through List.remove, which uses equals and is
	 * case-sensitive.
	 */
	public void removeValue(int index, String value) {
		final boolean isSingleValued = identity.isSingleValued();

		switch (identity.getType()) {

			case NUMBER:
			case CATEGORY_NUMBER:
				final float numberValue = asFloat(value);
				if (isSingleValued) {
					if (floatValues.get(index)==numberValue)
						floatValues.setQuick(index, LargeScaleProperty.MISSING_FLOAT_VALUE);
				} else {
					final TFloatArrayList values = floatArrayValues.get(index);
					if (values!=null) values.remove(numberValue);
				}
				break;

			case CATEGORY_TEXT:
			case TEXT:
			case URI:
			case DATE:
				if (isSingleValued) {
					if (stringValues.get(index)!=null && stringValues.get(index).equalsIgnoreCase(value))
						stringValues.set(index, null);
				} else {
					final List<String> values = stringArrayValues.get(index);
					if (values!=null) values.remove(value);
				}
				break;
		}
	}

	/** Creates an empty space for data */
	private void createDataStorage(IPropertyIdentity identity, int size) {
		final boolean isSingleValued = identity.isSingleValued();
		// The identity decides which single list is created; a type outside these cases leaves all
		// four null.
		switch (identity.getType()) {

			case NUMBER:
			case CATEGORY_NUMBER:
				if (isSingleValued) {
					floatValues = new TFloatArrayList(size);
				} else {
					//TODO: Make this more efficient
					floatArrayValues = new ArrayList<TFloatArrayList>(size);
				}
				break;

			case CATEGORY_TEXT:
			case TEXT:
			case URI:
			case DATE:
				if (isSingleValued) {
					stringValues = new ArrayList<String>(size);
				} else {
					//TODO: Make this more efficient
					stringArrayValues = new ArrayList<ArrayList<String>>(size);
				}
				break;
		}

		//Set the initial values as missing
		addEmptyValuesToAchieveSize(size);
	}

	/*
	 * Get the underlying data. Be careful to only use for memory sensitive operations
	 */
	public Object getValues() {
		// Returns the backing list itself, so edits made through it skip the missing-value
		// handling of the other methods.
		if (floatValues != null) return floatValues;
		else if (floatArrayValues != null) return floatArrayValues;
		else if (stringValues != null) return stringValues;
		else if (stringArrayValues != null) return stringArrayValues;
		else return null;
	}

	/***** Data Accessors for Property Vectors *****/
	public void setNumberValue(int index, float value) {	floatValues.set(index, value);	}
	public float getNumberValue(int index) {	return floatValues.get(index);	}
	/**
	 * Returns the slot's own list or null, not a copy.
	 */
	public TFloatArrayList getNumberValues(int index) {	return floatArrayValues.get(index);	}

	public void setTextValue(int index, String value) {	stringValues.set(index, value);	}
	public String getTextValue(int index) {	return stringValues.get(index);	}
	public List<String> getTextValues(int index) {
		// Returns the stored list itself or null, whereas getStringValues builds a new list.
		return stringArrayValues.get(index);
	}

	public void setDateValue(int index, String value) {
		setTextValue(index, value);
	}
	public String getDateValue(int index) {	return getTextValue(index);	}
	/**
	 * Unlike getDateValue, this goes through getStringValues, so it never returns null.
	 */
	public List<String> getDateValues(int index) {	return getStringValues(index);	}

	public void addNumberValue(int index, float value) {
		// Missing markers are dropped, so this cannot clear a row. Multi-valued rows create their
		// list on demand and skip duplicates, so adding 2.0 twice stores it once.
		if (value==LargeScaleProperty.MISSING_FLOAT_VALUE) return;

		if (identity.isSingleValued()) {
			setNumberValue(index, value);

		} else {
			TFloatArrayList values = floatArrayValues.get(index);
			if (values==null){
				values = new TFloatArrayList(1);
				floatArrayValues.set(index, values);
			}
			if (!values.contains(value)) values.add(value);
		}
	}

	public void addTextValue(int index, String value) {
		//Cleanup input
		if (value!=null && value.trim().isEmpty()) value=null;

		if (identity.isSingleValued()) {
			setTextValue(index, value);

		} else {
			if (value==null) return; //Can't put nulls into string arrays
			ArrayList<String> values = stringArrayValues.get(index);
			if (values==null) {
				values = new ArrayList<String>(1);
				stringArrayValues.set(index, values);
			}
			// Duplicates are found with exact, case-sensitive matching.
			if (!values.contains(value)) values.add(value);
		}
	}

	public void addDateValue(int index, String value) {
		//NOTE: Make this date if necessary
		addTextValue(index, value);
	}

	/**
	 * Any parse failure, including null input, returns MISSING_FLOAT_VALUE instead of throwing.
	 */
	private static float asFloat(String value) {
		float numberValue = LargeScaleProperty.MISSING_FLOAT_VALUE;
		try {
			numberValue = Float.valueOf(value);
		} catch	(Exception ex) {
			//Ignore a non-number
		}
		return numberValue;
	}

	//===== HELPER FUNCTIONS =====
	private static void convertFloatValues(TFloatArrayList sourceValues, LargeScaleProperty clonedProperty) {
		// Only present values are written. Text uses Float.toString, so 4 becomes "4.0" here,
		// while getStringValues would show "4".
		assert(clonedProperty.size()==sourceValues.size());
		for (int i=0; i<clonedProperty.size(); i++) {
			final float value = sourceValues.get(i);
			if (value==LargeScaleProperty.MISSING_FLOAT_VALUE) continue; //Skip missing values
			if (clonedProperty.floatValues != null) clonedProperty.floatValues.set(i, value);
			else if (clonedProperty.floatArrayValues != null) {
				TFloatArrayList toAdd = new TFloatArrayList(1); toAdd.add(value);
				clonedProperty.floatArrayValues.set(i, toAdd);
			} else if (clonedProperty.stringValues != null) {
				clonedProperty.stringValues.set(i, Float.toString(value));
			} else if (clonedProperty.stringArrayValues != null) {
				final ArrayList<String> toAdd = new ArrayList<String>(1);
				toAdd.add(Float.toString(value));
				clonedProperty.stringArrayValues.set(i, toAdd);
			}
		}
	}

	/**
	 * We try to keep the semantics the same from when the data is original string. Method assumes both arrays are the same size.
	 *
	 * @param sourceValues
	 * @param clonedProperty
	 */
	private static void convertStringValues(List<String> sourceValues, LargeScaleProperty clonedProperty) {
		//Basically keep the same semantic type as much as possible
		for (int i=0; i<clonedProperty.size(); i++) {
			final String value = sourceValues.get(i);
			if (value==null) continue; //Skip missing values
			// A non-numeric string becomes the missing marker here rather than being skipped,
			// which has the same effect because the slot started missing.
			if (clonedProperty.floatValues != null) clonedProperty.floatValues.set(i, asFloat(value));
			else if (clonedProperty.floatArrayValues != null) {
				final float numberValue = asFloat(value);
				if (numberValue==LargeScaleProperty.MISSING_FLOAT_VALUE) continue; //Skip non-numbers
				TFloatArrayList toAdd = new TFloatArrayList(1); toAdd.add(numberValue);
				clonedProperty.floatArrayValues.set(i, toAdd);
			} else if (clonedProperty.stringValues != null) {
				clonedProperty.stringValues.set(i, value);
			} else if (clonedProperty.stringArrayValues != null) {
				final ArrayList<String> toAdd = new ArrayList<String>(1);
				toAdd.add(value);
				clonedProperty.stringArrayValues.set(i, toAdd);
			}
		}
	}

	/**
	 * Going from many values to one keeps only the first element; for example, [5, 9] cloned to
	 * single-valued text gives "5.0".
	 */
	private static void convertFloatValuesArray(ArrayList<TFloatArrayList> source, LargeScaleProperty clone) {
		for (int i=0; i<clone.size(); i++) {
			final TFloatArrayList values = source.get(i);
			if (values==null || values.isEmpty()) continue;
			if (clone.floatValues != null) clone.floatValues.set(i, values.get(0));
			else if (clone.floatArrayValues != null) clone.floatArrayValues.set(i, new TFloatArrayList(values));
			else if (clone.stringValues != null) clone.stringValues.set(i, Float.toString(values.get(0)));
			else if (clone.stringArrayValues != null) {
				final ArrayList<String> toAdd = new ArrayList<String>(values.size());
				for (TFloatIterator itr = values.iterator(); itr.hasNext(); ) toAdd.add(Float.toString(itr.next()));
				clone.stringArrayValues.set(i, toAdd);
			}
		}
	}

	private static void convertStringValuesArray(ArrayList<ArrayList<String>> source, LargeScaleProperty clone) {
		for (int i=0; i<clone.size(); i++) {
			final List<String> values = source.get(i);
			if (values==null || values.isEmpty()) continue;
			if (clone.floatValues != null) clone.floatValues.set(i, asFloat(values.get(0)));
			else if (clone.floatArrayValues != null) {
				final TFloatArrayList toAdd = new TFloatArrayList();
				for (String value: values) {
					float numberValue = asFloat(value);
					if (numberValue==LargeScaleProperty.MISSING_FLOAT_VALUE) continue;
					toAdd.add(numberValue);
				}
				// Non-numeric strings are dropped, and if none parse the slot stays null rather
				// than holding an empty list.
				clone.floatArrayValues.set(i, toAdd.size()>0?toAdd:null);
			} else if (clone.stringValues != null) clone.stringValues.set(i, values.get(0));
			else if (clone.stringArrayValues != null) {
				clone.stringArrayValues.set(i, new ArrayList<String>(values));
			}
		}
	}


	/**
	 * Returns false without any change when the array length differs from size(). Single-valued
	 * text is stored as given, blanks included, while multi-valued rows are rebuilt through
	 * addTextValue, which drops blanks.
	 */
	public boolean setTextValues(String[] textArray) {
		if (textArray.length != size()) return false;
		if (stringValues!=null) {
			for (int i=0; i<size(); i++) stringValues.set(i, textArray[i]);
		} else if (stringArrayValues!=null) {
			for (int i=0; i<size(); i++) {
				clearValues(i);
				addTextValue(i, textArray[i]);
			}
		}
		return true;
	}

	/**
	 * Single-valued floats are written directly, the marker included. Multi-valued rows are
	 * cleared and then refilled with one value each, which skips MISSING_FLOAT_VALUE.
	 */
	public boolean setNumberValues(float[] values) {
		if (values.length != size()) return false;
		if (floatValues!=null) {
			for (int i=0; i<size(); i++) floatValues.set(i, values[i]);
		} else if (floatArrayValues!=null) {
			for (int i=0; i<size(); i++) {
				clearValues(i);
				addNumberValue(i, values[i]);
			}
		}
		return true;
	}

	/** Scan over the values in the array and apply them to the client interface method */
	public void forEachValue(IForEachValue client) {
		if (floatValues!=null) {
			for (int i=0;i<size(); i++) {
				if (floatValues.get(i)!=LargeScaleProperty.MISSING_FLOAT_VALUE) {
					client.numberValue(i, floatValues.get(i));
				}
			}
		}

		if (floatArrayValues!=null) {
			for (int i=0; i<size(); i++) {
				final TFloatArrayList clientValues = floatArrayValues.get(i);
				if (clientValues!=null) {
					for (int j=0; j<clientValues.size(); j++) client.numberValue(i, clientValues.getQuick(j));
				}
			}
		}

		if (stringValues!=null) {
			for (int i=0; i<size(); i++) {
				String value = stringValues.get(i);
				if (value!=null && !value.isEmpty()) {
					client.stringValue(i, value);
				}
			}
		}

		if (stringArrayValues!=null) {
			for (int i=0; i<size(); i++) {
				final List<String> clientValues = stringArrayValues.get(i);
				if (clientValues!=null) {
					for (String clientValue : clientValues) {
						client.stringValue(i, clientValue);
					}
				}
			}
		}
	}

	/**
	 * Receives each present value with its position: numeric storage calls numberValue and text
	 * storage calls stringValue.
	 */
	public static interface IForEachValue {
		void stringValue(int index, String value);
		void numberValue(int index, float floatValue);
	}

	/**
	 * Releases the spare capacity left by incrementSize. For multi-valued storage, each row's
	 * inner list is trimmed and the outer list is left as it is.
	 */
	public void trimToSize() {
		if (floatValues!=null) {
			floatValues.trimToSize();
		} else if (floatArrayValues!=null) {
			for (int i=0; i<floatArrayValues.size(); i++) {
				final TFloatArrayList values = floatArrayValues.get(i);
				if (values!=null) values.trimToSize();
			}
		} else if (stringValues!=null) {
			stringValues.trimToSize();
		} else if (stringArrayValues!=null) {
			for (int i=0; i<size(); i++) {
				final ArrayList<String> values = stringArrayValues.get(i);
				if (values!=null) values.trimToSize();
			}
		}
	}
}
