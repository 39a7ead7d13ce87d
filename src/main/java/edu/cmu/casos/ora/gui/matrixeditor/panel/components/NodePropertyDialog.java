/*
 * Shows a modal dialog with a filterable checkbox list of node property identities. Callers can
 * check items in advance with setSelected and read the checked items with getIdentities after the
 * dialog closes.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.controls.filtered.FilteredCheckboxList;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class NodePropertyDialog extends OkayCancelDialog {

    private final FilteredCheckboxList<IPropertyIdentity> itemSelector;

    public NodePropertyDialog(Frame owner, Collection<IPropertyIdentity> properties) {
        super(owner, true);
        setTitle("Node Attributes");
        itemSelector = new FilteredCheckboxList<IPropertyIdentity>(ItemSelector.ButtonPanelLocation.RIGHT);
        itemSelector.addItems(properties);
        setCenterComponent(WindowUtils.alignLeft(itemSelector));
        // Sizes the dialog to at least 300 by 400 and centers it.
        super.packToMinimumSizeAndCenter(300, 400);
    }

    public void setSelected(Collection<IPropertyIdentity> selected) {
        // The items are copied into a HashSet before checking, so duplicates in the argument
        // collapse.
        itemSelector.checkItems(new HashSet<IPropertyIdentity>(selected));
    }

    public List<IPropertyIdentity> getIdentities() {
        // Returns a new list on each call; its order follows the selector's checked-items
        // collection.
        return new ArrayList<IPropertyIdentity>(itemSelector.getCheckedItems());
    }

}
