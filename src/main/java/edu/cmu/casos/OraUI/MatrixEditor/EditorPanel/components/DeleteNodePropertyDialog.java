/*
 * Builds a dialog that lists a container's property identities as checkboxes and returns the ones
 * the user ticks. Each identity is held in a Wrapper that shows the identity's text and orders by
 * its ID. getIdentities unwraps the ticked items back into identities.
 */
package edu.cmu.casos.OraUI.MatrixEditor.EditorPanel.components;

import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.Utils.controls.itemselectors.CheckboxItemSelector;
import edu.cmu.casos.Utils.controls.itemselectors.ItemSelector;
import edu.cmu.casos.Utils.dialogs.OkayCancelDialog;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentityContainer;

import java.awt.Dimension;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

public class DeleteNodePropertyDialog extends OkayCancelDialog
{
    private final IPropertyIdentityContainer propertyIdentityContainer;
    private final CheckboxItemSelector<Wrapper> itemSelector = new CheckboxItemSelector<Wrapper>();

    public DeleteNodePropertyDialog(Frame parent, IPropertyIdentityContainer container)
    {
        super(parent, true);
        propertyIdentityContainer = container;

        setTitle("Delete Attributes");
        setOkayButtonText("Delete");

        List<Wrapper> wrappers = new ArrayList<Wrapper>();

        for (IPropertyIdentity identity : propertyIdentityContainer.getPropertyIdentities())
            wrappers.add(new Wrapper(identity));

        // With more than five attributes the selector's buttons move to the right side.
        if (container.getPropertyIdentities().size() > 5)
            itemSelector.setButtonPanelLocation(ItemSelector.ButtonPanelLocation.RIGHT);

        itemSelector.initialize(wrappers);
        itemSelector.setPreferredSize(new Dimension(250,250));
        setCenterComponent(WindowUtils.alignLeft(itemSelector));
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * Returns a new list on each call, built from whatever is ticked at that moment.
     */
    public List<IPropertyIdentity> getIdentities()
    {
        List<IPropertyIdentity> identities = new ArrayList<IPropertyIdentity>();
        for (Wrapper wrapper : itemSelector.getSelectedItems())
        {
            identities.add(wrapper.identity);
        }
        return identities;
    }

    /**
     * Lets the selector show the identity's toString text while ordering items by identity ID.
     */
    class Wrapper implements Comparable<Wrapper>
    {
        final IPropertyIdentity identity;

        public Wrapper(IPropertyIdentity identity)
        {
            this.identity = identity;
        }

        public String toString()
        {
            return identity.toString();
        }

        @Override
        public int compareTo(Wrapper other)
        {
            return identity.getId().compareTo(other.identity.getId());
        }
    }
}
