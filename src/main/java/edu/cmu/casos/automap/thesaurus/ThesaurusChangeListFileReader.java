package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.metamatrix.AsciiLowercase;

import java.util.HashMap;
import java.util.Map;

/**
 * A Thesaurus ChangeList is similar to a Thesaurus file except:
 * <ol>
 *      <li>The change list file uses an extra optional column named "action" which, if "delete", means that the
 *          conceptFrom node should be deleted.</li>
 *      <li>The change list can handle both change and delete actions on the same conceptFrom node.</li>
 * </ol>
 * <p>
 * Thesaurus file: "conceptFrom", "conceptTo", "metaOntology", and other optional columns
 * Thesaurus ChangeList file: Same except optional column named "action"
 */
public class ThesaurusChangeListFileReader extends AbstractThesaurusFileReader {
    // The Thesaurus changelist file has value "delete" in the "action" column if the conceptFrom node should be deleted.
    public static final String DELETE_TOKEN = "delete";
    // Track conceptFrom entries to detect duplicate lines and if they have changes.
    private final Map<String, Integer> fromConceptLineIndexMap = new HashMap<String, Integer>();
    private ThesaurusChangeList thesaurus;
    private Integer actionIndex;

    public ThesaurusChangeListFileReader() {
    }

    /**
     * The local list is handed to readInto, which stores it in the field; the field is returned so
     * a subclass that swaps the target still returns what was filled.
     */
    public ThesaurusChangeList read(String filePath) throws Exception {
        ThesaurusChangeList thesaurus = new ThesaurusChangeList();
        readInto(filePath, thesaurus);
        return this.thesaurus;
    }

    public void readInto(String filePath, ThesaurusChangeList thesaurus) throws Exception {
        this.thesaurus = thesaurus;
        // Clear the duplicate tracker so line numbers from an earlier file are not reported
        // against this one.
        fromConceptLineIndexMap.clear();
        super.process(filePath);
    }

    @Override
    protected void validateFormat(String[] firstLine) throws Exception {
        ThesaurusFormat format = ThesaurusFormat.parseFormat(firstLine);
        // Both Thesaurus and ChangeList headers are accepted here; only headers without
        // conceptFrom, conceptTo and metaOntology in the first three columns are rejected.
        if (format == null) {
            throw new Exception("The file has column headers that do not indicate a Thesaurus ChangeList file.");
        }
    }

    @Override
    public void validateColumnHeaders(String[] columnHeaders) throws Exception {
        super.validateColumnHeaders(columnHeaders);
        // The action column is optional; -1 means absent, and the checks below rely on that value.
        actionIndex = headerIndexMap.getIndex("action");
        // The change list keeps the header map so its writer can reproduce the same columns.
        thesaurus.setColumnIndexMap(headerIndexMap);
    }

    @Override
    public void validateLine(String[] values) throws Exception {
        // A conceptFrom already marked for deletion by an earlier line counts as a delete line
        // even without an action value.
        String fromConcept = values[0];
        // Distinguish "delete" lines from "change" lines.
        boolean isDeleteLine = thesaurus.isNodeToDelete(fromConcept) || isActionDeleteLine(values);
        // Only do full validation on "change" lines.
        if (!isDeleteLine) {
            super.validateLine(values);
        }
        // Track duplicate conceptFrom entries.
        Integer index = fromConceptLineIndexMap.get(fromConcept);
        if (index != null) {
            // Compare against the stored change line for this conceptFrom, not against the line
            // number recorded in the map.
            String[] fromChangeLine = thesaurus.getFromChangeLine(fromConcept);
            // Ignore duplicates of "delete" lines, and allow "change" line duplicates if all non-empty property values
            // are the same (empty properties are interpreted as "unchanged").
            if (!isDeleteLine && !equalsIgnoreEmptyPropertyValues(fromChangeLine, values)) {
                // Spaces are shown as "?" so leading, trailing or doubled spaces in the concept
                // are visible in the message.
                throw new Exception("conceptFrom " + wildcardSpaces(fromConcept) + " is a duplicate: it already appears on line " + index);
            }
        }
        else {
            // Remember the line of the first occurrence.
            fromConceptLineIndexMap.put(fromConcept, getLineNumber());
        }
        // Short lines without an action value count as "change" lines; an empty action also means
        // "change".
        if (actionIndex != -1 && actionIndex < values.length) {
            String action = values[actionIndex];
            if (!action.isEmpty() && !action.equalsIgnoreCase(DELETE_TOKEN)) {
                throw new Exception("Unrecognized action.");
            }
        }
    }

    /**
     * Only for error messages: "a b" is shown as "a?b".
     */
    private String wildcardSpaces(String fromConcept) {
        return fromConcept.replace(" ", "?");
    }

    /**
     * Returns true if the two given lines have the same conceptFrom and conceptTo values and the same values in all
     * other columns where both values are non-empty.
     */
    private boolean equalsIgnoreEmptyPropertyValues(String[] values1, String[] values2) {
        int i;
        // Columns before metaOntology (conceptFrom and conceptTo) must match, ignoring ASCII case,
        // even if empty.
        for (i = 0; i < ThesaurusColumn.META_ONTOLOGY.ordinal(); i++) {
            if (!AsciiLowercase.equalsIgnoreCase(values1[i], values2[i])) {
                return false;
            }
        }
        // Loops to the length of the shorter line; missing trailing columns count as empty.
        for (; i < Math.min(values1.length, values2.length); i++) {
            // Ignore differences if either value is empty.
            if (!values1[i].isEmpty() && !values2[i].isEmpty()) {
                if (!AsciiLowercase.equalsIgnoreCase(values1[i], values2[i])) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void addLine(String[] values) throws Exception {
        // Only the action column decides here; a line for a concept already marked for deletion,
        // but without the action, is still added as a change line.
        if (isActionDeleteLine(values)) {
            // DeleteLines are not injected into the graph.
            thesaurus.addDeleteLine(values);
        }
        else {
            thesaurus.addChangeLine(values);
        }
    }

    private boolean isActionDeleteLine(String[] values) {
        // Determine whether it's a "delete" or "change" line.
        if (actionIndex == -1) {
            return false;
        }
        if (actionIndex >= values.length) {
            return false;
        }
        boolean isDeleteLine = values[actionIndex].equalsIgnoreCase(ThesaurusChangeListFileReader.DELETE_TOKEN);
        return isDeleteLine;
    }
}
