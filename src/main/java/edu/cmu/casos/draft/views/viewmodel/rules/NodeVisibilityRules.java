/*
 * Builds node visibility rules as anonymous LocalRule and GlobalRule objects, each mapping an
 * OrgNode to a Boolean of true, false or null. In each local rule, applyRule calls ruleApplies and
 * turns a match into a fixed answer; some rules return null for nodes they don't match and so
 * leave those nodes to be decided elsewhere. Each local rule's ruleApplies sets a public dirtyBit
 * on every call, and it stays set until resetDirtyBit clears it. Each rule serializes itself as a
 * ruleclass element through startElement, writeContents and endElement, in that order, with
 * writeContents adding the rule's parameters.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class NodeVisibilityRules {

    /**
     * Never returns null: a node with at least one neighbor other than itself gets true, and an
     * isolate gets false.
     */
    public static LocalRule<OrgNode, Boolean> createHideIsolateRule() {
        return new LocalRule<OrgNode, Boolean>() {
            // Records that ruleApplies has run, whatever its result; isDirtyBitTriggered reports
            // it and only resetDirtyBit clears it.
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            @Override
            public Boolean applyRule(OrgNode node) {
                // Example: for a node whose only neighbor is itself, the self-loop is removed, the
                // set is empty, ruleApplies is true, and the result is false.
                if (ruleApplies(node))
                    return false;
                return true;
            }

            @Override
            public boolean ruleApplies(OrgNode node) {
                dirtyBit = true;
                Set<OrgNode> neighbors = node.getNeighborNodes();
                neighbors.remove(node); // If the node is adjacent to itself (loop) then it's not a neighbor in isolate rule
                if (neighbors.size() > 0)
                    return false;
                return true;
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityByIsolates\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
            }
        };
    }

    /**
     * Gives true for nodes of the given nodeset and null for all other nodes.
     */
    public static LocalRule<OrgNode, Boolean> createAddNodesetRule(final Nodeset nodeset) {
        return new LocalRule<OrgNode, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            @Override
            public Boolean applyRule(OrgNode node) {
                if (ruleApplies(node))
                    return true;
                return null;
            }

            @Override
            public boolean ruleApplies(OrgNode node) {
                dirtyBit = true;
                // The comparison is by reference, so the node's container must be this exact
                // Nodeset instance.
                return nodeset == node.getContainer();
            }

            // Iterates the nodeset's own nodes, which is the set of nodes this rule's ruleApplies
            // can match.
            public Iterator<OrgNode> getApplicableDomain() {
                return nodeset.getNodes().iterator();
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityByNodeset\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
                // The nodeset id is concatenated into the attribute as it is.
                writer.write("<property id=\"nodeset\" value=\"" + nodeset.getId() + "\"/>");
            }
        };
    }

    /**
     * Gives false for nodes whose value of propertyName is listed, and null otherwise.
     */
    public static LocalRule<OrgNode, Boolean> createHidePropertyRule(final String propertyName,
                                                               final List<String> propertyValues) {
        return new LocalRule<OrgNode, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            @Override
            public Boolean applyRule(OrgNode node) {
                if (ruleApplies(node))
                    return false;
                return null;
            }

            @Override
            public boolean ruleApplies(OrgNode node) {
                dirtyBit = true;
                // A null value means the node has no value for this property, and then the listed
                // text " Lacks an Attribute value", with its leading space, is what matches.
                // Example: with the list ["red", " Lacks an Attribute value"], a node valued "red"
                // and a node with no value both match, while a node valued "blue" gets null.
                String propertyValue = node.getPropertyValue(propertyName);
                if (propertyValue != null)
                {
                    // The match is exact and case-sensitive, because List.contains uses
                    // String.equals.
                    if (propertyValues.contains(propertyValue))
                        return true;
                }
                else
                {
                    if (propertyValues.contains(" Lacks an Attribute value"))
                        return true;
                }

                return false;
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityHideByProperty\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
                // Names and values are XML-escaped, so a quote or angle bracket in them is written
                // as an entity.
                writer.write("<list id=\"propertyname\" value=\"" + KMLWriter.xmlText(propertyName) + "\">");
                // Writes one entry per value, in list order; an empty list gives an empty list
                // element.
                for (String value : propertyValues) {
                    writer.write("<entry value=\"" + KMLWriter.xmlText(value) + "\"/>");
                }
                writer.write("</list>");
            }
        };
    }


    /**
     * ruleApplies is always true here, so applyRule decides every node. A node gets false when the
     * property is missing, isn't numeric, or is below minValue, and true otherwise.
     */
    public static LocalRule<OrgNode, Boolean> createHideLessThanOrMissingProperty(final String propertyName, final double minValue) {

        return new LocalRule<OrgNode, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            @Override
            public Boolean applyRule(OrgNode node) {
                if (ruleApplies(node))
                {
                    final String propertyValue = node.getPropertyValue(propertyName);
                    if (propertyValue == null)
                        return false;
                    else
                    {
                        try
                        {
                            // Example with minValue 2.5: "3" gives 3.0, which is not below 2.5, so
                            // the result is true. "2.5" also gives true. "1" gives false, and
                            // "abc" throws NumberFormatException and gives false. "NaN" parses,
                            // and because NaN < 2.5 is false, it gives true.
                            Double value = Double.parseDouble(propertyValue);
                            if (value < minValue)
                                return false;
                            else
                                return true;
                        }
                        catch (NumberFormatException e)
                        {
                            return false;
                        }
                    }
                }
                return null;
            }

            @Override
            public boolean ruleApplies(OrgNode node) {
                dirtyBit = true;
                return true;
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityHideLessThanOrMissingProperty\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
                // The property name is concatenated into the attribute as it is.
                writer.write("<property id=\"propertyname\" value=\"" + propertyName + "\"/>");
                // The double is turned into text by string concatenation, so 2.5 is written as
                // "2.5" and 2 as "2.0".
                writer.write("<property id=\"minvalue\" value=\"" + minValue + "\"/>");
            }
        };
    }

    /**
     * The opposite of the hide-by-property rule: a matching node gets true and any other node gets
     * null. Matching works the same way, including the " Lacks an Attribute value" entry for nodes
     * with no value.
     */
    public static LocalRule<OrgNode, Boolean> createShowPropertyRule(final String propertyName,
                                                                   final List<String> propertyValues) {
        return new LocalRule<OrgNode, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            @Override
            public Boolean applyRule(OrgNode node) {
                if (ruleApplies(node))
                    return true;
                return null;
            }

            @Override
            public boolean ruleApplies(OrgNode node) {
                dirtyBit = true;
                String propertyValue = node.getPropertyValue(propertyName);
                if (propertyValue != null)
                {
                    if (propertyValues.contains(propertyValue))
                        return true;
                }
                else
                {
                    if (propertyValues.contains(" Lacks an Attribute value"))
                        return true;
                }

                return false;
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityShowByProperty\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
                writer.write("<list id=\"propertyname\" value=\"" + KMLWriter.xmlText(propertyName) + "\">");
                for (String value : propertyValues) {
                    writer.write("<entry value=\"" + KMLWriter.xmlText(value) + "\"/>");
                }
                writer.write("</list>");
            }
        };
    }

    /**
     * Gives false for nodes of the given nodeset and null for all other nodes, with the same
     * reference comparison as the nodeset rule above.
     */
    public static LocalRule<OrgNode, Boolean> createHideNodesetRule(final Nodeset nodeset) {
        return new LocalRule<OrgNode, Boolean>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            @Override
            public Boolean applyRule(OrgNode node) {
                if (ruleApplies(node))
                    return false;
                return null;
            }

            @Override
            public boolean ruleApplies(OrgNode node) {
                dirtyBit = true;
                return nodeset == node.getContainer();
            }

            public Iterator<OrgNode> getApplicableDomain() {
                return nodeset.getNodes().iterator();
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityHideByNodeset\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
                writer.write("<property id=\"nodeset\" value=\"" + nodeset.getId() + "\"/>");
            }
        };
    }

    /**
     * A global rule with no ruleApplies or dirty bit: every node gets true.
     */
    public static GlobalRule<OrgNode, Boolean> createShowAllRule() {
        return new GlobalRule<OrgNode, Boolean>() {

            @Override
            public Boolean applyRule(OrgNode node) {
                return true;
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityShowAll\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
            }
        };
    }

    /**
     * Every node gets false, and the rule writes no parameters.
     */
    public static GlobalRule<OrgNode, Boolean> createHideAllRule() {
        return new GlobalRule<OrgNode, Boolean>() {

            @Override
            public Boolean applyRule(OrgNode node) {
                return false;
            }

            @Override
            public void startElement(Writer writer) throws IOException {
                writer.write("<ruleclass id=\"NodeVisibilityHideAll\">");
            }

            @Override
            public void endElement(Writer writer) throws IOException {
                writer.write("</ruleclass>");
            }

            @Override
            public void writeContents(Writer writer) throws IOException {
            }
        };
    }


}
