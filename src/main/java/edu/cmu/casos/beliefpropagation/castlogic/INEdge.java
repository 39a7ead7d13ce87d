/*
 * Holds one directed edge of an influence network, from parent to child with a positive and a
 * negative weight, and writes it as a Link element whose endpoints are numbers the caller
 * supplies. getSLTTag builds the element through DOM; getSLTTagStupidWay concatenates a matching
 * string that lacks the DrawColor child.
 */
package edu.cmu.casos.beliefpropagation.castlogic;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Edge of an influence network
 */

public class INEdge {
    public INEdge(INNode parent, INNode child, double positive, double negative) {
        this.parent = parent;
        this.child = child;
        this.positive = positive;
        this.negative = negative;
    }


    public INNode parent;
    public INNode child;
    public double negative;
    public double positive;

    @Override
    public String toString() {
        // Needs a non-null node on both ends, since it reads each end's id.
        return "" + parent.node.getId() + "->" + child.node.getId() + " (pos:" + positive + ",neg:" + negative + ")";
    }

    /**
     * For org 1, dst 2, positive 0.5 and negative -0.3 this gives <Link Org="1"
     * Dst="2"><Text>(0.5,-0.3,0)</Text></Link>; the third number is always 0.
     */
    public String getSLTTagStupidWay(int org, int dst) {
        String tag = "";
        tag += "<Link Org=\"" + org + "\" Dst=\"" + dst + "\">";
        tag += "<Text>(" + positive +  "," + negative + "," + 0 + ")" + "</Text>";
        tag += "</Link>";
        return tag;
    }

    public Node getSLTTag(Document doc, int org, int dst) {
        Element link = doc.createElement("Link");
        link.setAttribute("Org", org + "");
        link.setAttribute("Dst", dst + "");

        Element linkText = getElementWithText(doc, "Text", "(" + positive + ","  + negative + "," + 0 + ")");
        link.appendChild(linkText);

        Element linkColor = getElementWithText(doc, "DrawColor", "-16776961");
        link.appendChild(linkColor);

        return link;
    }
    private Element getElementWithText(Document doc, String name, String value) {
        Element xmlElement = doc.createElement(name);
        xmlElement.appendChild(doc.createTextNode(value));
        return xmlElement;
    }

}
