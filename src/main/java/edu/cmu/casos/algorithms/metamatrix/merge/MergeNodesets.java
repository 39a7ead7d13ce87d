/*
 * Merges whole nodesets of a MetaMatrix into other nodesets, node by node. The pair form hands
 * each node id of the source nodeset to a MergeAlgorithm, pairing it with the same id in the
 * target. Events are switched off for that loop and restored afterwards, and then the emptied
 * source nodeset is removed. The map form resolves each entry to a nodeset. It either merges that
 * nodeset into the existing nodeset of the wanted type or, when there is none, retypes and renames
 * it in place.
 */
package edu.cmu.casos.algorithms.metamatrix.merge;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;

import java.util.List;
import java.util.Map;

public class MergeNodesets {


    /**
     * Merges every node of this nodeset into the node with the same id
     * in the target nodeset, then removes this nodeset from the container.
     *
     * @param target nodes to merge to.
     */
    public static void run(MetaMatrix input,
                           Nodeset nodeset,
                           Nodeset target,
                           boolean keepReducedForm) throws Exception {
        MergeAlgorithm algorithm = new MergeAlgorithm();
        algorithm.setKeepReducedForm(keepReducedForm);
        // Merging a nodeset into itself would end with removing the target, so the same object
        // returns with nothing changed.
        if (nodeset == target) {
            return;
        }
        // The value returned here is what the finally block puts back, even when a merge throws
        // part way through.
        boolean enableEvents = input.setEnableEvents(false);
        try {
            for (String s : nodeset.getNodeIds()) {
                algorithm.run(input, nodeset, s, target.getInfo(), s, false);
            }
        } finally {
            input.setEnableEvents(enableEvents);
        }
        // Removal happens only if every node merged without an exception, and only after the
        // earlier event setting is back.
        input.removeNodeset(nodeset);
    }

    /**
     * Each entry, from a nodeset id to a wanted type, is handled on its own, and ids with no
     * nodeset are skipped. Example: an entry mapping id x to type T, with no nodeset of type T
     * present, turns nodeset x into one whose type and id are both T's string.
     */
    public static void run(MetaMatrix metaMatrix,
                           Map<String, NodesetType> idTypes,
                           boolean keepReducedForm) throws Exception {
        for (Map.Entry<String, NodesetType> entry : idTypes.entrySet()) {
            String id = entry.getKey();
            NodesetType type = entry.getValue();
            Nodeset thisOne = metaMatrix.getNodeset(id);
            if (thisOne == null) {
                continue;
            }
            Nodeset otherOne = metaMatrix.getNodesetByType(type.toString());
            if (otherOne == null) {
                thisOne.setType(type.toString());
                thisOne.setId(type.toString());
                if (keepReducedForm) {
                    // With the reduced form kept, each graph incident to the renamed nodeset is
                    // given the id createDefaultGraphId builds for it.
                    for (Graph graph : metaMatrix.getIncidentGraphs(thisOne)) {
                        graph.setId(MetaMatrixUtils.createDefaultGraphId(graph));
                    }
                }
            } else if (thisOne != otherOne) {
                // The source nodeset is merged node by node into the one already holding the type
                // and is then removed.
                run(metaMatrix, thisOne, otherOne, keepReducedForm);
            }
        }
    }

}
