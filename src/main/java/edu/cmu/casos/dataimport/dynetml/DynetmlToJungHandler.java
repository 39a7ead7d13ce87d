package edu.cmu.casos.dataimport.dynetml;

import edu.cmu.casos.dataimport.parsers.GraphImporterDynetml;
import edu.cmu.casos.metamatrix.dynetml.AbstractDynetmlHandler;
import edu.cmu.casos.metamatrix.dynetml.DynetmlElement;
import edu.uci.ics.jung.exceptions.ConstraintViolationException;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.SimpleUndirectedSparseVertex;
import edu.uci.ics.jung.graph.impl.UndirectedSparseEdge;
import edu.uci.ics.jung.graph.impl.UndirectedSparseGraph;
import edu.uci.ics.jung.utils.UserDataContainer;

import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Loads a single graph from a DynetML file into an undirected JUNG graph, keeping only the nodes
 * of the requested source and target nodesets and the edges of the graph matching graphID and both
 * types.
 */
public class DynetmlToJungHandler extends AbstractDynetmlHandler
{
    public static final String NODESETTITLE_KEY = "nodesetTitle";
    public static final String NODESETID_KEY = "nodesetID";
    public static final String NODE_TITLE_KEY = "title";
    public static final String NODE_ID_KEY = "id";

    private Graph jungGraph;

    // to identify the graph in the DynetML
    private final String graphID;
    private final String sourceType; // e.g. PERSON
    private final String sourceID; // e.g. PERSONIDS
    private final String targetType; // e.g. META
    private final String targetID; // e.g. KEYWORDS

    // parsing state
    private boolean loadNodes;
    private boolean loadEdges;

    // JUNG does not require nodeset information, but we might want to filter on nodesets later
    // this is mostly a placeholder
    private String currentNodesetID;
    private String currentNodesetType;

    public DynetmlToJungHandler(GraphImporterDynetml gdFilter, String dynetmlfileName,
            String sourceID, String sourceType, String targetID, String targetType,
            String graphID, Graph jungGraph)
    {
        super(dynetmlfileName);
        this.jungGraph = jungGraph;
        this.graphID = graphID;
        this.sourceType = sourceType;
        this.sourceID = sourceID;
        this.targetType = targetType;
        this.targetID = targetID;
    }

    // Jung parser stuff
    @Override
    public void startDocument() throws SAXException
    {
        // initialize the graph if we need to
        if (jungGraph == null) jungGraph = new UndirectedSparseGraph();
    }

    @Override
    public void endDocument() throws SAXException
    {

    }

    protected void endGraph()
    {
        this.loadEdges = false; // only 1 graph to load (if we have to do this again, set it back to true in loadGraph)
    }

    protected void endNodeset()
    {
        this.loadNodes = false; // only 1 pair of nodesets to load (set back to true in loadNodeset)
    }

    protected void endEdge()
    {
        // nothing to do
    }

    protected void endNode()
    {
        // nothing to do
    }

    protected void endMeasure()
    {
        // nothing to do, JUNG doesn't use measures
    }

    protected void endDynamicNetwork()
    {
        // nothing to do, JUNG doesn't use dynamic networks
    }

    protected void endMetaMatrix()
    {
        // nothing to do, JUNG doesn't use meta-matrices
    }

    protected void loadProperty(Attributes attributes)
    {
        // do nothing
    }

    protected void loadMeasure(Attributes attributes)
    {
        // do nothing, JUNG doesn't use measures

    }

    protected void loadInputAttributes(Attributes attributes)
    {
        // do nothing, JUNG doesn't use these
    }

    protected void loadDynamicNetwork(Attributes attributes)
    {
        // do nothing, JUNG doesn't use dynamic networks
    }

    protected void loadMetaMatrix(Attributes attributes)
    {
        // do nothing, use separate routine to build JUNG sparse graph
    }

    protected void loadEdge(Attributes attributes)
    {
        if (!loadEdges) return;

        final String sourceNodeId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCE);
        final String targetNodeId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGET);

        // Each lookup scans all vertices, so loading edges is linear per edge; edges whose ends
        // were not loaded are dropped.
        final Vertex sourceVertex = getVertex(sourceNodeId, jungGraph);
        final Vertex targetVertex = getVertex(targetNodeId, jungGraph);
        if ((sourceVertex == null) || (targetVertex == null)) return;

        UndirectedSparseEdge newEdge = new UndirectedSparseEdge(sourceVertex, targetVertex);
        try {
            // JUNG rejects some edges, such as parallel ones in a simple graph; those are ignored.
            jungGraph.addEdge(newEdge);
        } catch (ConstraintViolationException e) {}
    }

    private Vertex getVertex(String id, Graph jungGraph)
    {
        final Set<Vertex> vertexCollection = (Set<Vertex>) jungGraph.getVertices();
        for (Vertex vertex: vertexCollection)
        {
            // Every vertex must carry an id, since equals is called on it.
            final String vertexId = (String)vertex.getUserDatum(NODE_ID_KEY);
            if (vertexId.equals(id)) return vertex;
        }
        return null;
    }

    protected void loadGraph(Attributes attributes)
    {
        final String graphId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        final String sNetworkType = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_SOURCETYPE);
        final String tNetworkType = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TARGETTYPE);

        // Only graphs whose id and both node types match turn edge loading on; all other graphs
        // are skipped.
        if (graphId.equals(graphID) && sNetworkType.equals(sourceType) && tNetworkType.equals(targetType)) // if we have the right graph
        {
            // these members get switched on and off during parsing to indicate we want to load nodes/edges
            loadEdges = true;
        }
    }

    protected void loadNode(Attributes attributes)
    {
        if (!loadNodes) return;

        // Uses the literal keys "id" and "title" as attribute names, rather than the
        // DynetmlElement constants.
        String nodeId = safeGetValue(attributes, NODE_ID_KEY);
        String title = safeGetValue(attributes, NODE_TITLE_KEY);

        if ((title == null) || (title.equals(""))) title = nodeId;

        Vertex newVertex = new SimpleUndirectedSparseVertex();
        jungGraph.addVertex(newVertex);
        newVertex.setUserDatum(NODE_ID_KEY, nodeId, new UserDataContainer.CopyAction.Clone());
        newVertex.setUserDatum(NODE_TITLE_KEY, title, new UserDataContainer.CopyAction.Clone());
        newVertex.setUserDatum(NODESETID_KEY, currentNodesetID, new UserDataContainer.CopyAction.Clone());
        newVertex.setUserDatum(NODESETTITLE_KEY, currentNodesetType, new UserDataContainer.CopyAction.Clone());
    }

    protected void loadNodeSet(Attributes attributes)
    {
        String nodesetId = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_ID);
        String nodesetName = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_NAME);
        if ((nodesetId == null) && (nodesetName != null)) nodesetId = nodesetName;

        final String nodesetType = safeGetValue(attributes, DynetmlElement.ATTRIBUTE_TYPE);

        // Identical source and target nodesets load once, since the source branch is taken first
        // and the target branch returns for that case.
        if (nodesetId.equals(sourceID) && (nodesetType.equals(sourceType)))
        {
            loadNodes = true;
        }
        else if (nodesetId.equals(targetID) && (nodesetType.equals(targetType)))
        {
            // skip a target nodeset that is the same as the source nodeset
            if (targetID.equals(sourceID) && (targetType.equals(sourceType))) return;
            loadNodes = true;
        }

        // loadNodes stays false for unmatched nodesets, as endNodeset resets it after each one.
        if (loadNodes) // remember the nodeset for the vertices loaded next
        {
            this.currentNodesetID = nodesetId;
            this.currentNodesetType = nodesetType;
        }
    }

    public Graph getGraph()
    {
        return jungGraph;
    }

    protected void loadDescription(Attributes attributes) {

    }

    protected void setDescription(String descriptionTxt) {

    }
    @Override
    protected void loadSource(Attributes attributes) {

    }

    @Override
    protected void endSource() {

    }
    @Override
    protected void loadPropertyIdentity(Attributes attributes) throws SAXException {

    }
}
