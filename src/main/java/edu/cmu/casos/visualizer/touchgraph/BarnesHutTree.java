package edu.cmu.casos.visualizer.touchgraph;

import edu.cmu.casos.visualizer.pluginrelated.MovableNode;

/**
 * Quadtree over the real positions of the nodes, for computing the push between nodes in
 * n log n: a cell far enough away acts on a node as one body at its centre, carrying the summed
 * repulsion of its nodes. The push follows the pairwise label avoidance of TGLayout: along the
 * line between the two, 1/distance strong, zero from 500 on, scaled by repulsion product / 50.
 */
public class BarnesHutTree {
    private static final double THETA = 0.5;
    private static final double RANGE = 500;
    private final double x, y, width, height;
    private MovableNode node;
    private BarnesHutTree[] children;
    private int count;
    private double sumX, sumY, repulsion;

    public BarnesHutTree(double x, double y, double width, double height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void insert(MovableNode n) {
        if (count == 0) {
            node = n;
        } else if (width > 1e-3) { // a cell this small keeps its nodes together, unsplit
            if (children == null) {
                double w = width / 2, h = height / 2;
                children = new BarnesHutTree[] {new BarnesHutTree(x, y, w, h), new BarnesHutTree(x + w, y, w, h),
                        new BarnesHutTree(x, y + h, w, h), new BarnesHutTree(x + w, y + h, w, h)};
                // A leaf taking its second node first moves its own node down into a child.
                child(node).insert(node);
                node = null;
            }
            child(n).insert(n);
        }
        // Every cell counts all the nodes beneath it; the sums give the centre and total
        // repulsion.
        count++;
        sumX += n.getX();
        sumY += n.getY();
        repulsion += n.getRepulsion();
    }

    private BarnesHutTree child(MovableNode n) {
        // Children are 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right. A node on a midline
        // goes right or down.
        int i = (n.getX() < x + width / 2 ? 0 : 1) + (n.getY() < y + height / 2 ? 0 : 2);
        return children[i];
    }

    /** Adds to the DX and DY of v the push of every other node in this cell. */
    public void calculateForceFor(MovableNode v) {
        // An empty cell, or the leaf holding v itself, adds nothing.
        if (count == 0 || node == v) return;
        double dx = v.getX() - sumX / count, dy = v.getY() - sumY / count;
        double dsq = dx * dx + dy * dy;
        // A cell is opened while width ≥ THETA × distance, compared as squares to avoid a square
        // root. For example, width 100 at distance 150 gives 100 ≥ 75, so the cell is opened.
        if (children != null && width * width >= THETA * THETA * dsq) {
            for (BarnesHutTree c : children) {
                c.calculateForceFor(v);
            }
            return;
        }
        double fx, fy;
        if (dsq == 0) {
            // At zero distance there is no direction, so a random push separates the nodes.
            fx = Math.random();
            fy = Math.random();
        } else if (dsq < RANGE * RANGE) {
            // The push has magnitude 1/distance along the line.
            fx = dx / dsq;
            fy = dy / dsq;
        } else {
            return;
        }
        // For example, v's repulsion 10 against a cell summing 20 gives a scale of 4.
        double opt = v.getRepulsion() * repulsion / 50;
        v.setDX(v.getDX() + fx * opt);
        v.setDY(v.getDY() + fy * opt);
    }
}
