/*
 * Factories for rules that choose a node's colour. The default rule colours every node by the type
 * of the nodeset that contains it. The two attribute rules look up the node's property or measure
 * value in a map supplied by the caller, and their ruleApplies reports whether the node has such a
 * value at all. The value rule is a LocalRule that gives one fixed colour, and only to nodes whose
 * property equals a given string.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.util.Map;

public class NodeColorRules {

    public static GlobalRule<OrgNode, Color> createDefaultColorRule() {
        return new GlobalRule<OrgNode, Color>() {
            public Color applyRule(OrgNode node) {

                // based on the type of the node's nodeset
                Color color = Defaults.getColorForType(node.getContainer().getType());
                return color;
            }
        };
    }

    /**
     * The anonymous rule keeps the caller's map reference. Later changes the caller makes to that
     * map change what applyRule returns and what getAttributeColorMap exposes.
     */
    public static IColorByAttributeRule<OrgNode> createColorNodesByPropertyRule(final Map<String, Color> colorMap, final String propertyName){
        return new IColorByAttributeRule<OrgNode>(){
            public Color applyRule(OrgNode node) {
                String propertyValue = node.getPropertyValue(propertyName);
                // A node without the property gets black. A value with no entry in the map gets
                // null from Map.get.
                if(propertyValue == null) return Color.black;
                return colorMap.get(propertyValue);
            }

            public Map<?, Color> getAttributeColorMap() {
                return colorMap;
            }

            public boolean ruleApplies(OrgNode node) {
                return node.getPropertyValue(propertyName) != null;
            }
        };
    }

    public static IColorByAttributeRule<OrgNode> createColorNodesByNumericalMeasureRule(final Map<Float, Color> colorMap, final String measureId){
        return new IColorByAttributeRule<OrgNode>(){
            public Color applyRule(OrgNode node) {
                // getNewMeasure is called twice, once for the null check and once to read the
                // value. A missing measure or a null value gives black. Keys are Float, so only an
                // equal value matches: 0.5f finds a 0.5f key but not a 0.50001f one, and a miss
                // gives null.
                if(node.getNewMeasure(measureId) == null) return Color.black;
                Float f = node.getNewMeasure(measureId).getValue();
                if(f == null) return Color.black;
                return colorMap.get(f);
            }

            public Map<?, Color> getAttributeColorMap() {
                return colorMap;
            }

            // True only when the measure exists and has a non-null value, the same two cases
            // applyRule handles with black.
            public boolean ruleApplies(OrgNode node) {
                Float f = null;
                if(node.getNewMeasure(measureId) != null) {
                    f = node.getNewMeasure(measureId).getValue();
                }
                return f != null;
            }
        };
    }

    public static LocalRule<OrgNode, Color> createColorNodesWithPropertyValueRule(final String propertyValue, final String propertyName,  final Color currentColor) {
        return new LocalRule<OrgNode, Color>() {
            public Color applyRule(OrgNode node) {
                // Nodes whose property is missing or different get null instead of a colour. The
                // match uses String.equals, so it is case-sensitive.
                if(ruleApplies(node))
                    return currentColor;
                return null;
            }

            public boolean ruleApplies(OrgNode node) {
                String nodePropertyValue = node.getPropertyValue(propertyName);
                if(nodePropertyValue != null && (nodePropertyValue.equals(propertyValue))) return true;
                return false;
            }
        };
    }


}
