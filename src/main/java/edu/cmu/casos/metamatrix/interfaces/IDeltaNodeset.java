/*
 * Nodeset of a delta meta-network whose nodes are delta nodes too.
 */
package edu.cmu.casos.metamatrix.interfaces;

import java.util.List;

public interface IDeltaNodeset extends INodeset, IDeltaElement {
	public IDeltaNode getNode(String id);
	public List<IDeltaNode> getNodes();
}
