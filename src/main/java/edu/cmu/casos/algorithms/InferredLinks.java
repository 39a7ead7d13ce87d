/*
 * Holds the meta-matrix and the network lookup helpers that inferred-link algorithms share.
 * setMetaMatrix must be called before any lookup, since every helper reads metaMatrix. A TermGraph
 * pairs a network with a transpose flag recording whether it is stored from the second requested
 * nodeset to the first. compute feeds two such pairs to GraphGeneration.addInferredLinks, which
 * writes composed links into a third network.
 */
package edu.cmu.casos.algorithms;

import edu.cmu.casos.dll.GraphGeneration;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.List;

public class InferredLinks {
    /**
     * Package-private so subclasses read it directly; null after reset.
     */
    MetaMatrix metaMatrix;

    public void reset() {
        this.metaMatrix = null;
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
    }

    public MetaMatrix getMetaMatrix() {
        return this.metaMatrix;
    }

    /**
     * Nodesets "agent" and "belief" give "agent x belief", the name used when a network has to be
     * created.
     */
    public String getDefaultGraphId(Nodeset nt, Nodeset nt2) {
        return nt.getId() + " x " + nt2.getId();
    }

    public boolean compute(Nodeset nodeset, TermGraph termGraph) {
        return this.compute(nodeset, true, false, termGraph);
    }

    /**
     * Links the source nodeset of termGraph to nodeset, then nodeset to the target nodeset; a
     * missing network or null input returns false with nothing written.
     */
    public boolean compute(Nodeset nodeset, boolean tt, boolean iso, TermGraph termGraph) {
        if (nodeset == null || termGraph == null) return false;

        // extract graph nodesets
        Nodeset nt = termGraph.graph.getSourceNodeset();
        Nodeset ntPE = termGraph.graph.getTargetNodeset();

        // get the network from the source nodeset to the given nodeset
        TermGraph a = this.getTermGraph(nt, nodeset);
        if (a == null) return false;

        // get the network from the given nodeset to the target nodeset
        TermGraph pe = this.getTermGraph(nodeset, ntPE);
        if (pe == null) return false;

        // generate the term graph

        return GraphGeneration.addInferredLinks(a.graph, a.transpose, pe.graph, pe.transpose, tt, iso, termGraph.graph);
    }

    public class TermGraph {
        /**
         * True when graph's source nodeset is the second nodeset of the lookup, so its direction
         * is reversed relative to the request.
         */
        public boolean transpose;
        public Graph graph;

        public TermGraph() {
        }

        public TermGraph(Graph graph, boolean transpose) {
            this.graph = graph;
            this.transpose = transpose;
        }
    }


    public Graph getGraph(final Nodeset ns1, final Nodeset ns2) {
        if (ns1 == null || ns2 == null) return null;
        List<Graph> networks = this.metaMatrix.getIncidentGraphs(ns1, ns2);
        // Only the first of several networks between the pair is used.
        if (networks == null || networks.isEmpty()) return null;
        return networks.get(0);
    }

    public TermGraph getTermGraph(Nodeset ns1, Nodeset ns2) {
        Graph g = this.getGraph(ns1, ns2);
        if (g == null) return null;
        TermGraph termGraph = new TermGraph();
        termGraph.graph = g;
        // Asking for agent to belief but finding a network whose source is belief sets transpose
        // to true.
        termGraph.transpose = (termGraph.graph.getSourceNodeset() == ns2);
        return termGraph;
    }

    public TermGraph getOrCreateTermGraph(Nodeset ns1, Nodeset ns2) {
        if (ns1 == null || ns2 == null) return null;
        List<Graph> networks = metaMatrix.getIncidentGraphs(ns1, ns2);
        if (networks == null || networks.isEmpty()) {
            Graph g = getOrCreateGraph(ns1, ns2);
            networks.add(g);
        }
        TermGraph termGraph = new TermGraph();
        termGraph.graph = networks.get(0);
        termGraph.transpose = (termGraph.graph.getSourceNodeset() == ns2);
        return termGraph;
    }

    public Graph getOrCreateGraph(OrgNode ns1, OrgNode ns2) {
        return getOrCreateGraph(ns1.getContainer(), ns2.getContainer());
    }

    // create graph if not exists between source and target nodesets
    public Graph getOrCreateGraph(Nodeset ns1, Nodeset ns2) {
        Graph g = null;

        if (ns1 == null || ns2 == null) return g;
        List<Graph> networks = metaMatrix.getIncidentGraphs(ns1, ns2);
        // An existing incident network is reused; only when none exists is one made under the
        // default name.
        if (networks == null || networks.isEmpty()) {
            String graphName = getDefaultGraphId(ns1, ns2);
            g = metaMatrix.getOrCreateNetwork(graphName, ns1, ns2);
        } else {
            g = networks.get(0);
        }
        return g;
    }
}
