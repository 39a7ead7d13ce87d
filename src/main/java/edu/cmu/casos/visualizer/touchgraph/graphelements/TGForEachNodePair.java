/*
 * Callback for forAllNodePairs: forEachNodePair runs once per unordered pair, and the before and
 * after hooks, which do nothing by default, bracket each outer node.
 */
package edu.cmu.casos.visualizer.touchgraph.graphelements;

import edu.cmu.casos.visualizer.touchgraph.view.DrawableNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

public abstract class TGForEachNodePair {
    public void beforeInnerLoop(DrawableNode fromNode) {
    }

    public abstract void forEachNodePair(TGNode fromNode, TGNode toNode);

    public void afterInnerLoop(DrawableNode fromNode) {
    }
}
