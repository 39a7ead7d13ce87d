/*
 * Collects the raw string values seen for one attribute and reclassifies it after every addValue
 * as unknown, binary, categorical or quantitative. Values are kept both in arrival order with
 * duplicates, for binning and first-value lookup, and in a case-insensitive sorted set that drives
 * classification and category listing. getChoices, getBinBoundaries and getCategoricalValues each
 * build results only for the type they serve.
 */
package edu.cmu.casos.scm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** 
 * Stores the observed values of an attribute.  Can determine whether the attribute
 * is binary, categorical, or quantitative based on observed values. 
 * 
 */
public class Attribute {

    public static final String BLANK = "Blank";
    enum Type {
        UNKNOWN("Unknown"),
        BINARY("Binary"),
        QUANTITATIVE("Quantitative"),
        CATEGORICAL("Categorical");
        String label;
        Type(String label) {this.label = label;}
        public String toString() { return label; }
    }

    private String id;
    private Type type;
    private List<String> observedValues;
    /**
     * Case-insensitive, so "Yes" and "yes" count once; the empty string sorts first.
     */
    private Set<String> uniqueValues;
    /**
     * Number of bucket choices offered for a quantitative attribute, independent of the k given to
     * getBinBoundaries.
     */
    private static int BUCKET_SIZE = 5;

    public Attribute(String id) {
        this.id = id;
        this.type = Type.UNKNOWN;
        this.observedValues = new ArrayList<String>();
        this.uniqueValues = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
    }

    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    boolean showAttribute() {
        return (type != Type.UNKNOWN);
    }

    public String toString() {
        return id + " (" + type + ")";
    }

    String summaryToString() {
        return id + " (" + type + ") :" + uniqueValues;
    }

    public void addValue(String value) {
        observedValues.add(value);
        uniqueValues.add(value);
        // The type is recomputed on each call, so it can change as values arrive.
        updateType();
    }

    /**
     * Returns k boundaries, k-1 quantile cut points plus the maximum; with 8 sorted values and
     * k=4, indices 2, 4 and 6 are picked, then index 7. Other types give an empty list.
     */
    public List<Double> getBinBoundaries(int k) {
        List<Double> boundaries = new ArrayList<Double>();

        if (type == Type.QUANTITATIVE) {
            List<Double> valueList = new ArrayList<Double>();
            for (String stringValue : observedValues) {
                // Blank observations are skipped, as in type detection; the quantitative
                // type is only assigned once every non-blank unique value parses.
                if (stringValue.trim().equals("")) {
                    continue;
                }
                valueList.add(Double.parseDouble(stringValue));
            }
            Collections.sort(valueList);
            for (int i = 1; i < k; i++) {
                double boundary = valueList.get((int)(valueList.size() * i / (double) k));
                boundaries.add(boundary);
            }
            boundaries.add(valueList.get(valueList.size()-1));
        }
        return boundaries;
    }

    public List<String> getCategoricalValues() {
        List<String> values = new ArrayList<String>();
        if (type == Type.CATEGORICAL) {
            for (String s : uniqueValues) {
                String revised = s;
                // Because the empty string sorts first, its renamed entry lands at index 0 for the
                // removal below.
                if (s.equals("")) {
                    revised = BLANK;
                }
                values.add(revised);
            }
        }
        // drop the first value, the blank one, which the GUI doesn't need
        if (type == Type.CATEGORICAL && uniqueValues.contains("")) {
            values.remove(0);
        }
        return values;
    }

    public List<AttributeChoice> getChoices() {
        if (type == Type.UNKNOWN){
            return new ArrayList<AttributeChoice>();
        }
        return getVariableDisplayNames();
    }

    /**
     * Returns the first observed binary value that is neither empty nor "0", or the empty string
     * for other types or when none exists.
     */
    public String getFirstNonBlankValue() {
        String label = "";
        if (type == Type.BINARY) {
            for (String value : observedValues) {
                if (!value.equals("") && !value.equals("0")) {
                    return value;
                }
            }
        }
        return label;
    }

    private List<AttributeChoice> getVariableDisplayNames() {
        List<AttributeChoice> choices = new ArrayList<AttributeChoice>();

        if (type == Type.BINARY) {
            String label = id;
            choices.add(new AttributeChoice(this, label, getFirstNonBlankValue()));
        }
        else if (type == Type.QUANTITATIVE) {
            String baseName = id;
            // Labels run id1 to id5 with actual values "0" to "4", bucket indexes rather than data
            // values.
            for (Integer i = 0; i < BUCKET_SIZE; i++) {
                String labelName = baseName + (i+1);
                choices.add(new AttributeChoice(this, labelName, i.toString()));
            }
        }
        else if (type == Type.CATEGORICAL) {
            String baseName = id + "_";
            for (String s : uniqueValues) {
                String revised = s;
                if (s.equals("")) {
                    // Only the label gets the placeholder; the choice keeps the empty string as
                    // its actual value.
                    revised = "BLANK";
                }
                String labelName = baseName + revised;
                choices.add(new AttributeChoice(this, labelName, s));
            }
        }

        return choices;
    }

    /**
     * Checks run in order, so two unique values mean binary even if non-numeric. Example:
     * "1","1","2","3" gives 3 unique of 4 observed, all numeric, fewer than 10, so categorical.
     */
    private void updateType() {
        if (uniqueValues.size() == 2) {
            type = Type.BINARY;
            return;
        }
        else if (uniqueValues.size() == 1) {
            type = Type.UNKNOWN;
            return;
        }
        else if (uniqueValues.size() == observedValues.size()) {
            type = Type.UNKNOWN;
            return;
        }
        else {
            for (String value : uniqueValues) {
                // Blanks are skipped; any other unparseable value makes the attribute categorical.
                if (!value.trim().equals("")) {
                    try {
                        Double.parseDouble(value);
                    } catch (Exception e) {
                        type = Type.CATEGORICAL;
                        return;
                    }
                }
            }
            if (uniqueValues.size() < 10) {
                type = Type.CATEGORICAL;
            }
            else {
                type = Type.QUANTITATIVE;
            }
        }
    }
}
