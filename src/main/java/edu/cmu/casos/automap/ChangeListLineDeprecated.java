/*
 * Reads change-list rows in a seven-column layout and maps them onto ChangeListLine's columns
 * before the base class cleans and validates them. Columns this layout lacks, such as action,
 * TFIDF, total degree and both nodeset ids, arrive empty, so the base fallbacks apply. A field
 * starting with '#' turns the row into a delete.
 */
package edu.cmu.casos.automap;

import java.util.Arrays;

public class ChangeListLineDeprecated extends ChangeListLine {

    // Used in cleanStrings() to map the fields to the fields of ChangeListLine.
    private String[] newStrings = new String[ChangeListColumn.values().length];

    @Override
    public int getExpectedLineLength() {
        return Column.values().length;
    }

    @Override
    protected String[] cleanStrings(String[] lineParts) {
        // The buffer is reused for each row, so it is cleared first; entries left null become
        // empty strings in super.cleanStrings. The same array is returned, so the parsed row is
        // this field until the next call.
        Arrays.fill(newStrings, null);
        for (Column column : Column.values()) {
            // Reads by this layout's ordinal, so lineParts needs at least seven entries.
            String part = lineParts[column.ordinal()];
            // The '#' field itself is not copied, so its column is treated as blank. With "#" as
            // the new node id, the id falls back to the current one and the action becomes DELETE.
            if (isDeleteSentinel(part)) {
                // It is possible that an action was entered for this line. This
                // parser should overwrite it with DELETE.
                newStrings[ChangeListColumn.ACTION.ordinal()] = ChangeListAction.DELETE.toString();
                continue;
            }

            switch (column) {
                case FREQUENCY:
                    newStrings[ChangeListColumn.FREQUENCY.ordinal()] = part;
                    break;
                case CURRENT_NODE_ID:
                    newStrings[ChangeListColumn.CURRENT_NODE_ID.ordinal()] = part;
                    break;
                case NEW_NODE_ID:
                    newStrings[ChangeListColumn.NEW_NODE_ID.ordinal()] = part;
                    break;
                case CURRENT_NODE_CLASS:
                    newStrings[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = part;
                    break;
                case NEW_NODE_CLASS:
                    newStrings[ChangeListColumn.NEW_NODE_CLASS.ordinal()] = part;
                    break;
                case CURRENT_NODE_TYPE:
                    newStrings[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = part;
                    break;
                case NEW_NODE_TYPE:
                    newStrings[ChangeListColumn.NEW_NODE_TYPE.ordinal()] = part;
                    break;
            }
        }
        return super.cleanStrings(newStrings);
    }

    private boolean isDeleteSentinel(String candidate) {
        boolean deleteSentinel = false;
        if (candidate != null && !candidate.isEmpty() && '#' == candidate.charAt(0)) {
            deleteSentinel = true;
        }
        return deleteSentinel;
    }

    public enum Column {
        FREQUENCY("Frequency"),
        CURRENT_NODE_ID("Current Node ID"),
        NEW_NODE_ID("New Node ID"),
        CURRENT_NODE_CLASS("Current Nodeset Class"),
        NEW_NODE_CLASS("New Nodeset Class"),
        CURRENT_NODE_TYPE("Current Node Type"),
        NEW_NODE_TYPE("New Node Type");

        private String label;

        private Column(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }
}
