/*
 * Copies the property values of one node onto another node, which may be in a different nodeset,
 * choosing for each property how old and new values combine. The package-level run finds both node
 * indexes and walks the input nodeset's property identities. For each one it creates the matching
 * output property when missing and asks MergeValueRules for a rule. The rule then leads to plain
 * appends, overwrite, keep-existing, or a numeric statistic. Statistics reduce each side to one
 * float, marking a missing value with Float.MAX_VALUE, combine the two and replace the output
 * values with the single result. checkCompatible reports shared properties whose data classes
 * clash.
 */
package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.algorithms.metamatrix.union.IUnionValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.NumberValueRule;
import edu.cmu.casos.algorithms.metamatrix.union.StringValueRule;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.largescale.LargeScaleProperty;
import edu.cmu.casos.ora.OraPropertyIdentity;

import gnu.trove.list.array.TFloatArrayList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MergeProperties {

    /**
     * Passes no node counts and a fresh MergeValueRules, so numeric values fall to SUM_VALUES and
     * text values to KEEP_ALL_VALUES unless a rule is set.
     */
    public static void run(OrgNode input, OrgNode output) throws Exception {
        MergeNodeCounts counts = null;
        MergeValueRules rules = new MergeValueRules();

        run(input.getContainer(), input.getId(),
                output.getContainer(), output.getId(),
                counts, rules);
    }

    /**
     * Returns the ids of properties present in both nodesets whose data classes differ.
     */
    public static List<String> checkCompatible(Nodeset input, Nodeset output) {
        List<String> incompatibleIds = new ArrayList();
        for (IPropertyIdentity id : input.getPropertyIdentities()) {
            // Identities absent from the output cannot clash and are skipped, so an empty result
            // means every shared id agrees on its data class.
            IPropertyIdentity idOut = output.getPropertyIdentity(id.getId());
            if (idOut == null) {
                continue;
            }
            if (id.getType().getDataClass() != idOut.getType().getDataClass()) {
                incompatibleIds.add(idOut.getId());
            }
        }
        return incompatibleIds;
    }

    /**
     * A null nodeset, an id not found in its nodeset, or a null rule set makes this return quietly
     * with nothing changed, while counts may be null and is then treated as one node per side.
     */
    static void run(Nodeset input,
                    String inputId,
                    Nodeset output,
                    String outputId,
                    MergeNodeCounts counts,
                    MergeValueRules rules) throws Exception {
        if ( input == null || output == null )
            return;

        int inLoc = input.getNodeIndex(inputId);
        if (inLoc == -1)  {
            return;
        }

        int outLoc = output.getNodeIndex(outputId);
        if (outLoc == -1)
            return;

        if ( rules == null ) {
            return;
        }

        // Identities come from the input nodeset, so properties that exist only on the output are
        // left untouched.
        for (IPropertyIdentity pid : input.getPropertyIdentities()) {
            // The merge alias property is matched by id, ignoring case, and is never carried
            // through the value rules.
            if (pid.getId().equalsIgnoreCase(OraPropertyIdentity.MERGE_ALIAS.getId())) {
                continue;
            }
            // An identity with no property object in the input nodeset adds nothing.
            LargeScaleProperty inProperty = input.getNodeProperty(pid.getId());
            if (inProperty == null) {
               continue;
            }
            // When absent, the output property is created with the input's type and single-valued
            // flag. An existing one keeps its own identity, which is why mergeNumberStatistic
            // reads the single-valued flag separately for each side.
            LargeScaleProperty outProperty = output.getOrCreateNodeProperty(pid.getId(),
                    pid.getType(), pid.isSingleValued());

            // A rule stored for this identity wins; otherwise the default number or string rule
            // applies.
            IUnionValueRule valueRule = rules.getOrDefault(pid);

            // A rule from the wrong family, such as a StringValueRule on a NUMBER property, merges
            // nothing, and types not listed here are skipped.
            switch (pid.getType()) {
                case NUMBER:
                case CATEGORY_NUMBER:
                    if (valueRule instanceof NumberValueRule) {
                        mergeNumberValues(inProperty, inLoc, outProperty, outLoc, counts, (NumberValueRule) valueRule);
                    }
                    break;
                case TEXT:
                case URI:
                case CATEGORY_TEXT:
                case DATE:
                    if (valueRule instanceof StringValueRule) {
                        mergeStringValues(inProperty, inLoc, outProperty, outLoc, (StringValueRule) valueRule);
                    }
                    break;
            }
        }
    }

    private static void mergeStringValues(LargeScaleProperty inProperty,
                                          int inLoc,
                                          LargeScaleProperty outProperty,
                                          int outLoc,
                                          StringValueRule stringRule) {
        // KEEP_EXISTING_VALUE adds input values only when the output node has none, while
        // OVERWRITE_VALUES clears the output node first so only the input values remain.
        switch (stringRule) {
            case KEEP_ALL_VALUES:
                mergeKeepAll(inProperty, inLoc, outProperty, outLoc);
                break;
            case KEEP_EXISTING_VALUE:
                // Keep But Only if non-empty
                if (!outProperty.hasValue(outLoc))
                    mergeKeepAll(inProperty, inLoc, outProperty, outLoc);
                break;
            case OVERWRITE_VALUES:
                outProperty.clearValues(outLoc);
                mergeKeepAll(inProperty, inLoc, outProperty, outLoc);
                break;
            default:
                break;
        }
    }

    private static void mergeNumberValues(LargeScaleProperty inProperty,
                                          int inLoc,
                                          LargeScaleProperty outProperty,
                                          int outLoc,
                                          MergeNodeCounts counts,
                                          NumberValueRule numberRule) {
        // AVERAGE, MAXIMUM, MINIMUM and SUM each collapse both nodes to a single number; the keep
        // and overwrite rules copy values as they are.
        switch (numberRule) {
            case AVERAGE_VALUES:
                mergeNumberStatistic(inProperty, inLoc, outProperty, outLoc, counts, numberRule);
                break;
            case KEEP_ALL_VALUES:
                mergeKeepAll(inProperty, inLoc, outProperty, outLoc);
                break;
            case KEEP_EXISTING_VALUE:
                // Keep But Only if non-empty
                if (!outProperty.hasValue(outLoc))
                    mergeKeepAll(inProperty, inLoc, outProperty, outLoc);
                break;
            case KEEP_MAXIMUM_VALUE:
                //  Keep first if second is empty; keep second if first is empty, else keep maximum
                mergeNumberStatistic(inProperty, inLoc, outProperty, outLoc, counts, numberRule);
                break;
            case KEEP_MINIMUM_VALUE:
                //  Keep first if second is empty; keep second if first is empty, else keep minimum
                mergeNumberStatistic(inProperty, inLoc, outProperty, outLoc, counts, numberRule);
                break;
            case OVERWRITE_VALUES:
                outProperty.clearValues(outLoc);
                mergeKeepAll(inProperty, inLoc, outProperty, outLoc);
                break;
            case SUM_VALUES:
                //  Keep first if second is empty; keep second if first is empty, else keep sum
                mergeNumberStatistic(inProperty, inLoc, outProperty, outLoc, counts, numberRule);
                break;
            default:
                break;
        }
    }

    /**
     * Non-numeric input types leave the output untouched. Each side is first reduced to one float:
     * a single-valued property gives its value, and a multi-valued one is folded by the same rule.
     * Example under KEEP_MAXIMUM_VALUE: input values 3 and 8 fold to 8, the output value is 5, and
     * the result is 8.
     */
    private static void mergeNumberStatistic(LargeScaleProperty inProperty,
                                             int inLoc,
                                             LargeScaleProperty outProperty,
                                             int outLoc,
                                             MergeNodeCounts counts,
                                             NumberValueRule numberRule) {
        if (inProperty.getIdentity().getType().isNumerical() == false) {
            return;
        }

        boolean inSingleValued = inProperty.getIdentity().isSingleValued();
        boolean outSingleValued = outProperty.getIdentity().isSingleValued();

        float inNumber = inSingleValued ?
                inProperty.getNumberValue(inLoc) :
                mergeNumberStatistic( inProperty.getNumberValues(inLoc), numberRule);
        float outNumber = outSingleValued ?
                outProperty.getNumberValue(outLoc) :
                mergeNumberStatistic( outProperty.getNumberValues(outLoc), numberRule);

        // Float.MAX_VALUE marks a missing value throughout these helpers; when both sides lack a
        // value the result stays Float.MAX_VALUE.
        float valueout = Float.MAX_VALUE;
        if (NumberValueRule.AVERAGE_VALUES == numberRule) {
            valueout = computeAverageValue(inNumber, inLoc, outNumber, outLoc, counts);
        } else {
            valueout = mergeNumberStatistic(inNumber, outNumber, numberRule);
        }
        // Earlier output values are cleared so the single combined value replaces them rather than
        // being appended to them.
        outProperty.clearValues(outLoc);
        outProperty.addNumberValue(outLoc, valueout);
    }

    /**
     * Weights each side by its node count, using 1 for both when counts is null, and returns the
     * other side unchanged when one side is missing. Example: source count 3, target count 1, in
     * 2.0 and out 4.0 give (3*2 + 1*4) / 4 = 2.5. With null counts the same values give 3.0.
     */
    private static float computeAverageValue(float inNumber,
                                             int inLoc,
                                             float outNumber,
                                             int outLoc,
                                             MergeNodeCounts counts) {
        float valueout = Float.MAX_VALUE;
        if ( Float.MAX_VALUE != inNumber && Float.MAX_VALUE != outNumber) {
            int sourceCount = (counts == null) ? 1 : counts.source;
            int targetCount = (counts == null) ? 1 : counts.target;
            valueout = (sourceCount * inNumber + targetCount * outNumber) / (sourceCount + targetCount);
        } else if (Float.MAX_VALUE != inNumber) {
            valueout = inNumber;
        } else if (Float.MAX_VALUE != outNumber) {
            valueout = outNumber;
        }
        return valueout;
    }

    /**
     * Folds a multi-valued node into one float by the rule. A null or empty list, or a rule not
     * listed such as KEEP_ALL_VALUES, gives Float.MAX_VALUE. Example under AVERAGE_VALUES: 2, 4
     * and 9 give 15 / 3 = 5.
     */
    private static float mergeNumberStatistic(TFloatArrayList numberValues,
                                                    NumberValueRule numberRule) {
        float valueout = Float.MAX_VALUE;
        if ( numberValues != null && numberValues.size() > 0 ) {
            switch (numberRule) {
                case AVERAGE_VALUES:
                    valueout = numberValues.sum()/numberValues.size();
                    break;
                case KEEP_MAXIMUM_VALUE:
                    valueout = numberValues.max();
                    break;
                case KEEP_MINIMUM_VALUE:
                    valueout = numberValues.min();
                    break;
                case SUM_VALUES:
                    valueout = numberValues.sum();
                    break;

            }
        }
        return valueout;
    }

    /**
     * Combines the two reduced sides, and when only one side has a value that value is returned as
     * it is, so a missing side never lowers a minimum or adds to a sum. Example under SUM_VALUES:
     * 2.5 and 4 give 6.5, while 2.5 and Float.MAX_VALUE give 2.5.
     */
    private static float mergeNumberStatistic(float inNumber,
                                        float outNumber,
                                        NumberValueRule numberRule) {

        float valueout = Float.MAX_VALUE;
        if (inNumber != Float.MAX_VALUE && outNumber != Float.MAX_VALUE) {
            switch (numberRule) {
                case KEEP_MAXIMUM_VALUE:
                    valueout = Math.max(inNumber, outNumber);
                    break;
                case KEEP_MINIMUM_VALUE:
                    valueout = Math.min(inNumber, outNumber);
                    break;
                case SUM_VALUES:
                    valueout = inNumber + outNumber;
                    break;
                case AVERAGE_VALUES:
                    valueout = (inNumber + outNumber)/2;
                    break;
            }
        } else if (inNumber != Float.MAX_VALUE) {
            valueout = inNumber;
        } else if (outNumber != Float.MAX_VALUE) {
            valueout = outNumber;
        }
        return valueout;
    }

    /**
     * Appends the input node's values to the output node without clearing, so existing output
     * values stay. The numeric or text path and the single or multi choice both come from the
     * input property's identity, not the output's.
     */
    private static void mergeKeepAll(LargeScaleProperty inProperty,
                                     int inLoc, LargeScaleProperty outProperty, int outLoc) {

        boolean isNumerical = inProperty.getIdentity().getType().isNumerical();
        boolean isSingleValued = inProperty.getIdentity().isSingleValued();
        // An input node with no value adds nothing, so after OVERWRITE_VALUES the output node is
        // simply left cleared.
        if ( inProperty.hasValue(inLoc) == false ) {
            return;
        }

        if (isNumerical == true) {
            if (isSingleValued == true) {
                float inNumber = inProperty.getNumberValue(inLoc);
                outProperty.addNumberValue(outLoc, inNumber);
            } else {
                TFloatArrayList inNumbers = inProperty.getNumberValues(inLoc);
                if (inNumbers != null ) {
                    for ( int i = 0; i < inNumbers.size(); ++ i ) {
                        float inNumber = inNumbers.get(i);
                        outProperty.addNumberValue(outLoc, inNumber);
                    }
                }
            }
        } else {
            if (isSingleValued == true) {
                String inText = inProperty.getTextValue(inLoc);
                outProperty.addTextValue(outLoc, inText);
            } else {
                List<String> inTexts = inProperty.getTextValues(inLoc);
                if (inTexts != null ) {
                    for ( String inText : inTexts ) {
                        outProperty.addTextValue(outLoc, inText);
                    }
                }
            }
        }
    }
}
