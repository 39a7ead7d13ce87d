/*
 * Panel holding one combo box for choosing a single nodeset type. The combo starts with the
 * canonical types, and `initialize` replaces them with a caller-supplied collection that it also
 * keeps for `getAllNodesetTypes`.
 */
package edu.cmu.casos.OraUI.mainview;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.metamatrix.OrganizationFactory;

import java.util.Collection;

import javax.swing.JComboBox;

class SingleNodesetTypeSelector extends WindowUtils.VerticalBoxPanel {

    private final JComboBox nodesetTypeSelector = new JComboBox(OrganizationFactory.NodesetType.getCanonicalTypes());
    /**
     * Null until `initialize` runs, and then the caller's own collection reference.
     */
    private Collection<OrganizationFactory.NodesetType> nodesetTypes;

    SingleNodesetTypeSelector() {
        super();

        // Layout component.
        alignLeft(nodesetTypeSelector);
    }

    public void selectItem(OrganizationFactory.NodesetType nodesetType) {
        // For this non-editable combo box, a type that is not in its item list leaves the
        // selection unchanged.
        nodesetTypeSelector.setSelectedItem(nodesetType);
    }

    public OrganizationFactory.NodesetType getSelectedNodesetType() {
        // Returns null when the combo box has no items, for example after `initialize` was given
        // an empty collection.
        return (OrganizationFactory.NodesetType) nodesetTypeSelector.getSelectedItem();
    }

    public Collection<OrganizationFactory.NodesetType> getAllNodesetTypes() {
        return nodesetTypes;
    }

    public void initialize(Collection<OrganizationFactory.NodesetType> nodesetTypes) {
        // Remember all nodeset types.
        this.nodesetTypes = nodesetTypes;

        // Fill the selector with the given nodeset types.
        nodesetTypeSelector.removeAllItems();
        for ( OrganizationFactory.NodesetType nodesetType : nodesetTypes ) {
            nodesetTypeSelector.addItem( nodesetType );
        }
    }
}
