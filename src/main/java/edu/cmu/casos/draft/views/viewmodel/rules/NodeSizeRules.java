/*
 * Static factories build rules that map an OrgNode to a Double size: a constant 1.0, a number
 * parsed from a named node property, or a fixed size for one chosen node. The first three are
 * GlobalRule objects that compute a size for any node. The per-node rule is a LocalRule whose node
 * match lives in ruleApplies, and it sets a dirty bit on each check. Each rule serializes as a
 * ruleclass element with its parameters as property children.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.OrgNode;

import java.io.IOException;
import java.io.Writer;

/**
 * Node sizing rules.
 */
public class NodeSizeRules {

    public static GlobalRule<OrgNode, Double> createDefaultSizeRule() {
        return new GlobalRule<OrgNode, Double>() {
            public Double applyRule(OrgNode org) {
                // Every node gets the same size, whatever its properties.
                return 1.0;
            }

            public void startElement(Writer s) throws IOException {
                            s.write("<ruleclass id=\"NodeSizeSizeByDefault\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
            }
        };
    }


    public static GlobalRule<OrgNode, Double> createSizeNodesByPropertyRule(final String property) {
        return new GlobalRule<OrgNode, Double>() {
            public Double applyRule(OrgNode o) {
                // Reads the property as text: a missing value gives 0.0, "2.5" gives 2.5, and
                // non-numeric text makes new Double throw NumberFormatException.
                String value = o.getPropertyValue(property);
                if (value == null) {
                    return 0d;
                } else {
                    return new Double(value);
                }
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeSizeSizeByProperty\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                        s.write("<property id=\"propertName\" value=\"" + property + "\"/>");
            }
        };
    }


    public static GlobalRule<OrgNode, Double> createSizeNodesByMeasureRule(final String measureID) {
        return new GlobalRule<OrgNode, Double>() {
            public Double applyRule(OrgNode o) {
                // Looks the measure id up as a node property, exactly as the property rule does;
                // only the ruleclass id and the property written differ.
                String value = o.getPropertyValue(measureID);
                if (value == null) {
                    return 0d;
                } else {
                    return new Double(value);
                }
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeSizeSizeByMEasure\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                        s.write("<property id=\"measureID\" value=\"" + measureID + "\"/>");
            }
        };
    }



    public static LocalRule<OrgNode, Double> createSizeNodesByNodeRule(final OrgNode node, final double size) {
        return new LocalRule<OrgNode, Double>() {
            public boolean dirtyBit = false;
            private OrgNode keyNode = node;
            private double returnSize = size;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            // Returns the fixed size for any node, matching or not; the comparison with the chosen
            // node happens only in ruleApplies.
            public Double applyRule(OrgNode o) {
                return returnSize;
            }

            public boolean ruleApplies(OrgNode o) {
                this.dirtyBit = true;
                // Matching uses OrgNode.equals rather than reference identity.
                if (keyNode.equals(o)) {
                    return true;
                } else {
                    return false;
                }
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeSizeSizeByNode\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                        // Writes the node's container id, the node's own id and the size;
                        // getContainer must return a non-null value here or this call throws.
                        s.write("<property id=\"nodesetID\" value=\"" + node.getContainer().getId() + "\"/>");
                        s.write("<property id=\"nodeID\" value=\"" + node.getId() + "\"/>");
                        s.write("<property id=\"size\" value=\"" + size + "\"/>");
            }
        };
    }


}
