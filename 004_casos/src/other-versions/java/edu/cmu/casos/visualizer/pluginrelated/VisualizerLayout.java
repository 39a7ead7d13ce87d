/*
 * Base for layouts whose runLayout performs one pass, with helpers that hand each visible node,
 * node pair or edge of the canvas's visible locality to a callback object. setTouchGraphCanvas
 * must be called before any helper, since every helper reads the canvas field. Each helper holds
 * the lock of the node or edge collection while it iterates.
 */
package edu.cmu.casos.visualizer.pluginrelated;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public abstract class VisualizerLayout {

	public abstract String getLayoutName();

	public abstract void runLayout();

	public String toString(){
		return getLayoutName();
	}

	protected TouchgraphCanvas touchgraphPanel;

	public final void setTouchGraphCanvas(TouchgraphCanvas tp){
		this.touchgraphPanel=tp;
	}

	protected final void forAllNodePairs(ForEachMovableNodePair f ) {
		synchronized(touchgraphPanel.getVisibleLocality().getNodeVector()){
			for (int i=0; i< touchgraphPanel.getVisibleLocality().getNodeVector().size(); i++) {
				MovableNode m1 = (MovableNode)touchgraphPanel.getVisibleLocality().getNodeVector().get(i);
				f.beforeInnerLoop(m1);
				// The inner index starts at i+1, so each unordered pair is visited once: three
				// nodes give pairs (0,1), (0,2) and (1,2).
				for (int j=i+1; j<touchgraphPanel.getVisibleLocality().getNodeVector().size(); j++) {
					MovableNode m2 = (MovableNode)touchgraphPanel.getVisibleLocality().getNodeVector().get(j);
					f.forEachNodePair( m1, m2 );
				}
				f.afterInnerLoop(m1);
			}
		}
	}

	protected final void forAllNodes(ForEachMovableNode f){
		synchronized(touchgraphPanel.getVisibleLocality().getNodeVector()){
			for (int i=0; i< touchgraphPanel.getVisibleLocality().getNodeVector().size(); i++){
				f.forEachNode((MovableNode)touchgraphPanel.getVisibleLocality().getNodeVector().get(i));
			}
		}
	}

	protected final void forAllEdges(ForEachMovableEdge f){
		synchronized(touchgraphPanel.getVisibleLocality().getEdgeVector()){
			// Iterates a HashSet copy, so duplicate edges are visited once and the order follows
			// hashing.
			Iterator <MovableEdge> et = new HashSet<MovableEdge>(touchgraphPanel.getVisibleLocality().getEdgeVector()).iterator();

			while (et.hasNext()){
				MovableEdge e = et.next();
				f.forEachEdge(e);
			}
		}
	}

	protected final List<MovableNode> getVisibleNodes(){
		List<MovableNode> nvc = new ArrayList<MovableNode>();
		nvc.addAll(touchgraphPanel.getVisibleLocality().getNodeVector());
		return nvc;
	}

}
