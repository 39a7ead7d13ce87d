package edu.cmu.casos.visualizer;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.draft.views.viewmodel.rules.NodeColorRules;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.visualizer.dialogs.AttributeMeasureViewerDialog;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.layout.CircleGroupsLayout;
import edu.cmu.casos.visualizer.moviewizard.MovieWizard;
import edu.cmu.casos.visualizer.pluginrelated.PluginClassLoader;
import edu.cmu.casos.visualizer.pluginrelated.RunnableLayout;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.AbstractNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.LargeNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.MediumNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.MetaEdge;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import java.awt.Color;
import java.awt.Graphics;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Controller of the visualization. It handles the drawing, persistence and viewing
 * of the TGNodes in the touchgraph, with the VisualizerFrame as the UI.
 *
 * @see DrawableController
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener, UniversalLegendAdaptor {

    private MovieWizard wizard;

    /** is on if edge rigidity should be scaled */
    private boolean scaleLinkRigidity = false;

    // Set while this controller itself updates the ViewModel.
    private boolean ignoreViewModelUpdates = false;
    private List plugins;

    private TouchgraphCanvas tgPanel;

    // Visibility
    private int complexityThresh = 1000;

    /** Paints a node for the legend. */
    @Override
    public void paintNode(Graphics g, DrawableNode node, double x, double y) {

        OrgNode orgNode = node.getOrgNode();
        // A throwaway TGNode is built for each legend entry. It takes the colour and OrgNode of
        // the given node and is labelled with its container's name.
        TGNode tgNode = new TGNode(orgNode.getId(), orgNode.getContainer().toString(),
                orgNode.getContainer().getType(), this);

        tgNode.setColor(node.getColor());
        tgNode.setOrgNode(orgNode);

        tgNode.setNodeRenderingData(new AbstractNodeRenderer.LegendNodeRenderingData(tgNode));
        tgNode.setDrawX(x);
        tgNode.setNodeDrawingType(getNodeStyle());
        tgNode.setDrawY(y);

        String nodeLbl = tgNode.getOrgNode().getContainer().toString();

        tgNode.getRenderer().paint(g, 5, nodeLbl);
        // Renderers other than LargeNodeRenderer do not draw the label in paint, so it is drawn
        // separately here.
        if ( !(tgNode.getRenderer() instanceof LargeNodeRenderer ) ) {
            MediumNodeRenderer.paintLabel(g, (int) x, (int) y, tgNode.getNodeRenderingData(), tgNode.getRenderer().getFontColor(), 5, tgNode.getNodeRenderingData().lbl(), tgNode.getRenderer().getWidth(), this);
        }

    }

    // Sets up a movie wizard
    @Override
    public void recordMyMovie() {
        // Nothing is recorded while the panel is hidden.
        if (!tgPanel.isVisible())
            return; // Don't want to cause GUI to break.

        // One wizard is created lazily and reused, so each call toggles recording on the same
        // panel.
        if (wizard == null) {
            wizard = new MovieWizard(tgPanel);
        }

        if (!wizard.getIsRunning()) {
            wizard.startRecording(); // Start recording
        } else {
            wizard.stopRecording();
        }

    }

    // The universal legend adaptor for Visualizer makes use of 3 methods
    // given below: isGrayscale(), getFontColor() and getBackgroundColor().
    // The methods return the color interface of our image.
    @Override
    public boolean isGrayscale() {
        return getTgPanel().isGrayscale();

    }

    @Override
    public Color getFontColor() {
        return getTgPanel().getFontColor();

    }
    @Override
    public Color getBackgroundColor() {
        return getFrame().getTgPanel().getBackgroundColor();

    }
    // Analysis sub-menu
    public void showAlltoAllCliquesMenu() {
        Motifs.showAllToAllCliques(this);
    }

    public void showButterfliesMenu() {
        return;
    }

    public void showStarsMenu() {
        Motifs.showStars(this, 3);
    }

    public void showLongChainsMenu() {
        Motifs.showChains(this);
    }

    public void showCyclesMenu() {
        Motifs.showCycles(this);
    }

    public void showTriadsMenu() {
        Motifs.showTriads(this);
    }

    public void showDyadsMenu() {
        Motifs.showDyads(this);
    }

    public void showIsolatesMenu() {
        Motifs.showIsolates(this);
    }


    // Allows the creation of runnable layouts for plug-ins.
    public void loadPlugins() {

        File f = new File(VisualizerConstants.PLUGIN_LAYOUT_PATH);
        // The list is reset before the directory check, so a missing plugin directory leaves it
        // empty, not holding the old plugins.
        plugins = new ArrayList();

        ClassLoader cl = new PluginClassLoader(f);

        if (!f.exists() || !f.isDirectory())
            return;

        String cls[] = f.list();

        for (int i = 0; i < cls.length; i++) {
            try {
                if (cls[i].endsWith(".class")) {
                    // The class name is the file name up to its first dot, so "MyLayout.class"
                    // loads "MyLayout".
                    Class clss = cl.loadClass(cls[i].substring(0, cls[i].indexOf(".")));

                    String sc = clss.getSuperclass().getName();

                    // Only classes whose direct superclass name ends in "RunnableLayout" are used.
                    // newInstance needs a public no-argument constructor.
                    if (sc.endsWith("RunnableLayout")) {
                        RunnableLayout layout = (RunnableLayout) clss.newInstance();

                        plugins.add(layout);

                        JMenuItem nuWPlugin = new JMenuItem(layout.toString());
                        getFrame().getMenuManager().runnablePluginMenu.add(nuWPlugin);

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    public boolean isIgnoreViewModelUpdates() {
        return ignoreViewModelUpdates;
    }

    public void setIgnoreViewModelUpdates(boolean ignoreViewModelUpdates) {
        this.ignoreViewModelUpdates = ignoreViewModelUpdates;
    }

    // Reduces the view when too many nodes are viewable.
    public void reduceView() {
        // With more than complexityThresh (1000) viewable nodes, edges are hidden. At 1000 or
        // fewer they are painted again.
        int totalNodeCount = tgPanel.getViewableNodeCount();

        if (totalNodeCount > complexityThresh) {
            // Do nothing.
        }
        if (totalNodeCount > complexityThresh) {
            // Too many nodes? Get rid of the edges.
            removeEdgesFromView();
        } else {
            // Show the edges.
            tgPanel.setPaintEdges(true);
            this.repaint();
        }
    }

    private void removeNodesFromView() {
        // We simplify graphs by hiding isolates.
        tgPanel.hideIsolatedNodes();

        oraController.addEventString("<Visualizer>Hiding isolate nodes");
    }

    private void removeEdgesFromView() {
        // Hide all edges.
        this.setShowEdges(false);
    }

    public int getComplexityThresh() {
        return complexityThresh;
    }

    // Loads the colors from the nodes' properties and assigns them to the ViewModel
    public void loadNodeColorMenu() {
        viewData.getViewModel().addRule(NodeColorRules.createColorNodesByColorPropertyRule("Node Color"), ViewProperty.NODE_COLOR);

    }

    // Saves node sizes to properties in the NetFile
    public void saveNodeSizeMenu() {
        for (TGNode node : this.getAllDrawableNodeList()) {
            IProperty propNodeSize = node.getOrgNode().getProperty("Node Size");
            double nodeSize = node.getNodeSize();
            // The size is stored as decimal text, for example 12.0 becomes "12.0", which
            // loadNodeSizeMenu parses back.
            String size = "" + nodeSize;

            if (propNodeSize != null) {
                propNodeSize.setValue(size);
            } else {
                node.getOrgNode().addProperty("Node Size",
                        IPropertyIdentity.Type.NUMBER,
                        size);
            }
        }
    }

    // Loads node sizes from the properties in the NetFile
    public void loadNodeSizeMenu() {
        int size = 0;

        for (TGNode node : this.getAllDrawableNodeList()) {
            IProperty propNodeSize = node.getOrgNode().getProperty("Node Size");

            if (propNodeSize != null) {
                // Sizes are saved as decimal text, e.g. "12.0"
                size = (int) Double.parseDouble(propNodeSize.getValue());
                node.setNodeSize(size);
            }
        }
        this.repaint();
    }

    // Saves Node Colors to a property in the Netfile
    public void saveNodeColorMenu() {
        for (TGNode node : this.getAllDrawableNodeList()) {
            Color color = node.getColor();

            IProperty propNodeColor = node.getOrgNode().getProperty("Node Color");

            String red = Integer.toHexString(color.getRed());
            String green = Integer.toHexString(color.getGreen());
            String blue = Integer.toHexString(color.getBlue());

            if (red.length() < 2)
                red = "0" + red;

            // Each channel is padded to two hex digits so the string is always "#RRGGBB". For
            // example, the colour (10, 200, 5) gives "a", "c8" and "5", padded to "#0AC805".
            // Without the padding it would be "#ac85", which cannot be read back.
            if (green.length() < 2)
                green = "0" + green;

            if (blue.length() < 2)
                blue = "0" + blue;

            String hex = "#" + red + green + blue;
            hex = hex.toUpperCase();

            // An existing "Node Color" property is overwritten in place; otherwise a new one is
            // added. This is the property that loadNodeColorMenu builds its colour rule from.
            if (propNodeColor != null) {
                propNodeColor.setValue(hex);
            } else {
                node.getOrgNode().addProperty("Node Color",
                        IPropertyIdentity.Type.CATEGORY_TEXT,
                        hex);
            }
        }
    }

    // Toggles the link finder dialog
    public void linkSelectorMenu() {
        getFrame().getLinkFinderDialog().toggle();
    }

    /**
     * Creates a MetaMatrix object of the current matrix from the current
     * TouchGraph. This is in a static context so that other functions
     * that need to create a matrix out of a touch graph panel can use
     * this instead of copying code over. This function takes into account
     * FILTERING and other techniques from the visualizer
     *
     * @param vc The visualizer controller
     * @return A MetaMatrix containing the filtering results of the current
     *          touchgraph panel.
     */
    public static MetaMatrix createTrueVisibleMetaMatrix(VisualizerController vc) {
        return createTrueVisibileMetaMatrix(vc.getCurrentMetaMatrix(), vc.getVisibleOrgNodeList(), vc.getVisibleEdgeList());

    }
    /**
     * Creates a MetaMatrix object of the given MetaMatrix that only contains ONLY
     * the visible elements of the current TouchGraph panel.
     *
     * @param mMatrix The original MetaMatrix that the TouchGraph View was based off of
     * @param visibleOrgNodes A list of the visible OrgNodes
     * @param visibleEdges A list of the visible Edges
     * @return A MetaMatrix based on "mMatrix" that only includes nodes+edges from the
     *         visible node/edge lists
     */
    public static MetaMatrix createTrueVisibileMetaMatrix(MetaMatrix mMatrix, List<OrgNode> visibleOrgNodes, List<Edge> visibleEdges) {
        // The new matrix keeps the original id. Nodes are added first so the edge loop can find
        // their nodesets by id. Each node is copied by id and title only.
        MetaMatrix newMatrix = new MetaMatrix(mMatrix.getId());

        for (OrgNode node : visibleOrgNodes) {
            Nodeset nset = newMatrix.getOrCreateNodeset(node.getContainer().getId(), node.getContainer().getType());
            nset.getOrCreateNode(node.getId(), node.getTitle());
        }

        for (Edge edge : visibleEdges) {
            Nodeset source = newMatrix.getNodeset(edge.getContainer().getSourceNodeset().getId());
            Nodeset target = newMatrix.getNodeset(edge.getContainer().getTargetNodeset().getId());
            // Networks are created on demand, keyed by the original network's id, between the
            // rebuilt nodesets.
            newMatrix.getOrCreateNetwork(edge.getContainer().getId(), source, target)
                    .createEdge(edge.getSourceId(), edge.getTargetId(), edge.getValue());
        }

        return newMatrix;
    }





    // Returns true or false for the scaling of line rigidity
    public boolean getscaleLinkRigidity() {
        return scaleLinkRigidity;
    }

    // Scales the edge rigidity according to the menu selection
    public void showEdgeRigidityMenu() {
        // The flag follows the menu item. Jiggling the layout lets it settle again under the new
        // rigidity setting.
        scaleLinkRigidity = frame.getMenuManager().showEdgeRigidityMenu.isSelected();

        this.jiggle();
        this.repaint();
    }

    // Open Attribute Viewer
    public void attributeMeasureViewerMenu() {
        AttributeMeasureViewerDialog amvd = new AttributeMeasureViewerDialog(frame, this);
        amvd.populate(this.getCurrentMetaMatrix());

        amvd.setVisible(true);
    }

    // Creates layout for Circle Groups
    public void circleGroupsLayoutMenu() {
        new CircleGroupsLayout(this).runIn2D();
    }

    @Override
    public void refreshNodeMap(Iterable<OrgNode> clearedNodes, MetaMatrix matrix) {

        // clear all current mappings.
        for (OrgNode clearNode : clearedNodes) {
            // Mappings of cleared nodes are dropped first. Every TGNode is then rebound to its
            // matching node in the new matrix and mapped again under that node.
            orgNodeMap.remove(clearNode);
        }

        // Now add
        for (TGNode tgNode : getAllNodesAsList()) {
            OrgNode tgOrgNode = matrix.getMatchingNode(tgNode.getOrgNode());
            tgNode.setOrgNode(tgOrgNode);
            orgNodeMap.put(tgOrgNode, tgNode);
        }
    }
    // Meta-node menu

    public void expandAllMetaNodesMenu() {
        getFrame().getMetaNodeManager().expandAllMetaNodes();
    }
    // Creates meta-nodes by nodeclass

    public void createMetaNodesByNodeclassMenu() {
        // Existing meta-nodes are expanded before grouping by nodeset, so no node is still inside
        // an old meta-node.
        expandAllMetaNodesMenu();
        getFrame().getMetaNodeManager().createMetaNodeByNodeset();
    }

    // Colors nodes according to which meta-node they are associated with
    // Colors that are shared indicate that node belongs to multiple meta-nodes
    public void colorNodesByMetaNodesMenu() {
        Collection<MetaNode> metaNodes = getFrame().getMetaNodeManager().getMetaNodes();
        // There is one evenly spread colour per meta-node, indexed by i in iteration order, so the
        // list is never shorter than the loop needs.
        List<Color> colors = ColorDistribution.distributedColorSpectrum(metaNodes.size());
        Map<OrgNode, Color> nodeColorMap = new HashMap<OrgNode, Color>();
        Color color;
        int i = 0;

        // Gather the colors for each node from the meta-node
        for(MetaNode metaNode : metaNodes){
            color = colors.get(i);
            for(TGNode node : metaNode.getComponentNodesCollection()){
                OrgNode oNode = node.getOrgNode();
                // A node that turns up a second time, whether in another meta-node or again in the
                // same one, is mapped to black. Shared colours therefore show as black, not as
                // either meta-node's colour.
                if (nodeColorMap.get(oNode) == null) {
                    nodeColorMap.put(oNode, color);
                }else{
                    nodeColorMap.put(oNode, Color.black);
                }
            }
            // Do the last assignment of the meta-nodes color
            i++;
            // The meta-node itself gets its own colour. Because this comes after its components,
            // it overrides any earlier mapping of that node.
            nodeColorMap.put(metaNode.getOrgNode(), color);
        }

        this.getViewModel().addRule(GenericRules.createByMap(nodeColorMap), ViewProperty.NODE_COLOR);
    }

    /**
     * This functions creates a set of meta-nodes based on a pre-defined Nodeset
     * It first expands all existing meta-nodes.
     */
    public void createMetaNodesByNodeAssociationMenu() {
        MetaMatrix mMatrix = this.getCurrentMetaMatrix();
        Object nodesetArray[] = mMatrix.getNodesets().toArray();

        if (nodesetArray.length == 0) {
            JOptionPane.showMessageDialog(this.getFrame(), "No nodesets detected.  To use this feature, data must contain at least two nodesets.", "No Nodeset Alert", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Object selectedValue = nodesetArray[0];
        StringBuilder sb = new StringBuilder();
        sb.append("<HTML>");
        sb.append("Please select a nodeset to act as the host nodeset. This tool will take every node <br>");
        sb.append("from that nodeset, and turn it into a Meta-Node.  The meta-node will also contain<br>");
        sb.append("any node of a different class associated with that node.<BR><BR>");
        sb.append("For example: using locations as a host nodeset will result in a number of location<br>");
        sb.append("meta-nodes and the nodes inside those locations.");
        sb.append("</html>");

        // The options array holds only nodesets, so a non-null return can be cast to Nodeset. The
        // first nodeset is preselected.
        selectedValue = JOptionPane.showInputDialog(this.getFrame(), sb.toString(), "Select Host Nodeset", JOptionPane.INFORMATION_MESSAGE, null, nodesetArray, selectedValue);

        // JOptionPane returns null if user clicks cancel on dialog
        if(selectedValue != null){
            Map<String, List<OrgNode>> nodeMap = new HashMap<String, List<OrgNode>>();

            Nodeset selectedNodeset = (Nodeset) selectedValue;
            // Every node starts out as unassociated. Host nodes and their neighbours are removed
            // as they are grouped, and whatever is left forms the "Non-Associated" group.
            List<OrgNode> unassociatedNodes = IteratorUtils.toList(mMatrix.getAllNodes());
            for(OrgNode node : selectedNodeset.getNodes()){
                List<OrgNode> incidNodes = new ArrayList<OrgNode>();
                for (Edge edge : node.getIncidentEdges()){
                    // Every node across an incident edge joins this host's group, so one neighbour
                    // can sit in several groups.
                    OrgNode alterNode = edge.getAlter(node);
                    incidNodes.add(alterNode);
                    unassociatedNodes.remove(alterNode);
                }

                incidNodes.add(node);
                unassociatedNodes.remove(node);
                // Groups are keyed by title. Two hosts with the same title keep only the later
                // group, and a host titled "Non-Associated" is replaced.
                nodeMap.put(node.getTitle(), incidNodes);
            }
            nodeMap.put("Non-Associated", unassociatedNodes);

            // Existing meta-nodes are expanded first so the new ones are built from plain nodes.
            getFrame().getMetaNodeManager().expandAllMetaNodes();
            getFrame().getMetaNodeManager().createMetaNodesByValuesMap(nodeMap);
        }
    }


    // Selects proportional edges for meta-nodes.
    public void metaNodesProportionalEdgesMenu(){
        // Exactly one edge mode is left selected, and the menu items and the meta-node manager are
        // kept in step.
        frame.getMenuManager().metaNodesProportionalEdgesMenu.setSelected(true);
        frame.getMenuManager().metaNodesAbsoluteEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesBlockModelEdgesMenu.setSelected(false);
        getFrame().getMetaNodeManager().setProportionalEdges(true);
        getFrame().getMetaNodeManager().setBlockModelEdges(false);
        getFrame().getMetaNodeManager().setAbsoluteEdges(false);

    }
    // Selects absolute edges for meta-nodes.
    public void metaNodesAbsoluteEdgesMenu(){
        frame.getMenuManager().metaNodesProportionalEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesAbsoluteEdgesMenu.setSelected(true);
        frame.getMenuManager().metaNodesBlockModelEdgesMenu.setSelected(false);
        getFrame().getMetaNodeManager().setProportionalEdges(false);
        getFrame().getMetaNodeManager().setBlockModelEdges(false);
        getFrame().getMetaNodeManager().setAbsoluteEdges(true);
    }
    // Selects block model edges for meta-nodes.
    public void metaNodesBlockModelEdgesMenu(){
        frame.getMenuManager().metaNodesProportionalEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesAbsoluteEdgesMenu.setSelected(false);
        frame.getMenuManager().metaNodesBlockModelEdgesMenu.setSelected(true);
        getFrame().getMetaNodeManager().setProportionalEdges(false);
        getFrame().getMetaNodeManager().setBlockModelEdges(true);
        getFrame().getMetaNodeManager().setAbsoluteEdges(false);
    }

    // Meta node is shown as a single node and its component nodes are hidden
    public void metaNodeHideComponentNodesMenu(){
        // The menu state changes even when there are no meta-nodes, because the check comes after
        // it.
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(true);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(false);


        List<OrgNode> retainList = new ArrayList<OrgNode>();

        // There are no metanodes, so don't bother updating the map.
        if(frame.getMetaNodeManager().getMetaNodes().size() == 0)
            return;

        // collect the component nodes of the meta nodes, so they can be hidden
        for(MetaNode n : frame.getMetaNodeManager().getMetaNodes()){
            for(TGNode cn : n.getComponentNodesCollection()){
                retainList.add(cn.getOrgNode());
            }
            // use the default node drawing
            n.setDrawingStyle(MetaNode.DrawStyle.Default);
        }
        List lst = new ArrayList<Edge>();
        Iterator<TGEdge> it = this.getTgPanel().getAllEdges();
        TGEdge edge;
        while(it.hasNext()){
            edge = it.next();

            if(edge instanceof MetaEdge){
               lst.add(edge.getAsEdge());
            }
        }

        // With false, the listed component nodes are the ones hidden, and the meta-nodes stay
        // visible.
        this.getViewModel().addRule(GenericRules.createByElementListRule(retainList, false), ViewProperty.NODE_VISIBILITY);
    }

    // Shows the component nodes together with their meta-nodes.
    public void metaNodeShowComponentNodesMenu(){
        // Show the internal nodes.
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(true);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(false);

        if(frame.getMetaNodeManager().getMetaNodes().size() == 0)
            return;



        List<Edge> edgeAllowed = new ArrayList<Edge>();
        List<OrgNode> nodeAllowed = new ArrayList<OrgNode>();
        // add all nodes associated with the meta node, so they aren't hidden
        for(MetaNode n : frame.getMetaNodeManager().getMetaNodes()){
            // allow edges from meta node to component nodes to show
            for(TGNode cn : n.getComponentNodesCollection()){
                // A weight-1 edge from each component node to its meta-node is shown, and it is
                // also put on the allowed list so the hide-all rule does not hide it.
                TGEdge mnedge = new TGEdge(cn, n, 1.0F, 1.0F, this);
                edgeAllowed.add(mnedge.getEdge());
                nodeAllowed.add(cn.getOrgNode());
                showEdge(mnedge);
            }

            // allow the meta node to show.
            nodeAllowed.add(n.getOrgNode());

            // use the default node drawing
            n.setDrawingStyle(MetaNode.DrawStyle.Default);
        }

        // In this mode the meta-edges themselves stay visible.
        for(MetaEdge e : frame.getMetaNodeManager().getMetaEdges()){
           edgeAllowed.add(e.getEdge());
        }



        // Stop view model updates on hiding everything.
        // This is to prevent us from refreshing too much, and also in case
        // any other events happen to cause the view to refresh. (We don't
        // want something to step in the middle and accidentally show more
        // than this function intends.
        this.ignoreViewModelUpdates = true;

        this.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false), ViewProperty.NODE_VISIBILITY);

        this.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false), ViewProperty.EDGE_VISIBILITY);



        this.ignoreViewModelUpdates = false;

        this.getViewModel().addRule(GenericRules.createByElementListRule(nodeAllowed, true), ViewProperty.NODE_VISIBILITY);


        this.getViewModel().addRule(GenericRules.createByElementListRule(edgeAllowed, true), ViewProperty.EDGE_VISIBILITY);

    }

    // Shows the component nodes with each meta-node drawn as a box.
    public void metaNodeShowComponentNodesWithBoxMenu(){
        // Show the internal nodes with a box drawing
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(true);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(false);

        if(frame.getMetaNodeManager().getMetaNodes().size() == 0)
            return;

        List<OrgNode> nodeAllowed = new ArrayList<OrgNode>();
        // add all nodes associated with the meta node, so they aren't hidden
        for(MetaNode n : frame.getMetaNodeManager().getMetaNodes()){
            // allow edges from meta node to component nodes to show
            for(TGNode cn : n.getComponentNodesCollection()){
                TGEdge mnedge = new TGEdge(cn, n, 1.0F, 1.0F, this);
                nodeAllowed.add(cn.getOrgNode());
                showEdge(mnedge);
            }

            // show the node
            nodeAllowed.add(n.getOrgNode());
            n.setDrawingStyle(MetaNode.DrawStyle.Box);
        }

        List<Edge> edgeAllowed = new ArrayList<Edge>();
        Iterator<TGEdge> it = this.getTgPanel().getAllEdges();
        TGEdge edge;
        while(it.hasNext()){
            edge = it.next();

            if(edge instanceof MetaEdge){
               // In box mode the edges contained in each meta-edge are allowed, not the meta-edge
               // itself.
               for(TGEdge cledge : ((MetaEdge)edge).getContainedEdges()){
                   edgeAllowed.add(cledge.getEdge());
               }
            }
        }

        // Stop view model updates on hiding everything.
        // This is to prevent us from refreshing too much, and also in case
        // any other events happen to cause the view to refresh. (We don't
        // want something to step in the middle and accidentally show more
        // than this function intends.
        this.ignoreViewModelUpdates = true;

        this.getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false), ViewProperty.NODE_VISIBILITY);

        this.getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false), ViewProperty.EDGE_VISIBILITY);



        this.ignoreViewModelUpdates = false;

        this.getViewModel().addRule(GenericRules.createByElementListRule(nodeAllowed, true), ViewProperty.NODE_VISIBILITY);


        this.getViewModel().addRule(GenericRules.createByElementListRule(edgeAllowed, true), ViewProperty.EDGE_VISIBILITY);

    }

    // Re-applies the selected meta-node appearance.
    public void applyMetaNodeAppearance(){
        if(frame.getMenuManager().metaNodeHideComponentNodesMenu.isSelected())
            metaNodeHideComponentNodesMenu();
        // Each handler deselects the other appearance items. After the first selected handler
        // runs, the later checks are false, so only one appearance is applied.
        if(frame.getMenuManager().metaNodeShowComponentNodesMenu.isSelected())
            metaNodeShowComponentNodesMenu();
        if(frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.isSelected())
            metaNodeShowComponentNodesWithBoxMenu();
        if(frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.isSelected())
            metaNodeShowComponentNodesWithPolygonMenu();

    }
}
