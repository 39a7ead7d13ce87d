package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;

import java.util.Collection;

/**
 *
 * This class provides a check-box component for the selection of node set types.
 */
class MultiNodesetTypeSelector extends CheckboxItemSelector<String> {


    /**
     * create a new selector
     */
    MultiNodesetTypeSelector() {
        super("East");
    }

    /**
     * Returns only the node set types whose boxes are checked.
     */
    public Collection<String> getSelectedNodesetTypes() {
        return super.getSelectedItems();

    }

    /**
     * Returns every listed node set type, checked or not.
     */
    public Collection<String> getAllNodesetTypes() {
        return super.getItemList();
    }
}
