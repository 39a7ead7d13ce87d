/*
 * Draws a meta-matrix holding exactly one nodeset and one graph as a tree hanging from a chosen
 * root node, and writes it to a PNG file. main parses the command line, and doMain turns the
 * outcome into a success flag. create reads or takes the matrix, checks its shape and finds the
 * root node. addGraph builds a cell for every node and an edge for every link, inserts them, and
 * runs the tree layout from the root's cell. Only after that is the image captured from the graph
 * model.
 */
package edu.cmu.casos.drilldown;

import edu.cmu.casos.drilldown.DrillDownOptionsParser.DrillDownParameters;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.MetaMatrixFactory;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.AbstractOptionsParser;
import edu.cmu.casos.visualizer.ImageBuilder;
import edu.cmu.casos.visualizer.timetracker.TimeTracker;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.border.LineBorder;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.xml.sax.SAXException;

/**
 * Provides an implementation of the drill down visualization.  
 */
public class DrillDownMain 
{
	/**
	 * Exits with code 0 on success and 1 on invalid options or any exception thrown by create.
	 */
	public static void main(String[] args)
	{
		DrillDownMain main = new DrillDownMain();
		if (main.doMain(args))
			System.exit(0);
		else
			System.exit(1);
	}
	
	public boolean doMain(String[] args)
	{
		// Invalid options return false before any file is read.
		AbstractOptionsParser options = new DrillDownOptionsParser(args);
		if (!options.areValid())
		{
			System.out.println("DrillDownMain: invalid command-line parameters");
			return(false);
		}
		try
		{
			create( (DrillDownParameters)options.getImageParameters() );
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return(false);
		}
		return(true);
	}
	
	public void create(DrillDownParameters options) throws Exception
	{
		MetaMatrix mm = MetaMatrixFactory.readFile(options.inputFilename);
		create(mm, options);
	}
	/**
	 * Create an instance of the drill down visualization
	 * 
	 * @param mm The meta matrix holding one nodeset and one graph.
	 * @param options The root node ID and output file name.
	 * @exception Exception Exception for XML problems, etc.
	 */
	public void create(MetaMatrix mm, DrillDownParameters options) throws Exception
	{
		// Zero or several nodesets or graphs are all rejected.
		if (mm.getNodesetCount() != 1)
		{
			throw new RuntimeException("DrillDownMain expects only 1 nodeset in the input meta matrix");
		}
		if (mm.getGraphCount() != 1)
		{
			throw new RuntimeException("DrillDownMain expects only 1 graph in the input meta matrix");
		}
		Graph graph = mm.getGraph(0);
		Nodeset nodes = mm.getNodeset(0);
		String root = options.rootID;
		OrgNode node = nodes.getNode(root);
		// A root ID that matches no node in the nodeset is an error.
		if (node == null)
			throw new RuntimeException("DrillDownMain: cannot find root node with ID " + root);
		
		DefaultGraphModel graphModel = new DefaultGraphModel();
		// The cell view factory turns every vertex into a DD_JGraphVertexView, which casts cells
		// to DD_JGraphNode; createCell builds cells of that type.
		GraphLayoutCache graphView	 = new GraphLayoutCache(graphModel, new DD_CellViewFactory());
		DD_JGraph dd_jgraph = new DD_JGraph(graphModel, graphView, null);
		addGraph(graphView, dd_jgraph, graph, node, nodes);

		// The image is taken from the model after the layout edits have been applied to it.
		BufferedImage image = TimeTracker.createImage(graphModel);

		File file = new File(options.outputFilename);
		// Any existing output file is removed before the image is written.
		file.delete();
		ImageBuilder.writeFileFromImage(options.outputFilename, image, ImageBuilder.Format.PNG);
	}
	
	/**
	 * Generates a drill down image.
	 * 
	 * @param mm the MetaMAtrix
	 * @param rootNodeID The root node of the graph.
	 * @param outputFile The file to save the image to.
	 */
	public static void createDrillDownImage(MetaMatrix mm,
			String rootNodeID, 
			String outputFile) throws InterruptedException, IOException, SAXException
			{
			DrillDownMain ddmi = new DrillDownMain();
			// inputFilename is left unset because the matrix is passed in directly.
			DrillDownParameters options = new DrillDownParameters();
			options.rootID = rootNodeID;
			options.outputFilename = outputFile;
			try {
				ddmi.create(mm, options);
			} catch (InterruptedException | IOException | SAXException | RuntimeException e) {
				throw e;
			} catch (Exception e ){
				e.printStackTrace();
				throw new IOException(e.toString(), e);
			}
			}
	
	private void addGraph(GraphLayoutCache graphView,
			DD_JGraph graph, 
			Graph tree, OrgNode root, Nodeset nodes) 
	{
		// Maps each OrgNode to its cell so edges can find their ends and the root's cell can be
		// looked up.
		Map nodeMap = new HashMap();
		
		Iterable<Edge> edges = tree.getLinks();
		
		List cellList = new ArrayList();
		for (OrgNode node : nodes.getNodeList())
		{
			// Every cell starts at (50, 50) labeled with the node title; the tree layout then
			// moves it.
			DefaultGraphCell cell = this.createCell(node.getTitle(), 50, 50);
			cellList.add(cell);
			nodeMap.put(node, cell);
		}
		
		for (Edge edge : edges)
		{
			OrgNode source = edge.getSourceNode();
			OrgNode target = edge.getTargetNode();
			DefaultEdge dEdge = this.createEdge((DefaultGraphCell)nodeMap.get(source),
													(DefaultGraphCell)nodeMap.get(target), "");
			cellList.add(dEdge);
		}
		
		// All cells go in with one insert, and the layout then starts from the root's cell.
		graphView.insert( (DefaultGraphCell[]) cellList.toArray(new DefaultGraphCell[cellList.size()]) );
		Object treeRoot = nodeMap.get(root);
		graph.runTreeLayout(treeRoot);
	}
	
	private DefaultEdge createEdge(DefaultGraphCell sourceCell, DefaultGraphCell targetCell, 
			  String tuple1)
	{
		DefaultEdge cell = new DefaultEdge(tuple1);
		int arrow = GraphConstants.ARROW_TECHNICAL;

		// Each edge gets a new port on both ends. The child count before addPort is the new port's
		// index: a node starts with the one port added by its constructor, count 1, so the new
		// port is child 1.
		int s = sourceCell.getChildCount();
		sourceCell.addPort();
		int t = targetCell.getChildCount();
		targetCell.addPort();

		cell.setSource(sourceCell.getChildAt(s));
		cell.setTarget(targetCell.getChildAt(t));

		// Style Graph Edges            
		GraphConstants.setLineEnd(cell.getAttributes(), arrow);
		// Edges are drawn as bezier curves with a technical arrow at the end.
		GraphConstants.setLineStyle(cell.getAttributes(), GraphConstants.STYLE_BEZIER);
		return(cell);
	}
	
	private DefaultGraphCell createCell(String data, int x, int y)
	{
		DefaultGraphCell defaultcell = new DD_JGraphNode(data, x, y);
		
		// Replaces the zero-size bounds from initView with a 20 by 20 box at (x, y).
		GraphConstants.setBounds(defaultcell.getAttributes(), new Rectangle2D.Double(x, y, 20, 20));
		
		// A black line border is set on the cell's attributes, and the cell is made opaque.
		GraphConstants.setBorder(defaultcell.getAttributes(), new LineBorder(Color.black));
		
		GraphConstants.setOpaque(defaultcell.getAttributes(), true);
		
		return(defaultcell);
	}

}
