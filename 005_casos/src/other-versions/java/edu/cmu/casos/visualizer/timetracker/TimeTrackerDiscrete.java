/*
 * Lays out a discrete timeline of a MetaMatrix: one row per graph, each row holding a cell for
 * every location, with colored edges tracing each agent's locations from graph to graph. The
 * constructor takes agents from graph 0's source nodes and locations from its target nodes, sets
 * default styles, then calls createGraph. createLocationNodes fills graphMap and
 * cellGraphIndexMap. createEdges then uses those maps to find a location's cell in a given graph
 * and the row index of any cell. Static helpers either write the result as a PNG or return the
 * mxGraph.
 */
package edu.cmu.casos.visualizer.timetracker;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import edu.cmu.casos.Utils.ListMap;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.visualizer.ImageBuilder;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class TimeTrackerDiscrete extends TimeTracker
{
    private MetaMatrix metaMatrix;
    /**
     * For each graph, maps a location ID to its cell in that graph's row.
     */
    private final Map<Graph, Map<String, mxCell>> graphMap = new HashMap<Graph, Map<String, mxCell>>();
    /**
     * Row index of each location cell, used to spot graphs that an agent's path skips.
     */
    private final Map<mxCell, Integer> cellGraphIndexMap = new HashMap<mxCell, Integer>();

    /**
     * Leaves metaMatrix null and builds no graph.
     */
    public TimeTrackerDiscrete()
    {
    }

    private int graphCount;
    private SortedSet<String> agentIDs;
    private List<String> locationIDs;

    public TimeTrackerDiscrete(MetaMatrix metaMatrix)
    {
        this.metaMatrix = metaMatrix;

        graphCount = metaMatrix.getGraphCount();
        // The layout reads graph 0, so a matrix with no graphs is rejected here.
        if (graphCount <= 0)
            throw new RuntimeException("No graphs found");

        Nodeset sourceNodes = metaMatrix.getGraph(0).getSourceNodeClass();
        Nodeset targetNodes = metaMatrix.getGraph(0).getTargetNodeClass();

        // TreeSet sorts agents by ID, so legend rows follow that order.
        agentIDs = new TreeSet<String>(sourceNodes.getIDSet());
        // This order fixes the column order of location cells in every row.
        locationIDs = new ArrayList<String>(targetNodes.getIDSet());

        Hashtable<String, Object> style = new Hashtable<String, Object>();
        style.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(Color.WHITE));
        style.put(mxConstants.STYLE_STROKEWIDTH, 1.5);
        style.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(Color.black));
        style.put(mxConstants.STYLE_SHAPE, "rectangle");
        style.put(mxConstants.STYLE_PERIMETER, "rectanglePerimeter");
        style.put(mxConstants.STYLE_VERTICAL_ALIGN, "center");

        // Set before createGraph, so every vertex inserted afterwards gets white rectangles with a
        // black border.
        getMxGraph().getStylesheet().setDefaultVertexStyle(style);

        Map<String, Object> edgeStyle = getMxGraph().getStylesheet().getDefaultEdgeStyle();
        // Edits the stylesheet's default edge style map in place.
        edgeStyle.put("strokeWidth", 2);

        createGraph(locationIDs, agentIDs);
    }

    @Override
    public BufferedImage getImage()
    {
        return createImage(getMxGraph());
    }

    @Override
    protected void createLocationNodes(List<String> locationIDs, FontMetrics fm)
    {
        int spacer = 20;
        // Cells are rowHeight - vertOffset = 100 - 80 = 20 pixels tall.
        int maxLocationWidth = 0, vertOffset = 80;
        for (String locationID : locationIDs)
        {
            maxLocationWidth = Math.max(maxLocationWidth, fm.stringWidth(locationID) + spacer);
        }

        int graphLabelWidth = 0;
        for (Graph graph : metaMatrix.getGraphList())
        {
            // Label column width is the widest graph ID plus 20.
            graphLabelWidth = Math.max(graphLabelWidth, fm.stringWidth(graph.getId()) + spacer);
        }

        Object parent = getMxGraph().getDefaultParent();

        for (int ii = 0; ii < graphCount; ii++)
        {
            Graph graph = metaMatrix.getGraph(ii);

            Object labelVertex = null;
            // Rows are 100 pixels apart, so row ii starts at y = 100 * ii; labelWidth is reset to
            // 20 for each row.
            int labelLeft = spacer, labelWidth = 20, rowHeight = 100, labelTop = rowHeight * ii;
            labelVertex = getMxGraph().insertVertex(parent, null, graph.getId(), (legendEnd + labelLeft), labelTop, graphLabelWidth - spacer, rowHeight - vertOffset);

            int cellLeft = legendEnd + graphLabelWidth;
            for (String locationID : locationIDs)
            {
                // Advances past the previous cell's width plus the spacer before placing. With
                // legendEnd 100 and graphLabelWidth 80, the first cell lands at 180 + 20 + 20 =
                // 220; if it is 50 wide, the next lands at 220 + 70 = 290.
                cellLeft += (labelWidth + spacer);
                labelWidth = fm.stringWidth(locationID) + spacer;
                mxCell locationCell = (mxCell) getMxGraph().insertVertex(parent, null, locationID, cellLeft, labelTop, labelWidth, rowHeight - vertOffset);
                storeCell(locationCell, graph, locationID, ii);
            }
        }
    }


    @Override
    protected void createEdges(SortedSet<String> agentIDs, Map<String, Color> agentColors)
    {
        // Read back below as a list of per-graph cell lists for each agent.
        ListMap<String, List<mxCell>> locGroup = new ListMap<String, List<mxCell>>();
        for (Graph graph : metaMatrix.getGraphList())
        {
            for (String agentID : agentIDs)
            {
                // The agent's outgoing edges in this graph point at the locations it occupies.
                List<Edge> edges = graph.getOutgoingEdges(graph.getSourceNodeClass().getNode(agentID));
                if (edges.isEmpty())
                    continue;

                List<mxCell> locations = new ArrayList<mxCell>();
                for (Edge edge : edges)
                {
                    mxCell cell = getCell(graph, edge.getTargetId());
                    // Targets with no cell in this graph's row are dropped.
                    if (cell != null)
                        locations.add(cell);
                }
                // A graph where the agent reaches no drawn location adds nothing, so the agent's
                // path passes over it.
                if (locations.isEmpty())
                    continue;

                locGroup.put(agentID, locations);
            }
        }

        for (Map.Entry<String, List<List<mxCell>>> entry : locGroup.entrySet())
        {
            String agentID = entry.getKey();
            List<List<mxCell>> locations = entry.getValue();
            List<mxCell> lastLocation = null;
            for (List<mxCell> cells : locations)
            {
                // The first group only seeds lastLocation; edges start from the second group.
                if (lastLocation == null)
                {
                    lastLocation = cells;
                    continue;
                }

                // Every cell of the previous group joins every cell of the current one, so 2 and 3
                // locations give 6 edges.
                for (mxCell lastCell : lastLocation)
                {
                    int lastIndex = cellGraphIndexMap.get(lastCell);
                    for (Object targetObj : cells)
                    {
                        mxCell targetCell = (mxCell) targetObj;
                        int currIndex = cellGraphIndexMap.get(targetCell);
                        StringWriter sw = new StringWriter();
                        // A gap of more than one row means the agent was absent from the graphs in
                        // between, so the edge is dashed. Rows 0 to 3 give a dashed edge, and rows
                        // 2 to 3 a solid one.
                        if ((currIndex - lastIndex) > 1)
                        {
                            sw.append(mxConstants.STYLE_DASHED);
                            sw.append("=1;");
                        }

                        sw.append(mxConstants.STYLE_STROKECOLOR);
                        sw.append("=");
                        // Same color string as the agent's legend bar.
                        sw.append(Integer.toHexString((agentColors.get(agentID).getRGB())));
                        sw.append(";");
                        getMxGraph().insertEdge(null, null, null, lastCell, targetCell, sw.toString());
                    }
                }
                lastLocation = cells;
            }
        }
    }

    private mxCell getCell(Graph graph, String locationID)
    {
        return graphMap.get(graph).get(locationID);
    }

    private void storeCell(mxCell cell, Graph graph, String locationID, int index)
    {
        Map<String, mxCell> map = graphMap.get(graph);
        if (map == null)
        {
            map = new HashMap<String, mxCell>();
            graphMap.put(graph, map);
        }

        map.put(locationID, cell);
        cellGraphIndexMap.put(cell, Integer.valueOf(index));
    }


    public static boolean createTimeImage(MetaMatrix metaMatrix, String filename)
            throws IOException
    {
        // Returns false for an empty matrix instead of letting the constructor throw.
        if (metaMatrix.getGraphCount() == 0)
            return false;

        TimeTracker timeTracker = new TimeTrackerDiscrete(metaMatrix);
        BufferedImage image = timeTracker.getImage();

        File imgFile = ImageBuilder.writeFileFromImage(filename, image, ImageBuilder.Format.PNG);

        // True only when writeFileFromImage returned a file.
        if (imgFile != null)
        {
            return true;
        }
        return false;
    }

    public static mxGraph createMxGraph(MetaMatrix metaMatrix)
    {

        // Returns null for an empty matrix instead of letting the constructor throw.
        if (metaMatrix.getGraphCount() == 0)
            return null;

        TimeTracker timeTracker = new TimeTrackerDiscrete(metaMatrix);
        return timeTracker.getMxGraph();
    }
}
