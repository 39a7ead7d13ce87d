/*
 * Connects the shared view model and a dynamic meta-network to a 3D graph held in a GraphControl
 * root cluster, pairing each 3D node with an OrgNode and each 3D edge with an Edge. The
 * constructor subscribes to view-model property changes and pushes the current node and edge
 * colours once. After that, viewModelChanged sends each change to a pass that walks every node or
 * edge in the root cluster, reads the view model's value for its OrgNode or Edge, applies it and
 * redraws. nodeLookup maps OrgNodes to 3D nodes and must be built by createNodeLookup before the
 * add, remove and refresh methods use it. A listener on the dynamic meta-matrix adds or removes 3D
 * elements as the network changes, then unfreezes the root cluster.
 */
package edu.cmu.casos.visualizer3d;

import edu.cmu.casos.OraUI.OraMeasuresModel;
import edu.cmu.casos.OraUI.controller.OraController;
import edu.cmu.casos.Utils.MeasureContainer;
import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.views.ViewDataController;
import edu.cmu.casos.draft.views.ViewModelChangeEvent;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkElement;
import edu.cmu.casos.metamatrix.interfaces.IDynamicMetaNetworkEventListener;
import edu.cmu.casos.visualizer.DrawableFrame;
import edu.cmu.casos.visualizer.VisualizationController;
import edu.cmu.casos.visualizer.moviewizard.MovieWizard3D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;
import edu.cmu.casos.visualizer3d.org.wilmascope.file.FileHandler;
import edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin.ArrowEdgeView;
import edu.cmu.casos.visualizer3d.org.wilmascope.viewplugin.BendyEdgeView;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

public class Visualizer3DController extends VisualizationController implements ViewModelChangeListener {
    /**
     * Maps each OrgNode to the 3D node that shows it. It is null until createNodeLookup runs;
     * after that, addOrgNode, addOrgNodes, removeOrgNode and refreshNodeMap keep it in step with
     * the root cluster, while getNodeFor scans the cluster instead of reading it.
     */
    private Hashtable<OrgNode, GraphControl.Node> nodeLookup;
    private GraphControl graphControl;						/**Object used to access the 3d graph**/
    private ThreeDeeFrame parentFrame;				/**We must be displayed inside of a ThreeDeeFrame**/
    private final MeasureContainer measureContainer = new MeasureContainer();	/**Used to record measure values **/
    private MovieWizard3D wizard;					/**Used to record movies of our graph **/

    /**
     * The meta-matrix and view data are set before listeners are registered.
     * viewModelNodeColorChanged runs last, so any nodes and edges already in the root cluster take
     * the view model's node and edge colours at once.
     */
    public Visualizer3DController(MetaMatrix metaMatrix, GraphControl graphControl, OraController oraController){
        setCurrentMetaMatrix(metaMatrix);
        this.graphControl = graphControl;
        this.oraController = oraController;

        // viewData is looked up for this meta-matrix through ViewDataController, and every
        // view-model read in this class goes through it.
        viewData = ViewDataController.getViewData(metaMatrix);

        // Each of these five subscriptions delivers its changes as a ViewModelChangeEvent to
        // viewModelChanged.
        this.viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_COLOR);
        this.viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_VISIBILITY);
        this.viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_VISIBILITY);
        this.viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.EDGE_COLOR);
        this.viewData.getViewModel().addViewModelChangeListener(this, ViewProperty.NODE_SIZE);

        viewModelNodeColorChanged();
    }



    /**
     * Separate ifs each compare the event type with one property, so at most one branch matches an
     * event. The node passes then run the matching edge pass themselves, so a node event also
     * refreshes edges.
     */
    public void viewModelChanged(ViewModelChangeEvent vmce){

        if (vmce.getType() == ViewProperty.NODE_COLOR){
            viewModelNodeColorChanged();
        }
        if(vmce.getType() == ViewProperty.NODE_VISIBILITY){
            viewModelNodeVisibilityChanged();
        }

        if(vmce.getType() == ViewProperty.EDGE_VISIBILITY){
            viewModelEdgeVisibilityChanged();
        }

        if(vmce.getType() == ViewProperty.EDGE_COLOR){
            viewModelLinkColorChanged();
        }


    }

    /**
     * For each node, reads the view model's visibility for its OrgNode and calls show or hide only
     * when that differs from the node's current state, then redraws the node either way. Example:
     * a visible node with model value false is hidden, while a hidden node with value false is
     * left alone but still redrawn.
     */
    private void viewModelNodeVisibilityChanged(){
        GraphControl.Node[] nodeArray = graphControl.getRootCluster().getNodes();
        for(int i = 0; i < nodeArray.length; i++){
            GraphControl.Node tempNode = nodeArray[i];
            boolean flip;
            boolean nodeFlipFlag;

            OrgNode oNode = tempNode.getOrgNode();

            nodeFlipFlag = viewData.getViewModel().getValue(ViewProperty.NODE_VISIBILITY, oNode);

            flip = tempNode.isVisible();

            if ((nodeFlipFlag == true)&&(flip == false)) {
                tempNode.show();
            } else if ((nodeFlipFlag == false)&&(flip == true)) {
                tempNode.hide();
            }
            tempNode.getView().draw();

        }//END FOR loop to iterate through the nodes in the graph.

        // Edge visibility is re-applied after every node pass, and that pass also unfreezes the
        // root cluster.
        viewModelEdgeVisibilityChanged();
    }

    /**
     * Uses the same compare-then-toggle rule as the node pass, keyed by the Edge each 3D edge
     * holds through getoEdge. It ends by unfreezing the root cluster, the same call
     * repaintThorough makes.
     */
    private void viewModelEdgeVisibilityChanged(){
        GraphControl.Edge[] edgeArray = graphControl.getRootCluster().getEdges();

        for (int i = 0; i < edgeArray.length; i++){
            GraphControl.Edge tempEdge = edgeArray[i];
            boolean flip;
            boolean edgeFlipFlag;

            Edge oEdge = tempEdge.getoEdge();

            edgeFlipFlag = viewData.getViewModel().getValue(ViewProperty.EDGE_VISIBILITY, oEdge);

            flip = tempEdge.isVisible();

            if((edgeFlipFlag)&&(flip == false)){
                tempEdge.show();
            } else if ((edgeFlipFlag == false)&&(flip == true)){
                tempEdge.hide();
            }

            tempEdge.getView().draw();

        }

        graphControl.getRootCluster().unfreeze();
    }

    /**
     * Sets each node's colour to the view model's NODE_COLOR value for its OrgNode and redraws it,
     * then chains into the edge colour pass, so one node-colour change recolours both nodes and
     * edges.
     */
    private void viewModelNodeColorChanged(){
        GraphControl.Node[] nodeArray = graphControl.getRootCluster().getNodes();

        for(int i = 0; i < nodeArray.length; i++){
            GraphControl.Node tempNode = nodeArray[i];

            OrgNode oNode = tempNode.getOrgNode();
            Color myColor = this.viewData.getViewModel().getValue(ViewProperty.NODE_COLOR,oNode);

            tempNode.setColour(myColor);
            tempNode.getView().draw();

        }
        viewModelLinkColorChanged();
    }

    /**
     * Recolours and redraws every edge from the view model's EDGE_COLOR value for its Edge. Unlike
     * the visibility pass, it does not unfreeze the cluster.
     */
    private void viewModelLinkColorChanged(){
        GraphControl.Edge[] edgeArray = graphControl.getRootCluster().getEdges();

        for(int i = 0; i < edgeArray.length; i++){
            GraphControl.Edge tempEdge = edgeArray[i];
            edu.cmu.casos.metamatrix.Edge oEdge = tempEdge.getoEdge();

            Color myColor = this.viewData.getViewModel().getValue(ViewProperty.EDGE_COLOR,oEdge);
            tempEdge.setColour(myColor);
            tempEdge.getView().draw();

        }
    }

    /**
     * Delegates to the oraController set in the constructor.
     */
    @Override
    public OraMeasuresModel getMeasuresModel() {
        return this.oraController.getOraMeasuresModel();
    }


    /**
     * The body is empty; the listener and the view-model passes refresh the graph directly
     * instead.
     */
    @Override
    protected void refreshNetwork() {
    }

    /**
     * Stores the value twice: as a NewMeasure on the OrgNode, with the float turned into text by
     * string concatenation (1.5f becomes "1.5"), and in measureContainer keyed by the 3D node. If
     * no 3D node holds oNode, getNodeFor returns null and the next line throws
     * NullPointerException.
     */
    @Override
    protected void setDrawableNodeMeasureValue(String colName, OrgNode oNode,float val) {
        GraphControl.Node tempNode = getNodeFor(oNode);
        tempNode.getOrgNode().addNewMeasure(new NewMeasure(colName, "" + val));

        this.getMeasureContainer().setMeasureValue(colName,tempNode,val);

    }

    /**
     * Linear search that compares by identity (==) rather than equals over the root cluster's
     * nodes. It returns the first match, or null if none matches.
     */
    private GraphControl.Node getNodeFor(OrgNode oNode) {
        GraphControl.Node[] tempNodes = this.graphControl.getRootCluster().getNodes();

        for(int i = 0; i < tempNodes.length; i++){
            GraphControl.Node tempNode = tempNodes[i];
            if (tempNode.getOrgNode() == oNode){
                return tempNode;
            }
        }
        return null;
    }

    @Override
    public ArrayList<OrgNode> getVisibleOrgNodeList() {
        ArrayList<OrgNode> lst = new ArrayList<OrgNode>();

        GraphControl.Node[] nArray = graphControl.getRootCluster().getNodes();

        for (int i = 0; i < nArray.length; i++){
            GraphControl.Node tempNode = nArray[i];
            OrgNode tempOrgNode = tempNode.getOrgNode();
            if(tempNode.isVisible()){
                lst.add(tempOrgNode);
            }
        }

        return lst;
    }

    @Override
    public ArrayList<Edge> getVisibleEdgeList() {
        ArrayList<Edge> lst = new ArrayList<Edge>();

        GraphControl.Edge[] eArray = graphControl.getRootCluster().getEdges();

        for (int i = 0; i < eArray.length; i++){
            GraphControl.Edge tempEdge = eArray[i];
            Edge tempOLink = tempEdge.getoEdge();
            if(tempEdge.isVisible()){
                lst.add(tempOLink);
            }
        }

        return lst;
    }

    /**
     * Replaces any earlier map and fills it from the root cluster's current nodes. If two nodes
     * carry the same OrgNode, the later one in the array wins.
     */
    public void createNodeLookup(){
        this.nodeLookup = new Hashtable<OrgNode, GraphControl.Node>();

        GraphControl.Node[] nArray = graphControl.getRootCluster().getNodes();
        for(int i = 0; i < nArray.length; i ++){
            GraphControl.Node tempNode = nArray[i];
            OrgNode tempOrgNode = tempNode.getOrgNode();
            nodeLookup.put(tempOrgNode,tempNode);
        }
    }

    @Override
    protected MeasureContainer getMeasureContainer() {
        return measureContainer;
    }


    @Override
    protected void resetNodeColorAndSizeExtra() {

    }

    /**
     * Returns parentFrame, which stays null until setFrame is called. saveMyImage uses the
     * inherited frame field, not this one.
     */
    @Override
    public DrawableFrame getFrame() {
        return this.parentFrame;
    }

    public void setFrame(ThreeDeeFrame parentFrame) {
        this.parentFrame = parentFrame;
    }

    /**
     * Hiding writes a one-space label and showing writes the OrgNode title, both with the same
     * distance of 40. Only nodes that are currently visible are redrawn here.
     */
    @Override
    public void setShowLabels(boolean showLabels) {
        int labelShowDistance = 40;
        GraphControl.Node[] tempNodes = graphControl.getRootCluster().getNodes();
        for (int i = 0; i < tempNodes.length; i++){
            GraphControl.Node tempNode = tempNodes[i];
            if (!showLabels){
                tempNode.setLabel(" ", labelShowDistance);
            }else{
                OrgNode tempOrgNode = tempNode.getOrgNode();
                tempNode.setLabel(tempOrgNode.getTitle(),labelShowDistance);
            }


            if(tempNode.isVisible()){
                tempNode.getView().draw();
            }

        }
    }

    /**
     * Swaps each edge's view between ArrowEdgeView and BendyEdgeView. It reads the colour and
     * visibility from the old view first, passes visibility to setView and restores the colour
     * afterwards, because the new view is built with no arguments.
     */
    @Override
    public void setShowArrows(boolean showArrows) {
        edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl.Edge[] edges = graphControl.getRootCluster().getEdges();
        for (int i = 0; i < edges.length; i++) {
            edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl.Edge current = edges[i];
            Color color = current.getView().getColour();
            boolean show = current.getView().isVisible();
            if (showArrows)
                current.setView(new ArrowEdgeView(), show);
            else
                current.setView(new BendyEdgeView(), show);
            current.getView().setColour(color);
        }
    }

    /**
     * Lets the user save an image of the graph in JPEG format
     */
    @Override
    public void saveMyImage() {
        // The save dialog is parented on the inherited frame field. Nothing is written unless the
        // user approves a file.
        JFileChooser fc = new JFileChooser();
        fc.setFileFilter(FileHandler.getJPEGFileFilter());
        int val = fc.showSaveDialog(this.frame);
        if (val == JFileChooser.APPROVE_OPTION) {
            File myFile = fc.getSelectedFile();
            String fileName = myFile.getAbsolutePath();
            try {
                BufferedImage myImage = this.graphControl.getGraphCanvas().getBufferedImage();
                // The suffix check ignores case, so "graph" becomes "graph.jpg" and "Graph.JPG" is
                // kept as it is.
                if (fileName.toLowerCase().endsWith(".jpg") == false){
                    fileName += ".jpg";
                }
                File outputFile = new File(fileName);
                ImageIO.write(myImage, "jpg", outputFile);
            } catch (IOException e) {
                // An I/O failure is printed to standard output and goes no further; the caller
                // gets no signal.
                System.out.println("I/O exception!");
            }
        }
    }

    @Override
    public boolean copyMyImage() {
        // Wraps the canvas image in TouchgraphCanvas.ImageSelection and puts it on the system
        // clipboard with a null owner. It returns true once setContents returns.
        BufferedImage myImage = this.graphControl.getGraphCanvas().getBufferedImage();
        TouchgraphCanvas.ImageSelection imgSel = new TouchgraphCanvas.ImageSelection(myImage);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(imgSel, null);
        return true;
    }

    @Override
    protected void closeMe() {
        // The superclass cleanup runs before the trace message is written.
        super.closeMe();
        trace.out("Purging 3D Visualizer");
    }

    /**
     * Adds a node for the given OrgNode to the root cluster; always returns true.
     */
    @Override
    public boolean addOrgNode(OrgNode oNode) {
        // Unlike addOrgNodes, this does not check nodeLookup first, so adding the same OrgNode
        // twice creates a second 3D node and the map keeps the newer one. No colour is set here;
        // the listener applies colours afterwards.
        GraphControl.Node tempNode = this.graphControl.getRootCluster().addNode();
        tempNode.setOrgNode(oNode);
        tempNode.setLabel(oNode.getTitle());

        this.nodeLookup.put(oNode,tempNode);

        return true;
    }

    @Override
    public boolean removeOrgNode(OrgNode anOrgNode) {
        // Needs anOrgNode to be in nodeLookup; otherwise get returns null and delete throws
        // NullPointerException. The method returns false in every case.
        this.nodeLookup.get(anOrgNode).delete();
        this.nodeLookup.remove(anOrgNode);
        return false;
    }

    /**
     * Deletes only the first 3D edge whose Edge is identical (==) to relation and returns true, or
     * returns false when none matches.
     */
    @Override
    public boolean removeEdge(Edge relation) {
        GraphControl.Edge[] edges = this.graphControl.getRootCluster().getEdges();

        for(int i = 0; i < edges.length; i++){
            GraphControl.Edge tempEdge = edges[i];
            if (tempEdge.getoEdge() == relation){
                tempEdge.delete();
                return true;
            }

        }
        return false;
    }

    @Override
    public void refreshNodeMap(List<OrgNode> nodes, MetaMatrix newMetaMatrix) {
        for (OrgNode myOrgNode : nodes){
            nodeLookup.remove(myOrgNode);
        }

        GraphControl.Node[] nodeArray = graphControl.getRootCluster().getNodes();
        for(int i = 0; i < nodeArray.length; i++){
            GraphControl.Node myNode = nodeArray[i];
            OrgNode oNode = myNode.getOrgNode();
            OrgNode newOrgNode = newMetaMatrix.getMatchingNode(oNode);
            myNode.setOrgNode(newOrgNode);
            nodeLookup.put(newOrgNode, myNode);
        }
    }

    @Override
    public void reloadLegend() {

    }

    @Override
    protected void initializeDataListener(MetaMatrix metaMatrix) {
        eventListener = new IDynamicMetaNetworkEventListener() {
            @Override
            public void addedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
                // Ignore elements that belong to a meta-network other than the one shown
                if (!Visualizer3DController.this.dynamicMetaNetwork.isMetaMatrixEmulation()) {
                    // Climbs getContainer until it reaches a DynamicMetaNetwork or a MetaMatrix;
                    // depth is only printed.
                    IDynamicMetaNetworkElement container = element.getContainer();
                    int depth = 0;
                    while (!(container instanceof DynamicMetaNetwork) && !(container instanceof MetaMatrix)) {
                        container = container.getContainer();
                        System.out.println(depth);
                        depth++;
                    }
                    // An element whose owning MetaMatrix has a different date from the current
                    // meta-matrix is dropped. Elements reached through a DynamicMetaNetwork go on.
                    if (container instanceof MetaMatrix && !((MetaMatrix) container).getDate()
                            .equals(Visualizer3DController.this.getCurrentMetaMatrix().getDate())) {
                        return;
                    }
                }
                boolean refreshRequired = false;
                // A new node is added to the 3D graph. If the view model gives it a colour, a full
                // node-and-edge colour pass runs, and the edge dialog is reloaded.
                if (element instanceof OrgNode) {
                    OrgNode oNode = (OrgNode) element;
                    if (!Visualizer3DController.this.addOrgNode(oNode)) {
                        System.out.println("Null node");
                        return;
                    }
                    if (Visualizer3DController.this.viewData.viewModel.getValue(ViewProperty.NODE_COLOR, oNode) != null) {
                        Visualizer3DController.this.viewModelNodeColorChanged();
                    }
                    Visualizer3DController.this.frame.getEdgeDialog().reload();
                    refreshRequired = true;
                } else if (element instanceof Edge) {
                    Edge oEdge = (Edge) element;
                    // addEdgeList reads the edge colour from the view model itself, and both
                    // endpoints must already be in nodeLookup.
                    Visualizer3DController.this.addEdgeList(Collections.singletonList(oEdge));
                    if (Visualizer3DController.this.viewData.viewModel.getValue(ViewProperty.EDGE_COLOR, oEdge) != null) {
                    }
                    refreshRequired = true;
                } else if (element instanceof Nodeset) {
                    // reloadLegend has an empty body in this class, so for a Nodeset or a Graph
                    // only the repaint has an effect.
                    Visualizer3DController.this.reloadLegend();
                    refreshRequired = true;
                } else if (element instanceof Graph) {
                    Visualizer3DController.this.reloadLegend();
                    refreshRequired = true;
                }
                if (refreshRequired) {
                    // repaintThorough only unfreezes the root cluster.
                    Visualizer3DController.this.repaintThorough();
                }
            }

            @Override
            public void changedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
                boolean refreshRequired = false;
                if (element instanceof OrgNode) {
                    refreshRequired = true;
                } else if (element instanceof Edge) {
                    refreshRequired = true;
                }
                if (refreshRequired) {
                    Visualizer3DController.this.repaintThorough();
                }
            }

            @Override
            public void removedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
                boolean refreshRequired = false;
                // Applies the same date filter as additions. Each removeOrgNode call below needs
                // its OrgNode to be in nodeLookup.
                if (!Visualizer3DController.this.dynamicMetaNetwork.isMetaMatrixEmulation()) {
                    IDynamicMetaNetworkElement container = element.getContainer();
                    int depth = 0;
                    while (!(container instanceof DynamicMetaNetwork) && !(container instanceof MetaMatrix)) {
                        container = container.getContainer();
                        System.out.println(depth);
                        depth++;
                    }
                    if (container instanceof MetaMatrix && !((MetaMatrix) container).getDate()
                            .equals(Visualizer3DController.this.getCurrentMetaMatrix().getDate())) {
                        return;
                    }
                }
                if (element instanceof OrgNode) {
                    Visualizer3DController.this.removeOrgNode((OrgNode) element);
                    refreshRequired = true;
                } else if (element instanceof Edge) {
                    Visualizer3DController.this.removeEdge((Edge) element);
                    refreshRequired = true;
                } else if (element instanceof Nodeset) {
                    // A removed Nodeset takes each of its nodes out of the 3D graph one at a time,
                    // and a removed Graph does the same with each of its links.
                    for (OrgNode oNode : ((Nodeset) element).getNodeList()) {
                        Visualizer3DController.this.removeOrgNode(oNode);
                    }
                    Visualizer3DController.this.reloadLegend();
                    refreshRequired = true;
                } else if (element instanceof Graph) {
                    for (Edge oEdge : ((Graph) element).getLinks()) {
                        Visualizer3DController.this.removeEdge(oEdge);
                    }
                    Visualizer3DController.this.reloadLegend();
                    refreshRequired = true;
                }
                if (refreshRequired) {
                    Visualizer3DController.this.repaintThorough();
                }
            }

            @Override
            public void clearedDynamicMetaNetworkElement(IDynamicMetaNetworkElement element) {
                // Clearing a Nodeset or a Graph removes its members. Unlike the other handlers,
                // the repaint here runs for any element type that passes the date filter.
                if (!Visualizer3DController.this.dynamicMetaNetwork.isMetaMatrixEmulation()) {
                    IDynamicMetaNetworkElement container = element.getContainer();
                    int depth = 0;
                    while (!(container instanceof DynamicMetaNetwork) && !(container instanceof MetaMatrix)) {
                        container = container.getContainer();
                        System.out.println(depth);
                        depth++;
                    }
                    if (container instanceof MetaMatrix && !((MetaMatrix) container).getDate()
                            .equals(Visualizer3DController.this.getCurrentMetaMatrix().getDate())) {
                        return;
                    }
                }
                if (element instanceof Nodeset) {
                    for (OrgNode oNode : ((Nodeset) element).getNodeList()) {
                        Visualizer3DController.this.removeOrgNode(oNode);
                    }
                } else if (element instanceof Graph) {
                    for (Edge oEdge : ((Graph) element).getLinks()) {
                        Visualizer3DController.this.removeEdge(oEdge);
                    }
                }
                Visualizer3DController.this.repaintThorough();
            }
        };
        if (metaMatrix.getDynamicMetaMatrix() != null) {
            metaMatrix.getDynamicMetaMatrix().addListener(eventListener);
        }
    }

    @Override
    protected void removeEdgeList(List<Edge> edges) {
        GraphControl.Edge[] edgeArray = graphControl.getRootCluster().getEdges();
        for (int i = 0; i < edgeArray.length; i++) {
            GraphControl.Edge tempEdge = edgeArray[i];
            if (edges.contains(tempEdge.getoEdge())) {
                tempEdge.delete();
            }
        }
    }

    @Override
    public void addEdgeList(List<Edge> edges) {
        GraphControl.Cluster tempCluster = graphControl.getRootCluster();
        for (Edge oEdge : edges) {
            Color edgeColour = this.viewData.viewModel.getValue(ViewProperty.EDGE_COLOR, oEdge);
            GraphControl.Edge tempEdge = tempCluster.addEdge(this.nodeLookup.get(oEdge.getSourceNode()),
                    this.nodeLookup.get(oEdge.getTargetNode()));
            tempEdge.setColour(edgeColour);
            tempEdge.setoEdge(oEdge);
        }
    }

    @Override
    public void turnOffLegendReload(boolean enable) {

    }

    @Override
    public void repaintThorough() {
    graphControl.getRootCluster().unfreeze();
    }

    @Override
    public List addOrgNodes(List<OrgNode> nodes) {


        GraphControl.Cluster tempCluster = graphControl.getRootCluster();
        for(OrgNode oNode: nodes){


            if (this.nodeLookup.get(oNode) == null){
                Color nodeColour = (Color)this.viewData.viewModel.getValue(ViewProperty.NODE_COLOR,oNode);

                GraphControl.Node tempNode = tempCluster.addNode();
                tempNode.setOrgNode(oNode);
                tempNode.setLabel(oNode.getTitle());
                tempNode.setColour(nodeColour);
                this.nodeLookup.put(oNode,tempNode);
            }

        }
        return null;
    }

    @Override
    public void runActiveLayoutMenu() {

    }

    /**
     * Always returns false; the start, stop, run and pin layout methods around it have empty
     * bodies.
     */
    @Override
    public boolean isLayoutRunning() {
        return false;
    }

    @Override
    public void stopLayout() {

    }


    @Override
    public void startLayout() {

    }

    @Override
    public void pinNodes(boolean selectedNodesOnly, boolean on) {

    }

    /**
     * Always returns false, and the setter below ignores its argument.
     */
    @Override
    public boolean getShowEdgeWeights() {
        return false;
    }


    @Override
    public void setShowEdgeWeights(boolean showEdgeWeights) {

    }

    /**
     * Starts recording a movie of the graph canvas, or stops a recording in progress
     */
    @Override
    public void recordMyMovie(){
        // The recorder is created on the first call and reused, so later calls toggle the same
        // MovieWizard3D between starting and stopping, based on getIsRunning.
        if (wizard == null){
            wizard = new MovieWizard3D(this.graphControl.getGraphCanvas());
        }

        if (!wizard.getIsRunning()){
            wizard.startRecording();
        }else{
            wizard.stopRecording();
        }
    }

    /**
     * The three attribute-styling methods have empty bodies, so this view does not scale, dash or
     * fade link weights.
     */
    @Override
    public void scaleLinkWeightsByAttribute(String attributeName, Map<Edge, Float> attributeWeightMap) {
    }


    @Override
    public void dashLinkWeightsByAttribute(String attributeName, Map<Edge, Float[]> attributeDashMap) {
    }

    @Override
    public void transparentLinkWeightsByAttribute(String attributeName, Map<Edge, Integer> attributeTransparencyMap) {
    }
}
