/*
 * Node model over a single nodeset, where items are node id strings. Columns are Node ID, then the
 * nodeset's title property if there is one, then the other node properties, minus the hidden ones.
 * The hidden list is stored on the nodeset as the values of a "Hidden Properties" property,
 * holding identity ids. setNodeset loads that stored list into the instance copy.
 */
package edu.cmu.casos.ora.gui.keyset.nodeselector.model;

import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class KeySetNodeModel extends AbstractKeySetNodeModel<String> {
    private static final IPropertyIdentity HIDDEN_PROPERTIES_IDENTITY = new PropertyIdentity("Hidden Properties", IPropertyIdentity.Type.CATEGORY_TEXT, false);
    private Nodeset nodeset;
    private final List<IPropertyIdentity> hiddenPropertyIdentities = new ArrayList();

    public KeySetNodeModel() {
    }

    public void setNodeset(Nodeset nodeset) {
        this.nodeset = nodeset;
        this.hiddenPropertyIdentities.clear();
        // The instance list is reloaded from the nodeset here, so a change made only through the
        // instance setter is lost on the next setNodeset unless the static setter also stored it.
        this.hiddenPropertyIdentities.addAll(getHiddenPropertyIdentities(nodeset));
    }

    public Nodeset getNodeset() {
        return this.nodeset;
    }

    public List<IPropertyIdentity> getHiddenPropertyIdentities() {
        // Callers get a read-only view and must use the setters to change the list.
        return Collections.unmodifiableList(this.hiddenPropertyIdentities);
    }

    public void setHiddenPropertyIdentities(Collection<IPropertyIdentity> identities) {
        this.hiddenPropertyIdentities.clear();
        this.hiddenPropertyIdentities.addAll(identities);
    }

    public static void setHiddenPropertyIdentities(Nodeset nodeset, Collection<IPropertyIdentity> identities) {
        // The stored values are replaced, not merged, with the given identities' ids in iteration
        // order.
        IProperty property = nodeset.getOrCreateProperty(HIDDEN_PROPERTIES_IDENTITY);
        property.clearValues();

        for(IPropertyIdentity identity : identities) {
            property.addValue(identity.getId());
        }

    }

    public static void clearHiddenPropertyIdentities(Nodeset nodeset) {
        setHiddenPropertyIdentities(nodeset, new ArrayList());
    }

    public static List<IPropertyIdentity> getHiddenPropertyIdentities(Nodeset nodeset) {
        List<IPropertyIdentity> identities = new ArrayList();
        if (nodeset != null) {
            IProperty property = nodeset.getProperty(HIDDEN_PROPERTIES_IDENTITY);
            if (property != null) {
                for(String identityId : (List<String>) (List) property.getValues()) {
                    // Stored ids that no longer name an identity on the nodeset are skipped.
                    IPropertyIdentity identity = nodeset.getPropertyIdentity(identityId);
                    if (identity != null) {
                        identities.add(identity);
                    }
                }
            }
        }

        return identities;
    }

    public List<IPropertyIdentity> getPropertyNames() {
        List<IPropertyIdentity> columns = super.getPropertyNames();
        if (this.nodeset != null) {
            // A copy is taken, so removing the title identity below does not change the nodeset's
            // own list.
            List<IPropertyIdentity> nodeIdentities = new ArrayList(this.nodeset.getNodeProperties().getPropertyIdentities());
            String nodeTitlePropertyId = this.nodeset.getNodeTitlePropertyId();
            if (nodeTitlePropertyId != null) {
                for(IPropertyIdentity nodeIdentity : nodeIdentities) {
                    // The title property is matched ignoring case and placed right after Node ID.
                    // Breaking straight after the remove keeps the loop from iterating a modified
                    // list.
                    if (MetaMatrixUtils.equalsIgnoreCase(nodeIdentity.getId(), nodeTitlePropertyId)) {
                        columns.add(nodeIdentity);
                        nodeIdentities.remove(nodeIdentity);
                        break;
                    }
                }
            }

            columns.addAll(nodeIdentities);
        }

        // Hidden identities are removed last, so any column, even Node ID, is dropped if it
        // appears in the hidden list.
        columns.removeAll(this.hiddenPropertyIdentities);
        return columns;
    }

    /**
     * Every item maps to the single nodeset held by this model.
     */
    public Nodeset getNodeset(String item) {
        return this.getNodeset();
    }

    public String getNodeId(String item) {
        return item;
    }
}
