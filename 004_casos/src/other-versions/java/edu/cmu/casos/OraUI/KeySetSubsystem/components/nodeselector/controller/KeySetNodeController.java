/*
 * Fills a KeySetNodeModel with one item per node of the assigned MetaMatrix and reports which
 * nodes are selected. setMetaMatrix must be called before populateKeySetModel. createKeySetModel
 * must be called before getSelectedItems, because getSelectedItems reads the inherited keySetModel
 * field and createKeySetModel is the only code here that assigns it.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.controller;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeItem;
import edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model.KeySetNodeModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.controller.KeySetController;
import edu.cmu.casos.OraUI.KeySetSubsystem.view.IKeySetGridView;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KeySetNodeController extends KeySetController<KeySetNodeModel> {
    private MetaMatrix metaMatrix;

    public KeySetNodeController(IKeySetGridView<KeySetNodeModel> view) {
        super(view);
    }

    public void setMetaMatrix(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
    }

    public MetaMatrix getMetaMatrix() {
        return this.metaMatrix;
    }

    /**
     * Clears the model first, so calling this twice leaves no duplicates. Nodes are added in their
     * natural sort order. An item is forced to unselected when the model is in single selection
     * mode or its default selection state is false; otherwise it keeps the state its constructor
     * gave it.
     */
    public void populateKeySetModel(KeySetNodeModel model) {
        model.removeAll();
        boolean defaultSelectionState = model.getDefaultSelectionState();
        List<OrgNode> orgNodes = getMetaMatrix().getAllNodesList();
        Collections.sort(orgNodes);
        for (OrgNode n : orgNodes) {
            KeySetNodeItem item = createKeySetNodeItem(n);
            if (model.isSingleSelectionMode()) {
                item.setSelected(false, false);
            }
            if (!defaultSelectionState) {
                // Only do this if the defaultSelectionState is NOT TRUE.
                item.setSelected(false, false);
            }
            model.addItem(item);
        }
    }

    public KeySetNodeItem createKeySetNodeItem(OrgNode node) {
        return new KeySetNodeItem(node);
    }

    public KeySetNodeModel createKeySetModel() {
        keySetModel = new KeySetNodeModel();
        return keySetModel;
    }

    /**
     * Nodes come back in the model's item order, which after populateKeySetModel is the sorted
     * node order. If nothing is selected, the list is empty.
     */
    public List<OrgNode> getSelectedItems() {
        List<OrgNode> selected = new ArrayList<OrgNode>();
        for (KeySetNodeItem i : keySetModel.getKeySetItems()) {
            OrgNode node = i.getOrgNode();
            if (i.isSelected()) {
                selected.add(node);
            }
        }
        return selected;
    }
}
