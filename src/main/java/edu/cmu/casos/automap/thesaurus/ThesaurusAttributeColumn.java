/*
 * Fixed set of optional attribute columns a thesaurus file may have, each paired with its header
 * label.
 */
package edu.cmu.casos.automap.thesaurus;

public enum ThesaurusAttributeColumn {
    CATEGORY_1("Category 1"),
    CATEGORY_2("Category 2"),
    CATEGORY_3("Category 3"),

    COUNTRY("Country"),
    FIRST_NAME("First Name"),
    LAST_NAME("Last Name"),
    GENDER("Gender"),
    SUFFIX("Suffix"),
    LANGUAGE("Language"),
    ACRONYM("Acronym"),

    VALENCE("Valence"),
    EVALUATION("Evaluation"),
    POTENCY("Potency"),
    ACTIVITY("Activity"),
    AFFECT_MEAN("Affect Mean"),

    MILITARY_ROLE("Military Role"),
    POLITICAL_ROLE("Political Role"),
    RELIGIOUS_ROLE("Religious Role");

    ThesaurusAttributeColumn(String label) {
        this.label = label;
    }

    /**
     * toString gives the header label, so AFFECT_MEAN prints as "Affect Mean" and can be matched
     * directly against file headers.
     */
    public String toString() {
        return label;
    }

    String label;
}
