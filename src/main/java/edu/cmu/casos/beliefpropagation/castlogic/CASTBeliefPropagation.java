/*
 * Computes belief values around one center node: it builds an InfluenceNetwork from the
 * meta-matrix, that center, the trend list and the constants -0.1 and 1, hands it to
 * InfluenceNetworkEvaluator, then records each non-knowledge node's marginal probability in the
 * inherited results list, sorted from lowest to highest.
 */
package edu.cmu.casos.beliefpropagation.castlogic;

import edu.cmu.casos.beliefpropagation.BeliefPropagationAlgorithm;
import edu.cmu.casos.beliefpropagation.BeliefPropagationReport;
import edu.cmu.casos.beliefpropagation.NodeBeliefLevel;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;

import java.util.Collections;
import java.util.List;

public class CASTBeliefPropagation extends BeliefPropagationAlgorithm {

    public CASTBeliefPropagation(MetaMatrix metaMatrix, List<BeliefPropagationReport.NodeBeliefTrend> results, OrgNode center) {
        InfluenceNetwork networkApp = getInfluenceNetworkGenerator(metaMatrix, new OrgNode[]{center}, results, -0.1, 1);
        InfluenceNetworkEvaluator.evaluatedInfluenceNetwork(networkApp);
        // Counts only recorded nodes, so indices run 0, 1, 2 over non-knowledge nodes in network
        // order even when knowledge nodes sit between them.
        int count = 0;
        for (INNode node : networkApp.nodes) {
            if (!node.knowledgeNode) {
                this.results.add(new NodeBeliefLevel(node.node, count++, node.marginalProb));
            }
        }
        Collections.sort(this.results);
    }

    public InfluenceNetwork getInfluenceNetworkGenerator(MetaMatrix metaMatrix, OrgNode[] centers, List<BeliefPropagationReport.NodeBeliefTrend> results, double v, double v1) {
        return new InfluenceNetwork(metaMatrix, centers, results, v, v1);
    }
}
