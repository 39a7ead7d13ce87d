/*
 * Holds a list of nodesets together with a KeySetAnyNodeModel, and reads the model's current
 * selection as OrgNode objects.
 */
package edu.cmu.casos.ora.gui.keyset.nodeselector.controller;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.ora.gui.keyset.nodeselector.model.KeySetAnyNodeModel;

import java.util.ArrayList;
import java.util.List;

public class KeySetNodeController {
    private final List<Nodeset> nodesets = new ArrayList<Nodeset>();
    protected final KeySetAnyNodeModel keySetModel;

    public KeySetNodeController(KeySetAnyNodeModel model) {
        this.keySetModel = model;
    }

    public void setNodesets(List<Nodeset> nodesets) {
        // The contents are replaced rather than the caller's list kept, so later changes to that
        // list do not reach the controller.
        this.nodesets.clear();
        this.nodesets.addAll(nodesets);
    }

    public void addNodeset(Nodeset nodeset) {
        this.nodesets.add(nodeset);
    }

    public List<Nodeset> getNodesets() {
        // Returns the internal list itself, so a caller's changes alter the controller's nodesets.
        return nodesets;
    }

    public List<OrgNode> getSelectedItems() {
        return this.keySetModel.getSelectedOrgNodes();
    }

    public KeySetAnyNodeModel getKeySetModel() {
        return keySetModel;
    }

}
