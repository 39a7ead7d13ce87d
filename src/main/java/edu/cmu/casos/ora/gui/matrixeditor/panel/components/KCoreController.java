/*
 * Computes a sequence of k-cores of a square graph for growing k and records statistics for each
 * distinct core in a KCoreInfo. The graph is converted once into a LargeScaleUnimodalGraph, with
 * self loops disabled, and createKCore then shrinks that same object on each pass. Passes that
 * leave the node count unchanged widen the k range of the last entry instead of adding a new one.
 */
package edu.cmu.casos.ora.gui.matrixeditor.panel.components;

import edu.cmu.casos.measures.largescale.LargeScaleController;
import edu.cmu.casos.measures.largescale.LargeScaleUnimodalGraph;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.GraphEdgeTraits;
import edu.cmu.casos.ora.gui.dataimport.wizard.largescale.KCoreInfo;

import java.util.BitSet;

public class KCoreController {

    public static KCoreInfo computeKCoreStatistics(Graph graph, KCoreParameters parameters, boolean computeComponentCount) throws Exception {
        KCoreInfo kcoreInfo = new KCoreInfo();
        // Non-square graphs return null rather than an empty KCoreInfo.
        if (!graph.isSquare())
            return null;

        LargeScaleController analytics = new LargeScaleController();

        GraphEdgeTraits traits = graph.getEdgeTraits();
        traits.allowSelfLoops = false;

        LargeScaleUnimodalGraph unimodalGraph = analytics.createUnimodalGraph(graph, traits);
        int graphSize = 0;
        int k = parameters.initialK;
        // The loop ends only when the core becomes empty, so it depends on createKCore removing
        // nodes from unimodalGraph in place as k grows.
        while (unimodalGraph.size() > 0) {
            analytics.createKCore(unimodalGraph, parameters.degreeType, parameters.useEdgeWeights, k);
            // graphSize starts at 0, so the first non-empty core is always recorded. Example with
            // initialK 1, step 1 and sizes 10, 10, 6, 0: k=1 adds an entry, k=2 extends it with
            // updateLast, k=3 adds a second entry, and at k=4 the size is 0, so nothing is added
            // and the loop stops.
            if (unimodalGraph.size() != graphSize) {
                graphSize = unimodalGraph.size();
                // The bit set is sized by the original graph's row count and marks which original
                // nodes survive in this core.
                BitSet kcoreCut = unimodalGraph.getNodeset().createBitSet(graph.getRowCount());
                if (unimodalGraph.size() > 0) {
                    kcoreInfo.add(k,
                                  unimodalGraph.size(),
                                  computeComponentCount ? unimodalGraph.getComponentCount() : -1,
                                  unimodalGraph.getGraph().getEdgeCount(),
                                  unimodalGraph.getGraph().getEdgeSum(),
                                  unimodalGraph.density(),
                                  kcoreCut);
                }
            } else { // K-Core didn't reduce graph, increase range of previous k's
                kcoreInfo.updateLast(k);
            }
            k += parameters.incrementK;
        }
        return kcoreInfo;
    }

}
