package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.visualizer.touchgraph.graphelements.VisibleLocality;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows and hides nodes in the visible locality of a TouchgraphCanvas.
 */
public class LocalityUtils {
    private final VisibleLocality locality;
    private final TouchgraphCanvas tgPanel;

    public LocalityUtils(VisibleLocality locality, TouchgraphCanvas tgPanel) {
        this.locality = locality;
        this.tgPanel = tgPanel;
    }

    /** Nodes are shown at once, so there is no animation left to finish. */
    public void fastFinishAnimation() {
    }

    /**
     * Shows the nodes up to the given number of links away from n, with their links. When loc is
     * given, the nodes newly shown are added to it.
     */
    public synchronized void expandNode(TGNode n, int generations, List loc) {
        // This is a breadth-first walk in rings. Each generation expands only the nodes first
        // shown in the one before it.
        List<TGNode> ring = new ArrayList<TGNode>();
        ring.add(n);
        for (int g = 0; g < generations; g++) {
            List<TGNode> next = new ArrayList<TGNode>();
            for (TGNode node : ring) {
                for (int i = 0; i < node.edgeCount(); i++) {
                    TGEdge e = node.edgeAt(i);
                    TGNode other = e.getOtherEndpoint(node);
                    // Nodes already visible are not expanded again.
                    if (!locality.isNodeVisible(other)) {
                        try {
                            locality.addNode(other);
                        } catch (TGException ex) {
                            // A refused add is only printed, and the walk goes on.
                            ex.printStackTrace();
                        }
                        next.add(other);
                        if (loc != null) loc.add(other);
                    }
                    // The link is added even when both ends were already visible.
                    locality.addEdge(e);
                }
            }
            ring = next;
        }
        // Jiggle restarts the layout so the new nodes spread out.
        tgPanel.jiggle();
        tgPanel.repaint();
    }

    public synchronized void hideNode(TGNode n) {
        // The mouse-over is cleared only if this node was removed and was the one under the mouse.
        if (locality.removeNode(n) && tgPanel.getMouseOverNode() == n) {
            tgPanel.setMouseOverNode(null);
        }
        tgPanel.repaint();
    }
}
