/*
 * Connects the visualizer canvas to the current meta network. It writes the visible nodes and
 * links out as DynetML or WilmaScope XML, and turns meta nodes and groupings on the canvas into
 * new nodesets inside the network. It also runs coloring algorithms and path finding, and changes
 * what is shown through the view model's visibility rules. Menu methods are the entry points: they
 * read a dialog or menu state, call inherited controller methods or an algorithm, and then log an
 * event string. Saves into the network detach the dynamic network listener while they run and
 * reattach it at the end.
 */
package edu.cmu.casos.visualizer;

import com.megginson.sax.XMLWriter;
import edu.cmu.casos.Utils.CasosFileChooser;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByGraphRule;
import edu.cmu.casos.draft.views.viewmodel.rules.SuperByNodesetRule;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixWriter;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;
import org.xml.sax.SAXException;

public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener
{
    /**
     * Parent component for every dialog shown here; also the source of the menu manager and the
     * canvas used for busy cursors.
     */
    private VisualizerFrame frame;
    /**
     * Canvas whose nodes and edges are read when saving meta nodes, hiding isolates and hiding
     * edges; it is repainted after zoom and path changes.
     */
    private TouchgraphCanvas tgPanel;
    /**
     * Listener on the dynamic meta network. The save-to-network methods remove it before building
     * new nodesets and add it back afterwards.
     */
    private IDynamicMetaNetworkEventListener eventListener;

    /**
     * Bundles the inputs of a path search so that the overloads of showPathsBetweenNodes can share
     * one implementation. Flags left unset stay false, option stays None and optionNode stays
     * null.
     */
    public static class PathFinderParameters
    {
        public OrgNode startNode;
        public OrgNode endNode;
        /**
         * Passed to Algorithms.computePaths unchanged.
         */
        public int tolerance;
        public boolean filterEdges, autoZoom, useLinkDirection, useLinkWeights, transformNegativeWeights, useOnlyVisible;
        /**
         * Nodesets the search and the later visibility rules are limited to; the nodesets of the
         * start and end nodes are made visible even if they are missing here.
         */
        public List<Nodeset> nodesetsToUse;
        public Option option = Option.None;
        public OrgNode optionNode = null;

        /**
         * Passed to computePaths by name, so Include arrives as the string "Include".
         */
        public static enum Option
        {
            None, Include, Exclude, Avoid
        }
    }

    /**
     * Copies every meta node on the canvas into a new nodeset in the current network, together
     * with its membership and link networks. The listener is detached first so it does not react
     * to the intermediate changes.
     */
    public void saveMetaNodesToCurrentMenu()
    {
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
        Nodeset target = null;
        int count = 1;
        boolean success = false;

        // figure out a new id for the meta nodes
        while (!success)
        {
            try
            {
                target = getCurrentMetaMatrix().createNodeset("Meta Node " + count, "Meta Nodes");
                success = true;
            }
            catch (Exception ex)
            {
                count++;
            }
        }
        saveMetaNodesHelper(target);
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
    }

    /**
     * Makes two passes over all canvas nodes and skips those that are not MetaNode. The first pass
     * creates each meta node's OrgNode in target, using the meta node's id and label. It also adds
     * the membership and non-meta links. The second pass adds the links between meta nodes.
     */
    private void saveMetaNodesHelper(final Nodeset target)
    {
        final GraphEltSet set = tgPanel.getAllNodes();
        final MetaMatrix metaMatrix = getCurrentMetaMatrix();

        // create the new meta network outline
        TGForEachNode putNewComponentsInNetwork = new TGForEachNode()
        {
            public void forEachNode(TGNode node)
            {
                if (node instanceof MetaNode)
                {
                    // Later lookups in the second pass find this node by the meta node's id, so
                    // the id must be reused unchanged.
                    OrgNode newNode = target.createNode(node.getID(), node.getLabel());
                    // Create membership edges
                    for (TGNode child : ((MetaNode) node).getComponentNodesCollection())
                    {
                        OrgNode childNode = child.getOrgNode();
                        Nodeset childNodeset = childNode.getContainer();
                        metaMatrix.getOrCreateNetwork(target.getId() + " Components - " + childNodeset.getId(), childNodeset, target)
                                .createEdge(childNode, newNode);
                    }
                    // Create edges to other nodes
                    for (int i = 0; i < node.edgeCount(); i++)
                    {
                        TGEdge tgEdge = (TGEdge) node.edgeAt(i);
                        if (tgEdge.from == node)
                        {
                            OrgNode targetNode = tgEdge.to.getOrgNode();
                            Nodeset targetNodeset = targetNode.getContainer();
                            if (!(tgEdge.to instanceof MetaNode))
                            {
                                metaMatrix.getOrCreateNetwork(target.getId() + " X " + targetNodeset.getId(), target, targetNodeset)
                                        .createEdge(newNode, targetNode, tgEdge.getEdgeValue());
                            }
                        }
                        else if (tgEdge.to == node)
                        {
                            OrgNode sourceNode = tgEdge.from.getOrgNode();
                            Nodeset sourceNodeset = sourceNode.getContainer();
                            if (!(tgEdge.from instanceof MetaNode))
                            {
                                metaMatrix.getOrCreateNetwork(sourceNodeset.getId() + " X " + target.getId(), sourceNodeset, target)
                                        .createEdge(sourceNode, newNode, tgEdge.getEdgeValue());
                            }
                        }
                    }
                }
            }
        };
        // fill in links between meta nodes
        TGForEachNode putNewLinksBetweenNodes = new TGForEachNode()
        {
            public void forEachNode(TGNode node)
            {
                if (node instanceof MetaNode)
                {
                    // Works only after the first pass, which created this node in target under the
                    // same id.
                    OrgNode first = metaMatrix.getNode(target.getId(), node.getID());
                    for (int i = 0; i < node.edgeCount(); i++)
                    {
                        TGEdge tgEdge = (TGEdge) node.edgeAt(i);
                        // Create edges to other meta nodes
                        if (tgEdge.from == node && (tgEdge.to instanceof MetaNode))
                        {
                            OrgNode secondNode = metaMatrix.getNode(target.getId(), tgEdge.to.getID());
                            metaMatrix.getOrCreateNetwork(target.getId() + " X " + target.getId(), target, target)
                                    .createEdge(first, secondNode, tgEdge.getEdgeValue());
                        }
                    }
                }
            }
        };
        set.forAllNodes(putNewComponentsInNetwork);
        // we need to make two passes for nodes: once to create the nodes, and again to connect the edges!
        set.forAllNodes(putNewLinksBetweenNodes);
    }

    /**
     * Works like saveMetaNodesToCurrentMenu, but with nodeset names "grouping N" of type "group".
     * The number that finally succeeded is passed on to the helper along with the nodeset.
     */
    public void saveGroupingToCurrentMenu()
    {
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
        Nodeset target = null;
        int count = 1;
        boolean success = false;

        while (!success)
        {
            try
            {
                target = getCurrentMetaMatrix().createNodeset("grouping " + count, "group");
                success = true;
            }
            catch (Exception ex)
            {
                count++;
            }
        }
        saveGroupingHelper(target, count, getCurrentMetaMatrix());
        if (getCurrentMetaMatrix().getDynamicMetaMatrix() != null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
    }

    /**
     * Saves the visible nodes with only the dotted visible links.
     */
    public void saveOnlyDottedMenu()
    {
        saveMetaMatrix(getVisibleEdgeListOnlyDotted(), getVisibleOrgNodeList());
    }

    /**
     * Saves the visible nodes with every visible link except dotted ones.
     */
    public void saveNoDottedMenu()
    {
        saveMetaMatrix(getVisibleEdgeListNoDotted(), getVisibleOrgNodeList());
    }

    public void saveMetaMatrixToFileMenu()
    {
        JOptionPane.showMessageDialog(frame, "<html>This option allows you to save the network, in dynetml format, <br>of the nodes and links that are <b>currently visible</b><br>in the visualizer.<br><br>Disclaimer- Meta-Nodes are not counted.", "Save Network", JOptionPane.INFORMATION_MESSAGE);

        saveMetaMatrix(getVisibleEdgeList(), getVisibleOrgNodeList());

    }

    /**
     * Asks for a file and writes the given nodes and links either as WilmaScope XML or as DynetML.
     * The choice follows the filter active in the chooser when the dialog closes. Cancel returns
     * without writing, and any exception during writing is reported in a warning dialog instead of
     * being thrown.
     */
    private void saveMetaMatrix(MetaMatrix metaMatrix, ArrayList<Edge> filteredEdges, List<OrgNode> nodeviewProps)
    {
        FileFilter wilmaFilter = new FileFilter()
        {
            @Override
            public String getDescription()
            {
                return "WilmaScope File (*.xwg)";
            }

            @Override
            public boolean accept(File f)
            {
                if (f.isDirectory())
                {
                    return true;
                }
                // The extension test is made on the upper-cased name, so "graph.xwg" and
                // "GRAPH.XWG" both match.
                if (f.getName().toUpperCase().endsWith(".XWG"))
                {
                    return true;
                }
                return false;
            }
        };

        CasosFileChooser fc = new CasosFileChooser(getOraController().getPreferencesModel());
        fc.setAcceptAllFileFilterUsed(false);
        fc.setFileFilter(wilmaFilter);
        // setFileFilter also adds each filter to the chooser's choices. The XML filter, set last,
        // is the one selected when the dialog opens.
        fc.setFileFilter(new xmlFileFilter());
        int returnVal = fc.showSaveDialog(frame);
        if (returnVal == JFileChooser.CANCEL_OPTION)
        {
            return;
        }
        File f = fc.getSelectedFile();
        String path = f.getAbsolutePath();
        if (path != null && path.length() != 0)
        {
            if (!f.getAbsolutePath().endsWith(".xml"))
            {
                f = new File(f.getAbsolutePath() + ".xml");
            }

            try
            {
                // Compared by identity with the anonymous filter instance created above.
                if (fc.getFileFilter() == wilmaFilter)
                {
                    // The Wilma writer takes the visible canvas nodes rather than nodeviewProps,
                    // because it needs each node's border color.
                    saveToWilma(metaMatrix, f, getVisibleDrawableNodeList(), filteredEdges);
                    getOraController().addEventString("<Visualizer>Meta Network saved as " + f.getName() + ".");
                }
                else
                {
                    MetaMatrixWriter.toDynetML(metaMatrix, f, nodeviewProps, filteredEdges);
                    getOraController().addEventString("<Visualizer>Meta Network saved as " + f.getName() + ".");
                }
            }
            catch (Exception e)
            {
                JOptionPane.showMessageDialog(frame,
                        "The following error occured while saving this network: " + e, "Error Saving Network",
                        JOptionPane.WARNING_MESSAGE);

            }
        }
    }

    /**
     * Uses the current network as the source matrix.
     */
    private void saveMetaMatrix(ArrayList<Edge> filteredEdges, ArrayList<OrgNode> nodeviewProps)
    {
        MetaMatrix metaMatrix = getCurrentMetaMatrix();
        saveMetaMatrix(metaMatrix, filteredEdges, nodeviewProps);
    }

    /**
     * Writes a WilmaScope graph in UTF-8: a force-directed layout block, then one Node element per
     * canvas node and one Edge element per link. Edges refer to nodes by OrgNode id. The dirty bit
     * is cleared only after the whole document has been written, and the stream is closed even
     * when writing throws.
     */
    public void saveToWilma(MetaMatrix metaMatrix, File file, List<TGNode> nodes, List<Edge> edges) throws IOException, SAXException
    {
        OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try
        {
            XMLWriter xml = new XMLWriter(out);
            xml.startDocument();
            xml.startElement("!DOCTYPE WilmaGraph SYSTEM \"WilmaGraph.dtd\"");
            xml.startElement("WilmaGraph");
            xml.startElement("Cluster");
            xml.startElement("LayoutEngineType Name=\"Force Directed\"");
            xml.emptyElement("Property Key=\"Spring\" Value=\"5.0\"");
            xml.emptyElement("Property Key=\"Origin\" Value=\"1.0\"");
            xml.emptyElement("Property Key=\"Repulsion\" Value=\"5.0\"");
            xml.emptyElement("Property Key=\"VelocityAttenuation\" Value=\"0.02\"");
            xml.endElement("LayoutEngineType");
            for (int i = 0; i < nodes.size(); i++)
            {
                OrgNode orgNode = nodes.get(i).getOrgNode();
                String id = orgNode.getId();
                xml.startElement("Node ID=\"" + escapeXmlAttribute(id) + "\"");
                xml.startElement("ViewType Name=\"DefaultNodeView\"");
                Color color = nodes.get(i).getBorderColor();
                // Each channel is scaled from 0 to 255 down to 0 to 1 and written in red, green,
                // blue order. A border color of (255, 128, 0) becomes "1.0 0.5019607843137255
                // 0.0".
                double red = color.getRed() / 255.0;
                double blue = color.getBlue() / 255.0;
                double green = color.getGreen() / 255.0;
                xml.emptyElement("Property Key=\"Colour\" Value=\"" + red + " " + green + " " + blue + "\"");
                xml.emptyElement("Property Key=\"Radius\" Value=\"0.140985\"");
                // Double quotes in the title are replaced with '-', and other markup characters are
                // escaped, because the title is placed inside a quoted attribute value.
                xml.emptyElement("Property Key=\"Label\" Value=\"" + escapeXmlAttribute(orgNode.getTitle().replace('"', '-')) + "\"");
                xml.endElement("ViewType");
                xml.endElement("Node");
            }
            for (int i = 0; i < edges.size(); i++)
            {
                Edge edge = edges.get(i);
                String sourceId = edge.getSourceId();
                String targetId = edge.getTargetId();
                xml.startElement("Edge StartID=\"" + escapeXmlAttribute(sourceId) + "\" EndID=\"" + escapeXmlAttribute(targetId) + "\"");
                xml.startElement("ViewType Name=\"Plain Edge\"");
                xml.emptyElement("Property Key=\"Radius\" Value=\"0.0140985\"");
                xml.endElement("ViewType");
                xml.endElement("Edge");
            }
            xml.endElement("Cluster");
            xml.endElement("WilmaGraph");
            xml.endDocument();
            metaMatrix.clearDirtyBit();
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Escapes the four markup characters for use inside a double-quoted attribute. The ampersand
     * is replaced first so that entities made by the later replacements are not escaped again.
     * With that order "a<b" becomes "a&lt;b"; done last, it would become "a&amp;lt;b".
     */
    private static String escapeXmlAttribute(String s)
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Builds a new network from the current one, keeping only the nodes and links now visible on
     * the canvas.
     */
    @Override
    public MetaMatrix getVisibleMetaMatrix()
    {
        MetaMatrix metaMatrix = getCurrentMetaMatrix();
        ArrayList<Edge> filteredEdges = getVisibleEdgeList();
        ArrayList<OrgNode> nodeviewProps = getVisibleOrgNodeList();
        return MetaMatrix.getSubMatrix(metaMatrix, nodeviewProps, filteredEdges);
    }

    /**
     * The busy cursor covers only the computation. The modularity value from the algorithm result
     * is shown afterwards in a dialog.
     */
    public void colorEntitiesByNewmanMenu()
    {
        frame.getTgPanel().cursorBusy();
        Algorithms.Result result = colorEntitiesByNewman();
        frame.getTgPanel().cursorNormal();

        // Display modularity value
        JOptionPane.showMessageDialog(frame, "<html>The Newman Modularity value measures the degree to which the grouping<br>has found community structure<br><br>Newman Modularity value is " + result.returnValue);
        oraController.addEventString("<Visualizer>Colored nodes by Newman Modularity value");
    }

    public void colorEntitiesByComponentMenu()
    {

        colorEntitiesByComponent();

        oraController.addEventString("<Visualizer>Colored nodes by their component");
    }

    /**
     * Asks for the number of CONCOR splits, with 1 as the default; for example, 3 splits give at
     * most 8 groups. Cancel returns null and leaves before the cursor changes. Text that is not an
     * integer makes parseInt throw, which shows "Invalid integer." instead of coloring. The cursor
     * is reset to normal on every path past the dialog.
     */
    public void colorEntitiesByConcorMenu()
    {
        try
        {
            String in = (String) JOptionPane.showInputDialog(getFrame(),
                    "<html>CONCOR computes groups based on the correlation<br>of the rows and columns of the adjacency matrix.<br><br>CONCOR finds <b>structural similarity</b>: nodes are grouped<br>together if they are connected to similar nodes.<br><br>Each split creates at most two groups, meaning that <br>N splits results in at most 2^N CONCOR groups.<br><br>Enter the number of CONCOR splits:", "Color Nodes by CONCOR Grouping", JOptionPane.QUESTION_MESSAGE,
                    null, null, new Integer(1));
            if (in == null)
            {
                return;
            }
            int numConcorSplits = Integer.parseInt(in);
            frame.getTgPanel().cursorBusy();
            colorEntitiesByConcor(numConcorSplits);
            oraController.addEventString("<Visualizer>Colored nodes by CONCOR grouping");
        }
        catch (NumberFormatException ex)
        {
            JOptionPane.showMessageDialog(frame, "Invalid integer.");

        }
        frame.getTgPanel().cursorNormal();
    }

    /**
     * Posts the zoom to the Swing event queue and repaints at once. The delay is slept inside the
     * posted task, so it runs on the event dispatch thread after the events already queued. Then
     * the zoom runs and the canvas repaints again.
     */
    public void doAutoZoomLater(final int delay)
    {
        SwingUtilities.invokeLater(new Runnable()
        {

            public void run()
            {
                try
                {
                    Thread.sleep(delay);
                }
                catch (InterruptedException ex)
                {
                    ex.printStackTrace();

                }
                runAutoZoom();
                VisualizerController.this.tgPanel.repaint();
            }
        });
        tgPanel.repaint();
    }


    /**
     * Shows all paths between two nodes. Paths are computed by Algorithms.computePaths.
     * @return all the paths as a string
     */
    public String showPathsBetweenNodes(PathFinderParameters params) {

        // Selects the start and end nodes as the only selection before the search.
        TGNode startTGNode = getDrawableNode(params.startNode);
        TGNode endTGNode = getDrawableNode(params.endNode);

        getNodeSelectionList().clear();

        getNodeSelectionList().addNode(startTGNode);
        getNodeSelectionList().addNode(endTGNode);

        // The search runs on a network limited to the chosen nodesets and, if useOnlyVisible is
        // set, to visible elements.
        MetaMatrix metaMatrix = getSelectedSubMatrix(params.nodesetsToUse, params.useOnlyVisible);

        // Both rules are read before hideAllNodesAndEdges and are only changed and stored again
        // when both exist. Otherwise the subnetwork is shown without touching the rules.
        SuperByNodesetRule currentNodeRule = ((SuperByNodesetRule) getViewModel().getSuperRule(ViewProperty.NODE_VISIBILITY));
        SuperByGraphRule currentEdgeRule = ((SuperByGraphRule) getViewModel().getSuperRule(ViewProperty.EDGE_VISIBILITY));

        Algorithms.SubMetaMatrix subMatrix = Algorithms.computePaths(
                metaMatrix,
                params.startNode,
                params.endNode,
                params.filterEdges,
                params.useLinkDirection,
                params.useLinkWeights,
                params.transformNegativeWeights,
                params.tolerance,
                params.option.toString(),
                params.optionNode);

        hideAllNodesAndEdges();

        // A nodeset is shown only if it is in nodesetsToUse. A graph is shown if both its nodesets
        // are in the list, or if either of its nodesets holds the start or end node. The second
        // test comes after the first, so it can turn a graph back on. Finally, the start and end
        // nodesets are enabled whatever the list says.
        if (currentNodeRule != null && currentEdgeRule != null) {
            for (Nodeset nodeclass : getCurrentMetaMatrix().getNodesets()) {
                if (params.nodesetsToUse.contains(nodeclass)) {
                    currentNodeRule.enableNodeset(nodeclass);
                } else {
                    currentNodeRule.disableNodeset(nodeclass);
                }
            }

            for (Graph graph : getCurrentMetaMatrix().getGraphList()) {
                boolean from = params.nodesetsToUse.contains(graph.getSourceNodeClass());
                boolean to = params.nodesetsToUse.contains(graph.getTargetNodeClass());
                if (from && to) {
                    currentEdgeRule.enableGraph(graph);
                } else {
                    currentEdgeRule.disableGraph(graph);
                }

                if (graph.getSourceNodeClass().containsNode(params.startNode)
                || graph.getSourceNodeClass().containsNode(params.endNode)
                || graph.getTargetNodeClass().containsNode(params.startNode)
                || graph.getTargetNodeClass().containsNode(params.endNode)) {

                    currentEdgeRule.enableGraph(graph);
                }
            }

            currentNodeRule.enableNodeset(params.startNode.getContainer());
            currentNodeRule.enableNodeset(params.endNode.getContainer());

            getViewModel().setSuperRule(ViewProperty.NODE_VISIBILITY, currentNodeRule);
            getViewModel().setSuperRule(ViewProperty.EDGE_VISIBILITY, currentEdgeRule);

        }

        // Shows the subnetwork after the rules are set.
        showSubMetaMatrix(subMatrix);

        if (params.autoZoom) {
            doAutoZoomLater(50);
        }

        // Both end nodes are pinned so that the layout keeps them in place, and their description
        // text is returned.
        pinNode(startTGNode, true);
        pinNode(endTGNode, true);
        tgPanel.repaint();

        return subMatrix.description;
    }

    /**
     * Searches over every nodeset of the current network. The link flags keep their defaults of
     * false, with Option.None and no option node; filter is not copied into the parameters.
     */
    @Override
    public void showPathsBetweenNodes(int tolerance, TGNode startNode, TGNode endNode, boolean autoZoom, boolean filter)
    {
        PathFinderParameters params = new PathFinderParameters();
        params.startNode = startNode.getOrgNode();
        params.endNode = endNode.getOrgNode();
        params.tolerance = tolerance;
        params.autoZoom = autoZoom;
        params.nodesetsToUse = this.getCurrentMetaMatrix().getNodesets();

        this.showPathsBetweenNodes(params);
    }

    /**
     * Same as the overload above, but limited to the given nodesets.
     */
    @Override
    public void showPathsBetweenNodes(int tolerance, TGNode startNode, TGNode endNode, List<Nodeset> nodeclasses, boolean autoZoom, boolean filter)
    {
        PathFinderParameters params = new PathFinderParameters();
        params.startNode = startNode.getOrgNode();
        params.endNode = endNode.getOrgNode();
        params.tolerance = tolerance;
        params.autoZoom = autoZoom;
        params.nodesetsToUse = nodeclasses;

        this.showPathsBetweenNodes(params);
    }

    @Override
    public int getEdgeColorStyle()
    {
        return edgeColorStyle;
    }

    /**
     * The canvas and the legend are both repainted, so the legend matches the new edge coloring.
     */
    public void setEdgeColorStyle(int edgeColorStyle)
    {
        this.edgeColorStyle = edgeColorStyle;
        repaint();
        repaintLegend();
    }

    /**
     * Takes the hide or show choice from the checked state of the menu item.
     */
    public void hideIsolatedEntitiesMenu()
    {
        hideIsolatedEntitiesMenu(frame.getMenuManager().hideIsolatedEntitiesMenu.isSelected());
    }

    public void hideIsolatedEntitiesMenu(boolean hide)
    {
        // Called before either branch changes visibility, so it sees the state from before the
        // change.
        VisualizerUndoMethods.pushVisibility(this, true);

        if (hide == true)
        {
            // determine which nodes to hide
            tgPanel.hideIsolatedNodes();
            oraController.addEventString("<Visualizer>Hiding isolate nodes");
        }
        else
        {
            // Reveal previous set
            tgPanel.showIsolates();
            oraController.addEventString("<Visualizer>Revealing isolate nodes");
        }
    }

    /*
     * Hides these nodes along with any edges that are attached to these nodes
     */

    public void hideTheseOrgNodesWithEdges(List<OrgNode> nodelist) {
        // The node rule must be added before the scan, because the scan reads node visibility from
        // the view model, and the listed nodes only read as hidden once this rule is in place.
        getViewModel().addRule(GenericRules.createByElementListRule(nodelist, false), ViewProperty.NODE_VISIBILITY);


        List<Edge> edgesToHide = new ArrayList<Edge>();
        // Every canvas edge with at least one end that is now hidden is collected. This includes
        // edges of nodes hidden by earlier rules, not only those in nodelist. A rule hiding all of
        // them is added in one step.
        Iterator edges = tgPanel.getAllEdges();
        while (edges.hasNext()) {
            TGEdge tgEdge = (TGEdge) edges.next();

            TGNode toTGNode = tgEdge.getTo();
            TGNode fromTGNode = tgEdge.getFrom();

            boolean isToVisible = this.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, toTGNode.getOrgNode());
            boolean isFromVisible = this.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, fromTGNode.getOrgNode());

            if (!isFromVisible || !isToVisible) {
                edgesToHide.add(tgEdge.getEdge());
            }
        }

        getViewModel().addRule(GenericRules.createByElementListRule(edgesToHide, false), ViewProperty.EDGE_VISIBILITY);
    }

    /**
     * Accepts directories so that the user can browse, plus names ending in ".xml" or ".dynetml".
     * Unlike the Wilma filter, the test is case-sensitive, so "net.XML" is not listed.
     */
    class xmlFileFilter extends FileFilter
    {

        @Override
        public String getDescription()
        {
            return "XML Files (*.xml, *.dynetml)";
        }

        @Override
        public boolean accept(File f)
        {
            if (f.isDirectory())
            {
                return true;
            }
            if (f.getName().endsWith(".xml"))
            {
                return true;
            }
            if (f.getName().endsWith(".dynetml"))
            {
                return true;
            }
            return false;
        }
    }
}
