/*
 * Wraps a Nodeset and forwards type, node, index and size queries to it. The statistics therefore
 * always match the wrapped nodeset's node order and size. Instances are ordered by nodeset id.
 */
package edu.cmu.casos.measures.incremental;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;

import java.util.List;

public class IncrementalNodesetStatistics implements Comparable<IncrementalNodesetStatistics> {
	private final Nodeset nodeset;
	
	public IncrementalNodesetStatistics(String id) {	
		// A nodeset created from an id alone starts with type Unknown until setType changes it.
		nodeset = new Nodeset(id, NodesetType.Unknown);
	}
	public IncrementalNodesetStatistics(Nodeset nodeset) {
		this.nodeset = nodeset;
	}

	public NodesetType getType() {
		return nodeset.getNodesetType();
	}
	public void setType(NodesetType type) {
		nodeset.setType(type);
	}
	
	public void addNode(String nodeId) {
		nodeset.addNode(nodeId);
	}

	public String getNodeId(int index) {
		return nodeset.getNodeId(index);
	}
	public int getNodeIndex(String nodeId) {
		return nodeset.getNodeIndex(nodeId);
	}
	
	public int getSize() {
		return nodeset.size();
	}
	
	public int size() {
		return nodeset.size();
	}

	public String getId() {
		return nodeset.getId();
	}
	
	@Override
	public String toString() {
		// Formats as the id, the type in parentheses, then ": size" and the node count.
		return new StringBuilder().append(getId()).append(" (").append(getType()).append(")").append(" : size ").append(getSize()).toString();
	}

	@Override
	public int compareTo(IncrementalNodesetStatistics other) {
		return nodeset.getId().compareTo(other.getId());
	}
	
	public List<String> getNodeIds() {
		return nodeset.getNodeIds();
	}
	

	
}
