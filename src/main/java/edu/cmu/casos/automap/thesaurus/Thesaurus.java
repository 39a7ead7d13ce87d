/*
 * A concept map whose source concepts are looked up in the Unknown nodeset, using that nodeset
 * type's name.
 */
package edu.cmu.casos.automap.thesaurus;

import edu.cmu.casos.automap.conceptmap.ConceptMap;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;

public class Thesaurus extends ConceptMap {
    public OrgNode getSourceNode(final String concept) {
        return getNode(NodesetType.Unknown, NodesetType.Unknown.getName(), concept);
    }

}
