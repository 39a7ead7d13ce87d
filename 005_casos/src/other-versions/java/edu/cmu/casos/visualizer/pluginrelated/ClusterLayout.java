/*
 * Computes a force-directed graph layout in passes spread over worker threads. In each pass,
 * runLayout wakes every worker by clearing its done flag and interrupting its sleep. Node workers
 * add repulsion to the DX/DY of their own slice of node indices, either pairwise or through a
 * Barnes-Hut tree built first for large sets, and one link worker adds spring pulls along every
 * visible edge. Each worker bumps a synchronized counter as it finishes, and the last one
 * interrupts relaxingLayout, which then applies damped, clamped moves and lowers the damper. The
 * worker set is rebuilt after start() or whenever the visible node count changes.
 */
package edu.cmu.casos.visualizer.pluginrelated;

import edu.cmu.casos.visualizer.touchgraph.BarnesHutTree;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class ClusterLayout extends RunnableLayout {

    /**
     * Shared run flag read by runLayout and by every worker loop; it is volatile so that a false
     * written by stop() is seen by the sleeping threads once they are interrupted.
     */
    private volatile boolean blargh = true;
    private double maxMotion = 0;
    private double lastMaxMotion = 0;
    /**
     * Multiplier applied to each node's accumulated DX/DY in moveNodes; damp() lowers it in small
     * steps, and resetDamper or stopDamper put it back to 1.
     */
    private double damper = 0;
    private double motionRatio = 0;
    private boolean damping = true;
    /**
     * When the largest per-pass motion falls below this value, damp() zeroes the damper while
     * damping is on.
     */
    private double max_motion_threshold = 1;
    private List<ClusterBomb> bombs;
    private List<Thread> bombThreads;
    private boolean didRunComputeIntensive = false;
    /**
     * -1 cannot equal a real count, so the first runLayout always rebuilds the workers.
     */
    private int previousNodeCount = -1;
    /**
     * Counts the workers finished in the current pass; runLayout resets it before waking them, and
     * it is compared with bombThreads.size().
     */
    private int doneCount = 0;
    private boolean allowDataLarge = false;
    private boolean useBarnesHut = false; //  To be determined by the number of nodes.
    private BarnesHutTree root;


    /**
     * Synchronized because workers finish on their own threads; when the count reaches the number
     * of worker threads, every worker has done its pass and the sleeping layout thread is woken.
     */
    private synchronized void increaseDoneCount() {
        doneCount++;

        if (doneCount == bombThreads.size() && relaxingLayout != null) {
            relaxingLayout.interrupt();
        }
    }

    /**
     * Planning record for one node worker: the node indices it will own and the pair comparisons
     * they cost.
     */
    private static class MockEntry {

        public int operationCount;
        public List<Integer> nodes;

        @Override
        public String toString() {
            return nodes.size() + " nodes and " + operationCount + " operations";
        }
    }

    /**
     * Old workers are flagged to stop and interrupted so their threads leave the loop.
     */
    private void recreateThreads(int nodeCount, int linkCount) {
        int numberOfCores = java.lang.Runtime.getRuntime().availableProcessors();

        // kill() alone leaves a sleeping worker asleep, so each old thread is also interrupted to
        // make its loop recheck shouldKill and exit.
        if (bombs != null) {
            // Kill the old bombs
            for (ClusterBomb aBomb : bombs) {
                aBomb.kill();
            }
            if (bombThreads != null) {
                for (Thread aBombThread : bombThreads) {
                    aBombThread.interrupt();
                }
            }
        }

        bombs = new ArrayList<>();

        // The x component of the core distribution is taken as the number of node workers; the
        // link work always gets one extra worker, added after them.
        int numNodeBombs = getCoreDistribution(nodeCount, linkCount, numberOfCores).x;

        distributeNodes(numNodeBombs, nodeCount);

        // Added after the node workers and its id is never set, so its thread is named
        // "Cluster-Link Layout: null".
        bombs.add(new LinkLayoutBomb());

        bombThreads = new ArrayList<>();

        // Threads are named by the worker's toString, for example "Cluster-Node Layout: 2".
        for (ClusterBomb aBomb : bombs) {
            Thread aBombThread = new Thread(aBomb, aBomb.toString());
            bombThreads.add(aBombThread);
            aBombThread.start();
        }
    }

    /**
     * Greedy balancing of pair work; it needs numBombs of at least 1 whenever nodeCount is
     * positive, since otherwise no entry is found to take a node.
     */
    private void distributeNodes(int numBombs, int nodeCount) {
        Map<Integer, MockEntry> mockEntries = new HashMap<>();

        //  Use the Barnes-Hut tree for huge node sets.
        if (nodeCount > 1000 && allowDataLarge) {
            useBarnesHut = true;
        } else {
            useBarnesHut = false;
        }

        // One empty planning entry per worker, keyed 0 to numBombs-1.
        for (int i = 0; i < numBombs; i++) {
            List<Integer> nodeDomain = new ArrayList<>();
            MockEntry entry = new MockEntry();
            entry.nodes = nodeDomain;

            entry.operationCount = 0;

            mockEntries.put(i, entry);
        }

        // Node i is paired with every later node, so it costs (nodeCount - 1 - i) operations;
        // each node goes to the bomb with the fewest operations so far.
        long operations = nodeCount - 1;
        // Example with 5 nodes and entries A and B: node 0 costs 4 and goes to A (4), node 1 goes
        // to B (3), node 2 goes to B (5), node 3 goes to A (5), and node 4 ties and goes to
        // whichever entry the map yields first, ending at 5 and 5.
        for (int i = 0; i < nodeCount; i++) {
            MockEntry bestEntry = null;
            int bestEntryOperations = Integer.MAX_VALUE;

            for (Map.Entry<Integer, MockEntry> entry : mockEntries.entrySet()) {
                // Strict less-than means a tie keeps the first entry met in map iteration order.
                if (entry.getValue().operationCount < bestEntryOperations) {
                    bestEntry = entry.getValue();
                    bestEntryOperations = entry.getValue().operationCount;
                }
            }

            bestEntry.nodes.add(i);
            bestEntry.operationCount = bestEntryOperations + (int) operations;
            operations--;
        }

        // Worker ids start at 1 and follow map value order.
        int count = 1;
        for (MockEntry entry : mockEntries.values()) {
            // Every node worker in this build gets the same kind, chosen once above from the node
            // count and the large-data flag.
            if (useBarnesHut) {
                HugeNodeLayoutBomb bomb = new HugeNodeLayoutBomb(entry.nodes);
                bomb.setID("" + count);
                bombs.add(bomb);
            } else {
                NodeLayoutBomb bomb = new NodeLayoutBomb(entry.nodes);
                bomb.setID("" + count);
                bombs.add(bomb);
            }
            count++;
        }
    }

    @Override
    public void runLayout() {
        int nodeCount = getVisibleNodeCount();
        int linkCount = getVisibleLinkCount();

        // start() sets didRunComputeIntensive, so a restart always gets fresh workers even when
        // the node count is unchanged.
        if (previousNodeCount != nodeCount || didRunComputeIntensive) {
            previousNodeCount = nodeCount;
            didRunComputeIntensive = false;
            // Kill and recreate threads with new partitions
            recreateThreads(nodeCount, linkCount);
        }

        // Runs up to 10 passes per call, cut short as soon as stop() clears blargh.
        for (int i = 0; i < 10 && blargh; i++) {

            // If we're using the Barnes-Hut algorithm to manage nodes, we need to ensure some things are immutable
            // during the computation cycle of the layout algorithm. So, we are constructing the tree before we start
            // the pipeline.
            if (useBarnesHut) {

                Rectangle whole = new Rectangle();
                // The bounds run from Integer.MIN_VALUE / 2 (-1073741824) to 1073741823 on both
                // axes, a square about 2^31 wide around the origin.
                whole.x = Integer.MIN_VALUE / 2;
                whole.y = Integer.MIN_VALUE / 2;
                whole.width = Integer.MAX_VALUE;
                whole.height = Integer.MAX_VALUE;

                // Rebuilt each pass so that HugeNodeLayoutBomb workers read forces from positions
                // as they stood before this pass; it must be complete before the workers below are
                // woken.
                root = new BarnesHutTree((float) whole.x, (float) whole.y, (float) whole.width, (float) whole.height);

                //  insert all the nodes into the Barnes-Hut tree.
                forAllNodes(new ForEachMovableNode() {
                    @Override
                    public void forEachNode(MovableNode n) {
                        root.insert(n);
                    }
                });
            }

            // Reset before any worker is woken, so no finish from this pass can be wiped out by
            // the reset.
            doneCount = 0;

            // The done flags must be cleared before the interrupts; a worker woken while still
            // done skips its work and sleeps again, and the counter then never reaches the worker
            // count.
            for (ClusterBomb aBomb : bombs) {
                aBomb.setNotDone();
            }

            // An interrupt that reaches a worker before it enters sleep is not lost, because
            // Thread.sleep throws at once when the interrupt flag is already set.
            for (Thread aBombThread : bombThreads) {
                aBombThread.interrupt();
            }

            // Wait until the last bomb finishes and interrupts this thread
            try {
                // Sleeps until increaseDoneCount interrupts relaxingLayout; by the same flag rule,
                // a last worker that finishes before this call still ends the wait.
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
            }

            // Time to snapshot the new positions into the swing ui
            moveNodes();
        }
    }

    @Override
    public boolean isLayoutSettled() {
        // Settled needs all three conditions: damper at or below 0.1, damping on, and largest
        // motion under max_motion_threshold.
        return damper <= 0.1 && damping && maxMotion < max_motion_threshold;
    }

    @Override
    public String getLayoutName() {
        return "Multi-Threaded Layout";
    }

    @Override
    public void setIsDataLarge(boolean isDataLarge) {
        allowDataLarge = isDataLarge;
    }

    @Override
    public void startDamper() {
        damping = true;
    }

    @Override
    public void stopDamper() {
        // With damping off and damper at 1, moves are applied undamped and damp() leaves the
        // damper alone.
        damping = false;
        damper = 1;
    }

    @Override
    public void resetDamper() {
        damping = true;
        damper = 1;
    }

    @Override
    public void stop() {
        // Stop Layout and it's threads
        blargh = false;

        super.stop();

        if (bombs != null) {
            for (ClusterBomb aBomb : bombs) {
                aBomb.kill();
            }
        }

        if (bombThreads != null) {
            for (Thread aBombThread : bombThreads) {
                aBombThread.interrupt();
            }
        }
    }

    @Override
    public void start() {
        blargh = true;
        didRunComputeIntensive = true;
        // Runs this layout on its own thread; increaseDoneCount interrupts this thread to end the
        // wait in runLayout.
        relaxingLayout = new Thread(this, getLayoutName());
        relaxingLayout.start();

        // Handling button state
        if (touchgraphPanel.toolbarControl == null) return;
        touchgraphPanel.toolbarControl.toggleRunLayoutButton(true);
    }

    private void moveNodes() {
        // Keeps the previous pass's peak so the ratio below can tell whether motion grew.
        lastMaxMotion = maxMotion;

        // A one-element array lets the anonymous visitor update a value that the enclosing method
        // reads afterwards.
        final double[] mutableMaxMotion = new double[1];
        mutableMaxMotion[0] = 0;

        forAllNodes(new ForEachMovableNode() {
            @Override
            public void forEachNode(MovableNode n) {
                double dx = n.getDX();
                double dy = n.getDY();
                double dxWithDamp = dx * damper;
                double dyWithDamp = dy * damper;

                // Half of the damped push is carried into the next pass as momentum, and workers
                // then add new forces on top of it.
                n.setDX(dxWithDamp / 2.0);
                n.setDY(dyWithDamp / 2.0);

                // Example: DX 100, DY 0 and damper 0.5 give a damped push of 50; 25 is carried
                // into DX, x moves by only 30 because of the ±30 clamp, and 50 is reported as this
                // node's motion.
                double magomtot = Math.sqrt((dxWithDamp * dxWithDamp) + (dyWithDamp * dyWithDamp));

                // Pinned nodes and the node being dragged keep their place but still count toward
                // the peak motion.
                if (!n.isPinned() && (n != dragNode)) {
                    n.setX(n.getX() + Math.max(-30.0, Math.min(30.0, dxWithDamp)));
                    n.setY(n.getY() + Math.max(-30.0, Math.min(30.0, dyWithDamp)));
                }

                mutableMaxMotion[0] = Math.max(magomtot, mutableMaxMotion[0]);
            }
        });

        maxMotion = mutableMaxMotion[0];
        if (maxMotion > 0) {
            // Example: a peak of 2 last pass and 4 now gives -0.5 (motion rising), while 4 then 2
            // gives 1 (motion falling).
            motionRatio = (lastMaxMotion / maxMotion - 1);
        } else {
            motionRatio = 0;
        }

        damp();
    }

    private void damp() {
        if (damping) {
            // The damper is lowered only when motion did not fall by more than 0.1% from the
            // previous pass.
            if (motionRatio <= 0.001) {
                // && binds tighter than ||, so the large step applies when motion is under 0.2, or
                // over 1.0 with the damper below 1, and only while the damper exceeds 0.025.
                if ((maxMotion < .2 || maxMotion > 1.0 && damper < 1.0) && damper > 0.025) {
                    damper -= 0.025;
                } else {
                    // Each step is taken only while the damper exceeds that step, so these steps
                    // never drive the damper below zero.
                    if (maxMotion < .4 && damper > 0.003) {
                        damper -= 0.003;
                    } else if (damper > 0.0001) {
                        damper -= 0.0001;
                    }
                }
            }
        }

        // Once peak motion is under the threshold, damping snaps the damper to 0, which stops all
        // later moves until resetDamper or stopDamper restores it.
        if (maxMotion < max_motion_threshold) {
            if (damping) {
                damper = 0.0;
            }
        }
    }

    private class LinkLayoutBomb extends ClusterBomb {

        @Override
        public void run() {
            // Each interrupt makes the loop recheck blargh and shouldKill, then run a pass only if
            // runLayout has cleared the done flag.
            while (blargh && !shouldKill) {
                if (!isDone()) {
                    relaxEdges();
                }

                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public String toString() {
            return "Cluster-Link Layout: " + id;
        }

        private void relaxEdges() {
            forAllEdges(new ForEachMovableEdge() {
                @Override
                public void forEachEdge(MovableEdge e) {
                    double fromx = e.getFrom().getX();
                    double fromy = e.getFrom().getY();
                    double tox = e.getTo().getX();
                    double toy = e.getTo().getY();
                    
                    double dx = (tox - fromx);
                    double dy = (toy - fromy);

                    // Force grows with the square of the edge's span: the offset is scaled by
                    // rigidity over length*100 and then multiplied by the distance again.
                    double factor = Math.sqrt(dx * dx + dy * dy);

                    double k = e.getRigidity();
                    double dampx = dx * k;
                    double dampy = dy * k;

                    dx = dampx / (e.getLength() * 100);
                    dy = dampy / (e.getLength() * 100);

                    // Example: from (0,0) to (30,40) with rigidity 1 and length 50 gives distance
                    // 50 and scaled dx 30/5000 = 0.006, so 0.3 is taken from the to-node's DX and
                    // added to the from-node's, pulling the ends together.
                    e.getTo().setDX(e.getTo().getDX() - dx * factor);
                    e.getTo().setDY(e.getTo().getDY() - dy * factor);
                    e.getFrom().setDX(e.getFrom().getDX() + dx * factor);
                    e.getFrom().setDY(e.getFrom().getDY() + dy * factor);
                }
            });
            // Marked done before counting, so when the layout thread wakes, no worker's flag still
            // reads not done.
            isClusterDone = true;
            increaseDoneCount();
        }

        protected final void forAllEdges(ForEachMovableEdge fen) {
            //NOTE: Nasty little ConcurrentModificationException. Not sure if this is the best way to handle it.
            HashSet<?> vectorClone = new HashSet<>(touchgraphPanel.getVisibleLocality().getEdgeVector());

            // Iterates over the copy, so edges added or removed elsewhere during the pass do not
            // disturb the loop.
            for (Object edge : vectorClone) {
                fen.forEachEdge((MovableEdge) edge);
            }
        }
    }

    /**
     * Node worker for normal sizes: applies pairwise repulsion to the pairs owned by its index
     * slice.
     */
    private class NodeLayoutBomb extends ClusterBomb {

        private List<Integer> domain = null;

        public NodeLayoutBomb(List<Integer> nodeDomain) {
            domain = nodeDomain;
        }

        @Override
        public String toString() {
            return "Cluster-Node Layout: " + id;
        }

        @Override
        public void run() {
            while (blargh && !shouldKill) {
                if (!isDone()) {
                    avoidLabels();
                }

                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                }
            }
        }

        private void avoidLabels() {
            ForEachMovableNodePair fenp = new ForEachMovableNodePair() {
                @Override
                public void forEachNodePair(MovableNode n1, MovableNode n2) {
                    double dx = 0.0;
                    double dy = 0.0;
                    if(n1 == null || n2 == null){
                        System.out.println("");
                    }
                    double delx = n1.getX() - n2.getX();
                    double dely = n1.getY() - n2.getY();
                    double distance2 = delx * delx + dely * dely;

                    int effectiveRadius = 500; //  this should be the wrapping size.

                    if (distance2 == 0) {
                        // Special case: nodes on top of each other get a random push
                        dx = Math.random();
                        dy = Math.random();
                    } else if (distance2 < effectiveRadius * effectiveRadius) {
                        dx = delx / distance2;
                        dy = dely / distance2;
                    }

                    // Integer division: repulsions of 10 and 10 give 100/50 = 2, while 5 and 5
                    // give 25/50 = 0 and no push at all.
                    int magnitude = (n1.getRepulsion() * n2.getRepulsion()) / 50;
                    // The two nodes get equal and opposite pushes, also scaled by rigidity.
                    n1.setDX(n1.getDX() + dx * magnitude * rigidity);
                    n1.setDY(n1.getDY() + dy * magnitude * rigidity);
                    n2.setDX(n2.getDX() - dx * magnitude * rigidity);
                    n2.setDY(n2.getDY() - dy * magnitude * rigidity);
                }
            };

            if (domain == null) {
                forAllNodePairs(fenp);
            } else {
                forAllNodePairsInMyDomain(fenp);
            }
            isClusterDone = true;
            increaseDoneCount();
        }

        //A more efficient algorithm to do this.
        protected final void forAllNodePairsInMyDomain(ForEachMovableNodePair fenp) {
            int count = 0;
            // Each owned index i is paired with every later index in the whole visible node
            // vector, matching the cost used in distributeNodes; since the slices are disjoint and
            // cover every index, each unordered pair is handled once across all workers.
            for (int i : domain) {
                MovableNode node1 = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(i);
                for (int j = i + 1; j < touchgraphPanel.getVisibleLocality().getNodeVector().size(); j++) {
                    count++;
                    MovableNode node2 = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(j);
                    // Null entries in the node vector are skipped.
                    if (node1 != null && node2 != null) {
                        fenp.forEachNodePair(node1, node2);
                    }
                }
            }
        }
    }

    /**
     * Node worker for large sets: each owned node takes its force from the Barnes-Hut tree instead
     * of visiting every pair.
     */
    private class HugeNodeLayoutBomb extends ClusterBomb {

        private List<Integer> domain = null;

        public HugeNodeLayoutBomb(List<Integer> nodeDomain) {
            domain = nodeDomain;
        }

        @Override
        public String toString() {
            return "Cluster-Node(BH) Layout: " + id;
        }

        @Override
        public void run() {
            while (blargh && !shouldKill) {
                if (!isDone()) {
                    avoidLabels();
                }

                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                }
            }
        }

        private void avoidLabels() {
            ForEachMovableNode fenp = new ForEachMovableNode() {
                @Override
                public void forEachNode(MovableNode n) {
                    // root is the tree that runLayout rebuilt before waking this worker for the
                    // pass.
                    root.calculateForceFor(n);
                }
            };

            if (domain == null) {
                forAllNodes(fenp);
            } else {
                forAllNodesInMyDomain(fenp);
            }
            isClusterDone = true;
            increaseDoneCount();
        }

        //A more efficient algorithm to do this.
        protected final void forAllNodesInMyDomain(ForEachMovableNode visitor) {
            int count = 0;
            for (int i : domain) {
                MovableNode node = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(i);
                visitor.forEachNode(node);
            }
        }
    }

    /**
     * The done flag starts true, so a newly started worker goes straight to sleep and does nothing
     * until runLayout clears the flag and interrupts it.
     */
    private abstract class ClusterBomb implements Runnable {

        public boolean isClusterDone = true;
        /**
         * Set by kill(); a loop exits on its next interrupt once this is true.
         */
        public boolean shouldKill = false;
        public String id;

        public ClusterBomb() {
        }

        public void setID(String anId) {
            this.id = anId;
        }

        public void setNotDone() {
            isClusterDone = false;
        }

        public void kill() {
            shouldKill = true;
        }

        public boolean isDone() {
            return isClusterDone;
        }
    }
}
