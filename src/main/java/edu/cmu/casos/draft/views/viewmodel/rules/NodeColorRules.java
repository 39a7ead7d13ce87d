/*
 * Builds the coloring rules for org nodes, each factory returning an anonymous GlobalRule,
 * LocalRule or IColorByAttributeRule that maps a node to a Color. Colors come from the Defaults
 * type palette, from a node's property text, or from a caller's map keyed by a property's string
 * or Float value, with black for a node that has no usable value. Most local rules set a public
 * dirty flag during evaluation, which isDirtyBitTriggered reads and resetDirtyBit clears. Each
 * rule writes itself as one ruleclass element through startElement, writeContents and endElement,
 * called in that order.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.gis.util.KMLWriter;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.visualizer.Defaults;
import edu.cmu.casos.visualizer.VisualizerOrgNode;

import java.awt.Color;
import java.io.IOException;
import java.io.Writer;
import java.util.Map;

/**
 * Node coloring rules.
 */
public class NodeColorRules {



    /**
     * Global rule that colors every node from the Defaults type palette; it keeps no dirty flag
     * and writes an empty ruleclass element.
     */
    public static GlobalRule<OrgNode, Color> createDefaultColorRule() {
        return new GlobalRule<OrgNode, Color>() {
            // A null node still goes on to the lookup below after the printout, which then throws.
            public Color applyRule(OrgNode nodeInstance) {
                if (nodeInstance == null || nodeInstance.getContainer() == null) {
                    System.out.println("asdfsaf");
                }
                // Visualizer nodes are colored by their most common type name, other nodes by
                // their container's type.
                if (nodeInstance instanceof VisualizerOrgNode) {
                    return Defaults.getColorForType(((VisualizerOrgNode) nodeInstance).getMostCommonType().getName());

                } else {
                    return Defaults.getColorForType(nodeInstance.getContainer().getType());
                }
            }

            // The id here is the rule's type tag; since writeContents writes nothing, the element
            // carries no properties.
            public void startElement(Writer s) throws IOException {
                            s.write("<ruleclass id=\"NodeColorByDefault\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
            }
        };
    }


    /**
     * Local rule that reads each node's color straight from the named property and covers only
     * nodes that have that property.
     */
    public static LocalRule<OrgNode, Color> createColorNodesByColorPropertyRule(final String propertyName) {
        return new LocalRule<OrgNode, Color>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            // Does not call ruleApplies, so applying the rule alone leaves the dirty flag
            // unchanged.
            public Color applyRule(OrgNode o) {
                // getPropertyValue gives the property's text or null, and the same call in
                // ruleApplies decides whether the node is covered.
                String colorValue = o.getPropertyValue(propertyName);
                if (colorValue == null) {
                    // A node lacking the property gets black, but ruleApplies returns false for
                    // it, so callers checking that first never see this.
                    return Color.black;
                }
                else {
                        // The property value itself holds the color text, parsed by Defaults.
                        return Defaults.getColorFromAttribute(colorValue);

                }
            }

            // Sets the dirty flag on each check, whether or not the node has the property.
            public boolean ruleApplies(OrgNode o) {
                this.dirtyBit = true;
                return (o.getPropertyValue(propertyName) != null);
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeColorByColorPropertyValue\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                // Only the property name is stored; colors are read from each node when the rule
                // runs, so no map is written.
                s.write("<property id=\"propertyname\" value=\"" + propertyName + "\"/>");
            }
        };
    }

    /**
     * Colors nodes by looking up their property's string value in colorMap.
     */
    public static IColorByAttributeRule<OrgNode> createColorNodesByPropertyRule(final Map<String, Color> colorMap, final String property) {
        // Besides applying the map, the rule hands the same map back through getAttributeColorMap.
        return new IColorByAttributeRule<OrgNode>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Color applyRule(OrgNode o) {
                // Unlike its siblings, this rule sets the dirty flag here, and its ruleApplies
                // never sets it.
                this.dirtyBit = true;
                // Example: with colorMap {"A" to red} and a node whose property reads "A", the
                // lookup returns red.
                String value = o.getPropertyValue(property);
                if (value == null) {
                    return Color.black;
                } else {
                    // A value missing from the map yields null, not black.
                    return colorMap.get(value);
                }
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeColorWithPropertyMap\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                        s.write("<property id=\"propertyname\" value=\"" + property + "\"/>");
                        // One entry is written per map key, in the map's own iteration order, with
                        // keys escaped by xmlText as they may hold any text.
                        s.write("<map id=\"nodecolormap\" >");
                        for (Map.Entry<String, Color> entry : colorMap.entrySet()) {
                            // Colors are written as packed ARGB integers from getRGB.
                            s.write("<entry property=\"" + KMLWriter.xmlText(entry.getKey()) + "\" value=\"" + entry.getValue().getRGB() + "\"/>");
                        }
                        s.write("</map>");
            }

            // Returns the caller's map object itself, so changes made through it show in later
            // applyRule and writeContents calls.
            public Map<?, Color> getAttributeColorMap() {
                return colorMap;
            }

            // A node with the property is covered even when its value has no map key, so applyRule
            // can give null for a covered node.
            public boolean ruleApplies(OrgNode o) {
                return (o.getPropertyValue(property) != null);
            }
        };
    }

    /**
     * Colors nodes by the Float value of a named measure, looked up as an exact key in colorMap.
     */
    public static IColorByAttributeRule<OrgNode> createColorNodesByNumericalMeasureRule(final Map<Float, Color> colorMap, final String measurename) {
        return new IColorByAttributeRule<OrgNode>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Color applyRule(OrgNode o) {
                // Throws if the node has no measure of this name; ruleApplies checks for that case
                // first.
                Float measure = o.getMeasure(measurename).getValue();
                // Black here covers a measure that exists but holds a null value.
                if (measure == null) {
                    return Color.black;
                } else {
                    // The lookup needs an exact Float match, so 0.5 and 0.50001 are different
                    // keys.
                    return colorMap.get(measure);
                }
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeColorWithNumericalMeasureValue\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                        s.write("<property id=\"measurename\" value=\"" + measurename + "\"/>");
                        s.write("<map id=\"nodecolormap\" >");
                        for (Map.Entry<Float, Color> entry : colorMap.entrySet()) {
                            // Keys go out through Float's toString, so 0.5f is written as 0.5, and
                            // colors as packed ARGB integers.
                            s.write("<entry value=\"" + entry.getKey() + "\" color=\"" + entry.getValue().getRGB() + "\"/>");
                        }
                        s.write("</map>");
            }

            public Map<?, Color> getAttributeColorMap() {
                return colorMap;
            }

            public boolean ruleApplies(OrgNode o) {
                this.dirtyBit = true;
                        Float measure = null;
                        // Checking for a missing measure here is what lets applyRule call getValue
                        // without its own check.
                        if (o.getMeasure(measurename) != null) {
                        measure = o.getMeasure(measurename).getValue();
                }
                return measure != null;
            }
        };
    }


    /**
     * Colors nodes by a property parsed as a Float; despite the parameter name, it reads a
     * property, not a measure.
     */
    public static IColorByAttributeRule<OrgNode> createColorNodesByNumericalPropertyRule(final Map<Float, Color> colorMap, final String measurename) {
        // Colors nodes by a property whose text is parsed as a Float and then looked up as an
        // exact key in colorMap.
        return new IColorByAttributeRule<OrgNode>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Color applyRule(OrgNode o) {
                Float measure = null;
                // A missing property or non-numeric text both end in black instead of an
                // exception.
                try {
                    // Float.valueOf accepts forms such as "1e3", which parses to 1000.0f and so
                    // matches a key of 1000.0f.
                    measure = Float.valueOf(o.getProperty(measurename).getValue());
                } catch (Exception e) {
                    measure = null;
                }
                if (measure == null) {
                    return Color.black;
                } else {
                    // Exact Float key: "2" and "2.0" both parse to 2.0f and share a color.
                    return colorMap.get(measure);
                }
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeColorWithNumericalPropertyValue\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                        // The name is written under the propertyname id, and entries use a node
                        // attribute for the key, unlike the measure rule's value attribute.
                        s.write("<property id=\"propertyname\" value=\"" + measurename + "\"/>");
                        s.write("<map id=\"nodecolormap\" >");
                        for (Map.Entry<Float, Color> entry : colorMap.entrySet()) {
                            s.write("<entry node=\"" + entry.getKey() + "\" color=\"" + entry.getValue().getRGB() + "\"/>");
                        }
                        s.write("</map>");
            }

            public Map<?, Color> getAttributeColorMap() {
                return colorMap;
            }

            public boolean ruleApplies(OrgNode o) {
                this.dirtyBit = true;
                        Float measure = null;
                        // Uses the same parse as applyRule, so a node is covered exactly when
                        // applyRule would not fall back to black.
                        IProperty nodeMeasure = o.getProperty(measurename);
                        if (nodeMeasure != null) {
                    try {
                        measure = Float.valueOf(nodeMeasure.getValue());
                    } catch (Exception e) {
                        measure = null;
                    }
                }
                return measure != null;
            }
        };
    }

    /**
     * Local rule that paints one fixed color on nodes whose named property equals the given text.
     */
    public static LocalRule<OrgNode, Color> createColorNodesWithPropertyValueRule(
            final String propertyValue,
            final String propertyName,
            final Color currentColor) {
        return new LocalRule<OrgNode, Color>() {
            public boolean dirtyBit = false;

            public boolean isDirtyBitTriggered() {
                return dirtyBit;
            }

            public void resetDirtyBit() {
                dirtyBit = false;
            }

            public Color applyRule(OrgNode o) {
                if (ruleApplies(o)) {
                    return currentColor;
                }
                // Null tells the caller this rule does not decide the node, so another rule can
                // color it.
                return null;
            }

            public boolean ruleApplies(OrgNode o) {
                this.dirtyBit = true;
                String thisPropValue = o.getPropertyValue(propertyName);

                // Match is exact and case-sensitive; nodes without the property are not covered.
                if ((thisPropValue != null) && thisPropValue.equals(propertyValue)) {
                    return true;
                }

                return false;
            }

            public void startElement(Writer s) throws IOException {
                s.write("<ruleclass id=\"NodeColorWithPropertyValue\">");
            }

            public void endElement(Writer s) throws IOException {
                s.write("</ruleclass>");
            }

            public void writeContents(Writer s) throws IOException {
                s.write("<property id=\"propertyname\" value=\"" + propertyName + "\"/>");
                // The value is escaped with xmlText since it is free text, while the name is
                // written as given.
                s.write("<property id=\"propertyvalue\" value=\"" + KMLWriter.xmlText(propertyValue) + "\"/>");
                // Color is stored as a packed ARGB integer; opaque red, for example, is written as
                // -65536.
                s.write("<property id=\"color\" value=\"" + currentColor.getRGB() + "\"/>");
            }
        };
    }
}
