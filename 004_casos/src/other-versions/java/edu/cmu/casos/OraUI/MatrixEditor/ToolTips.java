/*
 * Builds HTML tooltip text for OrgNode objects and property containers. It covers a node's
 * neighbors, its properties excluding aliases, its aliases and its sources. Property names and
 * values are cut to MAX_ATTRIBUTE_WIDTH characters, and the neighbor and attribute lists are
 * capped. Most results start with "<html>", but getSourcesString and getAliasesString with aliases
 * present return only line fragments.
 */
package edu.cmu.casos.OraUI.MatrixEditor;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.PropertyContainer;
import edu.cmu.casos.metamatrix.Source;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ToolTips {

    /**
     * The alias property name is not final. getAttributeString compares it ignoring case, while
     * hasAlias and getAliasesString pass it to the node's own lookup.
     */
    public static String ALIAS_PROPERTY = "alias";

    public static final int MAX_ATTRIBUTE_WIDTH = 20;
    public static final int MAX_ITEMS_IN_TOOLTIPS = 20;

    public static boolean hasNeighbors(OrgNode oNode) {
        if (oNode.getNeighborNodes().isEmpty()) { return false; }
        return true;
    }

    /**
     * Lists the neighbors in sorted order and skips those whose container type is "FOG Groups".
     * Because the check uses a post-increment, maxItems + 2 names are listed before the cut. With
     * maxItems 2 and 10 neighbors, none skipped, four names appear, followed by "6 more
     * neighbors...".
     */
    public static String getNeighborDescriptionText(OrgNode oNode, int maxItems) {
        int neighborCount = 0;
        List l = new ArrayList();
        l.addAll(oNode.getNeighborNodes());
        // The raw list is sorted by natural order, so OrgNode elements must be mutually
        // comparable.
        Collections.sort(l);
        String s = new String("<html>");
        for (OrgNode n : (List<OrgNode>)l) {
            if (n.getContainer().getType().equals("FOG Groups")) continue;
            s += n.toString() + "<br>";
            if (neighborCount++ > maxItems) {
                s += (l.size() - neighborCount) + " more neighbors...<br>";
                break;
            }
        }
        return s;
    }


    /**
     * True if this object has one or more properties
     */
    public static boolean hasAttributes(PropertyContainer pc) { return pc.hasProperties();  }


    /**
     * HTML listing of the object's properties, excluding aliases
     */
    public static String getAttributeString(PropertyContainer pc) {
        String s = new String("<html>");
        int attributeCount = 0;
        // A container with no properties yields "<html><i>none</i>".
        if (!pc.hasProperties()) {
            return s + "<i>none</i>";
        }

        for (Property p : pc.getPropertyList()) {
            // Aliases are left out here because getAliasesString shows them separately.
            if (p.getName().equalsIgnoreCase(ALIAS_PROPERTY)) {
                continue;
            }
            // A break goes before every attribute except the first.
            if (attributeCount++ > 0) {
                s += "<br>";
            }
            s += getValues(p, true);
            // attributeCount equals the number of attributes appended so far, so "..." is added
            // after the 21st and the loop stops.
            if (attributeCount > MAX_ITEMS_IN_TOOLTIPS) {
                s += "...";
                break;
            }
        }
        return s;
    }

    /**
     * True if this oNode has one or more aliases
     */
    public static boolean hasAlias(OrgNode oNode) {
        return oNode.hasProperty(ALIAS_PROPERTY);
    }

    public static String getSourcesString(OrgNode oNode) {
        String s = "";
        // Each source id is followed by a break; an empty list gives "".
        List sources = oNode.getSourceList();
        if (sources.size() > 0)
            for (Source src : (List<Source>)sources)
                s += src.getId() + "<br>";
        return s;
    }

    public static String getAliasesString(OrgNode oNode) {
        String s = new String("<html>");
        // With no alias property the result is "<html><i>none</i>"; otherwise s is replaced by the
        // bare values without names and without the "<html>" prefix.
        if (oNode.getProperty(ALIAS_PROPERTY) == null)
            s += "<i>none</i>";
        else
            s = getValues(oNode.getProperty(ALIAS_PROPERTY), false);
        return s;
    }

    private static String getValues(Property p, boolean includeName) {
        String s = new String();
        // A null property or null value list gives an empty string.
        if (p == null || p.getValues() == null) return s;
        int valueCount = 0;
        for (String v : p.getValues()) {
            // Empty values are skipped before the separator is added, so they leave no blank
            // lines.
            if (v.isEmpty()) continue;
            if (valueCount++ > 0) s += "<br>";
            if (includeName)
                s += truncateString(p.getName(), MAX_ATTRIBUTE_WIDTH) + " = <i>";
            s += truncateString(v, MAX_ATTRIBUTE_WIDTH);
            if (includeName)
                s += "</i>";
        }
        return s;
    }

    /**
     * Strings shorter than maxlen are returned unchanged; others keep maxlen - 3 characters plus
     * "...", so with maxlen 20 a 25-character value becomes 17 characters followed by "...".
     */
    private static String truncateString(String s, int maxlen) {
        if (s.length() < maxlen)
            return s;
        return s.substring(0,maxlen - 3) + "...";
    }



}
