/*
 * Arranges the visualizer's visible nodes into horizontal rows and sets their x and y positions.
 * The directed path runs prepLayout, which turns visible edges into boss and subordinate links and
 * collects roots, then calculateLayers, which gives each node reached from topNode an integer
 * level, then runLayout, which turns levels into rows. The undirected path swaps prepLayout for a
 * breadth-first tree built by prepLayoutNoDirection. These steps share dataLookup, levelLookup,
 * minLevel, maxLevel, shift, topNode, reverse and fail, and automaticRun, runWithoutDirection and
 * runForPathFinder reset the maps, bounds and shift before use. A separate path places rows by a
 * numeric node attribute, and static helpers reduce or cycle-check a copied MetaMatrix.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.algorithms.metamatrix.union.EdgeValueRule;
import edu.cmu.casos.gui.dialogs.CasosDialog;
import edu.cmu.casos.gui.util.WindowUtils;
import edu.cmu.casos.measures.GraphMeasures;
import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.Graph;
import edu.cmu.casos.metamatrix.MetaMatrix;
import edu.cmu.casos.metamatrix.Nodeset;
import edu.cmu.casos.metamatrix.NodesetType;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.metamatrix.interfaces.IPropertyIdentity;
import edu.cmu.casos.ora.gui.reports.panels.components.SingleEntitySelectorComponent;
import edu.cmu.casos.util.PreferencesModel;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;
import edu.cmu.casos.visualizer.undo.VisualizerUndoMethods;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class HierarchyLayout {

    //Data

    private enum LayoutType {
        /**
         * pyramid makes a row's width follow its level number, so rows widen away from the top;
         * variable makes it 0.4 per node in the row, as computed in getLevelWidth.
         */
        pyramid,
        variable;
    }

    private VisualizerController controller;
    /**
     * Per-node record of links, level and flags, created by prepLayout for every working node or
     * lazily by getDataForNode.
     */
    private Hashtable<TGNode, HierarchyData> dataLookup;
    /**
     * Level number mapped to the nodes on it; filled at the end of calculateLayers and read row by
     * row in runLayout.
     */
    private Hashtable<Integer, List<TGNode>> levelLookup;
    /**
     * Root candidates in working-node order: prepLayout keeps nodes with no incoming working edge
     * that are not isolates, and the first becomes topNode.
     */
    private List<TGNode> bosses = new ArrayList<TGNode>();
    private List<TGNode> workingNodes;
    private List<Edge> workingEdges;
    /**
     * Lowest and highest level seen while expanding nodes; runLayout walks the rows between them.
     */
    private int minLevel = 1;
    private int maxLevel = -40;
    private TGNode topNode;
    /**
     * When true, calculateLayers treats bosses as the downward direction and subordinates as
     * upward.
     */
    private boolean reverse = false;
    /**
     * Set by calculateLayers when topNode has no subordinates; runWithoutDirection and
     * runForPathFinder then leave the view as it is.
     */
    private boolean fail = false;
    /**
     * Set by the dialog before each run and passed to getLevelWidth by runLayout.
     */
    private LayoutType layoutType = LayoutType.pyramid;
    /**
     * Horizontal centre of the tree being placed; automaticRun moves it after each root.
     */
    private float shift = 0;

    //Constructor

    public HierarchyLayout(VisualizerController controller) {
        this.controller = controller;
        dataLookup = new Hashtable<TGNode, HierarchyData>();
        levelLookup = new Hashtable<Integer, List<TGNode>>();
    }

    //Opens the layout dialog

    public void doLayout() {
        // Snapshots visible edges and nodes before the dialog opens; automaticRun and the
        // ignore-direction button reload them when they run.
        workingEdges = controller.getVisibleEdgeList();
        workingNodes = controller.getVisibleDrawableNodeList();
        new HierarchyFrame(controller.getFrame(), controller.getPreferencesModel(), this).setVisible(true);
    }

    //Automatic, top nodes are chosen from the network itself
    public void automaticRun() {
        controller.stopLayout();

        workingEdges = controller.getVisibleEdgeList();
        workingNodes = controller.getVisibleDrawableNodeList();
        bosses = new ArrayList<TGNode>();
        dataLookup = new Hashtable<TGNode, HierarchyData>();
        levelLookup = new Hashtable<Integer, List<TGNode>>();
        // 10 and -40 are only starting bounds: topNode always gets level 0, so the first expanded
        // node replaces both, since 0 < 10 and 0 > -40.
        minLevel = 10;
        maxLevel = -40;
        shift = 0;
        prepLayout();

        controller.deselectAllNodes();
        // Everything is hidden first so that, after the loop, only nodes placed under some root
        // are shown again; unreached nodes stay hidden.
        controller.hideAllNodesAndEdges();

        List<TGNode> allVisibleNodes = new ArrayList<>();
        for(TGNode n:bosses)
        {
            // A root can already be processed when an earlier root's pass reached it through the
            // boss list of a shared subordinate; dataLookup and its processed flags are kept
            // across roots, so it is not laid out twice.
            if (dataLookup.get(n).processed == true)
                continue;
            topNode = n;
            calculateLayers();
            allVisibleNodes.addAll(runLayout());
            // Moves the next tree sideways by twice this tree's level span; topNode sits at 0, so
            // minLevel never exceeds maxLevel and the shift is zero or negative. Example: levels 0
            // to -3 lower shift by 6.
            shift += (float) (2 * (minLevel - maxLevel));
            // Bounds and level buckets are per tree, while dataLookup carries over to the next
            // root.
            minLevel = 10;
            maxLevel = -40;
            levelLookup = new Hashtable<Integer, List<TGNode>>();
        }
        controller.showTheseNodesWithEdges(allVisibleNodes);
        controller.runAutoZoom();
    }


    //Automatic, link direction is ignored and levels are built down from the given top node
    public void runWithoutDirection(List<Edge> workingEdges, List<TGNode> workingNodes, boolean reverse, TGNode topNode) {
        // Lays out a single tree, so shift stays 0; the given topNode must have at least one
        // working edge, or calculateLayers shows an error and nothing is hidden or moved.
        controller.stopLayout();

        this.workingEdges = workingEdges;
        this.workingNodes = workingNodes;
        bosses = new ArrayList<TGNode>();
        dataLookup = new Hashtable<TGNode, HierarchyData>();
        levelLookup = new Hashtable<Integer, List<TGNode>>();
        minLevel = 10;
        maxLevel = -40;
        shift = 0;

        this.reverse = reverse;
        fail = false;

        this.topNode = topNode;

        prepLayoutNoDirection();
        calculateLayers();

        if (!fail) {
            controller.deselectAllNodes();
            controller.hideAllNodesAndEdges();
            List<TGNode> visible = runLayout();
            controller.showTheseNodesWithEdges(visible);
            controller.runAutoZoom();
        }
    }

    /**
     * Same steps as runWithoutDirection, but node selection and visibility are left as they are
     * and only positions change.
     */
    public void runForPathFinder(List<Edge> workingEdges, List<TGNode> workingNodes, boolean reverse, TGNode topNode) {
        controller.stopLayout();

        this.workingEdges = workingEdges;
        this.workingNodes = workingNodes;
        bosses = new ArrayList<TGNode>();
        dataLookup = new Hashtable<TGNode, HierarchyData>();
        levelLookup = new Hashtable<Integer, List<TGNode>>();
        minLevel = 10;
        maxLevel = -40;
        shift = 0;

        this.reverse = reverse;
        fail = false;

        this.topNode = topNode;

        prepLayoutNoDirection();
        calculateLayers();

        if (!fail) {
            runLayout();
            controller.runAutoZoom();
        }
    }

    //For when run without direction
    private void prepLayoutNoDirection() {
        // done doubles as the breadth-first queue: index i walks through it while new neighbors
        // are appended, so each node is expanded once, in order of distance from topNode.
        List<TGNode> done = new ArrayList<TGNode>();
        done.add(topNode);

        for (int i = 0; i < done.size(); i++) {
            TGNode c = done.get(i);
            HierarchyData cData = getDataForNode(c);
            for (TGEdge edg : c.edges) {
                if (workingEdges.contains(edg.getEdge())) {
                    TGNode neighbor;
                    // Direction is ignored, so whichever end is not c is the neighbor; a self-loop
                    // yields c itself, which is already in done and is skipped.
                    if (edg.to == c)
                        neighbor = edg.from;
                    else
                        neighbor = edg.to;

                    // Only the first node to reach a neighbor becomes its boss, so every reached
                    // node except topNode has exactly one boss and the links form a tree; nodes
                    // not connected to topNode get no data entry.
                    if (!done.contains(neighbor)) {
                        cData.subordinates.add(neighbor);
                        HierarchyData l = getDataForNode(neighbor);
                        l.bosses.add(c);

                        done.add(neighbor);
                    }
                }
            }
        }
    }

    //For when run with direction
    private void prepLayout() {
        //Fill in data entries
        bosses.addAll(workingNodes);
        // Every working node starts as a root candidate and is dropped once it has an incoming
        // working edge or is an isolate.
        for (TGNode n : workingNodes) {
            HierarchyData d = new HierarchyData();
            d.node = n;
            for (TGEdge edg : n.edges) {
                // An edge from n adds a subordinate and any other working edge at n adds a boss;
                // addBoss and addsubordinate cancel opposite edges between the same two nodes, so
                // a mutual pair leaves neither link, though n still stops being a root.
                if (workingEdges.contains(edg.getEdge()))
                    if (edg.from.equals(n))
                        d.addsubordinate(edg.to);
                    else {
                        d.addBoss(edg.from);
                        if (bosses.contains(n))
                            bosses.remove(n);
                    }
            }

            if (n.isIsolate())
                if (bosses.contains(n))
                    bosses.remove(n);
            dataLookup.put(n, d);
        }

        // The first remaining root becomes topNode. If there are no roots, the first working node
        // is used as the only root; an empty node list would throw here.
        if (bosses.isEmpty())
            bosses.add(workingNodes.get(0));
        topNode = bosses.get(0);
    }

    /**
     * Creates the entry on first use; prepLayoutNoDirection depends on this because it starts from
     * an empty dataLookup.
     */
    private HierarchyData getDataForNode(TGNode n) {
        HierarchyData d = dataLookup.get(n);
        if (d == null) {
            d = new HierarchyData();
            d.node = n;
            dataLookup.put(n, d);
        }
        return d;
    }

    /**
     * True when each node can reach the other along subordinate links, so both lie on one directed
     * cycle; calculateLayers uses it so nodes on a cycle cannot keep pulling each other down and
     * requeueing.
     */
    private boolean onCycle(TGNode a, TGNode b) {
        return reaches(a, b) && reaches(b, a);
    }

    /**
     * Depth-first search over subordinate lists, with seen stopping revisits; returns as soon as
     * to is popped, so reaches(a, a) is true, and a node without a dataLookup entry is a dead end.
     */
    private boolean reaches(TGNode from, TGNode to) {
        Set<TGNode> seen = new HashSet<TGNode>();
        List<TGNode> stack = new ArrayList<TGNode>();
        stack.add(from);
        while (!stack.isEmpty()) {
            TGNode n = stack.remove(stack.size() - 1);
            if (n == to)
                return true;
            HierarchyData d = dataLookup.get(n);
            if (d != null && seen.add(n))
                stack.addAll(d.subordinates);
        }
        return false;
    }

    //Bosses and subordinates are sorting by Levels
    private void calculateLayers() {
        // Breadth-first pass from topNode at level 0: down neighbors go one level lower and up
        // neighbors one level higher, and a node whose level changes is requeued so the change
        // spreads. Example: edges A to B, A to C and B to C give A 0, B -1, and C first -1, then
        // -2 once B is expanded.
        Queue<TGNode> queue = new LinkedList<TGNode>();

        queue.add(topNode);
        // topNode must already have a dataLookup entry; both prep methods create one.
        dataLookup.get(topNode).level = 0;
        dataLookup.get(topNode).levelHasBeenSet = true;

        List<TGNode> subordinates = dataLookup.get(topNode).subordinates;

        // Holds every dequeued node once, however often it was queued, and is the only source for
        // levelLookup, so nodes never reached are not placed.
        Hashtable<TGNode, HierarchyData> done = new Hashtable<TGNode, HierarchyData>();

        // FAIL SAFE IF NO Subordinates  (looking downward)
        if (subordinates.size() == 0) {
            JOptionPane.showMessageDialog(controller.getFrame(), "Operations yield a single node.  " +
                    "Either network is symmetrical or the node is at the bottom of the hierarchy.  Try a different network or build direction.", "Wrong Input", JOptionPane.ERROR_MESSAGE);
            // Tells the calling run methods to skip hiding and placing nodes; the message has
            // already been shown.
            fail = true;
            return;
        }

        while (!queue.isEmpty()) {
            TGNode c = queue.remove();
            HierarchyData cData = dataLookup.get(c);
            done.put(c, cData);
            // A node queued more than once is expanded only while processed is false; a level
            // change resets the flag and requeues it.
            if (cData.processed)
                continue;

            // Bounds are read at expansion time, and a node whose level changes is expanded again,
            // so they cover the levels nodes held when expanded.
            minLevel = Math.min(minLevel, cData.level);
            maxLevel = Math.max(maxLevel, cData.level);

            List<TGNode> downList = cData.subordinates, upList = cData.bosses;
            // With reverse, bosses are placed below and subordinates above the current node.
            if (reverse)
                downList = cData.bosses;
            if (reverse)
                upList = cData.subordinates;

            for (TGNode k : downList) {
                HierarchyData neighborData = dataLookup.get(k);
                // A subordinate that already has a lower level, or is on a cycle with the current
                // node, keeps it. Otherwise it is pulled down to one below the current node and
                // requeued, so a node reached by a longer chain ends up at the deepest level found.
                if (neighborData.levelHasBeenSet && (neighborData.level < cData.level || onCycle(c, k)))
                    continue;

                neighborData.level = cData.level - 1;
                neighborData.levelHasBeenSet = true;
                neighborData.processed = false;
                queue.add(k);
            }
            // Mirror of the loop above: a boss already higher, or on a cycle with c, keeps its
            // level; otherwise it goes one above c.
            for (TGNode k : upList) {
                HierarchyData neighborData = dataLookup.get(k);
                if (neighborData.levelHasBeenSet && (neighborData.level > cData.level || onCycle(c, k)))
                    continue;

                neighborData.level = cData.level + 1;
                neighborData.levelHasBeenSet = true;
                neighborData.processed = false;
                queue.add(k);
            }
            cData.processed = true;
        }

        //Load up levelLookup
        for (Map.Entry<TGNode, HierarchyData> entry : done.entrySet()) {
            TGNode n = entry.getKey();
            HierarchyData d = entry.getValue();
            List<TGNode> s = levelLookup.get(d.level);
            if (s == null) {
                s = new ArrayList<TGNode>();
                levelLookup.put(d.level, s);
            }
            s.add(n);
        }
    }

    /**
     * Walks levels from maxLevel down to minLevel and puts each on one row, with y equal to
     * minLevel minus the level's offset from the top. Example: levels 2 to -1 give offsets 0 to -3
     * and y from -1 to 2. Returns the placed nodes after zooming and repainting.
     */
    private List<TGNode> runLayout() {
        //Run Layout
        List<TGNode> allVisibleNodes = new ArrayList<>();
        for (int i = maxLevel; i >= minLevel; i--) { //i is level number, from largest to smallest
            List<TGNode> toAdd = levelLookup.get(i);
            //Level offset from the highest level
            int topLevel = i;
            // maxLevel is never below 0 after calculateLayers, so in both branches the offset
            // equals i - maxLevel: 0 for the top row and negative below it.
            if (maxLevel>0)
                topLevel = i - maxLevel;

            // Single node on this level
            if (toAdd.size() == 1) {
                TGNode z = toAdd.get(0);
                z.setX(shift);
                z.setY(minLevel - topLevel);
                allVisibleNodes.add(z);
            } else {
                //Get the Needed Level Width, starting X Location, and iterations
                float levelWidth = getLevelWidth(topLevel, toAdd, layoutType);
                float startX = shift - (levelWidth / 2);
                float iterations = levelWidth / (toAdd.size() - 1);

                // With a negative shift and a negative width the step stays negative and startX is
                // shift plus half the width's size. Example: shift -6, offset -2, three nodes give
                // x -5, -6, -7.
                if (shift == 0)
                    iterations = Math.abs(iterations);

                // When shift is 0, a positive startX comes only from a negative width and is
                // mirrored to -startX, so the row starts left of 0.
                if (startX > 0)
                    startX = shift - startX;

                for (int j = 0; j < toAdd.size(); j++) {
                    TGNode z = toAdd.get(j);
                    z.setX(startX + (j * iterations));
                    z.setY(minLevel - topLevel);
                    allVisibleNodes.add(z);
                }
            }
        }

        controller.runAutoZoom();
        controller.repaint();
        return allVisibleNodes;
    }

    // UTILITY METHODS FOR EXTERNAL CLASSES ////////////////////////////

    public static MetaMatrix generateReducedForm(MetaMatrix metaMatrix, List<OrgNode> workingNodes, List<Edge> workingEdges) {
        // Copies the given nodes and edges into a new MetaMatrix with the same nodeset, node and
        // network ids, sums each group of networks sharing a source and target nodeset into one
        // graph, then merges each pair of opposite-direction networks between two nodesets by
        // transposing the backward one and summing.
        MetaMatrix m = new MetaMatrix(metaMatrix.getId());
        for (OrgNode n : workingNodes) {
            Nodeset nodeset = m.getOrCreateNodeset(n.getContainer().getId(), n.getContainer().getType());
            OrgNode node = nodeset.getOrCreateNode(n.getId(), n.getTitle());
        }
        // Each edge's network is created on first use between copied nodesets found by id; the
        // node loop created only the nodesets that hold a working node.
        for (Edge e : workingEdges) {
            Nodeset sourceNs = m.getNodeset(e.getContainer().getSourceNodeset().getId());
            Nodeset targetNs = m.getNodeset(e.getContainer().getTargetNodeset().getId());
            Graph temp = m.getOrCreateNetwork(e.getContainer().getId(), sourceNs, targetNs);
            temp.createEdge(e.getSourceId(), e.getTargetId(), e.getValue());
        }

        // Keyed by source and target ids, so all networks with the same nodeset pair land on one
        // entry holding their incident list.
        Map<String, List<Graph>> networks = new Hashtable<>();
        for ( Graph ms : m.getNetworks() ) {
            Nodeset source = ms.getSourceNodeset();
            Nodeset target = ms.getTargetNodeset();
            List incident = m.getIncidentGraphs(source, target);
            networks.put(source.getId() + ":" + target.getId(), incident);
        }
        // Each group, even a group of one network, is replaced by a summed union graph named after
        // its nodesets; if the union throws, the stack trace is printed and that group's originals
        // stay.
        for ( List<Graph> nw : networks.values() ) {
            String a = nw.get(0).getSourceNodeset().getId();
            String b = nw.get(0).getTargetNodeset().getId();
            String c = a + ":" + b + " Union Graph";
            try {
                GraphMeasures.unionGraphs(m, nw, EdgeValueRule.SUM, c);
                for ( Graph temp : nw ) {
                    m.removeGraph(temp);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Fixed order of node classes; j starts at i, so each class pair is examined once in this
        // order, including a class with itself, and nodesets of other classes are not merged.
        NodesetType[] types = new NodesetType[] {NodesetType.Agent, NodesetType.Organization, NodesetType.Knowledge,
                NodesetType.Resource, NodesetType.Belief, NodesetType.Event, NodesetType.Task, NodesetType.Location,
                NodesetType.Role, NodesetType.Action};

        for ( int i = 0; i < types.length; i++ ) {
            List a = m.getNodesetsByType(types[i].getName());
            for ( Object o : a ) {
                Nodeset nodeset = (Nodeset) o;
                for ( int j = i; j < types.length; j++ ) {
                    List b = m.getNodesetsByType(types[j].getName());
                    for ( Object k : b ) {
                        Nodeset otherNodeset = (Nodeset) k;
                        List<Graph> forward = m.getIncidentGraphs(nodeset, otherNodeset);
                        List<Graph> back = m.getIncidentGraphs(otherNodeset, nodeset );
                        Graph fRef = null;
                        Graph bRef = null;
                        if ( forward.size() > 0 ) {
                            fRef = forward.get(0);
                        }
                        if ( back.size() > 0 ) {
                            bRef = back.get(0);
                        }
                        // Needs a graph in each direction and two different graphs; only the first
                        // graph found in each direction is used.
                        if ( fRef == null || bRef == null || fRef == bRef ) {
                            continue;
                        }
                        try {
                            // Transposing the backward graph lines it up with the forward one, so
                            // the summed result holds one source-to-target value per node pair,
                            // counting links in either direction.
                            Graph newGraph = GraphMeasures.transposeGraph(m, bRef, bRef.getId() + " transpose");
                            String c = fRef.getId() + ":" + bRef.getId();
                            String nwName = c + " Reduced";
                            List<Graph> nw = Arrays.asList(new Graph[]{fRef, newGraph});
                            GraphMeasures.unionGraphs(m, nw, EdgeValueRule.SUM, nwName);
                            // Arrays.asList gives a fixed-size list, so it is copied before bRef
                            // is added; the forward graph, the transpose and the backward graph
                            // are then removed, leaving the Reduced graph.
                            nw = new ArrayList<>(nw);
                            nw.add(bRef);
                            for ( Graph temp : nw ) {
                                m.removeGraph(temp);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    }
                }
            }
        }

        return m;
    }

    /**
     * Per-node record of working-edge subordinates and bosses, the assigned level, and flags for
     * whether a level was set and whether calculateLayers has expanded the node at that level.
     */
    private static class HierarchyData {
        public TGNode node;
        public List<TGNode> subordinates = new ArrayList<TGNode>();
        public List<TGNode> bosses = new ArrayList<TGNode>();
        public boolean processed = false;
        public int level;
        public boolean levelHasBeenSet = false;

        @Override
        public String toString() {
            return node.getLabel() + " " + level;
        }

        /**
         * Cancels against an existing subordinate link to n instead of adding, so two opposite
         * edges leave neither link; otherwise n is appended even if already present.
         */
        public void addBoss(TGNode n) {
            if (subordinates.contains(n)) {
                subordinates.remove(n);
            } else
                bosses.add(n);
        }

        /**
         * Mirror of addBoss: an existing boss link to n is removed instead of adding n as a
         * subordinate.
         */
        public void addsubordinate(TGNode n) {
            if (bosses.contains(n))
                bosses.remove(n);
            else
                subordinates.add(n);
        }
    }

    /**
     * Checks every node and edge of the matrix.
     */
    public static boolean hasCycles(MetaMatrix mm) {
        Iterable<OrgNode> nodes = mm.getAllNodes();
        Iterable<Edge> edges = mm.getAllEdges();
        return hasCycles(mm, nodes, edges);
    }

    public static boolean hasCycles(MetaMatrix mm, Iterable<OrgNode> nodes, Iterable<Edge> edges) {
        // Works on a copy with the same nodeset, node and network ids, because the check deletes
        // edges as it runs.
        MetaMatrix copy = new MetaMatrix(mm.getId());
        for ( OrgNode o : nodes ) {
            Nodeset ns = copy.getOrCreateNodeset(o.getContainer().getId(), o.getContainer().getType());
            OrgNode n = ns.getOrCreateNode(o.getId(), o.getTitle());
        }
        for ( Edge e : edges ) {
            Nodeset s = copy.getNodeset(e.getContainer().getSourceNodeset().getId());
            Nodeset t = copy.getNodeset(e.getContainer().getTargetNodeset().getId());
            Graph g = copy.getOrCreateNetwork(e.getContainer().getId(), s, t);
            g.createEdge(e.getSourceId(), e.getTargetId(), e.getValue());
        }
        Iterable<OrgNode> allNodes = copy.getAllNodes();
        // Starts from nodes with no incoming edge, deletes their outgoing edges and adds any
        // target left with none; edges still present at the end lie on a cycle or are reachable
        // from one.
        List<OrgNode> zeroInNodes = new ArrayList<>();
        for ( OrgNode o : allNodes ) {
            List<Edge> incoming = copy.getIncomingEdges(o);
            if ( incoming.size() == 0 ) {
                zeroInNodes.add(o);
            }
        }
        // No starting node means every node has an incoming edge, which is reported as a cycle; an
        // empty node set also returns true here.
        if ( zeroInNodes.size() == 0 ) {
            return true;
        }
        Set<OrgNode> nodeSet = new HashSet<>();
        while (!zeroInNodes.isEmpty()) {
            OrgNode n = zeroInNodes.remove(0);
            nodeSet.add(n);
            List<Edge> outgoing = copy.getOutgoingEdges(n);
            for ( Edge e : outgoing ) {
                OrgNode newTarget = e.getTargetNode();
                //delete the edge from the copied graph.  We can edit the graph directly  as it's one we just created
                Graph graph = copy.getGraph(e.getGraph().getId());
                graph.removeEdge(e);
                List<Edge> newIncoming = copy.getIncomingEdges(newTarget);
                if ( newIncoming.size() == 0 ) {
                    zeroInNodes.add(newTarget);
                }
            }
        }
        // Example: A to B and B to A has no starting node, so true at once; A to B alone removes
        // A's edge, B reaches zero, no edges remain, so false.
        if ( copy.getEdgeCount() > 0 ) {
            return true;
        }
        return false;
    }

    // Static Methods
    public static void runLayoutByAttribute(VisualizerController visualizerController, MetaMatrix metaMatrix, String selectedItem) {
        // Uses a fresh instance with the variable width rule, so another layout's state is not
        // touched.
        HierarchyLayout layout = new HierarchyLayout(visualizerController);
        layout.runLayoutByAttribute(metaMatrix, selectedItem, LayoutType.variable);

    }

    /**
     * Places every node of metaMatrix on a row by the floor of an attribute, from the highest
     * value down to the lowest, with empty rows for values no node has. Row y is 1 + high - value;
     * for example high 5 and value 3 give y 3. Nodes are shown but nothing is hidden first and no
     * zoom runs.
     */
    public void runLayoutByAttribute(MetaMatrix metaMatrix, String attribute, LayoutType type) {
        //Parameter Value mapped to TGNode list
        controller.stopLayout();

        List<TGNode> visible = new ArrayList<TGNode>();

        HashMap<Integer, List<TGNode>> map = new HashMap<Integer, List<TGNode>>();
        int high = Integer.MIN_VALUE;
        int low = Integer.MAX_VALUE;

        //Get the mapping, along with max and min
        for (OrgNode n : metaMatrix.getAllNodes()) {
            // A node without the attribute is put on level 0. A decimal value is put on the level
            // of the whole number at or below it.
            String s = n.getPropertyValue(attribute);
            int i;
            if (s == null)
                i = 0;
            else
                i = (int) Math.floor(Double.parseDouble(s));

            TGNode node = controller.getTGNode(n);
            List<TGNode> list = map.get(i);
            if (list == null)
                list = new ArrayList<TGNode>();
            list.add(node);
            map.put(i, list);

            high = Math.max(high, i);
            low = Math.min(low, i);
        }

        //The Layout
        int levelsFilled = 1;

        // With no nodes, high stays below low and no row is placed.
        for (int i = high; i >= low; i--) {
            List<TGNode> toAdd = map.get(i);
            //Values that no node has give an empty level
            if (toAdd == null)
                toAdd = new ArrayList<TGNode>();

            // An empty row still uses up one y value, because levelsFilled grows after every value
            // step.
            float levelWidth = getLevelWidth(levelsFilled, toAdd, type);

            if (toAdd.size() != 0) {
                if (toAdd.size() == 1) { //One, can simplify
                    TGNode z = toAdd.get(0);
                    z.setX(0.0);
                    z.setY(levelsFilled);
                    visible.add(z);
                } else {

                    float startX = 0 - (levelWidth / 2);
                    float iterations = levelWidth / (toAdd.size() - 1);
                    if (iterations < 0)
                        iterations = 0 - iterations;
                    if (startX > 0)
                        startX = 0 - startX;

                    for (int j = 0; j < toAdd.size(); j++) {
                        TGNode z = toAdd.get(j);
                        z.setX((startX + (j * iterations)));
                        z.setY(levelsFilled);
                        visible.add(z);
                    }
                }
            }
            levelsFilled++;
        }

        controller.showTheseNodesWithEdges(visible);
        controller.repaint();
    }

    /**
     * Places each list as one row using the pyramid rule, with y 1, 2, 3 and so on in the map's
     * iteration order; the integer keys are not read, and an empty list still takes a row.
     */
    public static void runLayoutForBackwardsInfluence(HashMap<Integer, List<TGNode>> layers, VisualizerController controller) {
        controller.stopLayout();

        List<TGNode> visible = new ArrayList<TGNode>();

        int levelsFilled = 1;

        for (List<TGNode> toAdd : layers.values()) {
            float levelWidth = getLevelWidth(levelsFilled, toAdd, LayoutType.pyramid);

            if (toAdd.size() == 1) { //One, can simplify
                TGNode z = toAdd.get(0);
                z.setX(0.0);
                z.setY(levelsFilled);
                visible.add(z);
            } else {
                // Pyramid width equals the row number. Example: row 3 with four nodes gives width
                // 3, startX -1.5 and step 1, so x is -1.5, -0.5, 0.5, 1.5.
                float startX = 0 - (levelWidth / 2);
                float iterations = levelWidth / (toAdd.size() - 1);

                if (iterations < 0)
                    iterations = 0 - iterations;
                if (startX > 0)
                    startX = 0 - startX;

                for (int j = 0; j < toAdd.size(); j++) {
                    TGNode z = toAdd.get(j);
                    z.setX((startX + (j * iterations)));
                    z.setY(levelsFilled);
                    visible.add(z);
                }
            }
            levelsFilled++;
        }
        controller.showTheseNodesWithEdges(visible);
        controller.runAutoZoom();
        controller.repaint();
    }

    /**
     * Horizontal span of a row: for pyramid the level number itself, with 0 turned into 1, so it
     * is negative when runLayout passes a negative offset; for variable 0.4 per node, so five
     * nodes give 2; any other type gives 1.
     */
    public static float getLevelWidth(int level, List<TGNode> n, LayoutType type) {
        if (type == LayoutType.pyramid) {
            if (level == 0)
                return 1f;
            return level;
        } else if (type == LayoutType.variable)
            return n.size() * .4f;
        return 1f;
    }

    /**
     * Dialog offering automatic, ignore-direction and attribute runs, a pyramid or variable choice
     * read at each click, and a Close button; each run button first pushes the current layout and
     * visibility for undo.
     */
    private class HierarchyFrame extends CasosDialog {

        private VisualizerController controller;
        private HierarchyLayout layout;

        //Layout
        Box northBox = Box.createVerticalBox();
        Box southBox = Box.createHorizontalBox();

        public JButton closeButton;
        public JButton runButtonB;
        public JButton runButtonC;

        //Part A
        public JButton topToBottomAuto;
        public JButton bottomToTopAuto;
        private JRadioButton pyramidRadio;
        private JRadioButton variableRadio;

        //Part C
        public String text = "<html>The Hierarchy Layout places nodes in a pyramid like fashion.  The selected top node " +
                "is placed at the peak, with arrows running up or down, whichever was specified." +
                "<br><br>Only nodes and edges in the selected networks are used. " +
                "Symmetric/mostly symmetric networks should use the 'ignore direction' layout.";

        public String automatic = "<html>The Automatic mode automatically choses a top node for you";
        public String automaticNoDirection  = "<html>This layout ignores direction, and forces nodes down from the top node";
        public String attributeString  = "<html>Node levels are determined by a selected attribute.  Low values are placed on top, " +
                "and higher values are placed near the bottom";

        public JLabel bLabel = new JLabel(automatic);
        public JLabel cLabel = new JLabel(automaticNoDirection );
        public JLabel attributeLabel = new JLabel(attributeString);

        private JComboBox attributeSelector;

        public HierarchyFrame(VisualizerFrame owner, PreferencesModel pmodel, HierarchyLayout l) {
            super(owner, false, pmodel);
            layout = l;
            controller = owner.getController();
            initialize();
        }

        private void initialize() {

            northBox.setBorder(new EmptyBorder(7, 7, 7, 7));
            southBox.setBorder(new EmptyBorder(7, 7, 7, 7));

            this.setTitle("Hierarchy Layout");

            initializeA();
            initializeB();
        }

        private void initializeA() {
            setLayout(new BorderLayout());
            topToBottomAuto = new JButton("Auto Layout(Top to Bottom)");
            bottomToTopAuto = new JButton("Auto Layout(Bottom to Top)");
            bottomToTopAuto.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    VisualizerUndoMethods.pushLayout(controller, true);
                    VisualizerUndoMethods.pushVisibility(controller, false);
                    // With reverse, subordinates get higher levels than their bosses and runLayout
                    // gives the highest level the smallest y, so roots end up on the last row.
                    layout.reverse = true;
                    layout.layoutType = getSelectedLayoutType();
                    layout.automaticRun();
                }
            });
            topToBottomAuto.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    VisualizerUndoMethods.pushLayout(controller, true);
                    VisualizerUndoMethods.pushVisibility(controller, false);
                    layout.reverse = false;
                    layout.layoutType = getSelectedLayoutType();
                    layout.automaticRun();
                }
            });

            Box automaticBox = Box.createVerticalBox();
            automaticBox.add(WindowUtils.alignLeft(bLabel));
            automaticBox.add(Box.createVerticalStrut(15));
            automaticBox.add(topToBottomAuto);
            automaticBox.add(bottomToTopAuto);
            automaticBox.setBorder(new TitledBorder("Automatic"));

            Box ignoreDirectionBox = Box.createVerticalBox();
            ignoreDirectionBox.add(WindowUtils.alignLeft(cLabel));
            final SingleEntitySelectorComponent topPoint = new SingleEntitySelectorComponent();
            topPoint.populate(controller.getCurrentMetaMatrix());
            ignoreDirectionBox.add(Box.createVerticalStrut(15));
            runButtonB = new JButton("Run Layout");
            runButtonB.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    VisualizerUndoMethods.pushLayout(controller, true);
                    VisualizerUndoMethods.pushVisibility(controller, false);
                    // The chosen entity is mapped to its drawn node and the tree is built from it
                    // with reverse false.
                    OrgNode n = topPoint.getSelectedNode();
                    layout.layoutType = getSelectedLayoutType();
                    layout.runWithoutDirection(controller.getVisibleEdgeList(), controller.getVisibleDrawableNodeList(),
                            false, controller.getDrawableNode(n));
                }
            });
            ignoreDirectionBox.add(WindowUtils.alignLeft(topPoint));
            ignoreDirectionBox.add(Box.createVerticalStrut(2));
            ignoreDirectionBox.add(runButtonB);
            ignoreDirectionBox.setBorder(new TitledBorder("Automatic - Ignore Link Direction"));

            Box attributeBox = Box.createVerticalBox();
            // Only numeric and numeric-category attributes are offered, because
            // runLayoutByAttribute parses values as numbers. The set removes ids shared across
            // nodesets, and the list is sorted for display.
            Set<String> strings = new HashSet<String>();
            for (Nodeset ns : controller.getCurrentMetaMatrix().getNodesets()) {
                for (IPropertyIdentity p : ns.getPropertyIdentities()) {
                    IPropertyIdentity.Type type = p.getType();
                    if (type == IPropertyIdentity.Type.CATEGORY_NUMBER || type == IPropertyIdentity.Type.NUMBER) {
                        strings.add(p.getId());
                    }
                }
            }

            List<String> result = new ArrayList<String>(strings);
            Collections.sort(result);
            attributeSelector = new JComboBox(result.toArray());
            runButtonC = new JButton("Run Layout");
            runButtonC.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // With no numeric attributes the combo box is empty and the click does
                    // nothing.
                    if (attributeSelector.getSelectedItem() == null)
                        return;
                    VisualizerUndoMethods.pushLayout(controller, true);
                    VisualizerUndoMethods.pushVisibility(controller, false);
                    String s = attributeSelector.getSelectedItem().toString();
                    layout.runLayoutByAttribute(controller.getCurrentMetaMatrix(), s, getSelectedLayoutType());
                    // runLayoutByAttribute does not zoom, so the button zooms after it.
                    controller.runAutoZoom();
                }
            });
            attributeBox.add(WindowUtils.alignLeft(attributeLabel));
            attributeBox.add(Box.createVerticalStrut(15));
            attributeBox.add(WindowUtils.alignLeft(attributeSelector));
            attributeBox.add(Box.createVerticalStrut(7));
            attributeBox.add(runButtonC);
            attributeBox.setBorder(new TitledBorder("Automatic - by Attribute"));

            Box radioBox = Box.createVerticalBox();
            pyramidRadio = new JRadioButton("Pyramid Layout");
            variableRadio = new JRadioButton("Variable Layout");
            radioBox.add(pyramidRadio);
            radioBox.add(variableRadio);
            // Pyramid is the default, matching the layout's initial layoutType.
            pyramidRadio.setSelected(true);
            ButtonGroup group = new ButtonGroup();
            group.add(pyramidRadio);
            group.add(variableRadio);

            northBox.add(radioBox);
            northBox.add(Box.createVerticalStrut(20));
            northBox.add(automaticBox);
            northBox.add(ignoreDirectionBox);
            northBox.add(attributeBox);

            add(northBox, BorderLayout.NORTH);

        }

        /**
         * Falls back to pyramid if neither radio is selected.
         */
        private LayoutType getSelectedLayoutType() {
            if (pyramidRadio.isSelected())
                return LayoutType.pyramid;
            if (variableRadio.isSelected())
                return LayoutType.variable;
            return LayoutType.pyramid;
        }

        private void initializeB() {
            closeButton = new JButton("Close");
            closeButton.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Hides the dialog without disposing it.
                    HierarchyFrame.this.setVisible(false);
                }
            });
            southBox.add(Box.createHorizontalGlue());
            southBox.add(closeButton);
            add(southBox, BorderLayout.SOUTH);
        }

        @Override
        protected void setDefaultBounds() {
            // Fixed default position and size of the dialog.
            setBounds(120, 130, 300, 600);
        }
    }
}
