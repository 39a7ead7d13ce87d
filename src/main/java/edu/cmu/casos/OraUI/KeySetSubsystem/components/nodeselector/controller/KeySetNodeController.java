/*
 * Pairs a node key-set model, fixed at construction, with a nodeset list that the controller owns,
 * and passes selection queries on to the model.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.List;

public class KeySetNodeController
{
    private final List<Nodeset> nodesets = new ArrayList<>();
    protected final KeySetModel<OrgNode> keySetModel;

    public KeySetNodeController(KeySetModel<OrgNode> keySetModel)
    {
        this.keySetModel = keySetModel;
    }

    public void setNodesets(final List<Nodeset> nodesets)
    {
        // Copies the elements into the existing list, so a list returned earlier by getNodesets
        // stays live and shows the new nodesets.
        this.nodesets.clear();
        this.nodesets.addAll(nodesets);
    }

    public void addNodeset(final Nodeset nodeset)
    {
        this.nodesets.add(nodeset);
    }

    public List<Nodeset> getNodesets()
    {
        // Returns the internal list itself, so changes made through it change the controller's
        // state.
        return nodesets;
    }

    public List<OrgNode> getSelectedItems()
    {
        return keySetModel.getSelectedItems();
    }

    public KeySetModel<OrgNode> getKeySetModel()
    {
        return keySetModel;
    }
}
