/*
 * Generic rule contract: computes a value for an item, tests applicability, and writes itself as
 * XML in three steps.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import java.io.IOException;
import java.io.Writer;

public interface IRule<K, V> {
    V applyRule(K o);

    boolean ruleApplies(K o);

    public void startElement(Writer s) throws IOException;

    public void endElement(Writer s) throws IOException;
    public void writeContents(Writer s) throws IOException;
}
