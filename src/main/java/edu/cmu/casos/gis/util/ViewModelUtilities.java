/*
 * Filters a meta-matrix down to what a view model marks as visible, and chains node sets or graphs
 * into single iterators. getVisibleMetaMatrix passes the visible node list and the visible edge
 * list to MetaMatrix.getSubMatrix. The iterator helpers stand alone and read no view state.
 */
package edu.cmu.casos.gis.util;

import edu.cmu.casos.draft.views.IViewModel;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewModelUtilities {
    /**
     * The node and edge lists are built separately, so an edge kept here is not checked against
     * whether its endpoints are visible.
     */
    public static MetaMatrix getVisibleMetaMatrix(IViewModel model, MetaMatrix mm) {
        return MetaMatrix.getSubMatrix(mm, getVisibleNodes(model, mm),
                getVisibleEdges(model, mm));
    }

    public static List<Edge> getVisibleEdges(IViewModel model, MetaMatrix mm) {
        List<Edge> edges = new ArrayList<Edge>();
        for (Edge edge : mm.getAllEdges()) {
            if (model.getValue(ViewProperty.EDGE_VISIBILITY, edge)) {
                edges.add(edge);
            }
        }
        return edges;
    }


    public static List<OrgNode> getVisibleNodes(IViewModel model, MetaMatrix mm) {
        List<OrgNode> nodes = new ArrayList<OrgNode>();
        for (OrgNode node : mm.getAllNodes()) {
            if (model.getValue(ViewProperty.NODE_VISIBILITY, node)) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /**
     * Iterators are taken from every node set up front and chained in list order, so the result
     * walks the first set's nodes before those of the next set.
     */
    public static Iterator<OrgNode> getNodeIterator(List<Nodeset> nodesets) {
        List<Iterator<OrgNode>> iterators = new ArrayList<Iterator<OrgNode>>();
        for (Nodeset nodeset : nodesets) {
            iterators.add(nodeset.getNodes().iterator());
        }
        final Iterable<OrgNode> iterable = IteratorUtils.createChainedIterable(iterators);
        return iterable.iterator();
    }


    /**
     * Chains edges the same way as getNodeIterator, taking each graph's edges in list order.
     */
    public static Iterator<Edge> getEdgeIterator(List<Graph> graphs) {
        List<Iterator<Edge>> iterators = new ArrayList<Iterator<Edge>>();
        for (Graph graph : graphs) {
            iterators.add(graph.getEdges().iterator());
        }
        final Iterable<Edge> iterable = IteratorUtils.createChainedIterable(iterators);
        return iterable.iterator();
    }

}
