/*
 * Base class for filters over a keyset model. It holds the model given at construction and a
 * replaceable list of property identities, and leaves isEmpty to subclasses. Both accept methods
 * here return false for every argument.
 */
package edu.cmu.casos.gui.keyset.filter;

import edu.cmu.casos.gui.keyset.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class KeySetFilter<ItemType> implements FilterFactory.IKeySetFilter<ItemType> {

    protected final KeySetModel<ItemType> keysetModel;
    protected final List<IPropertyIdentity> keysetProperties = new ArrayList<IPropertyIdentity>();

    public KeySetFilter(KeySetModel<ItemType> keysetModel) {
        this.keysetModel = keysetModel;
    }

    /**
     * Replaces the contents of the same final list rather than swapping in the caller's
     * collection, so later changes to that collection are not seen.
     */
    public void setKeySetProperties(Collection<IPropertyIdentity> keysetProperties) {
        this.keysetProperties.clear();
        this.keysetProperties.addAll(keysetProperties);
    }

    @Override
    public boolean accept(ItemType userObject) {
        return false;
    }

    @Override
    public abstract boolean isEmpty();

    @Override
    public boolean accept(Collection<String> table) {
        return false;
    }
}
