package edu.cmu.casos.metamatrix;

/**
 * This is basically just a typedef for an OrgNode.
 */
public class MetaOrgNode extends OrgNode {

    public MetaOrgNode(String title, String id, Nodeset nodeset) {
        super(title, id, nodeset);
    }
}
