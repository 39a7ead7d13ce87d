package edu.cmu.casos.gui.controls.attribute;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.AlphanumStringComparator;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.set.TFloatSet;
import gnu.trove.set.hash.TFloatHashSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Utility class for get all possible or unique attribute values contained in meta-matrix nodeset
 * model.
 *
 */
public class AttributeValueExtractor {
	// Number of bins for continuous value attributes.
	private int continuousValueBinCount = 0;

	// Include/exclude an attribute value indicating category is not defined.
	private boolean includeMissingCategory = true;

	public AttributeValueExtractor() {
	}

	/**
	 * Get bin count for continuous value attributes.
	 *
	 * @return Number of bins.
	 */
	public int getContinuousValueBinCount() {
		return continuousValueBinCount;
	}

	/**
	 * Set bin count for continuous value attributes. 0 values indicate that all values should
	 * be included, instead.
	 *
	 * @param continuousValueBinCount Number of bins (0 or greater)
	 */
	public void setContinuousValueBinCount(int continuousValueBinCount) {
		this.continuousValueBinCount = continuousValueBinCount;
	}

	/**
	 * Indicates if node not in specific category is retrieved.
	 *
	 * @return true - included in list.
	 */
	public boolean isIncludeMissingCategory() {
		return includeMissingCategory;
	}

	/**
	 * Indicate of no-category or missing attribute value is added to list.
	 *
	 * @param includeMissingCategory true - node category is missing.
	 */
	public void setIncludeMissingCategory(boolean includeMissingCategory) {
		this.includeMissingCategory = includeMissingCategory;
	}

	/**
	 * Get a list of all possible attribute values for a node set. For number and string attributes,
	 * all individual values will be included in the list. For number-range attributes, a range label including
	 * starting and ending value will be included for each range specified  by {@link #setContinuousValueBinCount(int)}.
	 *
	 * @param nodeset Node set to inspect.
	 * @return List of possible attribute values.
	 */
	public List<AttributeValue> getAttributeValues(Nodeset nodeset) {
		// Values are appended per property identity, in the order getPropertyIdentities returns
		// them. Types not listed in the switch add nothing.
		final List<AttributeValue> values = new ArrayList<AttributeValue>();

		for (IPropertyIdentity identity : (Collection<IPropertyIdentity>) (Collection) nodeset.getPropertyIdentities()) {
			switch (identity.getType()) {
				case CATEGORY_NUMBER:
					getCategoricalNumberAttributes(nodeset, identity, values);
					break;
				// Text, date and URI attributes are all listed as distinct string values.
				case CATEGORY_TEXT:
					getCategoricalStringAttributes(nodeset, identity, values);
					break;
				case DATE:
					getCategoricalStringAttributes(nodeset, identity, values);
					break;
				case NUMBER:
					// NUMBER attributes are the only ones that use the bin count. A count of 0
					// gives one pass-through value instead of ranges.
					getContinuousNumberAttributes(nodeset, identity, continuousValueBinCount, values);
					break;
				case URI:
					getCategoricalStringAttributes(nodeset, identity, values);
					break;
			}
		}
		return values;
	}

	/**
	 * Get mapped list of all possible attribute values for a node set. For number and string attributes,
	 * all individual values will be included in the list. For number-range attributes, a range label including
	 * starting and ending value will be included for each range specified  by {@link #setContinuousValueBinCount(int)}.
	 *
	 * The map has the {@link IPropertyIdentity} as key and a list of possible AttributeValue instances for a property identity.
	 *
	 * @param nodeset Node set to inspect.
	 * @param binCount Bin count for continuous value attributes.
	 * @param includeNoCategory Add value indicating no category is present.
	 * @return List of possible attribute values.
	 */
	public static MapList<IPropertyIdentity, AttributeValue> getMap(Nodeset nodeset, int binCount, boolean includeNoCategory) {
		// A fresh extractor is used, so the bin count and blank setting apply only to this call.
		final AttributeValueExtractor extractor = new AttributeValueExtractor();
		extractor.setIncludeMissingCategory(includeNoCategory);
		extractor.setContinuousValueBinCount(binCount);

		// Add each expanded value for the attribute to the map.
		final MapList<IPropertyIdentity, AttributeValue> values = new MapList<IPropertyIdentity, AttributeValue>();
		for (AttributeValue value : extractor.getAttributeValues(nodeset)) {
			values.put(value.getIdentity(), value);
		}
		return values;
	}

	/**
	 * Get list of all possible attribute values for a node set. For number and string attributes,
	 * all individual values will be included in the list. For number-range attributes, a range label including
	 * starting and ending value will be included for each range specified  by {@link #setContinuousValueBinCount(int)}.
	 *
	 * The list contains AttributeValue instances for a property identity.
	 *
	 * @param nodeset Node set to inspect.
	 * @param binCount Bin count for continuous value attributes.
	 * @param includeNoCategory Add value indicating no category is present.
	 * @return List of possible attribute values.
	 */
	public static List<AttributeValue> getList(Nodeset nodeset, int binCount, boolean includeNoCategory) {
		final AttributeValueExtractor extractor = new AttributeValueExtractor();
		extractor.setIncludeMissingCategory(includeNoCategory);
		extractor.setContinuousValueBinCount(binCount);
		return extractor.getAttributeValues(nodeset);
	}

	/**
	 * A binary attribute has no blanks and exactly the values "0" and "1". It collapses to one
	 * value whose id is the bare property id and which matches "1". Otherwise a blank entry comes
	 * first when enabled, followed by the values in alphanumeric order.
	 */
	private void getCategoricalStringAttributes(Nodeset nodeset, IPropertyIdentity identity, List<AttributeValue> values) {
		final NodeStringValues nodeValues = new NodeStringValues(nodeset, identity);
		if (nodeValues.isBinaryValued()) {
			values.add(new StringAttributeValue(identity, identity.getId(), "1"));
		} else {
			if (isIncludeMissingCategory() && nodeValues.hasBlank) {
				values.add(new BlankAttributeValue(identity));
			}
			for (String value : nodeValues.values) {
				values.add(new StringAttributeValue(identity, value));
			}
		}
	}

	private void getCategoricalNumberAttributes(Nodeset nodeset, IPropertyIdentity identity, List<AttributeValue> values) {
		final NodeNumberValues nodeValues = new NodeNumberValues(nodeset, identity);
		// Same rule as for strings: numbers 0 and 1 with no blanks give one value whose id is the
		// property id and which matches 1.
		if (nodeValues.isBinaryValued()) {
			values.add(new CategoryNumberAttributeValue(identity, identity.getId(), 1));
		} else {
			if (isIncludeMissingCategory() && nodeValues.hasBlank) {
				values.add(new BlankAttributeValue(identity));
			}
			for (float value : nodeValues.values) {
				values.add(new CategoryNumberAttributeValue(identity, value));
			}
		}
	}

	// Create continuous value attributes. If bin count is 0, a ContinuousNumberAttributeValue
	// will be created that pulls the actual values from the node's data.
	private void getContinuousNumberAttributes(Nodeset nodeset, IPropertyIdentity identity, int binCount, List<AttributeValue> values) {
		// If zero, just return continuous attribute value that node will resolve to base value.
		if (binCount == 0) {
			// This returns before any node is scanned, so no blank value is added even when
			// includeMissingCategory is true.
			values.add(new ContinuousNumberAttributeValue(identity));
			return;
		}

		final NodeNumberValues nodeValues = new NodeNumberValues(nodeset, identity);

		if (isIncludeMissingCategory() && nodeValues.hasBlank) {
			values.add(new BlankAttributeValue(identity));
		}

		final IncrementalStatistics stats = new IncrementalStatistics(nodeValues.values);
		// Bins have equal width. For example, min 2, max 12 and 5 bins give a width of 2 and the
		// bins [2,4), [4,6), [6,8), [8,10), [10,12]. If every value is equal the width is 0, and
		// only the last bin, [min,min], can match.
		final double range =  (stats.getMax() - stats.getMin())/binCount;
		for (int i = 0; i < binCount; i++) {
			final double lowerBound = stats.getMin() + i*range;
			final double upperBound  = lowerBound + range;
			// Only the last bin is closed on the right, so the maximum value falls in a bin.
			values.add(new ContinuousNumberRangeAttributeValue(identity, lowerBound, upperBound, i == binCount - 1));
		}
	}

	static public class StringAttributeValue extends AttributeValue {
		private final String value;

		public StringAttributeValue(IPropertyIdentity identity, String attributeValue) {
			// The id is the property id, a dot, then the value. For example, property p with value
			// x gives "p.x".
			this(identity, identity.getId() + "." + attributeValue, attributeValue);
		}

		public StringAttributeValue(IPropertyIdentity identity, String attributeId, String attributeValue) {
			super(attributeId, identity);
			this.value = attributeValue;
		}

		public String getValue() {
			return value;
		}

		@Override
		public float valueOf(Nodeset nodeset, int index) {
			// If node ns doesn't have property, always value 0.
			LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
			// A node with no value scores 0 here. Such nodes are matched only by
			// BlankAttributeValue.
			if (property == null || !property.hasValue(index)) {
				return 0;
			}
			if (getIdentity().isSingleValued()) {
				// Matching ignores case. A multi-valued node scores 1 if any of its values
				// matches.
				return value.equalsIgnoreCase(property.getTextValue(index)) ? 1 : 0;
			}
			for (String nodeValue : (List<String>) (List) property.getTextValues(index)) {
				if (value.equalsIgnoreCase(nodeValue)) {
					return 1;
				}
			}
			return 0;
		}
	};

	static public class CategoryNumberAttributeValue extends AttributeValue {
		private final float value;

		public CategoryNumberAttributeValue(IPropertyIdentity identity, String id, float value) {
			super(id, identity);
			this.value = value;
		}

		public CategoryNumberAttributeValue(IPropertyIdentity identity, float value) {
			// The id suffix is the value formatted by CasosNumberFormat, not the raw float.
			this(identity, identity.getId() + "." + CasosNumberFormat.format(Float.valueOf(value)), value);
		}

		public float getValue() {
			return value;
		}

		@Override
		public float valueOf(Nodeset nodeset, int index) {
			// If node ns doesn't have property, always value 0.
			LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
			if (property == null || !property.hasValue(index)) {
				return 0;
			}
			if (getIdentity().isSingleValued()) {
				// Number values match when they differ by less than 1E-8.
				return  (Math.abs(property.getNumberValue(index) - value) < 1E-8) ? 1 : 0;
			}
			boolean hasValue = false;
			TFloatArrayList listValue = property.getNumberValues(index);
			// The loop stops at the first matching value.
			for (int i = 0; !hasValue && i < listValue.size(); i++) {
				hasValue = Math.abs(listValue.getQuick(i) - value) < 1E-8;
			}
			return hasValue ? 1 : 0;
		}
	};

	public static class ContinuousNumberRangeAttributeValue extends AttributeValue {
		private final double lowerBoundInclusive;
		private final double upperBound;
		private final boolean isUpperBoundInclusive;

		public ContinuousNumberRangeAttributeValue(IPropertyIdentity identity, double lowerBoundInclusive, double upperBound, boolean isUpperBound) {
			// The id uses interval notation, for example "p[2.0, 4.0)", and "p[10.0, 12.0]" for
			// the last bin.
			super(identity.getId() + "[" + lowerBoundInclusive + ", " + upperBound + (isUpperBound ? "]" : ")"), identity);
			this.lowerBoundInclusive = lowerBoundInclusive;
			this.upperBound = upperBound;
			this.isUpperBoundInclusive = isUpperBound;
		}

		public double getLowerBound() {
			return lowerBoundInclusive;
		}

		public double getUpperBound() {
			return upperBound;
		}

		@Override
		public float valueOf(Nodeset nodeset, int index) {
			// If node ns doesn't have property, always value 0.
			LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
			if (property == null || !property.hasValue(index)) {
				return 0;
			}
			boolean hasValue = false;
			if (getIdentity().isSingleValued()) {
				hasValue = testValue(property.getNumberValue(index));
			} else {
				TFloatArrayList listValue = property.getNumberValues(index);
				for (int i = 0; !hasValue && i < listValue.size(); i++) {
					hasValue = testValue(listValue.getQuick(i));
				}
			}
			return hasValue ? 1 : 0;
		}

		/**
		 * The lower bound is always inclusive. The upper bound is inclusive only for the last bin.
		 */
		private boolean testValue(float value) {
			if (value < lowerBoundInclusive) {
				return false;
			}

			// Final range, and max value?
			return isUpperBoundInclusive ? (value <= upperBound) : (value < upperBound);
		}
	};

	public static class ContinuousNumberAttributeValue extends AttributeValue {

		public ContinuousNumberAttributeValue(IPropertyIdentity identity) {
			super(identity.getId(), identity);
		}

		@Override
		public float valueOf(Nodeset nodeset, int index) {
			// If node doesn't have property, always value 0.
			LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
			if (property == null || !property.hasValue(index)) {
				return 0;
			}
			if (getIdentity().isSingleValued()) {
				// This returns the raw number rather than 0 or 1. A multi-valued node yields only
				// its first value.
				return property.getNumberValue(index);
			}
			return property.getNumberValues(index).get(0);
		}
	};

	/**
	 * Special value indicating category does not have a value.
	 */
	static public class BlankAttributeValue extends AttributeValue {

		public BlankAttributeValue(IPropertyIdentity identity) {
			super(identity.getId() + ".[blank]", identity);
		}

		@Override
		public boolean isBlank() {
			return true;
		}

		@Override
		public float valueOf(Nodeset nodeset, int index) {
			LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
			// This is the complement of the guard in the other valueOf methods: it returns 1
			// exactly when they return 0 for a missing value.
			return (property == null || !property.hasValue(index)) ? 1 : 0;
		}
	};

	static public abstract class AttributeValue implements Comparable<AttributeValue> {
		// Derived id.
		private final String id;

		private final IPropertyIdentity identity;

		/**
		 * The package-private constructor limits subclasses to this package.
		 */
		AttributeValue(String id, IPropertyIdentity identity) {
			this.id = id;
			this.identity = identity;
		}

		public String getId() {
			return id;
		}

		public boolean isBlank() {
			return false;
		}

		public IPropertyIdentity getIdentity() {
			return identity;
		}

		public abstract float valueOf(Nodeset nodeset, int index);

		/**
		 * Equality, hashing and ordering all use only the id, so values with equal ids are treated
		 * as the same entry.
		 */
		@Override
		public boolean equals(Object o) {
			return (o instanceof AttributeValue) ? id.equals(((AttributeValue) o).getId()) : false;
		}

		@Override
		public int hashCode() {
			return id.hashCode();
		}

		@Override
		public String toString() {
			return id;
		}

		@Override
		public int compareTo(AttributeValue o) {
			return id.compareTo(o.getId());
		}
	};

	// Gather string values for a node's category attribute.
	private class NodeStringValues {
		/**
		 * The TreeSet removes duplicates and keeps values in alphanumeric order.
		 */
		final Set<String> values = new TreeSet<String>(new AlphanumStringComparator());
		boolean hasBlank = false;

		NodeStringValues(Nodeset nodeset, IPropertyIdentity identity) {
			final LargeScaleProperty property = nodeset.getNodeProperty(identity.getId());
			// If the node set lacks the property entirely, the whole set counts as blank.
			if (property == null) {
				hasBlank = true;
			} else {
				for (int index = 0; index < nodeset.size(); index++) {
					if (property.hasValue(index)) {
						values.addAll(property.getStringValues(index));
					} else {
						hasBlank = true;
					}
				}
			}
		}

		boolean isBinaryValued() {
			if (hasBlank || values.size() != 2) {
				return false;
			}
			return values.contains("0") && values.contains("1");
		}
	};

	// Gather number values for a node's category attribute.
	private class NodeNumberValues {
		final float[] values;
		final boolean hasBlank;
		final boolean isBinary;

		NodeNumberValues(Nodeset nodeset, IPropertyIdentity identity) {
			// The hash set removes duplicate numbers before the values are sorted.
			final TFloatSet valueSet = new TFloatHashSet();
			boolean hasBlank = false;

			// Create a sorted array of values.
			final LargeScaleProperty p = nodeset.getNodeProperty(identity.getId());
			if (p == null) {
				hasBlank = true;
			} else {
				for (int index = 0; index < nodeset.size(); index++) {
					if (p.hasValue(index)) {
						if (identity.isSingleValued()) {
							valueSet.add(p.getNumberValue(index));
						} else {
							valueSet.addAll(p.getNumberValues(index));
						}
					} else {
						hasBlank = true;
					}
				}
			}
			values = valueSet.toArray();
			Arrays.parallelSort(values);
			this.hasBlank = hasBlank;
			// The set is binary only with no blanks and exactly the values 0 and 1.
			this.isBinary = (!hasBlank && values.length == 2) ? valueSet.contains(0) && valueSet.contains(1) : false;
		}

		boolean isBinaryValued() {
			return isBinary;
		}
	}

}
