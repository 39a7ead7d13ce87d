/*
 * Builds a directed graph with one vertex per lowercased concept and one edge per
 * conceptFrom-to-conceptTo entry, runs Johnson's simple-cycle search over it, and prints each
 * cycle and then the count.
 */
package edu.cmu.casos.automap;

import java.util.List;

import org.jgrapht.alg.cycle.JohnsonSimpleCycles;
import org.jgrapht.graph.DefaultDirectedGraph;
import org.jgrapht.graph.DefaultEdge;

/**
 * Checks a thesaurus for circular logic, entries that lead from a concept back to itself (a to b,
 * b to a), and lists each circle.
 */
public class CircularLogicFinder {

	public static void main(String[] args) {
		if (args.length != 1) {
			System.out.println("usage: thesaurus");
			System.exit(1);
		}
		try {
			List<String[]> rows = CSVUtils.getRows(args[0]);
			DefaultDirectedGraph<String, DefaultEdge> graph = new DefaultDirectedGraph<String, DefaultEdge>(DefaultEdge.class);
			int[] c = rows.isEmpty() ? null : CSVUtils.thesaurusColumns(rows.get(0));
			// Starts after the header when thesaurusColumns found one; with no rows c stays null,
			// but the loop body never runs.
			for (int i = c == null ? 0 : c[3]; i < rows.size(); i++) {
				String from = CSVUtils.cell(rows.get(i), c[0]).toLowerCase(), to = CSVUtils.cell(rows.get(i), c[1]).toLowerCase();
				// Entries that map a concept to itself are skipped, so they are not reported as
				// one-vertex circles.
				if (from.length() > 0 && to.length() > 0 && !from.equals(to)) {
					graph.addVertex(from);
					graph.addVertex(to);
					graph.addEdge(from, to);
				}
			}
			List<List<String>> cycles = new JohnsonSimpleCycles<String, DefaultEdge>(graph).findSimpleCycles();
			// Each cycle is printed closed, e.g. [a, b] as a -> b -> a.
			for (List<String> cycle : cycles)
				System.out.println("Circular logic: " + String.join(" -> ", cycle) + " -> " + cycle.get(0));
			System.out.println(cycles.size() + " circles found in " + args[0]);
		} catch (Exception e) {
			Debug.exceptHandler(e, "CircularLogicFinder");
		}
	}
}
