/*
 * Accepts a thesaurus line only when its metaOntology value parses to a MetaOntology in the
 * accepted set, which starts with every valid value and changes through the clear, remove and add
 * methods.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.AutomapConstants.MetaOntology;

import java.util.EnumSet;

public class ThesaurusFileReaderFilter implements IThesaurusFileReaderFilter {
    private final EnumSet<MetaOntology> acceptMetaOntology = EnumSet.noneOf(MetaOntology.class);

    // Accept all valid meta-ontologies by default.
    public ThesaurusFileReaderFilter() {
        for (MetaOntology p : MetaOntology.validValues()) {
            acceptMetaOntology.add(p);
        }
    }

    public void clearMetaOntologies() {
        acceptMetaOntology.clear();
    }

    public void removeMetaOntology(MetaOntology p) {
        acceptMetaOntology.remove(p);
    }

    public void addMetaOntology(MetaOntology p) {
        acceptMetaOntology.add(p);
    }

    @Override
    public boolean acceptLine(String[] metaOntologyValue) {
        // The argument is the whole line; its metaOntology value sits at the ordinal of
        // META_ONTOLOGY, index 2.
        MetaOntology meta = MetaOntology.parse(metaOntologyValue[ThesaurusColumn.META_ONTOLOGY.ordinal()]);
        return acceptMetaOntology.contains(meta);
    }
}
