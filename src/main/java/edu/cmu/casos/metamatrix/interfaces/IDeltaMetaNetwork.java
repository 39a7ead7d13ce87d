package edu.cmu.casos.metamatrix.interfaces;

import java.util.List;

/**
 * A delta meta-network: nodesets and networks each carrying an operation.
 */
public interface IDeltaMetaNetwork extends IMetaNetwork, IDeltaElement {
	/**
	 * Narrowed so that a delta meta-network holds only delta nodesets and delta networks.
	 */
	public List<? extends IDeltaNodeset> getNodesets();
	public List<? extends IDeltaNetwork> getNetworks();
}
