/*
 * Turns one change-list row, given as strings placed by ChangeListColumn ordinal, into typed
 * values and answers questions about the edit it describes. initialize must run first.
 * cleanStrings trims the row and replaces nulls, and subclasses override it to remap other
 * layouts. validateAndSetValues then parses each column into the shared values array, throwing on
 * bad input and filling blank "new" columns from their "current" counterparts. Afterwards the
 * getters and predicates such as isNullOp read that array, and a later initialize overwrites it,
 * so one instance can be reused row by row.
 */
package edu.cmu.casos.automap;

import edu.cmu.casos.automap.AutomapConstants.MetaOntology;
import edu.cmu.casos.automap.AutomapConstants.MetaType;

public class ChangeListLine {

    private final NodeIdCleaner nodeIdCleaner = new NodeIdCleaner();

    /**
     * When true, a current node class that parses as NONE becomes UNKNOWN instead of raising an
     * error.
     */
    private boolean convertMissingCurrentNodeClassToUnknown = true;
    /**
     * Set for each line by parseCurrentMetaOntology to record that the current class was
     * defaulted; the merge check in validateAndSetValues reads it.
     */
    private boolean convertedMissingCurrentNodeClass = false;

    /**
     * Parsed values indexed by ChangeListColumn ordinal. A slot may hold an Integer, Float,
     * ChangeListAction, MetaOntology, MetaType or String, and all slots are null until initialize
     * runs.
     */
    private final Object[] values = new Object[ChangeListColumn.values().length];

    public boolean isConvertMissingCurrentNodeClassToUnknown() {
        return convertMissingCurrentNodeClassToUnknown;
    }

    public void setConvertMissingCurrentNodeClassToUnknown(boolean convertMissingCurrentNodeClassToUnknown) {
        this.convertMissingCurrentNodeClassToUnknown = convertMissingCurrentNodeClassToUnknown;
    }

    /**
     * The array passed in is changed in place by the base cleanStrings. In the base layout it
     * needs an entry for every column read, or indexing throws ArrayIndexOutOfBoundsException.
     */
    public void initialize(String[] lineParts) throws Exception {
        lineParts = cleanStrings(lineParts);
        validateAndSetValues(lineParts);
    }

    /**
     * Lets callers check a row's width; subclasses return the column count of their own layout.
     */
    public int getExpectedLineLength() {
        return ChangeListColumn.values().length;
    }

    /**
     * Performs any cleanup on the strings prior to validation.
     *
     * @param lineParts
     * @return
     */
    protected String[] cleanStrings(String[] lineParts) {
        // Nulls become empty and other entries are trimmed, so "  7 " becomes "7" and later
        // parsing can test isEmpty without null checks.
        for (int i = 0; i < lineParts.length; i++) {
            if (lineParts[i] == null) {
                lineParts[i] = AutomapConstants.EMPTY_STRING;
            } else {
                lineParts[i] = lineParts[i].trim();
            }
        }
        return lineParts;
    }

    /**
     * The order of steps matters because each fallback reads a slot set earlier: NEW_NODE_ID
     * copies CURRENT_NODE_ID, the merge check needs ACTION and NEW_NODE_ID, and NEW_NODESET_ID
     * needs both class slots. A thrown exception leaves values partly updated from this line.
     */
    private void validateAndSetValues(String[] lineParts) throws Exception {
        //-- Frequency to Integer
        values[ChangeListColumn.FREQUENCY.ordinal()] = parseInteger(lineParts, ChangeListColumn.FREQUENCY);
        // -- Total degree to Float
        values[ChangeListColumn.TOTAL_DEGREE.ordinal()] = parseFloat(lineParts, ChangeListColumn.TOTAL_DEGREE);
        //-- TFIDF to Float
        values[ChangeListColumn.TFIDF.ordinal()] = parseFloat(lineParts, ChangeListColumn.TFIDF);

        ChangeListAction action;

        //-- Action to ChangeListAction
        int index = ChangeListColumn.ACTION.ordinal();
        // An empty action becomes NONE and passes; only non-empty text whose first character
        // matches no action is rejected.
        if ((action = parseAction(lineParts[ChangeListColumn.ACTION.ordinal()])) == ChangeListAction.UNRECOGNIZED) {
            throw new Exception("Unrecognized action: " + lineParts[ChangeListColumn.ACTION.ordinal()]);
        }
        values[index] = action;

        //-- Current Nodeset Class to MetaOntology
        index = ChangeListColumn.CURRENT_NODE_CLASS.ordinal();
        values[index] = parseCurrentMetaOntology(lineParts);

        //-- Current Nodeset ID to String
        index = ChangeListColumn.CURRENT_NODESET_ID.ordinal();
        // With no nodeset id, the current class itself is stored, a MetaOntology rather than a
        // String.
        if (lineParts[index].isEmpty()) {
            MetaOntology currentClass = (MetaOntology) values[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()];
            values[index] = currentClass;
        } else {
            values[index] = lineParts[index];
        }

        //-- Current Node ID to String
        index = ChangeListColumn.CURRENT_NODE_ID.ordinal();
        // Current Node ID is the only column whose absence is always an error.
        if (lineParts[index].isEmpty()) {
            throw new Exception("Current Node ID is missing.");
        } else {
            values[index] = lineParts[ChangeListColumn.CURRENT_NODE_ID.ordinal()];
        }

        //-- Current Node Type to MetaType
        index = ChangeListColumn.CURRENT_NODE_TYPE.ordinal();
        values[index] = parseMetaType(lineParts, ChangeListColumn.CURRENT_NODE_TYPE);

        //-- New Node ID to String
        index = ChangeListColumn.NEW_NODE_ID.ordinal();
        // A blank new id means the node keeps its id.
        if (lineParts[index].isEmpty()) {
            values[index] = lineParts[ChangeListColumn.CURRENT_NODE_ID.ordinal()];
        } else {
            values[index] = lineParts[index];
        }

        //-- New Nodeset Class to MetaOntology
        index = ChangeListColumn.NEW_NODE_CLASS.ordinal();
        if (lineParts[index].isEmpty()) {
            // Rejects a rename such as "a" to "b" whose current class was defaulted to UNKNOWN and
            // which gives no new class either, unless the line is a delete. With a real current
            // class, a blank new class just copies it.
            if (convertedMissingCurrentNodeClass && isChange(ChangeListColumn.CURRENT_NODE_ID, ChangeListColumn.NEW_NODE_ID) && !isDelete()) {
                throw new Exception("A merge line must define the Current or New node class.");
            }
            values[index] = values[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()];
        } else {
            values[index] = parseNewMetaOntology(lineParts);
        }

        //-- New Nodeset ID to String
        index = ChangeListColumn.NEW_NODESET_ID.ordinal();
        if (lineParts[index].isEmpty()) {
            // If the class changes, e.g. Agent to Location, the new nodeset id defaults to the new
            // class value; otherwise the node stays in its current nodeset.
            if (isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS)) {
                values[index] = values[ChangeListColumn.NEW_NODE_CLASS.ordinal()];
            } else {
                values[index] = values[ChangeListColumn.CURRENT_NODESET_ID.ordinal()];
            }
        } else {
            values[index] = lineParts[index];
        }

        //-- New Node Type to MetaType
        index = ChangeListColumn.NEW_NODE_TYPE.ordinal();
        // A blank new type keeps the current type, which is NONE when that cell was blank too.
        if (lineParts[index].isEmpty()) {
            values[index] = values[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()];
        } else {
            values[index] = parseMetaType(lineParts, ChangeListColumn.NEW_NODE_TYPE);
        }
    }

    /**
     * Only the first character counts: it is compared case-sensitively with each action's
     * letterToMatch in declaration order, and the first match wins.
     */
    private ChangeListAction parseAction(String actionString) {
        ChangeListAction action = ChangeListAction.UNRECOGNIZED;
        if (actionString.isEmpty()) {
            action = ChangeListAction.NONE;
        } else {
            for (ChangeListAction changeListAction : ChangeListAction.values()) {
                if (actionString.charAt(0) == changeListAction.letterToMatch) {
                    return changeListAction;
                }
            }
        }
        return action;
    }

    /**
     * Parses as a float and truncates toward zero, so "3.9" gives 3 and "-2.5" gives -2. Values
     * beyond the int range saturate, and an empty cell gives 0. The result is boxed to Integer,
     * which getFrequency casts back.
     */
    private int parseInteger(String[] parts, ChangeListColumn column) throws Exception {
        int index = column.ordinal();
        int frequency = 0;
        if (!parts[index].isEmpty()) {
            try {
                frequency = (int) Float.parseFloat(parts[index]);
            } catch (NumberFormatException exception) {
                throw new Exception(column.toString() + " is not an integer number.");
            }
        }
        return frequency;
    }

    /**
     * An empty cell gives 0; otherwise any text Float.parseFloat accepts, such as "1e3", is used.
     */
    private float parseFloat(String[] parts, ChangeListColumn column) throws Exception {
        int index = column.ordinal();
        float totalDegree = 0;
        if (!parts[index].isEmpty()) {
            try {
                totalDegree = Float.parseFloat(parts[index]);
            } catch (NumberFormatException exception) {
                throw new Exception(column.toString() + " is not a decimal number.");
            }
        }
        return totalDegree;
    }

    private MetaOntology parseCurrentMetaOntology(String[] lineParts) throws Exception {
        // Reset first so the flag reflects only the line being parsed.
        convertedMissingCurrentNodeClass = false;

        ChangeListColumn column = ChangeListColumn.CURRENT_NODE_CLASS;
        MetaOntology metaOntology = MetaOntology.parse(lineParts[column.ordinal()]);
        // When parse yields NONE, the class becomes UNKNOWN if conversion is on and raises an
        // error if not; UNRECOGNIZED always throws.
        if (metaOntology == MetaOntology.NONE) {
            if (isConvertMissingCurrentNodeClassToUnknown()) {
                convertedMissingCurrentNodeClass = true;
                return MetaOntology.UNKNOWN;
            } else {
                throw new Exception(column.toString() + " is missing.");
            }
        } else if (metaOntology == MetaOntology.UNRECOGNIZED) {
            throw new Exception(column.toString() + " is not recognized.");
        } else {
            return metaOntology;
        }
    }

    /**
     * Called only for a non-empty cell. Unlike the current class, it goes through
     * AutomapUtilities.parseMetaOntology and the result is stored as returned.
     */
    private MetaOntology parseNewMetaOntology(String[] lineParts) throws Exception {
        return AutomapUtilities.parseMetaOntology(lineParts[ChangeListColumn.NEW_NODE_CLASS.ordinal()]);
    }

    /**
     * An empty cell gives NONE; otherwise MetaType.parseByFirstLetter decides, and UNRECOGNIZED
     * throws with the column label in the message.
     */
    private MetaType parseMetaType(String[] parts, ChangeListColumn column) throws Exception {
        int index = column.ordinal();
        MetaType metaType;
        if (parts[index].isEmpty()) {
            metaType = MetaType.NONE;
        } else {
            metaType = MetaType.parseByFirstLetter(parts[index]);
            if (metaType == MetaType.UNRECOGNIZED) {
                throw new Exception(column.toString() + " is not recognized.");
            }
        }
        return metaType;
    }

    /**
     * A row that gives only a current node id, with all else blank, is a null op: its action is
     * NONE, both classes default to UNKNOWN, the nodeset ids share that value, both types are NONE
     * and both ids match.
     */
    public boolean isNullOp() {
        if (ChangeListAction.ADD == getAction() || ChangeListAction.DELETE == getAction()) {
            // Not a null operation if creating or deleting a node.
            return false;
        }
        if (isChange(ChangeListColumn.CURRENT_NODE_ID, ChangeListColumn.NEW_NODE_ID)) {
            return false;
        }
        if (isChange(ChangeListColumn.CURRENT_NODE_CLASS, ChangeListColumn.NEW_NODE_CLASS)) {
            return false;
        }
        if (isChange(ChangeListColumn.CURRENT_NODESET_ID, ChangeListColumn.NEW_NODESET_ID)) {
            return false;
        }
        if (isChange(ChangeListColumn.CURRENT_NODE_TYPE, ChangeListColumn.NEW_NODE_TYPE)) {
            return false;
        }
        return true;
    }

    public boolean isSplit() {
        return getAction() == ChangeListAction.SPLIT;
    }

    public boolean isAdd() {
        return getAction() == ChangeListAction.ADD;
    }

    public boolean isDelete() {
        return getAction() == ChangeListAction.DELETE;
    }

    /**
     * Uses equals on the stored objects, so objects of different kinds, such as a String and a
     * MetaOntology, never count as unchanged. Calling it before initialize throws
     * NullPointerException.
     */
    public boolean isChange(ChangeListColumn column1, ChangeListColumn column2) {
        return !values[column1.ordinal()].equals(values[column2.ordinal()]);
    }

    public Integer getFrequency() {
        return (Integer) values[ChangeListColumn.FREQUENCY.ordinal()];
    }

    public Float getTFIDF() {
        return (Float) values[ChangeListColumn.TFIDF.ordinal()];
    }

    public Float getTotalDegree() {
        return (Float) values[ChangeListColumn.TOTAL_DEGREE.ordinal()];
    }

    public ChangeListAction getAction() {
        return (ChangeListAction) values[ChangeListColumn.ACTION.ordinal()];
    }

    public String getCurrentNodeId() {
        return values[ChangeListColumn.CURRENT_NODE_ID.ordinal()].toString();
    }

    public String getNewNodeId() {
        return values[ChangeListColumn.NEW_NODE_ID.ordinal()].toString();
    }

    public MetaOntology getCurrentMetaOntology() {
        return (MetaOntology) values[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()];
    }

    public MetaOntology getNewMetaOntology() {
        return (MetaOntology) values[ChangeListColumn.NEW_NODE_CLASS.ordinal()];
    }

    /**
     * Uses toString because this slot may hold either a String or the MetaOntology fallback.
     */
    public String getCurrentNodesetId() {
        return values[ChangeListColumn.CURRENT_NODESET_ID.ordinal()].toString();
    }

    /**
     * Uses toString because this slot may hold a String or a MetaOntology copied from a class or
     * from the current nodeset slot.
     */
    public String getNewNodesetId() {
        return values[ChangeListColumn.NEW_NODESET_ID.ordinal()].toString();
    }

    public MetaType getCurrentNodeType() {
        return (MetaType) values[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()];
    }

    public MetaType getNewNodeType() {
        return (MetaType) values[ChangeListColumn.NEW_NODE_TYPE.ordinal()];
    }
}
