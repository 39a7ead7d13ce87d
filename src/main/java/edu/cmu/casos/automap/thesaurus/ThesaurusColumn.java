package edu.cmu.casos.automap.thesaurus;

/**
 * The fixed leading columns of a Thesaurus file.
 */
public enum ThesaurusColumn {
    /**
     * The ordinal of each constant is its column index in the file; reordering them would shift
     * every column.
     */
    CONCEPT_FROM("conceptFrom"),
    CONCEPT_TO("conceptTo"),
    META_ONTOLOGY("metaOntology"),
    NODE_TYPE("nodeType");
    // This is for the value returned by toString().
    final String name;

    ThesaurusColumn(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
