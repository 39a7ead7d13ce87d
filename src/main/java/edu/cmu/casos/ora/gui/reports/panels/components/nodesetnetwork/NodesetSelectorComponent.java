/*
 * Checkbox list of a meta-matrix's nodesets, with helpers that return the ticked nodesets or their
 * ids. The one-argument initialize ticks every nodeset, while the two-argument form lets the
 * caller start with none ticked.
 */
package edu.cmu.casos.ora.gui.reports.panels.components.nodesetnetwork;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

public class NodesetSelectorComponent extends CheckboxItemSelector<Nodeset> {

    public NodesetSelectorComponent() {
        super();
    }

    public NodesetSelectorComponent(String constraints) {
        super(constraints);
    }

    /** Initialize the component with the given MetaMatrix. All nodesets are selected by default. */
    public void initialize(MetaMatrix metaMatrix) {
        initialize(metaMatrix, true);
    }

    public void initialize(MetaMatrix metaMatrix, boolean setAllSelected) {
        // Loads all nodesets of the meta-matrix into the list, ticked or not according to
        // setAllSelected.
        super.initialize(metaMatrix.getNodesets(), setAllSelected);
    }

    public List<Nodeset> getSelectedNodesets() {
        return getSelectedItems();
    }

    /**
     * Maps each ticked nodeset to its id, in the order the selector returns them; the result is an
     * empty list when nothing is ticked.
     */
    public List<String> getSelectedNodesetIds() {
        List<String> ids = new ArrayList<String>();
        for (Nodeset nodeset : getSelectedNodesets()) {
            ids.add(nodeset.getId());
        }
        return ids;
    }
}
