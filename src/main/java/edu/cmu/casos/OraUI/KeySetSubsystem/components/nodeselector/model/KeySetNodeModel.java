/*
 * Node model for the key-set grid that adds four pseudo-properties (node name, title, nodeset name
 * and node class) to the properties of the node's container. Reads map them to node and container
 * fields. Writes change only the name and the title, and every other property goes to the base
 * element model.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetNodeModel extends KeySetMetaMatrixElementModel<OrgNode>
{
    public static final KeySetProperty ENTITY_ID = new KeySetProperty("Node Name");
    public static final KeySetProperty ENTITY_TITLE = new KeySetProperty("Node Title");
    public static final KeySetProperty CLASS_TYPE = new KeySetProperty("Node Class");
    public static final KeySetProperty CLASS_ID = new KeySetProperty("Nodeset Name");
    
    /**
     * When false, the title is left out of getPropertyNames.
     */
    private boolean useNodeTitle = true;

    public boolean isUseNodeTitle()
    {
        return useNodeTitle;
    }

    public void setUseNodeTitle(boolean useNodeTitle)
    {
        this.useNodeTitle = useNodeTitle;
    }
    
    @Override
    public List<IPropertyIdentity> getPropertyNames()
    {
        final List<IPropertyIdentity> identities = new ArrayList<>();
        
        // The name always comes first, then the optional title, then the container's own
        // properties.
        identities.add(ENTITY_ID);
        
        if (isUseNodeTitle())
        {
            identities.add(ENTITY_TITLE);
        }
        
        identities.addAll(getPropertyNames(getPropertyIdentityContainer()));
        
        return identities;
    }

    @Override
    public String getPropertyValue(OrgNode orgNode, IPropertyIdentity identity)
    {
        if (identity.equals(ENTITY_ID))
        {
            return orgNode.getId();
        }
        else if (identity.equals(ENTITY_TITLE))
        {
            return orgNode.getTitle();
        }
        else if (identity.equals(CLASS_TYPE))
        {
            return orgNode.getContainer().getType();
        }
        else if (identity.equals(CLASS_ID))
        {
            return orgNode.getContainer().getId();
        }
        else
        {
            return super.getPropertyValue(orgNode, identity);
        }
    }

    @Override
    public void setPropertyValue(OrgNode node, IPropertyIdentity identity, Object value)
    {
        if (identity.equals(ENTITY_ID))
        {
            // A null or empty name is ignored, so a node never gets a blank id.
            if (value != null && !value.toString().isEmpty())
            {
                node.setId(value.toString());
            }
        }
        else if (identity.equals(ENTITY_TITLE))
        {
            // The title is set from the value's text; unlike the name, an empty string is
            // accepted.
            node.setTitle(value.toString());
        }
        else if (identity.equals(CLASS_TYPE))
        {
            // Do nothing
        }
        else if (identity.equals(CLASS_ID))
        {
            // Do nothing
        }
        else
        {
            // Nodeset name and class are ignored by the branches above; every other identity is
            // stored by the base element model.
            super.setPropertyValue(node, identity, value);
        }
    }
}
