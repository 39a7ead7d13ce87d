package edu.cmu.casos.visualizer;
import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.viewmodel.rules.GenericRules;
import edu.cmu.casos.fog.model.FuzzyGroup;
import edu.cmu.casos.gui.controls.color.ColorDistribution;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.measures.incremental.IncrementalStatistics;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.visualizer.dialogs.CircleAttributeMeasureLayoutDialog;
import edu.cmu.casos.visualizer.dialogs.MultipleDimensionalLayout;
import edu.cmu.casos.visualizer.dialogs.UniversalLegend;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.touchgraph.TGPoint2D;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.GraphEltSet;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class VisualizerController extends DrawableController<TGNode, TGEdge> implements ViewModelChangeListener, UniversalLegendAdaptor {
    private TouchgraphCanvas tgPanel;
    private boolean showEdgeWeights;
    private float edgeWidth = 0.5f;
    private List<? extends FuzzyGroup> currentFuzzyGroups;


    /**
     * <p>Renders the current view to an image. When requested, the view center, zoom value and the
     * id, position and color of each visible node are hidden inside the image by steganography.</p>
     *
     * @param imageParams parameters applied to the view before rendering, or null to render as is
     * @param steg        add steganography or not
     * @param zoomLevel   scale factor of the image; negative means 1
     * @return the rendered image
     */
    public BufferedImage getVisualizerImage(final ImageBuilder.ImageParameters imageParams, boolean steg, double zoomLevel) {
        if (imageParams != null) {
            prepareImage(imageParams);
            // This timer caps how long the layout may run before capture. After
            // imageParams.timeDelay milliseconds it calls stopLayout, which lets the wait loop
            // below end even if the layout never settles.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(imageParams.timeDelay);
                    } catch (InterruptedException ex) {
                        return;
                    }
                    stopLayout();
                }
            };
            thread.start();
            // wait while the layout is in motion
            while (getTgPanel().inMotion) {
                // wait
            }
            stopLayout();
            // A zoom is started only when none is running. The following loop then waits for any
            // zoom to finish, so the bitmap shows the final scale.
            if (!tgPanel.touchgraphMainPanel.getZoomScroll().isCurrentlyZooming())
                runAutoZoom();
            while (tgPanel.touchgraphMainPanel.getZoomScroll().isCurrentlyZooming()) {
            }
            // If motion stopped before the delay ran out, the sleeping timer is interrupted here
            // and returns without calling stopLayout again.
            thread.interrupt();
        }

        BufferedImage image;

        image = writeImageToBitmap(tgPanel.getWidth(), tgPanel.getHeight(), zoomLevel);
        if (!steg) {
            return image;
        } else {
            // The hidden text is "1 ", then the draw center x and y, then the zoom slider value,
            // then for each visible node " id x y rgb". Each node entry starts with a space after
            // one that already ends the header, so the first two fields are split by two spaces,
            // e.g. "1 10.0 20.0 50  n1 3.0 4.0 -16777216".
            String info = "1 ";

            TGPoint2D tmpPoint = tgPanel.touchgraphMainPanel.getHVScroll().getDrawCenter();
            info = info + tmpPoint.x + " " + tmpPoint.y + " ";
            int sliderSpot = tgPanel.touchgraphMainPanel.getZoomScroll().getZoomSB().getValue();
            info = info + sliderSpot + " ";
            for (TGNode node : getVisibleDrawableNodeList()) {
                String nodeInfo = node.getID() + " " + node.getDrawX() + " " + node.getDrawY() + " " + node.getColor().getRGB();
                info = info + " " + nodeInfo;

            }

            // The text goes into image3, the image returned by user_space, and that image is
            // returned instead of the plain render.
            BufferedImage image3 = Steganography.user_space(image);
            Steganography.add_text(image3, info);

            return image3;
        }

    }


    /**
     * Applies the image parameters to this view before an image is rendered.
     *
     * @param imageParams the parameters to apply
     */
    private void prepareImage(ImageBuilder.ImageParameters imageParams) {

        //set image size in pixels

        frame.setImageSize(imageParams.width, imageParams.height);
        setEntityStyle(imageParams.entitySize);
        setShowLabels(imageParams.showLabels);

        Color backgroundColor = getColor(imageParams.backgroundColor);
        setBackgroundAndFont(backgroundColor);
        //make the image grayscale
        if (imageParams.makeGrayscale) {
            frame.getTgPanel().setGrayscale(true);
        }
        //hide the listed nodes
        if (imageParams.hideIDList != null) {
            hideNodesByID(imageParams.hideIDList);
        }

        if (imageParams.egoIDList != null) {
            egoNodesByID(imageParams.egoIDList);
        }

        // hides nodes without links
        if (imageParams.hideIsolates) {
            hideIsolatedEntitiesMenu(true);
        }

        if (imageParams.hidePendants) {
            hidePendantEntitiesMenu();
        }

        if (imageParams.hideRecursive) {
            recursivelyHidePendantsAndIsolatesMenu();
        }

        // An empty attribute name is treated like no attribute.
        if (imageParams.attributeToColorBy != null && !imageParams.attributeToColorBy.equalsIgnoreCase("")) {
            colorNodesByAttribute(imageParams.attributeToColorBy);
        }

        if (imageParams.attributeToSizeBy != null && !imageParams.attributeToSizeBy.equalsIgnoreCase("")) {
            // The node size spinner is set to 30 before sizing by attribute.
            frame.getToolBar().setNodeSizeSpinner(30);
            sizeNodesByAttribute(imageParams.attributeToSizeBy);
        }

        if (imageParams.scaleLinkColorToWeight) {
            scaleLinkColorToWeight();
        }

        if (imageParams.egoNetwork != null) {
            ImageBuilder.showEgoNetwork(this, imageParams.egoNetwork, imageParams.egoNetworkFilterEdges);
        }

        if (imageParams.pathFinderList != null) {
            ImageBuilder.showPathFinder(this, imageParams.pathFinderList);

        }

        if (imageParams.imageAttribute != null) {
            loadNodeImages(imageParams.imageAttribute);
        }

        if (imageParams.mdlParams != null && imageParams.mdlParams.runLayout) {
            MultipleDimensionalLayout.runLayout(this, imageParams.mdlParams);
        }

        // Self-loop, weight and arrow settings are applied after all filters and layouts. Jiggle
        // and auto zoom come last, so the framing matches the final node set.
        setShowSelfLoops(imageParams.showSelfLoops);
        setShowEdgeWeights(imageParams.showEdgeWeights);
        setShowArrows(imageParams.showArrows);
        jiggle();


        runAutoZoom();
    }


    /**
     * Sizes nodes in proportion to a numeric attribute's value.
     */
    private void sizeNodesByAttribute(String attrNameToSizeBy) {

        TreeSet valueSet = getPropertyValues(attrNameToSizeBy);
        if (valueSet.isEmpty())
            return;
        // Only numeric (Float) attributes are sized; other kinds are ignored.
        if (!(valueSet.first() instanceof Float)) {
            return;
        }

        Map<String, Float> sizeMap = new HashMap<String, Float>();
        float maxVal = (Float) valueSet.last();
        float minVal = (Float) valueSet.first();

        for (Object o : valueSet) {
            Float val = (Float) o;
            // Sizes are scaled to 0..1 between the smallest and largest value. With min 2 and max
            // 10, the value 6 maps to 0.5. Nodes without the attribute get 4.
            sizeMap.put(val + "", (val - minVal) / (maxVal - minVal));
        }
        sizeMap.put(" Lacks an Attribute value", 4f);
        scaleNodeSize(sizeMap, attrNameToSizeBy, true, true);

    }

    /**
     * Numeric attributes get a hue scale, and other attributes get evenly spread colors. Nodes
     * without the attribute are dark blue.
     */
    private void colorNodesByAttribute(String attrNameToColorBy) {
        TreeSet valueSet = getPropertyValues(attrNameToColorBy);
        if (valueSet.isEmpty())
            return;

        boolean isNumeric;
        // TreeSet order puts the smallest value first and the largest last, and all values are
        // treated as one type, judged by the first.
        isNumeric = valueSet.first() instanceof Float;

        Map<String, Float> colorMap = new HashMap<String, Float>();

        //numeric values are mapped onto a hue range
        if (isNumeric) {
            float maxVal = (Float) valueSet.last();
            float minVal = (Float) valueSet.first();
            for (Object o : valueSet) {
                Float val = (Float) o;
                // The hue runs from 0.7 at the smallest value to 0 at the largest. With min 0 and
                // max 10, the value 5 gives hue 0.35.
                double valOffset = 1.0 - ((val - minVal) / (maxVal - minVal));
                double offset = 0.7f * valOffset;
                float hue = (float) (0.0 + offset);
                float saturation = 1.0f;
                float brightness = 1.0f;
                Color tmpColor = Color.getHSBColor(hue, saturation, brightness);
                int tmpInteger = tmpColor.getRGB();
                // The packed RGB int is stored as a float because the map holds Float values. Keys
                // are the float's string form.
                colorMap.put(val + "", (float) tmpInteger);
            }
            colorMap.put(" Lacks an Attribute value", (float) Color.blue.darker().getRGB());
            colorNodes(colorMap, attrNameToColorBy, true, true);
        } else {
            // One more color is requested than there are values, and only the first
            // valueSet.size() colors are assigned.
            List<Color> colors = ColorDistribution.distributedColorSpectrum(valueSet.size() + 1);
            int location = 0;
            for (Object o : valueSet) {
                colorMap.put(o.toString(), (float) colors.get(location).getRGB());
                location++;
            }
            colorMap.put(" Lacks an Attribute value", (float) Color.blue.darker().getRGB());
            colorNodes(colorMap, attrNameToColorBy, true, true);
        }
    }

    /**
     * Adds an edge color rule that spreads a hue gradient over edge values, from 0 up to the
     * largest visible one.
     */
    private void scaleLinkColorToWeight() {

        List<TGEdge> edges = getVisibleDrawableEdgeList();
        double max = Double.MIN_VALUE;
        for (TGEdge edge : edges) {
            max = Math.max(max, edge.getValue());
        }

        // The gradient gets c2 (hue 0.7) and c1 (hue 0) in that order, up to the largest visible
        // edge value.
        Color c1 = Color.getHSBColor(0f, 1.0f, 1.0f);
        Color c2 = Color.getHSBColor(0.7f, 1.0f, 1.0f);

        getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightGradient(c2, c1, max), ViewProperty.EDGE_COLOR);


    }


    private void egoNodesByID(List<String> egoIDList) {
        for (String idString : egoIDList) {
            // Each entry must have the form "id,nodesetId" with at least one comma. Any parts
            // after the second are ignored.
            String[] arr = idString.split(",");
            String id = arr[0];
            String nodeSet = arr[1];
            TGNode tgNode = getDrawableNode(getCurrentMetaMatrix().getNodeset(nodeSet).getNode(id));
            // IDs that have no drawable node are skipped.
            if (tgNode != null)
                tgNode.setShowRing(true);
        }
    }

    /**
     * Hides the listed nodes through a visibility rule.
     *
     * @param hideIDList entries of the form "id,nodesetId"
     */
    private void hideNodesByID(List<String> hideIDList) {
        List hideThese = new ArrayList();
        for (String idString : hideIDList) {
            //idString e.g. LouvainID,DNAEntity
            String[] arr = idString.split(",");
            String id = arr[0];
            String nodeSet = arr[1];
            // Each listed node is looked up in its named nodeset and collected for one visibility
            // rule.
            hideThese.add(getCurrentMetaMatrix().getNodeset(nodeSet).getNode(id));

        }
        //now hide all the nodes with these IDs
        getViewModel().addRule(GenericRules.createByElementListRule(hideThese, false), ViewProperty.NODE_VISIBILITY);
    }


    private Color getColor(String colorString) {
        if (colorString.equalsIgnoreCase("black")) {
            return Color.black;
        }
        // Any string other than "black" (case-insensitive) gives white. The string must not be
        // null.
        return Color.white;
    }

    public BufferedImage writeImageToBitmap(int maxWidth, int maxHeight, double zoomLevel) {
        if (zoomLevel < 0) {
            zoomLevel = 1;
        }
        // Before painting, transparency is turned off and adornments are turned on for every
        // visible node.
        tgPanel.setTransparencyOptions((GraphEltSet) tgPanel.getVisibleNodes(), false);
        tgPanel.enableNodeAdornments((GraphEltSet) tgPanel.getVisibleNodes(), true);

        // The bitmap size and the graphics transform use the same factor, so painting stays in
        // panel coordinates. For example, an 800x600 panel at zoom 1.5 gives a 1200x900 image.
        int width = (int) (maxWidth * zoomLevel);
        int height = (int) (maxHeight * zoomLevel);

        BufferedImage image;
        // In grayscale mode the image is 16-bit gray, so colors are reduced to gray when painted.
        if (tgPanel.isGrayscale()) {
            image = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
        } else {
            image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        }
        Graphics2D graphics2D = image.createGraphics();
        graphics2D.scale(zoomLevel, zoomLevel);
        tgPanel.paintGraphElements(graphics2D);
        tgPanel.writeTitleToBitmap(graphics2D);
        return image;
    }

    /**
     * Passing -1 makes the public overload use zoom 1.
     */
    private BufferedImage writeImageToBitmap(int maxWidth, int maxHeight) {
        return writeImageToBitmap(maxWidth, maxHeight, -1);
    }


    public void runAutoZoom() {
        tgPanel.touchgraphMainPanel.getZoomScroll().zoomToDefaultSize();
    }


    public void propagationDialogMenu() {
        frame.getPropagationDialog().toggle();
    }

    public void blockmapMenu() {
        frame.getBlockmapDialog().setVisible(true);
    }

    public void repaintLegend() {
        // Only this method also checks that frame is not null.
        if (!turnOffLegendReload && frame != null) {
            frame.repaintLegend();
        }
    }

    public void reloadLegend(String style) {
        if (!turnOffLegendReload) {
            frame.reloadLegend(style);
        }
    }

    @Override
    public void reloadLegend() {
        if (!turnOffLegendReload) {
            frame.reloadLegend(getNodeStyle());
        }
    }

    @Override
    public void turnOffLegendReload(boolean value) {
        turnOffLegendReload = value;
    }


    @Override
    public void setShowArrows(boolean opt) {
        frame.getMenuManager().showEdgeArrowsMenu.setSelected(opt);
        repaint();
        repaintLegend();
    }

    @Override
    public boolean getShowArrows() {
        return frame.getMenuManager().showEdgeArrowsMenu.isSelected();
    }

    public int getSpotNodeSize() {
        return frame.getToolBar().getEntitySize();
    }


    public List<? extends FuzzyGroup> getFuzzyGroups() {
        return currentFuzzyGroups;
    }

    public void showFuzzyGroups(List<? extends FuzzyGroup> myCurrentFuzzyGroups) {
        this.currentFuzzyGroups = myCurrentFuzzyGroups;
        // All meta nodes are expanded before regrouping, so the new grouping starts from plain
        // nodes.
        frame.getMetaNodeManager().expandAllMetaNodes();
        frame.getMetaNodeManager().createMetaNodesByGrouping();
    }



    public void runTreeLayoutMenu() {
        oraController.addEventString("<Visualizer>Run Tree Layout called");
        // The current layout is pushed for undo before the layout moves nodes. The hierarchy and
        // box layouts below push nothing.
        VisualizerUndoMethods.pushLayout(this, false);
        BayesNetLayout bayesNetLayout = new BayesNetLayout(this);
        bayesNetLayout.doLayout();
    }



    public void runCircleLayoutPendantsOutsideMenu() {
        oraController.addEventString("<Visualizer>Run Circular Layout called");
        VisualizerUndoMethods.pushLayout(this, false);
        CircularLayout circularLayout = new CircularLayout(this);
        circularLayout.doLayout(true);
    }

    public void runCircleLayoutHighBetweennessMenu() {
        oraController.addEventString("<Visualizer>Run Circular Layout called");
        VisualizerUndoMethods.pushLayout(this, false);
        CircularLayout circularLayout = new CircularLayout(this);
        circularLayout.doBetweennessLayout(true);
    }

    public void runCircleLayoutAttributeMeasureMenu() {
        CircleAttributeMeasureLayoutDialog dialog = new CircleAttributeMeasureLayoutDialog(frame, this);
        dialog.populate(getVisibleMetaMatrix());
        dialog.setVisible(true);
    }


    public void runHierarchyLayoutMenu() {
        oraController.addEventString("<Visualizer>Run Hierarchy Layout called");
        HierarchyLayout hierarchyLayout = new HierarchyLayout(this);
        hierarchyLayout.doLayout();
    }

    public void runBoxLayoutMenu() {
        oraController.addEventString("<Visualizer>Run Box Layout called");
        BoxLayout boxLayout = new BoxLayout(this);
        boxLayout.doLayout();
    }

    @Override
    public void setShowEdgeWeights(boolean val) {
        if (val) {
            // Weights are computed only when turning display on; turning it off keeps the computed
            // weights.
            computeEdgeWeights(logScaleEdges);
        }
        showEdgeWeights = val;
        repaint();

    }

    public void setShowEdgeRelative() {
        // Relative weights are always computed here and weight display is forced on.
        showEdgeWeights = true;
        computeEdgeWeightsRelative();
        repaint();

    }

    public void setShowEdgePercent() {

        String title = "Scale Links by Percentage-Based Groups";
        List<Graph> graphs = getCurrentMetaMatrix().getGraphs();
        List<Graph> percentGraphs01 = new ArrayList<Graph>();
        List<Graph> percentGraphs0100 = new ArrayList<Graph>();
        List<Graph> percentGraphs01Neg = new ArrayList<Graph>();
        List<Graph> percentGraphs0100Neg = new ArrayList<Graph>();

        // Binary graphs and graphs with a single weight are skipped. Non-negative graphs go to
        // [0,1] if the max is at most 1, to [0,100] if it is at most 100, and nowhere otherwise.
        // Graphs with negatives go to [-1,1] or [-100,100] by their range, e.g. min -0.5 and max
        // 0.8 fall in [-1,1].
        for (Graph graph : graphs) {
            IncrementalStatistics allStats = GraphMeasures.computeEdgeStatistics(graph).getAll();
            //binary graphs
            if (allStats.isBinary()) {
                //proceed
            } else if (allStats.getMin() == allStats.getMax()) {
                //all same weight, proceed
            } else if (allStats.getMin() >= 0) {
                if(allStats.getMax() <= 1.0) {
                    percentGraphs01.add(graph);
                }
                else if(allStats.getMax() <= 100.0) {
                    percentGraphs0100.add(graph);
                }

            } else if(allStats.getMin() >= -1.0 && allStats.getMax() <= 1.0) {
                percentGraphs01Neg.add(graph);
            } else if(allStats.getMin() >= -100.0 && allStats.getMax() <= 100.0) {
                percentGraphs0100Neg.add(graph);
            }
        }
        if (percentGraphs01.size() == 0 && percentGraphs0100.size() == 0 && percentGraphs0100Neg.size() == 0 && percentGraphs01Neg.size() == 0) {
            JOptionPane.showMessageDialog(frame, "<html>No non-binary networks with weights between<br>"
                    + "[0-1.0] or [0-100.0] could be found.<br><br>" +
                    "This feature requires networks whose links are<br>" +
                    "between those values, so we can threat them as<br>" +
                    "percentages.", title,
                    JOptionPane.PLAIN_MESSAGE);
            // When no graph qualifies, scaling is reset to None and edges are rescaled, so no
            // stale percentage scaling remains.
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
            scaleEdges();
            return;
        }


        try {
            String message = "<html>We found " + percentGraphs01Neg.size() + " network(s) between [-1.0,1.0] " +
                    ", " + percentGraphs0100Neg.size() + " network(s) between [-100,100] " +
                    ", " + percentGraphs01.size() + " network(s) between [0,1.0] " +
                    ", <br>" + "and " + percentGraphs0100.size() + " network(s) between [0,100.0]<br><br>" +
                    "Please specify the desired number of groups.<br> We will then " +
                    "create ranges of values, and<br>size all links within a range " +
                    "the same.";

            SpinnerNumberModel model1 = new SpinnerNumberModel(10, // initial value
                    2, // min
                    100, // max
                    1); // step
            JSpinner spinner = new JSpinner(model1);

            String spacer = "<html><br>";
            JComboBox comboBox = new JComboBox();
            comboBox.addItem("Use absolute value");

            comboBox.addItem("Use absolute value, color negative links");
            comboBox.addItem("Use actual value");
            comboBox.addItem("Use actual value, color negative links");

            JPanel messagePanel = new JPanel();
            messagePanel.setLayout(new BorderLayout());
            messagePanel.add(new JLabel("Number of Groups: "), BorderLayout.CENTER);
            messagePanel.add(spinner, BorderLayout.EAST);

            JPanel messagePanelTwo = new JPanel();
            if (percentGraphs0100Neg.size() != 0 || percentGraphs01Neg.size() != 0) {
                messagePanelTwo.setLayout(new BorderLayout());
                messagePanelTwo.add(new JLabel("How to Handle Negative Links: "), BorderLayout.CENTER);
                messagePanelTwo.add(comboBox, BorderLayout.EAST);

            }


            Object[] list = new Object[]{message, spacer, messagePanel, messagePanelTwo};
            Object[] options = new Object[]{"Ok", "Cancel"};

            JOptionPane optionPane = new JOptionPane();
            optionPane.setMessage(list);
            optionPane.setMessageType(JOptionPane.QUESTION_MESSAGE);
            optionPane.setOptionType(JOptionPane.DEFAULT_OPTION);
            optionPane.setOptions(options);
            optionPane.setInitialSelectionValue(options[0]);
            optionPane.createDialog(frame, title).setVisible(true);
            Object selectedValue = optionPane.getValue();

            // Closing the dialog without a button gives a null value and is treated like Cancel.
            if (selectedValue == null || selectedValue.equals("Cancel")) {
                EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
                scaleEdges();
                return;
            }


            // Index 0 or 1 uses absolute values, and index 1 or 3 colors negative links. The combo
            // box is shown only when negative graphs exist, but its default index 0 still applies
            // otherwise.
            int comboBoxIndex = comboBox.getSelectedIndex();
            boolean abs = false;
            boolean color = false;
            if (comboBoxIndex == 0 || comboBoxIndex == 1) {
                abs = true;
            }
            if (comboBoxIndex == 1 || comboBoxIndex == 3) {
                color = true;
            }

            // The spinner model limits the group count to 2..100, in steps of 1.
            int groupValue = (Integer) spinner.getValue();
            showEdgeWeights = true;
            computeEdgeWeightsPercent(groupValue, percentGraphs0100, percentGraphs01, percentGraphs01Neg, percentGraphs0100Neg, abs, color);
            repaint();


        } catch (NumberFormatException nfe) {
            JOptionPane.showMessageDialog(frame, "Invalid integer.");
        }

    }

    /**
     * Sorts each percentage-range edge into one of divideBy width groups and shows a legend card
     * for them. When color is true, links are also colored by sign.
     */
    private void computeEdgeWeightsPercent(int divideBy, List<Graph> percentGraphs0100, List<Graph> percentGraphs01, List<Graph> percentGraphs01Neg, List<Graph> percentGraphs0100Neg, boolean absVal, boolean color) {
        ArrayList<Float> scales = new ArrayList<Float>();
        // The link width is fixed at 15 before the legend card is built, because the card's
        // buttons read edgeWidth to draw their sample lines.
        frame.getToolBar().setLinkWidthSpinnerValue(15f);
        setEdgeWidth(15f);
        // Group i covers values up to i/divideBy. With divideBy 4, the bounds are 0.25, 0.5, 0.75
        // and 1.0, and the labels are 0.00%, 25.00%, 50.00%, 75.00% and 100.00%.
        float increment = 1f / (float) divideBy;
        for (int i = 1; i <= divideBy; i++) {
            scales.add((i * increment));
        }
        ArrayList<String> cardLabels = new ArrayList<String>();
        cardLabels.add("0.00%");
        double score = 1.0 / (double) divideBy;
        DecimalFormat df = new DecimalFormat("0.00");
        for (int i = 1; i <= divideBy; i++) {
            String value = df.format(score * i * 100) + "%";
            cardLabels.add(value);
        }

        // The LinkedHashMap keeps the legend entries in ascending order, e.g. "0.00% - 25.00%"
        // maps to 0.25.
        Map<String, Float> hashMap = new LinkedHashMap<String, Float>();
        for (int i = 0; i < divideBy; i++) {
            hashMap.put((cardLabels.get(i) + " - " + cardLabels.get(i + 1)), scales.get(i));
        }


        //make a card for our scores.
        UniversalLegend.UniversalLegendCard<Float> card = new UniversalLegend.UniversalLegendCard<Float>("Scale Links by Percent Groups") {
            @Override
            public JButton generateButton(Object entity) {
                Float currentScale = (Float) entity;

                // The sample line is the group fraction times edgeWidth thick. Button height is at
                // least 12 pixels and grows with the width.
                Float scaling = (Float) currentScale * edgeWidth;
                int jdialogWidth = 30;
                int jdialogHeight = (int) Math.max(12, (int) edgeWidth + 4);
                int jlinePad = 1;
                BufferedImage bufferedImage = new BufferedImage(jdialogWidth, jdialogHeight, BufferedImage.TYPE_INT_RGB);
                Graphics2D g2 = (Graphics2D) bufferedImage.getGraphics();
                g2.setColor(Color.WHITE);
                g2.fillRect(0, 0, jdialogWidth, jdialogHeight);
                g2.setColor(Color.WHITE);
                g2.fillRect(jlinePad, jlinePad, jdialogWidth - 2 * jlinePad, jdialogHeight - 2 * jlinePad);
                g2.setColor(TGEdge.DEFAULT_COLOR);
                EdgeRenderer.drawSmoothLine(g2, jlinePad, jdialogHeight / 2, jdialogWidth - 2 * jlinePad, jdialogHeight / 2, scaling);

                ImageIcon icon = new ImageIcon(bufferedImage);
                JButton iconButton = new JButton(icon);
                iconButton.setOpaque(false);
                iconButton.setBorder(null);

                return iconButton;
            }
        };
        card.setMapValues(hashMap);
        UniversalLegend.getUniversalLegend(this).setCard(card, ViewProperty.EDGE_WIDTH);
        startupUniversalLegend();
        Iterator iter = tgPanel.getGraphEltSet().getEdges();


        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            Edge olink = edge.getEdge();
            float value = olink.getValue();
            if (olink.getContainer() != null && percentGraphs0100.contains(olink.getContainer())) {//graphs in percentGraphs0100 are between [0,100.0]
                float newValue = (float) value / 100.0f;
                // Each edge takes the first bound at or above its normalized value. A value above
                // 1 after normalizing matches no bound and keeps its earlier display weight.
                for (Float scale : scales) {
                    if (newValue <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else if (olink.getContainer() != null && percentGraphs01.contains(olink.getContainer())) {//graphs in percentGraphs01 are between [0,1.0]
                for (Float scale : scales) {
                    if (value <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else if (olink.getContainer() != null && percentGraphs01Neg.contains(olink.getContainer())) {//graphs in percentGraphs01Neg are between [-1.0 , 1.0]
                float newValue = 0.0f;
                if (absVal) {
                    newValue = Math.abs(value);
                } else {
                    // This maps [-1,1] onto [0,1]: -1 becomes 0, 0 becomes 0.5 and 1 stays 1.
                    newValue = value / 2.0f + .5f;
                }

                for (Float scale : scales) {
                    if (newValue <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else if (olink.getContainer() != null && percentGraphs0100Neg.contains(olink.getContainer())) {//graphs in percentGraphs0100Neg are between [-100.0 , 100.0]
                float newValue = 0.0f;
                float temp = (float) value / 100.0f;
                if (absVal) {
                    newValue = Math.abs(temp);
                } else {
                    // Values are first divided by 100, then shifted as in the [-1,1] case: -100
                    // becomes 0 and 50 becomes 0.75.
                    newValue = temp / 2.0f + .5f;
                }
                for (Float scale : scales) {
                    if (newValue <= scale) {
                        edge.setDisplay_weight(scale);
                        break;
                    }
                }
            } else {
                // Edges from graphs that fall in no percentage group get a fixed display weight of
                // 0.1.
                edge.setDisplay_weight(.1f);
            }
        }
        if (color) {
            getViewData().getViewModel().addRule(EdgeColorRules.createColorByPosNegValue(), ViewProperty.EDGE_COLOR);
        }
    }



    @Override
    public boolean getShowEdgeWeights() {
        return showEdgeWeights;
    }



    /**
     * The edge map and the panel's edges are cleared together so they stay in step.
     */
    public void removeAllEdges() {
        orgEdgeMap.clear();
        tgPanel.removeAllEdges();
    }
}
