package edu.cmu.casos.loom.algorithms;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

/**
 * Convenience holder telling whether the Entry or the Exit property is processed,
 * with an optional fixed node id overriding the property value.
 */
public class EntryExitInfo {
    public static final PropertyIdentity EXIT_PROPERTY_ID =
            new PropertyIdentity("Exit", IPropertyIdentity.Type.CATEGORY_TEXT, true);
    public static final PropertyIdentity ENTRY_PROPERTY_ID =
            new PropertyIdentity("Entry", IPropertyIdentity.Type.CATEGORY_TEXT, true);

    public final boolean isEntry;
    public String nodeId;

    public EntryExitInfo(boolean isEntry) {
        this.isEntry = isEntry;
    }

    /**
     * A fixed nodeId, when set, wins for every location node; only when it is null is the Entry or
     * Exit property read from the given node.
     */
    public String getEntryExitNodeId(OrgNode locationNode) {
        if(nodeId != null) {
            return nodeId;
        }
        return locationNode.getPropertyValue(isEntry ? EntryExitInfo.ENTRY_PROPERTY_ID.getId() : EXIT_PROPERTY_ID.getId());
    }
}
