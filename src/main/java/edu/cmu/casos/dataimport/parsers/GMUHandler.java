/*
 * A SAX handler that builds a meta-matrix from AddFlow XML, dispatching on case-insensitive
 * element names. The AddFlow start tag creates a single "event" nodeset and a "links" graph over
 * it, and every node and link goes into these. A Node start tag creates a node with its layout
 * attributes as properties. Text found inside a node is parsed for a title and numeric properties.
 * A Link whose endpoints are not yet known is queued in two parallel vectors and created at
 * document end.
 */
package edu.cmu.casos.dataimport.parsers;

import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a meta-matrix from an AddFlow document.
 */
class GMUHandler extends DefaultHandler implements ErrorHandler {
    private static String TAG_ADDFLOW = "AddFlow";
    private static String TAG_NODE = "Node";
    private static String TAG_LINK = "Link";
    private static String TAG_TEXT = "Text";

    /**
     * Used only to reset its buffer at every element start.
     */
    private final GraphImporterGMU importer;
    private String currentMetaMatrixFileName = "";

    /**
     * Collects the Text body across characters calls and is reset when each Text element ends.
     */
    private String currentText = "";

    private MetaMatrix currentMetaMatrix;
    private Graph currentGraph;
    private Nodeset currentNodeset;
    private OrgNode currentNode;
    private Edge currentEdge;

    private String currentElementName;
    /**
     * Counts elements, edges and nodes; edgeCount also counts queued links once they are created.
     */
    private int tagCount = 0, edgeCount = 0, nodeCount = 0;

    /**
     * Index i of missingLinkSrc and missingLinkDst together describe one link whose endpoints were
     * missing when read; endDocument creates them in queue order.
     */
    public Vector<String> missingLinkSrc = new Vector<String>();
    public Vector<String> missingLinkDst = new Vector<String>();

    /**
     * Constructor.
     * @param importer Importer for this handler.
     * @param file     File to import.
     */
    public GMUHandler(GraphImporterGMU importer, String file) {
        this.importer = importer;
        this.currentMetaMatrixFileName = file;
    }

    /**
     * Returns the current meta matrix that is being built.
     *
     * @return Current meta-matrix.
     */
    public MetaMatrix getMetaMatrix() {
        return currentMetaMatrix;
    }

    public void startElement(String uri, String lName, String name, Attributes atts) throws SAXException {
        tagCount++;

        currentElementName = name;
        if (name.equalsIgnoreCase(TAG_ADDFLOW)) {
            loadMetaMatrix(atts);
        } else if (name.equalsIgnoreCase(TAG_NODE)) {
            loadNode(atts);
        } else if (name.equalsIgnoreCase(TAG_LINK)) {
            loadEdge(atts);
        }
        importer.buffer.reset();

    }

    @Override
    public void endElement(String uri, String localName, String name) throws SAXException {
        if (name.equalsIgnoreCase(TAG_ADDFLOW)) {
            endMetaMatrix();
        } else if (name.equalsIgnoreCase(TAG_NODE)) {
            endNode();
        } else if (name.equalsIgnoreCase(TAG_LINK)) {
            endEdge();
        } else if (name.equalsIgnoreCase(TAG_TEXT)) {
            endText();
        }
        // Cleared so characters arriving after a Text element ends are not appended.
        currentElementName = "";
    }

    private void endText() {
        // Text outside a node is discarded, but currentText is reset either way.
        if (currentNode != null) {
            handleNodeText(currentText);
        }
        currentText = "";
    }


    @Override
    public void characters(char[] ch, int start, int length) {
        // Text appears in the body of the Text elements.
        if (currentElementName.equalsIgnoreCase("Text")) {
            // SAX may split one body across several calls, so the pieces are appended.
            currentText += new String(ch, start, length);
        }
    }

    /**
     * Expects text like "Title (0.4)|0.2$3#": title, marginal probability, baseline probability
     * and time delay. Without a '(' after the first character nothing is read; a missing later
     * separator leaves the values from it on unread.
     */
    private void handleNodeText(String currentText) {
        //parse node text and add model variables
        int marginalIndex = currentText.indexOf('(');
        // For "Title (0.4)|0.2$3#", '(' is at 6, giving the title "Title". A '(' at position 0 or
        // none at all skips every step.
        if (marginalIndex > 0) {
            currentNode.setTitle(currentText.substring(0, marginalIndex).trim());

            // In the example start is 7, ')' is at 10, and the marginal probability is "0.4".
            int start = currentText.indexOf('(', marginalIndex) + 1;
            int end = currentText.indexOf(')', start);
            if (end < 0) {
                return;
            }

            //Marginal probability
            String p = currentText.substring(start, end);
            currentNode.addProperty("Marginal Probability", IPropertyIdentity.Type.NUMBER, p);

            start = currentText.indexOf('|', end) + 1;
            end = currentText.indexOf('$', start);
            // start equals 0 only when indexOf returned -1, meaning no '|' follows. In the example
            // '|' is at 11 and '$' at 15, giving "0.2".
            if (start == 0 || end < 0) {
                return;
            }

            //Baseline probability
            p = currentText.substring(start, end);
            currentNode.addProperty("Baseline Probability", IPropertyIdentity.Type.NUMBER, p);

            // In the example the time delay runs from 16 up to the '#' at 17, giving "3".
            start = end + 1;

            //Time delay
            int pound = currentText.indexOf('#', start);
            if (pound < 0) {
                return;
            }
            p = currentText.substring(start, pound);
            currentNode.addProperty("Time Delay", IPropertyIdentity.Type.NUMBER, p);
        }
    }

    public void startDocument() {
    }

    protected void endEdge() {
        currentEdge = null;
    }

    protected void endNode() {
        currentNode = null;
    }

    protected void endMetaMatrix() {
        currentMetaMatrix.clearDirtyBit();
    }

    public void endDocument() {
        // create missing links
        for (int i = 0; i < missingLinkSrc.size(); ++i) {
            String src = missingLinkSrc.get(i);
            String dst = missingLinkDst.get(i);

            edgeCount++;
            OrgNode srcNode = currentNodeset.getNode(src);
            OrgNode dstNode = currentNodeset.getNode(dst);

            currentGraph.createEdge(srcNode, dstNode);
            currentEdge = currentGraph.getLink(srcNode, dstNode);
        }
    }

    void loadMetaMatrix(Attributes atts) {
        // Duplicate nodeset or graph exceptions are printed, and loading continues.
        currentMetaMatrix = new MetaMatrix("GMU Model");
        currentMetaMatrix.setFileName(currentMetaMatrixFileName);

        try {
            currentNodeset = currentMetaMatrix.createNodeset("event", "event", 0);
        } catch (DuplicateNodesetException e) {
            e.printStackTrace();
        }

        try {
            currentGraph = currentMetaMatrix.createGraph("links", currentNodeset, currentNodeset);
        } catch (DuplicateGraphException e) {
            e.printStackTrace();
        }
    }

    void loadEdge(Attributes atts) {
        String org = safeGetValue(atts, "Org");
        String dst = safeGetValue(atts, "Dst");

        // Endpoints are looked up by the nodes' Index values, so a Link that precedes either of
        // its nodes is queued instead.
        OrgNode srcNode = currentNodeset.getNode(org);
        OrgNode dstNode = currentNodeset.getNode(dst);
        // Prints each link's endpoints to standard output.
        System.out.println("!!! " + org + "," + dst);

        if (srcNode != null && dstNode != null) {
            edgeCount++;
            currentGraph.createEdge(srcNode, dstNode);
            currentEdge = currentGraph.getLink(srcNode, dstNode);
        } else {
            missingLinkSrc.add(org);
            missingLinkDst.add(dst);
        }
    }

    void loadNode(Attributes atts) {
        nodeCount++;

        String label = safeGetValue(atts, "Index");
        if (label.isEmpty()) { // generate one
            // With no Index, the label is the current nodeset size; for example, after three nodes
            // the label is "3". A repeated label reuses the existing node.
            label = String.valueOf(currentNodeset.size());
        }
        currentNode = currentNodeset.getOrCreateNode(label);

        // A layout property is added only when its attribute is present.
        addNodeProperty(atts, "Left", IPropertyIdentity.Type.NUMBER);
        addNodeProperty(atts, "Top", IPropertyIdentity.Type.NUMBER);
        addNodeProperty(atts, "Width", IPropertyIdentity.Type.NUMBER);
        addNodeProperty(atts, "Height", IPropertyIdentity.Type.NUMBER);
    }

    private void addNodeProperty(Attributes atts, String key, IPropertyIdentity.Type type) {
        String val = atts.getValue(key);
        if (val != null) {
            currentNode.addProperty(key, type, val);
        }
    }

    String safeGetValue(Attributes atts, String key) {
        String val = atts.getValue(key);
        // Absent attributes become "" so callers can use isEmpty or equals without null checks.
        if (val == null) {
            val = "";
        }
        return val;
    }
}
