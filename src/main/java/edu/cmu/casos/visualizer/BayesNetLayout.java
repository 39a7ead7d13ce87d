package edu.cmu.casos.visualizer;

import com.jgraph.layout.JGraphFacade;
import com.jgraph.layout.tree.JGraphTreeLayout;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;

/**
 * Layout to shows the bpt ordering of the nodes (similar to Excel Bayes Tool).
 */
public class BayesNetLayout
{
	// Jgraph Objects
	private GraphModel graphModel = new DefaultGraphModel();
	private GraphLayoutCache graphView =
		new GraphLayoutCache(graphModel, new DefaultCellViewFactory());
	/**
	 * One model and layout cache shared by every layout run; cells from earlier runs remain in it.
	 */
	private JGraph jgraph = new JGraph(graphModel, graphView);
	private JGraphTreeLayout jgraphTreeLayout;
	// Map from metamatrix - orgnode to jgraph default cell
	private Map<OrgNode, DefaultGraphCell> cellMap = new HashMap<OrgNode, DefaultGraphCell>();
	private VisualizerController controller;

	/**
	 * Constructor
	 * sets up the tree layout.
	 */
	public BayesNetLayout(VisualizerController controller)
	{
		this.controller = controller;
		// The layout settings are fixed once here and reused by every doLayout call.
		setLayout();
	}

	/**
	 * Place all the nodes from the metamatrix at the top left corner of the
	 * canvas The create all the edges too. Then layout
	 * Places the root nodes first, then the next level, etc.
	 * Only deals with directed connections.
	 */
	public void doLayout()
	{
		MetaMatrix metaMatrix = controller.getVisibleMetaMatrix();
		// Nodes go in first, because addEdges looks up both endpoint cells in cellMap.
		addNodes(metaMatrix);
		addEdges(metaMatrix);
		// find root nodes
		List<OrgNode> roots = findRoots(controller, metaMatrix);
		runTreeLayout(roots);
	}

	private void addEdges(MetaMatrix metaMatrix)
	{
		List edges = metaMatrix.getAllEdgesList();
		List graphEdges = new ArrayList();
		for (Iterator iter = edges.iterator(); iter.hasNext();)
		{
			Edge metaMatrixEdge = (Edge) iter.next();
			// get the source and target
			DefaultGraphCell source = cellMap.get(metaMatrixEdge.getSourceNode());
			DefaultGraphCell target = cellMap.get(metaMatrixEdge.getTargetNode());
			// draw an edge between source and target
			DefaultEdge graphEdge = new DefaultEdge();
			// The arrow marks the edge direction.
			GraphConstants.setLineEnd(graphEdge.getAttributes(), GraphConstants.ARROW_TECHNICAL);
			
			// Each cell has a single port at child index 0, added in addNodes.
			graphEdge.setSource(source.getChildAt(0));
			graphEdge.setTarget(target.getChildAt(0));
			// note could check for graph.acceptsSource(graphEdge, source));
			// but we need to remember the connection regardless, so just add the connection
			graphEdges.add(graphEdge);
		}
		// Add the edges to the view (after we have created all of them)
		DefaultGraphCell[] insertedEdges = (DefaultGraphCell[]) graphEdges
				.toArray(new DefaultGraphCell[graphEdges.size()]);
		// A single batch insert for all edges.
		graphView.insert(insertedEdges);
	}

	private void addNodes(MetaMatrix metaMatrix)
	{

		List nodes = metaMatrix.getAllNodesList();
		List cells = new ArrayList();
		for (Iterator iter = nodes.iterator(); iter.hasNext();)
		{
			OrgNode metaMatrixNode = (OrgNode) iter.next();
			DefaultGraphCell graphCell = new DefaultGraphCell(metaMatrixNode);
			// Edges attach to this port, so it has to exist before edges are added.
			graphCell.addPort(); // Create Port at Origin
			GraphConstants.setAutoSize(graphCell.getAttributes(), true);
			cells.add(graphCell);
			// remember the mapping
			cellMap.put(metaMatrixNode, graphCell);
		}

		// Add the cells to the view (after we have created all of them)
		DefaultGraphCell[] insertedCells = (DefaultGraphCell[]) cells.toArray(new DefaultGraphCell[cells
				.size()]);
		// A single batch insert; each cell gets its view here.
		graphView.insert(insertedCells); // Create View for each Cell
	}

	private List<OrgNode> findRoots(VisualizerController controller, MetaMatrix metaMatrix)
	{
		 List<OrgNode> roots = new ArrayList<OrgNode>();

		trace.out("compute in degree");
		Algorithms.MeasureValue computeMeasure;
		// Values are per node class, and the ids match the metaId used for the drawable-node key.
		computeMeasure = Measures.computeMeasure(metaMatrix, "inDegreeCentrality");
		// roots have 0 in-degree
		if (null != computeMeasure.nodeLevel)
			for (int nodeLevelIndex = 0; nodeLevelIndex < computeMeasure.nodeLevel.length; nodeLevelIndex++)
			{
				// loop roots
				if (null != computeMeasure.nodeLevel[nodeLevelIndex])
				{
					String nodeClass = computeMeasure.nodeLevel[nodeLevelIndex].name;
					for (int nodeIndex = 0; nodeIndex < computeMeasure.nodeLevel[nodeLevelIndex].values.length; nodeIndex++)
					{
						String metaId = computeMeasure.nodeLevel[nodeLevelIndex].ids[nodeIndex];
						// Any positive in-degree means some edge points into the node.
						if (computeMeasure.nodeLevel[nodeLevelIndex].values[nodeIndex] > 0) // Not A
							// Root
						{
							// no-op
						}
						else
						// It's a root
						{
							String nodeKey = VisualizerController.createNodeKey(nodeClass, metaId);
							TGNode drawableNode = controller.getTgPanel().findNode(nodeKey);
							// The drawable node found by key gives back the OrgNode that keys
							// cellMap.
							roots.add(drawableNode.getOrgNode());
						}
					}
				}
			}
		return roots;
	}

	/**
	 * Initialize the layout
	 */
	private void setLayout()
	{
		jgraphTreeLayout = new JGraphTreeLayout();
		// WEST orientation grows the tree horizontally from the roots.
		jgraphTreeLayout.setOrientation(SwingConstants.WEST);
		jgraphTreeLayout.setAlignment(SwingConstants.CENTER);
		jgraphTreeLayout.setNodeDistance(20);
		// With level combining off, the layout keeps each subtree's own spacing.
		jgraphTreeLayout.setCombineLevelNodes(false);
		jgraphTreeLayout.setRouteTreeEdges(true);

	}

	/**
	* Lays out the tree from the given roots and moves the drawable nodes to the result.
	*/
	public void runTreeLayout(List<OrgNode> roots)
	{
		// get all the jgraph cells we need
		Object[] graphCells = new DefaultGraphCell[roots.size()];
		Collection allCells = cellMap.values();
		// position chosen nodes
		Map attributeMap = new HashMap();
		int x = 20;
		int y = 20;
		int step = 30;

		// place roots
		for (int i = 0; i < roots.size(); i++)  // org nodes
		{
			graphCells[i] = cellMap.get(roots.get(i));
			Map attMap = new HashMap();
			GraphConstants.setBounds(attMap, new Rectangle2D.Float(x, y, 40, 40));  // use 40x40 box as size
			y = y + step;
			attributeMap.put(graphCells[i], attMap);
		}

		// Bounds must be set before the layout runs so the facade starts from these positions.
		graphView.edit(attributeMap);

		// grow
		JGraphFacade jgraphFacade = null;
		jgraphFacade = new JGraphFacade(jgraph, graphCells);
		// Directed so the tree follows edge direction from the roots; ordered keeps the order of
		// the cells.
		jgraphFacade.setDirected(true);
		jgraphFacade.setOrdered(true);

		jgraphTreeLayout.run(jgraphFacade);
		// The nested map holds the computed bounds; applying it writes them into each cell's
		// attributes.
		Map nestedMap = jgraphFacade.createNestedMap(true, false);
		graphView.edit(nestedMap);

		// redraw
		controller.stopLayout();
		for (Iterator iter = allCells.iterator(); iter.hasNext();)
		{
			DefaultGraphCell cell = (DefaultGraphCell) iter.next();
			Rectangle2D bounds = GraphConstants.getBounds(cell.getAttributes());
			OrgNode node = (OrgNode) cell.getUserObject();
			TGNode tgNode = controller.getDrawableNode(node);
			// Cells with no bounds keep their current drawn position.
			if (bounds != null)
			{
				// Bounds are floating point; casting to int truncates them to whole pixels.
				tgNode.setLocation(new Point((int) bounds.getX(), (int) bounds.getY()));
			}
		}
		controller.runAutoZoom();
		controller.repaint();
	}

}
