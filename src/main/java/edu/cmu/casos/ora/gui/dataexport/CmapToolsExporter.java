/*
 * Exports graphs as a CmapTools concept map in CXL, an XML format. Each graph is first rewritten
 * into a private two-layer MetaMatrix. Every original node becomes a concept, and each pair of
 * graph and source node becomes a linking phrase labelled with the graph ID, so an edge A to B in
 * graph g becomes A to phrase to B. createCXL then streams that intermediate matrix as a concept
 * list, a linking-phrase list and a connection list. Link values are not carried over, and the
 * output path gets a cxl extension.
 */
package edu.cmu.casos.ora.gui.dataexport;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class CmapToolsExporter {

    /**
     * These nodeset and network IDs are used only inside the intermediate matrix; they never
     * appear in the CXL.
     */
    private static final String CONCEPT_ID = "Concept";
    private static final String LINKING_PHRASE_ID = "Linking-phrase";
    private static final String CONCEPT_LINKING_PHRASE_ID = CONCEPT_ID + " x " + LINKING_PHRASE_ID;
    private static final String LINKING_PHRASE_CONCEPT_ID = LINKING_PHRASE_ID + " x " + CONCEPT_ID;

    /**
     * These are the element names of the CXL document. The concept and linking-phrase tags also
     * serve as prefixes for the generated node IDs.
     */
    private static final String TAG_CMAP = "cmap";
    private static final String TAG_MAP = "map";
    private static final String TAG_CONCEPT_LIST = "concept-list";
    private static final String TAG_CONCEPT = "concept";
    private static final String TAG_LINKING_PHRASE_LIST = "linking-phrase-list";
    private static final String TAG_LINKING_PHRASE = "linking-phrase";
    private static final String TAG_CONNECTION = "connection";
    private static final String TAG_CONNECTION_LIST = "connection-list";

    public void write(List<Graph> graphs, String filePath) throws Exception {
        // One helper is shared across all graphs. A node that appears in several graphs becomes a
        // single concept, joined to one linking phrase per graph.
        IntermediateMetaMatrix intermediateMetaMatrixHelper = new IntermediateMetaMatrix();
        for (Graph graph : graphs) {
            write(graph, intermediateMetaMatrixHelper);
        }
        createCXL(intermediateMetaMatrixHelper, FileUtils.getPathReplaceExtension(filePath, "cxl"));
    }


    public void write(MetaMatrix metaMatrix, String filePath) throws Exception {
        write(metaMatrix.getGraphs(), filePath);
    }

    /**
     * A fresh helper means concept and phrase numbering restarts at 1 for this single graph.
     */
    public void write(Graph graph, String filePath) throws Exception {
        IntermediateMetaMatrix intermediateMetaMatrixHelper = new IntermediateMetaMatrix();
        write(graph, intermediateMetaMatrixHelper);
        createCXL(intermediateMetaMatrixHelper, FileUtils.getPathReplaceExtension(filePath, "cxl"));
    }

    private void write(Graph graph, IntermediateMetaMatrix intermediateMetaMatrixHelper) throws Exception {
        Nodeset sourceNodeset = graph.getSourceNodeset();

        // Create links concept --> linking phrase --> concept for every edge that is not a self loop
        for (OrgNode startNode: sourceNodeset.getNodes()) {
            List<Edge> edges = graph.getOutgoingEdges(startNode);
            for (Edge edge : edges) {
                // Self loops are dropped, so a node whose only edges are self loops never becomes
                // a concept.
                if (edge.isSelfLoop())
                    continue;
                OrgNode endNode = edge.getTargetNode();
                intermediateMetaMatrixHelper.createLinks(graph, startNode, endNode);
            }

        }

    }

    private void createCXL(IntermediateMetaMatrix intermediateMetaMatrixHelper, String filePath) throws XMLStreamException, IOException {
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(new File(filePath)), "UTF-8")) {
            XMLStreamWriter cxl = javax.xml.stream.XMLOutputFactory.newInstance().createXMLStreamWriter(writer);

            cxl.writeStartDocument();
            {
                cxl.writeStartElement(TAG_CMAP);
                {
                    cxl.writeStartElement(TAG_MAP);
                    {
                        writeNodeClasses(cxl, intermediateMetaMatrixHelper);
                        writeConnections(cxl, intermediateMetaMatrixHelper);
                    }
                    cxl.writeEndElement();
                }
                cxl.writeEndElement();
            }
            cxl.writeEndDocument();

            // Flushing pushes any XML buffered by the stream writer into the underlying writer
            // before the try block closes it.
            cxl.flush();
        }
    }

    private void writeNodeClasses(XMLStreamWriter cxl, IntermediateMetaMatrix intermediateMetaMatrixHelper) throws XMLStreamException {
        cxl.writeStartElement(TAG_CONCEPT_LIST);
        writeNodes(cxl, TAG_CONCEPT, intermediateMetaMatrixHelper.concepts.getNodes());
        cxl.writeEndElement();

        cxl.writeStartElement(TAG_LINKING_PHRASE_LIST);
        writeNodes(cxl, TAG_LINKING_PHRASE, intermediateMetaMatrixHelper.linkingPhrases.getNodes());
        cxl.writeEndElement();
    }

    private void writeNodes(XMLStreamWriter cxl, String tag, Iterable<OrgNode> nodes) throws XMLStreamException {
        // Each node becomes an empty element. Its id attribute is the generated ID, such as
        // concept-1, and its label is the node title, which for a linking phrase is the graph ID.
        for (OrgNode node : nodes) {
            cxl.writeEmptyElement(tag);
            cxl.writeAttribute("id", node.getId());
            cxl.writeAttribute("label", node.getTitle());
        }
    }

    private void writeConnections(XMLStreamWriter cxl, IntermediateMetaMatrix intermediateMetaMatrixHelper) throws XMLStreamException {
        cxl.writeStartElement(TAG_CONNECTION_LIST);
        // The counter runs across both loops, so connection IDs are unique in the file. For
        // example, with three concept-to-phrase links those get 1 to 3, and the first
        // phrase-to-concept link gets 4.
        Integer connectionId = 1;
        // write concept --> linking-phrase connections
        for (Edge edge : intermediateMetaMatrixHelper.conceptToLinkingPhrasesGraph.getLinks()) {
            // create connection: concept --> linking phrase
            writeConnection(cxl, connectionId++, edge);
        }

        // now write linking-phrase --> concept connections
        for (Edge edge : intermediateMetaMatrixHelper.linkingPhrasesToConceptsGraph.getLinks()) {
            // create connection: linking phrase --> concept
            writeConnection(cxl, connectionId++, edge);
        }
        cxl.writeEndElement();
    }

    private void writeConnection(XMLStreamWriter cxl, Integer connectionId, Edge edge) throws XMLStreamException {
        cxl.writeEmptyElement(TAG_CONNECTION);
        cxl.writeAttribute("id", connectionId.toString());
        // from-id and to-id are the generated concept and phrase IDs, matching the id attributes
        // written in the node lists.
        cxl.writeAttribute("from-id", edge.getSourceId());
        cxl.writeAttribute("to-id", edge.getTargetId());
    }

    /**
     * This is the intermediate two-layer matrix. concepts and linkingPhrases hold the new nodes,
     * the two graphs hold the two halves of each converted edge, and the maps record which new
     * node stands for which original so repeated calls reuse it.
     */
    class IntermediateMetaMatrix {

        MetaMatrix intermediate;
        Nodeset concepts;
        Nodeset linkingPhrases;
        Graph conceptToLinkingPhrasesGraph;
        Graph linkingPhrasesToConceptsGraph;
        final Map<OrgNode, OrgNode> originalToConceptMap = new HashMap<>();
        final Map<Pair<Graph, OrgNode>, OrgNode> originalToLinkingPhraseMap = new HashMap<>();

        IntermediateMetaMatrix() {
            this.intermediate = new MetaMatrix();
            initialize(intermediate);
        }

        /**
         * The maps start empty here too, so only nodes created through this helper are matched
         * back to originals.
         */
        IntermediateMetaMatrix(MetaMatrix intermediate) {
            this.intermediate = intermediate;
            initialize(intermediate);
        }

        private void initialize(MetaMatrix intermediate) {
            concepts = intermediate.getOrCreateNodeset(CONCEPT_ID, "Knowledge");
            linkingPhrases = intermediate.getOrCreateNodeset(LINKING_PHRASE_ID, "Knowledge");

            conceptToLinkingPhrasesGraph = intermediate.getOrCreateNetwork(CONCEPT_LINKING_PHRASE_ID, concepts, linkingPhrases);
            linkingPhrasesToConceptsGraph = intermediate.getOrCreateNetwork(LINKING_PHRASE_CONCEPT_ID, linkingPhrases, concepts);
        }

        OrgNode createConcept(OrgNode node) {
            // IDs are numbered from the current nodeset size, so the first concept is concept-1
            // and the next concept-2.
            Integer id = concepts.getSize() + 1;
            return concepts.createNode(TAG_CONCEPT + "-" + id.toString(), node.getTitle());
        }

        OrgNode getOrCreateConcept(OrgNode node) {
            OrgNode conceptNode = originalToConceptMap.get(node);
            if (conceptNode == null) {
                conceptNode = this.createConcept(node);
                originalToConceptMap.put(node, conceptNode);
            }
            return conceptNode;
        }

        OrgNode createLinkingPhrase(Graph graph, OrgNode node) {
            Integer id = linkingPhrases.getSize() + 1;
            // The phrase is labelled with the graph ID; the node argument does not affect the
            // result.
            return linkingPhrases.createNode(TAG_LINKING_PHRASE + "-" + id.toString(), graph.getId());
        }

        OrgNode getOrCreateLinkingPhrase(Graph graph, OrgNode node) {
            // The key is the graph and source node together. All out-edges of one node within one
            // graph share a single phrase, while the same node in another graph gets a separate
            // one.
            Pair<Graph, OrgNode> key = new Pair<>(graph, node);
            OrgNode linkingPhraseNode = originalToLinkingPhraseMap.get(key);
            if (linkingPhraseNode == null) {
                linkingPhraseNode = this.createLinkingPhrase(graph, node);
                originalToLinkingPhraseMap.put(key, linkingPhraseNode);
            }
            return linkingPhraseNode;
        }

        // creates following graph: conceptSource --> Graph Id --> ConceptTarget
        public void createLinks(Graph originalGraph, OrgNode originalStartNode, OrgNode originalEndNode) {
            // For example, graph knows with edges alice to bob and alice to carol yields one
            // phrase labelled knows. Alice's concept links to that phrase, and the phrase links to
            // the concepts for bob and carol.
            OrgNode linkingPhrase = getOrCreateLinkingPhrase(originalGraph, originalStartNode);

            // create nodes if not present in concepts nodeset, and then link concept to linkingPhrase
            OrgNode conceptA = getOrCreateConcept(originalStartNode);
            conceptToLinkingPhrasesGraph.createEdge(conceptA, linkingPhrase);

            OrgNode conceptB = getOrCreateConcept(originalEndNode);
            linkingPhrasesToConceptsGraph.createEdge(linkingPhrase, conceptB);
        }
    }
}
