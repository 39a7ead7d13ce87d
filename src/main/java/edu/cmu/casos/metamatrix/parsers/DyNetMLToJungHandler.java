/*
 * Extracts one network from DyNetML into an undirected JUNG graph. Vertices come only from node
 * sets whose id and type match the source or target given at construction. Edges come only from
 * the graph element whose id, source type and target type match. The loadNodes and loadEdges flags
 * are switched on by a matching start element and off by the matching end method. Each vertex
 * carries its node and node set identity as user data, and edge endpoints are found by scanning
 * vertices for that node id. All other elements are ignored.
 */
package edu.cmu.casos.metamatrix.parsers;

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
 * DyNetMLToJungHandler is a Sax2Handler implementation used to load DyNetML files into a multi-modal JUNG graph.
 *
 * @see AbstractDyNetMLHandler
 */
public class DyNetMLToJungHandler extends AbstractDyNetMLHandler {
    /**
     * User-data keys on every vertex that loadNode creates; NODESETTITLE_KEY holds the node set's
     * type.
     */
    public static final String NODESETTITLE_KEY = "nodesetTitle";
    public static final String NODESETID_KEY = "nodesetID";
    public static final String NODE_TITLE_KEY = "title";
    public static final String NODE_ID_KEY = "id";

    private Graph jungGraph;

    /**
     * Selection criteria fixed at construction and compared against graph and node set attributes.
     */
    private final String graphID;
    private final String sourceType;
    private final String sourceID;
    private final String targetType;
    private final String targetID;

    /**
     * True only between a matching element and its end; endNodeset and endGraph reset them.
     */
    private boolean loadNodes;
    private boolean loadEdges;

    private String currentNodesetID, currentNodesetType;

    public DyNetMLToJungHandler(GraphImporterDynetML parent,
            String fileName, String sourceID,
            String sourceType, String targetID, String targetType,
            String graphID, Graph jungGraph) {
        super(fileName);
        this.jungGraph = jungGraph;
        this.graphID = graphID;
        this.sourceType = sourceType;
        this.sourceID = sourceID;
        this.targetType = targetType;
        this.targetID = targetID;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void startDocument() throws SAXException {
        // A graph passed to the constructor is filled in place; otherwise an empty undirected
        // graph is created here, and getGraph returns it.
        if (jungGraph == null)
            jungGraph = new UndirectedSparseGraph();
    }

    public void endDocument() throws SAXException {
    }

    protected void endGraph() {
        loadEdges = false;
    }

    protected void endNodeset() {
        loadNodes = false;
    }

    protected void endEdge() {
    }

    protected void endNode() {
    }

    protected void endMeasure() {
    }

    protected void endDynamicNetwork() {
    }

    protected void endMetaMatrix() {
    }

    void loadProperty(Attributes atts) {
    }

    void loadMeasure(Attributes atts) {
    }

    void loadInputAttributes(Attributes atts) {
    }

    void loadDynamicNetwork(Attributes atts) {
    }

    void loadMetaMatrix(Attributes atts) {
    }

    @SuppressWarnings({ "rawtypes" })
    void loadEdge(Attributes atts) {
        // If we aren't loading the edges now, get outta here.
        if (!loadEdges)
            return;

        String source, target;

        source = safeGetValue(atts, "source");
        target = safeGetValue(atts, "target");

        Vertex sourceVertex = getVertex(source, jungGraph);
        Vertex targetVertex = getVertex(target, jungGraph);

        if (sourceVertex != null && targetVertex != null) {
            UndirectedSparseEdge edge = new UndirectedSparseEdge(sourceVertex, targetVertex);
            try {
                jungGraph.addEdge(edge);
            }
            catch (ConstraintViolationException e) {
                // Edges the graph rejects are skipped.
            }

            return;
        }
    }

    @SuppressWarnings("unchecked")
    private Vertex getVertex(String id, Graph graph) {
        Set<Vertex> vertices = graph.getVertices();
        for (Vertex vertex : vertices) {
            if (((String) vertex.getUserDatum(NODE_ID_KEY)).equals(id)) {
                return vertex;
            }
        }
        return null;
    }

    /**
     * All three values must match exactly; the node set ids in the graph's source and target
     * attributes are not compared.
     */
    void loadGraph(Attributes atts) {
        String anID, anSourceType, aTargetType;

        anID = safeGetValue(atts, "id");
        anSourceType = safeGetValue(atts, "sourceType");
        aTargetType = safeGetValue(atts, "targetType");

        if (anID.equals(graphID) && anSourceType.equals(sourceType) &&
                aTargetType.equals(targetType)) {
            loadEdges = true;
        }
    }

    @SuppressWarnings({ "rawtypes" })
    void loadNode(Attributes atts) {
        if (!loadNodes)
            return;

        String anID;
        String aTitle;

        anID = safeGetValue(atts, "id");
        aTitle = safeGetValue(atts, "title");

        if (aTitle == null || aTitle.equals(""))
            aTitle = anID;

        Vertex vertex = new SimpleUndirectedSparseVertex();
        jungGraph.addVertex(vertex);

        vertex.setUserDatum(NODE_ID_KEY, anID, new UserDataContainer.CopyAction.Clone());
        vertex.setUserDatum(NODE_TITLE_KEY, aTitle, new UserDataContainer.CopyAction.Clone());
        vertex.setUserDatum(NODESETID_KEY, currentNodesetID, new UserDataContainer.CopyAction.Clone());
        vertex.setUserDatum(NODESETTITLE_KEY, currentNodesetType, new UserDataContainer.CopyAction.Clone());

    }

    /**
     * Selects the source node set, or the target node set unless it has the same id and type as
     * the source, so those nodes are not loaded twice. A matching node set records its id and type
     * for the vertices created inside it.
     */
    void loadNodeSet(Attributes atts) {
        String anID;
        String aType;
        String aName;

        anID = safeGetValue(atts, "id");
        aName = safeGetValue(atts, "name");

        if (anID == null && aName != null) {
            anID = aName;
        }

        aType = safeGetValue(atts, "type");

        if (anID.equals(sourceID)
                && aType.equals(sourceType)) {
            loadNodes = true;
        } else if (anID.equals(targetID) && aType.equals(targetType)) {
            // Target nodeset is the same as the source nodeset.
            if (targetID.equals(sourceID) && targetType.equals(sourceType)) {
                return;
            }
            loadNodes = true;
        }

        if (loadNodes) {
            currentNodesetID = anID;
            currentNodesetType = aType;
        }
    }

    public Graph getGraph() {
        return jungGraph;
    }

    void loadPropertyIdentity(Attributes atts) throws SAXException {
        // not needed
    }

    protected void loadDescription(Attributes atts) {
        // We do absolutely nothing with the file description when
        // reading in from a DynetML file.
    }

    protected void loadSource(Attributes attributes) {
        // NOOP
    }

    protected void closeSource() {
        // NOOP
    }

    protected void setDescription(String description) {
        // not needed
    }
}
