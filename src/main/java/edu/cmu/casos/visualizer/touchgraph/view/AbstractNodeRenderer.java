/*
 * Base for renderers that paint one TGNode; all state other than the node is read through the
 * node's NodeRenderingData. The paint overloads choose a width: 100 when the node has no tgPanel,
 * otherwise the panel's width. They store the label, return without painting when the node's
 * position falls outside the panel, and measure the label with the node's font before handing off
 * to the subclass's paintInternal. The colour getters layer black-and-white, removal, drag and
 * selection overrides over the node's own colours. NodeRenderingData routes position and colours
 * through a current MirrorPanel when one is set, so the mirror paint overload makes the same
 * renderer draw scaled positions and mirror colours.
 */
package edu.cmu.casos.visualizer.touchgraph.view;

import edu.cmu.casos.util.trace;
import edu.cmu.casos.visualizer.touchgraph.TouchgraphCanvas;
import edu.cmu.casos.visualizer.touchgraph.mirror.MirrorPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;

public abstract class AbstractNodeRenderer {
    protected TGNode node;

    /**
     * The canvas and label arguments are not kept; only the node is stored.
     */
    public AbstractNodeRenderer(TGNode node, TouchgraphCanvas canvas, String label) {
        this.node = node;
    }

    @Override
    public String toString() {
        return this.getClass().getName();
    }

    public Color getFontColor() {
        // The highlight colour wins; with no tgPanel the background colour is used, otherwise the
        // panel's font colour.
        if (node.getHighlitColor() != null) {
            return node.getHighlitColor();
        }
        if (this.getNodeData().node.tgPanel == null) { //Never rendered.
            return getBackgroundColor();
        }
        return this.getNodeData().node.tgPanel.getFontColor();
    }

    /**
     * Can we intersect with the screen?
     * @return true if the node's draw position lies inside the given size
     */
    public boolean intersects(Dimension d) {
        // The comparison is strict on both axes, so a node at exactly x 0, or at x equal to the
        // width, counts as outside. For example, in an 800 by 600 panel only x 1 to 799 and y 1 to
        // 599 pass.
        return getNodeData().drawx() > 0 && getNodeData().drawx() < d.width &&
                getNodeData().drawy() > 0 && getNodeData().drawy() < d.height;

    }

    /**
     * Pass thru to specific implementation specific paint operator.
     */
    public final void paint(Graphics g) {
        if (this.node.getTgPanel() == null) {
            this.paint(g, 100, null);
        } else {
            this.paint(g, this.getNodeData().tgPanelSize().width, null);
        }
    }

    public final void paint(Graphics g, MirrorPanel panel) {
        // currentPanel is set only for the length of this paint, so drawx, drawy, colours and
        // scaling use the mirror's values. It is cleared afterwards so ordinary paints of the same
        // node see the source's values. The width passed is still the source panel's width.
        this.getNodeData().currentPanel = panel;
        if (this.node.getTgPanel() == null) {
            this.paint(g, 100, null);
        } else {
            this.paint(g, this.getNodeData().tgPanelSize().width, null);
        }
        this.getNodeData().currentPanel = null;
    }


    public final void paint(Graphics g, int offsetX, int offsetY) {
        if (this.node.getTgPanel() == null) {
            this.paint(g, 100, null, offsetX, offsetY);
        } else {
            this.paint(g, this.getNodeData().tgPanelSize().width, null, offsetX, offsetY);
        }
    }

    public final void paint(Graphics graphics, int width, String label, int offsetX, int offsetY) {
        // A null label is stored too, which makes lbl fall back to the node's own label.
        getNodeData().labelText = label;
        if (this.node.getTgPanel() != null) {
            Dimension d = this.getNodeData().tgPanelSize();
            if (d == null) {
                trace.out("not tgpanel size");
                return;
            }
            if (!this.intersects(d)) {
                return;
            }
            graphics.setFont(getNodeData().font());
            // The measured label width and height are kept on the shared rendering data and read
            // through currentTextWidth and currentTextHeight. With no tgPanel they keep whatever
            // the previous paint measured.
            this.getNodeData().currentTextWidth = graphics.getFontMetrics()
                    .stringWidth(
                            this.getNodeData().lbl());
            this.getNodeData().currentTextHeight = graphics.getFontMetrics().getHeight();
        }
        this.paintInternal(graphics, width, label, offsetX, offsetY);
    }

    /**
     * Paint the node.
     * @param graphics
     * @param width
     * @param label
     */
    public final void paint(Graphics graphics, int width, String label) {
        getNodeData().labelText = label;
        if (this.node.getTgPanel() != null) {
            Dimension d = this.getNodeData().tgPanelSize();
            if (d == null) {
                trace.out("not tgpanel size");
                return;
            }

            if (!this.intersects(d)) {
                return;
            }

            graphics.setFont(getNodeData().font());

            this.getNodeData().currentTextWidth = graphics.getFontMetrics()
                    .stringWidth(
                            this.getNodeData().lbl());
            this.getNodeData().currentTextHeight = graphics.getFontMetrics().getHeight();
        }
        this.paintInternal(graphics, width, label);
    }

    /**
     * Actually paint the node.
     *
     * @param g
     * @param width
     * @param addLabel
     */
    abstract void paintInternal(Graphics g, int width, String addLabel, int offsetX, int offsetY);

    abstract void paintInternal(Graphics g, int width, String addLabel);

    public abstract String getType();

    /**
     * Get background color.
     *
     * @return the color to fill the node with
     */
    public Color getBackgroundColor() {
        // Black-and-white mode overrides everything, then nodes marked for removal get the removal
        // colour, and only then the node's own colour applies, which may be a mirror's colour
        // during a mirror paint.
        if (this.getNodeData().blackAndWhiteOnly()) {
            return Color.white;
        }

        if (this.getNodeData().markedForRemoval()) {
            return TGNode.BACK_MRF_COLOR;
        }

        return this.getNodeData().getBackgroundColor();
    }

    public Color getHighlightColor() {
        if (this.getNodeData().blackAndWhiteOnly()) {
            return Color.black;
        }

        // Compared by reference: only the node currently being dragged in its panel gets the drag
        // border.
        if (this.node == this.getNodeData().getDragNode()) {
            return TGNode.BORDER_DRAG_COLOR;
        }

        return this.getNodeData().getBorderColor();

    }

    public Color getPaintBorderColor() {
        // A selected or hovered node always gets a white border, even in black-and-white mode.
        if (this.getNodeData().isCurrentlySelected() || this.getNodeData().mouseOverNode()) {
            return Color.white;
        }

        return this.getHighlightColor();
    }


    abstract public int getHeight();

    abstract public int getWidth();

    /**
     * Rendering data lives on the node, not the renderer, so any renderer of the same node reads
     * and writes the same data.
     */
    protected void setNodeData(NodeRenderingData data) {
        this.node.setNodeRenderingData(data);
    }

    protected NodeRenderingData getNodeData() {
        return this.node.getNodeRenderingData();
    }

    /**
     * Node Rendering Data
     *
     * Exposes data necessary for TGNode rendering without crowding the TGNode class.
     * It keeps the mirror panel currently being painted, so that attributes a mirror panel
     * changed for a node are used.
     */
    public static class NodeRenderingData {

        private TGNode node;

        /**
         * Label size measured by the last paint that had a tgPanel, in pixels of that paint's
         * font.
         */
        public int currentTextWidth;
        public int currentTextHeight;

        private String labelText;

        /**
         * Non-null only during paint(Graphics, MirrorPanel); it switches position, colour and
         * scale lookups to that mirror.
         */
        protected MirrorPanel currentPanel;

        private int ix, iy;

        public NodeRenderingData(TGNode node) {
            this.node = node;
        }

        /**
         * X draw position, scaled for the current mirror panel if there is one.
         */
        public int drawx() {
            if (currentPanel != null) {
                // The node's double position is truncated to int before the mirror scales it: a
                // drawX of 300.7 becomes 300, and with an xScale of 0.5 it becomes 150.
                return currentPanel.modifyDrawX((int) node.getDrawX());
            }
            return (int) node.getDrawX();
        }

        /**
         * Y draw position, scaled for the current mirror panel if there is one.
         */
        public int drawy() {
            if (currentPanel != null) {
                return currentPanel.modifyDrawY((int) node.getDrawY());
            }
            return (int) node.getDrawY();
        }

        public TGNode getNode() {
            return node;
        }

        public void setNode(TGNode node) {
            this.node = node;
        }

        public int getIx() {
            return ix;
        }

        public void setIx(int ix) {
            this.ix = ix;
        }

        public int getIy() {
            return iy;
        }

        public void setIy(int iy) {
            this.iy = iy;
        }

        public boolean isStuckIsolate() {
            return node.isIsolate() && node.fixed;
        }


        public Font font() {
            // A size above -1 is a per-node size, applied with the controller font's name in plain
            // style. Otherwise the controller's font is returned as is. Both paths need a non-null
            // tgPanel.
            int fontSize = node.getFontSize();
            if (fontSize > -1) {
                String fontName = node.tgPanel.getController().font.getFontName();
                return new Font(fontName, Font.PLAIN, fontSize);
            }
            return node.tgPanel.getController().font;
        }

        public boolean mouseOverNode() {
            return node.isMouseOver();
        }

        public boolean transparencyEffectsEnabled() {
            return node.transparencyEffectsEnabled;
        }

        public boolean markedForRemoval() {
            return node.getMarkedForRemoval();
        }

        public double massfade() {
            return node.massfade;
        }

        public Image nodeImage() {
            return node.nodeImage;
        }

        public int imageWidth() {
            return node.imageWidth;
        }

        public int imageHeight() {
            return node.imageHeight;
        }

        public boolean isCurrentlySelected() {
            return node.isCurrentlySelected();
        }

        /**
         * The label given to the last paint call wins; when it is null, the node's own label is
         * used.
         */
        public String lbl() {
            if (labelText == null) {
                return this.node.label;
            } else {
                return this.labelText;
            }
        }

        public int currentTextHeight() {
            return currentTextHeight;
        }

        public int currentTextWidth() {
            return currentTextWidth;
        }

        public boolean drawLabels() {
            if (node.tgPanel == null) { //we've never rendered this node to a tgpanel
                return false;
            }
            // The panel setting gates the node's flag: with panel labels off the result is false,
            // and with them on it is the node's own setting.
            if (node.tgPanel.getShowLabels()) {
                return node.isShowLabel();
            } else {
                return node.tgPanel.getShowLabels();
            }
        }

        public boolean drawRing() {
            return node.showRing();
        }

        public DrawableNode getDragNode() {
            if (node.tgPanel == null) { //havent painted yet!
                return null;
            }
            return node.tgPanel.getDragNode();
        }

        public Dimension tgPanelSize() {
            // The catch is what turns a missing tgPanel into a null result, printing a stack
            // trace; paint in this class only calls it after checking that tgPanel is set.
            try {
                return node.tgPanel.getSize();
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            }
        }

        public Color getBackgroundColor() {
            // currentPanel is null outside a mirror paint, so the node's own colour is asked for
            // then.
            return node.getBackgroundColor(currentPanel);
        }

        public Color getBorderColor() {
            return node.getBorderColor(currentPanel);
        }

        public boolean getScaleEntities() {
            // A mirror's scaleSize flag takes precedence over the controller's setting; with no
            // mirror and no tgPanel the answer is false.
            if (currentPanel != null) {
                return currentPanel.isScaleSize();
            }
            if (node.tgPanel == null) { //havent painted yet!
                return false;
            }
            return node.tgPanel.getController().getScaleEntities();
        }

        public int getScaledWidth() {
            // Unlike the getters around it, this has no null guard, so the node must already have
            // a tgPanel.
            return node.tgPanel.getController().getScaledWidth(node);
        }

        public int getSpinnerSize() {
            // Reads the entity size from the controller frame's toolbar; like getScaledWidth, it
            // needs a non-null tgPanel.
            return node.tgPanel.getController().getFrame().getToolBar().getEntitySize();
        }

        public boolean blackAndWhiteOnly() {
            if (node.tgPanel == null) {   //havent painted yet!
                return false;
            }
            return node.tgPanel.getController().getBlackAndWhiteOnly();
        }

        public boolean primaryColorsOnly() {
            if (node.tgPanel == null) { //havent painted yet!
                return false;
            }
            return node.tgPanel.getController().getPrimaryColorOnly();
        }

        public boolean grayScale(){
            if (node.tgPanel == null) { //havent painted yet!
                return false;
            }
            return node.tgPanel.isGrayscale();
        }
    }

    /**
     * Simple subclass of node rendering data. Specifically used for the legend panel, always
     * draws labels and uses the Serif font.
     *
     */
    public static class LegendNodeRenderingData extends NodeRenderingData {
        public LegendNodeRenderingData(TGNode node) {
            super(node);
        }

        @Override
        public boolean drawLabels() {
            return true;
        }

        @Override
        public Font font() {
            return Font.decode("Serif");
        }
    }
}
