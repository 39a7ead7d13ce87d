package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.ColumnIndexMap;

/**
 * The ThesaurusFormat is inferred from the column indexes of the first (header) line's strings.
 */
public enum ThesaurusFormat {
    THESAURUS,
    THESAURUS_CHANGELIST;

    public static ThesaurusFormat parseFormat(String[] strings) throws Exception {
        ColumnIndexMap colMap = new ColumnIndexMap();
        colMap.initialize(strings);

        // Match the first three columns.
        if (colMap.size() < 3) {
            return null;
        }
        // Each required column must be in its exact position; the same names in other positions
        // are not accepted.
        if (colMap.getIndex(ThesaurusColumn.CONCEPT_FROM.toString()) != 0) {
            return null;
        }
        if (colMap.getIndex(ThesaurusColumn.CONCEPT_TO.toString()) != 1) {
            return null;
        }
        if (colMap.getIndex(ThesaurusColumn.META_ONTOLOGY.toString()) != 2) {
            return null;
        }
        // This is a Changelist file if it has an "action" column.
        if (colMap.contains("action")) {
            return THESAURUS_CHANGELIST;
        }
        return THESAURUS;
    }

}
