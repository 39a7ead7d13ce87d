/*
 * Applies a delta network to a meta-network model in a restricted markup mode. Removal is switched
 * off when the factory is built, and for a graph only the delta network's property list is
 * applied. For each delta property, the override only makes sure the target element declares an
 * identity for that property when an add operation appears. It writes no property values itself.
 */
package edu.cmu.casos.OraUI.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.DeltaMetaNetworkFactory;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.interfaces.IDeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.List;

/**
 * This class is used to update the MetaMatrix model from a DeltaNetwork object.
 */
public class DeltaMarkupFactory extends KeyframeFactory {

    public DeltaMarkupFactory() {
        // Removal is disabled for every delta this factory applies.
        setEnableRemove(false);
    }

    @Override
    protected void applyDeltaNetwork(Graph graph, DeltaNetwork deltaNetwork) {
        applyDeltaPropertyList(graph, deltaNetwork.getProperties());
    }

    @Override
    protected void applyDeltaProperty(IDynamicMetaNetworkPropertyElement element, IDeltaProperty deltaProperty) {
        String propertyName = deltaProperty.getIdentity().getId();
        IPropertyIdentity.Type propertyType = deltaProperty.getIdentity().getType();
        List<IDeltaPropertyValueOperation> operationList = deltaProperty.getValueOperationList();
        for (IDeltaPropertyValueOperation op : operationList) {
            if (isAddOperation(op) && element.getPropertyIdentityContainer().getPropertyIdentity(propertyName) == null) {
                // A delta property with no declared type is registered as TEXT. Once the identity
                // exists, the null check on the container skips later add operations for the same
                // name, so each name gets one identity.
                if (propertyType == null)
                    propertyType = IPropertyIdentity.Type.TEXT;
                element.getPropertyIdentityContainer().addPropertyIdentity(
                        new PropertyIdentity(propertyName, propertyType));
            }
        }
    }    
}
