/*
 * Maps the column-header texts "conceptTo", "Category 1" and "Category 2" to constants, so that
 * header text can be turned back into a constant.
 */
package edu.cmu.casos.textToNetworkWizard.NetMapper;

public enum NetMapperConceptTo {
    ConceptTo("conceptTo"),
    Category1("Category 1"),
    Category2("Category 2");

    private String text;

    NetMapperConceptTo(final String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Compares the input case-insensitively with each constant's text, so "category 1" yields
     * Category1. A null or unmatched name throws a plain Exception instead of returning null.
     */
    static NetMapperConceptTo getColumnName(final String columnName) throws Exception {
        if (columnName != null) {
            for (NetMapperConceptTo conceptTo : NetMapperConceptTo.values()) {
                if (columnName.equalsIgnoreCase(conceptTo.getText())) {
                    return conceptTo;
                }
            }
        }
        throw new Exception("Unknown conceptTo Column Name:" + columnName);
    }
}
