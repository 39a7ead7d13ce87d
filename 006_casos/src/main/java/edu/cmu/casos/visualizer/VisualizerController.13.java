package edu.cmu.casos.visualizer;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeVisibilityRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.layout.ComponentLayout;
import edu.cmu.casos.visualizer.layout.HivePlotLayout;
import edu.cmu.casos.visualizer.layout.MultiLevelLayout;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorManager;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorPanel;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.MetaEdge;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import gnu.trove.set.hash.THashSet;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.filechooser.FileFilter;

public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener, UniversalLegendAdaptor
{
    /*********************** Enums and nested classes ***************************************/
    public enum Layout {Default, DefaultForLarge};

    public enum LabelStyle {Default, Center,  Top, Bottom, Right, Left};

    private boolean scaleLinkRigidity = false;

    private boolean ignoreViewModelUpdates = false;
    private boolean ignoreAllViewModelUpdates = false;
    /*********************** Member Vars                  ***************************************/


    private TouchgraphCanvas tgPanel;

    private boolean showEdgeWeights;
    boolean disableRepaint  = false;

    /**
     * Pairs a meta matrix with an OrgNode-to-OrgNode map.
     */
    public static class MetaMatrixBundle
    {
        public MetaMatrix matrix;
        public Map<OrgNode,OrgNode> nodeMap;
    }

    class xmlFileFilter extends FileFilter
    {

        /* (non-Javadoc)
           * @see javax.swing.filechooser.FileFilter#getDescription()
           */
        @Override
        public String getDescription()
        {
            return "XML Files (*.xml, *.dynetml)";
        }

        /* (non-Javadoc)
           * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
           */
        @Override
        public boolean accept(File f)
        {
            // Directories are accepted so the chooser can move through folders. The suffix test is
            // case-sensitive, so ".XML" does not match.
            if (f.isDirectory())
                return true;
            else if (f.getName().endsWith(".xml"))
                return true;
            else if (f.getName().endsWith(".dynetml"))
                return true;
            else
                return false;
        }
    };
    /**
     * Holds the path-finding inputs. option defaults to None, and optionNode stays null unless an
     * option is set.
     */
    public static class PathFinderParameters
    {
        public enum Option {None, Include, Exclude, Avoid};

        public OrgNode startNode;
        public OrgNode endNode;
        public float tolerance;
        public boolean filterEdges;
        public boolean autoZoom;
        public boolean useLinkDirection;
        public boolean useLinkWeights;
        public boolean invertLinkWeights;
        public boolean useOnlyVisible;
        public List<Nodeset> nodesetsToUse;
        public boolean transformNegativeWeights = false;
        public Option option = Option.None;
        public OrgNode optionNode = null;
    }

    public void metaNodeShowComponentNodesWithPolygonMenu()
    {
        frame.getMenuManager().metaNodeHideComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithBoxMenu.setSelected(false);
        frame.getMenuManager().metaNodeShowComponentNodesWithPolygonMenu.setSelected(true);

        // The menu check marks are updated even when there are no meta nodes. Only the rule
        // changes are skipped.
        if (frame.getMetaNodeManager().getMetaNodes().size() == 0) return;

        List<OrgNode> orgNodesToMakeVisible = new ArrayList<OrgNode>();
        for (MetaNode metaNode : frame.getMetaNodeManager().getMetaNodes())
        {
            for (TGNode tgNode : metaNode.getComponentNodesCollection())
            {

                // Each component node gets a new edge to its meta node, made with the values 1 and
                // 1.
                TGEdge metaEdge = new TGEdge(tgNode, metaNode, 1, 1, this);
                orgNodesToMakeVisible.add(tgNode.getOrgNode());

                showEdge ( metaEdge);

            }
            orgNodesToMakeVisible.add(metaNode.getOrgNode());
            metaNode.setDrawingStyle(MetaNode.DrawStyle.Polygon);
        }

        List<Edge> edgesToMakeVisible = new ArrayList<Edge>();
        // Gathers the underlying edges carried by every meta edge on the canvas, so they stay
        // visible after the hide-all rule.
        Iterator iter = getTgPanel().getAllEdges();
        while(iter.hasNext())
        {
            TGEdge edge = (TGEdge)iter.next();
            if (edge instanceof MetaEdge)
            {
                MetaEdge mEdge = (MetaEdge)edge;
                for (TGEdge containedEdge : mEdge.getContainedEdges())
                    edgesToMakeVisible.add(containedEdge.getEdge());
            }
        }

        // Order matters here: the two hide-all rules are added while ignoreViewModelUpdates is
        // set, and the flag is cleared before the two by-list rules. Only those last additions are
        // made with the flag false.
        ignoreViewModelUpdates = true;
        getViewModel().addRule(GenericRules.createApplyToAllNodesRule(false),  ViewProperty.NODE_VISIBILITY);
        getViewModel().addRule(GenericRules.createApplyToAllEdgesRule(false),  ViewProperty.EDGE_VISIBILITY);
        ignoreViewModelUpdates = false;
        getViewModel().addRule(GenericRules.createByElementListRule(orgNodesToMakeVisible,  true), ViewProperty.NODE_VISIBILITY);
        getViewModel().addRule(GenericRules.createByElementListRule(edgesToMakeVisible,  true), ViewProperty.EDGE_VISIBILITY);



    }

    public void pinMetaNodesMenu()
    {
        for (MetaNode metaNode : frame.getMetaNodeManager().getMetaNodes())
            metaNode.setPinned(true);

    }


    public void hivePlotLayoutMenu()
    {
        HivePlotLayout layout = new HivePlotLayout(this);
        layout.layoutNodes();
    }

    public void metaNodeBoxAppearanceMenu()
    {
        List<TGEdge> edgesToDelete=new ArrayList<TGEdge>();
        Iterator allEdges=tgPanel.getAllEdges();
        while(allEdges.hasNext())
        {
            Object obj=allEdges.next();
            if(obj instanceof MetaEdge)
            {
                MetaEdge meta=(MetaEdge)obj;

                // A meta edge whose ends are the same meta node gets contained-edge rigidity 100.
                // One between two different meta nodes gets 1, the same value
                // resetLinkRigidityMenu restores.
                if(meta.to==meta.from)
                {
                    for(TGEdge ce:meta.getContainedEdges())
                        ce.setRigidity(100);
                }
                else
                {
                    for(TGEdge ce:meta.getContainedEdges())
                        ce.setRigidity(1);
                }
            }
        }
        // Rigidities are changed first, then the canvas is jiggled and repainted.
        tgPanel.jiggle();
        tgPanel.repaint();
    }

    public void resetLinkRigidityMenu()
    {
        // Clears the scaling flag and sets every canvas edge, hidden or not, back to rigidity 1.
        scaleLinkRigidity = false;

        Iterator iter = tgPanel.getAllEdges();
        while(iter.hasNext())
        {
            TGEdge edge = (TGEdge)iter.next();
            edge.setRigidity(1.f);
        }

    }



    @Override
    public void scaleLinkWeightsByAttribute(String attribute, Map<Edge, Float> edgeWeightMap)
    {
        // Each edge's display weight is looked up by its underlying Edge. Weights are turned on
        // for drawing afterwards.
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        while(iter.hasNext())
        {
            TGEdge edge = (TGEdge)iter.next();
            edge.setDisplay_weight(edgeWeightMap.get(edge.getEdge()));
        }
        showEdgeWeights = true;
        tgPanel.repaint();
    }

    @Override
    public void dashLinkWeightsByAttribute(String attribute, Map<Edge,Float[]> dashScaleMap  )
    {
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            edge.setDash(dashScaleMap.get(edge.getEdge()));
            // Every edge is marked dotted, whatever the map holds for it.
            edge.setDotted(true);
        }
        tgPanel.repaint();

    }
    @Override
    public void transparentLinkWeightsByAttribute(String attribute, Map<Edge, Integer> attributeAlphaTransparent)
    {
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            edge.setTransparency(attributeAlphaTransparent.get(edge.getEdge()));
        }
        tgPanel.repaint();
    }

    public boolean isIgnoreAllViewModelUpdates()
    {
        return ignoreAllViewModelUpdates;
    }

    public void setIgnoreAllViewModelUpdates(boolean ignoreAllViewModelUpdates)
    {
        this.ignoreAllViewModelUpdates = ignoreAllViewModelUpdates;
    }

    @Override
    public void startupUniversalLegend()
    {
        UniversalLegend legend = UniversalLegend.getUniversalLegend(this);

        // A view is opened when there is none or it is not visible. A visible view that is not
        // showing is replaced too. Both use a 300x400 floating view.
        if ((legend.getView() == null)||(!(legend.getView().isVisible())))
        {
            Container panel = legend.getPanel();
            legend.setView(frame.addFloatingView("Universal Legend", panel, 300, 400));
        }
        else
        {

            if(!legend.getView().isShowing()) {
                Container panel = legend.getPanel();
                legend.setView(frame.addFloatingView("Universal Legend",  panel,300, 400));
            }
        }
    }

    public void universalLegendMenu() {
        startupUniversalLegend();
    }


    public void defaultEdgeWidthMenu()
    {
        // This is a static field, so the change applies to every renderer, not just this
        // controller's.
        EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        showEdgeWeights = false;
        this.scaleEdges();
    }


    public void labelsAsIsMenu()
    {
        // The notation is static and shared by all visualizers. This only repaints this one.
        VisualizerConstants.notation = VisualizerConstants.LabelNotation.None;
        this.repaint();
    }

    public void labelsScientificMenu()
    {
        VisualizerConstants.notation = VisualizerConstants.LabelNotation.Scientific;
        this.repaint();
    }

    @Override
    public void setTime( Date time)
    {

        // The listener is detached from the old dynamic meta matrix before switching and
        // re-attached only after setCurrentMetaMatrix. This keeps it off while the canvas is being
        // rebuilt.
        if( getCurrentMetaMatrix().getDynamicMetaMatrix()!=null)
            getCurrentMetaMatrix().getDynamicMetaMatrix().removeListener(eventListener);
        MetaMatrix dynamicMetaMatrix = dynamicMetaNetwork.getOrCreateMetaMatrix(time);
        dynamicMetaMatrix.setDynamicMetaMatrix(dynamicMetaNetwork);
        turnOffLegendReload = true;

        ArrayList<OrgNode> oldNodeList = getTotalOrgNodeList();




        // Nodes still left in removedNodes afterwards no longer exist at this time
        List<OrgNode> addedNodes = new ArrayList<OrgNode>();
        // Diff by removal. removedNodes starts as every old node, and each node present at the new
        // time is struck out. Whatever remains has gone, and whatever could not be struck out is
        // new. Example: old {A,B,C}, new {B,C,D} gives removed {A} and added {D}.
        Set<OrgNode> removedNodes = new THashSet<OrgNode>(oldNodeList);

        for ( OrgNode node : dynamicMetaMatrix.getAllNodes())
            if ( removedNodes.remove( node) == false)
                addedNodes.add( node);

        List<Edge> addedEdges = new ArrayList<Edge>();
        // Edges are diffed against the visible edge list, not all edges. An edge that exists at
        // both times but is currently hidden ends up in addedEdges.
        Set<Edge> removedEdges = new THashSet<Edge>( getVisibleEdgeList());
        for ( Edge edge : dynamicMetaMatrix.getAllEdges() )
            if ( removedEdges.remove( edge) == false)
                addedEdges.add( edge);



        // Repaints stay suppressed for the whole batch of removals and additions. The flag is
        // cleared just before the single repaintThorough.
        disableRepaint = true;

        for ( OrgNode node : removedNodes)
            removeOrgNode( node);

        // The node map is refreshed after old nodes are removed and before new ones are added.
        refreshNodeMap(oldNodeList, dynamicMetaMatrix);

        int centerXpos = this.frame.getTgPanel().getWidth()/2;
        int centerYpos = this.frame.getTgPanel().getHeight()/2;
        Point center = new Point(centerXpos, centerYpos);

        // New nodes are placed around the panel centre, converted from draw to layout coordinates.
        this.addNodesInternal(this.frame.getTgPanel().getPosFromDraw(center), addedNodes);

        // A NODE_COLOR change is raised by hand after the added nodes exist, so node colour is
        // worked out again with them present.
        this.viewModelChanged(new ViewModelChangeEvent<>(viewData.getViewModel(), ViewProperty.NODE_COLOR));


        // Edges are added only after their nodes. Removed edges are dropped after that.
        this.addEdgeList(addedEdges);

        removeEdgeList(removedEdges);

        setCurrentMetaMatrix(dynamicMetaMatrix);

        disableRepaint = false;

        {
            repaintThorough();




            // Re-attach to whichever matrix is now current, which is the one created for this
            // time.
            if( getCurrentMetaMatrix().getDynamicMetaMatrix()!=null)
                getCurrentMetaMatrix().getDynamicMetaMatrix().addListener(eventListener);
        }


    }

    public void labelsDecimalMenu()
    {
        String message = "<html>How many decimal places would you like to show?";
        String message2 = "<html><br>";
        // The default is 4 places, with a range of 1 to 100 in steps of 1.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(4, 1, 100, 1);

        JSpinner spinner = new JSpinner(spinnerModel);

        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        p.add(new JLabel("Number of Decimal Places: "), BorderLayout.WEST);
        p.add(spinner, BorderLayout.CENTER);

        Object[] obj = {message, message2, p};

        Object[] options = {"Ok", "Cancel"};
        JOptionPane pane = new JOptionPane();
        pane.setMessage(obj);
        pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setOptions(options);
        pane.setInitialSelectionValue(options[0]);
        pane.createDialog(frame, "Decimal Place Query").setVisible(true);
        Object response = pane.getValue();

        // Cancelling or closing resets edge scaling to None and leaves the label notation as it
        // was.
        if (response == null || response.equals("Cancel"))
        {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
            this.scaleEdges();
            return;
        }


        int decimalPlaces = (Integer)spinner.getValue();
        VisualizerConstants.notation = VisualizerConstants.LabelNotation.Decimal;

        // Builds a pattern with one trailing zero per place. Example: 3 places gives "####0.000",
        // so 1.5 shows as "1.500".
        String decimalPattern = "####0.";
        for (int i = 0; i < decimalPlaces; i++)
        {
            decimalPattern = decimalPattern.concat("0");
        }

        VisualizerConstants.decimalFormat = new DecimalFormat(decimalPattern);
        this.repaint();
    }

    public void componentLayoutMenu()
    {
        ComponentLayout comp = new ComponentLayout();
        comp.runLayout(this);
    }

    /**
     * Call to launch a copy of a visualizer workspace into a tile window.
     */
    public void newVisualizerTileMenu()
    {
        String windowTitle = JOptionPane
                .showInputDialog("Please input a name for this tile");
        // Null means the input was cancelled. An empty name still makes a tile.
        if (windowTitle == null)
            return;

        MirrorPanel mirror = new MirrorPanel(tgPanel, windowTitle);
        // The mirror is registered before its view is created. The tile opens at the canvas's
        // current size.
        MirrorManager.registerMirrorPanel(this, mirror);
        // Add as a new tile
        mirror.setView(frame.addFloatingView(windowTitle, mirror, tgPanel.getWidth(), tgPanel.getHeight()));
    }

    /**
     * Invokable menu item that flips nodes horizontally (screen width / 2)
     */
    public void nodeFlipHorizontalMenu()
    {
        // Reflects around the vertical centre line. Example: width 800 gives centerX 400, so x=100
        // becomes 700 and x=500 becomes 300.
        final int centerX = tgPanel.getWidth()/2;
        TGForEachNode forEachNode = new TGForEachNode(){
            @Override
            public void forEachNode (TGNode n)
            {
                // Use the center axis defined above
                int tmpX = (int) Math.abs(n.getDrawX() - centerX);

                // If it's to the left of center, convert it to the right side
                if (n.getDrawX() < centerX)
                {
                    n.setDrawX(centerX + tmpX);
                }
                else
                {
                    n.setDrawX(centerX - tmpX);
                }

                // Keeps the node's layout position in step with the new draw position.
                getTgPanel().updatePosFromDraw(n);
            }
        };

        // Only visible nodes are flipped, and hidden nodes keep their positions.
        getTgPanel().getVisibleNodes().forAllNodes(forEachNode);
        getTgPanel().repaint();
    }


    /**
     * Invokable menu item that flips nodes vertically on the screen
     * (reflects around center - center is height/2)
     */
    public void nodeFlipVerticalMenu()
    {
        // Same reflection about height/2. Example: height 600, y=100 becomes 500.
        final int centerY = tgPanel.getHeight()/2;
        TGForEachNode forEachNode = new TGForEachNode(){
            @Override
            public void forEachNode (TGNode n)
            {
                // Use the center axis defined above
                int tmpY = (int) Math.abs(n.getDrawY() - centerY);

                // If it's above of center, convert it to the bottom side
                if (n.getDrawY() < centerY)
                {
                    n.setDrawY(centerY + tmpY);
                }
                else
                {
                    n.setDrawY(centerY - tmpY);
                }

                getTgPanel().updatePosFromDraw(n);
            }
        };

        getTgPanel().getVisibleNodes().forAllNodes(forEachNode);
        getTgPanel().repaint();
    }



    /**
     * Rotates layout # of degrees.
     */
    public void nodeRotateMenu()
    {
        // Menu component items
        Object[] options = new Object[]{"Cancel", "Continue"};
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        // The default is 45 degrees, with a range of 0 to 360 in steps of 0.1.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(45, 0.0, 360., .1);
        final JSpinner spinner = new JSpinner(spinnerModel);
        Box rotationBox = Box.createHorizontalBox();
        JLabel spinnerInfoLabel = new JLabel("Rotate ");
        rotationBox.add(spinnerInfoLabel);
        rotationBox.add(spinner);
        rotationBox.add(Box.createHorizontalStrut(5));
        rotationBox.add(new JLabel("degrees."));
        rotationBox.add(Box.createHorizontalGlue());

        JRadioButton directionRB = new JRadioButton("Clockwise");
            directionRB.setSelected(true);

        JRadioButton revDirectionRB = new JRadioButton("Counter-Clockwise");
        ButtonGroup directionGroup = new ButtonGroup();
        directionGroup.add(directionRB);
        directionGroup.add(revDirectionRB);
        Box directionBox = Box.createHorizontalBox();
        directionBox.add(directionRB);
        directionBox.add(Box.createHorizontalStrut(10));
        directionBox.add(revDirectionRB);

        // Add to panel
        panel.add(rotationBox, BorderLayout.NORTH);
        panel.add(directionBox, BorderLayout.CENTER);

        // Show the dialog and response
        Object[] obj = new Object[]{rotationBox, directionBox};
        JOptionPane pane = new JOptionPane();
        pane.setMessage(obj);
        pane.setMessageType(JOptionPane.PLAIN_MESSAGE);
        pane.setOptionType(JOptionPane.DEFAULT_OPTION);
        pane.setOptions(options);
        pane.setInitialSelectionValue(options[0]);
        pane.createDialog(
                getFrame(),
                "Visualizer Rotation").setVisible(true);
        Object response = pane.getValue();

        // pane.getValue() is null when the dialog is closed without pressing a button.
        if (response == null || response.toString().equalsIgnoreCase("cancel"))
        {
            return;
        }

        // Got value, this is multiplied by the direction factor
        double angle = ((Double)spinner.getValue()).doubleValue();
        // Clockwise is the negative direction, so the angle is negated. Example: 90 clockwise is
        // passed as -pi/2.
        if (directionRB.isSelected())
        {
            angle = 0 - angle;
        }

        // Degrees are converted to radians, and the toolbar applies the rotation.
        getFrame().getToolBar().addRotation( angle * Math.PI / 180.);
    }

    /**
     * Shows intersection networks in the comboBox.
     * Only networks sharing the first network's source and target nodesets are offered as the second network.
     */

    public void showNetworkIntersectionMenu() {
        List<Graph> graphs = getCurrentMetaMatrix().getGraphs();
        if (graphs.isEmpty()) {
            return;
        }

        String[] networks = new String[graphs.size()];

        for(int i = 0; i < graphs.size(); i++) {
            networks[i] = graphs.get(i).getId();
        }

        String message = "<html>The network intersection will show only the links present in both selected networks.";

        JComboBox cbGraph1 = new JComboBox();
        final JComboBox cbGraph2 = new JComboBox();

        for (int i = 0; i < networks.length; i++)
        {
            cbGraph1.addItem(networks[i]);
        }

        final List<Graph> finalGraphs = graphs;

        cbGraph2.addItem("<Please Select A Start Network>");
        // Refills the second list whenever the first selection changes, using the same matching as
        // below.
        cbGraph1.addItemListener(new ItemListener (){
            @Override
            public void itemStateChanged(ItemEvent e) {
                String firstNetwork = e.getItem().toString();
                Graph g1 = getCurrentMetaMatrix().getGraph(firstNetwork);
                Nodeset ns1 = g1.getSourceNodeset();
                Nodeset ns2 = g1.getTargetNodeset();

                List<Graph> filteredGraphs = new ArrayList<Graph>();
                for (Graph g : finalGraphs) {
                    // Nodesets are compared by reference, so only networks holding the same
                    // Nodeset objects qualify.
                    if (g.getSourceNodeset() == ns1 && g.getTargetNodeset() == ns2) {
                        filteredGraphs.add(g);
                    }
                }
                // The first network is always in its own filtered list, so it is removed here.
                filteredGraphs.remove(g1);
                cbGraph2.removeAllItems();
                for (Graph g : filteredGraphs) {
                    cbGraph2.addItem(g.getId());
                }

                // A placeholder is used when no other network shares both nodesets.
                if (cbGraph2.getItemCount() < 1) {
                    cbGraph2.addItem("<No Available Networks>");
                }
            }


        });
        // The listener only fires on a selection change. The combo box selects the first item
        // added, so the list is filled here once for graphs[0].
        String firstNetwork = cbGraph1.getSelectedItem().toString();


        Graph g1 = getCurrentMetaMatrix().getGraph(firstNetwork);
        Nodeset ns1 = g1.getSourceNodeset();
        Nodeset ns2 = g1.getTargetNodeset();

        List<Graph> filteredGraphs = new ArrayList<Graph>();
        for (Graph g : graphs) {
            if (g.getSourceNodeset() == ns1 && g.getTargetNodeset() == ns2) {
                filteredGraphs.add(g);
            }
        }

        filteredGraphs.remove(g1);
        cbGraph2.removeAllItems();
        for(Graph g: filteredGraphs) {
            cbGraph2.addItem(g.getId());
        }

        if (cbGraph2.getItemCount() < 1) {
            cbGraph2.addItem("<No Available Networks>");
        }
        Object[] objs = {message, cbGraph1, cbGraph2};

        int nReturn =  JOptionPane.showConfirmDialog(frame, objs, "Network Intersection", JOptionPane.OK_CANCEL_OPTION);

        if (nReturn == JOptionPane.CANCEL_OPTION) {
            return;
        } else {

            Graph g3 = getCurrentMetaMatrix().getGraph(cbGraph1.getSelectedItem().toString());
            Graph g4 = getCurrentMetaMatrix().getGraph(cbGraph2.getSelectedItem().toString());

            getViewModel().addRule(EdgeVisibilityRules.createNetworkIntersectRule(g3,g4), ViewProperty.EDGE_VISIBILITY);
        }
    }


    /**
     *  Symmetric difference is displays all edges present in the selected n1 network that are not present
     *  in ANY OTHER netowkr that shares the same nodesets as n1
     */

    public void showSymmetricDifferenceMenu() {

        List<Graph> graphs = getCurrentMetaMatrix().getGraphs();
        if (graphs.isEmpty()) {
            return;
        }

        String[] networks = new String[graphs.size()];

        for(int i = 0; i < graphs.size(); i++) {
            networks[i] = graphs.get(i).getId();
        }

        // Returns null when the dialog is cancelled or closed, and nothing is changed then.
        String g1 = (String) JOptionPane.showInputDialog(
                frame,
                "<html>The symmetric difference will display all links present in the selected network " +
                        "<br/>that also ARE NOT present in any network sharing" +
                        "its source and target nodeset. " +
                        "<br/>If no such networks exist, this will show all the network's links",
                "Symmetric Difference",
                JOptionPane.PLAIN_MESSAGE,
                null,
                networks,
                networks[0]);

        if (g1 != null) {
            Graph graph1 = getCurrentMetaMatrix().getGraph(g1);
            Nodeset ns1 = graph1.getSourceNodeset();
            Nodeset ns2 = graph1.getTargetNodeset();

            List<Graph> otherGraphs = new ArrayList<Graph>();
            for (Graph graph : graphs) {
                // Same reference match as the intersection menu. If only graph1 matches,
                // otherGraphs ends up empty, and the dialog text says all its links are then
                // shown.
                if (graph.getSourceNodeset() == ns1 && graph.getTargetNodeset() == ns2) {
                    otherGraphs.add(graph);
                }
            }
            otherGraphs.remove(graph1);

            getViewModel().addRule(EdgeVisibilityRules.createSymmetricDifferenceRule(graph1, otherGraphs), ViewProperty.EDGE_VISIBILITY);

        }

    }

    /**
     * Invokable menu item that removes currently hidden nodes from
     * the visualizer. They're hidden, not deleted from the meta-network.
     */
    public void removeHiddenNodesMenu()
    {
        String message = "<html>This will remove all hidden nodes" +
                "<br/>from the visualizer. They WILL NOT" +
                "<br/>be deleted from the meta-network";
        int mesgType = JOptionPane.INFORMATION_MESSAGE;
        // This dialog is informational only. Removal goes ahead however it is closed.
        JOptionPane.showMessageDialog(frame, message, "Add To Ora", mesgType);

        MetaMatrix orig = getCurrentMetaMatrix();
        final List<TGNode> hiddenNodes = new ArrayList<>();
        // Hidden nodes are taken from the current meta matrix's nodes, read from the view model.
        for (OrgNode node : orig.getAllNodes())
        {
            final Boolean visibility = this.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, node);
            final TGNode tgNode = this.getTGNode(node);
            if (!visibility)
            {
                hiddenNodes.add(tgNode);
            }
        }

        // Component nodes of meta nodes are kept
        for (MetaNode metaNode : tgPanel.metaNodeManager.getMetaNodes())
        {
            for (TGNode cNode : metaNode.getComponentNodesCollection())
            {
                // Component nodes of meta nodes are kept on the canvas even when hidden.
                hiddenNodes.remove(cNode);
            }
        }

        // delete the hidden nodes from the canvas
        for (TGNode node : hiddenNodes)
            tgPanel.deleteNode(node);
    }

    public void runMultiLevelLayoutMenu() {
        MultiLevelLayout.runLayout(this);
    }

}
