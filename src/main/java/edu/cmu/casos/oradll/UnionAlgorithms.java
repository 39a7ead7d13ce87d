/*
 * Declares the options and result holder for merging several MetaMatrix data sets, with the merge
 * itself done by native methods from the ORA JNI library, which a static block loads.
 * UnionParameters collects nodeset and graph ids, the edge rule, default and per-attribute value
 * rules, option flags and a thread count, and its getters flatten these into arrays and tag
 * strings. computeUnion takes a series of metamatrices and computeUnionDirectory takes a directory
 * path; both also take a WorkQueue and return a UnionResult.
 */
package edu.cmu.casos.oradll;

import edu.cmu.casos.OraUI.OraConstants;
import edu.cmu.casos.Utils.WorkQueue;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UnionAlgorithms {
    static {
        // This runs when the class is initialised, so the library is bound before any native
        // method here is called; without it those calls fail with UnsatisfiedLinkError.
        OraConstants.loadOraJNILibrary();
    }

    enum NumericUnionMethod{
        SUM,
        MIN,
        MAX,
        AVERAGE,
        BINARY,
        OVERWRITE,
        CREATE_SET,

        /** Indicates that the operation should not combine duplicate
         * nodes or properties. Rather, each node and property should be
         * treated as though it comes from a distinct input file. */
        DO_NOT_COMBINE
    }

    enum StringUnionMethod{
        OVERWRITE,
        CREATE_SET,
    }

    public static class UnionParameters{
        public List<String> nodesetIds;
        public List<String> graphIds;

        /**
         * No default is set here; the constructors assign it, and getEdgeValueRule dereferences
         * it, so it must not be null.
         */
        public EdgeValueRule edgeValueRule;
        public StringValueRule defaultAttributeValueStringRule = StringValueRule.KEEP_ALL_VALUES;
        public NumberValueRule defaultAttributeValueNumberRule = NumberValueRule.SUM_VALUES;

        public Map<String, NumberValueRule> customAttributeValueRules;

        public boolean propertiesAndSources = true;
        public boolean edgeSources = false;
        public boolean edgeProperties = false;
        public boolean semanticNetworks = false;
        public String criteriaDateBegin = "";
        public String criteriaDateEnd = "";

        public String unionSaveFilename = "";
        /**
         * Read once when the object is built, so it equals the processor count at that moment.
         */
        public int numberOfThreads = Runtime.getRuntime().availableProcessors();

        public UnionParameters(){
            // The no-argument form uses SUM as the edge rule.
            this(EdgeValueRule.SUM);
        }
        public UnionParameters(EdgeValueRule erule){
            this.edgeValueRule = erule;
            customAttributeValueRules = new HashMap<String, NumberValueRule>();
            // Each instance starts with the three standard entries (latitude, longitude, alias),
            // which callers can then override or extend by key.
            final Map<String, NumberValueRule> rulesToLoad = UnionAlgorithms.getStandardAttributeRules();

            for (Map.Entry<String,NumberValueRule > entry : rulesToLoad.entrySet()) {
                customAttributeValueRules.put(entry.getKey(), entry.getValue());
            }
        }

        public String[] getNodesetIds(){
            // Returns null when the list was never set, and a zero-length array for an empty list.
            return nodesetIds == null? null: nodesetIds.toArray(new String[nodesetIds.size()]);
        }

        public String[] getGraphIds(){
            return graphIds == null? null: graphIds.toArray(new String[graphIds.size()]);
        }

        public String getEdgeValueRule(){
            // Unlike the other rules, an edge rule's tag is its constant name, e.g. "SUM", while
            // toString gives the title "Sum values".
            return edgeValueRule.getTag();
        }

        public String getDefaultAttributeValueNumberRule(){
            return defaultAttributeValueNumberRule.getTag();
        }
        public String getDefaultAttributeValueStringRule(){
            return defaultAttributeValueStringRule.getTag();
        }

        public String[] getCustomAttributeValueRules() {
            // Flattens the map into alternating key and tag entries, so n rules give 2n strings;
            // the standard rules give six, such as "latitude" followed by "first". Pair order
            // follows HashMap iteration and is not fixed, but each key stays directly before its
            // tag.
            String[] rules = new String[customAttributeValueRules.size() * 2];
            int index = 0;

            for (Map.Entry<String, NumberValueRule> entry : customAttributeValueRules.entrySet()) {
                rules[index++] = entry.getKey();
                rules[index++] = entry.getValue().getTag();
            }
            return rules;
        }
    }

    public enum EdgeValueRule{
        SUM("Sum values"),
        AVERAGE("Average values"),
        MAXIMUM("Maximum value"),
        MINIMUM("Minimum value"),
        BINARY("Binary value");

        private EdgeValueRule(final String title){
            this.title = title;
        }
        @Override
        public String toString() { return title; }
        /**
         * Since the tag is name(), renaming a constant changes the tag.
         */
        public String getTag() { return this.name(); }
        String title;
    }

    public enum NumberValueRule {
        /**
         * Each constant has a display title for toString and a separate short tag returned by
         * getTag.
         */
        KEEP_FIRST_VALUE("Keep first value", "first"),
        OVERWRITE_VALUES("Overwrite values", "replace"),
        KEEP_ALL_VALUES("Keep all values","all"),
        SUM_VALUES("Sum values", "sum"),
        AVERAGE_VALUES("Average values", "average"),
        KEEP_MAXIMUM_VALUE("Keep maximum value", "maximum"),
        KEEP_MINIMUM_VALUE("Keep minimum value", "minimum");

        private NumberValueRule(final String title, final String tag) {
            this.title = title;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return title;
        }

        public String getTag(){
            return tag;
        }
        String title;
        String tag;
    }

    public enum StringValueRule {
        /**
         * These three share titles and tags with the matching NumberValueRule constants, but this
         * enum has no arithmetic rules.
         */
        KEEP_FIRST_VALUE("Keep first value", "first"),
        OVERWRITE_VALUES("Overwrite values", "replace"),
        KEEP_ALL_VALUES("Keep all values", "all");

        private StringValueRule(final String title, final String tag) {
            this.title = title;
            this.tag = tag;
        }

        @Override
        public String toString() {
            return title;
        }

        public String getTag(){
            return tag;
        }
        String title;
        String tag;
    }


    /**
     * Provide the standard attribute rules used when combining data.
     * @return map from attribute name to its value rule
     */
    public static Map<String, NumberValueRule> getStandardAttributeRules() {
        // A new map is built on each call, so callers can change the returned map without
        // affecting later calls.
        final Map<String, NumberValueRule> rules = new HashMap<String, NumberValueRule>();

        rules.put("latitude", NumberValueRule.KEEP_FIRST_VALUE);
        rules.put("longitude", NumberValueRule.KEEP_FIRST_VALUE);
        rules.put("alias", NumberValueRule.KEEP_ALL_VALUES);

        return rules;
    }

    public static class UnionResult{
        public MetaMatrix metaMatrix;
        public int count;
        public String errorMessage;
        /**
         * Only errorMessage is checked; metaMatrix and count are not looked at.
         */
        public boolean isError() { return errorMessage != null; }
    }



    /**
     * Creates a union of the given metamatrices using the specified
     * union criteria and report to the given workqueue.
     * @param metamatrices The metamatrices to union
     * @param unionParms The union criteria to use
     * @param queue The workqueue to report to
     * @return The result of the union
     */
    public static native UnionResult computeUnion(IMetaMatrixSeries metamatrices,
                                                  UnionParameters unionParms, WorkQueue queue);

    /**
     * Same parameters and result as computeUnion, except the input is a directory path rather than
     * a series.
     */
    public static native UnionResult computeUnionDirectory(final String directory,
                                                           final UnionParameters unionParms, WorkQueue queue);
}
