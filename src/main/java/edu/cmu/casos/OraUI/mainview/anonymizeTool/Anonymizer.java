/*
 * Renames every node in each nodeset of a meta-network and strips chosen attributes. Each
 * original-to-anonymous mapping is recorded per nodeset in a MapManager, so later runs can reuse
 * names. A name is chosen in order: the earlier mapping unless a node already has that id, then
 * the next unused friendly name for the nodeset's type, then an ordinal name made of the nodeset
 * id, a dash and a counter. The option flags must be set before anonymize. nodesetPrefix and
 * nodeCount are shared per-nodeset state reset at the start of each nodeset.
 */
package edu.cmu.casos.OraUI.mainview.anonymizeTool;

import edu.cmu.casos.OraUI.MatrixEditor.ToolTips;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.OrganizationFactory;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

public class Anonymizer {

    private final MapManager mapManager = new MapManager();
    private final FriendlyNamesManager friendlyNamesManager = new FriendlyNamesManager();
    private boolean anonymizeOnlyTitles;
    private boolean removeAliasAttributes;
    private boolean removeLatLonAttributes;
    private boolean createAttribute;
    private String createAttributeId;
    // state variables
    private String nodesetPrefix;
    /**
     * Next ordinal number to try for the current nodeset; it only grows during a nodeset's pass.
     */
    private Integer nodeCount;

    public boolean isAnonymizeOnlyTitles() {
        return anonymizeOnlyTitles;
    }

    public void setAnonymizeOnlyTitles(boolean anonymizeOnlyTitles) {
        this.anonymizeOnlyTitles = anonymizeOnlyTitles;
    }

    public boolean isRemoveAliasAttributes() {
        return removeAliasAttributes;
    }

    public void setRemoveAliasAttributes(boolean removeAliasAttributes) {
        this.removeAliasAttributes = removeAliasAttributes;
    }

    public boolean isRemoveLatLonAttributes() {
        return removeLatLonAttributes;
    }

    public void setRemoveLatLonAttributes(boolean removeLatLonAttributes) {
        this.removeLatLonAttributes = removeLatLonAttributes;
    }

    public boolean isCreateAttribute() {
        return createAttribute;
    }

    public void setCreateAttribute(boolean createAttribute) {
        this.createAttribute = createAttribute;
    }

    public void setCreateAttributeId(String value) {
        this.createAttributeId = value;
    }

    public String getCreateAttributeId() {
        return createAttributeId;
    }

    public void loadFriendlyNames(String path) throws Exception {
        friendlyNamesManager.load(path, true);
    }

    public void loadAnonymizationMaps(String path) throws Exception {
        mapManager.load(path, true);
    }

    public void saveAnonymizationMaps(String path) throws Exception {
        mapManager.save(path);
    }

    public void anonymize(MetaMatrix metaMatrix) {
        for (Nodeset nodeset : metaMatrix.getNodesets()) {
            // anonymize each nodeset in the meta-matrix
            anonymize(nodeset);
            // fire data change event to refresh the GUI
            nodeset.fireChangeEvent();
        }
    }

    /**
     * The counter restarts at 1 for each nodeset; numbers already taken are skipped later in
     * getOrdinalAnonymizedName.
     */
    private void anonymize(Nodeset nodeset) {
        // set the node count and prefix to be used for the ordinal naming convention (e.g. Agent-1, Agent-2, ...).
        nodesetPrefix = nodeset.getId() + "-";
        nodeCount = 1;

        // anonymize each node
        for (OrgNode node : nodeset.getNodeList()) {
            anonymize(node);
        }
    }

    /**
     * With title-only mode the id stays the original, so the next run looks up the same map key.
     * Otherwise the id becomes the anonymous name, and a later run uses that as its key.
     */
    private void anonymize(OrgNode node) {
        String anonymizedName = getAnonymizedName(node);
        if (isAnonymizeOnlyTitles()) {
            node.setTitle(anonymizedName);
        } else {
            node.setId(anonymizedName);
            node.setTitle(anonymizedName);
        }
        // Attribute removal happens in both naming modes.
        removeAttributes(node);
        if (isCreateAttribute()) {
            // The anonymous name is also stored as a text-typed property under the caller-supplied
            // id.
            node.addProperty(getCreateAttributeId(), IPropertyIdentity.Type.TEXT.getTagName(), anonymizedName);
        }
    }

    /**
     * The mapping is looked up by the node's current id. Example: the map says Bob maps to
     * Agent-3, but the nodeset already has a node Agent-3, so that name is dropped and a friendly
     * or ordinal name is chosen instead.
     */
    private String getAnonymizedName(OrgNode node) {
        // get nodeset anonymizer map
        MapManager.NodesetMap map = mapManager.get(node.getContainer());

        // get original node name
        String originalName = node.getId();

        // get any previously assigned anonymous name from the map
        String anonymousName = map.get(originalName);

        // discard it if a node already exists with the anonymous name
        if (node.getContainer().getNode(anonymousName) != null) {
            anonymousName = null;
        }

        // get friendly names
        if (anonymousName == null) {
            anonymousName = getFriendlyAnonymizedName(map, node);
        }

        // fallback: use ordinal names
        if (anonymousName == null) {
            anonymousName = getOrdinalAnonymizedName(map, node);
        }

        // add mapping to anonymizer map
        map.put(originalName, anonymousName);

        return anonymousName;
    }

    /**
     * Each rejected friendly name is still consumed from the manager. The loop ends with null once
     * getNext yields null, which sends the caller to ordinal naming.
     */
    private String getFriendlyAnonymizedName(MapManager.NodesetMap map, OrgNode node) {

        Nodeset containingNodeSet = node.getContainer();
        String nextFriendlyName = friendlyNamesManager.getNext(OrganizationFactory.NodesetType.parse(containingNodeSet.getType()));

        // loop to find and check for name uniqueness
        while (nextFriendlyName != null) {

            // if not unique, try again
            if (map.containsValue(nextFriendlyName) || containingNodeSet.getNode(nextFriendlyName) != null) {
                nextFriendlyName = friendlyNamesManager.getNext(OrganizationFactory.NodesetType.parse(containingNodeSet.getType()));
            } else {
                break;
            }
        }

        return nextFriendlyName;
    }

    private String getOrdinalAnonymizedName(MapManager.NodesetMap map, OrgNode node) {
        Nodeset containingNodeSet = node.getContainer();
        // Example: nodeset id Agent with the counter at 1, where Agent-1 exists as a node and
        // Agent-2 is already a mapped value. The loop reaches Agent-3 and returns it, and the
        // counter is left at 4 for the next node.
        String newNodeID = nodesetPrefix + nodeCount.toString();
        while (containingNodeSet.getNode(newNodeID) != null || map.containsValue(newNodeID)) {
            nodeCount++;
            newNodeID = nodesetPrefix + nodeCount.toString();
        }
        nodeCount++;
        return newNodeID;
    }


    /**
     * The latitude and longitude properties are removed by those literal names, and the alias
     * property by the shared ToolTips constant.
     */
    private void removeAttributes(OrgNode node) {
        if (isRemoveLatLonAttributes()) {
            node.removeProperty("latitude");
            node.removeProperty("longitude");
        }
        if (isRemoveAliasAttributes()) {
            node.removeProperty(ToolTips.ALIAS_PROPERTY);
        }
    }


    public MapManager getMapManager() {
        return mapManager;
    }

    public FriendlyNamesManager getFriendlyNamesManager() {
        return friendlyNamesManager;
    }
}
