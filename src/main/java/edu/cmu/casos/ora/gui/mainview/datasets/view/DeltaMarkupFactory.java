/*
 * A keyframe factory variant that, when a delta network is applied, only makes sure the property
 * identities named by the delta's add operations exist on the target. The constructor turns
 * removal off in the inherited factory. For each property, add operations are scanned and a
 * missing identity is created, defaulting its type to TEXT when the delta gives none; this
 * override sets no property values.
 */
package edu.cmu.casos.ora.gui.mainview.datasets.view;

import edu.cmu.casos.metamatrix.DeltaNetwork;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.KeyframeFactory;
import edu.cmu.casos.metamatrix.PropertyIdentity;
import edu.cmu.casos.metamatrix.interfaces.IDeltaProperty;
import edu.cmu.casos.metamatrix.interfaces.IDeltaPropertyValueOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkPropertyElement;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.util.Iterator;

public class DeltaMarkupFactory extends KeyframeFactory {
    public DeltaMarkupFactory() {
        this.setEnableRemove(false);
    }

    protected void applyDeltaNetwork(Graph graph, DeltaNetwork deltaNetwork) {
        // Only the delta network's property list is passed on.
        this.applyDeltaPropertyList(graph, deltaNetwork.getProperties());
    }

    /**
     * Skips every non-add operation. The first add operation creates the identity, so later add
     * operations for the same id find it and do nothing: three add operations for one id yield one
     * identity.
     */
    protected void applyDeltaProperty(IDynamicMetaNetworkPropertyElement graph, IDeltaProperty delta) {
        String deltaId = delta.getIdentity().getId();
        IPropertyIdentity.Type type = delta.getIdentity().getType();
        Iterator operationIterator = delta.getValueOperationList().iterator();

        while(true) {
            IDeltaPropertyValueOperation operation;
            do {
                if (!operationIterator.hasNext()) {
                    return;
                }

                operation = (IDeltaPropertyValueOperation)operationIterator.next();
            } while(!this.isAddOperation(operation));

            if (graph.getPropertyIdentityContainer().getPropertyIdentity(deltaId) == null) {
                if (type == null) {
                    type = IPropertyIdentity.Type.TEXT;
                }

                graph.getPropertyIdentityContainer().addPropertyIdentity(new PropertyIdentity(deltaId, type));
            }
        }
    }
}
