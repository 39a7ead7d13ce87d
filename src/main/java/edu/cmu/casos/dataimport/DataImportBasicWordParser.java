/*
 * Turns text run through the inherited thesaurus applicator into a flat list of words. Plain
 * tokens are stored as found, a thesaurus hit stores the matched edge's target id or the matched
 * node's id, and deleted tokens are dropped. The list is emptied whenever a new input string is
 * set or clearWords is called.
 */
package edu.cmu.casos.dataimport;

import edu.cmu.casos.automap.thesaurus.applicator.AbstractThesaurusStringApplicator;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class DataImportBasicWordParser extends AbstractThesaurusStringApplicator{
    public static final String DEFAULT_CHARACTERS_TO_REMOVE = ":,;'!?\""
            + (char)0x2018 + (char)0x2019 + (char)0x201C + (char)0x201D  + "`><";

    private final List<String> words;

    public DataImportBasicWordParser() {
        this.words = new ArrayList<String>();
         super.setPreThesaurusRemoveCharacters(DEFAULT_CHARACTERS_TO_REMOVE);
    }

    public void clearWords() {
        words.clear();
    }
    @Override
    protected void setInputString(String text) {
        this.words.clear();
    }

    @Override
    protected void thesaurusUsed(Edge edge) {
        words.add(edge.getTargetId());
    }

    @Override
    protected  void thesaurusUsed(OrgNode organization) {
        words.add(organization.getId());
    }

    @Override
    protected void deleteListUsed(String deletedToken) {
    }

    @Override
    protected void tokenFound(String token) {
        words.add(token);
    }

    /**
     * Hands back the live list, not a copy, so a later setInputString or clearWords empties what
     * the caller holds.
     */
    public List<String> getWords() {
        return words;
    }

}
