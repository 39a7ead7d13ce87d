package edu.cmu.casos.visualizer;

import edu.cmu.casos.draft.views.ViewModelChangeListener;
import edu.cmu.casos.draft.views.ViewProperty;
import edu.cmu.casos.draft.views.viewmodel.rules.EdgeColorRules;
import edu.cmu.casos.draft.views.xml.ViewModelImporter;
import edu.cmu.casos.draft.views.xml.ViewModelXML;
import edu.cmu.casos.gui.CasosFileChooser;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.ora.configuration.OraMeasuresModel;
import edu.cmu.casos.visualizer.components.ColorGenerator;
import edu.cmu.casos.visualizer.dialogs.UniversalLegendAdaptor;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.EdgeRenderer;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer3d.ThreeDeeFrame;
import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.AttributeSet;

/**
 * Controller for the 2-D Touchgraph visualizer. It turns menu actions into changes to the canvas,
 * the edge scaling and the edge colour rules, and logs them through oraController.
 */
public class VisualizerController extends DrawableController<TGNode, TGEdge>
        implements ViewModelChangeListener, UniversalLegendAdaptor {
    private TouchgraphCanvas tgPanel;
    private boolean showEdgeWeights;
    private boolean showNumberOfCurves;
    /**
     * The default edge width is 0.5. The setter repaints, so a change shows at once.
     */
    private float edgeWidth = 0.5f;

    /**
     * Opens dialog to set title of visualization.
     */
    public void setTitleMenu() {
        // Cancelling the dialog returns null, which is logged and passed to setTitle unchanged.
        String s = JOptionPane.showInputDialog(frame, "Set the title", "Set Title", JOptionPane.QUESTION_MESSAGE);
        oraController.addEventString("<Visualizer>Title set to " + s);
        tgPanel.setTitle(s);
    }

    /**
     * Passes the text attributes for the title on to the canvas.
     * 
     * @param set the text attributes to use
     */
    public void setAttributeSet(AttributeSet set){
        tgPanel.giveAttributeSet(set);
    }
    
    /**
     * Allows user to set or change the font used for the title.
     */
    public void setTitleFontMenu() {
        FontChooser.getNewFont(this);
        oraController.addEventString("<Visualizer>Set Title Font called");
    }

    @Override
    public OraMeasuresModel getMeasuresModel() {
        return oraController.getOraMeasuresModel();
    }

    public float getEdgeWidth() {
        return edgeWidth;
    }

    public void setEdgeWidth(float edgeWidth) {
        this.edgeWidth = edgeWidth;
        repaint();
    }

    public void colorEntitiesByAttributeMenu() {
        frame.getNodeColorDialog().populate(getVisibleMetaMatrix());
        frame.getNodeColorDialog().setVisible(true);
    }

    public void attributeMeasureOptionsMenu() {
        frame.getAttributeEverythingDialog().populate(getVisibleMetaMatrix());
        frame.getAttributeEverythingDialog().setVisible(true);
    }
    
    public void attributeMeasureOptionsNewMenu() {
        frame.getAdvancedAttributeEverythingDialog().populate(getCurrentMetaMatrix());
        frame.getAdvancedAttributeEverythingDialog().setVisible(true);
    }

    public void sizeEntitiesByMeasureMenu() {
        frame.getNodeSizeDialog().populate(getCurrentMetaMatrix(), false);
        frame.getNodeSizeDialog().setVisible(true);
    }

    @Override
    public void saveMyImage() {
        // this method will not save visualization if it's not visible.
        if (!tgPanel.isVisible())
            return;

        oraController.addEventString("<Visualizer>Visualizer image save dialog opened.");
        showSaveImageChooser(frame.getTouchgraphLayoutPanel(),frame.getTgPanel(),false);
    }
    
    

    public void saveImageToFileSpecialMenu() {
        oraController.addEventString("<Visualizer>Visualizer image save dialog opened.");
        CasosFileChooser chooser = new CasosFileChooser(getPreferencesModel());
        chooser.setAcceptAllFileFilterUsed(false);

        // The last filter set becomes the selected one. Because svgFilter is set after the loop,
        // it is the filter selected when the dialog opens.
        for (ImageBuilder.Format format : Arrays.asList(ImageBuilder.Format.values())) {
            chooser.setFileFilter(format.getFilter());
        }
        FileFilter svgFilter = new FileFilter() {
            @Override
            public String getDescription() {
                return "SVG format (in-house)";
            }

            @Override
            public boolean accept(File file) {
                if (file.isDirectory())
                    return true;

                // Upper-casing makes the extension match case-insensitive, so "a.svg" and "a.SVG"
                // are both shown.
                if (file.getName().toUpperCase().endsWith(".SVG"))
                    return true;
                return false;
            }
        };
        chooser.setFileFilter(svgFilter);
        int retVal = chooser.showSaveDialog(frame.getTgPanel());
        if (retVal == JFileChooser.APPROVE_OPTION) {
            String name = chooser.getSelectedFile().getAbsolutePath();
            // Filters are compared by identity with the one instance created above. Only this
            // filter leads to a write in this method.
            if (chooser.getFileFilter() == svgFilter) {
                // use the in-house writer for svg files
                try {
                    ImageBuilder.writeSvgInHouseFromImage(name, this);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public void saveHugeImageToFileMenu() {

        // shift every node so the top left corner of the drawing sits at (12, 12)
        TGForEachNode nodeAction = new TGForEachNode() {
            public void forEachNode(TGNode n) {
                int xmove = (12 - (int) tgPanel.getTopLeftDraw().x);
                int ymove = (12 - (int) tgPanel.getTopLeftDraw().y);
                n.setDrawX(n.getDrawX() + xmove);
                n.setDrawY(n.getDrawY() + ymove);
                // After the draw position changes, the node's layout position must be updated from
                // it, or the next layout pass would undo the move.
                tgPanel.updatePosFromDraw(n);
            }
        };

        // move entire image down and to the right
        tgPanel.getAllNodes().forAllNodes(nodeAction);
        tgPanel.repaintAfterMove();
        repaint();
    }

    @Override
    public boolean copyMyImage() {
        // When the canvas is hidden, nothing is copied and false tells the caller so.
        if (tgPanel.isVisible()) {
            frame.getTgPanel().copyImageToClipboard();
            oraController.addEventString("<Visualizer>Visualizer image copied to clipboard.");

            return true;
        } else {
            return false;
        }
    }

    public void visualize3DMenu() {
        // route console output into the event log
        OutputStream os = new OutputStream() {
            public void write(int b) throws IOException {
                oraController.appendEventString(String.valueOf((char) b));
            }

            public void write(byte[] b, int off, int len) throws IOException {
                oraController.appendEventString(new String(b, off, len));
            }

            public void write(byte[] b) throws IOException {
                write(b, 0, b.length);
            }
        };

        // This replaces the console streams for the whole JVM, and the code does not restore them.
        // The single-byte write turns each byte into its own char, so a multibyte character
        // arrives split into pieces.
        System.setOut(new PrintStream(os, true));
        System.setErr(new PrintStream(os, true));
        
        // This is a global Swing setting. Every popup created afterwards is heavyweight, so menus
        // can appear above heavyweight components such as a 3-D canvas.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
        ThreeDeeFrame threeDeeFrame=ThreeDeeFrame.startUp3D(VisualizerController.this);
        frame.add3DToRootPane(threeDeeFrame.getContentPane(), "3-D Visualizer", threeDeeFrame.getVisualizationController());
        oraController.addEventString("<Visualizer>3-D Visualizer launched.");

    }

    public void visualizerProfileSaveMenu() {
        try {
            // Write failures are printed and not reported to the user.
            ViewModelXML.writeXMLForMatrix(getCurrentMetaMatrix(), frame);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void visualizerProfileLoadMenu() {
        CasosFileChooser fileChooser = this.getOraController().getFileChooser();

        int returnval = fileChooser.showOpenDialog(frame);
        // Cancelling the chooser returns without importing. A missing file is only printed.
        if (returnval != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File selectedFile = fileChooser.getSelectedFile();
        try {
            ViewModelImporter.importXML(selectedFile, VisualizerController.this);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void blackAndWhiteOnlyMenu() {
        boolean onOff = frame.getMenuManager().blackAndWhiteOnlyMenu.isSelected();
        frame.setBlackAndWhiteOnly(onOff);
        // Turning black and white on clears grayscale. Turning it off leaves the other modes
        // alone.
        if (onOff) {
            frame.getMenuManager().grayscaleMenu.setSelected(!onOff);
            tgPanel.setGrayscale(!onOff);
        }
        repaint();
        repaintLegend();
        oraController.addEventString("<Visualizer>Coloring set to Black and White only");
    }

    public void primaryColorMenu() {
        boolean onOff = frame.getMenuManager().primaryColorMenu.isSelected();
        frame.setPrimaryColorsOnly(onOff);
        // Primary colours exclude both grayscale and black and white, in the menu state and in the
        // frame.
        if (onOff) {
            frame.getMenuManager().grayscaleMenu.setSelected(!onOff);
            frame.getMenuManager().blackAndWhiteOnlyMenu.setSelected(!onOff);
            tgPanel.setGrayscale(!onOff);
            frame.setBlackAndWhiteOnly(!onOff);
        }
        repaint();
        repaintLegend();
        oraController.addEventString("<Visualizer>Coloring set to Primary Colors only");
    }

    public void grayscaleMenu() {
        boolean onOff = frame.getMenuManager().grayscaleMenu.isSelected();
        tgPanel.setGrayscale(onOff);

        // Grayscale clears black and white but leaves primary colours as they are.
        if (onOff) {
            frame.getMenuManager().blackAndWhiteOnlyMenu.setSelected(!onOff);
            frame.setBlackAndWhiteOnly(!onOff);
        }
        repaint();
        repaintLegend();
        oraController.addEventString("<Visualizer>Coloring set to Grayscale");
    }

    // Background Image methods
    public void loadBackgroundImageMenu() {
        frame.loadBackgroundImage();
        oraController.addEventString("<Visualizer>Load Background Image called");
    }

    public void clearBackgroundImageMenu() {
        frame.clearBackgroundImage();
        oraController.addEventString("<Visualizer>Clear Background Image called");
    }

    /**
     * call this method after changing the scaling method
     */
    private void scaleEdges() {
        // clear the states of all other menus first
        frame.getMenuManager().showEdgeWeightsByMultipleLinksMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsByRelativeSizeMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsByLogScaleMenu.setSelected(false);
        frame.getMenuManager().showEdgeWeightsPercentMenu.setSelected(false);
        this.showNumberOfCurves = false;
        this.logScaleEdges = false;

        // set the state of the correct menu
        if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.None) {
            setShowEdgeWeights(false);
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.Linear) {
            frame.getMenuManager().showEdgeWeightsMenu.setSelected(true);
            setShowEdgeWeights(true);
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.ByLinkCount) {
            // Link-count scaling curves the links instead of calling setShowEdgeWeights, so
            // showEdgeWeights is not changed on this branch.
            frame.getMenuManager().showEdgeWeightsByMultipleLinksMenu.setSelected(true);
            this.showNumberOfCurves = true;
            curveLinks(false, true);
            repaint();
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.ByLog) {
            frame.getMenuManager().showEdgeWeightsByLogScaleMenu.setSelected(true);
            // logScaleEdges was reset above and is true only while log scaling is selected.
            this.logScaleEdges = true;
            setShowEdgeWeights(true);
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.Relative) {
            frame.getMenuManager().showEdgeWeightsByRelativeSizeMenu.setSelected(true);
            setShowEdgeRelative();
        } else if (EdgeRenderer.currentScalingMethod == EdgeRenderer.Scaling.ByPercent) {
            frame.getMenuManager().showEdgeWeightsPercentMenu.setSelected(true);
            setShowEdgePercent();
        }

        repaint();
        frame.repaint();
    }

    public void showEdgeWeightsPercentMenu() {
        if (frame.getMenuManager().showEdgeWeightsPercentMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.ByPercent;
        } else {
            // Unchecking any scaling item falls back to None, not to the method that was active
            // before.
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsMenu() {
        if (frame.getMenuManager().showEdgeWeightsMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.Linear;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeights(boolean newValue) {

        if (newValue) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.Linear;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsByMultipleLinksMenu() {
        if (frame.getMenuManager().showEdgeWeightsByMultipleLinksMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.ByLinkCount;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsLogMenu() {
        if (frame.getMenuManager().showEdgeWeightsByLogScaleMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.ByLog;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showEdgeWeightsRelativeMenu() {
        if (frame.getMenuManager().showEdgeWeightsByRelativeSizeMenu.isSelected()) {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.Relative;
        } else {
            EdgeRenderer.currentScalingMethod = EdgeRenderer.Scaling.None;
        }
        scaleEdges();
    }

    public void showSelfLoopsMenu() {
        setShowSelfLoops(frame.getMenuManager().showSelfLoopsMenu.isSelected());
        boolean onOff;
        onOff = frame.getMenuManager().showSelfLoopsMenu.isSelected();
        String s = "on";
        if (!onOff)
            s = "off";
        oraController.addEventString("<Visualizer>Show Self Loops toggled " + s);
    }

    public void logScaleNodesMenu() {
        setLogScaleNodes(frame.getMenuManager().logScaleNodesMenu.isSelected());
        boolean onOff;
        onOff = frame.getMenuManager().logScaleNodesMenu.isSelected();
        String s = "on";
        if (!onOff)
            s = "off";
        oraController.addEventString("<Visualizer>Log Scale Nodes toggled " + s);
    }

    public void defaultEdgeColorMenu() {
        this.getViewData().getViewModel().addRule(EdgeColorRules.createColorByDefault(), ViewProperty.EDGE_COLOR);
        oraController.addEventString("<Visualizer>Links set to Default color");
    }

    public void showEdgeColorPosNegMenu() {
        this.getViewData().getViewModel().addRule(EdgeColorRules.createColorByPosNegValue(), ViewProperty.EDGE_COLOR);
    }

    /**
     * Colours edges by where their weight falls between thresholds around the median weight. All
     * weights must be positive and not all 0 or 1; otherwise no rule is added.
     */
    public void showEdgeColorRelativeMenu() {
        // initialize fields
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        if (iter == null)
            return;

        float maxWeight = Float.MIN_VALUE;
        float minWeight = Float.MAX_VALUE;
        // was everything 1's and 0's?
        boolean binary = true;
        ArrayList<Double> weights = new ArrayList<Double>();
        // loop through each edge
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            Edge e = edge.getEdge();
            // A single edge without a backing Edge aborts the whole method, so no rule is added.
            if (e == null)
                return;

            float weight = e.getValue();
            maxWeight = Math.max(weight, maxWeight);
            minWeight = Math.min(weight, minWeight);
            if (!(weight == 0.0f || weight == 1.0f))
                binary = false;
            weights.add((double) weight);
        }
        // bad range.
        if (minWeight <= 0 || maxWeight <= 0 || binary)
            return;
        // Put the weights in an array for ease of use
        double[] weightArray = new double[weights.size()];
        for (int i = 0; i < weights.size(); i++)
            weightArray[i] = weights.get(i);
        Arrays.sort(weightArray);
        //get the median to create 7 thresholds
        double median = weightArray[(weightArray.length - 1) / 2];
        // Three thresholds fall below the median and three above, and the seventh is the maximum,
        // so they ascend. For example, min 1, median 8 and max 15 give steps of 1 and 1, and
        // thresholds {3, 5, 7, 9, 11, 13, 15}.
        double firstStep = (median - minWeight) / 7.0;
        double secondStep = (maxWeight - median) / 7.0;
        double[] thresholds = { minWeight + 2.0 * firstStep, minWeight + 4.0 * firstStep, minWeight + 6.0 * firstStep,
                median   + 1.0 * secondStep, median   + 3.0 * secondStep, median   + 5.0 * secondStep, maxWeight };
        
        //darkest blue to reddest red
        Color lowColor = Color.BLUE.darker();
        Color highColor = Color.red.darker();
        // calculate hue components
        float[] finalValues = {0,0,0};
        // RGBtoHSB overwrites finalValues in place, so minhue must be copied out before the array
        // is reused for the high colour.
        Color.RGBtoHSB(lowColor.getRed(), lowColor.getGreen(), lowColor.getBlue(), finalValues);
        final float minhue = finalValues[0];
        Color.RGBtoHSB(highColor.getRed(), highColor.getGreen(), highColor.getBlue(), finalValues);
        final float maxhue = finalValues[0];
        //create and plug in the color generator
        ColorGenerator linearGen = new ColorGenerator() {
             // A value at minValue gives percent 0 and the low (blue) hue, and a value at maxValue
             // gives percent 1 and the high (red) hue. Only the hue is taken from the two colours;
             // saturation and brightness are fixed at 1.
             public Color generateColor(double val) {
                 double percent = (val - this.minValue) / (this.maxValue - this.minValue);
                 return Color.getHSBColor((float)(maxhue+(minhue-maxhue)*(1-percent)), 1f, 1f);
             }
         };
        // The range is 0 to 7, the same as the length of the thresholds array, and does not depend
        // on the edge weights.
        linearGen.setRange(0, 7);
        getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightRelativeColorGen(linearGen, thresholds), ViewProperty.EDGE_COLOR);
    }
    
    /**
     * Colours edges on a blue-to-red scale by the logarithm of their weight. Non-self-link weights
     * must be positive and not all 0 or 1.
     */
    public void showEdgeColorLogMenu() {
        // initialize fields
        Iterator iter = tgPanel.getGraphEltSet().getEdges();
        if (iter == null)
            return;

        float maxWeight = Float.MIN_VALUE;
        float minWeight = Float.MAX_VALUE;
        // was everything 1's and 0's?
        boolean binary = true;
        // loop through each edge
        while (iter.hasNext()) {
            TGEdge edge = (TGEdge) iter.next();
            // Self-links are left out of the min/max here, unlike in showEdgeColorRelativeMenu.
            if (edge.isSelfLink())
                continue;
            Edge e = edge.getEdge();
            if (e == null)
                return;
            float weight = e.getValue();
            maxWeight = Math.max(weight, maxWeight);
            minWeight = Math.min(weight, minWeight);
            if (!(weight == 0.0f || weight == 1.0f))
                binary = false;
        }
        // bad range or everything was 1's and 0's.
        if (minWeight <= 0 || maxWeight <= 0 || binary)
            return;
        //get logarithms
        double logMax = Math.log(maxWeight);
        double logMin = Math.log(minWeight);
        //darkest blue to reddest red
        Color lowColor = Color.BLUE.darker();
        Color highColor = Color.red.darker();
        // calculate the hue components
        float[] finalValues = {0,0,0};
        Color.RGBtoHSB(lowColor.getRed(), lowColor.getGreen(), lowColor.getBlue(), finalValues);
        final float minhue = finalValues[0];
        Color.RGBtoHSB(highColor.getRed(), highColor.getGreen(), highColor.getBlue(), finalValues);
        final float maxhue = finalValues[0];
        ColorGenerator linearGen = new ColorGenerator() {
             public Color generateColor(double val) {
                 double percent = (val - this.minValue) / (this.maxValue - this.minValue);
                 return Color.getHSBColor((float)(maxhue+(minhue-maxhue)*(1-percent)), 1f, 1f);
             }
         };
         //add the color rule
        linearGen.setRange(logMin, logMax);
        getViewData().getViewModel().addRule(EdgeColorRules.createColorByWeightLogColorGen(linearGen), ViewProperty.EDGE_COLOR);
        repaint();
    }
    


    public void menu() {

    }
}
