/*
 * A Swing panel that redraws the visible graph of a source TouchgraphCanvas at the panel's own
 * size. The constructor adds a repaint listener to the source, so each source repaint also
 * repaints the mirror, and removeListener detaches it. Each paint sets x and y scale factors from
 * the ratio of this panel's size to the source's size. It reuses or reallocates an offscreen
 * image, then draws background, edges, meta nodes, nodes and labels in that order, mostly through
 * the source's own helpers. Nodes and edges paint themselves through their mirror paths, reading
 * modifyDrawX and modifyDrawY to place themselves scaled.
 */
package edu.cmu.casos.visualizer.touchgraph.mirror;

import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.moviewizard.PanelPaintedEvent;
import edu.cmu.casos.visualizer.moviewizard.PanelRepaintedListener;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachEdge;
import edu.cmu.casos.visualizer.touchgraph.graphelements.TGForEachNode;
import edu.cmu.casos.visualizer.touchgraph.view.MetaNode;
import edu.cmu.casos.visualizer.touchgraph.view.TGEdge;
import edu.cmu.casos.visualizer.touchgraph.view.TGNode;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ConcurrentModificationException;

import javax.swing.JPanel;

import net.infonode.docking.View;

/**
 * The Mirror Panel
 *
 */
public class MirrorPanel extends JPanel {
    /**
     * Supplies the visible locality, drawing helpers and grayscale setting; the scale factors are
     * relative to its width and height.
     */
    private TouchgraphCanvas source;
    /**
     * Offscreen buffer kept between paints and reused while the panel size stays the same;
     * doneImage below points at the last finished buffer.
     */
    private BufferedImage imageToDrawOn;
    private BufferedImage doneImage;
    private int previousWidth = 0;
    private int previousHeight = 0;
    /**
     * Set on every paint to own width over source width; for example, a 400 wide mirror of an 800
     * wide source gives 0.5, so a node at x 300 is drawn at 150.
     */
    private double xScale = 1.0;
    private double yScale = 1.0;
    /**
     * When false, modifyDrawX and modifyDrawY return positions unscaled.
     */
    private boolean stretchNodes = true;
    private String title;
    private View view;
    private PanelRepaintedListener listener;
    /**
     * While this mirror is painting, NodeRenderingData.getScaleEntities returns this flag in place
     * of the controller's setting.
     */
    private boolean scaleSize = false;

    public boolean isScaleSize() {
        return scaleSize;
    }

    public void setScaleSize(boolean scaleSize) {
        this.scaleSize = scaleSize;
    }

    public MirrorPanel(TouchgraphCanvas source, String title) {
        this.source = source;
        this.title = title;
        // Kept in a field so removeListener can pass the same instance back to the source.
        listener = new PanelRepaintedListener() {
            public void panelRepainted(PanelPaintedEvent panelInformation) {
                repaint();
            }
        };
        source.addRepaintListener(listener);
    }

    public String getTitle() {
        return title;
    }

    public int modifyDrawX(int getDrawX) {
        if (!stretchNodes) {
            return getDrawX;
        }
        // The product is truncated toward zero by the int cast.
        return (int) (getDrawX * xScale);
    }

    public int modifyDrawY(int getDrawY) {
        if (!stretchNodes) {
            return getDrawY;
        }
        return (int) (getDrawY * yScale);
    }

    public TouchgraphCanvas getSourcePanel() {
        return source;
    }

    /**
     * MirrorManager calls this when pruning a panel whose view is no longer showing.
     */
    public void removeListener() {
        source.removeRepaintListener(listener);
    }


    public void paintComponent(Graphics g) {
        paintMethodA(g);
    }

    private void paintMethodA(Graphics g) {
        int newWidth = getWidth();
        int newHeight = getHeight();
        // Recomputed each paint, so positions follow resizes of either the mirror or the source.
        xScale = (newWidth) / ((double) source.getWidth());
        yScale = (newHeight) / ((double) source.getHeight());
        // If the size matches the last paint, the existing buffer is reused. Otherwise a new one
        // is made at the current size, gray when the source is grayscale and RGB when it is not.
        if (imageToDrawOn != null && previousWidth == newWidth && previousHeight == newHeight) {
            imageToDrawOn.flush();
        } else {
            if (source.isGrayscale()) {
                imageToDrawOn = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_BYTE_GRAY);
            } else {
                imageToDrawOn = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
            }
        }
        Graphics graph = imageToDrawOn.createGraphics();
        paintGraphElements(graph);
        // The buffer is drawn at the panel's full size, then the size is recorded for the reuse
        // check on the next paint.
        g.drawImage(imageToDrawOn, 0, 0, newWidth, newHeight, null);
        doneImage = imageToDrawOn;
        previousHeight = newHeight;
        previousWidth = newWidth;
    }

    /**
     * Paint the graph.
     */
    public void paintGraphElements(Graphics g) {
        TouchgraphCanvas.setFontAntiAliasing(source.getFontSize(), g);
        Dimension d = getSize();

        // Background goes first and labels last, so edges lie under meta nodes, meta nodes under
        // regular nodes, and labels sit on top of everything.
        source.drawBackground(d, g);

        source.setEdgeAntiAliasing(g);
        drawEdges(g);
        source.setNodeAntiAliasing(g);
        source.drawMetaNodes(g);
        drawNodes(g);
        source.drawNodeLabels(g);
    }

    /**
     * Paints the visible nodes, except meta nodes, onto the graphics object.
     *
     * @param g - graphics object into which to paint nodes.
     */
    private void drawNodes(final Graphics g) {
        // Captured because inside the anonymous visitor, this refers to the visitor, not the
        // panel.
        final MirrorPanel mirrorPanel = this;
        TGForEachNode forEachNode = new TGForEachNode() {

            public void forEachNode(TGNode tgn) {
                // Meta nodes are skipped here because source.drawMetaNodes has already drawn them.
                if (!(tgn instanceof MetaNode)) {
                    tgn.paintMirror(g, mirrorPanel);
                }
            }
        };
        // Only nodes in the source's visible locality are mirrored.
        source.getVisibleLocality().forAllNodes(forEachNode);
    }

    public void setVisible(boolean b) {
        super.setVisible(b);
        System.out.println("Mirror Broken");
    }

    /**
     * Paints the edges onto the graphics object.
     *
     * @param g - graphics object into which to paint edges.
     */
    public void drawEdges(final Graphics g) {
        // Follows the source's edge toggle, so the mirror shows no edges when the source hides
        // them.
        if (!source.isPaintEdges()) {
            return;
        }
        final MirrorPanel masterPanel = this;
        TGForEachEdge forEachEdge = new TGForEachEdge() {

            public void forEachEdge(TGEdge edge) {
                edge.paintMirror(g, masterPanel);
            }
        };
        // Same painter as above, but it returns early for edges whose two ends are the same node.
        TGForEachEdge forEachEdgeNoSelfLink = new TGForEachEdge() {

            public void forEachEdge(TGEdge edge) {
                if (edge.isSelfLink()) {
                    return;
                }
                edge.paintMirror(g, masterPanel);
            }
        };

        // The source graph can change during this walk. On ConcurrentModificationException the
        // walk stops, a trace message is written, and the frame keeps only the edges drawn so far.
        try {
            if (source.isPaintSelfLoops()) {
                source.getVisibleLocality().forAllEdges(forEachEdge);
            } else {
                source.getVisibleLocality().forAllEdges(forEachEdgeNoSelfLink);
            }
        } catch (ConcurrentModificationException e) {
            trace.out("concurrent modification exception while painting edges");
        }

    }

    /**
     * MirrorManager uses this view's isShowing to decide whether the mirror is still listed, and
     * calls removeAll on it when pruning.
     */
    public void setView(View details) {
        this.view = details;
    }

    public View getView() {
        return view;
    }
}
