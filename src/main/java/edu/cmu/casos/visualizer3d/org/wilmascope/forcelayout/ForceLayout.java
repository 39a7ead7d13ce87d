package edu.cmu.casos.visualizer3d.org.wilmascope.forcelayout;

import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Force-directed layout of the visible nodes of a cluster in 3-D: links pull their ends toward
 * LENGTH apart, all nodes push each other apart, and a weak pull holds the graph at the origin.
 */
public class ForceLayout {
    private static final float LENGTH = 0.5f;
    private static final float STEP = 0.1f;
    private static final float SETTLED = 0.001f;
    private final GraphControl.Cluster cluster;

    /**
     * Instances come from createDefaultForceLayout.
     */
    private ForceLayout(GraphControl.Cluster cluster) {
        this.cluster = cluster;
    }

    public static ForceLayout createDefaultForceLayout(GraphControl.Cluster cluster) {
        return new ForceLayout(cluster);
    }

    /** Moves every visible node one step along its forces; true when no node moved noticeably. */
    public boolean step() {
        GraphControl.Node[] nodes = cluster.getNodes();
        Vector3f[] forces = new Vector3f[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            forces[i] = new Vector3f(nodes[i].getPosition());
            // A pull toward the origin of 5% of the node's position.
            forces[i].scale(-0.05f);
            for (GraphControl.Node other : nodes) {
                // Hidden nodes push nothing; their own forces are worked out but never applied.
                if (other == nodes[i] || !other.isVisible()) continue;
                Vector3f d = new Vector3f(nodes[i].getPosition());
                d.sub(other.getPosition());
                // The floor keeps coincident nodes from dividing by zero.
                float len2 = Math.max(d.lengthSquared(), 1e-4f);
                // A push of LENGTH^2 / d^2 along the offset: 1 at d = 0.5.
                d.scale(LENGTH * LENGTH / (len2 * (float) Math.sqrt(len2)));
                forces[i].add(d);
            }
        }
        for (GraphControl.Edge edge : cluster.getEdges()) {
            if (!edge.isVisible()) continue;
            Vector3f d = new Vector3f(edge.getEnd().getPosition());
            d.sub(edge.getStart().getPosition());
            float len = Math.max(d.length(), 1e-4f);
            // The offset now has length len - LENGTH, pulling start toward end and end toward
            // start, or pushing them apart when shorter.
            d.scale((len - LENGTH) / len);
            for (int i = 0; i < nodes.length; i++) {
                // A scan over all nodes per edge, so the cost is nodes times edges.
                if (nodes[i] == edge.getStart()) forces[i].add(d);
                if (nodes[i] == edge.getEnd()) forces[i].sub(d);
            }
        }
        float moved = 0;
        for (int i = 0; i < nodes.length; i++) {
            if (!nodes[i].isVisible()) continue;
            forces[i].scale(STEP);
            // A step is capped at LENGTH. For example, a force of 10 scales to 1, then is cut to
            // 0.5.
            if (forces[i].length() > LENGTH) forces[i].scale(LENGTH / forces[i].length());
            Point3f p = nodes[i].getPosition();
            p.add(forces[i]);
            moved = Math.max(moved, forces[i].length());
        }
        // moved is the largest step taken. With no visible node it stays 0, so the layout counts
        // as settled at once.
        return moved < SETTLED;
    }
}
