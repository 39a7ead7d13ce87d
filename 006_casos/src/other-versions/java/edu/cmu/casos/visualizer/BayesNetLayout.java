/*
 * Lays out the visible meta-matrix as a top-down hierarchy with JGraphX and copies the computed
 * positions onto the visualizer's drawn nodes. doLayout first collects nodes whose scaled
 * in-degree is not positive. It then clears the graph and the node-to-cell map, inserts one
 * zero-sized vertex per node and one edge per meta-matrix edge, and runs the hierarchical layout.
 * The OrgNode-to-cell map is what links the JGraphX model back to the visualizer, and it is
 * rebuilt on every run so it only holds cells of the current graph.
 */
package edu.cmu.casos.visualizer;

import com.mxgraph.layout.hierarchical.mxHierarchicalLayout;
import com.mxgraph.model.mxCell;
import com.mxgraph.view.mxGraph;

import edu.cmu.casos.dll.Algorithms;
import edu.cmu.casos.dll.Measures;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingConstants;

/**
 * This class presents an implementation a Bayesian style Nodetwork in the JGraph library.
 * 
 */
public class BayesNetLayout
{
    /**
     * Cells are added to this graph on every doLayout call, after the cells of the previous run
     * are removed.
     */
    private  mxGraph jgraph = new mxGraph();
    private  mxHierarchicalLayout jgraphTreeLayout;
    /**
     * Filled by addNodes, read by addEdges to find edge endpoints and by runTreeLayout to write
     * positions back; it is cleared together with the graph cells.
     */
    private  Map<OrgNode, mxCell> cellMap = new HashMap<OrgNode, mxCell>();
    private VisualizerController controller;
    /**
     *  BayesNet implementation presented using the JGraph library.
     */
    public BayesNetLayout(VisualizerController controller){
        this.controller = controller;
        setLayout();
    }


    /**
     * Roots are computed before the graph is cleared, and vertices are inserted before edges
     * because addEdges looks its endpoints up in cellMap.
     */
    public void doLayout(){
        MetaMatrix metaMatrix = controller.getVisibleMetaMatrix();
        List<OrgNode> roots = findRoots(controller, metaMatrix);
        jgraph.removeCells(jgraph.getChildCells(jgraph.getDefaultParent(), true, true));
        cellMap.clear();
        addNodes(metaMatrix);
        addEdges(metaMatrix);
        runTreeLayout(roots);
    }


    private void addNodes(final MetaMatrix metaMatrix) {

        Iterable<OrgNode> allNodes = metaMatrix.getAllNodes();
        Object parent = jgraph.getDefaultParent();
        for (OrgNode node : allNodes) {
            // Position and size start at zero; the node id becomes the cell id and the OrgNode
            // itself the cell value, which runTreeLayout casts back.
            Object v1 = jgraph.insertVertex(parent, node.getId(), node, 0,
                                            0, 0, 0);
            cellMap.put(node, (mxCell) v1);
        }
    }


    private void addEdges(final MetaMatrix metaMatrix) {
        Object parent = jgraph.getDefaultParent();
        for (Edge edge : metaMatrix.getAllEdges()) {
            mxCell source = cellMap.get(edge.getSourceNode());
            mxCell target = cellMap.get(edge.getTargetNode());
            jgraph.insertEdge(parent, null, null, source, target);
        }
    }


    /**
     * Return the nodes found to be roots, i.e. those with no in-degree.
     */
    private java.util.List<OrgNode> findRoots(VisualizerController controller, MetaMatrix metaMatrix) {
        java.util.List<OrgNode>  roots = new java.util.ArrayList<OrgNode>();

        trace.out("compute in degree");
        // A node counts as a root when its scaled in-degree value is not greater than zero, for
        // example a node that no edge points to. Each such node is found in the drawing panel
        // through a key built from its nodeset name and node id.
        Algorithms.MeasureValue mv = Measures.computeMeasure(metaMatrix, "inDegreeCentrality");
        mv.scale();


        for (int i = 0; (mv.nodeLevel != null) && (i < mv.nodeLevel.length); i++) {
            if (mv.nodeLevel[i] != null ){
                String nodesetName = mv.nodeLevel[i].name;
                for (int j = 0; j < mv.nodeLevel[i].values.length; j++) {
                    String nodeId = mv.nodeLevel[i].ids[j];
                    if (!(mv.nodeLevel[i].values[j] > 0)) {
                        String nodeKey = VisualizerController.createNodeKey(nodesetName, nodeId);
                        TGNode rootDrawNode = controller.getTgPanel().findNode(nodeKey);
                        final OrgNode rootNode = rootDrawNode.getOrgNode();
                        roots.add(rootNode);
                    }
                }
            }
        }
        return roots;
    }

    private void setLayout() {
        jgraphTreeLayout = new  mxHierarchicalLayout(jgraph);
    }

    /**
     * Layout the Nodetwork
     */
    public  void runTreeLayout(java.util.List<OrgNode> roots) {
        // SOUTH orientation stacks the ranks from top to bottom.
        mxHierarchicalLayout layout = new  mxHierarchicalLayout(jgraph, SwingConstants.SOUTH);
        Object parent = jgraph.getDefaultParent();
        layout.execute(parent);

        // update layout
        controller.stopLayout();

        // Only cells that have a geometry rectangle are moved, and their coordinates are truncated
        // to ints.
        for (mxCell cell : cellMap.values()) {
            Rectangle2D rect = cell.getGeometry().getRectangle();
            OrgNode orgNode = (OrgNode) cell.getValue();
            TGNode drawableNode = controller.getDrawableNode(orgNode);
            if (rect != null) {
                drawableNode.setLocation(new Point((int) rect.getX(), (int) rect.getY()));}
        }
        // Zoom to fit and repaint happen once, after every node has been moved.
        controller.runAutoZoom();
        controller.repaint();
    }

}
