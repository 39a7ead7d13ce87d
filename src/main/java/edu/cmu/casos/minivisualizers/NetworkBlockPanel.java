/*
 * Paints a meta-network as a square grid with one row and one column per nodeset, each sized in
 * proportion to its node count. Each cell is tinted from the background toward the row nodeset's
 * type color by the density of a network between the two nodesets, scaled against the densest
 * network overall. paint records each cell's rectangle in networkWidthMap, so getMouseOverGraph
 * answers only after a paint. setMetaNetwork must be called first, since it creates that map.
 */
package edu.cmu.casos.minivisualizers;

import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.Defaults;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * Always paints a square where the length of a side is the minimum of the width and height of the panel.
 *
 */
public class NetworkBlockPanel extends JPanel {
    private MetaMatrix currentMatrix;
    private Map<Rectangle, List<Graph>> networkWidthMap;
    /**
     * When true, cells with no incident networks get an X drawn across them.
     */
    private boolean showNullX = false;
    private Color backgroundColor = Color.WHITE;

    /**
     * Uses the HSB brightness of the background: above 0.55 the text is black, otherwise white.
     * White (brightness 1.0) gives black, and gray (64,64,64), about 0.25, gives white.
     */
    public Color getFontColor() {
        float[] backSat = Color.RGBtoHSB(getBackgroundColor().getRed(), getBackgroundColor().getGreen(), getBackgroundColor().getBlue(), null);
        if (backSat[2] > 0.55)
            return Color.BLACK;
        else
            return Color.WHITE;
    }

    /**
     * Whether or not to paint draw Xs in place of empty networks.
     */
    public void setShowNullX(boolean showNullX) {
        this.showNullX = showNullX;
    }

    /**
     * Gets the background color.
     */
    public Color getBackgroundColor() {
        return backgroundColor;
    }

    private Color convertColorToGrayscale(Color color) {
        float grayValue =    0.30f * color.getRed() +
                0.59f * color.getGreen() +
                0.11f * color.getBlue();
        Color grayscale = new Color(grayValue, grayValue, grayValue);
        return grayscale;
    }

    public void setMetaNetwork(MetaMatrix metaMatrix) {
        this.currentMatrix = metaMatrix;
        networkWidthMap = new HashMap<>();
        repaint();
    }

    /**
     * Gets the networks located at the point.  Returns null if there are none.
     */
    public List<Graph> getMouseOverGraph(Point p) {
        // Returns null only outside every cell, such as in the margins or the 5-pixel gaps. A cell
        // with no networks yields its empty list.
        for( Map.Entry<Rectangle, List<Graph>> entry : networkWidthMap.entrySet() ) {
            if( entry.getKey().contains(p) )
                return entry.getValue();
        }

        return null;
    }

    public void paint(Graphics g) {
        final Graphics2D g2 = (Graphics2D) g;

        g2.setColor(getBackgroundColor());
        g2.fillRect(0, 0, getWidth(), getHeight());

        if(currentMatrix == null)
            return;

        // Rebuilt on every paint so that rectangles from an earlier size or matrix do not linger.
        networkWidthMap.clear();

        Map<Nodeset,Integer> nodesetWidth = new HashMap<>();
        int totalNodes = 0;
        for( Nodeset nodeset : currentMatrix.getNodesets() ) {
            nodesetWidth.put(nodeset, nodeset.getSize());
            totalNodes += nodeset.getSize();
        }

        // A 25-pixel margin is kept on each side. For a 450x400 panel with 3 nodesets, 400-50 =
        // 350, less two 5-pixel gaps, leaves 340 pixels.
        int smallestSize = Math.min(getWidth(), getHeight());
        smallestSize = smallestSize - 50;

        int numUsedPixels = smallestSize;

        numUsedPixels = numUsedPixels - (5 * (currentMatrix.getNodesetCount()-1));

        // The densest network in the whole matrix sets full color intensity for every cell.
        double maxDensity = 0;
        for( Graph network: currentMatrix.getGraphs() ) {
            maxDensity = Math.max(maxDensity, GraphMeasures.density(network));
        }


        //We need to divide it up
        float factor = ((float)numUsedPixels) / ((float) totalNodes);

        int currentY = 25;
        for( int i = 0; i < currentMatrix.getNodesetCount(); i++) {
            int currentX = 25;

            Nodeset iNodeset = currentMatrix.getNodeset(i);
            // Row height comes from nodeset i and column width from nodeset j, both truncated to
            // whole pixels.
            int height =(int) (factor * nodesetWidth.get(iNodeset));

            for( int j = 0; j < currentMatrix.getNodesetCount(); j++) {
                Nodeset jNodeset = currentMatrix.getNodeset(j);
                int width = (int)(factor * nodesetWidth.get(jNodeset));

                Color blockColor = getBackgroundColor();
                Graph singleNetwork = null;
                final List<Graph> incidentGraphs = currentMatrix.getIncidentGraphs(iNodeset, jNodeset);
                if( incidentGraphs.size() == 0 ) {
                    if( showNullX ) {
                        g2.setColor(getFontColor());
                        g2.drawLine(currentX, currentY, currentX + width, currentY + height);
                    }
                } else {
                    // Brightened twice so that even dense cells stay light enough to read against.
                    Color colorOfNetwork = Defaults.getColorForType(iNodeset.getType()).brighter().brighter();

                    List<Double> baseDensities = new ArrayList<>();
                    for (Iterator<Graph> iterator = incidentGraphs.iterator(); iterator.hasNext(); ) {
                        Graph graph = iterator.next();
                        baseDensities.add(GraphMeasures.density(graph));
                    }

                    Double maxBaseDensityMaxSet = Collections.max(baseDensities);
                    // With one network its density sets the color; with several, the second
                    // network's density is used.
                    Double baseNetworkDensity = GraphMeasures.density(incidentGraphs.get(0));
                    if (incidentGraphs.size() > 1){
                        baseNetworkDensity = GraphMeasures.density(incidentGraphs.get(1));
                    }

                    singleNetwork = incidentGraphs.get(0);

                    blockColor = NetworkBlockPanel.getColorForDensity(baseNetworkDensity, maxDensity,getBackgroundColor(),colorOfNetwork);
                }

                {
                    g2.setColor(getFontColor());
                    // Filling a rectangle one pixel larger in the font color, then the cell over
                    // it, leaves a 1-pixel outline.
                    g2.fillRect(currentX - 1, currentY - 1, width + 2, height + 2);
                }

                // Fill the square with the color of the network
                g2.setColor(blockColor);
                g2.fillRect(currentX, currentY, width, height);

                // If necessary, draw an X in the square if there are no graphs.
                if (showNullX && singleNetwork == null) {
                    g2.setColor(getFontColor());
                    g2.drawLine(currentX, currentY, currentX + width, currentY + height);
                    g2.drawLine(currentX + width, currentY, currentX, currentY + height);
                }

                // Remember where this square is so we can tooltip it
                if( incidentGraphs != null)
                    networkWidthMap.put(new Rectangle(currentX,currentY,width,height), incidentGraphs);

                // Each cell and row is followed by the 5-pixel gap allowed for in the layout.
                currentX += width + 5;
            }
            currentY += height + 5;
        }
    }


    /**
     * Interpolates each channel linearly from background to full color by v/max. With a white
     * background, full color (100,150,200) and v/max = 0.5, red is 255+0.5*(-155) = 177.5,
     * truncated to 177, giving (177,202,227).
     */
    private static Color getColorForDensity(double v, double max,Color backgroundColor, Color fullNetwork) {
        int req = backgroundColor.getRed();
        int greq = backgroundColor.getGreen();
        int beq =backgroundColor.getBlue();

        int rfull = fullNetwork.getRed();
        int gfull = fullNetwork.getGreen();
        int bfull =fullNetwork.getBlue();

        float delta_r = (float)(rfull-req);
        float delta_g = (float)(gfull-greq);
        float delta_b = (float)(bfull-beq);
        float scaling = (float)(1.0*(v/max));

        int final_r= (int)(req+scaling*delta_r);
        int final_g= (int)(greq+scaling*delta_g);
        int final_b= (int)(beq+scaling*delta_b);

        return new Color(final_r, final_g, final_b);
    }
}
