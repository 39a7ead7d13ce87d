package edu.cmu.casos.visualizer;

import edu.cmu.casos.metamatrix.IteratorUtils;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.ListUtils;

/**
 * Places nodes on concentric circles. A circle numbered i gets radius (finalcircle + 1 - i) times
 * 200, so lower numbers lie farther out. The final circle is drawn innermost.
 */
public class CircularLayout
{
    private VisualizerController controller;
    private List<TGNode>        nodelist = new ArrayList<TGNode>();

    // Hashtable to keep track of the list of nodes in each circle.
    // The Key is the circle number.
    private Hashtable<Integer, List<TGNode>> circleLookup;

    // Start with circle 0
    private int finalcircle = 0;

    // The lowest circle number in use.
    private int firstcircle = 0;

    /**
     * constructor
     */
    public CircularLayout(VisualizerController controller)
    {
        this.controller = controller;
        circleLookup = new Hashtable<Integer, List<TGNode>>();
        setLayout();
    }

    /**
     * Main method to initialize and run the Tree layout.
     * @param autoZoom
     */
    public void doLayout(boolean autoZoom)
    {
        circleLookup = new Hashtable<Integer, List<TGNode>>();
        finalcircle = 0;
        firstcircle = 0;
        addNodes();
        runTreeLayout(autoZoom);
    }

    /**
     * Main method to initialize and run the Tree layout based on betweenness.
     * @param autoZoom
     */
    public void doBetweennessLayout(boolean autoZoom)
    {
        circleLookup = new Hashtable<Integer, List<TGNode>>();
        nodelist.clear();
        finalcircle = 0;
        firstcircle = 0;
        addNodesBetweenness(controller.getVisibleMetaMatrix());
        runTreeLayout(autoZoom);
    }

    /** If there are any other lists of nodes that should be considered
     * a single set (like special case subgraph handling), then they will be drawn in the same
     * circle as an islolate.
     * @param nodes
     * @param autoZoom
     */
    public void runSingleCircleOnTheseNodes(List<TGNode> nodes,
            boolean autoZoom)
    {
        // With first and final circle both 0, this list is the final circle: its nodes go on
        // radius 0.5, or at the origin if there is only one.
        circleLookup.put(0, nodes);
        finalcircle = 0;
        firstcircle = 0;
        runTreeLayout(autoZoom);
    }

    /**
     * Add a node to corresponding circlelookup list.
     * @param node
     */
    private void addToLookup(TGNode node)
    {
        // A node is placed only once it is in a circle's list. Its circle counter alone has no
        // effect on layout.
        int circleval = node.getCircleCounter();
        List cllist = circleLookup.get(circleval);

        if (cllist == null)
        {
            cllist = new ArrayList<TGNode>();
            cllist.add(node);
            circleLookup.put(circleval, cllist);
        }
        else
            cllist.add(node);

    }/** addToLookup **/

    private void addNodesBetweenness(MetaMatrix metagraph)
    {
        Iterable<? extends OrgNode> allNodes = metagraph.getAllNodes();
        List nodeList = new ArrayList();
        Set allEdgeSet = new THashSet();
        IteratorUtils.addAll(allEdgeSet, metagraph.getAllEdges());
        // Starts below any betweenness value. Despite the name, Math.max makes this track the
        // highest value seen.
        float minBetweenness = -2;
        List<TGNode> minNodeList = new ArrayList<TGNode>();

        controller.computeMeasure(metagraph, "betweennessCentrality", true);

        for (OrgNode metanode : allNodes)
        {
            TGNode tgnode = controller.getDrawableNode(metanode);

            nodelist.add(tgnode);

            Float nodeBetweenness = controller.getMeasureContainer().getMeasureValue("betweennessCentrality", tgnode);
            float prevminbetweenness = minBetweenness;
            minBetweenness = Math.max(minBetweenness, nodeBetweenness);

            // Equal to the previous best means a tie, so the node is added. A new best starts the
            // list over. Example: values 0.1, 0.5, 0.5 leave the last two nodes.
            if (minBetweenness == nodeBetweenness)
            {
                if (minBetweenness == prevminbetweenness)
                {
                    minNodeList.add(tgnode);
                }
                else
                {
                    minNodeList = new ArrayList<TGNode>();
                    minNodeList.add(tgnode);
                }
            }

        }/** for (OrgNode metanode : allNodes) **/

        // The nodes tied for highest betweenness form circle 0, which stays the final, innermost
        // circle here.
        nodeList.addAll(minNodeList);

        for (Iterator i = nodeList.iterator(); i.hasNext();)
        {
            TGNode currnode = (TGNode) i.next();
            currnode.setCircleCounter(0);
            addToLookup(currnode);
        }

        // nodeList grows inside this loop, so it is indexed rather than iterated; an iterator
        // would fail on the change. This is a breadth-first walk: each newly reached node goes one
        // circle below its parent. A node two steps away gets circle -2 and radius 3.
        for (int loop_iterator = 0; loop_iterator < nodeList.size(); loop_iterator++)
        {

            TGNode currnode = (TGNode) nodeList.get(loop_iterator);
            for (Iterator i = currnode.edges.iterator(); i.hasNext();)
            {
                TGEdge currEdge = (TGEdge) i.next();
                // Only edges present in the metagraph's edge set are followed.
                if (allEdgeSet.contains(currEdge.getEdge()))
                {
                    TGNode node1 = currEdge.from;
                    TGNode node2 = currEdge.to;
                    // Edge direction is ignored; whichever end is not the current node is the
                    // neighbour.
                    if (node1 == currnode)
                    {
                        if (!nodeList.contains(node2))
                        {
                            int tmpcircle = currnode.getCircleCounter() - 1;
                            nodeList.add(node2);
                            node2.setCircleCounter(tmpcircle);
                            addToLookup(node2);
                            firstcircle = Math.min(tmpcircle, firstcircle);
                        }
                    }
                    else if (!nodeList.contains(node1))
                    {
                        int tmpcircle = currnode.getCircleCounter() - 1;
                        nodeList.add(node1);
                        node1.setCircleCounter(tmpcircle);
                        addToLookup(node1);
                        firstcircle = Math.min(tmpcircle, firstcircle);
                    }
                }

            }/** for (Iterator i=currnode.edges.iterator(); i.hasNext(); ) **/

        }/** for (int loop_iterator = 0; loop_iterator < nodeList.size(); loop_iterator++) **/

        // Nodes not reached from the highest-betweenness nodes go on one more circle.
        List<TGNode> uptonowlist = ListUtils.subtract(this.nodelist, nodeList);
        // Leftover nodes need a circle of their own outside every circle reached so far.
        // firstcircle drops only if such nodes exist, so no empty circle is added.
        if (uptonowlist.size() > 0)
        {
            firstcircle--;
        }

        for (Iterator i = uptonowlist.iterator(); i.hasNext();)
        {
            TGNode currnode = (TGNode) i.next();
            currnode.setCircleCounter(firstcircle);
            addToLookup(currnode);
        }

    }/** addNodesBetweenness **/

    /**
     * Method to add Nodes to the circlelookup table, based on their degree.
     * Basic Algorithm: 1. Ignore edges and identify all isolates and pendants
     * in the 'drawable' graph.
     * 
     * 2. Put the isolates on circle 0 and the pendants on circle 1 of
     * the circlelookup table and also set the circlecounter of the TGNode objects.
     * 3. Take each pendant and trace its neighbors, label all nodes with an
     * increasing circlecounter value (circle number).  Do this for all pendants and an the  
     * remaining central component. Note that the circlecounter on the TGNode is not
     * in effect unless the node is added to a lookup list of a particular circle.
     * @see addToLookup - detail on when this occurs.  
     */
    private void addNodes()
    {
        // Seeds the walk with pendants on circle 1 and isolates on circle 0. Circle 0 is drawn
        // outermost. A node that is a pendant is never also checked as an isolate.
        List<TGNode> nodeList = controller.getVisibleDrawableNodeList();
        List<TGEdge> visibleEdges = controller.getVisibleDrawableEdgeList();
        List<TGNode> doneList = new ArrayList<TGNode>();

        for (Iterator i = nodeList.iterator(); i.hasNext();)
        {
            TGNode currnode = (TGNode) i.next();
            if (currnode.isPendant())
            {
                doneList.add(currnode);
                currnode.setCircleCounter(1);
                addToLookup(currnode);
            }/** if (currnode.isPendant()) **/
            else if (currnode.isIsolate())
            {
                doneList.add(currnode);
                currnode.setCircleCounter(0);
                addToLookup(currnode);
            }/** else if (currnode.isIsolate()) **/

        }/** for (Iterator i=nodeList.iterator(); i.hasNext();) **/

        // doneList grows while it is walked, so the loop uses an index and rereads the size each
        // pass. Each newly reached node goes one circle above the node that reached it.
        for (int loop_iterator = 0; loop_iterator < doneList.size(); loop_iterator++)
        {
            TGNode currnode = doneList.get(loop_iterator);
            for (Iterator i = currnode.edges.iterator(); i.hasNext();)
            {
                TGEdge currEdge = (TGEdge) i.next();
                if (visibleEdges.contains(currEdge))
                {
                    TGNode node1 = currEdge.from;
                    TGNode node2 = currEdge.to;
                    if (node1 == currnode)
                    {
                        if (!doneList.contains(node2))
                        {
                            int tmpcircle = currnode.getCircleCounter() + 1;
                            doneList.add(node2);
                            node2.setCircleCounter(tmpcircle);
                            addToLookup(node2);
                            finalcircle = Math.max(tmpcircle, finalcircle);
                        }
                    }
                    else if (!doneList.contains(node1))
                    {
                        int tmpcircle = currnode.getCircleCounter() + 1;
                        doneList.add(node1);
                        node1.setCircleCounter(tmpcircle);
                        addToLookup(node1);
                        finalcircle = Math.max(tmpcircle, finalcircle);
                    }
                }
            }/** for (Iterator i=currnode.edges.iterator(); i.hasNext(); ) **/

        }/** for (int loop_iterator = 0; loop_iterator < doneList.size(); loop_iterator++) **/

        // Nodes not reachable from any pendant or isolate, such as a component that is only a
        // cycle, share one extra innermost circle. finalcircle grows only when there are such
        // nodes.
        List<TGNode> uptonowlist = ListUtils.subtract(nodeList, doneList);
        if (uptonowlist.size() > 0)
        {
            finalcircle++;
        }
        for (Iterator i = uptonowlist.iterator(); i.hasNext();)
        {
            TGNode currnode = (TGNode) i.next();
            currnode.setCircleCounter(finalcircle);
            addToLookup(currnode);
        }

    }/** addNodes() **/

    private void setLayout()
    {}

    /* the placeNode method .. sets the x and y location of a TGNode based
     * on the radius and angle for polar coordinates.
     */
    private void placeNode(float radius, double angle, TGNode currnode)
    {
        // Converts polar to screen coordinates at 200 units per radius step. Example: radius 2 at
        // angle pi/2 gives x 0, y 400.
        double sinval = Math.sin(angle);
        double cosval = Math.cos(angle);
        double yPosition = (radius * sinval) * 200;
        double xPosition = (radius * cosval) * 200;

        currnode.setX(xPosition);
        currnode.setY(yPosition);

    }

    public void runTreeLayout(boolean autoZoom)
    {
        controller.stopLayout();

        for (int i = this.firstcircle; i <= finalcircle; ++i)
        {
            // Circle numbers with no list are skipped.
            List cllist = circleLookup.get(i);
            int counter = 0;
            // Example: with circles 0..3, circle 0 gets radius 4 and circle 2 gets radius 2.
            // Circle 3 is overridden below.
            float radius = ((finalcircle + 1) - i);

            if (cllist != null)
            {
                double angle = 0;
                double numNodes = cllist.size();
                // Nodes on a circle are spread evenly; 4 nodes gives steps of pi/2. numNodes is a
                // double, so this is not integer division.
                angle = (2 * Math.PI) / numNodes;

                for (Iterator j = cllist.iterator(); j.hasNext();)
                {
                    TGNode currnode = (TGNode) j.next();

                    /** Math operation to ensure equal spacing in unit circle... */
                    double finalangle = (angle * counter);

                    // The final circle is drawn with radius 0.5, or at the origin when it holds a
                    // single node.
                    if (i != finalcircle)
                    {
                        placeNode(radius, finalangle, currnode);
                    }
                    else
                    {
                        radius = 0.5f;
                        if (cllist.size() == 1)
                        {
                            currnode.setX(0);
                            currnode.setY(0);
                        }
                        else
                        {
                            placeNode(radius, finalangle, currnode);
                        }
                    }
                    counter++;

                }

            }

        }

        controller.repaint();
        if (autoZoom)
            controller.runAutoZoom();
    }/** runTreeLayout **/

}/** class CircularLayout **/
