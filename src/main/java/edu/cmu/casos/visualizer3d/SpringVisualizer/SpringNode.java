package edu.cmu.casos.visualizer3d.SpringVisualizer;

import edu.cmu.casos.metamatrix.Edge;
import edu.cmu.casos.metamatrix.OrgNode;
import edu.cmu.casos.visualizer3d.org.wilmascope.global.RandomGenerator;

import java.awt.Color;
import java.util.Collection;
import java.util.List;
import java.util.Random;

/**
 * A node of the 3-D spring layout: its position, its size by its number of links, and its color.
 * Links pull their ends toward LENGTH apart; every two nodes closer than twice LENGTH push apart.
 */
class SpringNode {
    private static final double LENGTH = 10;
    private static final double MIN_SIZE = 1, MAX_SIZE = 4;

    private OrgNode orgNode;
    private double x, y, z;
    boolean positionAdjusted = false;
    boolean isVisible = true;
    Color currentDrawColor = Color.BLUE;
    double nodeSize = MIN_SIZE;

    SpringNode(OrgNode orgNode) {
        this.orgNode = orgNode;
        Random random = RandomGenerator.getRandom();
        // Starts inside a cube of side LENGTH around the origin, each coordinate in [-5, 5).
        x = (random.nextDouble() - 0.5) * LENGTH;
        y = (random.nextDouble() - 0.5) * LENGTH;
        z = (random.nextDouble() - 0.5) * LENGTH;
    }

    OrgNode getOrgNode() {
        return orgNode;
    }

    void setOrgNode(OrgNode orgNode) {
        this.orgNode = orgNode;
    }

    double getX() {
        return x;
    }

    double getY() {
        return y;
    }

    double getZ() {
        return z;
    }

    void subtractFromCurrentX(double d) {
        x -= d;
    }

    void subtractFromCurrentY(double d) {
        y -= d;
    }

    void subtractFromCurrentZ(double d) {
        z -= d;
    }

    /** Moves this node one step, of the given strength, along the pull of its links and the push of the others. */
    void adjustSprings(SpringEnvironment env, Collection<Edge> outgoingEdges, double strength) {
        double fx = 0, fy = 0, fz = 0;
        for (Edge edge : outgoingEdges) {
            // Targets missing from env.nodeMap and self-links are skipped.
            SpringNode other = env.nodeMap.get(edge.getTargetNode().getId());
            if (other == null || other == this) continue;
            double dx = other.x - x, dy = other.y - y, dz = other.z - z;
            // The floor keeps two nodes at one place from dividing by zero.
            double d = Math.max(Math.sqrt(dx * dx + dy * dy + dz * dz), 1e-6);
            // Scaled by this, the offset has length d - LENGTH. A link at 15 pulls 5 toward the
            // other end; one shorter than 10 pushes.
            double f = (d - LENGTH) / d;
            fx += dx * f;
            fy += dy * f;
            fz += dz * f;
        }
        for (SpringNode other : env.nodes) {
            if (other == this) continue;
            double dx = x - other.x, dy = y - other.y, dz = z - other.z;
            // The small term keeps coincident nodes from dividing by zero.
            double d2 = dx * dx + dy * dy + dz * dz + 1e-6;
            // Only nodes closer than 2 * LENGTH = 20 push.
            if (d2 < 4 * LENGTH * LENGTH) {
                // A push of LENGTH^2 / d^2 along the offset: 1 at d = 10, 0.25 at d = 20.
                double f = LENGTH * LENGTH / (d2 * Math.sqrt(d2));
                fx += dx * f;
                fy += dy * f;
                fz += dz * f;
            }
        }
        x += strength * fx;
        y += strength * fy;
        z += strength * fz;
    }

    /** Sizes the nodes by their links in and out, the most linked node (or the given maxima) largest. */
    static void normalizeNodeAttributes(int maxOutDegree, int maxInDegree, List<SpringNode> nodes) {
        // Starting from the given maxima lets the sizes be relative to them even when no node here
        // reaches them.
        int max = maxOutDegree + maxInDegree;
        for (SpringNode node : nodes) {
            max = Math.max(max, degree(node));
        }
        for (SpringNode node : nodes) {
            // For example, degree 3 with max 6 gives 1 + 3 * 3 / 6 = 2.5. All nodes get MIN_SIZE
            // when there are no links.
            node.nodeSize = max == 0 ? MIN_SIZE : MIN_SIZE + (MAX_SIZE - MIN_SIZE) * degree(node) / max;
        }
    }

    private static int degree(SpringNode node) {
        return node.orgNode.getOutgoingEdges().size() + node.orgNode.getIncomingEdges().size();
    }
}
