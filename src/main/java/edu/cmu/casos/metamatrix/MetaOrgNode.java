package edu.cmu.casos.metamatrix;

/**
 * MetaMatrix extension to Organization Nodes, basically a OrgNode that has a
 * reference to the metamatrix which contains the inner metanetwork
 */
public class MetaOrgNode extends OrgNode {
	MetaMatrix matrix;

	public MetaOrgNode(String id, String name, Nodeset base, MetaMatrix mm) {
		super(id, name, base);
		matrix = mm;
	}

	/**
	 * Overrides the OrgNode accessor so callers reach the inner metanetwork held by this node;
	 * returns whatever was passed to the constructor, possibly null.
	 */
	@Override
	public MetaMatrix getMetaMatrix() {
		return matrix;
	}
}
