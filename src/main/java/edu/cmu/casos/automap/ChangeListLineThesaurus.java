package edu.cmu.casos.automap;

import edu.cmu.casos.metamatrix.NodesetType;

import java.util.Arrays;

/**
 * A change list line read from a thesaurus file. The thesaurus columns are
 * mapped to the columns of ChangeListLine; a field starting with '#' marks the
 * line as a deletion.
 */
public class ChangeListLineThesaurus extends ChangeListLine {

    // Used in cleanStrings() to map the fields to the fields of ChangeListLine.
    private String[] newStrings = new String[ChangeListColumn.values().length];

    @Override
    public int getExpectedLineLength() {
        return Column.values().length;
    }

    @Override
    protected String[] cleanStrings(String[] lineParts) {
        // The buffer is cleared for each line so values and DELETE markers from the prior line are
        // not reused.
        Arrays.fill(newStrings, null);
        for (Column column : Column.values()) {
            String part = lineParts[column.ordinal()];
            if (isDeleteSentinel(part)) {
                // It is possible that an action was entered for this line. This
                // parser should overwrite it with DELETE.
                newStrings[ChangeListColumn.ACTION.ordinal()] = ChangeListAction.DELETE.toString();
                continue;
            }

            switch (column) {
                case CURRENT_NODE_ID:
                    newStrings[ChangeListColumn.CURRENT_NODE_ID.ordinal()] = part;
                    break;
                case NEW_NODE_ID:
                    newStrings[ChangeListColumn.NEW_NODE_ID.ordinal()] = part;
                    break;
                case CURRENT_NODE_CLASS:
                    // An empty or "attribute" class is replaced with Unknown.
                    if (part.isEmpty() || part.equalsIgnoreCase("attribute")) {
                        part = NodesetType.Unknown.toString();
                    }
                    newStrings[ChangeListColumn.CURRENT_NODE_CLASS.ordinal()] = part;
                    break;
                case CURRENT_NODE_TYPE:
                    newStrings[ChangeListColumn.CURRENT_NODE_TYPE.ordinal()] = part;
                    break;
            }
        }
        // New type and the nodeset columns are left blank, so the new values default to the
        // current ones during validation.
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
        CURRENT_NODE_ID("Current Node ID"),
        NEW_NODE_ID("New Node ID"),
        CURRENT_NODE_CLASS("Current Nodeset Class"),
        CURRENT_NODE_TYPE("Current Node Type");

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
