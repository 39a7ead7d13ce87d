package edu.cmu.casos.visualizer.timetracker;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxCellRenderer;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import edu.cmu.casos.gui.controls.color.ColorDistribution;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.swing.JPanel;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphModel;

/**
 * Create a TimeTracker image in a diagram form
 */
public abstract class TimeTracker {
	private final mxGraph graph = new mxGraph();
	protected int legendEnd = 0;


    /**
     * Get the mxGraph of this time tracker
     * @return the graph that the nodes are inserted into
     */
    public mxGraph getMxGraph() {
        return graph;
    }

    /**
     * Create a BufferedImage of mxGraph given
     * @param graph
     * @return the image of the graph
     */
    public static BufferedImage createImage(mxGraph graph) {
        // Renders the whole graph at scale 1 on a white background with anti-aliasing; the null
        // clip means every cell is included.
        return mxCellRenderer.createBufferedImage(graph, null, 1, Color.WHITE, true, null);
    }

    /**
     * Create a BufferedImage of a graph model given
     * @param model
     * @return the image of the model
     */
    public static BufferedImage createImage(GraphModel model) {
        JGraph graph = new JGraph(model);
        graph.setAntiAliased(true);

        JPanel panel = new JPanel();
        panel.setDoubleBuffered(false);
        panel.add(graph);
        panel.setVisible(true);
        panel.setEnabled(true);
        // addNotify makes the panel displayable without showing it in a window, so the JGraph can
        // lay out and paint into an image.
        panel.addNotify();
        panel.validate();
        // The second argument is the inset in pixels around the graph.
        return graph.getImage(graph.getBackground(), 20);
    }

    /**
     * Create a graph to display time tracker plot
     * @param orderedLocationIds location (horizontal axis) values
     * @param owners agents (vertical axis) values
     */
    public void createGraph(List<String> orderedLocationIds, SortedSet<String> owners) {
        Map<String, Color> owner2color = ColorDistribution.distributedColorSpectrum(Color.RED.darker(), Color.BLUE.darker(),
                owners);
        // All inserts up to endUpdate are batched into one model change, so listeners see the
        // finished plot only once.
        getMxGraph().getModel().beginUpdate();

        // This cell is never inserted. It only reads the default vertex font, so text widths match
        // the font the cells are drawn with.
        mxCell sampleCell = new mxCell("test");
        Font sampleFont = mxUtils.getFont(this.graph.getCellStyle(sampleCell));
        FontMetrics fontMetrics = mxUtils.getFontMetrics(sampleFont);
        // create legend
        createLegend(owners, owner2color, fontMetrics);

        // create the locations
        createLocationNodes(orderedLocationIds, fontMetrics);

        // create the edges between locations
        createEdges(owners, owner2color);

        getMxGraph().getModel().endUpdate();
    }


    /**
     * Create legend nodes
     * @param owners agents (vertical axis) values
     * @param owner2color map of vertical axis labels to corresponding color
     * @param fontMetrics
     */
    private void createLegend(SortedSet<String> owners, Map<String, Color> owner2color, FontMetrics fontMetrics) {
        final int DX = 40;
        final int HEIGHT = 30;
        final int commonIndent = 0;
        int maxTextWidth = 0;

        final int textWidthNew = fontMetrics.stringWidth("Legend:");
		// The legend column is at least as wide as the "Legend:" caption. If the widest owner is
		// 50 px and the caption is 45 px, the column is 50 px.
		maxTextWidth = findMaxWidth(owners, Math.max(maxTextWidth, textWidthNew), fontMetrics);

        // opacity=0 hides the legend vertex boxes, leaving only the text and the coloured edge
        // visible.
        final String style = "opacity=0";

        // create parent node
        Object legendParentNode = this.graph.insertVertex(null, null, "Legend:", commonIndent, 0,
                textWidthNew, HEIGHT, "align=left");
        // Create the nodes for the Legend panel
        int y = 30;
        final int yAdvance = 25;
        int legendStartX = commonIndent;
		// Subclasses read legendEnd to place their columns to the right of the legend, so
		// createLegend must run before createLocationNodes.
		this.legendEnd = maxTextWidth + DX;
        final String edgeStyleStem = "strokeWidth=2;strokeColor=";
        for (String owner : owners) {
            // getRGB packs alpha into the top byte, so an opaque colour gives eight hex digits
            // with alpha first, e.g. 0xFF800000 becomes "ff800000".
            int colorValueNum = owner2color.get(owner).getRGB();
            String red = Integer.toHexString(colorValueNum);
            String edgeStyle = edgeStyleStem + red;

            Object text = graph.insertVertex(legendParentNode, null, owner, legendStartX, y, maxTextWidth, HEIGHT, style);
            // A zero-width invisible vertex at legendEnd gives the swatch edge an end point, so
            // each legend line runs from the label to x = legendEnd.
            Object end = graph.insertVertex(legendParentNode, null, null, this.legendEnd, y, 0, HEIGHT,
                    style);
            this.graph.insertEdge(legendParentNode, null, null, text, end, edgeStyle);

            y += yAdvance; // advance y
        }
    }

    /**
     * Create location nodes for display
     * @param orderedLocationIds location values
     * @param fontMetrics
     */
    protected abstract void createLocationNodes(List<String> orderedLocationIds, FontMetrics fontMetrics);

    /**
     * create edges from vertical labels to horizontal labels
     * @param owners given vertical labels
     * @param owner2color color mapping for given vertical labels
     */
    protected abstract void createEdges(SortedSet<String> owners, Map<String, Color> owner2color);

    /**
	 * Build the image of the time tracker.
	 *
	 * @return A Buffered Image of the time tracker information.
	 */
	public abstract BufferedImage getImage();

    /**
     * Find the maximum width of the strings
     * @param owners given list of strings to find maximum width called
     * @param maxTextWidth starting length to compare to
     * @param fontMetrics
     * @return the maximum width of the strings
     */
    int findMaxWidth(SortedSet<String> owners, int maxTextWidth, FontMetrics fontMetrics) {
		// An empty set returns the starting width unchanged.
		for (String owner : owners) {
			maxTextWidth = Math.max(maxTextWidth, fontMetrics.stringWidth(owner));
		}
		return maxTextWidth;
	}

	/**
	 * Trail data.
	 */
	public static class Trail {
        public String name;
    	public Coordinate[] path;

    	public Trail(String name, Coordinate[] path) {
    		this.name = name;
    		this.path = path;
    	}
    }

    /**
     * A coordinate in the trail.
     */
    public static class Coordinate {
        /**
         * Index into list of labels (x value).
         */
        public int categoryIndex;

        /**
         * Time value (y value)
         */
        public float location;

        public Coordinate(int categoryIndex, float location) {
			this.categoryIndex = categoryIndex;
			this.location = location;
		}
    }
}
