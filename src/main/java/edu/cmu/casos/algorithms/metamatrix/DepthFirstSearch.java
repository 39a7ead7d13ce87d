/*
 * Runs an iterative depth-first search over a graph's directed outgoing edges and reports
 * neighbours and cycles through the listener hooks of its base class. Nodes move from White
 * (unseen) to Gray (on the current path) to Black (finished). An explicit stack, together with a
 * per-node edge iterator, replaces recursion, so each node resumes scanning where it left off.
 * Each run first calls reset, which recolours the source nodeset's nodes and gives them fresh
 * iterators.
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DepthFirstSearch extends AbstractGraphSearch
{
    /**
     * The iterator for each node persists across passes of the stack loop, and it is consumed as
     * edges are examined; this is why reset must rebuild the map before every run.
     */
    private final Map<OrgNode, Iterator<Edge>> edgeIteratorMap;


    public DepthFirstSearch(Graph graph) throws Exception
    {
        super(graph);
        edgeIteratorMap = new HashMap<OrgNode, Iterator<Edge>>();
    }

    @Override
    public void run()
    {
        reset();
        // Roots are taken in source-nodeset order, and only still-white nodes start a new tree, so
        // each node is expanded in only one tree.
        for (OrgNode node : graph.getSourceNodeset().getNodes())
        {
            if (getState(node) == NodeState.White)
            {
                visit_stack(node);
            }
        }
    }

    @Override
    public void run(OrgNode sourceNode)
    {
        reset();
        visit_stack(sourceNode);
    }

    @Override
    protected void reset()
    {
        super.reset();

        for (OrgNode node : graph.getSourceNodeset().getNodes())
        {
            setState(node, NodeState.White);
        }

        // Fresh iterators are needed because those from a previous run are already exhausted.
        for (OrgNode node : graph.getSourceNodeset().getNodes())
        {
            edgeIteratorMap.put(node, graph.getOutgoingEdges(node).iterator());
        }
    }

    private void visit_stack(OrgNode rootNode)
    {
        Deque<OrgNode> visitStack = new ArrayDeque<OrgNode>();
        visitStack.push(rootNode);

        while (!visitStack.isEmpty())
        {
            // The top is peeked, not popped; a node stays on the stack until all of its edges have
            // been examined.
            OrgNode top = visitStack.getFirst();
            if (NodeState.White == getState(top))
            {
                setState(top, NodeState.Gray);
            }
            Iterator<Edge> edgeIter = edgeIteratorMap.get(top);

            boolean found = false;
            // The scan stops at the first white neighbour, and that neighbour becomes the new top,
            // which makes the walk go deep before going wide.
            while (!found && edgeIter.hasNext())
            {
                Edge edge = edgeIter.next();
                OrgNode adjNode = edge.getTargetNode();
                NodeState adjNodeState = getState(adjNode);

                if (NodeState.White == adjNodeState)
                {
                    visitStack.push(adjNode);
                    setState(adjNode, NodeState.Gray);
                    fireFoundNeighbor(top, adjNode);
                    found = true;
                }
                else if (NodeState.Gray == adjNodeState)
                {
                    // A gray target is still on the current path, so the edge closes a cycle.
                    fireFoundCycle();
                }
                else
                {
                    // A black target was already finished; the edge is still reported as a
                    // neighbour, but nothing is pushed.
                    fireFoundNeighbor(top, adjNode);
                }
            }
            // No white neighbour remained, so the iterator is exhausted and the node is finished
            // and removed.
            if (!found)
            {
                setState(top, NodeState.Black);
                visitStack.pop();
            }
        }
    }
}
