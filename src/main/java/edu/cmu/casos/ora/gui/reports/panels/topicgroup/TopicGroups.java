/*
 * Result holder for one topic-group computation. The agent nodeset it was computed for is fixed at
 * construction; the output meta-network, topic-group nodeset, agent graph and concept graphs are
 * filled in afterwards.
 */
package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;

import java.util.ArrayList;
import java.util.List;

public class TopicGroups {
    public final Nodeset agentNodeset;

    public MetaMatrix outputMetaMatrix;
    public Nodeset outputTopicGroupNodeset;
    public Graph outputTopicGroupAgentGraph;
    public final List<Graph> outputTopicGroupConceptGraphs = new ArrayList<Graph>();
    
    public TopicGroups(Nodeset agentNodeset) {
    	this.agentNodeset = agentNodeset;
    }
    
    /**
     * The count is the row count of the agent graph, so that graph must be set before this is
     * called.
     */
    public int getTopicGroupCount() {
    	return outputTopicGroupAgentGraph.getRowCount();
    }
}
