/*
 * Merges each bipartite graph with its transposed twin, so that one graph remains per pair of
 * nodesets. The kept graph is the one whose row nodeset type has precedence, taken from
 * setPrecedence or from alphabetical order otherwise. The edges of the other graph are added to it
 * transposed. The graphsHandled and graphsToDelete sets stop a pair from being processed twice
 * during the loop. After that, the merged graphs and any graph with an automatic id are renamed to
 * "source x target".
 */
package edu.cmu.casos.algorithms.metamatrix;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BipartiteSymmetrize {
	Set<Graph> graphsHandled = new HashSet<Graph>();
	Set<Graph> graphsToDelete = new HashSet<Graph>();
	
	Map<String, Integer> nodeTypePrecedence = new HashMap<String, Integer>();

	BipartiteSymmetrize() {};
	
	void setPrecedence(List<String> precedenceList) {
		nodeTypePrecedence.clear();
		for (int i=0; i<precedenceList.size(); i++) {
			String type = precedenceList.get(i);
			nodeTypePrecedence.put(type, new Integer(i));
		}

	}

	/**
	 * Listed types rank by their position in the list, unlisted types come after all listed ones,
	 * and two unlisted types compare alphabetically without regard to case. For example, with the
	 * list [Agent, Knowledge], Agent precedes Knowledge (0 < 1) and Agent precedes Task (Task is
	 * unlisted). For Resource against Task, both unlisted, Resource comes first.
	 */
	boolean isPrecedent(Nodeset ns1, Nodeset ns2) {
		String ns1Type = ns1.getType();
		String ns2Type = ns2.getType();

		Integer i1 = nodeTypePrecedence.get(ns1Type);
		Integer i2 = nodeTypePrecedence.get(ns2Type);

		if (i1 == null && i2 == null ) {
			return ns1Type.compareToIgnoreCase(ns2Type) < 0;  
		} 
		else if (i1 == null) {
			return false;
		} 
		else if (i2 == null) { 
			return true;
		}
		else {
			return i1.intValue() < i2.intValue();
		}
	}

	void run(MetaMatrix m) {
		List<Graph> graphs = (List<Graph>) (List) m.getGraphs();
		for (Graph g : graphs) {
			if (g.isSquare()) {
				continue;
			}
			// When the loop reaches the second graph of an already merged pair, one of these sets
			// already holds it.
			if (graphsHandled.contains(g) || graphsToDelete.contains(g)) {
				continue;
			}
			String gTransposeId = getTransposeGraphId(g);
			Graph gTranspose = m.getGraph(gTransposeId);
			if (gTranspose == null) {
				continue;
			}

			Nodeset rowNodeset = g.getSourceNodeset();
			Nodeset colNodeset = g.getTargetNodeset();

			// true keeps g, whose rows come first, and folds gTranspose into it. false does the
			// reverse.
			boolean uniGraphIsUpper = this.isPrecedent(rowNodeset, colNodeset);

			if (uniGraphIsUpper) {
				unionTransposedSecond(g, EdgeValueRule.SUM, gTranspose);
				graphsHandled.add(g);
				graphsToDelete.add(gTranspose);
			}
			else {
				unionTransposedSecond(gTranspose, EdgeValueRule.SUM, g);
				graphsHandled.add(gTranspose);
				graphsToDelete.add(g);
			}
		}

		for (Graph g : graphsToDelete) {
			m.removeGraph(g);
		}
		for (Graph g : graphsHandled) {
			g.setId(this.getCanonicalGraphId(g));
		}

		// Graphs that had no twin but still carry the "source---target" form of id get the same
		// canonical "source x target" name.
		for (Graph g : (List<Graph>) (List) m.getGraphs()) {
			if (this.hasAutoMapGraphId(g)) {
				g.setId(this.getCanonicalGraphId(g));
			}
		}		
	}

	String getTransposeGraphId(Graph g) {
		return g.getTargetNodeset().getId() + "---" + g.getSourceNodeset().getId();
	}

	boolean hasAutoMapGraphId(Graph g) {
		String autoGraphId = g.getSourceNodeset().getId() + "---" + g.getTargetNodeset().getId();
		return autoGraphId.equalsIgnoreCase(g.getId());				
	}

	String getCanonicalGraphId(Graph g) {
		return g.getSourceNodeset().getId() + " x " + g.getTargetNodeset().getId();
	}

	/**
	 * Edge (i, j) of second, weighted w, is unioned into first at (j, i) with the rule. Under SUM,
	 * an entry present in both graphs ends up with the sum of the two weights.
	 */
	void unionTransposedSecond(final Graph first, final EdgeValueRule rule, final Graph second) {
		second.forEachEdge(new Graph.IForEachEdge() {
			public boolean edge(int fromIndex, int toIndex, float weight) {
				GraphMeasures.unionEdge(first, rule, toIndex, fromIndex, weight);
				return true;
			}
		});
	}
}
