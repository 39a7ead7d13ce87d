package edu.cmu.casos.dll;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.IUnionValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.StringValueRule;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.OraPropertyIdentity;
import edu.cmu.casos.util.WorkQueue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Java Native Interface methods for Union Algorithms.
 *
 */
public class UnionAlgorithms {

    static {
        // The native union methods below only link once this library is loaded, so it runs when
        // the class is first initialized, before any call can reach them.
        OraConstants.loadOraJNILibrary();
    }

    /**
     * Standard attribute value rules, copied into {@link UnionParameters#customAttributeValueRules} by default.
     */
    public static Map<String, IUnionValueRule> getStandardAttributeRules() {
        // A new map is built on every call, so callers may change the returned map without
        // affecting later defaults or other parameter objects.
        Map<String, IUnionValueRule> defaultRules = new HashMap<String, IUnionValueRule>();
        defaultRules.put(OraPropertyIdentity.LATITUDE.getId(), NumberValueRule.KEEP_EXISTING_VALUE);
        defaultRules.put(OraPropertyIdentity.LONGITUDE.getId(), NumberValueRule.KEEP_EXISTING_VALUE);
        // Keys are property ids; any attribute not listed here falls back to the default String or
        // Number rule of the parameters.
        defaultRules.put(OraPropertyIdentity.MERGE_ALIAS.getId(), NumberValueRule.KEEP_ALL_VALUES);
        defaultRules.put(OraPropertyIdentity.MERGE_COUNT.getId(), NumberValueRule.SUM_VALUES);
        // These attribute names are matched as plain strings, so renaming the attribute elsewhere
        // silently drops it back to the default rule.
        defaultRules.put("number_followers", NumberValueRule.KEEP_MAXIMUM_VALUE);
        defaultRules.put("is_news_agency", NumberValueRule.KEEP_MAXIMUM_VALUE);
        defaultRules.put("is_verified", NumberValueRule.KEEP_MAXIMUM_VALUE);
        defaultRules.put("has_url", NumberValueRule.KEEP_MAXIMUM_VALUE);
        defaultRules.put("is_geotagged", NumberValueRule.KEEP_MAXIMUM_VALUE);

        return defaultRules;
    }

    /**
     * Performs a union on one or more {@link MetaMatrix} objects.
     *
     * @param metaMatrixSeries a meta-matrix series
     * @param parameters Parameters of the union process
     * @param progressIndicator used for reporting status
     * @return the result of the union operation
     */
    public native static UnionResult computeUnion(IMetaMatrixSeries metaMatrixSeries, UnionParameters parameters, WorkQueue progressIndicator);


    /**
     * Performs a union on one or more {@link MetaMatrix} objects.
     *
     * @param directory a directory of meta-matrices
     * @param parameters Parameters of the union process
     * @param progressIndicator used for reporting status
     * @return the result of the union operation
     */
    public native static UnionResult computeUnionDirectory(String directory, UnionParameters parameters, WorkQueue progressIndicator);


    /**
     * Data object for {@link edu.cmu.casos.dll.UnionAlgorithms#computeUnion(edu.cmu.casos.metamatrix.interfaces.IMetaMatrixSeries, edu.cmu.casos.dll.UnionAlgorithms.UnionParameters, edu.cmu.casos.util.WorkQueue)}
     */
    public static class UnionParameters {

        /** nodeset id to include in union */
        public List<String> nodesetIds;

        /** graph id to include in union */
        public List<String> graphIds;

        /**
         * rule for edge value assignment.
         * @see edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule
         */
        public EdgeValueRule edgeValueRule;

        /**
         * default assignment for String property values
         * @see edu.cmu.casos.algorithms.metamatrix.union.StringValueRule
         */
        public StringValueRule defaultAttributeValueStringRule = StringValueRule.KEEP_ALL_VALUES;

        /**
         * default assignment for Number property values
         * @see edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule
         */
        public NumberValueRule defaultAttributeValueNumberRule = NumberValueRule.SUM_VALUES;

        /**
         * Filled from the standard rules in the constructor; entries put here afterwards override
         * those defaults for the same attribute id.
         */
        public Map<String, IUnionValueRule> customAttributeValueRules = new HashMap<String, IUnionValueRule>();

        /** union metadata */
        public boolean propertiesAndSources = true;

        public boolean semanticNetworks = false;

        public String criteriaDateBegin = "";

        public String criteriaDateEnd = "";

        /** filename to save union to */
        public String unionSaveFilename = "";

        /** Number of threads to use */
        public int numberOfThreads = Runtime.getRuntime().availableProcessors();

        /**
         * With no rule given, edge values of matching edges are summed.
         */
        public UnionParameters() {
            this(EdgeValueRule.SUM);
        }

        /**
         * A null rule is accepted here but makes getEdgeValueRule throw a NullPointerException
         * when the native side reads it.
         */
        public UnionParameters(EdgeValueRule edgeValueRule) {
            this.edgeValueRule = edgeValueRule;

            // set default rules
            for (Map.Entry<String, IUnionValueRule> entry : getStandardAttributeRules().entrySet()) {
                customAttributeValueRules.put(entry.getKey(), entry.getValue());
            }
        }

        public String[] getNodesetIds() {
            // A null list is passed on as null rather than an empty array, so the native side can
            // tell "not set" apart from "none".
            return (nodesetIds == null) ? null : nodesetIds.toArray(new String[0]);
        }

        public String[] getGraphIds() {
            return (graphIds == null) ? null : graphIds.toArray(new String[0]);
        }

        public String getEdgeValueRule() {
            return edgeValueRule.getId();
        }

        public String getDefaultAttributeValueNumberRule() {
            return defaultAttributeValueNumberRule.getId();
        }


        public String getDefaultAttributeValueStringRule() {
            return defaultAttributeValueStringRule.getId();
        }

        /**
         * Flattens the map into key/value pairs for the native side: two entries of
         * {"latitude-id", "keep-rule-id"} become a 4-element array [k1, v1, k2, v2]. An empty map
         * gives an empty array, and a null rule value throws.
         */
        public String[] getCustomAttributeValueRules() {
            String[] values = new String[customAttributeValueRules.size() * 2];
            int i = 0;
            for (Map.Entry<String, IUnionValueRule> entry : customAttributeValueRules.entrySet()) {
                values[i++] = entry.getKey();
                values[i++] = entry.getValue().getId();
            }
            return values;
        }
    }

    /**
     * Data object representing the result of a unionAlgorithms operation
     */
    public static class UnionResult {
        /** union meta-matrix  */
        public MetaMatrix metaMatrix;

        /** operation count */
        public int count;

        /** operation errors */
        public String errorMessage;

        /**
         * A result counts as failed only when an error message was set; count and metaMatrix are
         * not checked.
         */
        public boolean isError() {
            return errorMessage != null;
        }
    }


}
