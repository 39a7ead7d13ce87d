// Stand-in for org.jgrapht.graph.StringEdge (not in the served jgrapht): the edge between two
// String vertices of a thesaurus graph, on jgrapht's DefaultEdge.
package org.jgrapht.graph;

public class StringEdge extends DefaultEdge {
}
