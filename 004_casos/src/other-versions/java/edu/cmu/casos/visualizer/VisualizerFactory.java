/*
 * Builds visualizer windows from meta-networks. A list of meta-networks is stamped with dates and
 * turned into a dynamic meta-network by convertToDynamicMetaMatrix. The meta-network at its first
 * date then goes to the single-network createVisualizer, which every other overload also reaches
 * by filling in default flags. That method sizes the network, may ask the large-network dialog how
 * to proceed, builds the controller and frame, and runs the build either in a background progress
 * task or directly. It then queues a refreshNodesLater pass on the Swing event thread to show, lay
 * out and zoom the result, while createSingleMetaMatrix separately merges many meta-networks into
 * one and counts node appearances.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController;
import edu.cmu.casos.OraUI.importdatawizard.dynamic.DynamicMetaNetworkImporterController.IMetaMatrixSource;
import edu.cmu.casos.UIelements.UI_SimpleProgressTask;
import edu.cmu.casos.Utils.WindowUtils;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.metamatrix.DuplicateGraphException;
import edu.cmu.casos.metamatrix.DuplicateNodesetException;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixElement;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class VisualizerFactory {

    //GENERATE DYNAMIC META NETWORK
    public static DynamicMetaNetwork convertToDynamicMetaMatrix(List<MetaMatrix> metaNetworks, OraController oraController, Date defaultDate) {

        // The counter starts one day after defaultDate, so an undated source never shares a date
        // with the latest dated source when the caller passes that date as the default.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(defaultDate);
        calendar.setTime(calendar.getTime());
        calendar.add(Calendar.DATE, 1);

        List<IMetaMatrixSource> metaMatrixSources = DynamicMetaNetworkImporterController.createMetaMatrixSourceList(metaNetworks);
        // Create fake dates for sources that lack one, one day apart after the default date.
        for (IMetaMatrixSource source : metaMatrixSources) {
            // Every source is cleared as a keyframe first, so after the loop only the first source
            // is one.
            source.setKeyframe(false);
            // Example: with default day D and sources [dated, undated, undated], the undated ones
            // get D+1 and D+2, while the dated source keeps its own date and does not advance the
            // counter.
            if (source.getDate() == null) {
                source.setDate(calendar.getTime());
                calendar.add(Calendar.DATE, 1);
            }
        }
        // The guard avoids get(0) on an empty list.
        if (!metaMatrixSources.isEmpty()) {
            metaMatrixSources.get(0).setKeyframe(true);
        }
        // Any failure while building is printed and turns into a null result, so callers must
        // expect null.
        try {
            DynamicMetaNetwork dynamicMetaMatrix = DynamicMetaNetworkImporterController.createDynamicMetaNetwork(metaMatrixSources);
            dynamicMetaMatrix.setId("Dynamic Meta-Network");
            return dynamicMetaMatrix;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * merges the given meta-networks into one, recording for each node in how many of them it appears.
     *
     * @param metaNetworks
     * @param oraController
     */
    public static MetaMatrix createSingleMetaMatrix(List<MetaMatrix> metaNetworks, OraController oraController) {
        // Nodesets and graphs are first grouped across all inputs, then each group is merged into
        // one element of this combined network.
        MetaMatrix combinedMetaNetwork = new MetaMatrix("Time Evaluation");
        // Nodesets are grouped by lower-cased id, so "Agent" and "agent" from two meta-networks
        // merge into one.
        Map<String, List<Nodeset>> nodesetsById = new HashMap<String, List<Nodeset>>();
        Map<String, List<Graph>> graphsById = new HashMap<String, List<Graph>>();
        // The number of input meta-networks, stored on every merged node as Graph Total.
        int graphTotal = metaNetworks.size();
        for (MetaMatrix metaMatrix : metaNetworks) {
            for (Nodeset nodeset : metaMatrix.getNodesets()) {
                String nodesetKey = nodeset.getId().toLowerCase();
                List<Nodeset> sameNodesets = nodesetsById.get(nodesetKey);
                if (sameNodesets == null) {
                    sameNodesets = new ArrayList<Nodeset>();
                    nodesetsById.put(nodesetKey, sameNodesets);
                }
                sameNodesets.add(nodeset);
            }
            for (Graph graph : metaMatrix.getGraphList()) {
                // The key is the graph id plus the id of its owning meta-network, lower-cased, so
                // graphs with the same id fall into one group only when their meta-networks also
                // share an id.
                String graphKey = (graph.getId() + graph.getMetaMatrix().getId()).toLowerCase();
                List<Graph> sameGraphs = graphsById.get(graphKey);
                if (sameGraphs == null) {
                    sameGraphs = new ArrayList<Graph>();
                    graphsById.put(graphKey, sameGraphs);
                }
                sameGraphs.add(graph);
            }
        }
        // All nodesets are added before the graph loop, which looks up edge endpoints in the
        // combined nodesets; the groups come out of the HashMap in no defined order, so the input
        // order is not kept.
        for (List<Nodeset> sameNodesets : nodesetsById.values()) {
            // Node lookup is reset for each nodeset group, so nodes merge only within nodesets of
            // the same id.
            Map<String, OrgNode> nodesByKey = new HashMap<String, OrgNode>();
            // The combined nodeset is built from the first nodeset of the group and attached to
            // the combined network.
            Nodeset combinedNodeset = new Nodeset(sameNodesets.get(0), combinedMetaNetwork);
            for (Nodeset nodeset : sameNodesets) {
                for (OrgNode node : nodeset.getNodeList()) {
                    String nodeKey = (node.getContainer().getId() + " " + node.getId()).toLowerCase();
                    OrgNode existingNode = nodesByKey.get(nodeKey);
                    if (existingNode == null) {
                        // A first sighting copies the node and starts its counters; example: with
                        // three input meta-networks and a node present in two of them, it ends
                        // with Graph Total 3 and Graph Appearances 2.
                        OrgNode combinedNode = new OrgNode(node, combinedNodeset);
                        combinedNode.addProperty("Graph Total", IPropertyIdentity.Type.NUMBER.getTagName(), "" + graphTotal);
                        combinedNode.addProperty("Graph Appearances", IPropertyIdentity.Type.NUMBER.getTagName(), "1");
                        nodesByKey.put(nodeKey, combinedNode);
                        combinedNodeset.addNode(combinedNode);
                        continue;
                    }
                    // node was already seen in another meta-network: count one more appearance
                    int appearances = Integer.parseInt(existingNode.getPropertyValue("Graph Appearances"));
                    appearances++;
                    existingNode.getProperty("Graph Appearances").setValue("" + appearances);
                }
            }
            // A rejected nodeset is printed and left out of the result.
            try {
                combinedMetaNetwork.addNodeset(combinedNodeset);
            } catch (DuplicateNodesetException e) {
                e.printStackTrace();
            }
        }
        for (List<Graph> sameGraphs : graphsById.values()) {
            Map<String, Edge> edgesByKey = new HashMap<String, Edge>();
            Graph firstGraph = sameGraphs.get(0);
            // Endpoints come from the combined network, looked up by the ids of the first graph's
            // node classes, not from the input network.
            Nodeset source = combinedMetaNetwork.getNodeset(firstGraph.getSourceNodeClass().getId());
            Nodeset target = combinedMetaNetwork.getNodeset(firstGraph.getTargetNodeClass().getId());
            Graph combinedGraph;
            // A graph with this id may already exist when two groups share a graph id under
            // different meta-network ids; its edges are then added to that graph instead of to a
            // new one.
            if (combinedMetaNetwork.getGraph(firstGraph.getId()) != null) {
                combinedGraph = combinedMetaNetwork.getGraph(firstGraph.getId());
            } else {
                combinedGraph = new Graph(firstGraph.getId(), source, target, combinedMetaNetwork, firstGraph.isDirected());
            }
            for (Graph graph : sameGraphs) {
                for (Edge edge : graph.getLinks()) {
                    // Edges are deduplicated per group by graph id and edge id,
                    // case-insensitively; the value of the first occurrence is kept and later
                    // copies are dropped.
                    String edgeKey = (graph.getId() + "  " + edge.getId()).toLowerCase();
                    if (edgesByKey.get(edgeKey) == null) {
                        // Nodes are resolved by id in the combined nodesets, so each endpoint must
                        // have been merged in the nodeset pass.
                        OrgNode sourceNode = source.getNode(edge.getSourceId());
                        OrgNode targetNode = target.getNode(edge.getTargetId());
                        Edge combinedEdge = new Edge(combinedGraph, sourceNode, targetNode, edge.getValue());
                        edgesByKey.put(edgeKey, combinedEdge);
                        combinedGraph.addEdge(combinedEdge);
                    }
                }
            }
            try {
                // Only a newly built graph is added; a reused one is already part of the network.
                if (combinedMetaNetwork.getGraph(firstGraph.getId()) == null) {
                    combinedMetaNetwork.addGraph(combinedGraph);
                }
            } catch (DuplicateGraphException e) {
                e.printStackTrace();
            }
        }
        return combinedMetaNetwork;
    }

    // METANETWORK FACTORIES


    /**
     * given metamatrixes with Dates, order the network and produce a dynamic version, then display using the visualizer
     *
     * @param metaNetworks
     * @param graph
     * @param oraController
     * @throws java.awt.HeadlessException
     */
    public static VisualizerController createVisualizer(List<MetaMatrix> metaNetworks, Graph graph, OraController oraController, boolean isVisualizingLargeNetwork, boolean showProgressBarAndStartVisualizer, boolean[] metanetworks2bSelectedAtFirst) throws HeadlessException {
        // Forwards with font resizing allowed.
        return createVisualizer(metaNetworks, graph, oraController, isVisualizingLargeNetwork, showProgressBarAndStartVisualizer, true, metanetworks2bSelectedAtFirst);
    }

    public static VisualizerController createVisualizer(List<MetaMatrix> metaNetworks, Graph graph, OraController oraController, boolean isVisualizingLargeNetwork, boolean showProgressBarAndStartVisualizer, boolean acceptFontResize, boolean[] metanetworks2bSelectedAtFirst) throws HeadlessException {
        // Counts the dated inputs and finds the latest date, which later seeds the dates given to
        // undated inputs.
        int countNetworksWithDates = 0;
        Date latestDate = null;
        for (MetaMatrix metaMatrix : metaNetworks) {
            if (metaMatrix.getDate() == null) {
                continue;
            } else {
                countNetworksWithDates++;
            }
            if (latestDate == null || metaMatrix.getDate().after(latestDate)) {
                latestDate = metaMatrix.getDate();
            }
        }
        // With no dated input at all, the current time becomes the base.
        if (latestDate == null) {
            latestDate = new Date();
        }
        // The notice appears whenever at least one input lacks a date, before any building starts,
        // and blocks until dismissed.
        if (countNetworksWithDates < metaNetworks.size()) {
            JOptionPane.showMessageDialog(oraController.getOraFrame(), "<html> One or more datasets lack a Date<BR>Dated data will be sorted and placed first, while any data that lacks a date will be viewed in the order in which they were selected.<BR>To add a date to your data, use the Click to Create button in the Matrix editor.", "Data with No Dates", JOptionPane.PLAIN_MESSAGE);
        }
        // Undated inputs get days after latestDate, which places them after every dated one.
        DynamicMetaNetwork dynamicMetaNetwork = convertToDynamicMetaMatrix(metaNetworks, oraController, latestDate);
        // The visualizer is built from the meta-network at the dynamic network's first date, then
        // given the whole dynamic network before dynamicOverTimeMenu is called.
        VisualizerController newVisualizer = createVisualizer(dynamicMetaNetwork.createMetaMatrix(dynamicMetaNetwork.getFirstDate()), graph, oraController, isVisualizingLargeNetwork, showProgressBarAndStartVisualizer, acceptFontResize, metanetworks2bSelectedAtFirst);
        newVisualizer.setSelectedDynamicMetaNetwork(dynamicMetaNetwork);
        newVisualizer.dynamicOverTimeMenu();
        return newVisualizer;
    }

    /**
     * makes a visualizer.
     *
     * @param metaNetwork
     * @param graph
     * @param oraController
     * @throws java.awt.HeadlessException
     */
    public static VisualizerController createVisualizer(MetaMatrix metaNetwork, Graph graph, OraController oraController, boolean isVisualizingLargeNetwork, boolean showProgressBarAndStartVisualizer) throws HeadlessException {
        // Defaults: font resizing allowed and no time slices preselected.
        return createVisualizer(metaNetwork, graph, oraController, isVisualizingLargeNetwork, showProgressBarAndStartVisualizer, true, null);
    }

    public static VisualizerController createVisualizer(DynamicMetaNetwork dynamicMetaNetwork, Graph graph, OraController oraController, boolean isVisualizingLargeNetwork, boolean showProgressBarAndStartVisualizer) throws HeadlessException {
        // Same steps as the list overload, but starting from an already built dynamic network.
        VisualizerController newVisualizer = createVisualizer(dynamicMetaNetwork.createMetaMatrix(dynamicMetaNetwork.getFirstDate()), graph, oraController, isVisualizingLargeNetwork, showProgressBarAndStartVisualizer, true, null);
        newVisualizer.setSelectedDynamicMetaNetwork(dynamicMetaNetwork);
        newVisualizer.dynamicOverTimeMenu();
        return newVisualizer;
    }

    public static VisualizerController createVisualizer(MetaMatrix metaNetwork, Graph graph, OraController oraController, boolean isVisualizingLargeNetwork, boolean showProgressBarAndStartVisualizer, boolean acceptResizeFont) throws HeadlessException {
        // No time slices preselected.
        return createVisualizer(metaNetwork, graph, oraController, isVisualizingLargeNetwork, showProgressBarAndStartVisualizer, acceptResizeFont, null);
    }

    /**
     * given a metamatrix, launch a visualizer.
     * @param metaNetwork
     * @param graph if non-null, then only this graph and its associate nodesets will be built into the visualizer.
     * @param oraController
     * @param isVisualizingLargeNetwork
     * @throws java.awt.HeadlessException
     */
    public static VisualizerController createVisualizer(MetaMatrix metaNetwork, Graph graph, OraController oraController, boolean isVisualizingLargeNetwork, boolean showProgressBarAndStartVisualizer, boolean acceptResizeFont, boolean[] metanetworks2bSelectedAtFirst) throws HeadlessException {
        String title = metaNetwork.getId();
        System.gc();
        // Stays true only when the caller supplied a controller; the flag is passed to the
        // large-network dialog.
        boolean oraControllerWasDifferent = true;
        if (oraController == null) {
            oraControllerWasDifferent = false;
            // Without a controller a standalone one is created under its own preferences name,
            // with the native look and feel.
            oraController = new OraController(".OraPreferences");
            WindowUtils.setNativeLookAndFeel();
        }
        // Gives a plain meta-network a dynamic wrapper of itself, so getDynamicMetaMatrix is
        // non-null from here on.
        if (metaNetwork.getDynamicMetaMatrix() == null) {
            DynamicMetaNetwork dmm = new DynamicMetaNetwork(metaNetwork);
            metaNetwork.setDynamicMetaMatrix(dmm);
        }
        boolean doWeStillLikeIt = true;                 //this value will be set to false if the large network dialog declines to build the network
        int nodeCount = 0;
        long bigNetworkLinkCount = 0;
        // Sizes what will be shown: the whole network, or only the graph's node classes and its
        // edges.
        if (graph == null) {
            nodeCount = metaNetwork.getNodeCount();
            bigNetworkLinkCount = metaNetwork.getEdgeCount();
        } else {
            Nodeset source = graph.getSourceNodeClass();
            nodeCount += source.getSize();
            // A graph whose source and target are the same nodeset counts those nodes once.
            if (graph.getSourceNodeClass() != graph.getTargetNodeClass()) {
                nodeCount += graph.getTargetNodeClass().getSize();
            }
            bigNetworkLinkCount = graph.getEdgeCount();
        }
        // Stays empty unless the large-network dialog runs, so the size checks below then fall
        // back to the defaults.
        List<Object> unpackToThis = new ArrayList<Object>();
        Boolean duressHideIsolates = false;
        Boolean duressHidePendants = false;
        if (isVisualizingLargeNetwork) {
            // Element 0 says whether to go on; when more elements are present, 4 and 5 carry the
            // hide-pendants and hide-isolates choices, and 1 to 3 go to adjustForLargeGraphs.
            unpackToThis = VisualizerController.showLargeMetaNetworkDialog(bigNetworkLinkCount, nodeCount, oraControllerWasDifferent, oraController, oraController.getOraFrame());
            doWeStillLikeIt = (Boolean) unpackToThis.get(0);
        }
        if (doWeStillLikeIt) {
            if (unpackToThis.size() > 1) {
                duressHideIsolates = (Boolean) unpackToThis.get(5);
                duressHidePendants = (Boolean) unpackToThis.get(4);

            }
            VisualizerController visualizerController = new VisualizerController(oraController);
            visualizerController.setCurrentMetaMatrix(metaNetwork);
            VisualizerFrame visualizerFrame = new VisualizerFrame(visualizerController.getMeasuresModel(), oraController, visualizerController);
            visualizerController.addDropTarget(visualizerFrame.getTgPanel());
            visualizerFrame.getTgPanel().resetGraph();
            visualizerFrame.getTgPanel().fireResetEvent();
            visualizerFrame.setTitle(title);
            // The panel stays hidden while the network is built and is shown again after
            // visualizeMetaMatrix.
            visualizerFrame.getTgPanel().setVisible(false);
            visualizerFrame.getTgPanel().graphTitle = metaNetwork.getId();
            visualizerFrame.loadPreferences();
            if (isVisualizingLargeNetwork) {
                if (unpackToThis.size() > 1) {
                    visualizerController.adjustForLargeGraphs(bigNetworkLinkCount, nodeCount, (Boolean) unpackToThis.get(2), (Boolean) unpackToThis.get(1), (Boolean) unpackToThis.get(3));
                } else {
                    visualizerController.setShowEdges(true);
                }
            } else {
                visualizerController.setActiveLayout(VisualizerController.Layout.Default);
            }
            // oraController is reassigned above, so a separate copy is needed for the anonymous
            // task to capture it.
            OraController finalOraController = oraController;
            boolean visualizeLargeNetwork = isVisualizingLargeNetwork;
            if (showProgressBarAndStartVisualizer) {
                // The visualizer is registered with the controller before the background build
                // starts.
                oraController.addVisualizer(visualizerController);
                UI_SimpleProgressTask progressTask = new UI_SimpleProgressTask<VisualizerController, Object>(finalOraController.getOraFrame(), "Ora is Running", "Running...") {
                    @Override
                    protected VisualizerController doInBackground() {
                        try {
                            visualizerController.visualizeMetaMatrix(metaNetwork, visualizeLargeNetwork, false, graph);
                        } catch (OutOfMemoryError e) {
                            e.printStackTrace();
                            return null;
                        }
                        return visualizerController;
                    }

                    @Override
                    protected void done() {
                    }
                };
                // execute starts the background work, then the progress window is shown.
                progressTask.execute();
                progressTask.setVisible(true);
            } else {
                // Without the progress window the build runs on the calling thread, and running
                // out of memory makes this method return null.
                try {
                    visualizerController.visualizeMetaMatrix(metaNetwork, visualizeLargeNetwork, false, graph);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // With a single graph everything is hidden first; in the progress path the queued
            // refresh then shows just that graph.
            if (graph != null) {
                visualizerController.hideAllNodesAndEdges();
            }
            visualizerFrame.getTgPanel().setVisible(true);


            if (showProgressBarAndStartVisualizer) {
                // A preselection array shows the chosen time slices; otherwise the graph or the
                // whole network is refreshed.
                if (metanetworks2bSelectedAtFirst == null) {
                    if (graph != null) {
                        refreshNodesLater(graph, visualizerFrame, visualizerController, acceptResizeFont, duressHideIsolates, duressHidePendants);
                    } else {
                        refreshNodesLater(metaNetwork, visualizerFrame, visualizerController, acceptResizeFont, duressHideIsolates, duressHidePendants);
                    }
                } else {
                    refreshNodesLater(visualizerFrame, visualizerController, acceptResizeFont, metanetworks2bSelectedAtFirst);
                }
                visualizerFrame.showLegend();
                visualizerController.repaintLegend();
                visualizerFrame.setVisible(true);
            } else {
                // Here the frame is not made visible, and the refresh always uses the whole
                // meta-network.
                refreshNodesLater(metaNetwork, visualizerFrame, visualizerController, acceptResizeFont, duressHideIsolates, duressHidePendants);
            }

            return visualizerController;
        }
        // Null when the large-network dialog declined.
        return null;
    }

    /**
     * Posted with invokeLater to the Swing event thread; a Graph argument narrows the view to that
     * graph, while any other element keeps what visualizeMetaMatrix showed.
     */
    static void refreshNodesLater(final MetaMatrixElement makeThis, final VisualizerFrame frame, final VisualizerController controller, final boolean zoomToFit, final boolean hideIsolates, final boolean hidePendants) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (makeThis instanceof Graph) {
                    controller.hideAllNodesAndEdges();
                    controller.showGraph((Graph) makeThis);
                }
                // adding hierarchy layout at start up
                MetaMatrix showMetaMatrix = controller.getCurrentMetaMatrix();
                // Only the first nodeset is checked for a hierarchy attribute; if both spellings
                // exist the layout runs twice, the lower-case one last.
                if (showMetaMatrix.getNodesetCount() > 0) {
                    Nodeset nodeset = showMetaMatrix.getNodeset(0);
                    if (nodeset.getNodePropertyIdentityContainer().getPropertyIdentity("Hierarchy Level") != null) {
                        HierarchyLayout.runLayoutByAttribute(controller, showMetaMatrix, "Hierarchy Level");
                    }
                    if (nodeset.getNodePropertyIdentityContainer().getPropertyIdentity("hierarchy level") != null) {
                        HierarchyLayout.runLayoutByAttribute(controller, showMetaMatrix, "hierarchy level");
                    }
                }
                //end of adding hierarchy layout

                if (zoomToFit) {
                    // zoomToFit receives the acceptResizeFont flag from createVisualizer.
                    controller.runAutoZoom();
                }
                // Hides isolates and pendants as chosen in the large-network dialog; both flags
                // are false when the dialog did not run.
                controller.adjustLargeVisibility(hideIsolates, hidePendants);
                frame.repaint();
                // Re-applies the current node style after the view has changed.
                controller.setEntityStyle(controller.getNodeStyle());
                controller.repaintLegend();
            }
        });
    }

    /**
     * Variant for preselected time slices; unlike the other one it skips the hierarchy layout and
     * the hiding of isolates and pendants.
     */
    static void refreshNodesLater(final VisualizerFrame frame, final VisualizerController controller, final boolean zoomToFit, final boolean[] metanetworks2bSelectedAtFirst) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                controller.hideAllNodesAndEdges();
                controller.showTheseTimeSlices(metanetworks2bSelectedAtFirst);
                frame.repaint();
                if (zoomToFit) {
                    controller.runAutoZoom();
                }
                controller.setEntityStyle(controller.getNodeStyle());
                controller.repaintLegend();
            }
        });
    }

    public static VisualizerController createVisualizer(MetaMatrix metaMatrix) {
        VisualizerController visualizerController;
        // With no controller given a new one is created; the large-network dialog and the progress
        // window are both used.
        visualizerController = createVisualizer(metaMatrix, null, null, true, true);
        if (visualizerController != null) {
            // Node manipulation is removed from the resulting visualizer.
            visualizerController.removeNodeManipulationAbility();
        }
        return visualizerController;
    }

}
