/*
 * Records the events it receives in lists, so callers can inspect which edges, nodes and
 * delete-list tokens were used for an input.
 */
package edu.cmu.casos.automap.thesaurus.applicator;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class ThesaurusApplicatorEventListener implements IThesaurusApplicatorEventListener
{
    protected String inputString;
    protected final List<Edge> thesaurusEdgesUsed = new ArrayList<Edge>();
    protected final List<OrgNode> thesaurusNodesUsed = new ArrayList<OrgNode>();
    protected final List<String> deleteListUsed = new ArrayList<String>();

    public String getInputString()
    {
        return inputString;
    }

    /**
     * Also empties all three lists, starting a fresh record for the new input.
     */
    public void setInputString(String theInputString)
    {
        inputString = theInputString;
        thesaurusNodesUsed.clear();
        thesaurusEdgesUsed.clear();
        deleteListUsed.clear();
    }

    /**
     * Returns the live list, which later events keep appending to.
     */
    public List<Edge> getThesaurusEdgesUsed()
    {
        return thesaurusEdgesUsed;
    }

    public List<OrgNode> getThesaurusNodesUsed()
    {
        return thesaurusNodesUsed;
    }

    public List<String> getDeleteListUsed()
    {
        return deleteListUsed;
    }

    @Override
    public void inputStringReset(String inputString)
    {
        // Unlike setInputString, this keeps the lists, so events from successive inputs accumulate
        // until setInputString is called.
        this.inputString = inputString;
    }

    @Override
    public void thesaurusUsed(Edge edge)
    {
        // Duplicates are kept, so an entry matched twice appears twice.
        thesaurusEdgesUsed.add(edge);
    }

    @Override
    public void thesaurusUsed(OrgNode orgNode)
    {
        thesaurusNodesUsed.add(orgNode);
    }

    @Override
    public void deleteListUsed(String theText)
    {
        deleteListUsed.add(theText);
    }
}
