package edu.cmu.casos.ora.gui.reports.panels.topicgroup;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.gui.util.MetaMatrixGuiUtils;
import edu.cmu.casos.gui.worker.SwingWorkerProgressPane;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixUtils;
import edu.cmu.casos.metamatrix.Nodeset;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.swing.JOptionPane;

/**
 * This class provides support for computing topic groups.
 */
public class TopicGroupController {
    /**
     * Id of the nodeset holding computed groups; it is looked up in and removed from meta-networks
     * by this id.
     */
    public static String TOPIC_GROUP_NODESET_ID = "Topic Group";

    /**
     * Collect topic group computed from the underlying ORA .dll
     *
     * @param topicGroupMetaMatrix meta-network holding the computed topic groups
     * @param agentNodeset agent nodeset of that meta-network
     *
     * @return the topic groups, or null if none were found
     */
    public static TopicGroups getComputedTopicGroups(MetaMatrix topicGroupMetaMatrix, Nodeset agentNodeset) {
        // Returns null when the output has no topic group nodeset, or lacks either the agent graph
        // or at least one concept graph.
        TopicGroups result = new TopicGroups(agentNodeset);

        result.outputMetaMatrix = topicGroupMetaMatrix;
        result.outputTopicGroupNodeset = result.outputMetaMatrix.getNodeset(TOPIC_GROUP_NODESET_ID);

        // No topic groups found.
        if (result.outputTopicGroupNodeset == null) {
            return null;
        }

        // Collect topic group agent binding and concept content
        for (Graph graph : (List<Graph>) (List) result.outputMetaMatrix.getGraphs()) {
            // Graphs are matched by identity, so agentNodeset must be the instance from
            // topicGroupMetaMatrix, not the input meta-network.
            if (graph.getSourceNodeset() == result.outputTopicGroupNodeset) {
                if (graph.getTargetNodeset() == result.agentNodeset) {
                    // If several topic group by agent graphs exist, the last one seen wins.
                    result.outputTopicGroupAgentGraph = graph;
                }
                else {
                    // Every other graph sourced at topic groups counts as concept content,
                    // whatever its target.
                    result.outputTopicGroupConceptGraphs.add(graph);
                }
            }
        }

        // Need both agent binding and concept content
        if (result.outputTopicGroupAgentGraph == null || result.outputTopicGroupConceptGraphs.isEmpty()) {
            result = null;
        }

        return result;
    }


    /**
     * Compute topic groups in a GUI agnostic manner.
     *
     * @param metaMatrix input meta-network
     * @param computeParameters calculation settings
     *
     * @return the computed topic groups, or null if none were found
     * @throws Exception if the input is invalid
     */
    public static TopicGroups computeTopicGroups(final MetaMatrix metaMatrix, final ComputeParameters computeParameters) throws Exception {
        // Validate input
        if (metaMatrix == null) {
            throw new Exception("Meta-Network is null.");
        }
        // Throws before anything is changed if the agent nodeset or either graph list is missing.
        computeParameters.validate();

        // Execute topic group computation
        TopicGroups result = MetaMatrixGuiUtils.disableEventsThenFireChangeEvent(metaMatrix, new Callable<TopicGroups>() {
            @Override
            public TopicGroups call() {

                // Native .dll code takes string id's.
                String[] agentInteractionGraphs = MetaMatrixUtils.getIds(computeParameters.agentInteractionGraphs).toArray(new String[0]);
                String[] agentConceptGraphs = MetaMatrixUtils.getIds(computeParameters.agentConceptGraphs).toArray(new String[0]);
                String[] conceptNodesets = MetaMatrixUtils.getIds(computeParameters.conceptNodesets).toArray(new String[0]);

                // When writing into the input meta-network, clear previously computed topic groups first.
                if (!computeParameters.createNewOutputMetaMatrix) {
                    // Writing in place would otherwise leave the previous topic group nodeset
                    // beside the new one.
                    Nodeset topicNodeset = metaMatrix.getNodeset(TOPIC_GROUP_NODESET_ID);
                    if (topicNodeset != null) {
                        metaMatrix.removeNodeset(topicNodeset);
                    }
                }

                // Execute native .dll code to generate topic groups
                MetaMatrix topicGroupMetaMatrix = Algorithms.createTopicGroups(metaMatrix, computeParameters.agentNodeset.getId(),
                        conceptNodesets, agentInteractionGraphs, agentConceptGraphs,
                        TOPIC_GROUP_NODESET_ID,
                        computeParameters.minTopicGroupSize, computeParameters.maxTopicGroups,
                        computeParameters.createNewOutputMetaMatrix, computeParameters.verbose);

                // Extract topic group networks
                return TopicGroupController.getComputedTopicGroups(topicGroupMetaMatrix, topicGroupMetaMatrix.getNodeset(computeParameters.agentNodeset.getId()));
            }

        });

        return result;
    }

    /**
     * Compute topic groups in the background and use a progress monitor to show work.
     *
     * @param parentComponent owner of the progress and message dialogs
     * @param metaMatrix input meta-network
     * @param parameters calculation settings
     *
     * @return the computed topic groups, or null on cancel or error
     */
    public static TopicGroups computeTopicGroupsInBackground(Component parentComponent, MetaMatrix metaMatrix, ComputeParameters parameters) {
        TopicGroups topicGroups = null;

        // Calculate topic groups in the background, keep GUI responsive and show work happening.
        TopicGroupSwingWorker swingWorker = new TopicGroupSwingWorker(metaMatrix, parameters);
        SwingWorkerProgressPane progressPane = new SwingWorkerProgressPane(swingWorker, parentComponent, "Computing topic groups...");
        progressPane.setIndeterminate(true);
        progressPane.execute();
        // Cancel and worker error both yield null after informing the user; an exception from
        // get() is only printed and also yields null.
        if (progressPane.isCanceled()) {
            JOptionPane.showMessageDialog(parentComponent, "Topic group calculation was canceled.", "Canceled", JOptionPane.INFORMATION_MESSAGE);
            topicGroups = null;
        }
        // Expect error message
        else if (swingWorker.getErrorMessage() != null) {
            JOptionPane.showMessageDialog(parentComponent, swingWorker.getErrorMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            topicGroups = null;
        }
        else {
            try {
                topicGroups = swingWorker.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return topicGroups;
    }


    /**
     * Add topic group data to an output metanetwork which may (or may not) be the same as the input metanetwork.
     *
     * @param topicGroups the computed topic groups
     */
    public static void addTopicGroupsToOutputMetaNetwork(TopicGroups topicGroups) {
        // Any previous "Topic Group" nodeset is removed before copying; exceptions are printed and
        // leave the meta-network partly updated.
        MetaMatrix metaMatrix = topicGroups.outputMetaMatrix;
        try {
            // Remove the previous topic group if one existed.
            Nodeset previousTopicGroup = metaMatrix.getNodeset("Topic Group");
            if (previousTopicGroup != null) {
                metaMatrix.removeNodeset(previousTopicGroup);
            }

            // Copy the topic group nodeset and its agent and concept networks.
            metaMatrix.getOrCopyNodeset(topicGroups.outputTopicGroupNodeset);
            if (topicGroups.outputTopicGroupAgentGraph != null) {
                metaMatrix.getOrCopyGraph(topicGroups.outputTopicGroupAgentGraph);
            }
            for (Graph conceptGraph : topicGroups.outputTopicGroupConceptGraphs) {
                metaMatrix.getOrCopyGraph(conceptGraph);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Duplicate targets collapse, so the result has one id per distinct nodeset in no fixed order.
     */
    public static List<String> getTargetNodesetIds(List<Graph> graphs) {
        Set<String> result = new HashSet<>();
        for (Graph graph : graphs) {
            result.add(graph.getTargetNodeset().getId());
        }
        return new ArrayList<>(result);
    }

    public static List<Nodeset> getTargetNodesets(List<Graph> graphs) {
        Set<Nodeset> result = new HashSet<>();
        for (Graph graph : graphs) {
            result.add(graph.getTargetNodeset());
        }
        return new ArrayList<>(result);
    }


    /**
     * Collect candidate input graphs used to detect topic groups.
     *
     * @param agentNodeset agent nodeset
     * @param documentNodeset document nodeset
     * @param graphs graphs to classify
     *
     * @return the candidate graphs, grouped by kind
     */
    public static CandidateGraphs collectCandidateGraphs(Nodeset agentNodeset, Nodeset documentNodeset, List<Graph> graphs) {
        // Collect all possible agent x agent, agent x concept, and document x concept graphs.
        CandidateGraphs result = new CandidateGraphs();

        // Without an agent nodeset there is nothing to collect.
        if (agentNodeset != null) {
            for (Graph graph : graphs) {
                // Agent as source
                if (graph.getSourceNodeset() == agentNodeset) {
                    // Square graphs are treated as same-nodeset graphs before the document target
                    // test.
                    if (graph.isSquare()) {
                        result.agentAgentGraphs.add(graph);
                    }
                    else if (graph.getTargetNodeset() == documentNodeset) {
                        result.agentDocumentGraphs.add(graph);
                    }
                    else {
                        // Any non-square agent graph not targeting documents counts as a concept
                        // graph.
                        result.agentConceptGraphs.add(graph);
                    }
                }
                // Document as source
                else if (graph.getSourceNodeset() == documentNodeset) {
                    if (graph.isSquare()) {
                        result.documentDocumentGraphs.add(graph);
                    }
                    else if (graph.getTargetNodeset() == agentNodeset) {
                        result.documentAgentGraphs.add(graph);
                    }
                    else {
                        result.documentConceptGraphs.add(graph);
                    }
                }
            }
        }
        return result;
    }


    /**
     * Candidate graphs that could possibly be used as input to generate agent x concept.
     */
    public static class CandidateGraphs {
        public final List<Graph> agentAgentGraphs = new ArrayList<Graph>();
        public final List<Graph> agentConceptGraphs = new ArrayList<Graph>();
        public final List<Graph> agentDocumentGraphs = new ArrayList<Graph>();
        public final List<Graph> documentConceptGraphs = new ArrayList<Graph>();
        public final List<Graph> documentDocumentGraphs = new ArrayList<Graph>();
        public final List<Graph> documentAgentGraphs = new ArrayList<Graph>();

        /**
         * Combines both authorship directions; the set drops a graph found in both lists.
         */
        public Collection<Graph> getAuthorshipGraphs() {
            Set<Graph> authorshipGraphs = new HashSet<>();
            authorshipGraphs.addAll(agentDocumentGraphs);
            authorshipGraphs.addAll(documentAgentGraphs);
            return authorshipGraphs;
        }

    }

    /**
     * Parameters used to compute topic groups.
     *
     */
    public static class ComputeParameters {

        // Agent, concept nodeset, which is consistently shared among networks
        public Nodeset agentNodeset;
        public final Set<Nodeset> conceptNodesets = new HashSet<Nodeset>();

        // Agent interaction graphs can be one or more agent x agent graphs
        public final List<Graph> agentInteractionGraphs = new ArrayList<Graph>();
        // Agent concept graphs which is always a set of agent x concept graphs.
        public final List<Graph> agentConceptGraphs = new ArrayList<Graph>();

        // Topic group compute parameters
        // Minimum number of agents required for topic groups
        public int minTopicGroupSize = 3;
        // Return maximum of "N" topic groups
        public int maxTopicGroups = 500;

        public boolean createNewOutputMetaMatrix;

        public boolean verbose = false;

        public ComputeParameters() {
        }

        /**
         * Only presence is checked; conceptNodesets and the size limits are not validated here.
         */
        public void validate() throws Exception {
            if (agentNodeset == null) {
                throw new Exception("No Agent nodeset.");
            }
            if (agentInteractionGraphs.isEmpty()) {
                throw new Exception("No Agent Interaction networks.");
            }
            if (agentConceptGraphs.isEmpty()) {
                throw new Exception("No Agent Concept networks.");
            }
        }

    }


}
