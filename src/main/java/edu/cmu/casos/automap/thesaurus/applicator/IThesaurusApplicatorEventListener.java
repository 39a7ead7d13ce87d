/*
 * Receives events from a thesaurus applicator: a new input string, a match resolved through a
 * merge edge or a bare node, and a delete-list hit.
 */
package edu.cmu.casos.automap.thesaurus.applicator;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.EventListener;

public interface IThesaurusApplicatorEventListener extends EventListener
{
    void inputStringReset(String inputString);

    void thesaurusUsed(Edge edge);

    void thesaurusUsed(OrgNode orgNode);

    void deleteListUsed(String token);
}
