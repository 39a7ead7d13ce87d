package edu.cmu.casos.visualizer.pluginrelated;

import gnu.trove.set.hash.THashSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Layout that splits the node repulsion work among several threads, one per core,
 * plus one thread for relaxing the links.
 */
public class ThreadedLayout extends RunnableLayout {
  private boolean blargh = true;
  private double maxMotion = 0;
  private double lastMaxMotion = 0;
  private double damper = 0;
  private double motionRatio = 0;
  private boolean damping = true;
  private double max_motion_threshold = 1;

  private List<ClusterBomb> bombs;
  private List<Thread> bombThreads;
  private boolean restarted = false;
  private int previousNodeCount = -1;
  private int doneCount = 0;

  private synchronized void increaseDoneCount() {
    doneCount++;
  }
  private synchronized int getDoneCount() {
    return doneCount;
  }

  private static class MockEntry {
    public int operationCount;
    public List<Integer> nodes;

    @Override
    public String toString() {
      return nodes.size() + " nodes and " + operationCount + " operations";
    }
  }

  private void recreateThreads(int nodeCount, int linkCount) {
    int cores = Runtime.getRuntime().availableProcessors();
    bombs = new ArrayList<ClusterBomb>();
    cores = getCoreDistribution(nodeCount, linkCount, cores).x;

    distributeNodes(cores, nodeCount);
    bombs.add(new LinkLayoutBomb());
  }

  /**
   * Verv busy-workish way to distributre nodes to cores
   * @param cores Number of cores
   * @param nodeCount Number of nodes
   */
  private void distributeNodes(int cores, int nodeCount) {
    // One entry per worker, keyed 0..cores-1; each collects node indices and a running estimate of
    // the pair operations it will perform.
    Map<Integer, MockEntry> coresToEntries = new HashMap<Integer, MockEntry>();
    for(int i = 0; i < cores; i++) {
      List<Integer> theNodes = new ArrayList<Integer>();
      MockEntry e = new MockEntry();
      e.nodes = theNodes;
      e.operationCount = 0;
      coresToEntries.put(i, e);
    }

    // Node i is paired with every later node, so it costs nodeCount-1-i operations. Example with 4
    // nodes: costs 3, 2, 1, 0.
    long operations = nodeCount - 1;
    // Greedy balancing: each node, costliest first, goes to the entry with the fewest operations
    // so far. Example with 4 nodes on 2 cores: entry A gets nodes 0 and 3 (3 ops), entry B gets
    // nodes 1 and 2 (3 ops).
    for(int i = 0; i < nodeCount; i++) {
      MockEntry entry = null;
      int currentOps = Integer.MAX_VALUE;
      for(Map.Entry<Integer, MockEntry> e : coresToEntries.entrySet()) {
        if(e.getValue().operationCount < currentOps) {
          entry = e.getValue();
          currentOps = e.getValue().operationCount;
        }
      }
      entry.nodes.add(i);
      // With nodeCount below zero this would not run; with zero nodes every entry stays empty and
      // still produces a bomb.
      entry.operationCount = currentOps + (int) operations;
      operations--;
    }

    // IDs start at 1; the link bomb added afterwards keeps a null id.
    int index = 1;
    for(MockEntry e : coresToEntries.values()) {
      NodeLayoutBomb b = new NodeLayoutBomb(e.nodes);
      b.setID("" + index);
      bombs.add(b);
      index++;
    }
  }

  /**
   * The main loop for the graph layout.
   */
  public void runLayout() {
    int vCount = getVisibleNodeCount();
    int eCount = getVisibleLinkCount();
    // The partition depends on node indices, so it is rebuilt whenever the visible node count
    // changes or after start().
    if(previousNodeCount != vCount || restarted) {
      previousNodeCount = vCount;
      restarted = false;
      recreateThreads(vCount, eCount);
    }

    long time = new java.util.Date().getTime();
    // Each call performs ten force/move rounds, each with a fresh set of threads.
    for (int iteration = 0; iteration < 10; iteration++) {
      // Reset under the same lock that increaseDoneCount uses, so counts from this round start at
      // zero.
      synchronized (this) {
        doneCount = 0;
      }
      bombThreads = new ArrayList<Thread>();
      for(ClusterBomb bomb : bombs) {
        Thread t = new Thread(bomb, bomb.toString());
        t.start();
        bombThreads.add(t);
      }

      // Busy-waits until every bomb, node workers plus the link worker, has finished its force
      // pass. Nodes must not move while forces are still being summed.
      while(getDoneCount() < bombs.size()) {
        // We wait.
      }

      moveNodes();

      if(bombs != null) {
        for(ClusterBomb bomb : bombs) {
          // Killing ends each bomb's sleep loop so its thread can exit before the next round
          // creates new threads.
          bomb.kill();
        }
      }

      for(Thread t : bombThreads)
        t.interrupt();

      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
    long t2 = new java.util.Date().getTime();
    System.out.println(t2 - time);
  }

  /**
   * Returns true if the layout is completed. In this class,
   * this value only has meaning if startDamper() has also
   * been called.
   *
   * @return true if the layout has stabalized
   */
  public boolean isLayoutSettled() {
    return (damper <= 0.1 && damping && maxMotion < max_motion_threshold);
  }

  /**
   * Returns the name of this layout for identification purposes
   *
   * @return the name of the layout - <code>"Multi-Threaded Layout"</code>
   */
  public String getLayoutName() {
    return "Multi-Threaded Layout";
  }

  // Ignored, unused
  public void setIsDataLarge(boolean isLarge) {
  }

  /**
   * Turn on the layouts damping technique, which attempts to quickly
   * stabalize the graph.
   */
  public void startDamper() {
    damping = true;
  }

  /**
   * Turn off the layout damping technique so that the graph never
   * stops moving. Turning off the damping will result in the damper
   * being set to 1 and isLayoutSettled returning false.
   */
  public void stopDamper() {
    damping = false;
    damper = 1;
  }

  /**
   * turn on the damper and set it back to 1 so that the
   * layout begins moving again.
   */
  public void resetDamper() {
    damping = true;
    damper = 1;
  }

  /**
   * Stop the main layout loop.
   */
  public void stop() {
    super.stop();
    blargh = false;
    if(bombs != null)
      for(ClusterBomb bomb : bombs)
        bomb.kill();
  }

  public void start() {
    blargh = true;
    restarted = true;
    relaxingLayout = new Thread(this, getLayoutName());
    relaxingLayout.start();
    if (touchgraphPanel.toolbarControl == null)
      return;

    touchgraphPanel.toolbarControl.toggleRunLayoutButton(true);
  }

  /**
   * Method to move nodes. Looks through the visible locality's list of
   * nodes and moves them according to their forces.
   */
  private void moveNodes() {
    lastMaxMotion = maxMotion;
    final double[] maxMotionA = new double[1];
    maxMotionA[0] = 0;

    forAllNodes(new ForEachMovableNode() {
      public void forEachNode(MovableNode myNode) {
        double dx = myNode.getDX();
        double dy = myNode.getDY();

        // Forces are scaled by the damper, and half of the scaled velocity carries over to the
        // next round as momentum.
        double effectiveDX = dx * damper;
        double effectiveDY = dy * damper;

        myNode.setDX(effectiveDX / 2);
        myNode.setDY(effectiveDY / 2);

        double v = Math.sqrt(effectiveDX * effectiveDX + effectiveDY * effectiveDY);
        if (!myNode.isPinned() && (myNode != dragNode)) {
          // Per-round displacement is clamped to plus or minus 30 in each axis. Pinned and dragged
          // nodes keep their position but still count toward maxMotion.
          myNode.setX(myNode.getX() + Math.max(-30, Math.min(30, effectiveDX)));
          myNode.setY(myNode.getY() + Math.max(-30, Math.min(30, effectiveDY)));
        }

        maxMotionA[0] = Math.max(v, maxMotionA[0]);
      }
    });

    maxMotion = maxMotionA[0];
    if (maxMotion > 0.0) {
      // Positive when motion is shrinking. Example: last 2.0, now 1.0 gives 1.0.
      motionRatio = lastMaxMotion / maxMotion - 1;
    } else {
      motionRatio = 0;
    }

    damp();
  }

  /**
   * method used to dampen the layout so that it stops moving at some time.
   */
  private void damp() {
    // The damper only decreases while motion is not shrinking by more than 0.1%. Larger steps are
    // taken when motion is tiny, or large with the damper already below 1.
    if (damping && motionRatio <= 0.001) {
      if ((maxMotion < 0.2 || maxMotion > 1 && damper < 1) && damper > 0.025) {
        damper -= 0.025;
      } else {
        if (maxMotion < 0.4 && damper > 0.003) {
          damper -= 0.003;
        } else {
          if (damper > 0.0001) {
            damper -= 0.0001;
          }
        }
      }
    }

    // Once motion falls below the threshold, damping freezes the layout completely, which
    // isLayoutSettled then reports.
    if (maxMotion < max_motion_threshold && damping) {
      damper = 0;
    }
  }

  /**
   * A single layout task that is broken off among some cores which makes the program multithreaded.
   */
  private abstract class ClusterBomb implements Runnable {
    public boolean isClusterDone = true;
    public boolean shouldKill = false;
    public String id;

    public ClusterBomb() { 
    }

    public void setID(String id) { this.id = id; }
    public void setNotDone() { isClusterDone = false; }
    public void kill() {
      shouldKill = true;
    }
    public boolean isDone() { return isClusterDone; }
    /**
     * Returns the done flag, the same as isDone.
     */
    public boolean isBlargh() { return isClusterDone; }
  }

  private class NodeLayoutBomb extends ClusterBomb {
    private List<Integer> domain = null;

    public NodeLayoutBomb(List<Integer> intersection) {
      super();
      domain = intersection;
    }

    public String toString() {
      return "Cluster-Node Layout: " + id;
    }

    public void run() {
      try {
        avoidLabels();
        while (!shouldKill) {
          Thread.sleep(5);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    private void avoidLabels() {
      ForEachMovableNodePair pairForce = new ForEachMovableNodePair() {
        public void forEachNodePair(MovableNode n1, MovableNode n2) {
          double forcex = 0;
          double forcey = 0;

          double dx = n1.getX() - n2.getX();
          double dy = n1.getY() - n2.getY();
          double distance2 = dx * dx + dy * dy;
          int maxForceRange = 500;
          // Coincident nodes get a random push, otherwise the division below would be by zero.
          if (distance2 == 0) {
            forcex = Math.random();
            forcey = Math.random();
          } else {
            // Only pairs within 500 units repel, with force falling off as 1/distance.
            if (distance2 < maxForceRange * maxForceRange) {
              forcex = dx / (distance2);
              forcey = dy / (distance2);
            }
          }

          // Integer division: repulsion products below 50 give zero force.
          int repulsion = (n1.getRepulsion() * n2.getRepulsion()) / 50;

          // n1 and n2 receive equal and opposite forces. Different threads may update the same
          // node here without a lock.
          n1.setDX((n1.getDX() + (forcex * repulsion * rigidity)));
          n1.setDY((n1.getDY() + (forcey * repulsion * rigidity)));

          n2.setDX((n2.getDX() - (forcex * repulsion * rigidity)));
          n2.setDY((n2.getDY() - (forcey * repulsion * rigidity)));
        }
      };

      try {
        if(domain == null) {
          forAllNodePairs(pairForce);
        }
        else {
          forAllNodePairsInMyDomain(pairForce);
        }
      } finally {
        isClusterDone = true;
        increaseDoneCount();
      }
    }

    /**
     * Pairs each node of this cluster's domain with every later visible node.
     * Not thread safe.
     *
     * @param action the action to perform on each pair of visible nodes
     */
    protected final void forAllNodePairsInMyDomain(ForEachMovableNodePair action) {
      int iterationCount = 0;
      for(int outer : domain) {
        MovableNode fromNode = touchgraphPanel.getVisibleLocality().getNodeVector().get(outer);
        // Same pairing as forAllNodePairs, but only for this domain's outer nodes, so the union
        // over all domains covers each pair exactly once.
        for(int i = outer + 1; i < touchgraphPanel.getVisibleLocality().getNodeVector().size(); i++) {
          iterationCount++;
          action.forEachNodePair(fromNode, touchgraphPanel.getVisibleLocality().getNodeVector().get(i));
        }
      }
    }

  }

  private class LinkLayoutBomb extends ClusterBomb {
    private LinkLayoutBomb() {
       super();
    }

    public void run() {
      try {
        relaxEdges();
        while(!shouldKill) {
          Thread.sleep(5);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    public String toString() {
      return "Cluster-Link Layout: " + id;
    }

    private void relaxEdges() {
      forAllEdges(new ForEachMovableEdge() {
        public void forEachEdge(MovableEdge myEdge) {
          double vx = (myEdge.getTo().getX() - myEdge.getFrom().getX());
          double vy = (myEdge.getTo().getY() - myEdge.getFrom().getY());
          // Edge pull grows with the square of the current length, scaled by edge rigidity and
          // divided by 100 times the rest length. A zero length gives infinite or NaN deltas.
          double len = Math.sqrt(vx * vx + vy * vy);
          double effectiveRigidity = myEdge.getRigidity();
          vx = (vx * effectiveRigidity);
          vy = (vy * effectiveRigidity);
          double force;

          force = (myEdge.getLength()) * 100;
          vx /= force;
          vy /= force;

          myEdge.getTo().setDX((myEdge.getTo().getDX() - vx * len));
          myEdge.getTo().setDY((myEdge.getTo().getDY() - vy * len));

          myEdge.getFrom().setDX((myEdge.getFrom().getDX() + vx * len));
          myEdge.getFrom().setDY((myEdge.getFrom().getDY() + vy * len));
        }
      });
      isClusterDone = true;
      increaseDoneCount();
    }

   protected final void forAllEdges(ForEachMovableEdge action) {
       // Copies the edges into a set so duplicates are relaxed once; unlike the superclass
       // version, this holds no lock.
       Set<MovableEdge> edges = new THashSet<MovableEdge>(touchgraphPanel.getVisibleLocality().getEdgeVector());
       for(MovableEdge myEdge : edges)
         action.forEachEdge(myEdge);
    }
  }
}
