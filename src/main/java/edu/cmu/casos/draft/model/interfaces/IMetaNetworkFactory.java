/*
 * Declares how to build destination-typed nodes, links, node classes and networks inside a parent
 * meta-network. Each element is built either in parallel to an existing source element or from
 * explicit fields.
 */
package edu.cmu.casos.draft.model.interfaces;

import edu.cmu.casos.metamatrix.interfaces.ILink;
import edu.cmu.casos.metamatrix.interfaces.IMetaNetwork;
import edu.cmu.casos.metamatrix.interfaces.INetwork;
import edu.cmu.casos.metamatrix.interfaces.INode;
import edu.cmu.casos.metamatrix.interfaces.INodeClass;

/**
 *  An IMetaNetworkFactory takes in source elements and creates parallel
 *  destination elements.
 */
public interface IMetaNetworkFactory <Node extends INode, NodeClass extends INodeClass<Node>, Link extends ILink, Network extends INetwork>
{
    public Node            createNode(IMetaNetwork parent, INode node);
    public Link            createLink(IMetaNetwork parent, ILink link);
    
    public NodeClass       createNodeClass(IMetaNetwork parent, INodeClass nodeClass);
    public NodeClass       createNodeClass(IMetaNetwork parent, String type, String metaData);

    public Network         createNetwork(IMetaNetwork parent, INetwork network);
    /**
     * The link endpoints are given as node classes already of the destination type, for example
     * ones returned by createNodeClass.
     */
    public Network         createNetwork(IMetaNetwork parent, String netName, NodeClass fromNodeClass, NodeClass toNodeClass);

}
