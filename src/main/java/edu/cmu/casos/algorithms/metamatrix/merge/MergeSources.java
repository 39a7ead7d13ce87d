/*
 * Copies the source records attached to one node onto another node, which may sit in a different
 * nodeset; the OrgNode form takes each node's container and id and passes them to the Nodeset
 * form.
 */
package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.ISource;

import java.util.Collection;

public class MergeSources {

    public static void run(OrgNode input, OrgNode output) {
        run(input.getContainer(), input.getId(),
                output.getContainer(), output.getId());
    }
    public static void run(Nodeset input, String inputId, 
            Nodeset output, String outputId) {
        Collection<ISource> sources = input.getNodeSources(inputId);
        // A node with no recorded sources gives null, so there is nothing to add.
        if (sources == null) {
            return;
        }
        for ( ISource source : sources ) {
            output.addNodeSource(outputId, source);
        }
    }
}
