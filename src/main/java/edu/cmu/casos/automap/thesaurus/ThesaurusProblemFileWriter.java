/*
 * Writes a thesaurus file that holds only part of a ConceptMap, split by a caller-supplied set of
 * problem nodes. One mode writes the isolate nodes and merge edges that involve a problem node,
 * and the other writes the rest. For the same problem set, the two modes are exact complements, so
 * each isolate and merge edge lands in exactly one of the two outputs. Isolates are written before
 * merge edges in both modes.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.conceptmap.AbstractLineFileWriter;
import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ThesaurusProblemFileWriter extends ThesaurusFileWriter
{
    public enum WriteMode
    {
        ONLY_PROBLEM_LINES,
        ONLY_CORRECT_LINES;
    }

    private WriteMode writeMode = WriteMode.ONLY_PROBLEM_LINES;
    /**
     * Filled by copying in setProblemNodes; getProblemNodes exposes this live set.
     */
    private final Set<OrgNode> problemNodes = new HashSet<OrgNode>();

    public WriteMode getWriteMode()
    {
        return writeMode;
    }

    public void setWriteMode(WriteMode writeMode)
    {
        this.writeMode = writeMode;
    }

    public Collection<OrgNode> getProblemNodes()
    {
        return problemNodes;
    }

    public void setProblemNodes(Collection<OrgNode> nodes)
    {
        // Clearing first replaces the earlier set instead of adding to it; null input is not
        // handled.
        problemNodes.clear();
        problemNodes.addAll(nodes);
    }

    @Override
    public void write(ConceptMap conceptMap, AbstractLineFileWriter.IWriteEventListener listener) throws Exception
    {
        // Only these two modes write anything; a null mode writes nothing.
        if (getWriteMode() == WriteMode.ONLY_CORRECT_LINES)
        {
            writeOnlyCorrectLines(conceptMap, listener);
        }
        else if (getWriteMode() == WriteMode.ONLY_PROBLEM_LINES)
        {
            writeOnlyProblemLines(conceptMap, listener);
        }
    }

    private void writeOnlyProblemLines(ConceptMap conceptMap, AbstractLineFileWriter.IWriteEventListener listener) throws Exception
    {
        // Write the isolates that are problem nodes.
        for (OrgNode node : conceptMap.getIsolateNodes())
        {
            if (problemNodes.contains(node))
                writeObject(node, listener);
        }

        // If an edge is connected to a problem, write that edge.
        for (Edge mergeEdge : conceptMap.getMergeEdges())
        {
            // An edge counts as a problem if either endpoint is one, so a mapping from a good
            // source to a problem target is still written here.
            if (problemNodes.contains(mergeEdge.getSourceNode())
                    || problemNodes.contains(mergeEdge.getTargetNode()))
                writeObject(mergeEdge, listener);
        }
    }

    private void writeOnlyCorrectLines(ConceptMap conceptMap, AbstractLineFileWriter.IWriteEventListener listener) throws Exception
    {
        // Write the isolates that are not problem nodes.
        for (OrgNode node : conceptMap.getIsolateNodes())
        {
            // The conditions are the negations of the problem-mode tests, which keeps the two
            // outputs disjoint.
            if (!problemNodes.contains(node))
                writeObject(node, listener);
        }

        // If an edge is connected to a problem, don't write that edge.
        for (Edge mergeEdge : conceptMap.getMergeEdges())
        {
            // Only write it if neither is a problem
            if (!problemNodes.contains(mergeEdge.getSourceNode())
                    && !problemNodes.contains(mergeEdge.getTargetNode()))
                writeObject(mergeEdge, listener);
        }
    }
}
