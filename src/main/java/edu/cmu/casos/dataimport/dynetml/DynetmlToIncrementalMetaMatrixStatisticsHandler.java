/*
 * A SAX handler that streams a DyNetML file into IncrementalMetaMatrixStatistics objects instead
 * of building a network. Each metaMatrix element creates a statistics object, appends it to
 * statisticsList and makes it current; the nodeset, node, graph and edge elements that follow feed
 * that current object, so they must occur inside a metaMatrix or currentStatistics is still null.
 * Property, measure and source elements and all end callbacks are ignored. Exceptions from adding
 * nodes or edges or switching graphs are printed and parsing continues.
 */
package edu.cmu.casos.dataimport.dynetml;

import edu.cmu.casos.dataimport.filter.GraphImporterFilter;
import edu.cmu.casos.measures.incremental.IncrementalMetaMatrixStatistics;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.dynetml.AbstractDynetmlHandler;
import edu.cmu.casos.metamatrix.dynetml.DynetmlElement;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class DynetmlToIncrementalMetaMatrixStatisticsHandler extends AbstractDynetmlHandler
{
	protected IncrementalMetaMatrixStatistics currentStatistics;
	/**
	 * Returned directly by getStatisticsList; filled by loadMetaMatrix and addStatistics.
	 */
	protected List<IncrementalMetaMatrixStatistics> statisticsList = new ArrayList<IncrementalMetaMatrixStatistics>();
	protected GraphImporterFilter filter = new GraphImporterFilter();
	/**
	 * Both default to true and are copied into each statistics object when its metaMatrix starts,
	 * so later changes do not reach objects already created.
	 */
	private boolean computeComponents = true;
	private boolean computeOverall = true;

	public DynetmlToIncrementalMetaMatrixStatisticsHandler(String filename)
	{
		super(filename);
	}

	/**
	 * Appends without making stats current, so parsed elements still go to the object created by
	 * loadMetaMatrix.
	 */
	public void addStatistics(IncrementalMetaMatrixStatistics stats)
	{
		statisticsList.add(stats);
	}

	public List<IncrementalMetaMatrixStatistics> getStatisticsList()
	{
		return statisticsList;
	}

	public boolean isComputeComponents()
	{
		return computeComponents;
	}

	public void setComputeComponents(boolean computeComponents)
	{
		this.computeComponents = computeComponents;
	}

	public boolean isComputeOverall()
	{
		return computeOverall;
	}

	public void setComputeOverall(boolean computeOverall)
	{
		this.computeOverall = computeOverall;
	}

	public void startDocument() {}

	public void endDocument() {}

	protected void endGraph() {}

	protected void endNodeset() {}

	protected void endEdge() {}

	protected void endNode() {}

	protected void endMeasure() {}

	protected void endMetaMatrix() {}

	protected void loadProperty(Attributes attributes) throws SAXException {}

	protected void loadPropertyIdentity(Attributes attributes) throws SAXException {}

	protected void loadMetaMatrix(Attributes attributes)
	{
		currentStatistics = new IncrementalMetaMatrixStatistics();
		statisticsList.add(currentStatistics);
		// Settings are applied before any node or edge reaches this object.
		currentStatistics.setComputeComponents(isComputeComponents());
		currentStatistics.setComputeOverall(isComputeOverall());

		final String id = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
		currentStatistics.setId(id);
		currentStatistics.setDate(parseDateOrTimePeriod(attributes));
	}

	protected void loadSource(Attributes attributes) throws SAXException {}

	protected void endSource() {}

	protected void loadEdge(Attributes attributes) throws SAXException
	{
		final String sourceNodeId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCE);
		final String targetNodeId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGET);

		// An empty value attribute keeps the unweighted default of 1.0.
		float weight = 1.0f;
		final String weightValue = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_VALUE);
		if (!weightValue.isEmpty()) weight = Edge.parseWeight(weightValue);

		try
		{
			// A failing edge is printed and skipped; the rest of the file still loads.
			currentStatistics.addEdge(sourceNodeId, targetNodeId, weight);
		}
		catch (Exception e)
		{
			// Log this addEdge error.
			e.printStackTrace();
		}

	}

	protected void loadGraph(Attributes attributes) throws DuplicateGraphException, SAXException
	{
		final String graphId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
		final String sourceNetworkType = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCE);
		final String targetNetworkType = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGET);
		final String isDirected = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ISDIRECTED);
		final String isBinary = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ISBINARY);
		final String allowSelfLoops = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ALLOW_SELF_LOOPS);

		final GraphEdgeTraits traits = new GraphEdgeTraits();
		// Only non-empty attributes override the GraphEdgeTraits defaults; Boolean.valueOf treats
		// anything other than "true", ignoring case, as false, so isDirected="yes" gives an
		// undirected graph.
		if (!isDirected.isEmpty()) traits.directed = Boolean.valueOf(isDirected);

		// The binary flag is inverted: isBinary="true" makes the graph unweighted.
		if (!isBinary.isEmpty()) traits.weighted = !Boolean.valueOf(isBinary);

		if (!allowSelfLoops.isEmpty()) traits.allowSelfLoops = Boolean.valueOf(allowSelfLoops);
		// Files without the compressed attribute are read as not compressed.
		final boolean compressed = safeGetBooleanValue(attributes, DynetmlElement.ATTRIBUTE_DYNETML_UNDIRECTRED_COMPRESSED, false);

		try
		{
			// Later edges are added to the graph set here; a failure is printed, and edges then go
			// to whatever graph remains current.
			currentStatistics.setCurrentGraph(graphId, sourceNetworkType, targetNetworkType, traits, compressed);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void loadNode(Attributes attributes) throws SAXException
	{
		final String nodeId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);

		String title = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TITLE);
		if (title.length() == 0) title = nodeId;

		try
		{
			// Only the node id is recorded in the statistics.
			currentStatistics.addNode(nodeId);
		}
		catch (Exception e)
		{
			// Log this addNode error.
			e.printStackTrace();
		}

	}

	protected void loadNodeSet(Attributes attributes) throws DuplicateNodesetException, SAXException
	{

		String nodesetId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);

		// The id falls back to the name, then to the type, and the type falls back to the id: a
		// nodeset with only type="agent" gets id "agent", and one with only id="people" gets type
		// "people" for NodesetType.parse.
		if (nodesetId.equals("")) nodesetId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_NAME);

		String type = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE);
		if (type.length() == 0) type = nodesetId;

		if (nodesetId.length() == 0) nodesetId = type;

		currentStatistics.setCurrentNodeset(nodesetId, NodesetType.parse(type));
	}

	protected void loadMeasure(Attributes attributes) throws SAXException {}
}
