/*
 * Colors graph nodes through a lookup table of colors keyed by a string taken from each node; the
 * rule type picks how that key is formed. makeAttributeRule installs a caller's table and keys by
 * a node property, makeDefaultRule fills the table with evenly spread colors keyed by container
 * type, and getColor joins getKey with a table lookup.
 */
package edu.cmu.casos.visualizer.rules;

import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.util.HashMap;
import java.util.List;

public class ColorRule {
    RuleType myRule = RuleType.byDefault;
    HashMap<String, Color> lookUpTable = new HashMap<String, Color>();
    String category;

    public ColorRule() {
    }

    public ColorRule makeAttributeRule(HashMap<String, Color> lut, String category) {
        this.myRule = RuleType.byAttribute;
        this.category = category;
        // The caller's map itself is stored, not a copy, so later edits to it change this rule's
        // colors.
        this.lookUpTable = lut;
        return this;
    }

    public ColorRule makeDefaultRule() {
        this.myRule = RuleType.byDefault;
        List<Color> colorSpectrum = ColorDistribution.distributedColorSpectrum(10);
        // Name i receives color i, so the requested spectrum size must stay at least the number of
        // names here.
        String[] nodesetTypes = {"agent", "location", "action", "knowledge", "event", "organization", "resource", "role", "task", "FOG Groups"};
        for (int i = 0; i < nodesetTypes.length; i++) {
            lookUpTable.put(nodesetTypes[i], colorSpectrum.get(i));
        }
        return this;
    }

    public Color getColor(TGNode n) {
        String key = getKey(n);
        // Yields null when the key has no entry; every rule type that reaches the default branch
        // of getKey shares one key.
        return lookUpTable.get(key);
    }

    public String getKey(TGNode n) {
        switch (this.myRule) {
            case byAttribute:
                String val = n.getOrgNode().getPropertyValue(category);
                return val;
            case byDefault:
                String spacer = n.getOrgNode().getContainer().getType().toLowerCase();
                return spacer;
            case byNodeset:
                String org = n.getOrgNode().getContainer().getId();
                return org;
            case byName:
                String id = n.getOrgNode().getContainer().getId();
                // The key is the container id, " : ", then the node's own id, so it differs per
                // node.
                return id + " : " + n.getID();
            default:
                return "broke";
        }

    }

    public static enum RuleType {

        byAttribute,
        byMeasure,
        byNodeset,
        byName,
        byNewman,
        byConcord,
        byComponent,
        byDefault;
    }
}
