/*
 * Reads CmapTools concept map XML into MetaMatrix results, one per file. Each file is parsed by a
 * new LinkingPhraseHandler: concepts become nodes of a single nodeset, and linking phrases collect
 * the concepts wired into and out of them. When the document ends, each phrase becomes a network
 * named by its label, with edges from every source concept to every target concept. The dc:title
 * and dc:subject texts set the matrix id and a Subject property. A second handler, Handler,
 * instead makes phrases nodes and connections edges in one Concept Map network.
 */
package edu.cmu.casos.metamatrix.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The GraphImporterCmapTools class is used to read CmapTools cxl files 
 * 
 */

public class GraphImporterCmapTools extends GraphImporterXML {
    @Override
    public void read(String ... files) throws Exception {
    	// Earlier results are dropped first, so the results hold only the files of this call.
    	clearResults();
    	
    	for (String file : files) {
    		addResult(convertToMetaMatrix(file));
    	}
    	
    }

    private MetaMatrix convertToMetaMatrix(String inputFilePath) {
        // A new handler per file keeps one file's phrases and matrix out of the next file's
        // result.
        CmapToolsHandler handler = new LinkingPhraseHandler(this, inputFilePath);

        doParsing(inputFilePath, handler);

        MetaMatrix result = handler.getMetaMatrix();
        // The handler only has a matrix once startDocument has run. Substituting an empty
        // MetaMatrix still gives one result per file.
        if (result == null) {
           result = new MetaMatrix();
        }
        return result;
    }
    
    /**
     * Returns the attribute, or an empty string when it is absent. Each newline becomes a space,
     * so a label split across lines is read as one line with a space at each break.
     */
    private String safeGetValue(Attributes attributes, String key) {
    	String result = attributes.getValue(key);
    	if (result == null) {
    		result = "";
    	} else {
    		result = result.replace('\n', ' ');
    	}
    	return result;
    }

    
    /**
     * Builds one network per linking phrase. Its state lasts for one document: startDocument
     * resets the phrase map and creates the matrix and concept nodeset, the element callbacks fill
     * them, and endDocument turns the collected phrases into edges.
     */
    class LinkingPhraseHandler extends CmapToolsHandler {
        static final String NODETYPE="Knowledge";
        private final String TAG_META_TITLE = "dc:title";
        private final String TAG_META_SUBJECT = "dc:subject";
        private final String TAG_CONCEPT = "concept";
        private final String TAG_LINKING_PHRASE = "linking-phrase";
        private final String TAG_CONNECTION = "connection";

        private String currentMetaMatrixFileName = "";
        /**
         * Text of the latest dc:title or dc:subject element, read by endMetaTitle and
         * endMetaSubject when that element closes.
         */
        private String currentText = "";

        private MetaMatrix currentMetaMatrix;
        private Nodeset conceptNodeset;
        /**
         * Set by startElement and reset to empty by endElement, so characters outside a title or
         * subject element are ignored.
         */
        private String currentElementName;

        /**
         * Linking phrases by their CmapTools id. Connections look phrases up here, so a phrase
         * element has to come before any connection that refers to it.
         */
        private final Map<String, LinkingPhrase> linkingPhraseMap = new HashMap<String, LinkingPhrase>();

        public LinkingPhraseHandler(GraphImporterCmapTools graphImporter, String inMetaFilename){
            currentMetaMatrixFileName = inMetaFilename;
        }


        @Override
        public MetaMatrix getMetaMatrix() {
            return currentMetaMatrix;
        }

        public void startDocument() {
            // Clearing the map keeps phrases from an earlier parse with the same handler out of
            // this matrix.
            linkingPhraseMap.clear();
            currentMetaMatrix = new MetaMatrix();
            currentMetaMatrix.setFileName(currentMetaMatrixFileName);
            try {
                conceptNodeset = currentMetaMatrix.createNodeset(NODETYPE, NODETYPE, 0);
            } catch (DuplicateNodesetException dne) {
                dne.printStackTrace();
            }
        }

        /**
         * This method is called for all elements between opening and closing tags. No need to
         * check for opening and closing tags, this is taken care of by the XML parser.
         */
        public void characters(char[] ch, int start, int length) {
            // Only title and subject text is kept; concept and phrase labels come from attributes
            // instead.
            if (currentElementName.equalsIgnoreCase(TAG_META_TITLE) || currentElementName.equalsIgnoreCase(TAG_META_SUBJECT)) {
                currentText = new String(ch, start, length);
            }
        }

        /**
         * Finalize processing.
         */
        public void endDocument() {
            // Edges wait until the whole document is read, because a phrase's sources and targets
            // arrive in separate connection elements and all of them must be known before each
            // pair is joined.
            createEdges();

            // The freshly loaded matrix starts out with its dirty bit cleared.
            currentMetaMatrix.clearDirtyBit();
        }

        public void startElement (String uri, String name,
                                  String qName, Attributes atts)
                throws SAXException
        {
            // Recorded before dispatch so characters can tell whether text lies inside dc:title or
            // dc:subject; all tag names are matched without regard to case.
            currentElementName = qName; 
            if (qName.equalsIgnoreCase(TAG_CONCEPT)) {
                loadConcept(atts);
            } else if (qName.equalsIgnoreCase(TAG_LINKING_PHRASE)) {
                loadLinkingPhrase(atts);
            } else if (qName.equalsIgnoreCase(TAG_CONNECTION)) {
                loadConnection(atts);
            }
        }

        private void loadConcept(Attributes atts) {
            String id = safeGetValue(atts, "id");
            String label = safeGetValue(atts, "label");
            // The concept id is what loadConnection later passes to getNode to find this node.
            conceptNodeset.createNode(id, label);
        }

        private void loadLinkingPhrase(Attributes atts) {
            String id = safeGetValue(atts, "id");
            String label = safeGetValue(atts, "label");

            // Phrases are not nodes here; each one only gathers concepts until createEdges. A
            // repeated id replaces the earlier phrase together with the concepts it had gathered.
            linkingPhraseMap.put(id, new LinkingPhrase(label));
        }

        /**
         * A connection has a linking phrase at one end. If from-id is a phrase, to-id is added as
         * a target; otherwise, if to-id is a phrase already in the map, from-id is added as a
         * source.
         */
        private void loadConnection(Attributes atts) {
            String fromID = safeGetValue(atts, "from-id");
            String toID = safeGetValue(atts, "to-id");

            // Example: a phrase p1 with connections c1→p1 and p1→c2 ends with sources [c1] and
            // targets [c2]. A connection where neither end is a known phrase is ignored.
            LinkingPhrase lp = linkingPhraseMap.get(fromID);
            if (lp != null) {
                lp.targetNodes.add(conceptNodeset.getNode(toID));
            }
            else {
                LinkingPhrase toPhrase = linkingPhraseMap.get(toID);
                if (toPhrase != null) {
                    toPhrase.sourceNodes.add(conceptNodeset.getNode(fromID));
                }
            }
        }

        public void endElement(String uri, String name, String qName)
                throws SAXException
        {
            // Collected text is applied when the element closes, after its characters have been
            // read.
            if (qName.equalsIgnoreCase(TAG_META_TITLE)) {
                endMetaTitle();
            }
            else if (qName.equalsIgnoreCase(TAG_META_SUBJECT)) {
                endMetaSubject();
            }
            
            // TODO: Undocumented side-effect. Remove and make more local! 
            currentElementName="";
        }

        private void endMetaSubject() {
            // Stores the subject as a text-typed property named Subject on the matrix.
            currentMetaMatrix.addProperty("Subject", IPropertyIdentity.Type.TEXT.getTagName(), currentText);
        }

        private void endMetaTitle() {
        	
        	String mmName = currentText;
        	// Example: the title "Plans.cmap" gives the id "Plans", while other titles are used
        	// unchanged.
        	if (mmName.endsWith (".cmap")) {
        		mmName = mmName.substring (0, mmName.length() - ".cmap".length());
        	}
        	
            currentMetaMatrix.setId(mmName);
        }

        private void createEdges() {
            for (LinkingPhrase linkingPhrase: linkingPhraseMap.values()) {
                // Each phrase's label is used as the network name, with the concept nodeset on
                // both sides of the network.
                Graph graph= currentMetaMatrix.getOrCreateNetwork(linkingPhrase.label, conceptNodeset, conceptNodeset);
                for (OrgNode prev : linkingPhrase.sourceNodes) {
                    for (OrgNode succ : linkingPhrase.targetNodes) {
                        // Every source is joined to every target except itself. For example,
                        // sources [a, b] and targets [b, c] give edges a→b, a→c and b→c, but no
                        // b→b.
                        if (prev != succ) {
                            graph.createEdge(prev, succ);
                        }
                    }
                }
            }
        }

        /**
         * The lists may hold the same node twice when a connection repeats, and each copy takes
         * part in its own createEdge calls.
         */
        private class LinkingPhrase {
            final String label;
            List<OrgNode> sourceNodes = new ArrayList<OrgNode>();
            List<OrgNode> targetNodes = new ArrayList<OrgNode>();

            LinkingPhrase (String aLabel) {
                label = aLabel;
            }

        }
    }


    /**
     * Keeps the whole map in one network named Concept Map. Concepts and linking phrases both
     * become nodes, and each connection becomes an edge of weight 1 from from-id to to-id.
     */
    class Handler extends CmapToolsHandler {
        static final String NODETYPE="Knowledge";
        private final String TAG_META_TITLE = "dc:title";
        private final String TAG_META_SUBJECT = "dc:subject";
        private final String TAG_CONCEPT = "concept";
        private final String TAG_LINKING_PHRASE = "linking-phrase";
        private final String TAG_CONNECTION = "connection";

        private String currentMetaMatrixFileName = "";
        private String currentText = "";

        private MetaMatrix currentMetaMatrix;
        private Nodeset conceptNodeset;
        private Graph conceptMap;
        private String currentElementName;

        public Handler(GraphImporterCmapTools graphImporter, String inMetaFilename){
            currentMetaMatrixFileName = inMetaFilename;
        }


        @Override
        public MetaMatrix getMetaMatrix() {
            return currentMetaMatrix;
        }

        public void startDocument() {
            currentMetaMatrix = new MetaMatrix();
            currentMetaMatrix.setFileName(currentMetaMatrixFileName);
            try {
                conceptNodeset = currentMetaMatrix.createNodeset(NODETYPE, NODETYPE, 0);
                // The network is created with the nodeset, so connections can add edges as soon as
                // they are read.
                conceptMap = currentMetaMatrix.createGraph("Concept Map", conceptNodeset, conceptNodeset);
            } catch (DuplicateNodesetException dne) {
                dne.printStackTrace();
            } catch (DuplicateGraphException e) {
                e.printStackTrace();
            }
        }

        /**
         * This method is called for all elements between opening and closing tags. No need to
         * check for opening and closing tags, this is taken care of by the XML parser.
         */
        public void characters(char[] ch, int start, int length) {
            if (currentElementName.equalsIgnoreCase(TAG_META_TITLE) || currentElementName.equalsIgnoreCase(TAG_META_SUBJECT)) {
                currentText = new String(ch, start, length);
            }
        }

        /**
         * Finalize processing.
         */
        public void endDocument() {

            // No edges are built here, since loadConnection already adds them during the parse.
            currentMetaMatrix.clearDirtyBit();
        }

        public void startElement (String uri, String name,
                                  String qName, Attributes atts)
                throws SAXException
        {
            currentElementName = qName;
            if (qName.equalsIgnoreCase(TAG_CONCEPT)) {
                loadConcept(atts);
            } else if (qName.equalsIgnoreCase(TAG_LINKING_PHRASE)) {
                loadLinkingPhrase(atts);
            } else if (qName.equalsIgnoreCase(TAG_CONNECTION)) {
                loadConnection(atts);
            }
        }

        private void loadConcept(Attributes atts) {
            String id = safeGetValue(atts, "id");
            String label = safeGetValue(atts, "label");
            conceptNodeset.createNode(id, label);
        }

        private void loadLinkingPhrase(Attributes atts) {
            String id = safeGetValue(atts, "id");
            String label = safeGetValue(atts, "label");
            // Unlike in LinkingPhraseHandler, a phrase is a node here, so a concept–phrase–concept
            // path appears as two edges through the phrase node.
            conceptNodeset.createNode(id, label);
        }

        private void loadConnection(Attributes atts) {
            String fromID = safeGetValue(atts, "from-id");
            String toID = safeGetValue(atts, "to-id");

            // The edge ends are the CmapTools ids that loadConcept and loadLinkingPhrase gave to
            // the nodes they created.
            conceptMap.createEdge(fromID, toID, 1.0f);
        }

        public void endElement(String uri, String name, String qName)
                throws SAXException
        {
            if (qName.equalsIgnoreCase(TAG_META_TITLE)) {
                endMetaTitle();
            }
            else if (qName.equalsIgnoreCase(TAG_META_SUBJECT)) {
                endMetaSubject();
            }
            // TODO: Undocumented side effect. Remove and defined more locally 
            currentElementName="";
        }

        private void endMetaSubject() {
            currentMetaMatrix.addProperty("Subject", IPropertyIdentity.Type.TEXT.getTagName(), currentText);
        }

        private void endMetaTitle() {
            // Unlike LinkingPhraseHandler, this uses the title as the id unchanged, without
            // dropping a .cmap ending.
            currentMetaMatrix.setId(currentText);
        }

    }


    /**
     * The CmapToolsHandler class parses CmapTools XML files.
     */
    abstract class CmapToolsHandler extends DefaultHandler implements ErrorHandler {
        /**
         * Gives convertToMetaMatrix one way to fetch the result from either handler. The result is
         * null until startDocument has run.
         */
        abstract MetaMatrix getMetaMatrix();
    }
}
