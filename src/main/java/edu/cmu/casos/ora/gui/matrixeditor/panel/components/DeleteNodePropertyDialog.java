/*
 * Shows a dialog that lists property identities as checkboxes, relabels its okay button "Delete",
 * and lets the caller read back the checked identities through getIdentities.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.gui.controls.itemselector.CheckboxItemSelector;
import edu.cmu.casos.gui.controls.itemselector.ItemSelector;
import edu.cmu.casos.gui.dialogs.OkayCancelDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DeleteNodePropertyDialog extends OkayCancelDialog {
    private final CheckboxItemSelector<IPropertyIdentity> itemSelector = new CheckboxItemSelector<IPropertyIdentity>();

    public DeleteNodePropertyDialog(final Frame owner, final IPropertyIdentityContainer container) {
        // Delegates to the collection constructor using the identities the container reports.
        this(owner, container.getPropertyIdentities());
    }

    public DeleteNodePropertyDialog(final Frame owner, final Collection<IPropertyIdentity> identities) {
        super(owner, true);
        setTitle("Delete Attributes");
        setOkayButtonText("Delete");
        itemSelector.setButtonPanelLocation(ItemSelector.ButtonPanelLocation.RIGHT);
        // The selector is filled before sizing and packing, so the dialog layout accounts for its
        // items.
        itemSelector.initialize(identities, false);
        itemSelector.setPreferredSize(new Dimension(250, 250));
        setCenterComponent(WindowUtils.alignLeft(itemSelector));
        pack();
        // Runs after pack so the final size is known when centering over the owner.
        setLocationRelativeTo(this.getParent());
    }

    public List<IPropertyIdentity> getIdentities() {
        // Returns a new list each call, so changing it leaves the selector untouched.
        return new ArrayList<IPropertyIdentity>(itemSelector.getSelectedItems());
    }
}
