/*
 * Builds a JGraphX picture with a colored legend of agents, leaves the placing of location cells
 * and edges to subclasses, and renders graphs to images. createGraph picks one color per agent
 * between darkened red and darkened blue and measures text with the graph's default cell font.
 * Inside a single model update it calls createLegend, then createLocationNodes, then createEdges.
 * The legend must come first because it sets legendEnd, which subclasses read as the left edge for
 * their own cells. Two static helpers turn an mxGraph or a JGraph model into a BufferedImage.
 */
package edu.cmu.casos.visualizer.timetracker;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import edu.cmu.casos.Utils.ColorDistribution.ColorDistribution;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphModel;

public abstract class TimeTracker
{
    static public class Coordinate
    {
        public int categoryIndex;
        public float location;

        public Coordinate(int categoryIndex, float location)
        {
            this.categoryIndex = categoryIndex;
            this.location = location;
        }
    }

    static public class Trail
    {
        public String name;
        public Coordinate path[];

        public Trail(String name, Coordinate path[])
        {
            this.name = name;
            this.path = path;
        }
    }

    /**
     * X position just past the legend's color bars. It stays 0 until createLegend runs, and
     * subclasses place their cells to its right.
     */
    protected int legendEnd = 0;
    private final mxGraph graph = new mxGraph();

    public mxGraph getMxGraph()
    {
        return graph;
    }

    public static BufferedImage createImage(mxGraph graph_)
    {
        // Renders the whole graph at scale 1 with antialiasing on a white background.
        return mxCellRenderer.createBufferedImage(graph_, null, 1., Color.WHITE, true, null);
    }

    public static BufferedImage createImage(GraphModel m)
    {
        JGraph graph = new JGraph(m);
        graph.setAntiAliased(true);

        JPanel panel = new JPanel();
        panel.setDoubleBuffered(false);
        panel.add(graph);

        panel.setVisible(true);
        panel.setEnabled(true);
        // addNotify creates the native peer, so the JGraph can be laid out and painted without a
        // shown window; getImage then adds an inset of 20 pixels.
        panel.addNotify();
        panel.validate();

        BufferedImage bImg = null;

        bImg = graph.getImage(graph.getBackground(), 20);

        return bImg;
    }

    public void createGraph(List<String> locationIDs, SortedSet<String> agentIDs)
    {
        Map<String, Color> agentColors = ColorDistribution.distributedColorSpectrum(Color.RED.darker(), Color.BLUE.darker(), agentIDs);
        // All inserts up to endUpdate are batched into one model change.
        getMxGraph().getModel().beginUpdate();

        // A throwaway cell used only to read the default style, so label widths are measured with
        // the font the graph will draw.
        Object testCell = new mxCell("test");
        Map<String, Object> style = graph.getCellStyle(testCell);
        Font font = mxUtils.getFont(style);
        FontMetrics fm = mxUtils.getFontMetrics(font);

        createLegend(agentIDs, agentColors, fm);

        createLocationNodes(locationIDs, fm);

        createEdges(agentIDs, agentColors);

        getMxGraph().getModel().endUpdate();
    }

    private void createLegend(SortedSet<String> agentIDs, Map<String, Color> agentColors, FontMetrics fm)
    {
        int legendLeft = 0;
        int labelWidth = fm.stringWidth("Legend:");
        // The result is the widest of "Legend:" and every agent ID; for example, widths 45 and 60
        // give 60.
        int legendRight = findMaxWidth(agentIDs, Math.max(legendLeft, labelWidth), fm);
        String legendStyle = "opacity=0";

        Object legendCell = graph.insertVertex(null, null, "Legend:", 0, 0, labelWidth, 30, "align=left");
        int top = 30, height = 25;
        // Bars end 25 + 15 = 40 pixels past the widest label, so a legendRight of 60 gives a
        // legendEnd of 100.
        legendEnd = legendRight + height + 15;
        String edgeStyle = "strokeWidth=2;strokeColor=";
        for (String agentID : agentIDs)
        {
            // getRGB packs alpha into the top byte, so the hex string carries alpha ahead of red,
            // green and blue.
            String color = Integer.toHexString(agentColors.get(agentID).getRGB());
            Object legendLabel = graph.insertVertex(legendCell, null, agentID, legendLeft, top, legendRight, 30, legendStyle);
            // Zero-width vertex that serves only as an endpoint, so the edge from the label draws
            // a horizontal colored bar; opacity=0 hides both vertices.
            Object legendBar = graph.insertVertex(legendCell, null, null, legendEnd, top, 0, 30, legendStyle);
            graph.insertEdge(legendCell, null, null, legendLabel, legendBar, edgeStyle + color);
            top += height;
        }
    }

    protected abstract void createLocationNodes(List<String> locationIDs, FontMetrics fm);

    protected abstract void createEdges(SortedSet<String> agentIDs, Map<String, Color> agentColors);

    public abstract BufferedImage getImage();

    /**
     * Returns the larger of the starting max and each string's width; an empty set returns max
     * unchanged.
     */
    int findMaxWidth(SortedSet<String> strings, int max, FontMetrics fm)
    {
        int width = 0;
        for (String agentID : strings)
        {
            width = fm.stringWidth(agentID);
            max = Math.max(max, width);
        }
        return max;
    }
}
