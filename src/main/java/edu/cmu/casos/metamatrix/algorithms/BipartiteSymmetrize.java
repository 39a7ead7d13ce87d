/*
 * Merges each non-square graph with the graph that maps the same two nodesets in the opposite
 * direction, keeping the one whose source nodeset type has precedence. It then renames graphs to a
 * "source x target" form. The handled and to-delete sets are fields that are never cleared, so
 * they carry over between run calls on the same instance.
 */
package edu.cmu.casos.metamatrix.algorithms;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.Measures;
import edu.cmu.casos.metamatrix.Measures.CombineEdgeMethod;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class BipartiteSymmetrize {

	Set<Graph> graphsHandled = new HashSet<Graph>();
	Set<Graph> graphsToDelete = new HashSet<Graph>();
	Map<String, Integer> nodeTypePrecedence = new HashMap<String, Integer>();

	/**
	 * Earlier entries in the list get lower numbers and so take precedence.
	 */
	void setPrecedence(List<String> nodeTypes) {
		nodeTypePrecedence.clear();
		for (int i = 0; i < nodeTypes.size(); i++) {
			nodeTypePrecedence.put(nodeTypes.get(i), new Integer(i));
		}
	}

	/**
	 * Example: with precedence [Agent, Task], Agent beats Task. A listed type beats an unlisted
	 * one, and two unlisted types fall back to case-insensitive alphabetical order, so "event"
	 * precedes "Resource".
	 */
	boolean isPrecedent(Nodeset ns1, Nodeset ns2) {

		String type1 = ns1.getType();
		String type2 = ns2.getType();
		Integer prec1 = nodeTypePrecedence.get(type1);
		Integer prec2 = nodeTypePrecedence.get(type2);
		if ((prec1 == null) && (prec2 == null)) {
			return type1.compareToIgnoreCase(type2) < 0;

		}
		if (prec1 == null) {
			return false;
		}
		if (prec2 == null) {
			return true;
		}
		return (prec1.intValue() < prec2.intValue());
	}

	
	void run(MetaMatrix m) {

		for (Graph g1 : m.getGraphList()) {
			// we want to process unseen bipartite matrix
			if (!g1.isSquare() && (!graphsHandled.contains(g1)) && (!graphsToDelete.contains(g1))) {
				// The partner is looked up by the id target---source. A graph already marked for
				// deletion is skipped by the test above, so it is not merged back into its partner
				// when the scan reaches it.
				Graph g2 = m.getGraph(getTransposeGraphId(g1));
				// if there is no matching transpose, skip
				if (g2 == null) {
					continue;
				}
				/**
				 * assume g2 == transpose(g1). merge the two mirror bipartite
				 * graphs into the precedent one, copying edges one by one,
				 * and mark the other for deletion.
				 */
				if (isPrecedent(g1.getSourceNodeClass(), g1.getTargetNodeClass())) {
					unionTransposedSecond(g1, CombineEdgeMethod.Sum, g2);
					graphsHandled.add(g1);
					graphsToDelete.add(g2);
				} else {
					unionTransposedSecond(g2, CombineEdgeMethod.Sum, g1);
					graphsHandled.add(g2);
					graphsToDelete.add(g1);
				}
			}
		}
		// delete unused graphs
		for (Graph g : this.graphsToDelete) {
			// Removal waits until the scan is done, so the graph list is not altered while it is
			// being iterated.
			m.removeGraph(g);
		}
		// normalize graph name,
		for (Graph g : this.graphsHandled) {
			String newid = this.getCanonicalGraphId(g);
			g.setId(newid);
		}
		// internally generated names without user intervention (matrix not in
		// the unmergable bipartite set)
		for (Graph g : m.getGraphList()) {
			// Graphs whose id still has the form source---target, ignoring case, also get the
			// canonical name, even when they had no partner.
			if (this.hasAutoMapGraphId(g)) {
				String newid = this.getCanonicalGraphId(g);
				g.setId(newid);
			}
		}
	}
	
	
	String getTransposeGraphId(Graph g1) {
		return g1.getTargetNodeClass().getId() + "---" +g1.getSourceNodeClass().getId();
	}

	boolean hasAutoMapGraphId(Graph g1) {
		String hd = (g1.getSourceNodeClass().getId() + "---" + g1.getTargetNodeClass().getId());
		if (hd.equalsIgnoreCase(g1.getId()))
		{
			return true;
		} else {
			return false;
		}
	}

	String getCanonicalGraphId(Graph g1) {
		return (g1.getSourceNodeClass().getId() + " x " + g1.getTargetNodeClass().getId());
	}

	void unionTransposedSecond(Graph g1, CombineEdgeMethod cmethod, Graph g2) {
		for (Edge e2 : g2.getLinks()) {
			// Each edge of g2 is reversed before it is added to g1 and is combined with any
			// existing edge using the given method, Sum in run.
			Measures.unionEdge(g1, cmethod, e2.getTargetNode(), e2.getSourceNode(), e2.getValue());
		}
	}

}
