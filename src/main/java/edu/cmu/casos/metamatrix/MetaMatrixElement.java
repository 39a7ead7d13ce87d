package edu.cmu.casos.metamatrix;

import edu.cmu.casos.metamatrix.interfaces.DynamicOperation;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IMetaMatrixElement;

/**
 * An abstract base class for all elements in a meta-matrix.
 * Supplies default implementations for some event-firing methods.
 *
 */
public abstract class MetaMatrixElement implements IMetaMatrixElement {
    /**
     * Does nothing for an element not attached to a meta-matrix.
     */
    @Override
    public void setDirtyBit() {
        MetaMatrix mm = getMetaMatrix();
        if (mm != null) {
            mm.setDirtyBit();
        }
    }

    /**
     * Gets the Meta-Network in which this element is contained.
     * Default implementation searches up the container chain until a Meta-network is reached.
     *
     * @return the meta-network to which fireXXX Events will be sent.  May be null if the element is not connected to a meta-network.
     */
    @Override
    public IDynamicMetaNetwork getDynamicMetaNetwork() {
        // The element itself counts if it is a network. The container chain must end in null or in
        // a network; a cycle would never exit.
        IDynamicMetaNetworkElement container = this;
        while ((container != null) && !(container instanceof IDynamicMetaNetwork)) {
            container = container.getContainer();
        }
        return container == null ? null : (IDynamicMetaNetwork) container;
    }

    //-- Event Propagation
    @Override
    public void fireAddEvent() {
        fireAddEvent(this);
    }

    @Override
    public void fireAddEvent(IDynamicMetaNetworkElement... elements) {
        // The dirty bit is set even when events are disabled or no network is found.
        setDirtyBit();
        if (isEnableEvents()) {
            IDynamicMetaNetwork dn = getDynamicMetaNetwork();
            if (dn != null) {
                dn.fireAddEvent(elements);
            }
        }
    }

    @Override
    public void fireChangeEvent() {
        fireChangeEvent(this);
    }

    @Override
    public void fireChangeEvent(IDynamicMetaNetworkElement... elements) {
        setDirtyBit();
        if (isEnableEvents()) {
            IDynamicMetaNetwork dn = getDynamicMetaNetwork();
            if (dn != null) {
                dn.fireChangeEvent(elements);
            }
        }
    }

    @Override
    public void fireRemoveEvent() {
        fireRemoveEvent(this);
    }

    @Override
    public void fireRemoveEvent(IDynamicMetaNetworkElement... elements) {
        setDirtyBit();
        if (isEnableEvents()) {
            IDynamicMetaNetwork dn = getDynamicMetaNetwork();
            if (dn != null) {
                dn.fireRemoveEvent(elements);
            }
        }
    }

    @Override
    public void fireClearEvent() {
        fireClearEvent(this);
    }

    @Override
    public void fireClearEvent(IDynamicMetaNetworkElement... elements) {
        setDirtyBit();
        if (isEnableEvents()) {
            IDynamicMetaNetwork dn = getDynamicMetaNetwork();
            if (dn != null) {
                dn.fireClearEvent(elements);
            }
        }
    }

    /**
     * A detached element reports events as enabled.
     */
    @Override
    public boolean isEnableEvents() {
        IDynamicMetaNetwork dn = getDynamicMetaNetwork();
        if (dn != null) {
            return dn.isEnableEvents();
        } else {
            return true;
        }
    }

    /**
     * A detached element stores nothing and returns false.
     */
    @Override
    public boolean setEnableEvents(boolean state) {
        IDynamicMetaNetwork dn = getDynamicMetaNetwork();
        if (dn != null) {
            return dn.setEnableEvents(state);
        } else {
            return false;
        }
    }

    @Override
    public DynamicOperation getOperation() {
        return DynamicOperation.ADD; // default is add
    }
}
