package edu.cmu.casos.automap;

import org.jgrapht.DirectedGraph;
import org.jgrapht.EdgeFactory;
import org.jgrapht.graph.AbstractBaseGraph;
import org.jgrapht.graph.ClassBasedEdgeFactory;

public class ThesaurusGraph<V, E> extends AbstractBaseGraph<V, E> implements DirectedGraph<V, E>
{
	/**
	 * jgraph constructor
	 * 
	 * @param c
	 */
	public ThesaurusGraph(Class<? extends E> c)
	{
		this(new ClassBasedEdgeFactory<V, E>(c));
	}

	/**
	 * constructor
	 * 
	 * @param edgeFactory
	 */
	public ThesaurusGraph(EdgeFactory<V, E> edgeFactory)
	{
		// The two false arguments forbid parallel edges and self-loops. Adding an edge from a
		// vertex to itself throws IllegalArgumentException.
		super(edgeFactory, false, false);
	}
	
	/**
	 * returns the vertex of this graph equal to v, or null if there is none
	 */
	public V getVertex(V v)
	{
		// The search is linear. It returns the instance stored in the graph rather than the
		// argument, or null if there is no equal vertex.
		V found = null;
		for (V tmpV : this.vertexSet())
		{
			if (tmpV.equals(v))
			{
				found = tmpV;
				break;
			}
		}
		
		return found;
	}
	
	public int degreeOf(V vertex)
	{
		// Self-loops are forbidden, so no edge is counted twice.
		return this.inDegreeOf(vertex) + this.outDegreeOf(vertex);
	}
}
