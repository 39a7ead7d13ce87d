/*
 * Holds one node of an influence network: its OrgNode, a baseline value, a marginal probability, a
 * processing order and vectors of INEdge links to parents and children. The first constructor ties
 * the node to an OrgNode; the second makes one with only a text label and a null node. toString
 * and both tag writers read node, so they need a node-backed instance. getSLTTag and
 * getSLTTagStupidWay write the same Node element, one through DOM and one as a string, with
 * position, size, fixed colors and font, and text joining the name, marginal probability and
 * baseline.
 */
package edu.cmu.casos.beliefpropagation.castlogic;

import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Node of an influence network
 */

public class INNode {

    public INNode(OrgNode node, double logPriorOdds, boolean knowledgeNode) {
        this.node = node;
        this.baseline = logPriorOdds;
        this.order = Integer.MAX_VALUE;
        this.toChild = new Vector<INEdge>();
        this.toParent = new Vector<INEdge>();
        this.knowledgeNode = knowledgeNode;
    }

    /**
     * knowledgeNode keeps its default false, and the value passed as groupID is stored in text.
     */
    public INNode(double logPriorOdds, String groupID) {
        this.baseline = logPriorOdds;
        this.toChild = new Vector<INEdge>();
        this.toParent = new Vector<INEdge>();
        this.order = Integer.MAX_VALUE;
        this.text = groupID;
    }

    public OrgNode node;
    public double baseline;
    /**
     * Starts at Integer.MAX_VALUE in every instance until something assigns a real order.
     */
    public int order = Integer.MAX_VALUE;
    /**
     * Stays 0.0 until assigned; CASTBeliefPropagation copies it into its results.
     */
    public double marginalProb;

    /**
     * toString reads each toParent edge's parent end, so these are edges coming in from other
     * nodes; toChild holds the outgoing ones.
     */
    public Vector<INEdge> toParent;
    public Vector<INEdge> toChild;
    public boolean knowledgeNode;
    public String text;


    @Override
    public String toString() {
        String str = "";
        str += node.getId() + "," + node.getTitle() + " (" + baseline + "," + marginalProb + ") " + ", parents: ";
        // Lists parent ids, each followed by a space, e.g. "3 7 ".
        for (int i = 0; i < toParent.size(); i++) {
            str += toParent.get(i).parent.node.getId() + " ";
        }

        return str;
    }

    public Element getSLTTag(Document doc, int x, int y, int width, int height) {
        final Element node = doc.createElement("Node");
        node.setAttribute("Height", height + "");
        node.setAttribute("Width", width + "");
        node.setAttribute("Top", y + "");
        node.setAttribute("Left", x + "");


        Element nodeFillColor = getElementWithText(doc, "FillColor", "-1");
        node.appendChild(nodeFillColor);
        Element textColor = getElementWithText(doc, "TextColor", "-16777216");
        node.appendChild(textColor);
        String name = "";
        // A null title falls back to the id, so untitled nodes still show a name.
        if (this.node.getTitle() == null)
            name = this.node.getId();
        else
            name = this.node.getTitle();
        // With title "A", marginal 0.6 and baseline 0.2 the text is "A (0.6)|0.2$0#".
        Element nodeText = getElementWithText(doc, "Text", name + " (" + marginalProb + ")|" + baseline + "$0#");
        node.appendChild(nodeText);


        Element font = doc.createElement("Font");
        font.setAttribute("Underline", "False");
        font.setAttribute("Strikeout", "False");
        font.setAttribute("Italic", "False");
        font.setAttribute("Bold", "False");
        font.setAttribute("Size", "8");
        font.setAttribute("Name", "Verdana");
        node.appendChild(font);
        return node;
    }

    private Element getElementWithText(Document doc, String name, String value) {
        Element xmlElement = doc.createElement(name);
        xmlElement.appendChild(doc.createTextNode(value));
        return xmlElement;
    }

    /**
     * Builds the same Node element as getSLTTag by string concatenation, with the attributes in a
     * different order.
     */
    public String getSLTTagStupidWay(int x, int y, int width, int height) {
        String nodeTag = "";
        nodeTag += "<Node Left=" + "\"" + x + "\"" + " Top=" + "\"" + y + "\"" + " Width=" + "\"" + width +
                "\"" + " Height=" + "\"" + height + "\"" + ">";
        nodeTag += "<FillColor>-1</FillColor>";
        nodeTag += "<TextColor>-16777216</TextColor>";

        String name = "";
        if (this.node.getTitle() == null)
            name = this.node.getId();
        else
            name = this.node.getTitle();
        nodeTag += "<Text>" + name + " (" + marginalProb + ")|" + baseline + "$0#</Text>";
        nodeTag += "<Font ";
        nodeTag += " Name = \"Verdana\"";
        nodeTag += " Size = \"8\"";
        nodeTag += " Bold = \"False\"";
        nodeTag += " Italic = \"False\"";
        nodeTag += " Strikeout = \"False\"";
        nodeTag += " Underline = \"False\"" + "/>";
        nodeTag += "</Node>";
        return nodeTag;
    }
}
