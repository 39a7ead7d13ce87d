package edu.cmu.casos.visualizer.timetracker;

import com.mxgraph.model.mxCell;
import com.mxgraph.util.mxConstants;
import com.mxgraph.util.mxUtils;
import com.mxgraph.view.mxGraph;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.util.MapListList;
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
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 *
 * Creates a BufferedImage of a Time Tracker.
 *
 */
public class TimeTrackerDiscrete extends TimeTracker {
    private MetaMatrix metaMatrix;
    private final Map<Graph, Map<String, mxCell>> graphMap = new HashMap<Graph, Map<String,mxCell>>();
    private final Map<mxCell, Integer> cellGraphIndexMap = new HashMap<mxCell, Integer>();
    private int graphCount;
    private SortedSet<String> agentIDs;
    private List<String> locationIDs;

    /**
     * Creates a PNG image file of a MetaMatrix showing each MetaMatrix
     * graph over time.
     *
     * @param matrix the input MetaMatrix
     * @param imageFileName name of the image file to write
     * @return false if the MetaMatrix has no graphs, otherwise whether the file was written
     */
    public static boolean createTimeImage(MetaMatrix matrix, String imageFileName) throws IOException {
        if (matrix.getGraphCount() == 0) {
            return false;
        }
        TimeTrackerDiscrete trackerDiscrete = new TimeTrackerDiscrete(matrix);
        BufferedImage image = trackerDiscrete.getImage();
        File file = ImageBuilder.writeFileFromImage(imageFileName, image, ImageBuilder.Format.PNG);
        // A null file from writeFileFromImage is reported as not written.
        return file != null;
    }

    /**
     * Create a JGraph graph of model of MetaMatrix
     * @param matrix the input MetaMatrix
     * @return returns a mxGraph of a given MetaMatrix
     */
    public static mxGraph createMxGraph(MetaMatrix matrix) {
        if (matrix.getGraphCount() == 0) {
            return null;
        }
        TimeTrackerDiscrete trackerDiscrete = new TimeTrackerDiscrete(matrix);
        return trackerDiscrete.getMxGraph();
    }

    public TimeTrackerDiscrete() {
    }

    public TimeTrackerDiscrete(MetaMatrix metaMatrix) {
        this.metaMatrix = metaMatrix;
        this.graphCount = metaMatrix.getGraphCount();
        // The static factories check for zero graphs first, so they return instead of reaching
        // this exception.
        if (this.graphCount <= 0) {
            throw new RuntimeException("No graphs found");
        }
        // Agents and locations come only from the first graph. Agents are sorted by the TreeSet,
        // and locations keep the nodeset's order.
        Graph graph0 = metaMatrix.getGraph(0);
        Nodeset sourceNodeset = graph0.getSourceNodeset();
        Nodeset targetNodeset = graph0.getTargetNodeset();
        agentIDs = new TreeSet<String>(sourceNodeset.getNodeIds());
        locationIDs = new ArrayList<String>(targetNodeset.getNodeIds());

        // Default styles must be set before createGraph, because inserted vertices take them and
        // the legend font is read from the default vertex style.
        Hashtable<String, Object> map = new Hashtable<String, Object>();
        map.put(mxConstants.STYLE_FILLCOLOR, mxUtils.getHexColorString(Color.WHITE));
        map.put(mxConstants.STYLE_STROKEWIDTH, 1.5);
        map.put(mxConstants.STYLE_STROKECOLOR, mxUtils.getHexColorString(Color.black));
        map.put(mxConstants.STYLE_SHAPE, mxConstants.SHAPE_RECTANGLE);
        map.put(mxConstants.STYLE_PERIMETER, mxConstants.PERIMETER_RECTANGLE);
        map.put(mxConstants.STYLE_VERTICAL_ALIGN, "center");
        getMxGraph().getStylesheet().setDefaultVertexStyle(map);
        getMxGraph().getStylesheet().getDefaultEdgeStyle().put(mxConstants.STYLE_STROKEWIDTH, 2);

        createGraph(locationIDs, agentIDs);
    }

    /**
     * get the BufferedImage associated with the graph described by this class
     * @return a BufferedImage based on current JGraph graph model of this class
     */
    @Override
    public BufferedImage getImage() {
        return createImage(getMxGraph());
    }

    /**
     * create location nodes for a display
     * @param orderedLocationIds location (horizontal axis) values
     * @param fontMetrics
     */
    @Override
    protected void createLocationNodes(List<String> orderedLocationIds, FontMetrics fontMetrics) {
        // Each cell is DY - SENSEI_X = 20 px tall, and rows are DY = 100 px apart, one row per
        // graph.
        final int DX = 20;
        final int SENSEI_X = 80;
        final int DATE_X = 20;
        final int DY = 100;

        int maxLocationIdWidth = 0;
        for (String locationId : orderedLocationIds) {
            int textWidth = fontMetrics.stringWidth(locationId) + DX;
            maxLocationIdWidth = Math.max(maxLocationIdWidth, textWidth);
        }

        int maxGraphIdWidth = 0;
        List<Graph> graphs = (List<Graph>) (List) metaMatrix.getGraphs();
        for (Graph graph : graphs) {
            String id = graph.getId();
            int captionWidth = fontMetrics.stringWidth(id) + DX;
            maxGraphIdWidth = Math.max(maxGraphIdWidth, captionWidth);
        }

        Object parent = getMxGraph().getDefaultParent();
        int y = 0;
        int currentX;
        for (int index = 0; index < graphCount; index++) {
            Graph graph = metaMatrix.getGraph(index);

            currentX = DATE_X;
            int textWidth = DX;
            // The graph caption and the location cells are both offset by legendEnd.
            int nextX = this.legendEnd + currentX;  // date positions are absolute

            // Width maxGraphIdWidth - DX equals the widest graph id's text width.
            getMxGraph().insertVertex(parent, null, graph.getId(), nextX, y, maxGraphIdWidth - DX, DY - SENSEI_X);

            currentX = this.legendEnd + maxGraphIdWidth;
            for (String locationId : orderedLocationIds) {
                // textWidth starts at DX, so the first cell sits at legendEnd + maxGraphIdWidth +
                // 40. After that, each cell starts 20 px past the previous cell's end. With
                // legendEnd 0 and maxGraphIdWidth 60, a 30 px cell lands at x = 100 and the next at
                // x = 150.
                nextX = currentX + textWidth + DX;  // relative positions after date

                textWidth = fontMetrics.stringWidth(locationId) + DX;
                mxCell sensei = (mxCell) getMxGraph().insertVertex(parent, null, locationId, nextX, y, textWidth, DY
                        - SENSEI_X);

                // Records the cell under its graph and location id for getCell, and records its
                // row index for the dashed-edge test in createEdges.
                storeCell(sensei, graph, locationId, index);
                currentX = nextX;
            }

            y += DY;
        }
    }

    /**
     * create edges between location (horizontal axis) nodes using vertical axis to describe time lapsed between a source to target vertices
     * @param owners agents (vertical axis)
     * @param owner2color mapping of agent(string) to color for display
     */
    @Override
    protected void createEdges(SortedSet<String> owners, Map<String, Color> owner2color) {
        // Add connections
        MapListList<String, mxCell> owner2cells = new MapListList<String, mxCell>();
        List<Graph> graphs = (List<Graph>) (List) metaMatrix.getGraphs();
        for (Graph graph : graphs) {
        	for (String agentId : owners) {
        		OrgNode node = graph.getSourceNodeset().getNode(agentId);
        		List<Edge> edges = (List<Edge>) (List) graph.getOutgoingEdges(node);

                // An agent with no outgoing edges in a graph adds no list for it. The link from
                // its previous list to its next one then skips that row and is drawn dashed.
                if (edges.isEmpty()) {
                    continue;
                }

                List<mxCell> cells = new ArrayList<mxCell>();
                for (Edge edge : edges) {
                    mxCell cell = getCell(graph, edge.getTargetId());
                    if (cell != null) {
                        cells.add(cell);
                    }
                }
                if (cells.isEmpty()) {
                    continue;
                }

                owner2cells.put(agentId, cells);
            }
        }

        // Each agent's lists are linked pairwise in graph order. Every cell of one list connects
        // to every cell of the next, so 2 locations followed by 3 give 6 edges.
        for (Map.Entry<String, List<List<mxCell>>> entry : owner2cells.entrySet()) {
            final String agent = entry.getKey();
            List<List<mxCell>> listOfLists = entry.getValue();
            
            List<mxCell> first = null;
            for (List<mxCell> cellList : listOfLists) {
                if (first == null) {
                    first = cellList;
                    continue;
                }

                for (mxCell firstCell : first) {
                    int firstIndex = cellGraphIndexMap.get(firstCell);

                    for (mxCell secondCell : cellList) {
                        int secondIndex = cellGraphIndexMap.get(secondCell);

                        // dashed when the edge skips over at least one graph
                        StringWriter edgeStyle = new StringWriter();
                        // Linking row 0 to row 2 gives a difference of 2, so the edge is dashed;
                        // adjacent rows give 1, so it is solid.
                        if (secondIndex - firstIndex > 1) {
                            edgeStyle.append(mxConstants.STYLE_DASHED).append("=1;");
                        }

                        edgeStyle.append(mxConstants.STYLE_STROKECOLOR).append("=")
                                .append(Integer.toHexString(owner2color.get(agent).getRGB())).append(";");

                        // A null parent inserts the edge into the graph's default parent.
                        this.getMxGraph().insertEdge(null, null, null, firstCell, secondCell, edgeStyle.toString());
                    }
                }

                first = cellList;
            }
        }
    }

    /**
     * Retrieve the cell associated with the graph and nodeId given
     * @param graph
     * @param nodeId
     * @return the cell associated with the nodeId and graph given
     */
    private mxCell getCell(Graph graph, String nodeId) {
        Map<String, mxCell> map = this.graphMap.get(graph);
        return map.get(nodeId);
    }

    /**
     * Store the cell to a map
     * @param cell
     * @param graph
     * @param locationId
     * @param graphIndex
     */
    private void storeCell(mxCell cell, Graph graph, String locationId, int graphIndex) {
        Map<String, mxCell> idCellMap = this.graphMap.get(graph);
        if (idCellMap == null) {
            idCellMap = new HashMap<String, mxCell>();
            this.graphMap.put(graph, idCellMap);
        }
        idCellMap.put(locationId, cell);

        this.cellGraphIndexMap.put(cell, graphIndex);
    }

}
