/*
 * Turns a SAX stream of AddFlow, Node, Link and Text elements into a MetaMatrix with one event
 * nodeset and one links graph from that nodeset to itself. startElement dispatches on open tags.
 * AddFlow builds the matrix, Node creates or reuses a node and copies its layout attributes, and
 * Link adds an edge or queues it when an endpoint node does not exist yet. characters gathers Text
 * content, and endElement parses it into the current node's title and properties. endDocument then
 * creates the queued edges, so links may appear in the file before the nodes they join.
 */
package edu.cmu.casos.metamatrix.parsers;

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

class GMUHandler extends DefaultHandler implements ErrorHandler {

  private static String TAG_ADDFLOW = "AddFlow";
  private static String TAG_NODE = "Node";
  private static String TAG_LINK = "Link";
  private static String TAG_TEXT = "Text";

  private final GraphImporterGMU importer;
  private String currentMetaMatrixFileName = "";
  /**
   * Holds Text content gathered over several characters calls until </Text>; endText clears it.
   */
  private String currentText = "";

  private MetaMatrix currentMetaMatrix;
  private Graph currentGraph;
  private Nodeset currentNodeset;
  private OrgNode currentNode;
  private Edge currentEdge;

  /**
   * Holds the latest open tag and is reset to empty on every close tag, so characters keeps only
   * text directly inside a Text element.
   */
  private String currentElementName;
  private int tagCount = 0;
  private int edgeCount = 0;
  private int nodeCount = 0;

  /**
   * These two lists run in parallel: entry i of missingLinkSrc and entry i of missingLinkDst form
   * one deferred link, which endDocument reads.
   */
  public Vector<String> missingLinkSrc = new Vector<String>();
  public Vector<String> missingLinkDst = new Vector<String>();
  /**
   * Creates a handler for the given importer and file name
   */
  public GMUHandler(GraphImporterGMU importer, String fileName) {
    this.importer = importer;
    this.currentMetaMatrixFileName = fileName;
  }


  /**
   * Get loaded meta matrix
   *
   * @return meta matrix
   */
  public MetaMatrix getMetaMatrix() {
    return currentMetaMatrix;
  }


  /**
   * Is called when parser sees a new open tag
   *
   * @param uri        String
   * @param localName  String
   * @param name       String
   * @param attributes element attributes
   */
  public void startElement(String uri, String localName, String name, Attributes attributes)
          throws SAXException {
    // This method is called each time a new open tag is seen by the parser.
    // Called on <tag>
    tagCount += 1;
    currentElementName = name;
    if (name.equalsIgnoreCase(TAG_ADDFLOW)) {
      loadMetaMatrix(attributes);

    } else if (name.equalsIgnoreCase(TAG_NODE)) {
      loadNode(attributes);

    } else if (name.equalsIgnoreCase(TAG_LINK)) {
      loadEdge(attributes);

    }

    // The importer's buffer is reset after every open tag, whatever its name.
    importer.buffer.reset();
  }

  @Override
  public void endElement(String namespaceURI, String localName, String qname) throws SAXException {
    // This method is called each time a close tag is seen by the parser.
    // Called on </tag>
    if (qname.equalsIgnoreCase(TAG_ADDFLOW)) {
      endMetaMatrix();

    } else if (qname.equalsIgnoreCase(TAG_NODE)) {
      endNode();

    } else if (qname.equalsIgnoreCase(TAG_LINK)) {
      endEdge();
    } else if (qname.equalsIgnoreCase(TAG_TEXT)) {
      endText();
    }

    currentElementName = "";
  }

  private void endText() {
    // Text outside a Node is dropped, since endNode has already cleared currentNode.
    if (currentNode != null) {
      handleNodeText(currentText);
    }
    currentText = "";
  }

  @Override
  public void characters(char[] chars, int start, int length) {
    if (currentElementName.equalsIgnoreCase("Text")) {
      currentText += new String(chars, start, length);
    }
  }

  //Test 1 2/26/13 4:38PM (Internal)=5E+08 (public )=10556 |P$820
  private void handleNodeText(String nodeText) {
    // The text needs a '(' after its first character. A leading '(' or no '(' at all skips
    // everything, title included. For "A (0.7) |0.2$5#1" the title is "A", Marginal Probability is
    // "0.7", Baseline Probability is "0.2" and Time Delay is "5".
    int openBracket = nodeText.indexOf('(');
    if (openBracket > 0) {
      String nodeTitle = nodeText.substring(0, openBracket).trim();
      currentNode.setTitle(nodeTitle);
      // Searching for '(' from openBracket finds openBracket itself, so the value starts right
      // after the first '('.
      int equals = nodeText.indexOf('(', openBracket)+1;
      int closeBracket = nodeText.indexOf(')', equals);
      if (closeBracket < 0) {
        return;
      }
      String value = nodeText.substring(equals, closeBracket);
      currentNode.addProperty("Marginal Probability", "double", value);
      // The next values run from the character after '|' up to '$', then from after '$' up to '#'.
      // If ')', '|', '$' or '#' is absent, the values that depend on it are skipped.
      int pipe = nodeText.indexOf('|', closeBracket)+1;
      int money = nodeText.indexOf('$', pipe);
      if (pipe > 0 && money >= 0) {
        value = nodeText.substring(pipe, money);
        currentNode.addProperty("Baseline Probability", "double", value);
        pipe = money+1;
        int pound = nodeText.indexOf('#', pipe);
        if (pound >= 0) {
          value = nodeText.substring(pipe, pound);
          currentNode.addProperty("Time Delay", "integer", value);
        }
      }
    }
  }

  @Override
  public void startDocument() {
  }

  protected void endEdge() {
    currentEdge = null;
  }

  protected void endNode() {
    currentNode = null;
  }

  protected void endMetaMatrix() {
    // Relies on an AddFlow element having opened earlier, since only loadMetaMatrix sets
    // currentMetaMatrix.
    currentMetaMatrix.clearDirtyBit();
  }
  public void endDocument() {
    // fix links that didn't have nodes created before they were needed
    for (int i = 0; i < missingLinkSrc.size(); i++) {
      String src = missingLinkSrc.get(i);
      String dst = missingLinkDst.get(i);
      edgeCount += 1;
      OrgNode srcNode = currentNodeset.getNode(src);
      OrgNode dstNode = currentNodeset.getNode(dst);
      currentGraph.createEdge(srcNode, dstNode);
      currentEdge = currentGraph.getLink(srcNode, dstNode);
    }
  }
  void loadMetaMatrix(Attributes attributes) {
    // Each AddFlow replaces the matrix, nodeset and graph, and nodes and links read afterwards go
    // into the new ones.
    currentMetaMatrix = new MetaMatrix("GMU Model");
    currentMetaMatrix.setFileName(currentMetaMatrixFileName);
    try {
      // A failure prints the stack trace and leaves the previous nodeset or graph in the field.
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

  void loadEdge(Attributes attributes) {
	//<Link Org="0" Dst="1"/>
    String org = safeGetValue(attributes, "Org");
    String dst = safeGetValue(attributes, "Dst");
    // Endpoints are matched by the Index values the nodes were created with, with Org as the
    // source and Dst as the target.
    OrgNode orgNode = currentNodeset.getNode(org);
    OrgNode dstNode = currentNodeset.getNode(dst);
    System.out.println("!!! " + org + "," + dst);
    // If either endpoint does not exist yet, the pair is queued for endDocument instead.
    if (orgNode == null || dstNode == null) {
      this.missingLinkSrc.add(org);
      this.missingLinkDst.add(dst);
    } else {
      edgeCount += 1;
      currentGraph.createEdge(orgNode, dstNode);
      currentEdge = currentGraph.getLink(orgNode, dstNode);
    }
  }

  void loadNode(Attributes attributes) {
    nodeCount += 1;
    //<Node Index="0" Left="420" Top="143" Width="25" Height="31">
    //<Text Size="6">Test 1 2/26/13 4:38PM (Internal)=5E+08 (public )=10556 |P$820
    //#1</Text>
    //</Node>
    String index = safeGetValue(attributes, "Index");
    // A Node without an Index takes the current nodeset size as its id, so it becomes "3" when
    // three nodes exist.
    if (index.isEmpty()) {
      index = "" + currentNodeset.size();
    }
    // A repeated Index reuses the same node, and its layout properties are added to that node
    // again.
    currentNode = currentNodeset.getOrCreateNode(index);
    addNodeProperty(attributes, "Left", IPropertyIdentity.Type.NUMBER);
    addNodeProperty(attributes, "Top", IPropertyIdentity.Type.NUMBER);
    addNodeProperty(attributes, "Width", IPropertyIdentity.Type.NUMBER);
    addNodeProperty(attributes, "Height", IPropertyIdentity.Type.NUMBER);
  }

  private void addNodeProperty(Attributes attributes, String name, IPropertyIdentity.Type type) {
    String left = attributes.getValue(name);
    // Absent attributes are skipped, not stored as empty values.
    if (left != null) {
      currentNode.addProperty(name, type.getTagName(), left);
    }
  }

  String safeGetValue(Attributes attribs, String key) {
    String value = attribs.getValue(key);
    // A missing attribute reads as an empty string, so callers test isEmpty rather than null.
    if (value == null) value = "";
    return value;
  }


}
