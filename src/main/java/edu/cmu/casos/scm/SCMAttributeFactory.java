/*
 * Turns each property of a nodeset into attributes that score single nodes, either as 0/1
 * indicators or as raw numbers. getAttributes dispatches on each property identity's type to one
 * of three builders, which first scan every node with NodeNumberValues or NodeStringValues to
 * collect the distinct values and whether any node is blank, then emit one attribute per category,
 * per bin, or a single raw-number attribute. Each attribute keeps only its property identity and
 * its match rule, and reads the nodeset again in valueOf to score one node index. The static
 * helpers build a fresh factory per call and return the attributes as a list, grouped by identity,
 * or as matching extracted values.
 */
package edu.cmu.casos.scm;

import edu.cmu.casos.gui.CasosNumberFormat;
import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor;
import edu.cmu.casos.gui.controls.attribute.AttributeValueExtractor.AttributeValue;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.MapList;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;

import gnu.trove.list.array.TFloatArrayList;
import gnu.trove.procedure.TFloatProcedure;
import gnu.trove.set.TFloatSet;
import gnu.trove.set.hash.TFloatHashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SCMAttributeFactory {

    @SuppressWarnings("unchecked")
    public List<SCMAttribute> getAttributes(final Nodeset nodeset, final int binCount) {
        List<SCMAttribute> attributes = new ArrayList<SCMAttribute>();
        // The double cast only relabels the element type of the returned collection; no element is
        // checked or converted.
        for ( IPropertyIdentity identity : (Collection<IPropertyIdentity>) (Collection) nodeset.getPropertyIdentities() ) {
            switch ( identity.getType() ) {

                // categorical and numeric values get translated to 0/1 only
                case CATEGORY_NUMBER:
                    addCategoricalNumberAttributes(nodeset, identity, attributes);
                    break;
                case CATEGORY_TEXT:
                    addCategoricalStringAttributes(nodeset, identity, attributes);
                    break;
                // Dates and URIs take the same text-category path as CATEGORY_TEXT, so each
                // distinct string becomes its own indicator unless the values are exactly "0" and
                // "1".
                case DATE:
                    addCategoricalStringAttributes(nodeset, identity, attributes);
                    break;
                case URI:
                    addCategoricalStringAttributes(nodeset, identity, attributes);
                    break;

                // Plain numbers are binned into equal-width ranges, or kept raw when binCount is
                // 0.
                case NUMBER:
                    addContinuousNumberAttributes(nodeset, identity, binCount, attributes);
                    break;

                // otherwise, ignored
                default:
                    break;
            }
        }
        return attributes;
    }

    /**
     * Gives a single attribute for a text property whose values are exactly "0" and "1" with no
     * blank node; otherwise a blank indicator, if any node lacks a value, followed by one
     * indicator per distinct value. For example values red and Blue on property p, with one blank
     * node, give ids p.[blank], p.Blue and p.red, since Blue sorts before red ignoring case.
     */
    private void addCategoricalStringAttributes(Nodeset nodeset, IPropertyIdentity identity, List<SCMAttribute> list) {
        NodeStringValues nodeValues = new NodeStringValues(nodeset, identity);
        // boolean valued
        if (nodeValues.isBinaryValued()) {
            // Binary text properties become one attribute that is 1 where the value is "1".
            list.add(new StringAttribute(identity, identity.getId(), "1"));
        }
        // categorical
        else {
            // blank value (null) always goes first
            if (nodeValues.hasBlank) {
                list.add(new BlankAttribute(identity));
            }
            // Values come from a case-insensitive sorted set, so attributes follow that order and
            // case variants share one attribute.
            for (String value : nodeValues.values) {
                list.add(new StringAttribute(identity, value));
            }
        }
    }

    /**
     * Same shape as the text builder, but values are compared as floats: binary means exactly {0,
     * 1} with no blank node, and any other value gets an id made of the property id, a dot and the
     * formatted value.
     */
    private void addCategoricalNumberAttributes(Nodeset nodeset, IPropertyIdentity identity, List<SCMAttribute> list) {
        final NodeNumberValues nodeValues = new NodeNumberValues(nodeset, identity);
        // boolean valued
        if (nodeValues.isBinaryValued()) {
            // The single binary attribute takes the bare property id and scores 1 where the node's
            // value equals 1.
            list.add(new CategoryNumberAttribute(identity, identity.getId(), 1f));
        }
        // categorical
        else {
            // blank value (null) always goes first
            if (nodeValues.hasBlank) {
                list.add(new BlankAttribute(identity));
            }
            // Hash-set iteration, so the order of number categories is not sorted.
            nodeValues.values.forEach(new TFloatProcedure() {
                @Override
                public boolean execute(float v) {
                    // Returning true keeps the iteration going, so every distinct value gets an
                    // attribute.
                    list.add(new CategoryNumberAttribute(identity, v));
                    return true;
                }
            });
        }
    }

    /**
     * binCount 0 selects the raw value; otherwise the number of distinct values decides between
     * string categories and equal-width bins. A negative binCount makes the bin loop run zero
     * times, so only a blank indicator, if any, is added.
     */
    private void addContinuousNumberAttributes(final Nodeset nodeset, final IPropertyIdentity identity, final int binCount,
                                               final List<SCMAttribute> attributes) {
        // A bin count of zero keeps the raw number instead of binning it.
        if (binCount == 0) {
            attributes.add(new GowerNumberAttribute(identity));
            return;
        }

        NodeNumberValues nodeValues = new NodeNumberValues(nodeset, identity);
        // fewer than 10 distinct values are treated as categories
        if (nodeValues.values.size() < 10) {
            // The fallback reuses the text builder, so these numbers become string categories, and
            // valueOf later matches them by case-insensitive string comparison.
            addCategoricalStringAttributes(nodeset, identity, attributes);
            return;
        }

        // The blank indicator comes before the bins, the same placement as in the categorical
        // builders.
        if (nodeValues.hasBlank) {
            attributes.add(new BlankAttribute(identity));
        }
        // Min and max come from the distinct values only, so repeated values do not affect the bin
        // edges; with at least ten distinct values max exceeds min, so the increment is positive.
        IncrementalStatistics statistics = new IncrementalStatistics(nodeValues.values.toArray());
        double min = statistics.getMin();
        double max = statistics.getMax();
        // Equal-width bins; for min 0, max 10 and 4 bins the bounds are [0,2.5), [2.5,5), [5,7.5)
        // and [7.5,10].
        double increment = (max - min) / (double) binCount;
        for (int i = 0; i < binCount; i++) {
            double lowerBound = statistics.getMin() + (i * increment);
            // Only the last bin includes its upper bound so the maximum lands in a bin.
            attributes.add(new NumberAttribute(identity, lowerBound, lowerBound + increment, i == binCount - 1));
        }
    }

    /**
     * One scan of the nodeset gathers the distinct floats of one property and a flag for blank
     * nodes; a new instance is built for each property, so nothing is shared between properties.
     */
    private class NodeNumberValues {
        /**
         * Values are held as floats, so distinct doubles that round to the same float collapse
         * into one value.
         */
        final TFloatSet values = new TFloatHashSet();
        boolean hasBlank;

        NodeNumberValues(Nodeset nodeset, IPropertyIdentity identity) {
            this.hasBlank = false;
            LargeScaleProperty property = nodeset.getNodeProperty(identity.getId());
            // A missing property counts as blank for every node.
            if (property == null) {
                hasBlank = true;
            } else {
                for (int i = 0; i < nodeset.size(); i++) {
                    // check nulls
                    if (!property.hasValue(i)) {
                        hasBlank = true;
                    } else {
                        if (identity.isSingleValued()) {
                            float value = property.getNumberValue(i);
                            values.add(value);
                        } else {
                            TFloatArrayList measureValues = property.getNumberValues(i);
                            // Multi-valued properties contribute all of their values.
                            values.addAll(measureValues);
                        }
                    }
                }
            }
        }

        /**
         * A property with values {0, 1} and a blank node is not binary, so it becomes categories
         * with a blank indicator instead.
         */
        boolean isBinaryValued() {
            // don't count if blank exists
            if (hasBlank) return false;
            // must contain two values
            if (values.size() != 2) return false;
            // contains 0 and 1
            return values.contains(0f) && values.contains(1f);
        }
    }

    /**
     * Text counterpart of NodeNumberValues; because the sorted set ignores case, "Yes" and "yes"
     * are one value and only the spelling added first is kept as the category label.
     */
    private class NodeStringValues {
        final Set<String> values = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
        boolean hasBlank;

        NodeStringValues(Nodeset nodeset, IPropertyIdentity identity) {
            this.hasBlank = false;
            LargeScaleProperty property = nodeset.getNodeProperty(identity.getId());
            if (property == null) {
                hasBlank = true;
            } else {
                for (int i = 0; i < nodeset.size(); i++) {

                    // check nulls
                    if (!property.hasValue(i)) { // represent as "blank" value
                        hasBlank = true;
                    } else {
                        // Every string value of the node is added, whether the property is single-
                        // or multi-valued.
                        values.addAll(property.getStringValues(i));
                    }
                }
            }
        }

        /**
         * "0" and "1" have no case variants, so the case-insensitive set still makes this an exact
         * check.
         */
        boolean isBinaryValued() {
            // don't count if blank exists
            if (hasBlank) return false;
            // must contain two values
            if (values.size() != 2) return false;
            // contains 0 and 1
            return values.contains("0") && values.contains("1");
        }
    }

    /**
     * Equality, hashing and ordering go by id only, so two attributes with the same id count as
     * equal.
     */
    public static abstract class SCMAttribute implements Comparable<SCMAttribute> {
        /**
         * The id is the only key for equals, hashCode and compareTo; compareTo is case-sensitive,
         * unlike the value matching in StringAttribute.
         */
        private final String id;
        private final IPropertyIdentity identity;

        SCMAttribute(String id, IPropertyIdentity identity) {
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

        /**
         * Returns the indicator or number for the node at the given index in the nodeset.
         */
        public abstract float valueOf(Nodeset nodeset, int index);

        public boolean equals(Object o) {
            return (o instanceof SCMAttribute) ? id.equals(((SCMAttribute) o).getId()) : false;
        }

        public int hashCode() {
            return id.hashCode();
        }

        public String toString() {
            return id;
        }

        public int compareTo(SCMAttribute attribute) {
            return id.compareTo(attribute.getId());
        }

    }
    /**
     * Indicator for one numeric category: 1 if the node's value, or any of its values, is within
     * 1e-8 of the stored value, and 0 otherwise, including for blank nodes and a missing property.
     */
    public static class CategoryNumberAttribute extends SCMAttribute {
        private final float value;

        public CategoryNumberAttribute(IPropertyIdentity identity, String id, float value) {
            super(id, identity);
            this.value = value;
        }

        public CategoryNumberAttribute(IPropertyIdentity identity, float value) {
            // The id joins the property id and the value as formatted by CasosNumberFormat with a
            // dot.
            this(identity, identity.getId() + "." + CasosNumberFormat.format(value), value);
        }

        public float getValue() {
            return value;
        }

        public float valueOf(Nodeset nodeset, int index) {
            LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
            if (property != null && property.hasValue(index)) {
                if (getIdentity().isSingleValued()) {
                    float value = property.getNumberValue(index);
                    // Values within 1e-8 of the category count as a match.
                    if (Math.abs(value - this.value) < 0.00000001) {
                        return 1f;
                    } else {
                        return 0f;
                    }
                } else {
                    boolean found = false;
                    // The scan stops at the first matching value.
                    TFloatArrayList measureValues = property.getNumberValues(index);
                    int i = 0;
                    while (!found && i < measureValues.size()) {
                        float value = measureValues.getQuick(i);
                        found = Math.abs(value - this.value) < 0.00000001;
                        i++;
                    }
                    if (found) {
                        return 1f;
                    } else {
                        return 0f;
                    }
                }
            } else {
                return 0f;
            }
        }
    }

    /**
     * Indicator for one text category: 1 when the single value, or any of the node's text values,
     * equals the stored value ignoring case; blank nodes and a missing property score 0.
     */
    public static class StringAttribute extends SCMAttribute {
        private final String value;

        public StringAttribute(IPropertyIdentity identity, String id, String value) {
            super(id, identity);
            this.value = value;
        }

        public StringAttribute(IPropertyIdentity identity, String value) {
            // For example value red on property p gives id p.red.
            this(identity, identity.getId() + "." + value, value);
        }

        public String getValue() {
            return value;
        }

        @SuppressWarnings("unchecked")
        public float valueOf(Nodeset nodeset, int index) {
            LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
            if (property != null && property.hasValue(index)) {
                if (getIdentity().isSingleValued()) {
                    String strValue = property.getTextValue(index);
                    // Matching ignores case, the same rule used to collect the values.
                    if (value.equalsIgnoreCase(strValue)) {
                        return 1f;
                    }
                } else {
                    // check each of the values for a match...
                    for (String strValue : (List<String>) (List) property.getTextValues(index)) {
                        if (value.equalsIgnoreCase(strValue)) {
                            return 1f;
                        }
                    }
                }
                return 0f;
            } else {
                return 0f;
            }
        }
    }

    /**
     * Scores 1 for nodes with no value, pairing with the category or bin attributes of the same
     * property so that blank nodes are also represented.
     */
    public static class BlankAttribute extends SCMAttribute {
        public BlankAttribute(IPropertyIdentity identity) {
           // The suffix is fixed, so every blank attribute of one property has the same id and
           // they compare equal.
           super(identity.getId() + ".[blank]", identity);
        }

        public float valueOf(Nodeset nodeset, int index) {
            LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
            // 1 where the node has no value, including when the property is missing entirely.
            if (property != null && property.hasValue(index)) {
                return 0f;
            } else {
                return 1f;
            }
        }

    }
    /**
     * One equal-width bin scored as 1 if the node's value, or any of its values, falls in [lower,
     * upper), or in [lower, upper] for the last bin. For bins of width 2.5 from 0, a value of 5.0
     * scores 1 only in [5.0, 7.5).
     */
    public static class NumberAttribute extends SCMAttribute {
        private final double lowerBoundInclusive;
        private final double upperBound;
        private final boolean isUpperBoundInclusive;

        public NumberAttribute(IPropertyIdentity identity, double lower, double upper, boolean isUpperBoundInclusive) {
            // The id shows the bound style, e.g. "x[0.0, 2.5)" or "x[7.5, 10.0]" for the last bin.
            super(identity.getId() + "[" + lower + ", " + upper + (isUpperBoundInclusive ? "]" : ")"), identity);
            this.lowerBoundInclusive = lower;
            this.upperBound = upper;
            this.isUpperBoundInclusive = isUpperBoundInclusive;
        }

        public float valueOf(Nodeset nodeset, int index) {
            LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
            if (property != null && property.hasValue(index)) {
                boolean found = false;
                if (getIdentity().isSingleValued()) {
                    // The float is widened to double for the comparisons against the double
                    // bounds.
                    float value = property.getNumberValue(index);
                    found = testValue(value);
                } else {
                    TFloatArrayList measureValues = property.getNumberValues(index);
                    int i = 0;
                    while (!found && i < measureValues.size()) {
                        found = testValue(measureValues.getQuick(i));
                        i++;
                    }
                }
                if (found) {
                    return 1f;
                } else {
                    return 0f;
                }

            } else {
                return 0f;
            }
        }

        private boolean testValue(float value) {
            // Lower bound is always inclusive.
            if (value >= lowerBoundInclusive) {
                if (isUpperBoundInclusive) {
                    return value <= upperBound;
                } else {
                    return value < upperBound;
                }
            }
            return false;
        }
    }

    /**
     * Carries the raw number rather than an indicator, and its id is the bare property id.
     */
    public static class GowerNumberAttribute extends SCMAttribute {

        public GowerNumberAttribute(IPropertyIdentity identity) {
            super(identity.getId(), identity);
        }

        public float valueOf(Nodeset nodeset, int index) {
            LargeScaleProperty property = nodeset.getNodeProperty(getIdentity().getId());
            if (property != null && property.hasValue(index)) {
                if (getIdentity().isSingleValued()) {
                    // The raw value is returned; nodes without a value give 0.
                    return property.getNumberValue(index);
                } else {
                    TFloatArrayList measureValues = property.getNumberValues(index);
                    // use the first value in the array
                    return measureValues.get(0);
                }
            }
            return 0f;
        }
    }

    /**
     * Groups the attributes by their property identity.
     */
    public static MapList<IPropertyIdentity, SCMAttribute> getAttributeMap(final Nodeset nodeset, final int binCount) {
        // The factory has no fields, so each call starts from nothing and no state carries between
        // calls.
        SCMAttributeFactory factory = new SCMAttributeFactory();
        MapList<IPropertyIdentity, SCMAttribute> results = new MapList<IPropertyIdentity, SCMAttribute>();
        for (SCMAttribute attribute : factory.getAttributes(nodeset, binCount)) {
            // Each attribute is filed under the property identity it was built from.
            results.put(attribute.getIdentity(), attribute);
        }
        return results;
    }

    /**
     * Convenience wrapper that returns getAttributes from a new factory.
     */
    public static List<SCMAttribute> getAttributeList(final Nodeset nodeset, final int binCount) {
        SCMAttributeFactory factory = new SCMAttributeFactory();
        return factory.getAttributes(nodeset, binCount);
    }

    /**
     * The attribute values of the nodeset, blank included, that have the ids of the given attributes.
     * Number attributes with fewer than 10 values, which this factory lists as categories, have none.
     */
    public static List<AttributeValue> getAttributeValues(final Nodeset nodeset, final int binCount, List<SCMAttribute> attributes) {
        // Ids go into a hash set so the filter below costs one lookup per extracted value.
        Set<String> ids = new HashSet<String>();
        for (SCMAttribute attribute : attributes) {
            ids.add(attribute.getId());
        }
        List<AttributeValue> values = new ArrayList<AttributeValue>();
        // Extraction uses the same binCount, so a match depends on the extractor giving values the
        // same ids this factory gives its attributes.
        for (AttributeValue value : AttributeValueExtractor.getList(nodeset, binCount, true)) {
            if (ids.contains(value.getId())) {
                values.add(value);
            }
        }
        return values;
    }
}
