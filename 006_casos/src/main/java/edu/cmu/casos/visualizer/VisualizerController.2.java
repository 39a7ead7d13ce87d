package edu.cmu.casos.visualizer;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IProperty;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.OraConstants;
import edu.cmu.casos.ora.gui.controller.ImageWizard;
import edu.cmu.casos.util.Pair;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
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
import java.awt.Dimension;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;

/**
 * This controller drives the touchgraph canvas. It keeps menu selections, stored preferences and
 * canvas state in step, and it places, sizes and styles nodes from properties, measures and
 * layouts.
 */
public class VisualizerController
        extends DrawableController<TGNode, TGEdge>
        implements ViewModelChangeListener, UniversalLegendAdaptor {

    /**
     * The layout size is 95% of the smaller panel side, truncated to an int. For example, an
     * 800x600 panel gives 570.
     */
    private static int getInitialLayoutSize(VisualizerFrame f) {
        Dimension d = f.getTgPanel().getSize();
        return (int) ((int)Math.min(d.getWidth(), d.getHeight()) * 0.95);
    }

    private void turnOnDrawing() {
        frame.getTgPanel().setIgnoreRepaint(false);
        frame.getTgPanel().setVisible(true);
        frame.getTgPanel().cursorNormal();
        frame.repaint();
    }

    /**
     * This is the counterpart of turnOnDrawing. Painting stays suppressed and the busy cursor
     * stays shown until that method runs.
     */
    public void turnOffDrawing() {
        frame.getTgPanel().setIgnoreRepaint(true);
        frame.getTgPanel().setVisible(false);
        frame.getTgPanel().cursorBusy();
    }

    private TouchgraphCanvas tgPanel;
    private VisibleLocality visibleLocality;

    //Cache of loaded node images, keyed by the image property value
    private final HashMap<String, BufferedImage> iconImageList = new HashMap<String, BufferedImage>();

    public enum Layout {
        Default,
        DefaultForLarge
    }

    void adjustForLargeGraphs(long numEdges, long numNodes, boolean hideLinks, boolean hideLabels, boolean hideArrows) {
        if (!hideLinks) {
            setShowEdges(true);
        } else {
            setShowEdges(false);
        }

        // The hide flags only ever turn labels and arrows off. They never turn them back on.
        if (hideLabels)
            setShowLabels(false);

        if (hideArrows)
            setShowArrows(false);

        // More than 500 nodes selects the large-graph layout.
        if (numNodes > 500) {
            setActiveLayout(Layout.DefaultForLarge);
        } else {
            setActiveLayout(Layout.Default);
        }

        // At 10000 or more edges, or 5000 or more nodes, nodes switch to pixel style and self
        // loops are hidden.
        if (numEdges >= 10000 || numNodes >= 5000) {
            allowPixelStyle = true;
            setEntityStyle("pixel");
            setShowSelfLoops(false);
        }
    }

    void adjustLargeVisibility(boolean hideIsolates, boolean hidePendant) {
        if (hideIsolates) {
            forceHideIsolates();
        }
        if (hidePendant) {
            hidePendantEntitiesMenu();
        }
    }

    private boolean allowPixelStyle = true;

    @Override
    public void setShowLabels(boolean value) {
        frame.getMenuManager().getMenuActionMap().getAction("showLabels").setSelected(value);
        tgPanel.setShowLabels(value);
        // When labels are turned off globally, every node's own label flag is set back to true.
        if (!value) {
            Iterator nodes = tgPanel.getAllNodes().getNodes();
            while (nodes != null && nodes.hasNext()) {
                ((TGNode) nodes.next()).setShowLabel(true);
            }
        }

        getPreferencesModel().setBooleanValue("Visualizer Show Labels", new Boolean(value));
    }

    /**
     * The panel center is truncated to int coordinates.
     */
    private Point getMidPoint() {
        Point p = new Point();
        p.x = (int) frame.getTgPanel().getCenter().x;
        p.y = (int) frame.getTgPanel().getCenter().y;
        return p;
    }

    @Override
    public void setShowEdges(boolean value) {
        model.setBooleanValue("Visualizer Show Links", new Boolean(value));
        frame.getMenuManager().showLinksMenu.setSelected(value);
        tgPanel.setPaintEdges(value);
        tgPanel.repaint();
    }

    public void showTransparency(boolean value) {
        Iterator nodes = tgPanel.getAllNodes().getNodes();
        while (nodes.hasNext()) {
            ((TGNode) nodes.next()).turnOnOcurranceTransparency(value);
        }
        tgPanel.repaint();

    }

    public void setShowMouseOvers(boolean value) {
        model.setBooleanValue("Visualizer Show Mouse Overs", new Boolean(value));
        frame.getMenuManager().showMouseOversMenu.setSelected(value);
        tgPanel.setShowMouseOvers(value);
    }

    public void setLogScaleNodes(boolean value) {
        logScaleNodes = value;
        // nodeScaler is null until a measure-based sizing has run. The flag is still stored and
        // shown in the menu.
        if (nodeScaler != null) {
            nodeScaler.setUseLogScale(logScaleNodes);
        }
        frame.getMenuManager().logScaleNodesMenu.setSelected(logScaleNodes);
        tgPanel.repaint();
    }

    /**
     * This must be called before any method that reads visibleLocality, because the locality is
     * cached from the canvas here.
     */
    public void setTGCanvas(TouchgraphCanvas t) {
        tgPanel = t;
        this.visibleLocality = tgPanel.getVisibleLocality();
        t.setController(this);
    }

    @Override
    public VisualizerFrame getFrame() {
        return frame;
    }

    public TouchgraphCanvas getTgPanel() {
        return tgPanel;
    }

    @Override
    public void setShowSelfLoops(boolean value) {
        model.setBooleanValue("Self loops", new Boolean(value));
        frame.getMenuManager().showSelfLoopsMenu.setSelected(value);
        tgPanel.setPaintSelfLoops(value);
        tgPanel.repaint();

    }

    @Override
    public ArrayList<OrgNode> getVisibleOrgNodeList() {
        final ArrayList<OrgNode> nodeList = new ArrayList<OrgNode>();
        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                OrgNode node = n.getOrgNode();
                nodeList.add(node);
            }
        };
        getTgPanel().getVisibleNodes().forAllNodes(fen);
        return nodeList;
    }

    public ArrayList<OrgNode> getTotalOrgNodeList() {
        final ArrayList<OrgNode> nodeList = new ArrayList<OrgNode>();

        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                OrgNode node = n.getOrgNode();
                nodeList.add(node);
            }
        };
        getTgPanel().getAllNodes().forAllNodes(fen);
        return nodeList;
    }

    @Override
    public ArrayList<Edge> getVisibleEdgeList() {
        final ArrayList<Edge> edgeList = new ArrayList<Edge>();
        TGForEachEdge fee = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                // Edges with no meta-matrix edge are left out of the list.
                Edge edge = (Edge) e.getMetaMatrixEdge();
                if (edge != null) {
                    edgeList.add(edge);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(fee);
        tgPanel.getVisibleLocality();
        return edgeList;
    }

    public ArrayList<Edge> getVisibleEdgeListOnlyDotted() {
        final ArrayList<Edge> edgeList = new ArrayList<Edge>();
        // Unlike getVisibleEdgeList, this does not filter out edges with no meta-matrix edge, so
        // the list may contain nulls.
        TGForEachEdge fee = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                if (e.isDotted()) {
                    Edge edge = (Edge) e.getMetaMatrixEdge();
                    edgeList.add(edge);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(fee);
        tgPanel.getVisibleLocality();
        return edgeList;
    }

    public ArrayList<Edge> getVisibleEdgeListNoDotted() {
        final ArrayList<Edge> edgeList = new ArrayList<Edge>();
        TGForEachEdge fee = new TGForEachEdge() {
            public void forEachEdge(TGEdge e) {
                if (!e.isDotted()) {
                    Edge edge = (Edge) e.getMetaMatrixEdge();
                    edgeList.add(edge);
                }
            }
        };
        getTgPanel().getVisibleNodes().forAllEdges(fee);
        tgPanel.getVisibleLocality();
        return edgeList;
    }

    @Override
    public List<TGNode> getAllDrawableNodeList() {
        List<TGNode> nodeList = tgPanel.getAllNodes().getNodeVector();

        return nodeList;
    }

    public void resetEntityColorsAndSizeMenu() {
        resetEntityColorsAndSizes();
        oraController.addEventString("<Visualizer>Node colors and sizes reset.");
    }

    /**
     * Resets node colors and sizes and clears the measure used for scaling.
     */
    @Override
    public void resetEntityColorsAndSizes() {
        super.resetEntityColorsAndSizes();
        setMeasureToScaleTo("");
        tgPanel.repaint();
    }

    @Override
    protected void resetNodeColorAndSizeExtra() {
        // Every node is reset, including ones outside the visible set.
        Iterator nodeIt = getAllDrawableNodeList().iterator();
        while (nodeIt.hasNext()) {
            TGNode currentNode = (TGNode) nodeIt.next();
            resetNodeColorAndSize(currentNode);
        }
    }

    protected void resetNodeColorAndSize(TGNode currentNode) {
        // MetaNodes are left untouched by the reset.
        if (currentNode instanceof MetaNode) {
            return;
        }

        currentNode.setTransparencyEffectsEnabled(false);
        currentNode.setNodeSize(-1.0);
        currentNode.setFontSize(-1);
        currentNode.resetBrightness();
        currentNode.resetSizeOffset();
    }

    @Override
    public void sizeNodesByProperty(String propName) {
        //stores each non-blank property value in the measure container;
        //nodes with a blank value are skipped.
        setMeasureToScaleTo("");
        for (TGNode currentTGNode : visibleLocality.getNodeVector()) {
            OrgNode currentONode = currentTGNode.getOrgNode();
            String propValue = currentONode.getPropertyValue(propName);
            if (propValue == null || propValue.equalsIgnoreCase("")) {
                continue;
            }
            // A non-numeric, non-blank value makes Float.valueOf throw NumberFormatException. Only
            // nodes in the visible locality are measured.
            getMeasureContainer().setMeasureValue(propName, currentTGNode, Float.valueOf(propValue));
        }
        sizeNodesByMeasureValue(propName);
    }

    @Override
    protected String getPropertyValue(TGNode n, String propName) {
        return n.getOrgNode().getPropertyValue(propName);
    }

    @Override
    public void sizeNodesByMeasure(String measureId) {
        // Nodes are resized only when the measure was computed successfully.
        if (computeMeasure(getVisibleMetaMatrix(), measureId, true)) {
            sizeNodesByMeasureValue(measureId);
        }
    }

    @Override
    protected void sizeNodesByMeasureValue(String id) {
        int nodeSize = getSpotNodeSize();
        nodeSize = nodeSize - 12;
        nodeScaler = new MeasureContainerScaler(getMeasureContainer());
        nodeScaler.setMinimumScaledValue(3.0);
        // The scaled range runs from 3 to 30 + (spot size - 12). For example, a spot size of 12
        // gives 3 to 30, and a spot size of 20 gives 3 to 38.
        nodeScaler.setMaximumScaledValue(30 + nodeSize);
        nodeScaler.scaledMeasureId = id;
        setMeasureToScaleTo(id);
        getTgPanel().repaint();
    }

    public void runMDSLayoutMenu() {
        int max_iterations = 1;
        String mdsString = (String) JOptionPane.showInputDialog(
                getFrame(),
                "<html>MDS iteratively computes a placement of the nodes and links.<br><br>Please select the number of iterations to run:<br>",
                "Multi Dimension Scaling Layout",
                JOptionPane.QUESTION_MESSAGE,
                null,
                null,
                new Integer(max_iterations));

        if (mdsString == null)
            return;

        //push undo commands
        VisualizerUndoMethods.pushLayout(this, false);

        // A non-integer entry throws NumberFormatException here. The undo entry has already been
        // pushed by then.
        max_iterations = Integer.parseInt(mdsString);
        final MetaMatrix vmm = this.getVisibleMetaMatrix();
        float coords[][] = Algorithms.computeMDS(vmm, "union", max_iterations);

        // Float.MIN_VALUE is the smallest positive float, not the most negative one, so finalMax
        // stays positive even when every coordinate is zero or infinite.
        float absMax = Float.MIN_VALUE;
        final Map<OrgNode, Pair<Float, Float>> mdsMap = new HashMap<OrgNode, Pair<Float, Float>>();

        int index = 0;
        // coords[0] holds x values and coords[1] holds y values. Both are indexed in the same
        // order as vmm.getAllNodes(), so the walk and the index must stay in step.
        for (OrgNode node : vmm.getAllNodes()) {
            float x, y;

            x = coords[0][index];
            y = coords[1][index];

            // if not infinite, find largest absolute value
            if (x != Float.NEGATIVE_INFINITY && x != Float.POSITIVE_INFINITY)
                absMax = Math.max(absMax, Math.abs(coords[0][index]));
            if (y != Float.NEGATIVE_INFINITY && y != Float.POSITIVE_INFINITY)
                absMax = Math.max(absMax, Math.abs(coords[1][index]));

            mdsMap.put(node, new Pair(
                    new Float(coords[0][index]),
                    new Float(coords[1][index])));
            index++;
        }
        // Infinite coordinates are pinned to twice the largest finite magnitude. For example, if
        // the finite coordinates lie within [-3, 5], absMax is 5 and the infinities are placed at
        // +10 or -10.
        final float finalMax = 2 * absMax;
        System.out.println(finalMax);
        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode tgn) {
                float x, y;
                OrgNode node1 = tgn.getOrgNode();
                Pair pair = mdsMap.get(node1);
                // Visible nodes with no MDS result keep their current position.
                if (pair != null) {
                    x = (Float) pair.getFirst();
                    y = (Float) pair.getSecond();

                    // map infinite values to max
                    if (x == Float.POSITIVE_INFINITY)
                        x = finalMax;
                    if (x == Float.NEGATIVE_INFINITY)
                        x = -finalMax;
                    if (y == Float.POSITIVE_INFINITY)
                        y = finalMax;
                    if (y == Float.NEGATIVE_INFINITY)
                        y = -finalMax;

                    tgn.setX(x);
                    tgn.setY(y);
                }
            }
        };

        getTgPanel().getVisibleNodes().forAllNodes(fen);

        oraController.addEventString("<Visualizer>Run MDS Layout called.");
        runAutoZoom();
    }

    public void attributeLayoutMenu() {
        frame.getAttributeLayoutDialog().populateControls(this.getVisibleMetaMatrix());
        frame.getAttributeLayoutDialog().setVisible(true);
    }

    public void multiDimensionLayoutMenu() {
        frame.getMultiDimensionDialog().populateControls(this.getVisibleMetaMatrix());
        frame.getMultiDimensionDialog().setVisible(true);
    }

    public void doAttributeLayout(String xAttr, String yAttr) {
        doAttributeLayout(xAttr, yAttr, true);
    }

    public void doAttributeLayout(final String xAttr, final String yAttr, final boolean autozoom) {
        stopLayout();

        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode tgn) {
                float x, y;
                OrgNode node = tgn.getOrgNode();

                x = getFloatPropertyValue(node, xAttr);
                y = getFloatPropertyValue(node, yAttr);
                tgn.setDrawX(x);
                tgn.setDrawY(y);
                // Draw coordinates are set first, then converted back into the node's layout
                // position by the panel.
                tgPanel.updatePosFromDraw(tgn);
            }
        };

        getTgPanel().getVisibleNodes().forAllNodes(fen);

        repaint();
    }

    public void doMeasuresLayout(String xId, String yId) {
        doMeasuresLayout(xId, yId, true);
    }

    public void doMeasuresLayout(String xId, String yId, boolean autozoom) {
        stopLayout();

        final List<TGNode> nodes = getAllDrawableNodeList();

        // compute y
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), yId, true)) {
            return;
        }
        Iterator it = nodes.iterator();
        while (it.hasNext()) {
            TGNode tgn = (TGNode) it.next();
            // y is negated because screen y grows downward, so larger measure values are drawn
            // higher.
            float y = -getMeasureContainer().getMeasureValue(yId, tgn);
            tgn.setY(y);
        }

        // compute x
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), xId, true)) {
            return;
        }
        it = nodes.iterator();
        while (it.hasNext()) {
            TGNode tgn = (TGNode) it.next();
            float x = getMeasureContainer().getMeasureValue(xId, tgn);
            tgn.setX(x);
        }

        refreshNetwork();
        repaint();

        if (autozoom) {
            runAutoZoom();
        }
    }

    public void doMeasureAttributeLayout(String xId, String yAttr) {
        doMeasureAttributeLayout(xId, yAttr, true);
    }

    /**
     * x comes from the measure and y from the attribute. All drawable nodes are placed, not just
     * the visible ones.
     */
    public void doMeasureAttributeLayout(String xId, String yAttr, boolean autozoom) {
        stopLayout();

        final List<TGNode> nodes = getAllDrawableNodeList();

        // compute x
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), xId, true)) {
            return;
        }

        Iterator nodes_it = nodes.iterator();
        while (nodes_it.hasNext()) {
            TGNode tgn = (TGNode) nodes_it.next();
            float x, y;
            OrgNode node = tgn.getOrgNode();

            // x is measure
            x = getMeasureContainer().getMeasureValue(xId, tgn);
            // y is attribute
            y = getFloatPropertyValue(node, yAttr);
            tgn.setX(x);
            tgn.setY(y);
        }
        refreshNetwork();
        repaint();

        if (autozoom) {
            runAutoZoom();
        }
    }

    public void doAttributeMeasureLayout(String xAttr, String yId) {
        doAttributeMeasureLayout(xAttr, yId, true);
    }

    /**
     * Only visible drawable nodes are placed here, and the y measure is not negated.
     */
    public void doAttributeMeasureLayout(String xAttr, String yId, boolean autozoom) {
        stopLayout();

        final List<TGNode> nodes = getVisibleDrawableNodeList();

        // compute y
        if (!super.computeMeasure(super.getVisibleMetaMatrix(), yId, true)) {
            return;
        }
        Iterator nodes_it = nodes.iterator();
        while (nodes_it.hasNext()) {
            TGNode tgn = (TGNode) nodes_it.next();
            float x, y;
            OrgNode node = tgn.getOrgNode();

            // y is measure
            y = getMeasureContainer().getMeasureValue(yId, tgn);
            // x is attribute
            x = getFloatPropertyValue(node, xAttr);
            tgn.setY(y);
            tgn.setX(x);
        }
        refreshNetwork();
        repaint();

        if (autozoom) {
            runAutoZoom();
        }
    }

    public void enforceNodeShapes() {
        TGForEachNode fen = new TGForEachNode() {
            public void forEachNode(TGNode tgn) {
                OrgNode node = tgn.getOrgNode();
                String drawingTypeAttr = getStringPropertyValue(node, "Drawing Type");
                String nodeShapeAttr = getStringPropertyValue(node, "Node Shape");

                String shapeToggle = "small";
                // Every node is expected to carry a "Drawing Type" property: a missing one yields
                // null here and compareTo throws. Large nodes whose shape name matches none of the
                // four entries stay "small".
                if (drawingTypeAttr.compareTo("large") == 0) {
                    Object possibleShapes[][] = {
                            {"circle", LargeNodeRenderer.Shape.SHAPE_CIRCLE},
                            {"rectangle", LargeNodeRenderer.Shape.SHAPE_RECTANGLE},
                            {"ellipse", LargeNodeRenderer.Shape.SHAPE_ELLIPSE},
                            {"hexagon", LargeNodeRenderer.Shape.SHAPE_HEXAGON}
                    };
                    LargeNodeRenderer.Shape tempShape = null;
                    for (int j = 0; j < possibleShapes.length; j++) {
                        if (nodeShapeAttr.equalsIgnoreCase((String) possibleShapes[j][0])) {
                            tempShape = (LargeNodeRenderer.Shape) possibleShapes[j][1];
                            tgn.setShapeKey(nodeShapeAttr);
                            tgn.setLargeNodeShape(tempShape);
                            shapeToggle = "large";
                        }
                    }
                } else if (drawingTypeAttr.compareTo("medium") == 0) {
                    MediumNodeShape shape = Defaults.getShapeForType(nodeShapeAttr);
                    tgn.setShapeKey(nodeShapeAttr);
                    tgn.setMediumNodeShape(shape);
                    shapeToggle = "medium";
                } else if (drawingTypeAttr.compareTo("image") == 0) {
                    shapeToggle = loadNodeImage(tgn, "Image");
                }
                tgn.setNodeDrawingType("small");
                tgn.setNodeDrawingType(shapeToggle);
            }
        };

        tgPanel.getAllNodes().forAllNodes(fen);
        tgPanel.repaint();
        this.repaint();
    }

    /**
     * Returns "image" when the node's image was set. When the property is missing or any load step
     * fails, it returns the current node style unchanged. I/O failures are swallowed.
     */
    public String loadNodeImage(TGNode tgn, String imageAttr) {
        //Loads the image named by the given property of the node.

        //Returned unchanged if the image cannot be loaded
        String shapeToggle = getNodeStyle();
        OrgNode node = tgn.getOrgNode();
        String fileName = getStringPropertyValue(node, imageAttr);
        //Reuse the image if it is already in the cache
        BufferedImage findImage = (BufferedImage) iconImageList.get(fileName);
        IProperty property = node.getProperty(imageAttr);
        if (property == null)
            return shapeToggle;  //The node has no such image property

        if (findImage != null) {
            tgn.setOriginalImage((BufferedImage) iconImageList.get(fileName));
            shapeToggle = "image";

        } else if (property.getIdentity().getType() == IPropertyIdentity.Type.URI) {
            try {
                URL u = new URL(fileName);

                BufferedImage image = ImageIO.read(u);

                tgn.setOriginalImage(image);
                shapeToggle = "image";
                iconImageList.put(fileName, image);

            } catch (MalformedURLException e) {
                try {
                    // try local
                    BufferedImage image = ImageIO.read(new File(fileName));

                    tgn.setOriginalImage(image);
                    shapeToggle = "image";
                    iconImageList.put(fileName, image);

                } catch (IOException e2) {
                    // do nothing
                }
            } catch (IOException e) {
            }

        } else {
            String tempFile = "";
            String folder;
            // The property value is split on backslashes. A single token means a bare file name in
            // the custom folder. Otherwise the first token names the folder and the second names
            // the file.
            StringTokenizer tokens = new StringTokenizer(fileName, "\\");
            if (tokens.countTokens() == 1) {
                tempFile = fileName;
                folder = "custom";
            } else {
                folder = tokens.nextToken();
                tempFile = tokens.nextToken();
            }

            // fall back to the custom image folder
            if (folder == null) {
                folder = "custom";
            }

            String imagePath;
            String imageFolder;
            if (folder.equalsIgnoreCase("custom")) {
                // Custom images are resolved against the directory of the current meta-matrix
                // file, joined with the folder named by its image-folder property.
                File dir = new File(getCurrentMetaMatrix().getFileName());
                IProperty imageFolderProperty = null;
                // In meta-matrix emulation the image-folder property is read from the current
                // meta-matrix itself. Otherwise it is read from its dynamic meta-matrix.
                if (this.getCurrentMetaMatrix().getDynamicMetaMatrix().isMetaMatrixEmulation()) {
                    imageFolderProperty = getCurrentMetaMatrix().getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
                } else {
                    imageFolderProperty = getCurrentMetaMatrix()
                            .getDynamicMetaMatrix()
                            .getProperty(OraConstants.IMAGE_FOLDER_PROPERTY);
                }

                imageFolder = dir.getParent() + File.separator + imageFolderProperty.getValue();
                imagePath = imageFolder + File.separator + fileName;
            } else {
                imageFolder = VisualizerConstants.IMAGE_PATH + "node";
                imagePath = imageFolder + VisualizerConstants.separator + fileName;
            }

            File file = new File(imagePath);
            try {
                // Reject any path that resolves outside the image folder. Canonical paths resolve
                // ".." segments, so a value such as "../other/x.png" ends up outside and the node
                // keeps its current style.
                if (!isInsideFolder(new File(imageFolder), file)) {
                    return shapeToggle;
                }
                BufferedImage originalImage;
                if (file.getName().toUpperCase().endsWith(".SVG")) {
                    originalImage = ImageWizard.getSvgAsBufferedImage(file);
                    if (originalImage == null) {
                        // This RuntimeException is not caught by the IOException handler below, so
                        // it propagates out of the method.
                        throw new RuntimeException("Input SVG Image could not be read");
                    }
                } else {
                    originalImage = ImageIO.read(file);
                }
                tgn.setOriginalImage(originalImage);
                shapeToggle = "image";
                iconImageList.put(fileName, originalImage);

            } catch (IOException e) {
            }
        }

        return shapeToggle;
    }

    /**
     * Returns true only when the canonical path of file lies under the canonical path of folder.
     * It throws IOException when a canonical path cannot be resolved, and the caller treats that
     * as a failed load.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        // The prefix always ends with a separator so that a sibling folder sharing the same start
        // does not match. For example, with folder "/data/img", "/data/img2/x.png" is rejected
        // while "/data/img/x.png" passes.
        String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;
        return filePath.startsWith(prefix);
    }


    /**
     * Returns 0 when the property is missing or its value is not numeric. For example, "2.5" gives
     * 2.5 and "abc" gives 0.
     */
    public float getFloatPropertyValue(OrgNode node, String propName) {
        IProperty property = node.getProperty(propName);

        if (property == null) {
            return 0;
        }

        float value = 0;
        try {
            value = Float.parseFloat(property.getValue());

        } catch (NumberFormatException e) {
            //not a numeric value
        }

        return value;
    }

    /**
     * Returns null when the node has no such property.
     */
    private String getStringPropertyValue(OrgNode node, String propName) {
        IProperty property = node.getProperty(propName);

        if (property == null) {
            return null;
        }

        String value = null;
        try {
            value = property.getValue();
        } catch (NumberFormatException e) {
        }

        return value;
    }
}
