package edu.cmu.casos.visualizer3d.org.wilmascope.view;

import edu.cmu.casos.visualizer3d.org.wilmascope.control.GraphControl;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JPanel;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

/**
 * Shows the 3-D graph in perspective, fitted to the panel. Dragging turns the graph, the wheel
 * zooms, and a right click asks the pick listener for the options of the element under the mouse.
 */
public class GraphCanvas extends JPanel {
    private static final double EYE = 3; // distance of the eye, in graph radii
    private final GraphControl graphControl;
    /**
     * With zoom 1 the farthest visible node lies at most 0.45 of the panel's shorter side from its
     * centre.
     */
    private double yaw, pitch, zoom = 1;
    /**
     * The centre of the view; extent and project measure every position from this point.
     */
    private final Vector3f focus = new Vector3f();
    private int lastX, lastY;

    public GraphCanvas(GraphControl graphControl, int width, int height) {
        this.graphControl = graphControl;
        setPreferredSize(new Dimension(width, height));
        setBackground(Color.BLACK);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                lastX = e.getX();
                lastY = e.getY();
                // The popup trigger comes on press on some platforms and on release on others, so
                // both handlers check it.
                if (e.isPopupTrigger()) pick(e);
            }

            public void mouseReleased(MouseEvent e) {
                if (e.isPopupTrigger()) pick(e);
            }

            public void mouseDragged(MouseEvent e) {
                // 0.01 radian per pixel: a 100-pixel drag turns the graph by 1 radian, about 57
                // degrees. Pitch is not clamped.
                yaw += (e.getX() - lastX) * 0.01;
                pitch += (e.getY() - lastY) * 0.01;
                lastX = e.getX();
                lastY = e.getY();
                repaint();
            }

            public void mouseWheelMoved(MouseWheelEvent e) {
                // Each notch toward the user multiplies zoom by 0.9, zooming out: three notches
                // give 0.729. Notches away zoom in.
                zoom *= Math.pow(0.9, e.getWheelRotation());
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
    }

    /** Turns the view onto the point p, zoomed so that a sphere of the given radius fills much of it. */
    public void reorient(Vector3f p, float radius) {
        // The focus is set first, because extent() measures from it.
        focus.set(p);
        // Zoom is extent / (10 * radius), at least 1: radius 0.5 with an extent of 20 gives 4. A
        // radius of zero or less resets zoom to 1.
        zoom = radius > 0 ? Math.max(1, extent() / (radius * 10)) : 1;
        repaint();
    }

    /** The picture of the canvas as it is now. */
    public BufferedImage getBufferedImage() {
        // At least 1 by 1, since BufferedImage rejects a zero size, as before the panel is laid
        // out.
        int w = Math.max(getWidth(), 1), h = Math.max(getHeight(), 1);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.createGraphics();
        // paint, not paintComponent, so the border and any children are drawn too.
        paint(g);
        g.dispose();
        return image;
    }

    /** The largest distance of a visible node from the focus, at least a small positive one. */
    private double extent() {
        // Starting at 1e-3 keeps project from dividing by zero when no node is visible or all sit
        // at the focus.
        double r = 1e-3;
        for (GraphControl.Node n : graphControl.getRootCluster().getNodes()) {
            if (n.isVisible()) {
                Vector3f d = new Vector3f(n.getPosition());
                d.sub(focus);
                r = Math.max(r, d.length());
            }
        }
        return r;
    }

    /** Screen x, y and depth of a point; depth grows away from the eye. */
    private double[] project(Point3f p, double extent) {
        double x = p.x - focus.x, y = p.y - focus.y, z = p.z - focus.z;
        // Yaw turns the graph about the y axis, then pitch turns it about the new x axis.
        double x1 = x * Math.cos(yaw) + z * Math.sin(yaw), z1 = -x * Math.sin(yaw) + z * Math.cos(yaw);
        double y1 = y * Math.cos(pitch) - z1 * Math.sin(pitch), z2 = y * Math.sin(pitch) + z1 * Math.cos(pitch);
        // Perspective factor EYE / (EYE + z2 / extent): for a visible node |z2| is at most extent,
        // so it stays between 3/4 (far side) and 3/2 (near side).
        double scale = 0.45 * Math.min(getWidth(), getHeight()) / extent * zoom * EYE / (EYE + z2 / extent);
        // Screen y is flipped so that graph y points up. The fourth entry is the scale, which
        // sizes the node's disc.
        return new double[] {getWidth() / 2.0 + x1 * scale, getHeight() / 2.0 - y1 * scale, z2, scale};
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        double extent = extent();
        g.setStroke(new BasicStroke(1.5f));
        // Edges are drawn before the nodes, so the discs cover the line ends.
        for (GraphControl.Edge e : graphControl.getRootCluster().getEdges()) {
            if (!e.isVisible()) continue;
            double[] a = project(e.getStart().getPosition(), extent), b = project(e.getEnd().getPosition(), extent);
            e.getView().paint(g, a[0], a[1], b[0], b[1]);
        }
        GraphControl.Node[] nodes = graphControl.getRootCluster().getNodes();
        final double[][] at = new double[nodes.length][];
        // Indices are sorted instead of nodes, so at[i] stays paired with nodes[i]. Hidden nodes
        // are projected too, to keep the indices aligned.
        Integer[] order = new Integer[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            at[i] = project(nodes[i].getPosition(), extent);
            order[i] = i;
        }
        Arrays.sort(order, new Comparator<Integer>() { // far nodes first, so near ones cover them
            public int compare(Integer a, Integer b) {
                return Double.compare(at[b][2], at[a][2]);
            }
        });
        for (int i : order) {
            GraphControl.Node n = nodes[i];
            if (!n.isVisible()) continue;
            // The disc radius is half the node radius at this node's scale, never under 3 pixels,
            // so small or far nodes stay visible.
            double r = Math.max(3, n.getRadius() * at[i][3] * 0.5);
            g.setColor(n.getColour());
            g.fill(new java.awt.geom.Ellipse2D.Double(at[i][0] - r, at[i][1] - r, 2 * r, 2 * r));
            g.setColor(Color.WHITE);
            // The font size is half the label size, at least 8 points.
            g.setFont(new Font("SansSerif", Font.PLAIN, Math.max(8, n.getLabelSize() / 2)));
            // The label starts 2 pixels right of the disc, with its baseline level with the disc's
            // centre.
            g.drawString(n.getLabel(), (float) (at[i][0] + r + 2), (float) at[i][1]);
        }
    }

    /** Hands the element under the mouse (a node, else an edge, else the cluster) to the pick listener. */
    private void pick(MouseEvent e) {
        double extent = extent();
        // The root cluster is handed on when no node or edge is within reach.
        Object picked = graphControl.getRootCluster();
        // An edge is picked within 8 pixels of the straight segment between its projected ends.
        double best = 8;
        for (GraphControl.Edge edge : graphControl.getRootCluster().getEdges()) {
            if (!edge.isVisible()) continue;
            double[] a = project(edge.getStart().getPosition(), extent), b = project(edge.getEnd().getPosition(), extent);
            double d = java.awt.geom.Line2D.ptSegDist(a[0], a[1], b[0], b[1], e.getX(), e.getY());
            if (d < best) {
                best = d;
                picked = edge;
            }
        }
        // Nodes are searched after the edges with their own 10-pixel reach, so a node within reach
        // wins over any edge.
        best = 10;
        for (GraphControl.Node n : graphControl.getRootCluster().getNodes()) {
            if (!n.isVisible()) continue;
            double[] p = project(n.getPosition(), extent);
            // Distance to the disc's centre, whatever the disc's size.
            double d = Math.hypot(p[0] - e.getX(), p[1] - e.getY());
            if (d < best) {
                best = d;
                picked = n;
            }
        }
        GraphControl.getPickListener().picked(e, picked);
    }
}
