package edu.cmu.casos.visualizer.pluginrelated;

import edu.cmu.casos.Utils.trace;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Runs its layout on a background thread until stop() clears the thread reference.
 */
public abstract class RunnableLayout implements Runnable{

	private Thread relaxingLayout = null;
	protected MovableNode dragNode;

	protected double rigidity   = 1.0;
	protected TouchgraphCanvas touchgraphPanel;
	protected double newRigidity = 1.0;

	public void startDamper(){};
	public void stopDamper(){};
	public void resetDamper(){};
	public abstract void setIsDataLarge(boolean bIsDataLarge);
	public abstract boolean isLayoutSettled();

	/**
	 * Sets the current node being dragged by the user. 
	 * If the user isn't dragging, this is null.
	 */
	final public void setDragNode(MovableNode dragNode){
		this.dragNode = dragNode;
	}


	/**
	 * Sets the desired rigidity (also known as "stiffness"). The layout works towards this rigidity.
	 */
	final public void setRigidity(double rigidity){
		// Takes effect only at the next iteration of run(), after the current runLayout()
		// finishes.
		this.newRigidity = rigidity;
	}


	/**
	 * Run the Layout. Called by the thread.
	 */
	final public void run(){
		trace.out("starting layout thread");
		Thread thisThread = Thread.currentThread();
		thisThread.setPriority(Thread.MIN_PRIORITY);
		// The loop ends once stop() or a new start() replaces relaxingLayout with another thread
		// or null.
		while(relaxingLayout==thisThread){

			// UI state is changed only on the Swing thread.
			if (touchgraphPanel.inMotion == false){
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						touchgraphPanel.setInMotion(true);
					}});
			}

			try{
				runLayout(); // perform the layout. 

				// Here's where the rigidity parameter is rebound to the interface input.
				if (rigidity != newRigidity){
					rigidity = newRigidity;
				}

				// schedules the repaint on the Swing thread
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						touchgraphPanel.repaintAfterMove();
					}});

					// the loop rate will therefore be about (1000/intMilSleep) per second
					int intMilSleep=10;
					Thread.sleep(intMilSleep); // wait a bit

					// While settled, the thread polls every 100 ms instead of running the layout.
					while(isLayoutSettled() && relaxingLayout==thisThread) {
						// Layout has "settled".

						if (touchgraphPanel.inMotion == true){
							SwingUtilities.invokeLater(new Runnable(){
								public void run(){
									touchgraphPanel.setInMotion(false);
								}});

						}

						// After stop() sets this to null, the loop exits on its next check.
						if (relaxingLayout != null){ 
							Thread.sleep(100);
						}
					}
			}catch(InterruptedException ex) {
				break;
			} catch (NullPointerException e){
				e.printStackTrace();
			} catch (ConcurrentModificationException e1) {
			} catch (ThreadDeath e2) {
			}

		} // while relaxingLayout
	} // run

	final public void start() {
		// Calling start() twice replaces the reference, so the earlier thread leaves its loop on
		// its next check.
		relaxingLayout = new Thread(this, "Visualizer Layout Thread");
		relaxingLayout.start();

		// The toolbar is optional, so the thread still runs without one.
		if (touchgraphPanel.toolbarControl == null) return;

		touchgraphPanel.toolbarControl.toggleRunLayoutButton(true);

	}

	final public void stop() {
		if (touchgraphPanel.inMotion == true)
			SwingUtilities.invokeLater(new Runnable(){public void run(){touchgraphPanel.setInMotion(false);}});

		if (relaxingLayout!=null) {
			// Thread.stop() kills the thread asynchronously; the ThreadDeath catch in run() keeps
			// the loop from exiting through the exception.
			relaxingLayout.stop();
		}
		relaxingLayout = null;

		if (touchgraphPanel.toolbarControl == null) return;

		touchgraphPanel.toolbarControl.toggleStopLayoutButton(true);
	}

	public abstract String getLayoutName();
	public abstract void runLayout();

	public String toString(){
		return getLayoutName();
	}

	final public void setTouchGraphCanvas(TouchgraphCanvas tp){
		this.touchgraphPanel=tp;
	}

	final protected void forAllNodePairs(ForEachMovableNodePair f ){
		// The node vector is locked for the whole pass so the size stays fixed while the loops
		// index into it.
		synchronized(touchgraphPanel.getVisibleLocality().getNodeVector()) {
			for (int i=0; i< touchgraphPanel.getVisibleLocality().getNodeVector().size(); i++) {
				
				// For each node on outside.
				MovableNode m1 = (MovableNode)touchgraphPanel.getVisibleLocality().getNodeVector().get(i);
				f.beforeInnerLoop(m1);
				
				// Starting at i+1 visits each unordered pair exactly once and never pairs a node
				// with itself.
				for (int j=i+1; j<touchgraphPanel.getVisibleLocality().getNodeVector().size(); j++) {
					MovableNode m2 = (MovableNode)touchgraphPanel.getVisibleLocality().getNodeVector().get(j);
					f.forEachNodePair( m1, m2 );
				}
				f.afterInnerLoop(m1);
			}
		}
	}


	final protected void forAllNodes(ForEachMovableNode f) {
		synchronized(touchgraphPanel.getVisibleLocality().getNodeVector()) {
			for (int i=0; i< touchgraphPanel.getVisibleLocality().getNodeVector().size(); i++) {
				f.forEachNode((MovableNode)touchgraphPanel.getVisibleLocality().getNodeVector().get(i));
			}
		}
	}


	final protected void forAllEdges(ForEachMovableEdge f) {
		synchronized(touchgraphPanel.getVisibleLocality().getEdgeVector()) {
			
			// The HashSet copy removes duplicate edges and lets the callback change the edge
			// vector without breaking iteration.
			Iterator <MovableEdge> et = new HashSet<MovableEdge>(touchgraphPanel.getVisibleLocality().getEdgeVector()).iterator();
			
			while (et.hasNext()) {
				MovableEdge e = et.next();
				f.forEachEdge(e);
			}
		}
	}


	final protected List<MovableNode> getVisibleNodes() {
		// Returns a copy, so callers can change it without touching the canvas vectors.
		List<MovableNode> nvc = new ArrayList<MovableNode>();
		nvc.addAll(touchgraphPanel.getVisibleLocality().getNodeVector());
		return nvc;
	}
}
