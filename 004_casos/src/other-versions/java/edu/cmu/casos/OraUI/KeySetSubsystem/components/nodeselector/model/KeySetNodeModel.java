/*
 * Supplies the column property identities for a list of KeySetNodeItems, sorted by id.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model;

import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetModel;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("unchecked")
public class KeySetNodeModel extends KeySetModel<KeySetNodeItem> {

    /**
     * Only the first item's node is consulted, so identities that appear only on other items are
     * not listed; with no items the list is empty. Ids are compared ignoring case, so "age" sorts
     * before "Name".
     */
    @Override
    public List<IPropertyIdentity> getPropertyNames() {
        List<IPropertyIdentity> names = new ArrayList<IPropertyIdentity>();
        if (!getKeySetItems().isEmpty()) {
            names.addAll(getKeySetItems().get(0).getObject().getPropertyIdentityContainer().getCollection());
        }
        Collections.sort(names, new Comparator<IPropertyIdentity>() {
            public int compare(IPropertyIdentity o1, IPropertyIdentity o2) {
                return String.CASE_INSENSITIVE_ORDER.compare(o1.getId(), o2.getId());
            }
        });
        return names;
    }
}
