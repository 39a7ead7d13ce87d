/*
 * Marks nodes to exclude: ruleApplies is true for a node whose nodeset is disabled, or whose
 * component is not allowed, unless that node is in the exceptions set. applyRule always gives
 * false. The disabled nodesets and the exception nodes are written out as two id lists. The
 * allowed components, set through setValidComponents, are not written out.
 */
package edu.cmu.casos.draft.views.viewmodel.rules;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import gnu.trove.set.hash.THashSet;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuperByNodesetRule implements LocalRule<OrgNode, Boolean> {
    private Set<Nodeset> disabledNodesets;
    /**
     * Nodes that never match, even when their nodeset is disabled or their component is excluded.
     */
    private Set<OrgNode> exceptions;
    public boolean dirtyBit = false;

    // Components whose nodes stay visible; null means every component is valid
    private List<Float> validComponents;

    //Sets the rule for the valid components. Null indicates no restrictions on components
    public void setValidComponents(List<Float> components) {
        // Stores the caller's list itself, not a copy.
        validComponents = components;
    }

    @Override
    public boolean isDirtyBitTriggered() {
        return dirtyBit;
    }

    public void resetDirtyBit() {
        dirtyBit = false;
    }
    public SuperByNodesetRule() {
        disabledNodesets = new HashSet<Nodeset>();
        exceptions = new HashSet<OrgNode>();
    }

    @Override
    public void startElement(Writer writer) throws IOException {
        writer.write("<ruleclass id=\"SuperByNodeset\">");
    }

    @Override
    public void endElement(Writer writer) throws IOException {
        writer.write("</ruleclass>");
    }

    @Override
    public void writeContents(Writer writer) throws IOException {
        // Have to write out the ids of the disabled nodesets and the exception nodes
        writer.write("<list id=\"disablenodesets\" >");
        // Entries come out in HashSet iteration order.
        for (Nodeset nodeset : disabledNodesets)
        {
            writer.write("<entry value=\"" + nodeset.getId() + "\"/>");
        }
        writer.write("</list>");
        // The exceptions list follows the disabled-nodesets list inside the same ruleclass
        // element.
        writer.write("<list id=\"exceptionnodes\" >");
        for (OrgNode node : exceptions)
        {
            writer.write("<entry value=\"" + node.getId() + "\"/>");
        }
        writer.write("</list>");
    }

    public void disableNodeset(Nodeset nodeset) {
        disabledNodesets.add(nodeset);
    }

    public void enableNodeset(Nodeset nodeset) {
        disabledNodesets.remove(nodeset);
    }

    public void enableAll() {
        disabledNodesets.clear();
    }

    /**
     * Adds to the set that is already there; nodesets disabled earlier stay disabled.
     */
    public void disableAll(List<Nodeset> nodesets) {
        disabledNodesets.addAll(nodesets);
    }

    public void addException(OrgNode node) {
        exceptions.add(node);
    }

    public void clearExceptions() {
        // Puts a new empty THashSet in place of the old set instead of clearing it.
        exceptions = new THashSet<OrgNode>();
    }

    @Override
    public Boolean applyRule(OrgNode element) {
        return false;
    }

    public boolean isNodesetDisabled(Nodeset nodeset) {
        return disabledNodesets.contains(nodeset);
    }

    public boolean isInValidComponent(OrgNode node)
    {
        if (validComponents == null)
            return true;

        // Parses the node's "Component ID" property as a Float, and a value that is not numeric
        // throws NumberFormatException. Example: "3" gives 3.0f, which matches an entry of 3.0f.
        // An empty list of components matches no node.
        Float component = Float.valueOf(node.getProperty("Component ID").getValue());
        for (Float value : validComponents)
        {
            if (component.floatValue() == value.floatValue())
                return true;
        }
        return false;
    }

    @Override
    public boolean ruleApplies(OrgNode element) {
        // Because of short-circuit evaluation, the component is checked only when the node's
        // nodeset is not disabled. Example: with valid components [1.0], a node of an enabled
        // nodeset in component 2 matches, unless it is in exceptions.
        if (disabledNodesets.contains(element.getContainer()) || !isInValidComponent(element))
        {
            if (!exceptions.contains(element))
                return true;
            else
                return false;
        }
        return false;
    }
}
