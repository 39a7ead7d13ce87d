/*
 * Adapts OrgNode items to the key-set grid model. The node name, and the node title unless turned
 * off, are offered as fixed properties ahead of the properties the superclass derives from its
 * property identity container. Values are read from the node or from its containing nodeset. Only
 * the name and title can be written back. CLASS_TYPE and CLASS_ID can be read through
 * getPropertyValue, but getPropertyNames does not add them itself.
 */
package edu.cmu.casos.OraUI.KeySetSubsystem.components.nodeselector.model;

import edu.cmu.casos.OraUI.KeySetSubsystem.components.metamatrixelementselector.KeySetMetaMatrixElementModel;
import edu.cmu.casos.OraUI.KeySetSubsystem.model.KeySetProperty;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.ArrayList;
import java.util.List;

public class KeySetNodeModel extends KeySetMetaMatrixElementModel<OrgNode> {

    public static final KeySetProperty ENTITY_ID = new KeySetProperty("Node Name");
    public static final KeySetProperty ENTITY_TITLE = new KeySetProperty("Node Title");
    public static final KeySetProperty CLASS_TYPE = new KeySetProperty("Node Class");
    public static final KeySetProperty CLASS_ID = new KeySetProperty("Nodeset Name");


    /**
     * When false, getPropertyNames leaves out ENTITY_TITLE, so the title is not offered as a
     * property; it starts out true.
     */
    private boolean useNodeTitle = true;

    public boolean isUseNodeTitle() {
        return useNodeTitle;
    }

    public void setUseNodeTitle(boolean useNodeTitle) {
        this.useNodeTitle = useNodeTitle;
    }


    @Override
    public List<IPropertyIdentity> getPropertyNames() {
        List<IPropertyIdentity> propertyIdentityList = new ArrayList<IPropertyIdentity>();
        propertyIdentityList.add(ENTITY_ID);
        if (isUseNodeTitle()) {
            propertyIdentityList.add(ENTITY_TITLE);
        }
        // Container-derived properties are appended after the fixed ones, so ENTITY_ID is always
        // the first entry in the returned list.
        propertyIdentityList.addAll(getPropertyNames(getPropertyIdentityContainer()));
        return propertyIdentityList;
    }

    @Override
    public String getPropertyValue(OrgNode orgNode, IPropertyIdentity keySetProperty) {
        // The fixed properties are tested before delegating to the superclass, so they win over
        // any container property that is equal to one of them.
        if (keySetProperty.equals(ENTITY_ID)) {
            return orgNode.getId();
        } else if (keySetProperty.equals(ENTITY_TITLE)) {
            return orgNode.getRealTitle();
        } else if (keySetProperty.equals(CLASS_TYPE)) {
            return orgNode.getContainer().getType();
        } else if (keySetProperty.equals(CLASS_ID)) {
            return orgNode.getContainer().getId();
        } else {
            return super.getPropertyValue(orgNode, keySetProperty);
        }
    }


    @Override
    public void setPropertyValue(OrgNode orgNode, IPropertyIdentity keySetProperty, Object value) {

        if (keySetProperty.equals(ENTITY_ID)) {
            // A null or empty value is ignored without notice, and the node keeps its current id.
            if (value != null && !value.toString().isEmpty())   {
                String oldValue = orgNode.getId();
                // The change event fires only when setId reports success, and the new value is
                // read back from the node rather than taken from the argument.
                if (orgNode.setId(value.toString())) {
                    fireChangedPropertyValueEvent(orgNode, ENTITY_ID, oldValue, orgNode.getId());
                }
            }
        } else if (keySetProperty.equals(ENTITY_TITLE)) {
            ((OrgNode)orgNode).setTitle(value.toString());
        } else if (keySetProperty.equals(CLASS_TYPE) || keySetProperty.equals(CLASS_ID)) {
            //Noop
        } else {
            super.setPropertyValue(orgNode, keySetProperty, value);
        }
    }

}
