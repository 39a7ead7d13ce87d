package edu.cmu.casos.ora.gui.dataexport;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.List;

/**
 * Holds the graphs used for a C3Trace export: the task chain, operator and communication graphs.
 */

public class C3TraceParameters {

    public Graph taskChainGraph;
    public Graph operatorGraph;
    public Graph communicationGraph;

    public C3TraceParameters() {}

    /**
     * Each graph field is null when its nodeset type is missing or no graph joins the two
     * nodesets.
     */
    public C3TraceParameters(MetaMatrix metaMatrix) {
        // graphs are looked up by the types of their source and target nodesets
        taskChainGraph = getFirstGraph(metaMatrix, "task", "task");
        operatorGraph = getFirstGraph(metaMatrix, "agent", "task");
        communicationGraph = getFirstGraph(metaMatrix, "knowledge", "task");
    }

    private Graph getFirstGraph(MetaMatrix metaMatrix, String nodesetTypeSource, String nodesetTypeTarget) {
        Nodeset source = metaMatrix.getNodesetByType(nodesetTypeSource);
        Nodeset target = metaMatrix.getNodesetByType(nodesetTypeTarget);
        if (source == null || target == null)
            return null;
        List<Graph> graphs = metaMatrix.getIncidentGraphs(source, target);
        // When several graphs connect the pair, the first one returned is used and the others are
        // ignored.
        return graphs.isEmpty() ? null : graphs.get(0);
    }

}
