/*
 * Contract for a set of concept phrases that can be filled, listed, cleared, sized and queried.
 */
package edu.cmu.casos.automap;

import java.util.Collection;
import java.util.Set;

public interface IConceptSet {
    void add(String phrase) throws Exception;

    void addAll(Collection<String> concepts) throws Exception;

    Set<String> getConcepts();

    void clear();

    int size();

    boolean contains(String phrase);
}
