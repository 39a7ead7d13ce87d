/*
 * Converts MetaMatrix graphs into a CmapTools CXL XML file. Each edge that is not a self-loop is
 * rewritten in an IntermediateMetaMatrix as a concept, then a linking phrase, then a concept.
 * Concepts stand for original nodes, and a linking phrase is looked up per graph and source node.
 * The public write methods fill this intermediate structure before createCXL writes concepts,
 * linking phrases and then numbered connections. The output path has its extension replaced by
 * "cxl".
 */
package edu.cmu.casos.OraUI.exportdatawizard;

import com.megginson.sax.XMLWriter;

import edu.cmu.casos.util.FileUtils;
import edu.cmu.casos.util.Pair;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CmapToolsExporter {

    // Ids of the intermediate metamatrix containers
    private static final String CONCEPT_ID = "Concept";
    /**
     * These ids name the nodesets and networks created inside the intermediate MetaMatrix.
     */
    private static final String LINKING_PHRASE_ID = "Linking-phrase";
    private static final String CONCEPT_LINKING_PHRASE_ID = "Concept x Linking-phrase";
    private static final String LINKING_PHRASE_CONCEPT_ID = "Linking-phrase x Concept";


    // Tags
    private static final String TAG_CMAP = "cmap";
    /**
     * These are the element names of the CXL document written by createCXL.
     */
    private static final String TAG_MAP = "map";
    private static final String TAG_CONCEPT_LIST = "concept-list";
    private static final String TAG_CONCEPT = "concept";
    private static final String TAG_LINKING_PHRASE_LIST = "linking-phrase-list";
    private static final String TAG_LINKING_PHRASE = "linking-phrase";
    private static final String TAG_CONNECTION = "connection";
    private static final String TAG_CONNECTION_LIST = "connection-list";

    /**
     * All graphs share one intermediate structure, so a node that appears in several graphs maps
     * to one concept. Linking phrases stay separate for each graph.
     */
    public void write(MetaMatrix mm, String filePath) throws Exception {
        IntermediateMetaMatrix mmCmap = new IntermediateMetaMatrix();
        for (Graph g : mm.getGraphList()) {
            write(g, mmCmap);
        }
        createCXL(mmCmap, FileUtils.getPathReplaceExtension(filePath, "cxl"));
    }

    public void write(Graph g, String filePath) throws Exception {
        IntermediateMetaMatrix mmCmap = new IntermediateMetaMatrix();
        write(g, mmCmap);
        createCXL(mmCmap, FileUtils.getPathReplaceExtension(filePath, "cxl"));
    }

    /**
     * Only edges leaving nodes of the graph's source nodeset are visited. Self-loops are skipped,
     * and every other edge adds two intermediate edges through createLinks.
     */
    private void write(Graph g, IntermediateMetaMatrix mmCmap) throws Exception {
        Nodeset sourceNodeset = g.getSourceNodeClass();
        for (OrgNode source : sourceNodeset.getNodeList()) {
            for (Edge e : g.getOutgoingEdges(source)) {
                if (!e.isSelfLoop()) {
                    mmCmap.createLinks(g, source, e.getTargetNode());
                }
            }
        }
    }

    private void createCXL(IntermediateMetaMatrix mmCmap, String filePath)
            throws SAXException, UnsupportedEncodingException, FileNotFoundException {
        // The stream is closed in finally whether or not writing fails, and an error on close is
        // printed instead of thrown.
        OutputStreamWriter ostream = new OutputStreamWriter(new FileOutputStream(new File(filePath)), "UTF-8");
        try {
            XMLWriter writer = new XMLWriter(ostream);

            writer.startDocument();
            writer.startElement(TAG_CMAP);
            writer.startElement(TAG_MAP);
            // Concepts and linking phrases are written before the connections, which refer to them
            // by their intermediate ids in from-id and to-id.
            writeNodeClasses(writer, mmCmap);
            writeConnections(writer, mmCmap);
            writer.endElement(TAG_MAP);
            writer.endElement(TAG_CMAP);
            writer.endDocument();
        } finally {
            try {
                ostream.close();
            } catch (IOException e) {
                System.err.println(e);
            }
        }
    }

    private void writeNodeClasses(XMLWriter writer, IntermediateMetaMatrix mmCmap) throws SAXException {
        writer.startElement(TAG_CONCEPT_LIST);
        writeNodes(writer, TAG_CONCEPT, mmCmap.concepts.getNodeList());
        writer.endElement(TAG_CONCEPT_LIST);

        writer.startElement(TAG_LINKING_PHRASE_LIST);
        writeNodes(writer, TAG_LINKING_PHRASE, mmCmap.linkingPhrases.getNodeList());
        writer.endElement(TAG_LINKING_PHRASE_LIST);
    }
    /**
     * Each node becomes an empty element whose only attributes are its intermediate id and title.
     */
    private void writeNodes(XMLWriter writer, String elementName, List<OrgNode> nodes) throws SAXException {
        for (OrgNode node : nodes) {
            AttributesImpl atts = new AttributesImpl();
            atts.addAttribute("", "id", "", "", node.getId());
            atts.addAttribute("", "label", "", "", node.getTitle());
            writer.emptyElement("", elementName, "", atts);
        }
    }

    private void writeConnections(XMLWriter writer, IntermediateMetaMatrix mmCmap) throws SAXException {
        writer.startElement(TAG_CONNECTION_LIST);

        // One counter numbers connections from 1 across both graphs, concept-to-phrase edges
        // first. With 3 and 2 edges, the ids are 1–3 and then 4–5.
        Integer id = 1;
        for (Edge edge : mmCmap.conceptToLinkingPhrasesGraph.getLinks()) {
            writeConnection(writer, id++, edge);
        }
        for (Edge edge : mmCmap.linkingPhrasesToConceptsGraph.getLinks()) {
            writeConnection(writer, id++, edge);
        }
        writer.endElement(TAG_CONNECTION_LIST);
    }
    private void writeConnection(XMLWriter writer, Integer id, Edge edge) throws SAXException {
        AttributesImpl atts = new AttributesImpl();
        atts.addAttribute("", "id", "", "", id.toString());
        atts.addAttribute("", "from-id", "", "", edge.getSourceId());
        atts.addAttribute("", "to-id", "", "", edge.getTargetId());
        writer.emptyElement("", TAG_CONNECTION, "", atts);
    }


    /**
     * Holds the rewritten form of the exported graphs: two nodesets, two networks and the maps
     * from original nodes to the nodes created for them. originalToConceptMap keeps one concept
     * per original node.
     */
    class IntermediateMetaMatrix {
        MetaMatrix intermediate;
        Nodeset concepts;
        Nodeset linkingPhrases;
        Graph conceptToLinkingPhrasesGraph;
        Graph linkingPhrasesToConceptsGraph;

        final Map<OrgNode, OrgNode> originalToConceptMap = new HashMap<OrgNode, OrgNode>();
        final Map<Pair<Graph, OrgNode>, OrgNode> originalToLinkingPhraseMap = new HashMap<Pair<Graph, OrgNode>, OrgNode>();

        IntermediateMetaMatrix() {
            this.intermediate = new MetaMatrix();
            initialize(this.intermediate);
        }
        /**
         * Builds the structure inside a given MetaMatrix instead of a new one. The getOrCreate
         * calls in initialize reuse containers there that already have these ids.
         */
        IntermediateMetaMatrix(MetaMatrix destinationMetaMatrix) {
            this.intermediate = destinationMetaMatrix;
            initialize(this.intermediate);
        }

        /**
         * Any exception is printed and swallowed, so fields not yet assigned stay null.
         */
        private void initialize(MetaMatrix mm) {
            try {
                this.concepts = mm.getOrCreateNodeClass(CONCEPT_ID, "Knowledge");
                this.linkingPhrases = mm.getOrCreateNodeClass(LINKING_PHRASE_ID, "Knowledge");
                this.conceptToLinkingPhrasesGraph = mm.getOrCreateNetwork(CONCEPT_LINKING_PHRASE_ID, concepts, linkingPhrases);
                this.linkingPhrasesToConceptsGraph = mm.getOrCreateNetwork(LINKING_PHRASE_CONCEPT_ID, concepts, linkingPhrases);
            } catch (Exception e) {
                System.err.println(e);
            }
        }

        /**
         * The new id comes from the current nodeset size: a nodeset already holding two nodes
         * gives "concept-3". The concept copies the original node's title.
         */
        OrgNode createConcept(OrgNode original) {
            Integer nextId = concepts.getSize() + 1;
            OrgNode c = concepts.createNode("concept-" + nextId.toString(), original.getTitle());
            return c;
        }
        OrgNode getOrCreateConcept(OrgNode original) {
            OrgNode mapped = originalToConceptMap.get(original);
            if (mapped == null) {
                mapped = createConcept(original);
                originalToConceptMap.put(original, mapped);
            }
            return mapped;
        }

        /**
         * The id is numbered in the same way as concepts. The label is the graph id, so every
         * phrase made for one graph shows that network's name.
         */
        OrgNode createLinkingPhrase(Graph g, OrgNode original) {
            Integer nextId = linkingPhrases.getSize() + 1;
            OrgNode lp = linkingPhrases.createNode("linking-phrase-" + nextId.toString(), g.getId());
            return lp;
        }
        /**
         * Looks up by a (graph, source) pair. When an entry is found, edges A→B and A→C of graph g
         * both pass through the same phrase.
         */
        OrgNode getOrCreateLinkingPhrase(Graph g, OrgNode source) {
            Pair<Graph, OrgNode> key = new Pair<Graph, OrgNode>(g, source);
            OrgNode mapped = originalToLinkingPhraseMap.get(key);
            if (mapped == null) {
                mapped = createLinkingPhrase(g, source);
                originalToLinkingPhraseMap.put(key, mapped);
            }
            return mapped;
        }

        /**
         * For an edge A→B in graph "g", this links concept A to a phrase labelled "g", and that
         * phrase to concept B. The phrase is fetched before the concepts, so it takes its number
         * first.
         */
        public void createLinks(Graph g, OrgNode source, OrgNode target) {
            OrgNode linkingPhrase = getOrCreateLinkingPhrase(g, source);
            // Source to linkingPhrase
            OrgNode conceptForSource = getOrCreateConcept(source);
            conceptToLinkingPhrasesGraph.createEdge(conceptForSource, linkingPhrase);

            // linkingPhrase to target
            OrgNode conceptForTarget = getOrCreateConcept(target);
            linkingPhrasesToConceptsGraph.createEdge(linkingPhrase, conceptForTarget);
        }
    }
}
