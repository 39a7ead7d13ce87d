/*
 * Holds concepts in lower case, so adding and lookup are case-insensitive. getConcepts hands back
 * the backing set itself.
 */
package edu.cmu.casos.automap;

import gnu.trove.set.hash.THashSet;

import java.util.Collection;
import java.util.Set;

public class ConceptSet implements IConceptSet {
    private final THashSet<String> set = new THashSet<String>();

    @Override
    public void add(String concept) throws Exception {
        // A null concept throws NullPointerException from toLowerCase.
        set.add(concept.toLowerCase());
    }

    @Override
    public void addAll(Collection<String> concepts) throws Exception {
        for (String concept : concepts) {
            add(concept);
        }
    }

    @Override
    public Set<String> getConcepts() {
        return set;
    }

    @Override
    public void clear() {
        set.clear();
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean contains(String concept) {
        return set.contains(concept.toLowerCase());
    }
}
