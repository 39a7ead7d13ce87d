package edu.cmu.casos.draft.model;

import edu.cmu.casos.draft.model.interfaces.ISubMetaNetwork;
import edu.cmu.casos.draft.views.SubMetaNetworkChangeListener;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * This class stores a subset of the original meta-network.
 *
 */
public class SubMetaNetwork implements ISubMetaNetwork {
    /**
     * Selection is stored relative to this matrix; all membership checks compare against it by
     * identity, so replacing it leaves exception ids that may name nothing in the new matrix.
     */
    private MetaMatrix originalMatrix;

    // false = deselect all on startup, true = select all on startup
    boolean defaultIsNodesetSelected = true;
    boolean defaultIsGraphSelected = true;
    boolean eventsEnabled = true;

    /**
     * Selection is a default flag plus exceptions that invert it, so select-all and deselect-all
     * only need to clear these sets. Ids are stored, not objects.
     */
    final Set<String> nodesetExceptions = new THashSet<String>();
    final Set<String>  graphExceptions = new THashSet<String>();
    /**
     * Node and edge exceptions invert the state of their container, so they change meaning
     * whenever the nodeset or graph selection flips.
     */
    final Set<String>  nodeExceptions = new THashSet<String>();
    final Set<String>  edgeExceptions = new THashSet<String>();
    protected EventListenerList listenerList = new EventListenerList();


    /*-------------------------------------------------------------------------*/
    public MetaMatrix getOriginalMetaNetwork() {
        return originalMatrix;
    }

    /*-------------------------------------------------------------------------*/
    public void setOriginalMetaNetwork(MetaMatrix newMatrix) {
        this.originalMatrix = newMatrix;
        fireNetworkChange(SubMetaNetworkChangeEvent.createMetaMatrixChangeEvent(this.originalMatrix));
    }

    /*-------------------------------------------------------------------------*/
    public SubMetaNetwork(MetaMatrix originalMatrix) {
        this.originalMatrix = originalMatrix;
    }

    public void selectAll() {
        selectAllNodesetsImpl();
        selectAllGraphsImpl();
        fireNetworkChange(new SubMetaNetworkChangeEvent(SubMetaNetworkChangeEvent.Type.GraphChange, this.originalMatrix, null, null, null, null));
    }

    public void deselectAll() {
        deselectAllNodesetsImpl();
        deselectAllGraphsImpl();
        fireNetworkChange(new SubMetaNetworkChangeEvent(SubMetaNetworkChangeEvent.Type.GraphChange, this.originalMatrix, null, null, null, null));
    }

    private void selectAllNodesetsImpl() {
        this.defaultIsNodesetSelected = true;
        this.nodesetExceptions.clear();
        // Node exceptions are cleared too, since they were relative to the old nodeset states.
        this.nodeExceptions.clear();
    }


    private void deselectAllNodesetsImpl() {
        this.defaultIsNodesetSelected = false;
        this.nodesetExceptions.clear();
        this.nodeExceptions.clear();
    }

    /*-------------------------------------------------------------------------*/
    private void selectNodesetImpl(Nodeset nodeset) {
        // Identity check: a nodeset with the same id from another matrix is rejected.
        if(originalMatrix.getNodeset(nodeset.getId()) == nodeset) {

            if(defaultIsNodesetSelected) {
                // if default is selected, then remove the nodeset
                // if it is an exception
                nodesetExceptions.remove(nodeset.getId());
            } else {
                // if default is deselected, then add the nodeset
                // as an exception
                nodesetExceptions.add(nodeset.getId());
            }
        } else {
            throw new IllegalArgumentException("Nodeset: " +
                    nodeset.getId() + " does not belong to this MetaNetwork");
        }
    }

    /*-------------------------------------------------------------------------*/
    private void deselectNodesetImpl(Nodeset nodeset) {
        if(originalMatrix.getNodeset(nodeset.getId()) == nodeset) {

            if(defaultIsNodesetSelected) {
                // if default is selected, then add the nodeset
                // as an exception
                nodesetExceptions.add(nodeset.getId());
            } else {
                // if default is deselected, then remove the nodeset
                // if it is an exception
                nodesetExceptions.remove(nodeset.getId());
            }
        } else {
            throw new IllegalArgumentException("Nodeset: " +
                    nodeset.getId() + " does not belong to this MetaNetwork");
        }
    }

    /*-------------------------------------------------------------------------*/
    private void selectNodeImpl(OrgNode node) {
        if(originalMatrix == node.getMetaMatrix()) {
            // Recording an exception is relative to the nodeset's current state, so selecting a
            // node in a selected nodeset just removes any exception.
            if(isNodesetSelected(node.getContainer())) {
                // if the nodeset is selected, then remove the node
                // if it is an exception
                nodeExceptions.remove(node.getId());
            } else {
                // if the nodeset is deselected, then add the node
                // as an exception
                nodeExceptions.add(node.getId());
            }
        } else {
            throw new IllegalArgumentException("Node: " +
                    node.getId() + " does not belong to this MetaNetwork");
        }
    }

    /*-------------------------------------------------------------------------*/
    private void deselectNodeImpl(OrgNode node) {
        if(originalMatrix == node.getMetaMatrix()) {
            if(isNodesetSelected(node.getContainer())) {
                // if the nodeset is selected, then add the node
                // as an exception
                nodeExceptions.add(node.getId());
            } else {
                // if the nodeset is deselected, then remove the node
                // if it is an exception
                nodeExceptions.remove(node.getId());
            }
        } else {
            throw new IllegalArgumentException("Node: " +
                    node.getId() + " does not belong to this MetaNetwork");
        }
    }

    /*-------------------------------------------------------------------------*/
    private void selectEdgeImpl(Edge edge) {
        if(originalMatrix == edge.getMetaMatrix()) {
            if(isGraphSelected(edge.getGraph())) {
                // if the graph is selected, then remove the edge
                // if it is an exception
                edgeExceptions.remove(edge.getId());
            } else {
                // if the graph is deselected, then add the edge
                // as an exception
                edgeExceptions.add(edge.getId());
            }
        } else {
            throw new IllegalArgumentException("Edge: " +
                    edge.getId() + " does not belong to this MetaNetwork");
        }
    }

    /*-------------------------------------------------------------------------*/
    private void deselectEdgeImpl(Edge edge) {
        if(originalMatrix == edge.getMetaMatrix()) {
            if(isGraphSelected(edge.getGraph())) {
                // if the graph is selected, then add the edge
                // as an exception
                 edgeExceptions.add(edge.getId());
            } else {
                // if the graph is deselected, then remove the edge
                // if it is an exception
                edgeExceptions.remove(edge.getId());
            }
        } else {
            throw new IllegalArgumentException("Edge: " +
                    edge.getId() + " does not belong to this MetaNetwork");
        }
    }


    /*-------------------------------------------------------------------------*/
    public boolean isNodesetSelected(Nodeset nodeset) {
        // nodeset is selected if
        //   (1) default selected and not an exception; or
        //   (2) default unselected and an exception
        return defaultIsNodesetSelected !=
            nodesetExceptions.contains(nodeset.getId());
    }

    private void selectAllGraphsImpl() {
        this.defaultIsGraphSelected = true;
        this.graphExceptions.clear();
        this.edgeExceptions.clear();
    }

    private void deselectAllGraphsImpl() {
        this.defaultIsGraphSelected = false;
        this.graphExceptions.clear();
        this.edgeExceptions.clear();
    }

    /*-------------------------------------------------------------------------*/
    private void selectGraphImpl(Graph graph) {
        // Identity check: a graph with the same id from another matrix is rejected.
        if(originalMatrix.getGraph(graph.getId()) == graph) {

            if(defaultIsGraphSelected) {
                // if default is selected, then remove the graph
                // if it is an exception
                graphExceptions.remove(graph.getId());
            } else {
                // if default is deselected, then add the graph
                // as an exception
                graphExceptions.add(graph.getId());
            }

            // select the nodeset
            selectNodeset(graph.getSourceNodeset());
            // These calls each fire a nodeset event; selectGraph then repeats the same selection
            // without events, which has no further effect on the sets.
            selectNodeset(graph.getTargetNodeset());

        } else {
            throw new IllegalArgumentException("Graph: " +
                    graph.getId() + " does not belong to this MetaNetwork");
        }
    }

    /*-------------------------------------------------------------------------*/
    private void deselectGraphImpl(Graph graph) {
        // Deselecting a graph leaves its nodesets selected, since other graphs may still use them.
        if(originalMatrix.getGraph(graph.getId()) == graph) {
            if(defaultIsGraphSelected) {
                // if default is selected, then add the graph
                // as an exception
                graphExceptions.add(graph.getId());
            } else {
                // if default is deselected, then remove the graph
                // if it is an exception
                graphExceptions.remove(graph.getId());
            }

            // do not deselect the nodesets
        } else {
            throw new IllegalArgumentException("Graph: " +
                    graph.getId() + " does not belong to this MetaNetwork");
        }
    }

    /*-------------------------------------------------------------------------*/
    public boolean isGraphSelected(Graph graph) {
        // graph is selected if
        //   (1) default selected and not an exception; or
        //   (2) default unselected and an exception
        return defaultIsGraphSelected !=
            graphExceptions.contains(graph.getId());
    }


    /*-------------------------------------------------------------------------*/
    public Iterator<OrgNode> getSelectedNodesIterator() {

        return new Iterator<OrgNode>() {
            // The exception set is copied when the iterator is built, so selection changes made
            // during iteration do not change which nodesets are walked.
            final HashSet<String> localExceptions =
                    new HashSet<String>(nodesetExceptions);
            final HashSet<String> localNodeExceptions =
                    new HashSet<String>(nodeExceptions);
            // The nodeset list is copied so changes to the matrix's list cannot break this
            // iteration.
            Iterator<Nodeset> nodesetIterator =
                (new ArrayList<Nodeset>(originalMatrix.getNodesets())).iterator();
            Iterator<OrgNode> nodeIterator =
                getNextNodeIterator();
            OrgNode lastNode = null;

            private Iterator<OrgNode> getNextNodeIterator() {
                // Skips nodesets with no selected nodes; returns null or an exhausted iterator once
                // all are used.
                Iterator<OrgNode> nextIterator = null;

                // Move to the next nodeset/node set
                while (((nextIterator == null) || (!nextIterator.hasNext())) &&
                        nodesetIterator.hasNext()) {
                    Nodeset nextNodeset = nodesetIterator.next();

                    // If the global is selected, then nodeset is
                    // selected if not in the exception list
                    // If the global is not selected, then the nodeset
                    // is only selected if in the exception list
                    boolean nodesetSelected = defaultIsNodesetSelected !=
                            localExceptions.contains(nextNodeset.getId());

                    // a node is selected when its nodeset's state and its own exception differ
                    List<OrgNode> selectedNodes = new ArrayList<OrgNode>();
                    for (OrgNode node : nextNodeset.getNodes()) {
                        if (nodesetSelected != localNodeExceptions.contains(node.getId())) {
                            selectedNodes.add(node);
                        }
                    }
                    nextIterator = selectedNodes.iterator();
                }

                // return the iterator
                return nextIterator;
            }
            
            public boolean hasNext() {

                // Does the current iterator have a next element?
                if (nodeIterator != null && nodeIterator.hasNext()) {
                    return true;
                }

                // Move to the next iterator
                nodeIterator = getNextNodeIterator();
                if (nodeIterator == null) {
                    return false;
                }

                return nodeIterator.hasNext();
            }

            public OrgNode next() {
                if(hasNext()) {
                    lastNode = nodeIterator.next();
                    return lastNode;
                } else {
                    // Returns null at the end instead of throwing NoSuchElementException, which
                    // differs from the Iterator contract.
                    return null;
                }
            }

            public void remove()
            {
                throw new UnsupportedOperationException("Cannot remove " +
                    "from custom this Iterator");
            }
        };

    }

    /*-------------------------------------------------------------------------*/
    public Iterator<Edge> getSelectedEdgeIterator() {
        return new Iterator<Edge>() {
            // Same snapshot rule as the node iterator: graph exceptions are copied at creation.
            final HashSet<String> localExceptions =
                    new HashSet<String>(graphExceptions);
            final HashSet<String> localEdgeExceptions =
                    new HashSet<String>(edgeExceptions);

            Iterator<Graph> graphIterator =
                (new ArrayList<Graph>(originalMatrix.getGraphs())).iterator();
            Iterator<Edge> edgeIterator =
                getNextEdgeIterator();
            Edge lastNode = null;

            private Iterator<Edge> getNextEdgeIterator() {
                Iterator<Edge> nextIterator = null;

                // Move to the next graph/edge set
                while (((nextIterator == null) || (!nextIterator.hasNext())) &&
                        graphIterator.hasNext()) {
                    Graph nextGraph = graphIterator.next();

                    // If the global is selected, then graph is
                    // selected if not in the exception list
                    // If the global is not selected, then the graph
                    // is only selected if in the exception list
                    boolean graphSelected = defaultIsGraphSelected !=
                            localExceptions.contains(nextGraph.getId());

                    // an edge is selected when its graph's state and its own exception differ
                    List<Edge> selectedEdges = new ArrayList<Edge>();
                    for (Edge edge : nextGraph.getEdges()) {
                        if (graphSelected != localEdgeExceptions.contains(edge.getId())) {
                            selectedEdges.add(edge);
                        }
                    }
                    nextIterator = selectedEdges.iterator();
                }

                // return the iterator
                return nextIterator;
            }

            public boolean hasNext() {

                // Does the current iterator have a next element?
                if (edgeIterator != null && edgeIterator.hasNext()) {
                    return true;
                }

                // Move to the next iterator
                edgeIterator = getNextEdgeIterator();
                if (edgeIterator == null) {
                    return false;
                }

                return edgeIterator.hasNext();
            }

            public Edge next() {
                if(hasNext()) {
                    lastNode = edgeIterator.next();
                    return lastNode;
                } else {
                    return null;
                }
            }

            public void remove()
            {
                throw new UnsupportedOperationException("Cannot remove " +
                    "from custom this Iterator");
            }
        };
    }

    /*-------------------------------------------------------------------------*/
    public List<Nodeset> getSelectedNodesets() {
        List<Nodeset> nodesetList = new ArrayList<Nodeset>();

        for(Nodeset nodeset : originalMatrix.getNodesets()) {
            if(isNodesetSelected(nodeset)) {
                nodesetList.add(nodeset);
            }
        }

        return nodesetList;
    }

    /*-------------------------------------------------------------------------*/
    public List<Graph> getSelectedGraphs() {
        List<Graph> graphList = new ArrayList<Graph>();

        for(Graph graph : originalMatrix.getGraphs()) {
            if(isGraphSelected(graph)) {
                graphList.add(graph);
            }
        }

        return graphList;
    }

    /*-------------------------------------------------------------------------*/
    public List<OrgNode> getSelectedNodes() {
        // Edges and nodes here follow only the nodeset or graph selection; node and edge
        // exceptions are not applied by these iterators.
        return IteratorUtils.<OrgNode>toList(getSelectedNodesIterator());
    }

    /*-------------------------------------------------------------------------*/
    public List<Edge> getSelectedEdges() {
        return IteratorUtils.<Edge>toList(getSelectedEdgeIterator());
    }

    /*-------------------------------------------------------------------------*/
    public void deselectEdge(Edge edge) {
        deselectEdgeImpl(edge);
        fireNetworkChange(SubMetaNetworkChangeEvent.createEdgeChangeEvent(edge));
    }

    /*-------------------------------------------------------------------------*/
    public void deselectGraph(Graph graph) {
        deselectGraphImpl(graph);
        fireNetworkChange(SubMetaNetworkChangeEvent.createGraphChangeEvent(graph));
    }

    /*-------------------------------------------------------------------------*/
    public void deselectNode(OrgNode node) {
        deselectNodeImpl(node);
        fireNetworkChange(SubMetaNetworkChangeEvent.createNodeChangeEvent(node));
    }

    /*-------------------------------------------------------------------------*/
    public void deselectNodeset(Nodeset nodeset) {
        deselectNodesetImpl(nodeset);
        // now deselect any graphs
        for(Graph graph : getOriginalMetaNetwork().getIncidentGraphs(nodeset)) {
            deselectGraphImpl(graph);
        }
        fireNetworkChange(SubMetaNetworkChangeEvent.createNodesetChangeEvent(nodeset));
    }

    /*-------------------------------------------------------------------------*/
    public void selectEdge(Edge edge) {
        selectEdgeImpl(edge);
        fireNetworkChange(SubMetaNetworkChangeEvent.createEdgeChangeEvent(edge));
    }

    /*-------------------------------------------------------------------------*/
    public void selectGraph(Graph graph) {
        selectGraphImpl(graph);
        // automatically select all incident nodesets
        selectNodesetImpl(graph.getSourceNodeset());
        selectNodesetImpl(graph.getTargetNodeset());

        fireNetworkChange(SubMetaNetworkChangeEvent.createGraphChangeEvent(graph));
    }

    /*-------------------------------------------------------------------------*/
    public void selectNode(OrgNode node) {
        selectNodeImpl(node);
        fireNetworkChange(SubMetaNetworkChangeEvent.createNodeChangeEvent(node));
    }

    /*-------------------------------------------------------------------------*/
    public void selectNodeset(Nodeset nodeset) {
        selectNodesetImpl(nodeset);
        fireNetworkChange(SubMetaNetworkChangeEvent.createNodesetChangeEvent(nodeset));
    }

    /*-------------------------------------------------------------------------*/
    public void enableEvents(boolean eventsEnabled) {
        this.eventsEnabled = eventsEnabled;
    }


    /*-------------------------------------------------------------------------*/
    protected synchronized void fireNetworkChange(final SubMetaNetworkChangeEvent subMetaNetworkChangeEvent) {
        // When disabled, changes are dropped, not queued; listeners see nothing for them later.
        if(!this.eventsEnabled) {
            return;
        }
        // Guaranteed to return a non-null array
        EventListener[] listeners = this.listenerList.getListeners(SubMetaNetworkChangeListener.class);
        for(int i=0;i<listeners.length;++i) {
            final SubMetaNetworkChangeListener listener = (SubMetaNetworkChangeListener)listeners[i];
            // Delivery is deferred to the Swing event thread, so listeners run after this method
            // returns and may see a later state than the event describes.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    listener.subMetaNetworkChanged(subMetaNetworkChangeEvent);
                }
            });
        }

    }

    /*-------------------------------------------------------------------------*/
    public void addSubMetaNetworkChangeListener(SubMetaNetworkChangeListener listener) {
        this.listenerList.add(SubMetaNetworkChangeListener.class,listener);
    }

    /*-------------------------------------------------------------------------*/
    public void removeSubMetaNetworkChangeListener(SubMetaNetworkChangeListener listener) {
        this.listenerList.remove(SubMetaNetworkChangeListener.class,listener);
    }
}
