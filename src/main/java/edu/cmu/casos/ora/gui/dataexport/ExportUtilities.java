/*
 * Builds the node IDs shared by the exporters. When more than one nodeset is present, each ID gets
 * its nodeset ID and :: in front, as in agent::bob, which keeps equal node IDs in different
 * nodesets apart.
 */
package edu.cmu.casos.ora.gui.dataexport;

import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.Collection;

public class ExportUtilities {

    public static class NodeIdGenerator {
        private final boolean prefixNodeIds;

        public NodeIdGenerator(MetaMatrix metaMatrix) {
            this.prefixNodeIds = metaMatrix.getNodesetCount() > 1;
        }

        public NodeIdGenerator(Collection<Nodeset> nodesets) {
            this.prefixNodeIds = nodesets.size() > 1;
        }

        public String getId(Nodeset nodeset, String nodeId) {
            return prefixNodeIds ? nodeset.getId() + "::" + nodeId : nodeId;
        }
    }
}
