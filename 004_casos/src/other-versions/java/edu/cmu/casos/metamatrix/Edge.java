/*
 * Represents one weighted link from a source node to a target node inside a Graph, which holds it
 * as its container and answers its meta-matrix lookups. Weights default to 1 and can be given as
 * floats or strings. String weights go through parseWeight, which also accepts booleans. Changing
 * the weight fires a change event only when the value actually differs. Identity is the ordered
 * pair of endpoints within a container: equals and compareTo ignore the weight, and getId renders
 * the pair as source id, arrow, target id.
 */
package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.ILink;

public class Edge extends SourceContainer implements ILink<OrgNode>, Comparable<Edge>
{
	//-- Fields ----------------------------------------------------------------------------------------------------------

	private final Graph graph;
	private final OrgNode sourceNode;
	private final OrgNode targetNode;
	private float value;

	//==================================================================================================================
	// -- Constructors ----------------------------------------------------------------------------------------------------------

	public Edge(Graph graph, OrgNode sourceNode, OrgNode targetNode)
	{
		this.graph = graph;
		this.sourceNode = sourceNode;
		this.targetNode = targetNode;
		// A plain edge counts as present with weight 1, the same default Graph.createEdge(source,
		// target) uses.
		this.value = 1.0f;
	}

	public Edge(Graph graph, OrgNode sourceNode, OrgNode targetNode, String value)
	{
		this(graph, sourceNode, targetNode);
		this.value = parseWeight(value);		
	}

	public Edge(Graph graph, OrgNode sourceNode, OrgNode targetNode, float value)
	{
		this(graph, sourceNode, targetNode);
		this.value = value;
	}

	//-- Public Methods ----------------------------------------------------------------------------------------------------------------

	@Override
	public Graph getContainer()
	{
		return graph;
	}

	public Graph getGraph()
	{
		return graph;
	}

	public OrgNode getSourceNode()
	{
		return sourceNode;
	}

	public OrgNode getTargetNode()
	{
		return targetNode;
	}

	@Override
	public MetaMatrix getMetaMatrix()
	{
		return graph.getMetaMatrix();
	}

	//------------------------------------------------------------------------------------------------------------------
	public String getId()
	{
		return sourceNode.getId() + "->" + targetNode.getId();
	}

	//------------------------------------------------------------------------------------------------------------------
	public String getSourceId()
	{
		return sourceNode.getId();
	}

	//------------------------------------------------------------------------------------------------------------------
	public String getTargetId()
	{
		return targetNode.getId();
	}

	//------------------------------------------------------------------------------------------------------------------
	public float getValue()
	{
		return value;
	}

	//------------------------------------------------------------------------------------------------------------------
	public void setValue(float value)
	{
		// Equal values are ignored so listeners are not notified of no-op updates, such as Graph
		// writing back an unchanged weight.
		if(value != getValue())
		{
			this.value = value;
			fireChangeEvent(this);
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	public void setValue(String value)
	{
		setValue(parseWeight(value));
	}

	//------------------------------------------------------------------------------------------------------------------
	public String getValueString()
	{
		return String.valueOf(value);
	}

	//------------------------------------------------------------------------------------------------------------------
	public boolean isSelfLoop()
	{
		// This is a reference comparison: a loop means the very same OrgNode instance sits at both
		// ends.
		return sourceNode == targetNode;
	}

	//------------------------------------------------------------------------------------------------------------------

	@Override
	public String toString()
	{
		return "<link source=\"" + sourceNode + "\"" + " target=\"" + targetNode + "\" value=\"" + value + "\"/>";
	}

	//------------------------------------------------------------------------------------------------------------------
	// Convert a string to a value.  Anything non-boolean that doesn't convert
	// to a number is turned into zero (0).
	public static float parseWeight(String value)
	{
		// For example, "2.5" gives 2.5, "TRUE" gives 1 because Boolean.valueOf ignores case, and
		// "abc" gives 0. A result of zero matters because Graph treats a zero weight as no edge.
		float v = 0;
		try
		{
			v = Float.valueOf(value);
		}
		catch (NumberFormatException e)
		{
			boolean b = Boolean.valueOf(value);
			v = b ? 1 : 0;
		}
		return v;
	}

	//------------------------------------------------------------------------------------------------------------------
	@Override
	public boolean equals(Object o)
	{
		if(o == null)
			return false;

		try
		{
			ILink l = (ILink)o;

			// An edge only equals a link whose container is equal and whose ordered endpoints
			// match; the weight is not compared, so A->B with weight 2 equals A->B with weight 5
			// in the same graph.
			if(!getContainer().equals(l.getContainer()))
				return false;

			return getSourceNode().equals(l.getSourceNode()) && getTargetNode().equals(l.getTargetNode());
		}
		catch(ClassCastException ok)
		{
			return false;
		}
	}

	//------------------------------------------------------------------------------------------------------------------
	public boolean contains(OrgNode node)
	{
		return getSourceNode().equals(node)	|| getTargetNode().equals(node);
	}

	//------------------------------------------------------------------------------------------------------------------
	public OrgNode getAlter(OrgNode node)
	{
		// For a self loop both tests match and the same node comes back; null means the given node
		// is not an endpoint.
		if(getSourceNode().equals(node))
			return getTargetNode();

		if(getTargetNode().equals(node))
			return getSourceNode();

		return null;
	}

	//------------------------------------------------------------------------------------------------------------------
	public int compareTo(Edge l)
	{
		// Orders by source node, then by target node, so sorted edges group by source like matrix
		// rows.
		int cmp = getSourceNode().compareTo(l.getSourceNode());
		
		if (cmp == 0)
		{
			cmp = getTargetNode().compareTo(l.getTargetNode());
		}
		
		return cmp;
	}
}
