/*
 * Writes the canvas's visible edges and nodes to an SVG file at their current draw positions.
 * Edges are written first, so the node circles, which come later in the document, are painted over
 * the lines. Each node also gets a text label to the right of its circle.
 */
package edu.cmu.casos.visualizer;

import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Color;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Writes the visible network of a visualizer as plain SVG: each link a line, each node a circle
 * of its size and color with its label beside it, at their positions on the canvas.
 */
class SvgGenerator {
    static void writeSVG(String filename, VisualizerController controller) throws IOException {
        TouchgraphCanvas canvas = controller.getTgPanel();
        // The file is written as UTF-8, replaces any file of that name, and is closed by
        // try-with-resources even when writing fails.
        try (PrintWriter out = new PrintWriter(filename, "UTF-8")) {
            out.printf("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"%d\" height=\"%d\">%n", canvas.getWidth(),
                    canvas.getHeight());
            // %% prints a literal percent sign, so the rectangle covers the whole picture.
            out.printf("<rect width=\"100%%\" height=\"100%%\" fill=\"%s\"/>%n", rgb(canvas.getBackgroundColor()));
            for (TGEdge e : controller.getVisibleDrawableEdgeList()) {
                // Locale.ROOT keeps a dot as the decimal mark, which SVG needs.
                out.printf(Locale.ROOT, "<line x1=\"%.1f\" y1=\"%.1f\" x2=\"%.1f\" y2=\"%.1f\" stroke=\"%s\"/>%n", e.getFrom().getDrawX(),
                        e.getFrom().getDrawY(), e.getTo().getDrawX(), e.getTo().getDrawY(), rgb(e.getCurrentColor()));
            }
            for (TGNode n : controller.getVisibleDrawableNodeList()) {
                out.printf(Locale.ROOT, "<circle cx=\"%.1f\" cy=\"%.1f\" r=\"%.1f\" fill=\"%s\"/>%n", n.getDrawX(), n.getDrawY(),
                        n.getWidth() / 2.0, rgb(n.getColor()));
                // The label starts 2 units past the circle's right edge. & and < are escaped so a
                // label cannot break the markup.
                out.printf(Locale.ROOT, "<text x=\"%.1f\" y=\"%.1f\" font-size=\"%d\" fill=\"%s\">%s</text>%n",
                        n.getDrawX() + n.getWidth() / 2.0 + 2, n.getDrawY(), canvas.getFontSize(),
                        rgb(canvas.getFontColor()), n.getLabel().replace("&", "&amp;").replace("<", "&lt;"));
            }
            out.println("</svg>");
        }
    }

    private static String rgb(Color c) {
        // The alpha bits are dropped: an orange of 255,128,0 gives "#ff8000". A null color gives
        // "none", which SVG reads as no paint.
        return c == null ? "none" : String.format("#%06x", c.getRGB() & 0xffffff);
    }
}
