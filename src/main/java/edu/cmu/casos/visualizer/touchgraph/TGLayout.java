/*
 * Runs a spring-embedder layout: each runLayout call does ten passes in which edge springs pull
 * endpoints together, node pairs push apart (through a Barnes-Hut tree when data is marked large),
 * and moveNodes applies the damped velocities. Forces build up in each node's DX/DY, which
 * moveNodes scales by damper and then halves. damper starts at 0, so nodes only move after
 * resetDamper or stopDamper set it to 1. After that, damp lowers it as motion settles, until
 * isLayoutSettled reports true.
 */
package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.visualizer.pluginrelated.ForEachMovableEdge;
import edu.cmu.casos.visualizer.pluginrelated.ForEachMovableNode;
import edu.cmu.casos.visualizer.pluginrelated.ForEachMovableNodePair;
import edu.cmu.casos.visualizer.pluginrelated.MovableEdge;
import edu.cmu.casos.visualizer.pluginrelated.MovableNode;
import edu.cmu.casos.visualizer.pluginrelated.RunnableLayout;

import java.awt.Rectangle;

public class TGLayout extends RunnableLayout {

	/**
	 * Multiplies every velocity in moveNodes. 1.0 moves nodes fully, and 0 freezes them.
	 */
	private double damper = 0;
	private double maxMotion = 0;
	private double lastMaxMotion = 0;
	/**
	 * Computed as lastMaxMotion/maxMotion - 1. Values at or below 0.001 mean motion is no longer
	 * shrinking, which lets damp lower the damper.
	 */
	private double motionRatio = 0;
	private boolean damping = true; //damping allowed?

	/**
	 * When damping is on and the largest move drops below this value, the damper is forced to 0.
	 */
	private double max_motion_threshold = 1;
	private boolean useBarnesHut = false;

	public boolean encounteredAnError() {
		return false;
	}

	@Override
	public String getLayoutName() {

		return "Spring Embedded";
	}

	/**
	 * The pull is rigidity*delta*d/(length*100), so it grows with the square of the distance.
	 * Example: from (0,0) to (100,0) with rigidity 1 and length 10 gives x=0.1 and a push of 10,
	 * so to.DX -= 10 and from.DX += 10.
	 */
	private synchronized void relaxEdges() {
		forAllEdges( new ForEachMovableEdge() {
			@Override
			public void forEachEdge(MovableEdge e) {
				double x, y, rdx, rdy, d, fx, fy, dx, dy;
				dx = e.getTo().getX() - e.getFrom().getX();
				dy = e.getTo().getY() - e.getFrom().getY();
				d = Math.sqrt(dx * dx + dy * dy);
				fx = e.getRigidity();
				fy = fx;
				rdx = fx * dx;
				rdy = fy * dy;
				x = rdx / (double) (e.getLength() * 100);
				y = rdy / (double) (e.getLength() * 100);
				e.getTo().setDX(e.getTo().getDX() - x * d);
				e.getTo().setDY(e.getTo().getDY() - y * d);
				e.getFrom().setDX(e.getFrom().getDX() + x * d);
				e.getFrom().setDY(e.getFrom().getDY() + y * d);
			}
		});
    }

    private synchronized void barnesHut() {
		Rectangle rec;
		rec = new Rectangle();
        rec.x = -1073741824; //This corresponds to java's Integer.MIN_VALUE / 2
        rec.y = -1073741824;
        rec.width = Integer.MAX_VALUE;
        rec.height = Integer.MAX_VALUE;

        // The root spans a very large square starting at Integer.MIN_VALUE/2. Every node is
        // inserted before any force is computed, so each force query sees the full tree.
        final BarnesHutTree root = new BarnesHutTree(rec.x,rec.y,rec.width,rec.height);


        this.forAllNodes(
        	new ForEachMovableNode() {
							@Override
							public void forEachNode(MovableNode node) {
								root.insert(node);
							}});

        this.forAllNodes(
        	new ForEachMovableNode() {
				@Override
				public void forEachNode(MovableNode node) {
					 root.calculateForceFor(node);
				}});
   }

   /**
    * Each pair is pushed apart by the inverse of its distance, with no push at 500 or more.
    * Coincident nodes get a random push. The strength is repulsion*repulsion/50 in integer
    * arithmetic: repulsions of 100 and 100 give 200, while 5 and 5 give 0.
    */
   private synchronized void avoidLabels() {
		this.forAllNodePairs( new ForEachMovableNodePair(){
				  @Override
				  public void forEachNodePair(MovableNode v, MovableNode v2) {
		            // label avoidance
		            double dvx, dvy;
		            double dsq;
		            double dx, dy;
		            double fx = 0, fy = 0;
		            int dist = 500;

		            dx = v.getX() - v2.getX();
		            dy = v.getY() - v2.getY();
		            dsq = dx * dx + dy * dy;
		            if (dsq == 0) {
		                fx = Math.random();
		                fy = Math.random();
		            } else if (dsq < dist * dist) {
		                fx = dx / dsq;
		                fy = dy / dsq;
		            }
		            int opty, optx;
		            opty = optx = v.getRepulsion() * v2.getRepulsion() / 50;

		            dvx = fx * opty * rigidity;
		            dvy = fy * optx * rigidity;

		            v.setDX(v.getDX() + dvx);
		            v.setDY(v.getDY() + dvy);
		            v2.setDX(v2.getDX() - dvx);
		            v2.setDY(v2.getDY() - dvy);


				  }
			  });
	    }

	@Override
	public void startDamper() {
		damping = true;
	}

	@Override
	public void stopDamper() {
		damping = false;
		damper = 1.0;
	}

	@Override
	public void resetDamper() {
		damping = true;
		damper = 1.0;
	}

	/**
	 * When the ratio shows no slowdown, the damper falls by 0.025, 0.003 or 0.0001 depending on
	 * maxMotion and the current damper. The final check overrides these steps: with the threshold
	 * at 1, any motion below 1 sets damper to 0.
	 */
	private void damp() {
		if (damping && (motionRatio <= 0.001)) { // damping
							    // operation
			if ((maxMotion < 0.2 || (maxMotion > 1.0 && damper < 1.0)) && damper > 0.025) {
				damper -= 0.025;
			} else if (maxMotion < 0.4 && damper > 0.003) {
			    damper -= 0.003;
			} else if (damper > 0.0001){
				damper -= 0.0001;
			}
		    }
		    if (maxMotion < max_motion_threshold && damping) {
			damper = 0.0;
		    }
	}

	private synchronized void moveNodes() {
		lastMaxMotion = maxMotion;
		// A one-element array lets the anonymous visitor update the running maximum.
		double[] maxHolder = new double[1];

		maxHolder[0] = 0;

		forAllNodes(new ForEachMovableNode() {
			@Override
			public void forEachNode(MovableNode v) {

				 double dx, dy;
				 double distance;

				 dx = v.getDX() * damper;
				 dy = v.getDY() * damper;

				 // Half the damped velocity is kept, so leftover momentum decays over passes.
				 v.setDX(dx / 2.0);
				 v.setDY(dy / 2.0);
				 distance = Math.sqrt(dx * dx + dy * dy);

				 // Pinned and dragged nodes keep their position but still have their velocity
				 // damped and count toward maxMotion. Each step is clamped to ±30 per axis.
				 if (!v.isPinned() && v != dragNode) { // don't update the position of dragged node
					 v.setX(v.getX() + Math.max(-30, Math.min(30, dx)));
					 v.setY(v.getY() + Math.max(-30, Math.min(30, dy)));
				 }

				 maxHolder[0] = Math.max(distance, maxHolder[0]);

			}
		});

		maxMotion = maxHolder[0];

		if (maxMotion > 0.0) {
			// Example: a last maximum of 2 and a current maximum of 1 give a ratio of 1. Equal
			// maxima give 0, which allows a damping step.
			motionRatio = (lastMaxMotion / maxMotion) - 1.0;
		} else {
			motionRatio = 0.0;
		}

		damp();
	}


	@Override
	public synchronized void runLayout() { // This will run 10 iterations on every single node
		// Ten passes per call: springs, then repulsion, then movement, in that order.
		for (int x = 0; x < 10; x++) {
			relaxEdges();
			if (useBarnesHut)
				barnesHut();
			else
				avoidLabels();
			moveNodes();
		}
	}

	@Override
	public boolean isLayoutSettled() {
		// Requires damping to be on, damper at or below 0.1, and the last pass's largest move
		// below the threshold.
		return damper <= 0.1 && damping && maxMotion < max_motion_threshold;
	}


	@Override
	public void setIsDataLarge(boolean isLarge) {
		useBarnesHut = isLarge;
	}


}
