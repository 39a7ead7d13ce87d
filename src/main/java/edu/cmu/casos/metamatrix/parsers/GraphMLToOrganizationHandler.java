/*
 * Builds one MetaMatrix from a GraphML document. The graphml element creates the MetaMatrix, and
 * each graph element creates a nodeset and a square graph that share the graph's id. Nodes and
 * edges are added to the most recent graph. Key declarations are kept in separate node and edge
 * lookup tables. Each data element selects a key whose text is then applied as a node color, an
 * edge weight, or a stored key value. Current node, edge and key fields are cleared at their end
 * tags, and loadCharacterData relies on them to decide where text belongs.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.HashMap;

import org.xml.sax.Attributes;

public class GraphMLToOrganizationHandler extends GraphMLHandler
{
	/**
	 * Counts how many times validateGraphID has handed out each base id, so repeated ids can get a
	 * numeric suffix.
	 */
	HashMap hashMapForGraphsWithNoIDs = new HashMap();

	MetaMatrix currentMetaMatrix;

	Graph currentGraph;

	Nodeset currentNodeSet;

	OrgNode currentNode;

	Edge currentEdge;

	AttributeKey currentAttributeKey;

	/**
	 * Maps a key element's id to its declared name and type, kept apart by the key's for
	 * attribute; keys for other targets are not stored.
	 */
	HashMap edgeKeyData = new HashMap();

	HashMap nodeKeyData = new HashMap();

	public MetaMatrix getOrganization()
	{
		return currentMetaMatrix;
	}

	public void startDocument()
	{
	}

	protected void endGraph()
	{
		currentGraph = null;
	}

	protected void endNodeset()
	{
		currentNodeSet = null;
	}

	protected void endEdge()
	{
		currentEdge = null;
	}

	protected void endNode()
	{
		currentNode = null;
	}

	protected void endAttributeKey()
	{
		currentAttributeKey = null;
	}

	protected void endMeasure()
	{
	}

	protected void endDynamicNetwork()
	{
		currentMetaMatrix.clearDirtyBit();
	}

	public void endDocument()
	{
	}

	public GraphMLToOrganizationHandler(GraphImporterGraphML gmlir, String filename)
	{
		super(filename);
	}

	protected void endMetaMatrix()
	{ // TODO: Fix this later
	}

	protected void loadMetaMatrix(Attributes attrs)
	{
		currentMetaMatrix = new MetaMatrix("GraphML");
		currentMetaMatrix.setFileName(this.currentOrganizationFileName);
	}

	void loadEdge(Attributes attrs)
	{
		String sourceNodeName = safeGetValue(attrs, "source");
		String targetNodeName = safeGetValue(attrs, "target");
		// Endpoints are looked up by node id in the current graph's nodeset, so they must be
		// declared before the edge that uses them.
		OrgNode source = this.currentNodeSet.getNode(sourceNodeName);
		OrgNode target = this.currentNodeSet.getNode(targetNodeName);
		this.currentGraph.createEdge(source, target);
		// The edge is fetched back from the graph to keep a handle for a later weight data
		// element.
		currentEdge = this.currentGraph.getLink(source, target);
	}

	void loadGraph(Attributes attrs) throws DuplicateGraphException, DuplicateNodesetException
	{
		String label = safeGetValue(attrs, "id");
		String edgeDefaultType = safeGetValue(attrs, "edgedefault");
		// the graph id is used as both the nodeset id and its type
		this.currentNodeSet = this.currentMetaMatrix.createNodeset(label, label);
		this.currentGraph = this.currentMetaMatrix.createGraph(label, this.currentNodeSet, this.currentNodeSet);
		// GraphML's edgedefault is either "directed" or "undirected"
		if (!edgeDefaultType.isEmpty())
		{
			// Only a non-empty edgedefault changes directedness; "directed" in any case sets it,
			// and any other value makes the graph undirected.
			this.currentGraph.setDirected("directed".equalsIgnoreCase(edgeDefaultType));
		}
	}

	void loadNode(Attributes attrs)
	{
		String idName = safeGetValue(attrs, "id");
		String titleName = safeGetValue(attrs, "title");

		// A node without a title attribute uses its id as its title.
		if (titleName.length() == 0)
		{
			titleName = idName;
		}

		currentNode = this.currentNodeSet.createNode(idName, titleName);
	}

	void loadAttributeKey(Attributes attrs)
	{
		String key = safeGetValue(attrs, "id");
		String on = safeGetValue(attrs, "for");
		String name = safeGetValue(attrs, "attr.name");
		String type = safeGetValue(attrs, "attr.type");
		currentAttributeKey = new AttributeKey(name, type);

		if (on.equalsIgnoreCase("node"))
		{
			nodeKeyData.put(key, currentAttributeKey);
		}
		else if (on.equalsIgnoreCase("edge"))
		{
			edgeKeyData.put(key, currentAttributeKey);
		}
	}

	void retrieveAttributeKey(Attributes attrs)
	{
		String key = safeGetValue(attrs, "key");

		// Node data is checked before edge data. If neither is open, the key stays as last set; it
		// is null after any closed key or data element.
		if (currentNode != null)
		{
			currentAttributeKey = (AttributeKey) nodeKeyData.get(key);
		}
		else if (currentEdge != null)
		{
			currentAttributeKey = (AttributeKey) edgeKeyData.get(key);
		}

		if (currentAttributeKey == null)
		{
			trace.err("Error creating attribute values. The key: '" + key + "' has not been declared.");
		}
	}

	void loadCharacterData(String charString)
	{
		if (currentNode != null)
		{
			if (currentAttributeKey != null)
			{
				// Only a key named color has an effect on nodes, and only weight on edges; other
				// declared attributes are dropped.
				if (currentAttributeKey.name.equalsIgnoreCase("color"))
				{
					currentNode.addProperty("color", "string", charString);
				}
			}
		}
		else if (currentEdge != null)
		{
			if (currentAttributeKey != null)
			{
				if (currentAttributeKey.name.equalsIgnoreCase("weight"))
				{
					currentEdge.setValue(charString);
				}
			}
		}
		else if (currentAttributeKey != null)
		{
			// Text outside any node or edge, such as a key's default content, is stored on the key
			// itself.
			currentAttributeKey.setValue(charString);
		}
	}

	private class AttributeKey
	{
		String name;
		String type;
		String value;

		public AttributeKey(String name, String type)
		{
			this.name = name;
			this.type = type;
		}

		public void setValue(String value)
		{
			this.value = value;
		}

	}

	String capitalizeFirstChar(String id)
	{
		String firstChar = "";
		String remainingChars = "";

		if (id.length() == 0)
		{
			return id;
		}

		// Lower-casing first means only the first character stays capital, for example
		// "ORGANIZATION" becomes "Organization".
		id = id.toLowerCase();
		firstChar = id.substring(0, 1).toUpperCase();
		remainingChars = id.substring(1);
		id = firstChar + remainingChars;

		return id;
	}

	int getCurrentGraphIDUsageCount(String id)
	{
		int result = 0;

		if (hashMapForGraphsWithNoIDs.containsKey(id))
		{
			result = ((Integer) hashMapForGraphsWithNoIDs.get(id)).intValue();
		}

		return result;
	}

	/**
	 * An empty id becomes "Meta x Assigned" and is bracketed. Repeats get a count suffix: with id
	 * empty, metaType "agent" and assignedType "AGENT", the first call returns "[Agent x Agent]"
	 * and the second returns "[Agent x Agent 2]"; "g1" used twice gives "g1", then "g1 2".
	 */
	String validateGraphID(String id, String metaType, String assignedType)
	{
		int currentGraphIDUsageCount = 0;
		boolean noIDSupplied = false;

		if (id.length() == 0)
		{
			noIDSupplied = true;
			metaType = capitalizeFirstChar(metaType);
			assignedType = capitalizeFirstChar(assignedType);
			id = metaType + " x " + assignedType;
		}

		currentGraphIDUsageCount = getCurrentGraphIDUsageCount(id);
		currentGraphIDUsageCount++;
		// The count is stored before the suffix is added, so the lookup stays keyed on the base
		// id.
		hashMapForGraphsWithNoIDs.put(id, new Integer(currentGraphIDUsageCount));

		if (currentGraphIDUsageCount > 1)
		{
			id = id + " " + currentGraphIDUsageCount;
		}

		if (noIDSupplied)
		{
			id = "[" + id + "]";
		}

		return id;
	}
}
