package edu.cmu.casos.visualizer.pluginrelated;

import edu.cmu.casos.visualizer.touchgraph.BarnesHutTree;
import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;

import gnu.trove.set.hash.THashSet;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Force-directed layout that spreads the node repulsion and edge relaxation
 * calculations over several worker threads ("bombs").
 */
public class ClusterLayout extends RunnableLayout {
	private boolean blargh = true;
	private double maxMotion = 0;
	private double lastMaxMotion = 0;
	private double damper = 0;
	private double motionRatio = 0;

	private boolean damping=true;

	private double max_motion_threshold = 1.0;

	/*
	 *
	 * Members associated with the worker threads.
	 *
	 */
	private List<ClusterBomb> bombs;
	private List<Thread> bombThreads;

	private boolean restarted = false;
	private int previousNodeCount = -1;
	private int doneCount = 0;

	private boolean allowDataLarge = false;
	
	private boolean useBarnesHut = false;
	private BarnesHutTree root;

	/**
	 * Runnable that relaxes the edge spring forces on its own thread.
	 */
	private class LinkLayoutBomb extends ClusterBomb {
		@Override
		public void run() {
			// Workers park in an effectively endless sleep; the layout thread wakes them with
			// interrupt() once per pass, and a kill or a cleared flag ends the loop on the next
			// wake-up.
			while (blargh && !shouldKill()) {
				if (!isDone())
					relaxEdges();

				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException exception) {
					// Intentional
				}
			}
		}

		@Override
		public String toString() {
			return "Cluster-Link Layout: " + id;
		}

		private void relaxEdges() {
			forAllEdges(
				new ForEachMovableEdge() {
					@Override
					public void forEachEdge(MovableEdge movableEdge) {

						// Spring pull grows with the square of the distance: the force is the
						// offset times rigidity times distance, divided by length*100. For an
						// offset of (30, 40) with rigidity 1 and length 50: distance 50, force
						// (30*50/5000, 40*50/5000) = (0.3, 0.4).
						double xDiff = movableEdge.getTo().getX() - movableEdge.getFrom().getX();
						double yDiff = movableEdge.getTo().getY() - movableEdge.getFrom().getY();
						double xyDiff = Math.sqrt((xDiff*xDiff)+(yDiff*yDiff));

						double rigid = movableEdge.getRigidity();

						double xf = xDiff*rigid;
						double yf = yDiff*rigid;

						xf /= movableEdge.getLength()*100;
						yf /= movableEdge.getLength()*100;

						// Equal and opposite deltas, so the "to" end moves toward "from" and the
						// "from" end moves toward "to".
						movableEdge.getTo().setDX(movableEdge.getTo().getDX() - (xf*xyDiff));
						movableEdge.getTo().setDY(movableEdge.getTo().getDY() - (yf*xyDiff));
						movableEdge.getFrom().setDX(movableEdge.getFrom().getDX() + (xf*xyDiff));
						movableEdge.getFrom().setDY(movableEdge.getFrom().getDY() + (yf*xyDiff));
					}
				}
			);

			// Mark this bomb finished and report to the layout thread.
			isClusterDone = true;

			// Must stay after the edge pass, because the layout thread moves nodes as soon as the
			// last bomb reports in.
			ClusterLayout.this.increaseDoneCount();
		}

		protected final void forAllEdges(ForEachMovableEdge fe) {
			VisibleLocality vl = touchgraphPanel.getVisibleLocality();
			if(vl == null)
				return;

			// Edges are copied without holding the set's lock, unlike the base-class forAllEdges,
			// so a concurrent change can throw during the copy and that pass's edge forces are
			// then skipped.
			Set edgeV = vl.getEdgeVector();

			if (edgeV == null)
				return;

			try {
				// Iterate over a copy; a concurrent modification is ignored since this runs again and again.
				Set iterable = new THashSet(edgeV);
				for (Object anIterable : iterable)
					fe.forEachEdge((MovableEdge) anIterable);
			} catch (ConcurrentModificationException ex) {
				// Keep going
			}
		}
	}

	@SuppressWarnings({"squid:S3776", "squid:S1168", "squid:S1172"})
	private class NodeLayoutBomb extends ClusterBomb {
		// to be used in order to say ensure that this bomb will only affect these nodes.
		private List<Integer> domain = null;

		public NodeLayoutBomb(List<Integer> domain) {
			super();
			this.domain = domain;
		}

		@Override
		public String toString() {
			return "Cluster-Node Layout: " + id;
		}

		@SuppressWarnings("squid:S2276")
		@Override
		public void run() {
			while (blargh && !shouldKill()) {
				if (!isDone()) {
					avoidLabels();
				}
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException ex) {
					// Intentional
				}
			}
		}

		/**
		 * {void}
		 * Applies the pairwise repulsion forces to the nodes of this bomb's domain.
		 */
		private void avoidLabels() {
			ForEachMovableNodePair o = new ForEachMovableNodePair() {
				@SuppressWarnings("StatementWithEmptyBody")
				@Override
				public void forEachNodePair(MovableNode movableNode, MovableNode movableNode1) {
					// Repulsion falls off as 1/distance: the offset divided by the squared
					// distance. Pairs at 500 or more apart, so squared distance at least 250000,
					// get no force.
					double xf = 0, yf = 0, xyDiff;

					if (movableNode == null || movableNode1 == null) {
						System.out.println();
					}

					double xDiff = movableNode.getX() - movableNode1.getX();
					double yDiff = movableNode.getY() - movableNode1.getY();

					xyDiff = (xDiff*xDiff) + (yDiff*yDiff);

					int thresh = 500;
					// Coincident nodes would otherwise divide by zero; the random push is always
					// positive on both axes.
					if (xyDiff==0) {
						// nodes at the same place: push them apart randomly
						xf=Math.random();
						yf=Math.random();
					} else if (xyDiff < thresh * thresh) {
						xf = xDiff/xyDiff;
						yf = yDiff/xyDiff;
					}

					// Integer division: repulsion values whose product is under 50 yield zero
					// force.
					int repulsion = (movableNode.getRepulsion() * movableNode1.getRepulsion()) / 50;

					movableNode.setDX(movableNode.getDX() + xf * repulsion * rigidity);
					movableNode.setDY(movableNode.getDY() + yf * repulsion * rigidity);
					movableNode1.setDX(movableNode1.getDX() - xf * repulsion * rigidity);
					movableNode1.setDY(movableNode1.getDY() - yf * repulsion * rigidity);

				}
			};

			if (this.domain == null)
				forAllNodePairs(o);
			else
				forAllNodePairsInMyDomain(o);

			// Must follow the pair loop so the done count matches completed work.
			isClusterDone = true;
			ClusterLayout.this.increaseDoneCount();
		}

		protected final void forAllNodePairsInMyDomain(ForEachMovableNodePair fe) {
			int innerCalls = 0;

			// Each index pairs with every higher index in the full node list, not only the domain,
			// so every pair across all bombs is computed once.
			for(int index : this.domain){
				try{

					MovableNode mn1 = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(index);
					// Size is read again on every step; a shrinking list throws
					// IndexOutOfBoundsException and only this index is skipped.
					for (int j = index + 1; j < touchgraphPanel.getVisibleLocality().getNodeVector().size(); j++) {
						innerCalls++;
						MovableNode mn2 = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(j);
						if (mn1 != null && mn2 != null) {
							fe.forEachNodePair(mn1, mn2);
						}
					}
				}catch(IndexOutOfBoundsException ex){
					// The node list shrank while the layout was running; skip this index.
				}

			}
		}
	}

	private class HugeNodeLayoutBomb extends ClusterBomb {
		// to be used in order to say ensure that this bomb will only affect these nodes.
		private List<Integer> domain = null;

		public HugeNodeLayoutBomb(List<Integer> domain){
			super();
			this.domain = domain;
		}

		@Override
		public String toString() {
			return "Cluster-Node(BH) Layout: " + id;
		}

		@Override
		public void run() {
			while (blargh && !shouldKill()) {
				if (!isDone()) {
					avoidLabels();
				}
				try {
					Thread.sleep(Long.MAX_VALUE);
				} catch (InterruptedException ex) {
					// Intentional
				}
			}
		}

		private void avoidLabels() {
			ForEachMovableNode fe = new ForEachMovableNode() {
				@Override
				public void forEachNode(MovableNode mn) {
					// Reads the shared tree, which runLayout rebuilds before every wake-up.
					root.calculateForceFor(mn);
				}
			};

			if(this.domain == null)
				forAllNodes(fe);
			else
				forAllNodesInMyDomain(fe);

			isClusterDone = true;
			increaseDoneCount();
		}


		protected final void forAllNodesInMyDomain(ForEachMovableNode fe){
			for(int index : this.domain){
				// Indices past the current list size are skipped, so a shrunken list is tolerated.
				if (index < touchgraphPanel.getVisibleLocality().getNodeVector().size()) {
					MovableNode mnFrom = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(index);
					fe.forEachNode(mnFrom);
				}
			}
		}
	}

	private static class MockEntry{
		public int operationCount;
		public List<Integer> nodes;

		@Override
		public String toString() {
			return nodes.size() + " nodes and " + operationCount + " operations";
		}
	}

	/**
	 * {synchronized void}
	 * Safely increases the number of completed bombs, and wakes the layout thread
	 * once every bomb has finished.
	 */
	private synchronized void increaseDoneCount(){
		// Synchronized because every worker calls this concurrently. The last arrival interrupts
		// the layout thread sleeping in runLayout.
		doneCount++;

		// Compares against every thread, including the link bomb, so all bombs must report once
		// per pass.
		if(doneCount == bombThreads.size() && relaxingLayout != null){
			relaxingLayout.interrupt();
		}
	}


	/**
	 * {void}
	 * This spawns a new set of threads that can run parallel layout calculations for the current graph.
	 * It is only called when we have a state change to recalculate the graphs.
	 *
	 * @param nodeCount The number of nodes we are going to layout.
	 * @param linkCount The number of links we must process.
	 */
	private void recreateThreads(int nodeCount, int linkCount){
		// The core count comes from the runtime, not from the generateLayout argument.
		int rawCores = Runtime.getRuntime().availableProcessors();

		if(this.bombs != null){
			// We need to pre-emptively wrap up these threads.
			for(ClusterBomb bomb : this.bombs){
				// Kill is set before the interrupt so that woken threads exit instead of repeating
				// a pass.
				bomb.kill();
			}
		}

		if(this.bombThreads != null){
			// Wake the old threads so they can exit.
			for(Thread t : this.bombThreads){
				t.interrupt();
			}
		}

		this.bombs = new ArrayList<>();

		Point split = this.getCoreDistribution(nodeCount, linkCount, rawCores);

		// Create the ClusterBombs for processing the nodes and the links.
		this.distributeNodes(split.x, nodeCount);
		// There is always exactly one edge bomb, whatever the y part of the core split is.
		this.bombs.add(new LinkLayoutBomb());

		// Run each bomb on its own thread.
		this.bombThreads = new ArrayList<>();

		for(ClusterBomb bomb : this.bombs){
			Thread newThread = new Thread(bomb, bomb.toString());
			this.bombThreads.add(newThread);
			newThread.start();
		}
	}

	/**
	 * {void}
	 * Distributes the node indices over the given number of node bombs so that
	 * each bomb gets a similar amount of pairwise work.
	 *
	 * @param nodeCores The number of processors available to calculate node-node values.
	 * @param nodeCount The number of nodes to distribute.
	 */
	private void distributeNodes(int nodeCores, int nodeCount){
		Map<Integer, MockEntry> dummy = new HashMap<>();

		// check if over 1000 nodes are being used.  If so, then we should use the BH tree split.
		if(nodeCount > 1000 && allowDataLarge){
			// attempt BH tree splitting
			this.useBarnesHut = true;
		}else
			this.useBarnesHut = false;

		// create n-mock entries
		for(int index = 0; index < nodeCores; index++){
			ArrayList<Integer> toAdd = new ArrayList<>();
			MockEntry toAssign = new MockEntry();
			toAssign.nodes = toAdd;
			toAssign.operationCount = 0;

			dummy.put(index, toAssign);
		}

		// Node i has nodeCount-1-i pairs with higher indices, so the work for each index counts
		// down. Each index goes greedily to the least-loaded bomb, and that bomb's load becomes
		// its old load plus the work for this index.
		long totalNodes = nodeCount -1;
		for(int index = 0; index < nodeCount; index++){
			int minIndex = Integer.MAX_VALUE;
			MockEntry desired = null;

			for(Map.Entry<Integer, MockEntry> entry : dummy.entrySet()){
				// With nodeCores of 0 no bomb exists, desired stays null and nodes cannot be
				// placed.
				if(entry.getValue().operationCount < minIndex){
					desired = entry.getValue();
					minIndex = entry.getValue().operationCount;
				}
			}

			desired.nodes.add(index);
			desired.operationCount = (int) totalNodes + minIndex;
			totalNodes--;
		}

		int counter = 1;
		// HashMap order is used for the ids; the ids are only labels.
		for(MockEntry entry : dummy.values()){
			if(this.useBarnesHut){
				HugeNodeLayoutBomb newBomb = new HugeNodeLayoutBomb(entry.nodes);
				newBomb.setID("" + counter++);
				this.bombs.add(newBomb);
			}else{
				NodeLayoutBomb newBomb = new NodeLayoutBomb(entry.nodes);
				newBomb.setID("" + counter++);
				this.bombs.add(newBomb);
			}
		}
	}

	@SuppressWarnings({"squid:S2142", "squid:S3776"})
	public void runLayout() {
		// Determine the number of nodes to use when doing all of the next calculations.
		int currentNodeCount = this.getVisibleNodeCount();
		int currentLinkCount = this.getVisibleLinkCount();

		// Threads and domains are rebuilt only when the node count changes or after start(),
		// because the domains hold fixed indices.
		if(this.previousNodeCount != currentNodeCount || restarted){
			this.previousNodeCount = currentNodeCount;
			this.restarted = false;

			// We now have a set of parallel bombs that will perform the layout calculations for us!
			this.recreateThreads(currentNodeCount, currentLinkCount);
		}

		// Ten force-and-move passes run before control returns to the base-class loop.
		for (int index = 0; index < 10; index++) {
			// Rebuild the Barnes-Hut tree from the current node positions.
			if(this.useBarnesHut){
				// Define the root
				Rectangle rectangle = new Rectangle();
				// The root square has its corner at -2^30 with a side of Integer.MAX_VALUE, about
				// 2^31, so it spans roughly ±2^30 on each axis.
				rectangle.x = -(int)Math.pow(2, 30);
				rectangle.y = -(int)Math.pow(2, 30);
				rectangle.width = Integer.MAX_VALUE;
				rectangle.height = Integer.MAX_VALUE;
				root = new BarnesHutTree(rectangle.x, rectangle.y, rectangle.width, rectangle.height);

				ClusterLayout.this.forAllNodes(new ForEachMovableNode(){
					@Override
					public void forEachNode(MovableNode mn) {
						root.insert(mn);
					}
				});
			}

			// Log that all threads are running, so we know when this operation will finish.
			this.doneCount = 0;

			// Tell all of them that they are NOT done, AND THEN RESUME WORK!
			for(ClusterBomb bomb : this.bombs)
				bomb.setNotDone();

			// Wake the worker threads.
			for(Thread toSignal : this.bombThreads){
				toSignal.interrupt();
			}

			// Wait until the last bomb interrupts this thread.
			try{
				// The last worker's interrupt ends this sleep. An interrupt from another source
				// also ends it and can move nodes early.
				Thread.sleep(Long.MAX_VALUE);
			}catch(InterruptedException ex){
				// intended
			}

			// The layout was stopped; the workers are gone, so end the passes here.
			if (!this.blargh)
				return;

			// Apply the accumulated motion.
			this.moveNodes();
		}
	}

	@Override
	public boolean isLayoutSettled(){
		// Settled needs damping on, a damper of at most 0.1, and the last pass's peak speed below
		// the threshold.
		return this.damper<=0.1 && damping && this.maxMotion < max_motion_threshold;
	}

	@Override
	public String getLayoutName() {
		return "Multi-Threaded Layout";
	}

	@Override
	public void setIsDataLarge(boolean isLarge) {
		this.allowDataLarge = isLarge;
	}

	@Override
	public void startDamper(){
		damping = true;
	}

	@Override
	public void stopDamper(){
		damping = false;
		damper = 1;
	}

	@Override
	public void resetDamper(){
		damping = true;
		damper = 1;
	}

	@Override
	public void stop(){
		Thread layoutThread = relaxingLayout;
		super.stop();
		// Cleared before the workers are woken, so their loops end.
		this.blargh = false;

		// Cleanup threads when we are done...
		if(this.bombs != null){
			// We need to pre-emptively wrap up these threads.
			for(ClusterBomb bomb : this.bombs){
				bomb.kill();
			}
		}

		if(this.bombThreads != null){
			// We need to pre-emptively wrap up these threads.
			for(Thread t : this.bombThreads){
				t.interrupt();
			}
		}

		// Wake the layout thread so it does not keep waiting on workers that have exited.
		if (layoutThread != null)
			layoutThread.interrupt();
	}

	@Override
	public void start() {
		// ensure that our hover nodes are cleared
		touchgraphPanel.clearTickNodes();

		// run
		this.blargh = true;
		// Forces runLayout to rebuild the workers, since stop() killed the old ones.
		this.restarted = true;
		relaxingLayout = new Thread(this, getLayoutName());
		relaxingLayout.start();

		if (touchgraphPanel.toolbarControl == null)
			return;
		touchgraphPanel.toolbarControl.toggleRunLayoutButton(true);
	}

	private void moveNodes() {
		this.lastMaxMotion = this.maxMotion;
		final double maxMotion[] = new double[1];
		maxMotion[0] = 0;

		this.forAllNodes(
			new ForEachMovableNode() {
				@Override
				public void forEachNode(MovableNode movableNode) {
					double movableNodeDX = movableNode.getDX();
					double movableNodeDY = movableNode.getDY();

					// The damper scales the velocity; half of the damped value is stored back, so
					// the velocity decays geometrically.
					movableNodeDX *= damper;  //decaying velocity
					movableNodeDY *= damper;

					movableNode.setDX(movableNodeDX/2);  //leaving 1/2 velocity as friction
					movableNode.setDY(movableNodeDY/2);
					double v  = Math.sqrt((movableNodeDX*movableNodeDX)+(movableNodeDY*movableNodeDY));
					// Pinned and dragged nodes keep their velocity but do not move; each step is
					// clamped to ±30 per axis.
					if (!movableNode.isPinned() && movableNode!=dragNode) {
						// limit the step size
						movableNodeDX = Math.max(-30,Math.min(30.0,movableNodeDX));
						movableNodeDY = Math.max(-30,Math.min(30.0,movableNodeDY));
						movableNode.setX(movableNode.getX() + movableNodeDX);
						movableNode.setY(movableNode.getY() + movableNodeDY);
					}
					// The peak uses the unclamped damped speed, including pinned nodes.
					maxMotion[0] = Math.max(v,maxMotion[0]);
				}
			}
		);

		this.maxMotion = maxMotion[0];
		if (this.maxMotion > 0) {
			// Positive when motion is shrinking. For example, 10 then 8 gives 10/8-1 = 0.25, which
			// blocks damper decay in damp().
			this.motionRatio = this.lastMaxMotion/this.maxMotion - 1;
		} else {
			this.motionRatio = 0;
		}

		damp();
	}

	private void damp() {
		// The damper decays only while motion is not shrinking by more than 0.1%. It steps faster
		// when the peak speed is very low or still high, and it never goes below zero through
		// these steps.
		if (this.damping && this.motionRatio<=0.001){
			if ((this.maxMotion < 0.2 || (this.maxMotion > 1.0 && damper < 1.0)) && damper>0.025) {
				damper -= 0.025;
			} else if (this.maxMotion < 0.4 && damper>0.003) {
				damper -= 0.003;
			} else if (damper>0.0001) {
				damper -= 0.0001;
			}
		}
		// Below the threshold, damping freezes all motion at once.
		if (this.maxMotion < max_motion_threshold && this.damping) {
			damper = 0;
		}


	}

	/**
	 * Basic shared thread for layouts
	 */
	private abstract class ClusterBomb implements Runnable{
		public boolean isClusterDone = true;
		private boolean shouldKill = false;
		public String id;

		/**
		 * Assign an identity to this bomb
		 * @param id The identity of bomb for debugging purposes
		 */
		public void setID(String id){
			this.id = id;
		}

		/**
		 * {void}
		 * Signals that this ClusterBomb has work that needs to be done.
		 */
		public void setNotDone(){
			// Plain field written on the layout thread and read by workers; the interrupt that
			// follows is what wakes them.
			this.isClusterDone = false;
		}

		/**
		 * {synchronized boolean}
		 * Asks if this bomb is scheduled for termination
		 */
		public synchronized boolean shouldKill(){
			return this.shouldKill;
		}

		/**
		 * {void}
		 * Schedules this bomb object for termination.
		 */
		public void kill(){
			// Plain write paired with a synchronized read.
			this.shouldKill = true;
		}

		/**
		 * {boolean}
		 * Returns true if this bomb has done its job.
		 */
		public boolean isDone(){
			return this.isClusterDone;
		}
	}
}
