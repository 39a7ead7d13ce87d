package edu.cmu.casos.visualizer.pluginrelated;

import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.VisualizerController;
import edu.cmu.casos.visualizer.touchgraph.TGLayout;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import gnu.trove.set.hash.THashSet;

import java.awt.Point;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

/**
 * This forms the foundation for a generalized Layout class for the Touchgraph panel.
 *
 * Subtypes of the RunnableLayout must implement these abstract methods, which will
 * provide a complete functioning RunnableLayout for Touchgraph.
 *
 *
 */
public abstract class RunnableLayout implements Runnable {

	protected Thread relaxingLayout = null;
	protected MovableNode dragNode;
	protected double rigidity = 1;
	protected TouchgraphCanvas touchgraphPanel;
	protected double newRigidity = 1;

	/**
	 * Simple getter to understand if the layout is in a position to be stable.
	 * @return TRUE if it can stop.
	 */
	public abstract boolean isLayoutSettled();
	
	/**
	 * Allows us to know about the size of the data beforehand...for layouts that need to operate
	 * in vastly different modes based on the amount of data.
	 * 
	 * @param isLarge TRUE if the layout may switch to its large-data mode.
	 */
	public abstract void setIsDataLarge(boolean isLarge);

	/**
	 * Enables damping of a layout.
	 */
	public void startDamper(){
		// No-op by default
	}

	/**
	 * Stops damping as soon as it is called.
	 */
	public void stopDamper(){
		// No-op by default
	}

	/**
	 * Enables damping...but sets the damper back to its original position.  The difference between
	 * this and startDamper, is that startDamper does NOT reset the damper unless otherwise.
	 */
	public void resetDamper(){
		// No-op by default
	}

	/**
	 * Used to choose which node is being dragged at this moment.
	 * @param movableNode The node being dragged.
	 */
	public final void setDragNode(MovableNode movableNode) {
		dragNode = movableNode;
	}

	/**
	 * Change how repulsive/attractive the underlying layout algorithm acts.
	 * @param rigidity Number to denote how rigid to make the underlying layout.
	 */
	public final void setRigidity(double rigidity){
		this.newRigidity = rigidity;
	}

	/**
	 * Runnable implementation of the instance's layout engine.
	 *
	 * Runs the layout repeatedly while this thread is the current layout thread.
	 */
	@Override
	@SuppressWarnings({"squid:S2276", "squid:S2142"})
	public void run() {
		trace.out("starting layout thread");

		Thread thisThread = Thread.currentThread();
		thisThread.setPriority(Thread.MIN_PRIORITY); // Be nice!
		// The loop runs only while this thread is still the current layout thread, so replacing or
		// clearing relaxingLayout ends the loop.
		while (relaxingLayout == thisThread) {
			if (!this.touchgraphPanel.inMotion) {
				// Canvas state is changed on the Swing event thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						touchgraphPanel.setInMotion(true);
					}
				});
			}
			try {
				boolean calm = true;

				// The actual layout
                this.runLayout();

				// A new rigidity is taken between passes, so one pass never mixes two values.
				if (this.rigidity!=this.newRigidity)
					this.rigidity = this.newRigidity;
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						touchgraphPanel.repaintAfterMove();
					}
				});

				Thread.sleep(10);

				// Polls every 100 ms while settled; the loop stays here until the layout moves
				// again or this thread is no longer the layout thread.
				while (this.isLayoutSettled() && relaxingLayout == thisThread){
					if (calm){
						calm = false;
					}

					if(touchgraphPanel.inMotion == true){
						SwingUtilities.invokeLater(new Runnable() {
							@Override
							public void run() {
								touchgraphPanel.setInMotion(false);
							}
						});
					}

					// Once relaxingLayout is null, the loop exits on its next check.
					if(this.relaxingLayout != null)
						Thread.sleep(100);
				}
            }catch(InterruptedException ex){
                // Interrupted: leave the layout loop.
                break;
			} catch (NullPointerException ex) {
				// A NullPointerException from a single pass is logged and the loop continues.
				ex.printStackTrace();
			} catch (ConcurrentModificationException ex){
				// Transient; keep running.
            }
        }
	}

	/**
	 * Begin operating on this layout thread.  This also will set the toolbar data for the panel when relevant.
	 */
	public void start(){
		this.touchgraphPanel.clearTickNodes();
		this.relaxingLayout = new Thread(this,getLayoutName());
		this.relaxingLayout.start();

		if (touchgraphPanel.toolbarControl == null)
			return;
		touchgraphPanel.toolbarControl.toggleRunLayoutButton(true);
	}

	/**
	 * Cleanly shuts down a layout if it was started.
	 */
	public void stop(){
		if(this.relaxingLayout != null){
			if(this.relaxingLayout.isAlive()){
				this.touchgraphPanel.clearTickNodes();
			}
		}

		if (this.touchgraphPanel.inMotion)
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					touchgraphPanel.setInMotion(false);
				}
			});

		if(this.relaxingLayout != null){
			// Interrupting the layout thread ends its sleep with an InterruptedException, which
			// ends run(); the loop also exits because relaxingLayout is set to null.
			this.relaxingLayout.interrupt();
		}
		this.relaxingLayout = null;

		if (touchgraphPanel.toolbarControl == null)
			return;
		touchgraphPanel.toolbarControl.toggleStopLayoutButton(true);
	}

	/**
	 *
	 * @return {String} The name of the algorithm performed by this layout engine.
	 */
	public abstract String getLayoutName();

	/**
	 * THIS IS WHERE THE ACTUAL LAYOUT LOGIC GOES INSIDE.
	 *
	 * Implementations can use the node, node-pair and edge iteration helpers of this class
	 * to apply their logic.
	 */
	public abstract void runLayout();

	@Override
	public String toString(){
		return this.getLayoutName();
	}

	/**
	 * Assign a canvas to read data from
	 * @param panel The canvas to lay out.
	 */
	public final void setTouchGraphCanvas(TouchgraphCanvas panel){
		this.touchgraphPanel = panel;
	}

	/* Method for Node-Node Calculations */
	@SuppressWarnings({"squid:S2276", "squid:S3776"})
	protected final void forAllNodePairs(ForEachMovableNodePair fe) {
		// Locks the live node list for the whole O(n²) pass, so list mutators that synchronize on
		// it will block.
		synchronized(touchgraphPanel.getVisibleLocality().getNodeVector()){
			// The hooks fire once for each outer node, around its pairs with the higher-indexed
			// nodes.
			for (int index = 0; index < touchgraphPanel.getVisibleLocality().getNodeVector().size(); index++) {
				MovableNode movableNode = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(index);
				fe.beforeInnerLoop(movableNode);

				for (int j = index + 1; j < touchgraphPanel.getVisibleLocality().getNodeVector().size(); j++) {
					MovableNode movableNode2 = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(j);
					fe.forEachNodePair(movableNode, movableNode2);
				}
				fe.afterInnerLoop(movableNode);
			}
		}
	}

	// Method to forward getVisibleNodeCount to TouchGraphPanel
	protected final int getVisibleNodeCount() {
		return touchgraphPanel.getVisibleNodeCount();
	}

	// Method to forward getVisibleEdgeCount to TouchGraphPanel
	protected final int getVisibleLinkCount(){
		return touchgraphPanel.getVisibleEdgeCount();
	}

	protected final void forAllNodes(ForEachMovableNode fe) {
		synchronized(this.touchgraphPanel.getVisibleLocality().getNodeVector()){
			for (int index = 0; index < touchgraphPanel.getVisibleLocality().getNodeVector().size(); index++) {
				MovableNode movableNode = (MovableNode) touchgraphPanel.getVisibleLocality().getNodeVector().get(index);
				fe.forEachNode(movableNode);
			}
		}
	}

	protected final void forAllEdges(ForEachMovableEdge fe) {
		synchronized(touchgraphPanel.getVisibleLocality().getEdgeVector()){
			// Iterate over a copy of the edge set.
			Set iterable = new THashSet(touchgraphPanel.getVisibleLocality().getEdgeVector());
    		for (Object anIterable : iterable)
                fe.forEachEdge((MovableEdge) anIterable);
		}
	}

	protected final List<MovableNode> getVisibleNodes(){
		List<MovableNode> toRet =  new ArrayList<>();
		// Returns a new list, so callers can sort or edit it without touching the canvas.
		toRet.addAll(this.touchgraphPanel.getVisibleLocality().getNodeVector());
		return toRet;
	}

	/**
	 * Returns a single-threaded layout instance.
	 * @param controller The visualizer controller (unused).
	 * @param panel The canvas to lay out.
	 * @return The new layout.
	 */
	private static RunnableLayout generateSingleLayout(VisualizerController controller, TouchgraphCanvas panel){
		TGLayout toRet = new TGLayout();
		toRet.setTouchGraphCanvas(panel);
		panel.setTGLayout(toRet);
		toRet.setRigidity(1.0);
		return toRet;
	}

	/**
	 * Splits the cores between node-node calculations and edge calculations,
	 * in proportion to the number of node pairs versus the number of links.
	 *
	 * @return x = cores for node-node calculations, y = remaining cores.
	 */
	protected Point getCoreDistribution(int nodes, int links, int cores){
		// Number of grid intersections
		double gridPoints = (double) (nodes*(nodes+1))/2;

		// Percentage of all calcs that need to happen
		double percentTotalWork = gridPoints/(gridPoints+(double) links);

		// Continuing off of last statement, this is how many of the cores to use for node-node calculations
		double nodeCoreUsage = (double) cores*percentTotalWork;

		// Rounds half up. For example, with 8 cores, 100 nodes and 500 links: 5050/5550*8 = 7.28,
		// which rounds to 7 node cores and leaves 1.
		if(nodeCoreUsage%1 >= 0.5)
			nodeCoreUsage = nodeCoreUsage - (nodeCoreUsage%1) + 1;
		else
			nodeCoreUsage = nodeCoreUsage  - (nodeCoreUsage%1);

		// At least one core is always left for edges. This can yield zero node cores, for example
		// with 2 cores and many links.
		if(nodeCoreUsage >= cores)
			nodeCoreUsage = nodeCoreUsage-1;

		double edgeCoreUsage = cores-nodeCoreUsage;  // subtract the node core usage off from total cores to get the number of edge-calculator cores!

		return new Point((int) nodeCoreUsage, (int) edgeCoreUsage);
	}

	/**
	 * This will create a multi-threaded cluster layout engine.
	 *
	 * @param controller The visualizer controller (unused).
	 * @param panel The canvas to lay out.
	 * @param rawCores The number of available processors (unused).
	 * @return The new layout.
	 */
	private static RunnableLayout generateMultipleLayout(VisualizerController controller, TouchgraphCanvas panel, int rawCores){
		RunnableLayout toRet = new ClusterLayout();

		// Set up the canvas access to run
		toRet.setTouchGraphCanvas(panel);
		panel.setTGLayout(toRet);
		toRet.setRigidity(1.0);

		return toRet;
	}

	/**
	 * Will generate a runnable layout depending on the number of processors available on the current machine.
	 *
	 * @param controller Theoretically the visualizer controller.  Allows the layout engine access to the controller, but is not used at all.
	 * @param panel The canvas that the underlying layout engine interfaces with
	 */
	public static RunnableLayout generateLayout(VisualizerController controller, TouchgraphCanvas panel){
		int rawCores = Runtime.getRuntime().availableProcessors();

		// Single-core machines get the unthreaded TGLayout.
		if(rawCores <= 1){
			return RunnableLayout.generateSingleLayout(controller, panel);
		}else{
			return RunnableLayout.generateMultipleLayout(controller, panel, rawCores);
		}
	}
}
