package edu.cmu.casos.ora.gui.mainview.anonymize;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.matrixeditor.ToolTips;

import java.util.List;

public class Anonymizer
{
    /**
     * Both managers live as long as the anonymizer, so names and values carry over between runs on
     * different meta-networks.
     */
    private final MapManager mapManager;
    private final FriendlyNamesManager friendlyNamesManager;

    private boolean anonymizeOnlyTitles;
    private boolean removeAliasAttributes;
    private boolean removeLatLonAttributes;
    private boolean createAttribute;
    private String createAttributeId;

    private String nodesetPrefix;
    /**
     * Per-nodeset state for ordinal naming, reset at the start of each nodeset.
     */
    private Integer nodeCount;

    /**
     * Creates an anonymizer.
     */
    public Anonymizer()
    {
    	this.mapManager = new MapManager();
    	this.friendlyNamesManager = new FriendlyNamesManager();
    }

    public boolean isAnonymizeOnlyTitles()
    {
    	return anonymizeOnlyTitles;
    }

    public void setAnonymizeOnlyTitles(boolean anonymizeOnlyTitles)
    {
    	this.anonymizeOnlyTitles = anonymizeOnlyTitles;
    }

    public boolean isRemoveAliasAttributes()
    {
    	return removeAliasAttributes;
    }

    public void setRemoveAliasAttributes(boolean removeAliasAttributes)
    {
    	this.removeAliasAttributes = removeAliasAttributes;
    }

    public boolean isRemoveLatLonAttributes()
    {
    	return removeLatLonAttributes;
    }

    public void setRemoveLatLonAttributes(boolean removeLatLonAttributes)
    {
    	this.removeLatLonAttributes = removeLatLonAttributes;
    }

    public boolean isCreateAttribute()
    {
    	return createAttribute;
    }

    public void setCreateAttribute(boolean createAttribute)
    {
    	this.createAttribute = createAttribute;
    }

    public void setCreateAttributeId(String createAttributeId)
    {
    	this.createAttributeId = createAttributeId;
    }

    public String getCreateAttributeId()
    {
    	return createAttributeId;
    }

    /**
     * Loads a set of friendly names and adds them to any already loaded names.
     *
     * @param filename the name of the friendly names file
     * @throws Exception if the file cannot be loaded
     */
    public void loadFriendlyNames(String filename) throws Exception
    {
    	friendlyNamesManager.load(filename, true);
    }

    /**
     * Loads a set of default anonymization map entries and adds them to any already
     * loaded names.
     *
     * @param filename the name of the anonymization file
     * @throws Exception if the file cannot be loaded
     */
    public void loadAnonymizationMaps(String filename) throws Exception
    {
    	mapManager.load(filename, true);
    }

    public void saveAnonymizationMaps(String filename) throws Exception
    {
        mapManager.save(filename);
    }

    /**
     * Anonymizes every nodeset of a meta-network using the loaded
     * anonymization values and friendly names.
     */
    public void anonymize(MetaMatrix metaMatrix)
    {
    	for (Nodeset nodeset : (List<Nodeset>) (List) metaMatrix.getNodesets())
		{
			anonymize(nodeset);
			// Fired once per nodeset after all its nodes change, not per node.
			nodeset.fireChangeEvent();
		}
    }

    /**
     * Replaces all node IDs in a nodeset with anonymized names, using the
     * anonymization map where possible. Additional anonymization options are
     * used to further anonymize nodeset values. For example, only the node
     * title may be anonymized (and not the Node ID) and attributes can be
     * removed and created.
     */
    private void anonymize(Nodeset nodeset)
    {
        nodesetPrefix = nodeset.getId() + "-";
        // Ordinal names restart at 1 for each nodeset; with ID "Agent" the first candidate is
        // "Agent-1".
        nodeCount = 1;

        for (int i = 0; i < nodeset.size(); i++)
        {
            String originalName = nodeset.getNodeId(i);
            String nodeName = originalName;
            String anonymizedName = getAnonymizedName(nodeset, i);
            if (isAnonymizeOnlyTitles())
            {
            	nodeset.setNodeTitle(originalName, anonymizedName);
            }
            else
            {
            	// Clearing the title before changing the ID keeps a stale title from hiding the
            	// new ID.
            	nodeset.setNodeTitle(originalName, null);
            	nodeset.changeNodeId(originalName, anonymizedName);
            	nodeName = anonymizedName;
            }

            // Looks the node up by its current ID: the original when only titles change, the new
            // one otherwise.
            OrgNode orgNode = nodeset.getNode(nodeName);
            removeAttributes(orgNode);

            // Create an anonymized name attribute if the option is selected
            if (isCreateAttribute())
            {
            	orgNode.addProperty(getCreateAttributeId(), IPropertyIdentity.Type.TEXT, anonymizedName);
            }
        }
    }

    /**
     * Get the anonymized name. First checks if there is an already defined
     * anonymized name, then friendly names, then finally creates an
     * ordinal name based on the nodeset prefix. The anonymized name is added
     * to the anonymization map.
     */
    private String getAnonymizedName(Nodeset nodeset, int index)
    {
    	MapManager.NodesetMap map = mapManager.get(nodeset);

    	String originalName = nodeset.getNodeId(index);
    	String anonymizedName = map.get(originalName);

    	// Anonymized name cannot be the same as another ID in the nodeset
    	if (nodeset.getNode(anonymizedName) != null)
    	{
    		anonymizedName = null;
    	}

    	if (anonymizedName == null)
    	{
        	anonymizedName = getFriendlyAnonymizedName(map, nodeset);
    	}

    	if (anonymizedName == null)
    	{
        	anonymizedName = getOrdinalAnonymizedName(map, nodeset);
    	}

    	// Save the original name and assigned anonymized name
    	map.put(originalName, anonymizedName);

    	return anonymizedName;
    }

    /**
     * Get the anonymized name from the friendly names list. Anonymized name
     * cannot be a value already used in the anonymization map nor
     * the same name as another ID in the nodeset.
     */
    private String getFriendlyAnonymizedName(MapManager.NodesetMap anonymizedNamesMap, Nodeset nodeset)
    {
    	String anonymizedName = friendlyNamesManager.getNext(NodesetType.parse(nodeset.getType()));
    	// Skips friendly names already used or clashing with a node; returns null once the list is
    	// exhausted for this type.
    	while (anonymizedName != null &&
    		   (anonymizedNamesMap.containsValue(anonymizedName) ||
    		    nodeset.getNode(anonymizedName) != null))
    	{
        	anonymizedName = friendlyNamesManager.getNext(NodesetType.parse(nodeset.getType()));
    	}
    	return anonymizedName;
    }

    /**
     * Increment the nodeset ordinal counter until the term is not duplicated in
     * the nodeset or anonymized mapping.
     */
    private String getOrdinalAnonymizedName(MapManager.NodesetMap anonymizedNamesMap, Nodeset nodeset)
    {
    	String anonymizedName = nodesetPrefix + nodeCount.toString();
    	// Example: if "Agent-1" and "Agent-2" are taken, returns "Agent-3" and leaves nodeCount at
    	// 4.
    	while (nodeset.getNode(anonymizedName) != null ||
    		   anonymizedNamesMap.containsValue(anonymizedName))
    	{
        	nodeCount++;
        	anonymizedName = nodesetPrefix + nodeCount.toString();
    	}
    	// Advances past the returned number so the next call does not retry it.
    	nodeCount++;
    	return anonymizedName;
    }

    /**
     * Removes attributes marked by user selection options.
     */
    private void removeAttributes(OrgNode orgNode)
    {
        if (isRemoveLatLonAttributes())
        {
        	orgNode.removeProperty("latitude");
        	orgNode.removeProperty("longitude");
        }

        if (isRemoveAliasAttributes())
        {
        	orgNode.removeProperty(ToolTips.ALIAS_PROPERTY);
        }
    }

	public MapManager getMapManager()
	{
		return mapManager;
	}

	public FriendlyNamesManager getFriendlyNamesManager()
	{
		return friendlyNamesManager;
	}
}
