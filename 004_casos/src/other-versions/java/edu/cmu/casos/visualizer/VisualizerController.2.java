/*
 * Links a Touchgraph canvas and its frame to the visible meta-matrix. It collects the visible
 * nodes and edges and resets node sizes or scales them from measures or properties. It also places
 * nodes by MDS, by attributes or by measures, assigns node shapes and images, and saves selections
 * or groupings as new meta-matrices. Most methods read tgPanel, and sizeNodesByProperty reads
 * visibleLocality, so setTGCanvas must run before them. Loaded node images are cached in
 * iconImageList across calls to loadNodeImage. The measure and property layouts stop the running
 * layout before assigning coordinates, then refresh and may auto-zoom.
 */
package edu.cmu.casos.visualizer;
import edu.cmu.casos.OraUI.controller.ImageWizard;
import edu.cmu.casos.draft.model.DynamicMetaNetwork;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.NewMeasure;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Property;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.oradll.Algorithms;
import edu.cmu.casos.visualizer.touchgraph.NodeSelectionManager;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.LargeNodeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.MeasureContainerScaler;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

import org.apache.commons.collections.ListUtils;

public class VisualizerController extends DrawableController<TGNode,TGEdge> implements ViewModelChangeListener {

	/**
	 * @uml.property  name="frame"
	 * @uml.associationEnd  
	 */
	private VisualizerFrame frame;

	/**
	 * @uml.property  name="tgPanel"
	 * @uml.associationEnd  
	 */
	private TouchgraphCanvas tgPanel;
    /**
     * Locality of the canvas, captured in setTGCanvas; sizeNodesByProperty walks its node vector.
     */
    private VisibleLocality visibleLocality;

	//cache of loaded node images, keyed by the image property value
	private final HashMap<String,BufferedImage> iconImageList = new HashMap<String,BufferedImage>();


    /**
     * Toggle whether the nodes are log scaled.
     * @param logScaleNodes
     */
    public void setLogScaleNodes(boolean logScaleNodes) {

        this.logScaleNodes = logScaleNodes;

        // No scaler exists until one is created, for example by sizeNodesByMeasureValue; in that
        // case only the flag is stored here.
        if (nodeScaler != null) {
            nodeScaler.setUseLogScale(logScaleNodes);
        }

        // Keeps the menu checkbox in step with the state when this is called from code rather than
        // from the menu.
        frame.getMenuManager().logScaleNodesMenu.setSelected(logScaleNodes);
        tgPanel.repaint();
    }

    /**
     * Toggle whether the edges are log scaled.
     * @param logScaleEdges
     */
    public void setLogScaleEdges(boolean logScaleEdges) {

        this.logScaleEdges = logScaleEdges;
        frame.getMenuManager().logScaleEdgesMenu.setSelected(logScaleEdges);

        this.getVisibleMetaMatrix();

        // Weights are recomputed before the graphs are pushed back to the canvas below, so the
        // edges re-added there come after the new scaling is applied.
        computeEdgeWeights(this.logScaleEdges);

        for (Graph graph : this.getVisibleMetaMatrix().getGraphList()) {
            this.addGraphToTGPanel(graph);
        }

        tgPanel.repaint();
    }

	/**
	 * Wires both directions: the controller keeps the canvas and its locality, and the canvas gets
	 * a reference back to this controller.
	 */
	public void setTGCanvas(TouchgraphCanvas tgPanel) {
		this.tgPanel =  tgPanel;
       visibleLocality = tgPanel.getVisibleLocality();
		tgPanel.setController(this);
	}

	@Override
	public VisualizerFrame getFrame() {
		return frame;
	}

	public TouchgraphCanvas getTgPanel() {
		return tgPanel;
	}

	@Override
	public void setShowSelfLoops(boolean showSelfLoops) {

		// The setting is stored in the model under "Self loops", and the menu and canvas are
		// updated to match it.
		model.setBooleanValue("Self loops", new Boolean(showSelfLoops));
		frame.getMenuManager().showSelfLoopsMenu.setSelected(showSelfLoops);
		tgPanel.setPaintSelfLoops(showSelfLoops);
		tgPanel.repaint();
	}


	/**
	 * Walks the canvas's visible nodes with a callback and collects each node's OrgNode in visit
	 * order; an empty canvas gives an empty list.
	 */
	@Override
	public ArrayList<OrgNode> getVisibleOrgNodeList()
	{
		final ArrayList nodeList = new ArrayList<OrgNode>();

		TGForEachNode n = new TGForEachNode() {
			public void forEachNode(TGNode node) {
				OrgNode orgNode=node.getOrgNode();
				nodeList.add(orgNode);
				}
		};

		getTgPanel().getVisibleNodes().forAllNodes(n);
		return(nodeList);
	}

	/**
	 * Same walk as the node list, but over visible edges, casting each canvas edge's meta-matrix
	 * edge to Edge.
	 */
	@Override
	public ArrayList<Edge> getVisibleEdgeList()
	{
		final ArrayList edgeList = new ArrayList<Edge>();

		TGForEachEdge e = new TGForEachEdge() {
			public void forEachEdge(TGEdge edge) {
				Edge edg=(Edge)edge.getMetaMatrixEdge();
				edgeList.add(edg);
			}
		};

		getTgPanel().getVisibleNodes().forAllEdges(e);
        tgPanel.getVisibleLocality();
		return(edgeList);
	}


	/**
	 * Keeps only edges drawn dotted; together with getVisibleEdgeListNoDotted it splits the result
	 * of getVisibleEdgeList into two parts.
	 */
	public ArrayList<Edge> getVisibleEdgeListOnlyDotted()
	{
		final ArrayList edgeList = new ArrayList<Edge>();

		TGForEachEdge e = new TGForEachEdge() {
			public void forEachEdge(TGEdge edge) {

				if(edge.isDotted())
				{
				Edge edg=(Edge)edge.getMetaMatrixEdge();
				edgeList.add(edg);
				}
			}
		};

		getTgPanel().getVisibleNodes().forAllEdges(e);
        tgPanel.getVisibleLocality();
		return(edgeList);
	}


	public ArrayList<Edge> getVisibleEdgeListNoDotted()
	{
		final ArrayList edgeList = new ArrayList<Edge>();

		TGForEachEdge e = new TGForEachEdge() {
			public void forEachEdge(TGEdge edge) {

				if(edge.isDotted()==false)
				{
				Edge edg=(Edge)edge.getMetaMatrixEdge();
				edgeList.add(edg);
				}
			}
		};

		getTgPanel().getVisibleNodes().forAllEdges(e);
        tgPanel.getVisibleLocality();
		return(edgeList);
	}

	/**
	 * Stores the network, hands it to the over-time dialog, enables the over-time menu and
	 * registers that menu item as the dialog's toggle.
	 */
	public void setSelectedDynamicMetaNetwork(DynamicMetaNetwork dynamicMetaNetwork)
	{
      this.dynamicMetaNetwork=dynamicMetaNetwork;

	  frame.getDynamicOverTimeDialog().setDynamicMetaNetwork(this.dynamicMetaNetwork);
	  frame.getMenuManager().overTimeMenu.setEnabled(true);
	  frame.getDynamicOverTimeDialog().addToggleAction(frame.getMenuManager().overTimeMenu);
	}

    @Override
    public List<TGNode> getAllDrawableNodeList() {
        // Returns every node on the canvas, visible or not.
        return tgPanel.getAllNodes().getNodeVector();
    }

    /**
     * Menu entry point: performs the reset and then records it in the event log.
     */
    public void resetEntityColorsAndSizeMenu()
	{
		resetEntityColorsAndSizes();
		oraController.addEventString("<Visualizer>Node colors and sizes reset.");
	}

    @Override
    public void resetEntityColorsAndSizes() {
        super.resetEntityColorsAndSizes();
        // After the superclass reset, the measure to scale to is cleared to an empty id before
        // repainting.
        setMeasureToScaleTo("");
        tgPanel.repaint();
    }

    @Override
    protected void resetNodeColorAndSizeExtra() {
        // Applies the per-node reset to every canvas node, including hidden ones.
        for(TGNode tgNode: getAllDrawableNodeList()){
            resetNodeColorAndSize(tgNode);
        }
    }

    protected void resetNodeColorAndSize(TGNode tgNode){

        // MetaNode instances are left as they are; only ordinary nodes get transparency, size,
        // font, brightness and size offset reset.
        if (!(tgNode instanceof MetaNode)) {
	    	tgNode.setTransparencyEffectsEnabled(false);
	    	tgNode.setNodeSize(-1);
	    	tgNode.setFontSize(-1);
	    	tgNode.resetBrightness();
	    	tgNode.resetSizeOffset();
	    }
    }

	@Override
	public void sizeNodesByProperty(String propertyId)
	{
		// Copies the property's numeric value of each visible node into the measure container
		// under the property id, then scales by that id. For example, a value "42" stores 42.0 for
		// that node. Nodes whose value is null or empty are skipped and keep any value stored
		// earlier. Non-numeric text makes Float.valueOf throw NumberFormatException, which ends
		// the loop.
		setMeasureToScaleTo("");

		VisibleLocality vl = this.visibleLocality;
		List<TGNode> nodeList = vl.getNodeVector();

		for (TGNode tgNode : nodeList) {
			OrgNode node = tgNode.getOrgNode();
			String value = node.getPropertyValue(propertyId);

			if (value != null && !value.equalsIgnoreCase(""))
			{
				getMeasureContainer().setMeasureValue(propertyId, tgNode, Float.valueOf(value));
			}
		}

		this.sizeNodesByMeasureValue(propertyId);

	}

	@Override
	protected String getPropertyValue(TGNode tgNode, String propertyId)
	{
		return tgNode.getOrgNode().getPropertyValue(propertyId);
	}


	/**
	 * Compute the measure and size the nodes by it
	 * @param measureId
	 */
	@Override
	public void sizeNodesByMeasure(String measureId)
	{
		// Sizing happens only when computeMeasure reports success for the visible meta-matrix.
		MetaMatrix mm = this.getVisibleMetaMatrix();

		if (this.computeMeasure(mm, measureId, true)) {
			this.sizeNodesByMeasureValue(measureId);
		}
	}

	/**
	 * Set up the node scaler with the scaled measure
	 * @param scaledMeasureId
	 */
	@Override
	protected void sizeNodesByMeasureValue(String scaledMeasureId)
	{
		// The upper bound is 30 plus the spot size minus 12; a spot size of 20 gives a scaled
		// range of 3 to 38. A new scaler over the measure container replaces any previous one on
		// each call.
		int spotNodeSize = getSpotNodeSize();
		spotNodeSize -= 12;

		nodeScaler = new MeasureContainerScaler(getMeasureContainer());
		nodeScaler.setMinimumScaledValue(3.0);
		nodeScaler.setMaximumScaledValue( 30 + spotNodeSize);
		nodeScaler.scaledMeasureId = scaledMeasureId;

		this.setMeasureToScaleTo(scaledMeasureId);
		this.getTgPanel().repaint();
	}

	// MDS LAYOUT
	public void runMDSLayoutMenu()
	{
		// The dialog offers 1 as its default and returns null when cancelled.
		String maxIterStr = (String)JOptionPane.showInputDialog(
	            getFrame(),
	            "<html>MDS iteratively computes a placement of the nodes and links.<br>" +
	            "<br>Please select the number of iterations to run:<br>",
	            "Multi Dimension Scaling Layout",
	            JOptionPane.QUESTION_MESSAGE,
	            null,
	            null,
	            new Integer(1));

		// Cancelling returns before the undo push, so no undo entry is created.
		if (maxIterStr == null) 	return;

		// The current layout is saved for undo before any node moves.
		VisualizerUndoMethods.pushLayout(this, false);

		// Non-integer input makes parseInt throw NumberFormatException after the undo entry was
		// pushed.
		int numIter=(Integer.parseInt(maxIterStr));

		MetaMatrix metaMatrix1 =this.getVisibleMetaMatrix();
		// The loop below reads the mds-x and mds-y measures from each OrgNode; a node lacking
		// either measure keeps that coordinate unchanged.
		Algorithms.computeMDS(metaMatrix1,"union",numIter);

		TGForEachNode pick = new TGForEachNode(){

			public void forEachNode(TGNode node)
			{
				OrgNode on=node.getOrgNode();
				NewMeasure nm1=on.getNewMeasure("mds-x");
                if (nm1 != null) {
                    node.setX(nm1.getValue());
                }
				NewMeasure nm2=on.getNewMeasure("mds-y");
                if (nm2 != null) {
                    node.setY(nm2.getValue());
                }
			}
		};

		getTgPanel().getVisibleNodes().forAllNodes(pick);

		oraController.addEventString("<Visualizer>Run MDS Layout called.");

		this.runAutoZoom();
	}

	// Attribute LAYOUT
	public void attributeLayoutMenu(){

        // The dialog is filled from the visible meta-matrix before it is shown.
        this.frame.getAttributeLayoutDialog().populateControls(this.getVisibleMetaMatrix());
        this.frame.getAttributeLayoutDialog().setVisible(true);
    }

    public void doAttributeLayout(String propX, String propY){
        this.doAttributeLayout(propX, propY, true);
    }

	public void doAttributeLayout(final String xCoordinateName, final String yCoordinateName, boolean runAutoZoom){
		// Stops the running layout so it does not move the nodes placed below.
		this.stopLayout();

        TGForEachNode pick = new	TGForEachNode(){

			public void forEachNode(TGNode node)
			{
				OrgNode on=node.getOrgNode();
				// Draw coordinates come from the two properties, and updatePosFromDraw carries
				// them into the node's position. A missing or non-numeric property gives 0, so x
				// "12.5" with no y property places the node at (12.5, 0).
				node.setDrawX(getFloatPropertyValue(on, xCoordinateName));
				node.setDrawY(getFloatPropertyValue(on, yCoordinateName));
				tgPanel.updatePosFromDraw(node);
			}
		};

		getTgPanel().getVisibleNodes().forAllNodes(pick);
		repaint();
	}

	public void doMeasuresLayout(String measureX, String measureY){
		this.doMeasuresLayout(measureX, measureY, true);
	}

	/**
	 * Y is computed first, and X only if Y succeeded. If Y succeeds but X fails, the Y values stay
	 * set with no refresh or repaint. Y is negated so that larger measure values sit higher,
	 * because screen y grows downward: a measure of 0.8 gives y = -0.8.
	 */
	public void doMeasuresLayout(String measureX, String measureY, boolean runAutoZoom){

		this.stopLayout();
        // Uses every node, visible or not, so hidden nodes are positioned as well.
        List<TGNode> nodeList = this.getAllDrawableNodeList();

        if (super.computeMeasure(super.getVisibleMetaMatrix(), measureY, true)) {
            for (TGNode tgNode : nodeList) {
                tgNode.setY(-this.getMeasureContainer().getMeasureValue(measureY, tgNode));
            }
            if (super.computeMeasure(super.getVisibleMetaMatrix(), measureX, true)) {
                for (TGNode tgNode : nodeList) {
                    tgNode.setX(this.getMeasureContainer().getMeasureValue(measureX, tgNode).floatValue());
                }

                this.refreshNetwork();
                this.repaint();
                if (runAutoZoom) {
                    this.runAutoZoom();
                }
            }
        }
	}

    public void doMeasureAttributeLayout(String measureId, String property) {
        this.doMeasureAttributeLayout(measureId, property, true);
    }


    /**
     * Measure values go on X and the property value goes on Y; unlike doMeasuresLayout, Y is not
     * negated. A missing or non-numeric property puts the node at y = 0.
     */
    public void doMeasureAttributeLayout(String measureId, String property, boolean runAutoZoom) {

		this.stopLayout();
        List<TGNode> nodeList = this.getAllDrawableNodeList();

        if (super.computeMeasure(super.getVisibleMetaMatrix(), measureId, true)) {
    		for (TGNode tgNode : nodeList) {
    			OrgNode on=tgNode.getOrgNode();
    			tgNode.setX(this.getMeasureContainer().getMeasureValue(measureId, tgNode).floatValue());
    			tgNode.setY(getFloatPropertyValue(on, property));
    		}

            this.refreshNetwork();
            this.repaint();
            if (runAutoZoom) {
                this.runAutoZoom();
            }
        }
	}

    public void doAttributeMeasureLayout(String property, String measureId) {
        this.doAttributeMeasureLayout(property, measureId, true);
    }


    /**
     * The axes are swapped relative to doMeasureAttributeLayout, and only visible nodes are
     * positioned here.
     */
    public void doAttributeMeasureLayout(String property, String measureId, boolean runAutoZoom) {

		this.stopLayout();
        List<TGNode> nodeList = this.getVisibleDrawableNodeList();

        if (super.computeMeasure(super.getVisibleMetaMatrix(), measureId, true)) {
    		for (TGNode tgNode : nodeList) {
    			OrgNode on=tgNode.getOrgNode();
    			tgNode.setY(this.getMeasureContainer().getMeasureValue(measureId, tgNode).floatValue());
    			tgNode.setX(getFloatPropertyValue(on, property));
    		}

            this.refreshNetwork();
            this.repaint();
            if (runAutoZoom) {
                this.runAutoZoom();
            }
        }
	}

	//Enforce Node Shape (Drawing Types: small, medium, large, image)
	public void enforceNodeShapes()
	{
		// Each node's "Drawing Type" chooses the renderer and its "Node Shape" chooses the shape.
		// For "large", the shape name is matched case-insensitively against four names. For
		// "medium", the shape is looked up in Defaults. For "image", loadNodeImage returns "image"
		// on success or the current node style otherwise.
		TGForEachNode pick = new TGForEachNode(){
			public void forEachNode(TGNode node)
			{
				OrgNode on=node.getOrgNode();

				String typestr = getStringPropertyValue(on, "Drawing Type");
				String shapestr = getStringPropertyValue(on, "Node Shape");

				// Stays "small" when the type is unknown or, for "large", when no shape name
				// matches.
				String nodeSize = "small";

				if(typestr.compareTo("large") == 0){
					Object shapeTypes[][] ={
							{"circle", LargeNodeRenderer.Shape.SHAPE_CIRCLE},
							{"rectangle", LargeNodeRenderer.Shape.SHAPE_RECTANGLE},
							{"ellipse", LargeNodeRenderer.Shape.SHAPE_ELLIPSE},
							{"hexagon", LargeNodeRenderer.Shape.SHAPE_HEXAGON}
						};
					for(int i=0; i<shapeTypes.length;i++){
						if(shapestr.equalsIgnoreCase((String)shapeTypes[i][0])){
							LargeNodeRenderer.Shape shape = (LargeNodeRenderer.Shape)shapeTypes[i][1];
						    node.setShapeKey(shapestr);
	                        node.setLargeNodeShape(shape);
	                        nodeSize ="large";
	                    }
					}

				} else if(typestr.compareTo("medium") == 0) {
					MediumNodeShape shape = Defaults.getShapeForType(shapestr);
                    node.setShapeKey(shapestr);
                    node.setMediumNodeShape(shape);
                    nodeSize = "medium";

				} else if (typestr.compareTo("image") == 0) {
					nodeSize = loadNodeImage(node, "Image");
				}

				node.setNodeDrawingType("small");
				node.setNodeDrawingType(nodeSize);
			}
		};

		// Applies to all canvas nodes, not only visible ones.
		getTgPanel().getAllNodes().forAllNodes(pick);
		tgPanel.repaint();
		repaint();
	}

	/**
	 * Returns "image" once an image is attached to the node, and otherwise the current node style.
	 * The cache is consulted by property value first. URI-typed values are tried as a URL, then as
	 * a local file path. Other values are resolved against the image folders. Read failures from
	 * IOException leave the node unchanged.
	 */
	public String loadNodeImage(TGNode node, String propertyId)
	{
		String nodeStyle = this.getNodeStyle();

		OrgNode on = node.getOrgNode();
		String imageName = getStringPropertyValue(on, propertyId);
		BufferedImage img = iconImageList.get(imageName);
		Property prop = on.getProperty(propertyId);
		// A missing property returns the style without touching the node, even though the cache
		// lookup above has already run.
		if(prop == null) return nodeStyle;

		if(img != null){
			node.setOriginalImage(iconImageList.get(imageName));
			nodeStyle = "image";
		} else {
			// The URI type is detected by comparing the property type with the enum name, ignoring
			// case.
			if(prop.getType().equalsIgnoreCase(IPropertyIdentity.Type.URI.name())){
				BufferedImage fileImage = null;
				try {
					URL imageUrl = new URL(imageName);
					fileImage = ImageIO.read(imageUrl);
					node.setOriginalImage(fileImage);
					nodeStyle = "image";
					iconImageList.put(imageName, fileImage);
				}catch (MalformedURLException e) {
					// not a URL: try it as a local file path
					try {
						fileImage = ImageIO.read(new File(imageName));
						node.setOriginalImage(fileImage);
						nodeStyle = "image";
						iconImageList.put(imageName, fileImage);
					} catch (IOException e1) {

                    }
				} catch (IOException e) {

				}
			}  else {
				// Splits on backslashes. A single token means a custom image named by the whole
				// value; otherwise the first two tokens are a folder and a file name. For example,
				// shapes\star.png resolves to IMAGE_PATH + "node" + separator + "shapes" +
				// separator + "star.png".
				StringTokenizer st = new StringTokenizer(imageName,"\\");
				String filePath = "";
				String fileName = "";

				if(st.countTokens() == 1) {
					filePath = "custom";
					fileName = imageName;
				} else {
					filePath = st.nextToken();
					fileName = st.nextToken();
				}

				if(filePath == null) filePath ="custom";
				String fullPath = "";
				String defaultPath = "";

				if(filePath.equalsIgnoreCase("custom")){
					File f = new File(this.getCurrentMetaMatrix().getFileName());
					String parent = "";

					Property customProp = null;
					// The "Image Folder" property comes from the meta-matrix when it emulates a
					// meta-matrix, and from the dynamic meta-matrix otherwise.
					if(this.getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation()) {
						customProp = this.getCurrentMetaMatrix().getProperty("Image Folder");
					} else {
						customProp = this.getCurrentMetaMatrix().getDynamicMetaMatrix().getProperty("Image Folder");
					}

					if (customProp != null) parent = customProp.getValue();
					// Custom images resolve against the folder of the current meta-matrix file,
					// then the image folder value, then the image name.
					fullPath = f.getParent() + File.separator + parent + File.separator + imageName;
				} else {
					defaultPath = VisualizerConstants.IMAGE_PATH + "node" + VisualizerConstants.separator;
					fullPath = defaultPath + filePath + VisualizerConstants.separator + fileName;
				}

				File file = new File(fullPath);
				try {
					BufferedImage fileImage;

                    // SVG files are rendered through ImageWizard. A null result raises a
                    // RuntimeException, which the IOException handler below does not catch, so it
                    // propagates to the caller.
                    if (file.getName().toUpperCase().endsWith(".SVG")) {
						fileImage = ImageWizard.getSvgAsBufferedImage(file);
						if (fileImage == null) {
							throw new RuntimeException("Input SVG Image could not be read");
						}
					} else {
						fileImage = ImageIO.read(file);
					}

					node.setOriginalImage(fileImage);
					nodeStyle = "image";
					iconImageList.put(imageName, fileImage);
				} catch (IOException e) {

				}
			}
		}

		return nodeStyle;
	}

	 /**
	  * Returns 0 for a missing property or text that does not parse as a float; "3.5" gives 3.5f
	  * and "abc" gives 0.
	  */
	 public float getFloatPropertyValue(OrgNode node, String propertyId) {

			Property prop = (Property)node.getProperty(propertyId);
			if (prop == null) return 0;

	        float value = 0;

	        try {
	        	value = Float.parseFloat(prop.getValue());
	        } catch (NumberFormatException nfe) {

	            return 0;
	        }
			return value;
		 }

	 /**
	  * Returns the property's raw value, or null when the node has no such property.
	  */
	 private String getStringPropertyValue(OrgNode node, String propertyId)
		{
			Property prop = (Property)node.getProperty(propertyId);
			if (prop == null) return null;

	        String value = null;

	        try {
	        	value = prop.getValue();
	        } catch (NumberFormatException nfe) {

	            return null;
	        }
			return value;
		}


	 //Save To File Functions - Save Selected Only
	public void saveOnlySelectedMenu() {

		// Collects the selected nodes in selection order. An edge is added when it is in the
		// current node's edge list and also among the edges of earlier selected nodes, so an edge
		// between two selected nodes is recorded once, when its second endpoint is visited. With A
		// and B selected and edges A-B and B-D, only A-B is saved.
		NodeSelectionManager<TGNode> nsl=getNodeSelectionList();

		ArrayList<OrgNode> nodeList = new ArrayList<OrgNode>();
		ArrayList<Edge> edgeList = new ArrayList<Edge>();

		List prevEdges=new ArrayList();

		for(int i=0;i<nsl.size();i++){
			TGNode n=(TGNode)nsl.getNode(i);
			OrgNode orgNode=n.getOrgNode();

			nodeList.add(orgNode);

			// edges shared with an earlier selected node connect two selected nodes
			Vector e=n.edges;
			List common=ListUtils.intersection(e,prevEdges);
			for(int m=0;m<common.size();m++){
				TGEdge com=(TGEdge)common.get(m);
				 Edge edg=(Edge)com.getMetaMatrixEdge();
					 edgeList.add(edg);
			}
			prevEdges=ListUtils.union(prevEdges,e);
		}

		saveMetaMatrix(edgeList, nodeList);
	}


	//Save grouping method
	public void saveGroupingMenu() {
		// Works on a sub-matrix built from every node and edge of the current meta-matrix, so the
		// grouping nodeset is not added to the current meta-matrix.
		MetaMatrix onlyNew = MetaMatrix.getSubMatrix(this.getCurrentMetaMatrix(), this.getCurrentMetaMatrix().getAllNodesList(), this.getCurrentMetaMatrix().getAllEdgesList());
		boolean flag = false;
		int i = 1;
		Nodeset ns = null;
		// find the first free "grouping N" nodeset name
		while(!flag){
			try {
				ns = onlyNew.createNodeset("grouping " + i, "group");
				flag = true;
			}catch(Exception e){
				i++;
			}
		}
		saveGroupingHelper(ns, i, onlyNew);
		this.saveMetaMatrix(onlyNew, new ArrayList<Edge>(onlyNew.getAllEdgesList()), new ArrayList(onlyNew.getAllNodesList()));

	}

	/**
	 * For each MetaNode on the canvas, creates a node with the same id and label in ns. For each
	 * edge touching it, creates an edge in the network named "<nodeset id> grouping <num>" from
	 * the other endpoint's OrgNode to the new node, so both edge directions are stored as
	 * other-to-group. With num 2 and a neighbour in nodeset X, the network is "X grouping 2".
	 */
	public static void saveGroupingHelper(final Nodeset ns, final int num, final MetaMatrix onlyNew, final TouchgraphCanvas tgCanvas) {
		TGForEachNode saveGrouping=new TGForEachNode(){
			public void forEachNode(TGNode vnode) {
				if(vnode instanceof MetaNode) {
					OrgNode on = ns.createNode(vnode.getID(), vnode.getLabel());
					MetaNode mn = (MetaNode) vnode;
					for(int i = 0; i < vnode.edgeCount(); i++){
						TGEdge e = vnode.edgeAt(i);
						if(e.from == vnode){
							OrgNode on2 = e.to.getOrgNode();
							Nodeset ns2 = on2.getContainer();
							onlyNew.getOrCreateNetwork(ns2.getId() + " grouping " + num, ns2, ns)
									.createEdge(on2, on, e.getEdgeValue());
						} else if (e.to == vnode){
							OrgNode on2 = e.from.getOrgNode();
							Nodeset ns2 = on2.getContainer();
							onlyNew.getOrCreateNetwork(ns2.getId() + " grouping " + num, ns2, ns)
									.createEdge(on2, on, e.getEdgeValue());
						}
					}
				}
				}
		};

		tgCanvas.getAllNodes().forAllNodes(saveGrouping);
	}

	/**
	 * Instance form that passes this controller's own canvas.
	 */
	private void saveGroupingHelper(Nodeset ns, int num, MetaMatrix onlyNew) {
		saveGroupingHelper(ns, num, onlyNew, this.tgPanel);
	}
}
