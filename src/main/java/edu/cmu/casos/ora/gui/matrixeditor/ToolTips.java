/*
 * Builds HTML tooltip text for network nodes and property containers: neighbor lists, attribute
 * lists, aliases and sources. Every result except getSourcesString begins with "<html>" so Swing
 * renders it as HTML, and entries are separated by "<br>". The attribute and alias builders share
 * appendPropertyValues, which writes each nonempty value. It formats numbers for the locale and
 * shortens other text with truncateString. The only state is the static constants and the public
 * ALIAS_PROPERTY name.
 */
package edu.cmu.casos.ora.gui.matrixeditor;

import edu.cmu.casos.gui.util.PropertyUtils;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyContainer;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ToolTips {

    /**
     * Attribute lists leave aliases out by a case-insensitive name match. hasAlias and
     * getAliasesString look the alias up by its exact name.
     */
    public static String ALIAS_PROPERTY = "alias";

    /**
     * Text of this length or more is cut by truncateString to 37 characters plus "...".
     */
    public static final int MAX_ATTRIBUTE_WIDTH = 40;
    /**
     * Cap on the number of property entries in the attribute tooltips.
     */
    public static final int MAX_ITEMS_IN_TOOLTIPS = 20;

    public static boolean hasNeighbors(OrgNode orgNode) {
        return !orgNode.getNeighborNodes().isEmpty();
    }

    /**
     * Neighbors are copied and then sorted in their natural order, so the node's own collection is
     * not reordered. Neighbors whose container type is "FOG Groups" are left out. Once the written
     * count passes maxNodes, a line ending in "more neighbors..." closes the text.
     */
    public static String getNeighborDescriptionText(OrgNode node, int maxNodes) {
        List neighbors = new ArrayList();
        neighbors.addAll(node.getNeighborNodes());
        Collections.sort(neighbors);

        StringBuilder sb = new StringBuilder(1000);
        sb.append("<html>");

        int numAlreadyWritten = 0;
        for (Iterator nodeIT = neighbors.iterator(); nodeIT.hasNext(); ) {
            OrgNode neighbor = (OrgNode) nodeIT.next();
            if (!neighbor.getContainer().getType().equals("FOG Groups")) {
                sb.append(neighbor.toString());
                sb.append("<br>");
            } else {
                continue;
            }

            // too many elements -- cut-off tooltip
            if (numAlreadyWritten++ > maxNodes) {
                sb.append(neighbors.size() - numAlreadyWritten);
                sb.append(" more neighbors...");
                sb.append("<br>");
                break;
            }
        }

        return sb.toString();
    }

    public static boolean hasAttributes(IPropertyContainer iPropertyContainer) {
        return iPropertyContainer.hasProperties();
    }

    /**
     * Lists every property except aliases as name = value lines. The size check follows each
     * written property, so "..." is appended after the twenty-first one and the loop stops. A
     * container with no properties gives "<html><i>none</i>".
     */
    public static String getAttributeStringNoCutoff(IPropertyContainer iPropertyContainer) {
        StringBuilder sb = new StringBuilder(1000);
        sb.append("<html>");
        if (iPropertyContainer.hasProperties()) {
            int numAlreadyWritten = 0;
            Collection properties = iPropertyContainer.getProperties();
            for (Iterator it = properties.iterator(); it.hasNext(); ) {
                IProperty property = (IProperty) it.next();
                if (property.getName().equalsIgnoreCase(ALIAS_PROPERTY))
                    continue;

                // The post-increment puts "<br>" before every entry except the first. Aliases
                // skipped above are not counted.
                if (numAlreadyWritten++ > 0)
                    sb.append("<br>");

                appendPropertyValues(sb, property, true);

                // too many elements -- cut-off tooltip
                if (numAlreadyWritten > MAX_ITEMS_IN_TOOLTIPS) {
                    sb.append("...");
                    break;
                }
            }
        } else {
            sb.append("<i>").append("none").append("</i>");
        }

        return sb.toString();
    }

    /**
     * Builds the same text as getAttributeStringNoCutoff, with the same cap and the same alias
     * skipping.
     */
    public static String getAttributeString(IPropertyContainer iPropertyContainer) {
        StringBuilder sb = new StringBuilder(1000);
        sb.append("<html>");
        if (iPropertyContainer.hasProperties()) {
            int numAlreadyWritten = 0;
            Collection properties = iPropertyContainer.getProperties();
            for (Iterator it = properties.iterator(); it.hasNext(); ) {
                IProperty property = (IProperty) it.next();
                if (property.getName().equalsIgnoreCase(ALIAS_PROPERTY))
                    continue;

                if (numAlreadyWritten++ > 0)
                    sb.append("<br>");

                appendPropertyValues(sb, property, true);

                // too many elements -- cut-off tooltip
                if (numAlreadyWritten > MAX_ITEMS_IN_TOOLTIPS) {
                    sb.append("...");
                    break;
                }
            }
        } else {
            sb.append("<i>").append("none").append("</i>");
        }

        return sb.toString();
    }

    public static boolean hasAlias(OrgNode orgNode) {
        return orgNode.getProperty(ALIAS_PROPERTY) != null;
    }

    /**
     * Each source id is followed by "<br>", and no "<html>" prefix is added. With no sources the
     * result is an empty string.
     */
    public static String getSourcesString(OrgNode orgNode) {
        String sourcesString = "";
        for (Iterator it = orgNode.getSources().iterator(); it.hasNext(); ) {
            ISource source = (ISource) it.next();
            sourcesString += source.getId() + "<br>";
        }

        return sourcesString;
    }

    /**
     * Alias values are listed one per line without the property name. A node with no alias gives
     * "<html><i>none</i>".
     */
    public static String getAliasesString(OrgNode orgNode) {
        StringBuilder sb = new StringBuilder("<html>");
        if (orgNode.getProperty(ALIAS_PROPERTY) == null) {
            sb.append("<i>").append("none").append("</i>");
        } else {
            IProperty prop = orgNode.getProperty(ALIAS_PROPERTY);
            appendPropertyValues(sb, prop, false);
        }
        return sb.toString();
    }

    /**
     * Nothing is written for a null property or a null value list. Empty values are skipped, so
     * "<br>" separates only the values actually written. With showName each line reads "name =
     * <i>value</i>". Values of numerical types go through locale formatting untruncated; other
     * values are truncated to MAX_ATTRIBUTE_WIDTH.
     */
    private static void appendPropertyValues(StringBuilder sb, IProperty prop, boolean showName) {
        if ((prop == null) || (prop.getValues() == null))
            return;

        boolean isNumberProperty = prop.getIdentity().getType().isNumerical();
        int numAlreadyWritten = 0;

        for (Iterator<String> valIT = ((List<String>) (List) prop.getValues()).iterator(); valIT.hasNext(); ) {
            String value = valIT.next();
            if (value.isEmpty())
                continue;

            if (numAlreadyWritten++ > 0)
                sb.append("<br>");

            if (showName) {
                sb.append(truncateString(prop.getName(), MAX_ATTRIBUTE_WIDTH));
                sb.append(" = <i>");
            }
            if (isNumberProperty) {
                sb.append(PropertyUtils.createLocaleNumberString(value));
            } else {
                sb.append(truncateString(value, MAX_ATTRIBUTE_WIDTH));
            }

            if (showName)
                sb.append("</i>");
        }
    }

    /**
     * Strings shorter than maxLength are returned unchanged. Others keep maxLength-3 characters
     * plus "...": with a limit of 40, a 45-character value becomes 37 characters and "...", 40 in
     * all.
     */
    private static String truncateString(String value, int maxLength) {
        if(value.length() < maxLength)
            return value;
        else {
            return value.substring(0,maxLength-3) + "...";
        }
    }

    private static String truncateStringNewLine(String value, int maxLength) {
        if(value.length() < maxLength)
            return value;
        else {
            String first = value.substring(0, maxLength);
            String remainder = value.substring(maxLength, value.length());

            int spacePosition = first.lastIndexOf(" ");

            if(spacePosition > 0) {
                first = value.substring(0, spacePosition);
                remainder = value.substring(spacePosition, value.length());
            }

            return first + "<br>" + truncateStringNewLine(remainder, maxLength);
        }
    }
}
