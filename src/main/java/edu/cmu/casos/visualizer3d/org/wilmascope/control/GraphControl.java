/*
 * Keeps the 3-D graph in a root cluster whose node and edge lists are copy-on-write, so the layout
 * thread can read them while they change. Node and Edge are inner classes that reach the root
 * cluster and canvas of their GraphControl. Unfreezing starts a daemon thread that calls the
 * layout engine's step about every 20 ms. After each step it notifies observers and repaints,
 * stopping when a step reports the layout settled or freeze is called. A static PickListener sends
 * each picked element to the options client set for its kind.
 */
package edu.cmu.casos.visualizer3d.org.wilmascope.control;

import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer3d.org.wilmascope.forcelayout.ForceLayout;
import edu.cmu.casos.visualizer3d.org.wilmascope.global.RandomGenerator;
import edu.cmu.casos.visualizer3d.org.wilmascope.view.EdgeView;
import edu.cmu.casos.visualizer3d.org.wilmascope.view.GraphCanvas;
import edu.cmu.casos.visualizer3d.org.wilmascope.view.NodeView;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.vecmath.Point3f;

/**
 * The 3-D graph: its nodes and edges (all in the root cluster), the canvas that shows them and
 * the layout that moves them. While the root cluster is unfrozen its layout runs on a thread of
 * its own, telling the observers after every step.
 */
public class GraphControl extends Observable {
    /**
     * Static, so every GraphControl shares one listener and one set of options clients.
     */
    private static final PickListener pickListener = new PickListener();
    private final GraphCanvas graphCanvas;
    private final Cluster rootCluster = new Cluster();

    public GraphControl(int width, int height) {
        graphCanvas = new GraphCanvas(this, width, height);
    }

    public static PickListener getPickListener() {
        return pickListener;
    }

    public Cluster getRootCluster() {
        return rootCluster;
    }

    public GraphCanvas getGraphCanvas() {
        return graphCanvas;
    }

    /** Moves the nodes so that the middle of the visible ones is at the origin. */
    public void centreGraph() {
        Point3f centre = new Point3f();
        int count = 0;
        // Averages the positions of visible nodes only: visible nodes at (0,0,0) and (2,4,0) give
        // a centre of (1,2,0).
        for (Node n : rootCluster.getNodes()) {
            if (n.isVisible()) {
                centre.add(n.position);
                count++;
            }
        }
        // Returning here when no node is visible keeps scale from dividing by a zero count.
        if (count == 0) return;
        centre.scale(1f / count);
        for (Node n : rootCluster.getNodes()) {
            // Every node, hidden ones included, is shifted by the same amount, so their relative
            // positions are kept.
            n.position.sub(centre);
        }
        graphCanvas.repaint();
    }

    /** Routes a right click on the canvas to the options client of the element clicked. */
    public static class PickListener {
        private OptionsClient nodeClient, clusterClient, edgeClient;

        public void setNodeOptionsClient(OptionsClient client) {
            nodeClient = client;
        }

        public void setClusterOptionsClient(OptionsClient client) {
            clusterClient = client;
        }

        public void setEdgeOptionsClient(OptionsClient client) {
            edgeClient = client;
        }

        /** element is the node or edge clicked, or the cluster when the click hit no element. */
        public void picked(MouseEvent e, Object element) {
            // Node and Edge are this file's inner classes, not the metamatrix ones. Anything else,
            // null included, goes to the cluster client.
            OptionsClient client = element instanceof Node ? nodeClient : element instanceof Edge ? edgeClient : clusterClient;
            // A kind with no client set ignores the pick.
            if (client != null) client.callback(e, element);
        }
    }

    /** Shows the options for a picked element. */
    public interface OptionsClient {
        void callback(MouseEvent e, Object element);
    }

    public class Cluster {
        private final List<Node> nodes = new CopyOnWriteArrayList<Node>();
        private final List<Edge> edges = new CopyOnWriteArrayList<Edge>();
        private ForceLayout layoutEngine;
        private Thread layoutThread;
        /**
         * volatile so the layout thread sees a freeze made on another thread. It starts true, so
         * no layout runs before unfreeze.
         */
        private volatile boolean frozen = true;

        public Node addNode() {
            Node n = new Node();
            nodes.add(n);
            return n;
        }

        public Edge addEdge(Node start, Node end) {
            Edge e = new Edge(start, end);
            edges.add(e);
            return e;
        }

        public void deleteAll() {
            edges.clear();
            nodes.clear();
            graphCanvas.repaint();
        }

        public Node[] getNodes() {
            // Returns a new array, so changing it does not change the cluster.
            return nodes.toArray(new Node[0]);
        }

        public Edge[] getEdges() {
            return edges.toArray(new Edge[0]);
        }

        /** The cluster a layout engine works on. */
        public Cluster getCluster() {
            return this;
        }

        public void setLayoutEngine(ForceLayout layoutEngine) {
            this.layoutEngine = layoutEngine;
        }

        /** Stops the layout. */
        public synchronized void freeze() {
            frozen = true;
        }

        /** Redraws the graph and runs the layout, if any, until it settles or is frozen. */
        public synchronized void unfreeze() {
            graphCanvas.repaint();
            frozen = false;
            // Nothing starts without an engine. A layout thread that is still alive is left to
            // carry on rather than doubled.
            if (layoutEngine == null || (layoutThread != null && layoutThread.isAlive())) return;
            layoutThread = new Thread("3-D layout") {
                public void run() {
                    while (!frozen) {
                        boolean settled = layoutEngine.step();
                        setChanged();
                        // setChanged must come before each call or Observable sends nothing.
                        // Observers get LAYOUT_FINISHED after the settling step and null after
                        // every other step.
                        notifyObservers(settled ? LayoutObserver.LAYOUT_FINISHED : null);
                        graphCanvas.repaint();
                        if (settled) break;
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            break;
                        }
                    }
                    // Reached after settling or an interruption, so frozen shows that no layout is
                    // running.
                    frozen = true;
                }
            };
            // A daemon thread, so a running layout does not keep the JVM alive on exit.
            layoutThread.setDaemon(true);
            layoutThread.start();
        }
    }

    public class Node {
        private OrgNode orgNode;
        private String label = "";
        private int labelSize = 12;
        private Color colour = Color.BLUE;
        private boolean visible = true;
        private float radius = 0.1f;
        private final Point3f position;
        private final NodeView view = new NodeView(graphCanvas);

        Node() {
            java.util.Random r = RandomGenerator.getRandom();
            // Starts at a random point in the unit cube centred on the origin, each coordinate
            // from -0.5 up to 0.5.
            position = new Point3f(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f);
        }

        public OrgNode getOrgNode() {
            return orgNode;
        }

        public void setOrgNode(OrgNode orgNode) {
            this.orgNode = orgNode;
        }

        public String getLabel() {
            return label;
        }

        public int getLabelSize() {
            return labelSize;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setLabel(String label, int labelSize) {
            this.label = label;
            this.labelSize = labelSize;
        }

        public Color getColour() {
            return colour;
        }

        public void setColour(Color colour) {
            // A null colour is ignored and the old one kept.
            if (colour != null) this.colour = colour;
        }

        public boolean isVisible() {
            return visible;
        }

        public void show() {
            visible = true;
        }

        public void hide() {
            visible = false;
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }

        /** The node's own position: changing the point moves the node. */
        public Point3f getPosition() {
            return position;
        }

        public void setPosition(Point3f p) {
            // Copies p's coordinates into the node's own point, so later changes to p do not move
            // the node.
            position.set(p);
        }

        public NodeView getView() {
            return view;
        }

        /** Removes the node and its edges from the graph. */
        public void delete() {
            // Deletes every edge with this node at either end. The copy-on-write list lets edges
            // be removed while the loop runs over it.
            for (Edge e : rootCluster.edges) {
                if (e.start == this || e.end == this) e.delete();
            }
            // The node leaves the list only after its edges are gone.
            rootCluster.nodes.remove(this);
            graphCanvas.repaint();
        }
    }

    public class Edge {
        private final Node start, end;
        private edu.cmu.casos.metamatrix.Edge oEdge;
        private EdgeView view;

        Edge(Node start, Node end) {
            this.start = start;
            this.end = end;
            setView(new EdgeView());
        }

        public Node getStart() {
            return start;
        }

        public Node getEnd() {
            return end;
        }

        public edu.cmu.casos.metamatrix.Edge getoEdge() {
            return oEdge;
        }

        public void setoEdge(edu.cmu.casos.metamatrix.Edge oEdge) {
            this.oEdge = oEdge;
        }

        public EdgeView getView() {
            return view;
        }

        /** Draws the edge with another view, which starts out visible. */
        public void setView(EdgeView view) {
            setView(view, true);
        }

        public void setView(EdgeView view, boolean visible) {
            // The view is tied to this graph's canvas and given its visibility before it replaces
            // the old view.
            view.setCanvas(graphCanvas);
            view.setVisible(visible);
            this.view = view;
        }

        /** Shown only while the edge and both its nodes are visible. */
        public boolean isVisible() {
            // Hiding either endpoint hides the edge without touching its view, so showing the node
            // again brings the edge back.
            return view.isVisible() && start.visible && end.visible;
        }

        public void show() {
            view.setVisible(true);
        }

        public void hide() {
            view.setVisible(false);
        }

        public void setColour(Color colour) {
            // A null colour is ignored and the view keeps its colour.
            if (colour != null) view.setColour(colour);
        }

        public void delete() {
            // Removes the edge from the root cluster only; its nodes stay.
            rootCluster.edges.remove(this);
            graphCanvas.repaint();
        }
    }
}
