package edu.cmu.casos.draft.model.interfaces;

import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;
import edu.cmu.casos.metamatrix.interfaces.IProperty;

import java.util.List;

public interface DeltaInterfaces
{
    /**
     * NULL is a real constant, so an element can carry "no operation" without holding a Java null.
     */
    public enum Operation { ADD, REMOVE, MODIFY, NULL };

    /**
     * Common to every delta type: each node, link, node class, network, meta-network and property
     * value carries exactly one Operation.
     */
    public interface IDeltaElement {
        public void setOperation(Operation operation);
        public Operation getOperation();
    }

    /**
     * The IDeltaProperty is a property containing
     * one or more operations to be applied to a property.
     */
    public interface IDeltaProperty extends IProperty, IDeltaElement {
        /**
         * A property can hold several value operations at once. clearValueOperationList drops all
         * of them.
         */
        public void addValueOperation(IDeltaPropertyValueOperation valueOperation);
        public List<IDeltaPropertyValueOperation> getValueOperationList();
        public void clearValueOperationList();
    }

    /**
     * The IDeltaPropertyValueOperation has one of the operations and a value to
     * apply to a property.
     */
    public interface IDeltaPropertyValueOperation extends IDeltaElement {
        public Object getValue();
    }

    public interface IDeltaNode extends INode, IDeltaElement{}
    
    public interface IDeltaLink<DNode extends IDeltaNode> extends ILink<DNode>, IDeltaElement{}

    public interface IDeltaNodeClass<DNode extends IDeltaNode> extends INodeClass<DNode>, IDeltaElement
    {
        /**
         * Narrows the inherited node list to the delta node type, so callers read nodes without
         * casting.
         */
        public List<? extends DNode> getNodeList();
    }

    public interface IDeltaNetwork<DNode extends IDeltaNode,DLink extends IDeltaLink<DNode>> extends INetwork<DNode,DLink>, IDeltaElement
    {
        public List<? extends DLink> getLinks();
    }

    /**
     *  Delta meta-network is a combination of links and node-classes
     *  each carrying an operation.
     * @param <DNode>
     * @param <DNodeClass>
     * @param <DLink>
     * @param <DNetwork>
     */
    public interface IDeltaMetaNetwork <DNode extends IDeltaNode, DNodeClass extends IDeltaNodeClass<DNode>, DLink extends IDeltaLink<DNode>, DNetwork extends IDeltaNetwork<DNode,DLink>>
            extends IMetaNetwork<DNode,DNodeClass,DLink,DNetwork>, IDeltaElement
    {
        public DNodeClass getNodeClass(String type);
        public List<? extends DNodeClass> getNodeClassList();
        public DNetwork getNetwork(String name);
        public List<? extends DNetwork> getNetworkList();
    }

    /**
     * Extends the raw IMetaNetwork type and adds no members.
     */
    public interface IKeyframeMetaNetwork extends IMetaNetwork
    {

    }
}
