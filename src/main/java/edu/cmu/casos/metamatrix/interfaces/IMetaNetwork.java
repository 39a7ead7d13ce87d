package edu.cmu.casos.metamatrix.interfaces;

import edu.cmu.casos.metamatrix.MetaDate;

import java.util.Date;
import java.util.List;

/**
 * The abstract interface of a meta-network. A meta-network is a network of node
 * classes and networks. A meta-network describes the classes that node's may
 * belong to and the classes of networks a node may belong to, along with the
 * relations between two nodes.
 * 
 */
public interface IMetaNetwork extends IDynamicMetaNetworkPropertyElement, IPropertyIdentityContainer {
	public MetaDate getDate();
	public void setDate(Date date);
	public List<? extends INodeset> getNodesets();
	public INodeset getNodeset(String id);
	/**
	 * The returned flag reports whether the nodeset was removed.
	 */
	public boolean removeNodeset(INodeset nodeset);
	public void clearNodesets();
	public List<? extends INetwork> getNetworks();
	public INetwork getNetwork(String id);
	/**
	 * Lists the networks tied to the given nodeset as their source or target.
	 */
	public List<? extends INetwork> getNetworkByNodeset(INodeset nodeset);
	public boolean removeNetwork(INetwork network);
	public void clearNetworks();
	/**
	 * Returns the nodeset with this id, creating one when none exists, so repeated calls
	 * with one id give one nodeset.
	 */
	public INodeset getOrCreateNodeset(String id, String type);
	/**
	 * Returns the network with this id, creating it between the two nodesets when none
	 * exists.
	 */
	public INetwork getOrCreateNetwork(String id, INodeset sourceNodeset, INodeset targetNodeset);
}
